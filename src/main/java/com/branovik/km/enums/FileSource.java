package com.branovik.km.enums;

/**
 * 文件来源枚举：文库文件或模板文件，key 与平台文件接口的 source 参数一致
 */
public enum FileSource {
    LIBRARY("library", "文库"),
    TEMPLATE("template", "模板");

    private final String key;

    private final String desc;

    FileSource(String key, String desc) {
        this.key = key;
        this.desc = desc;
    }

    public String getKey() {
        return key;
    }

    public String getDesc() {
        return desc;
    }
}
