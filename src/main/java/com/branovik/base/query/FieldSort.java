/*
 * Names one column and a direction used to order query results, as one entry of QueryFilter's
 * sorter list. Direction starts as ASC, so JSON that omits it sorts ascending. Property has no
 * default and stays null until set.
 */
package com.branovik.base.query;

import java.io.Serializable;

/**
 * 排序字段：{"property":"列名","direction":"DESC"}
 */
public class FieldSort implements Serializable {

    private static final long serialVersionUID = 1L;

    private String property;

    private Direction direction = Direction.ASC;

    public FieldSort() {
    }

    public FieldSort(String property, Direction direction) {
        this.property = property;
        this.direction = direction;
    }

    public String getProperty() {
        return property;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public Direction getDirection() {
        return direction;
    }

    public void setDirection(Direction direction) {
        this.direction = direction;
    }
}
