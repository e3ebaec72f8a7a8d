package com.branovik.base.cache.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 命中缓存时直接返回缓存值，否则执行方法并缓存非null的结果（由 CacheAspect 实现，进程内缓存）
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Cacheable {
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
