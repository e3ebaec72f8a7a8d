/*
 * Lets code outside Spring beans look up beans through a static context that Spring fills when it
 * creates this component.
 */
package com.branovik.base.util;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * 静态方式访问Spring容器
 */
@Component
public class AppUtil implements ApplicationContextAware {

    /**
     * Null until setApplicationContext runs, so getBean called earlier throws
     * NullPointerException.
     */
    private static ApplicationContext context;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        context = applicationContext;
    }

    public static <T> T getBean(Class<T> clazz) {
        return context.getBean(clazz);
    }
}
