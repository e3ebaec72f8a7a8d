/*
 * Maps the single text field pulled from an indexed file so it can be searched as analyzed text.
 */
package com.branovik.km.model;

import org.springframework.data.elasticsearch.annotations.Field;
import org.springframework.data.elasticsearch.annotations.FieldType;

/**
 * 索引管道 attachment 从文件内容（base64 的 content 字段）抽取的文本，存放在文档的 attachment 对象中。
 */
public class EsAttachment {

    /**
     * Text is split with ik_max_word when indexed and ik_smart when queried, so the finer index
     * tokens cover the coarser query tokens.
     */
    @Field(name = "content", type = FieldType.Text, analyzer = "ik_max_word", searchAnalyzer = "ik_smart")
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
