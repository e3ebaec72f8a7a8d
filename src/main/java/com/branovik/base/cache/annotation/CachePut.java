package com.branovik.base.cache.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 总是执行方法，并把非null的结果放入缓存（由 CacheAspect 实现，进程内缓存）
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface CachePut {
    /**
     * 缓存区域名
     */
    String value();

    /**
     * 缓存键，SpEL表达式（如 "#id"），为空时用全部参数
     */
    String key() default "";

    /**
     * 一级缓存的过期设置
     */
    FirstCache firstCache() default @FirstCache;
}
