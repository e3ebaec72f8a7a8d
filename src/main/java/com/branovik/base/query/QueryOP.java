package com.branovik.base.query;

/**
 * 查询条件的比较方式
 */
public enum QueryOP {
    /** = */
    EQUAL,
    /** &lt;&gt; */
    NOT_EQUAL,
    /** &gt; */
    GREAT,
    /** &lt; */
    LESS,
    /** like %v% */
    LIKE,
    /** like %v */
    LEFT_LIKE,
    /** like v% */
    RIGHT_LIKE,
    /** in (...)，值为集合、数组或逗号分隔的字符串 */
    IN,
    /** is null */
    ISNULL,
    /** is not null */
    NOTNULL,
    /** between，值为两个元素的集合或数组 */
    BETWEEN
}
