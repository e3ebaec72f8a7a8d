/*
 * Holds one filter condition on a database column: the value, the comparison, the link to the
 * previous condition and the group name, as collected by a QueryFilter. The shorter constructors
 * chain down to the five-argument one, filling EQUAL, AND and the main group in that order. For
 * example, new QueryField("name", "x") compares name = x and is joined by AND within main.
 */
package com.branovik.base.query;

import java.io.Serializable;

/**
 * 查询条件：{"property":"列名","value":值,"operation":"EQUAL","relation":"AND","group":"main"}。
 * 同一group内的条件按relation与前一条件连接，不同group之间为AND。
 */
public class QueryField implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Group that every condition without an explicit group falls into; conditions sharing it are
     * linked by their relations.
     */
    public static final String DEFAULT_GROUP = "main";

    /** 数据库列名 */
    private String property;

    /**
     * Untyped, so it may hold a scalar, a collection, an array or a comma string as the operation
     * needs; nothing is converted here and null is kept as given.
     */
    private Object value;

    private QueryOP operation = QueryOP.EQUAL;

    private FieldRelation relation = FieldRelation.AND;

    private String group = DEFAULT_GROUP;

    public QueryField() {
    }

    public QueryField(String property, Object value) {
        this(property, value, QueryOP.EQUAL);
    }

    public QueryField(String property, Object value, QueryOP operation) {
        this(property, value, operation, FieldRelation.AND);
    }

    public QueryField(String property, Object value, QueryOP operation, FieldRelation relation) {
        this(property, value, operation, relation, DEFAULT_GROUP);
    }

    public QueryField(String property, Object value, QueryOP operation, FieldRelation relation, String group) {
        this.property = property;
        this.value = value;
        this.operation = operation;
        this.relation = relation;
        this.group = group;
    }

    public String getProperty() {
        return property;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public QueryOP getOperation() {
        return operation;
    }

    public void setOperation(QueryOP operation) {
        this.operation = operation;
    }

    public FieldRelation getRelation() {
        return relation;
    }

    public void setRelation(FieldRelation relation) {
        this.relation = relation;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }
}
