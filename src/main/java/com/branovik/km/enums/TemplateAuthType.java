/*
 * Maps the two template permission kinds to string keys and descriptions, with a reverse lookup
 * from a key.
 */
package com.branovik.km.enums;

/**
 * 模板权限枚举
 */
public enum TemplateAuthType {
    /**
     * 权限类型:模板权限，分类权限
     */
    TEMPLATE("template", "模板权限"),
    CATEGORY("category", "分类权限");

    private String key;

    private String desc;

    TemplateAuthType(String key, String desc) {
        this.key = key;
        this.desc = desc;
    }

    public String getKey() {
        return key;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * Scans values() in declaration order. A key that matches no constant, or is null, returns
     * null, because equals on a non-null key is false for null.
     */
    public static TemplateAuthType getEnum(String key) {
        for (TemplateAuthType authType : TemplateAuthType.values()) {
            if (authType.getKey().equals(key)) {
                return authType;
            }
        }
        return null;
    }
}
