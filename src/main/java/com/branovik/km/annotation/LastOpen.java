/*
 * Method marker whose fileIdName names the request parameter that LastOpenAop reads as opened file
 * ids.
 */
package com.branovik.km.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface LastOpen {

    /**
     * 获取fileId字段名
     */
    String fileIdName();
}
