/*
 * Sort order that a FieldSort applies to its column; FieldSort defaults to ASC.
 */
package com.branovik.base.query;

/**
 * 排序方向
 */
public enum Direction {
    ASC,
    DESC
}
