/*
 * Exercises JRedisService against a live Redis, using only keys that contain jltest. Values are
 * checked through the service. Expiry is checked through a StringRedisTemplate, which reads TTLs
 * directly. All matching keys are wiped before every test, so the tests do not depend on run
 * order. The assertions pin down the service's contract: lists append, removals return what they
 * removed, missing keys are left out of results, and counters report the value before the change.
 */
package com.jl.utils;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.StringRedisTemplate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

@SpringBootTest
class JRedisServiceTest {

    @Autowired
    private JRedisService<Object> redisService;

    @Autowired
    private StringRedisTemplate stringRedisTemplate;

    @BeforeEach
    void clean() {
        // One pattern clears every key these tests use. The like tests depend on this, since stale
        // matches would otherwise join their result sets.
        stringRedisTemplate.delete(stringRedisTemplate.keys("*jltest*"));
    }

    @Test
    void values() {
        redisService.set("jltest:a", "1");
        redisService.set("jltest:b", "2", 100);
        redisService.set(Map.of("jltest:c", "3", "jltest:d", "4"));
        redisService.set(Map.of("jltest:e", "5"), 100);
        // Redis reports -1 for a key with no expiry. So the set forms without a time leave keys
        // persistent, while the forms given 100 set a positive TTL.
        assertEquals(-1L, stringRedisTemplate.getExpire("jltest:a"));
        assertTrue(stringRedisTemplate.getExpire("jltest:b") > 0);
        assertEquals(-1L, stringRedisTemplate.getExpire("jltest:c"));
        assertTrue(stringRedisTemplate.getExpire("jltest:e") > 0);
        // timeout adds an expiry to a key that was first written without one.
        redisService.timeout("jltest:a", 50);
        assertTrue(stringRedisTemplate.getExpire("jltest:a") > 0);

        assertTrue(redisService.exists("jltest:a"));
        assertFalse(redisService.exists("jltest:none"));
        assertEquals("3", redisService.get("jltest:c"));
        // The multi-key get leaves missing keys out: jltest:none is absent from the result rather
        // than mapped to null.
        assertEquals(Map.of("jltest:a", "1", "jltest:c", "3"), redisService.get(List.of("jltest:a", "jltest:c", "jltest:none")));

        assertEquals("4", redisService.remove("jltest:d"));
        assertFalse(redisService.exists("jltest:d"));
        // The multi-key remove returns each removed key with its old value and likewise leaves out
        // keys that did not exist.
        assertEquals(Map.of("jltest:b", "2", "jltest:e", "5"), redisService.remove(List.of("jltest:b", "jltest:e", "jltest:none")));
        assertFalse(redisService.exists("jltest:b"));
    }

    @Test
    void likeAndRemoveLikeMatchTheFragmentAnywhere() {
        redisService.set("jltest_frag", "1");
        redisService.set("x:jltest_frag:y", "2");
        redisService.set("jltest:other", "3");
        Set<Map<String, Object>> hits = Set.of(Map.of("jltest_frag", "1"), Map.of("x:jltest_frag:y", "2"));

        // The fragment matches anywhere in a key, including inside x:jltest_frag:y. Each hit is a
        // one-entry map, and the HashSet makes the check independent of Redis key order.
        assertEquals(hits, new HashSet<>(redisService.like("jltest_frag")));
        // No match gives an empty list, not null.
        assertEquals(List.of(), redisService.like("jltest_nohit"));
        assertEquals(hits, new HashSet<>(redisService.removeLike("jltest_frag")));
        assertEquals(List.of(), redisService.like("jltest_frag"));
        assertTrue(redisService.exists("jltest:other"));
    }

    @Test
    void lists() {
        String key = "jltest:list";
        // setList appends, so one value followed by three more leaves a, b, a, c.
        redisService.setList(key, "a");
        redisService.setList(key, List.of("b", "a", "c"));
        assertEquals(List.of("a", "b", "a", "c"), redisService.getList(key));
        assertEquals(4, redisService.getListSize(key));

        // Trace: updateList makes the list a, b, a, d. removeList at index 2 returns a, and the
        // next assert expects b, d, so every a is gone, not only the one at index 2.
        redisService.updateList(key, 3, "d");
        assertEquals("a", redisService.removeList(key, 2));
        assertEquals(List.of("b", "d"), redisService.getList(key));
        // Removing by value reports whether anything was removed: true the first time, false once
        // b is gone.
        assertTrue(redisService.removeList(key, "b"));
        assertFalse(redisService.removeList(key, "b"));

        redisService.setList(key, List.of("e", "f"));
        // The list is now d, e, f, so the head pop gives d and the tail pop gives f.
        assertEquals("d", redisService.getFirstListAndRemove(key));
        assertEquals("f", redisService.getLastListAndRemove(key));
        assertEquals(List.of("e"), redisService.getList(key));
        redisService.removeList(key);
        assertFalse(redisService.exists(key));
    }

    @Test
    void hashes() {
        String key = "jltest_hash:one";
        redisService.setMap(key, "a", "1");
        redisService.setMap(key, Map.of("b", "2", "c", "3"));
        redisService.setMap("jltest_hash:two", "x", "9");
        assertEquals(Map.of("a", "1", "b", "2", "c", "3"), redisService.getMap(key));
        assertEquals("2", redisService.getMap(key, "b"));
        assertEquals(3, redisService.getMapSize(key));
        // likeMap returns one map per matching hash key, mapping that key to all of its fields.
        assertEquals(Set.of(Map.of(key, Map.of("a", "1", "b", "2", "c", "3")), Map.of("jltest_hash:two", Map.of("x", "9"))),
                new HashSet<>(redisService.likeMap("jltest_hash")));

        redisService.removeMap(key, "a");
        assertEquals(Map.of("b", "2", "c", "3"), redisService.getMap(key));
        redisService.removeMap(key);
        assertFalse(redisService.exists(key));
        // removeLikeMap deletes every hash whose key contains the fragment, here the remaining
        // jltest_hash:two.
        redisService.removeLikeMap("jltest_hash");
        assertFalse(redisService.exists("jltest_hash:two"));
    }

    @Test
    void countersReturnTheValueBeforeTheChange() {
        String key = "jltest:counter";
        // Trace: a missing key reads as 0. The two increases take it to 1, then 2. The reduce
        // returns 2 and leaves 1, which getAtomic confirms.
        assertEquals(0, redisService.atomicIncrease(key));
        assertEquals(1, redisService.atomicIncrease(key));
        assertEquals(2, redisService.atomicReduce(key));
        assertEquals(1, redisService.getAtomic(key));
        // atomicEmpty deletes the key rather than writing 0, since exists turns false afterwards.
        redisService.atomicEmpty(key);
        assertFalse(redisService.exists(key));
    }
}
