package com.branovik.base.entity;

import java.io.Serializable;

/**
 * 实体基类。
 * <p>
 * 不继承 MyBatis-Plus 的 Model：3.5.x 中 Model.pkVal() 是 public，而各实体以 protected 覆盖 pkVal()，
 * 且本服务不使用 ActiveRecord 方法，故这里只保留 pkVal() 供子类覆盖。
 */
public abstract class BaseModel<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 主键值，由子类覆盖
     */
    protected Serializable pkVal() {
        // Null unless a subclass returns its primary key value.
        return null;
    }
}
