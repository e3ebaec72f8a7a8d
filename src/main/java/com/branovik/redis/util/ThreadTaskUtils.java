/*
 * Hands the task to Hutool's shared thread pool and returns at once.
 */
package com.branovik.redis.util;

import cn.hutool.core.thread.ThreadUtil;

/**
 * 在后台线程池中异步执行任务
 */
public class ThreadTaskUtils {

    public static void run(Runnable task) {
        ThreadUtil.execute(task);
    }
}
