/*
 * Lifetime of a cache entry, added to the time it is stored; the defaults give one hour.
 */
package com.branovik.base.cache.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.concurrent.TimeUnit;

/**
 * 一级（进程内）缓存的过期时间
 */
@Target({})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface FirstCache {

    // A value of zero makes an entry expire as soon as it is stored.
    long expireTime() default 1;

    TimeUnit timeUnit() default TimeUnit.HOURS;
}
