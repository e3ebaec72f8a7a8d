/*
 * Soft-delete flag strings: "1" marks a deleted row, "0" a live one.
 */
package com.branovik.km.constants;

public interface LogicDelete {

    /** 已删除 */
    String DELETED = "1";

    /** 未删除 */
    String NOT_DELETE = "0";
}
