/*
 * Tests the @JLock annotation against a live Redisson client. The nested Locked bean has annotated
 * methods that run a caller-supplied Supplier while the lock should be taken. Through
 * RedissonClient, the tests check that the expected lock is held by the calling thread inside the
 * method and is free afterwards. The expected key is an optional prefix, then cache_lock_, then
 * either the fixed value or a property path read from the first argument. A second thread holds
 * the lock to show both a timed failure and a blocking wait.
 */
package com.jl.annotation;

import com.jl.exception.JCacheException;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;

import org.junit.jupiter.api.Test;
import org.redisson.api.RLock;
import org.redisson.api.RedissonClient;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.Import;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

@SpringBootTest
@Import(JLockTest.Locked.class)
class JLockTest {

    @Autowired
    private Locked locked;

    @Autowired
    private RedissonClient redissonClient;

    /** A caller's bean: each method hands back what its body sees while the lock is taken. */
    static class Locked {

        @JLock("jltest")
        public <T> T fixed(Supplier<T> body) {
            return body.get();
        }

        /**
         * While another thread holds the lock, this call fails with JCacheException carrying this
         * message. The test measures at least 0.9 s before the failure, which fits a timeout
         * counted in seconds.
         */
        @JLock(value = "jltest", timeout = 1, message = "jltest busy")
        public void failFast() {
        }

        /**
         * With isTryLock = true, the test expects this call to wait for the holder to release the
         * lock, not to fail.
         */
        @JLock(value = "jltest", isTryLock = true)
        public <T> T blocking(Supplier<T> body) {
            return body.get();
        }

        @JLock(value = "order.id", prefix = "jltest:")
        public <T> T byId(Object order, Supplier<T> body) {
            return body.get();
        }

        /**
         * The path's first segment stands for the first argument. customer is then read from that
         * argument, and id from the Customer it holds.
         */
        @JLock(value = "order.customer.id", prefix = "jltest:")
        public <T> T byPath(Object order, Supplier<T> body) {
            return body.get();
        }
    }

    static class Customer {
        private final Object id;

        Customer(Object id) {
            this.id = id;
        }
    }

    /** id is inherited, customer declared here: the key reads both. */
    static class Order extends Customer {
        private final Customer customer;

        Order(Object id, Customer customer) {
            super(id);
            this.customer = customer;
        }
    }

    /**
     * Builds a body that asks Redisson whether the named lock is held by the current thread. Run
     * inside an annotated method, it reports whether the annotation took exactly that key.
     */
    private Supplier<Boolean> heldHere(String key) {
        return () -> redissonClient.getLock(key).isHeldByCurrentThread();
    }

    @Test
    void fixedKeyIsHeldWhileTheMethodRunsAndFreedAfter() {
        assertTrue(locked.fixed(heldHere("cache_lock_jltest")));
        // After the call returns, the lock must be fully released, not just held by a different
        // thread.
        assertFalse(redissonClient.getLock("cache_lock_jltest").isLocked());
    }

    @Test
    void keyComesFromThePropertyPathOfTheFirstArgumentAfterThePrefix() {
        // Key 7 comes from the id field inherited from Customer, which shows that the read reaches
        // superclass fields.
        assertTrue(locked.byId(new Order(7, null), heldHere("jltest:cache_lock_7")));
        assertTrue(locked.byPath(new Order(1, new Customer("c8")), heldHere("jltest:cache_lock_c8")));
        assertFalse(redissonClient.getLock("jltest:cache_lock_c8").isLocked());
    }

    @Test
    void busyLockFailsAfterTimeoutOrBlocksUntilFree() throws Exception {
        RLock lock = redissonClient.getLock("cache_lock_jltest");
        CountDownLatch held = new CountDownLatch(1);
        AtomicBoolean released = new AtomicBoolean();
        // A separate thread takes the lock because a Redisson lock is reentrant. If the test
        // thread held it, the annotated calls would not block.
        Thread holder = new Thread(() -> {
            lock.lock();
            held.countDown();
            try {
                Thread.sleep(2500);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // released is set before unlock, so any body that runs after the lock becomes free
            // always sees true.
            released.set(true);
            lock.unlock();
        });
        holder.start();
        // Waits until the holder owns the lock before failFast is timed.
        held.await();

        long start = System.nanoTime();
        JCacheException e = assertThrows(JCacheException.class, locked::failFast);
        assertEquals("jltest busy", e.getMessage());
        // 900_000_000 ns is 0.9 s, which leaves slack below the one-second timeout for timer
        // granularity.
        assertTrue(System.nanoTime() - start >= 900_000_000L);

        // About 1.5 s of the holder's 2.5 s sleep remain at this point. This call can only return
        // true if it waited for the release.
        assertTrue(locked.blocking(released::get));
        holder.join();
    }
}
