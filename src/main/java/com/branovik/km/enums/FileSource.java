/*
 * Two file sources, each with a fixed lowercase key; send getKey(), not name(), where the source
 * must be text.
 */
package com.branovik.km.enums;

/**
 * 文件来源枚举：文库文件或模板文件，key 与平台文件接口的 source 参数一致
 */
public enum FileSource {
    LIBRARY("library"),
    TEMPLATE("template");

    private final String key;

    FileSource(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
