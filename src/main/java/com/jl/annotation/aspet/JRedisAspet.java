/*
 * Wraps every method annotated with JLock in a Redisson distributed lock. The lock key comes from
 * the annotation value, either as a literal or as a dotted property path read from the method's
 * first argument, and the annotation prefix is put in front of it. The lock is acquired either by
 * blocking or by a timed wait, the target method runs only while the lock is held, and the finally
 * block releases it only when this thread still owns it.
 */
package com.jl.annotation.aspet;

import com.jl.JReflect;
import com.jl.annotation.JLock;
import com.jl.exception.JCacheException;

import java.util.concurrent.TimeUnit;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.redisson.api.RLock;
import org.redisson.api.RedissonClient;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

/**
 * jl-redisson切面
 */
@Aspect
@Component
public class JRedisAspet {

    /**
     * 缓存操作
     */
    private RedissonClient redissonClient;

    /**
     * 开启切面
     * @param lock
     * @return 执行方法
     * @throws Throwable
     */
    @Around("@annotation(lock)")
    public Object jLRedisson(ProceedingJoinPoint joinPoint, JLock lock) throws Throwable {

        //方法参数
        Object[] args = joinPoint.getArgs();

        // With no arguments null is passed on, so only a literal value without a dot can be used
        // as the key.
        String key = getKey(lock.value(), args.length > 0 ? args[0] : null);

        //缓存lock前缀
        String prefix = lock.prefix();

        // Example: prefix "order:" and value "pay" give the key "order:cache_lock_pay".
        if (!StringUtils.isEmpty(prefix)) {
            key = prefix + key;
        }

        RLock rlock = redissonClient.getLock(key);
        try {

            //获取锁的时间
            int timelose = lock.timelose();

            boolean acquired;
            // When true this blocks until the lock is obtained and holds it for timelose seconds,
            // so acquired can only be true afterwards.
            if (lock.isTryLock()) {
                // 获取锁
                rlock.lock(timelose, TimeUnit.SECONDS);
                acquired = true;
            } else {
                // 请求锁的超时时间
                int timeout = lock.timeout();
                // Waits up to timeout seconds for the lock and holds it for timelose seconds once
                // it is obtained. It returns false when the wait runs out.
                acquired = rlock.tryLock(timeout, timelose, TimeUnit.SECONDS);
            }

            if (!acquired) {
                //获取缓存锁失败
                throw new JCacheException(lock.message());
            }

            return joinPoint.proceed(args);
        } catch (Exception e) {
            throw e;
        } finally {
            // Both checks keep a failed tryLock, or a lease that has already expired, from
            // releasing a lock this thread does not hold.
            if (rlock.isLocked() && rlock.isHeldByCurrentThread()) {
                rlock.unlock();
            }
        }
    }


    /**
     * A value without a dot is used literally after the "cache_lock_" prefix. A value with a dot
     * is treated as a path into the first argument.
     */
    private String getKey(String v, Object obj){
        if( v.indexOf(".") == -1 ) {
            return "cache_lock_" + v;
        }else {
            return "cache_lock_" + getPropertyValue(v, obj);
        }
    }


    private Object getPropertyValue(String v,Object obj){

        // The first segment is dropped each time, so it only names the argument. Example:
        // "order.customer.id" first becomes "customer.id", which reads customer from the argument.
        // The recursion then turns "customer.id" into "id" and reads id from the customer.
        v = v.substring(v.indexOf(".")+1);

        if( v.indexOf(".") == -1 ){
            return JReflect.PropertyReflect.getProperty(obj,v).getValue();
        }else {

            Object object = JReflect.PropertyReflect.getProperty(obj,v.substring(0,v.indexOf("."))).getValue();

            return getPropertyValue(v,object);
        }

    }

    public JRedisAspet(final RedissonClient redissonClient) {
        this.redissonClient = redissonClient;
    }
}
