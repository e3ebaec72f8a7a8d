package com.branovik.base.cache.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 执行方法后删除缓存（由 CacheAspect 实现）
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface CacheEvict {
    /**
     * 缓存区域名
     */
    String value();

    /**
     * 缓存键，SpEL表达式（如 "#id"），为空时用全部参数
     */
    String key() default "";
}
