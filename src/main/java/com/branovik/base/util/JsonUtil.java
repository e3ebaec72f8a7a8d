/*
 * Wraps one shared, preconfigured Jackson ObjectMapper for parsing and writing JSON, with
 * LocalDateTime read and written in TimeUtil.DATE_TIME_PATTERN. The static block finishes
 * configuring the mapper before any method can run.
 */
package com.branovik.base.util;

import com.branovik.base.util.time.TimeUtil;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.fasterxml.jackson.datatype.jsr310.deser.LocalDateTimeDeserializer;
import com.fasterxml.jackson.datatype.jsr310.ser.LocalDateTimeSerializer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * JSON工具。LocalDateTime 读写为 "yyyy-MM-dd HH:mm:ss"（与ES索引的日期格式一致）
 */
public class JsonUtil {

    private static final ObjectMapper MAPPER;

    static {
        // A LocalDateTime of 2025-03-01T08:05 serializes as "2025-03-01 08:05:00", and date
        // strings in other shapes fail to parse.
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern(TimeUtil.DATE_TIME_PATTERN);
        JavaTimeModule timeModule = new JavaTimeModule();
        timeModule.addSerializer(LocalDateTime.class, new LocalDateTimeSerializer(formatter));
        timeModule.addDeserializer(LocalDateTime.class, new LocalDateTimeDeserializer(formatter));
        // Dates are written as text, beans without properties serialize as {} instead of failing,
        // and unknown JSON fields are ignored when reading.
        MAPPER = new ObjectMapper().registerModule(timeModule)
                .disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS)
                .disable(SerializationFeature.FAIL_ON_EMPTY_BEANS)
                .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
    }

    public static <T> T toBean(String json, Class<T> clazz) throws IOException {
        return MAPPER.readValue(json, clazz);
    }

    public static String toJson(Object obj) throws IOException {
        return MAPPER.writeValueAsString(obj);
    }

    /**
     * 同 toJson，但不抛受检异常
     */
    public static String toJsonString(Object obj) {
        try {
            return MAPPER.writeValueAsString(obj);
        } catch (JsonProcessingException e) {
            // Rethrows as unchecked, so callers need no throws clause.
            throw new UncheckedIOException(e);
        }
    }

    public static JsonNode toJsonNode(String json) throws IOException {
        return MAPPER.readTree(json);
    }

    /**
     * 取对象节点的文本属性，不存在或为null时返回null
     */
    public static String getString(JsonNode node, String field) {
        JsonNode value = node == null ? null : node.get(field);
        // Non-text values come back as their text form, e.g. 5 gives "5", while an object or array
        // node gives an empty string.
        return value == null || value.isNull() ? null : value.asText();
    }
}
