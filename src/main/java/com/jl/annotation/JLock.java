package com.jl.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 开启缓存锁的注解
 *
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface JLock {

    /**
     * 缓存的key
     *
     * @return
     */
    String value();

    /**
     * 缓存prefix
     *
     */
    String prefix() default "";

    /**
     * 是否立即失败 为true加入等待队列
     * @return
     */
    boolean isTryLock() default false;

    /**
     * 请求缓存等待队列超时时间（秒）
     * 默认10秒
     *
     * @return
     */
    int timeout() default 10;

    /**
     * 获取缓存锁的时间（秒）
     * 默认10秒
     *
     * @return
     */
    int timelose() default 10;

    /**
     * 加锁失败提示
     *
     * @return
     */
    String message() default "未获取到锁";
}
