/*
 * Joins a QueryField to the previous one in its group; QueryField defaults to AND.
 */
package com.branovik.base.query;

/**
 * 同一分组内查询条件与前一条件的关系
 */
public enum FieldRelation {
    AND,
    OR
}
