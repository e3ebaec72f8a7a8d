/*
 * Adds a human-readable description to MyBatis-Plus IEnum, whose getValue supplies the value
 * stored in the column.
 */
package com.branovik.km.enums;

import com.baomidou.mybatisplus.annotation.IEnum;

import java.io.Serializable;

public interface IBaseEnum<T extends Serializable> extends IEnum<T> {
    String getDesc();
}
