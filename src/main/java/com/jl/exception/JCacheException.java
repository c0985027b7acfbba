/*
 * Unchecked, message-only exception thrown by the lock aspect when acquisition fails.
 */
package com.jl.exception;

/**
 * 缓存异常
 */
public class JCacheException extends RuntimeException {

    public JCacheException(String message) {
        super(message);
    }
}
