/*
 * Offers a broad emptiness test over strings, collections, maps, arrays and Jackson nodes, and a
 * reflective copy of non-null property values from one bean to another.
 */
package com.branovik.base.util;

import com.fasterxml.jackson.databind.JsonNode;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Map;

import org.springframework.util.ClassUtils;

/**
 * 对象判空与属性复制
 */
public class BeanUtils {

    /**
     * null、空字符串、空集合/Map/数组、JSON null 视为空
     */
    public static boolean isEmpty(Object o) {
        if (o == null) {
            return true;
        }
        // Only length zero counts, so a string of spaces is not empty.
        if (o instanceof CharSequence) {
            return ((CharSequence) o).length() == 0;
        }
        if (o instanceof Collection) {
            return ((Collection<?>) o).isEmpty();
        }
        if (o instanceof Map) {
            return ((Map<?, ?>) o).isEmpty();
        }
        if (o.getClass().isArray()) {
            return Array.getLength(o) == 0;
        }
        // A text node holding "" is not empty, since only null, missing and zero-size container
        // nodes match.
        if (o instanceof JsonNode) {
            JsonNode node = (JsonNode) o;
            return node.isNull() || node.isMissingNode() || (node.isContainerNode() && node.size() == 0);
        }
        return false;
    }

    public static boolean isNotEmpty(Object o) {
        return !isEmpty(o);
    }

    /**
     * 把 orig 中非空的属性复制到 dest 中同名且类型兼容的属性上
     */
    public static void copyNotNullProperties(Object dest, Object orig) throws IllegalAccessException, InvocationTargetException {
        // Walks the target's properties; any without a setter, such as the read-only class
        // property, is skipped before the source is looked at.
        for (PropertyDescriptor target : org.springframework.beans.BeanUtils.getPropertyDescriptors(dest.getClass())) {
            Method writer = target.getWriteMethod();
            PropertyDescriptor source = writer == null ? null
                    : org.springframework.beans.BeanUtils.getPropertyDescriptor(orig.getClass(), target.getName());
            Method reader = source == null ? null : source.getReadMethod();
            // ClassUtils.isAssignable also accepts primitive and wrapper pairs, so an int getter
            // can feed an Integer setter; mismatched types are skipped silently.
            if (reader == null || !ClassUtils.isAssignable(writer.getParameterTypes()[0], reader.getReturnType())) {
                continue;
            }
            Object value = reader.invoke(orig);
            // A null source value leaves the target's current value in place, e.g. a null name
            // keeps dest's existing name.
            if (value != null) {
                writer.invoke(dest, value);
            }
        }
    }
}
