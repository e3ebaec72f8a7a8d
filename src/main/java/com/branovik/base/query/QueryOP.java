package com.branovik.base.query;

/**
 * 查询条件的比较方式
 */
public enum QueryOP {
    /** = */
    EQUAL,
    /** like %v% */
    LIKE,
    /** like v% */
    RIGHT_LIKE,
    /** in (...)，值为集合、数组或逗号分隔的字符串 */
    IN,
    /** is not null */
    NOTNULL
}
