/*
 * Implements the generic Redis store over one RedisTemplate that is injected by bean name. Each
 * method passes its work to value, list or hash operations fetched on every call, or to the
 * template for expiry, key search and deletion. Setters that take a timeout write first and then
 * issue a separate expire. Pattern methods search with a "*prex*" glob and then read or delete
 * each matching key one at a time. Counters build a new RedisAtomicLong on the template's
 * connection factory for each call, so their state is kept only in Redis.
 */
package com.jl.utils;

import cn.hutool.core.map.MapUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.redis.core.HashOperations;
import org.springframework.data.redis.core.ListOperations;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.ValueOperations;
import org.springframework.data.redis.support.atomic.RedisAtomicLong;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class JRedisServiceImpl<V> implements JRedisService<V> {

    private RedisTemplate<String, V> redisTemplate;
    /**
     * The raw template is assigned to the typed field unchecked. The bean named
     * "redisTemplateSerializer" decides how keys and values are serialized.
     */
    public JRedisServiceImpl(@Qualifier("redisTemplateSerializer") RedisTemplate redisTemplate) {
        this.redisTemplate = redisTemplate;
    }
    //可操作性强，可以对字符串进行截取、追加等操作
    private ValueOperations<String, V> getValueOperations(){
        return redisTemplate.opsForValue();
    };
    //可对集合进行增删改查操作
    private ListOperations<String, V> getListOperations(){
        return redisTemplate.opsForList();
    };
    private HashOperations<String,String, V> getHashOperations(){
        return redisTemplate.opsForHash();
    };

    @Override
    public void timeout(String key, long timeout) {
        // The timeout is in seconds. Redis does nothing when expire is called on a key that does
        // not exist.
        redisTemplate.expire(key, timeout, TimeUnit.SECONDS);
    }

    @Override
    public void timeout(String key, long timeout, TimeUnit timeUnit) {
        redisTemplate.expire(key, timeout, timeUnit);
    }

    @Override
    public void set(String key, V value) {
        getValueOperations().set(key, value);
    }

    @Override
    public void set(String key, V value, long timeout) {
        set(key, value);
        // Expire is a second command, so for a short time the key exists without a TTL.
        redisTemplate.expire(key, timeout, TimeUnit.SECONDS);
    }

    @Override
    public void set(Map<String, V> map) {
        getValueOperations().multiSet(map);
    }

    @Override
    public void set(Map<String, V> map, long timeout) {
        set(map);
        // MSET cannot set a TTL, so each key gets its own expire. N entries take N+1 commands.
        map.forEach((key, value) -> {
            redisTemplate.expire(key, timeout, TimeUnit.SECONDS);
        });
    }

    @Override
    public boolean exists(String key) {
        return redisTemplate.hasKey(key);
    }

    @Override
    public V get(String key) {
        return getValueOperations().get(key);
    }

    @Override
    public Map<String, V> get(List<String> keys) {

        // There is one GET per key, and absent keys are left out. Example: keys [a, b] with b
        // missing give {a=value}.
        Map<String, V> map = new HashMap<>(keys.size());
        keys.forEach(key -> {
            V v= get(key);
            if(v != null){
                map.put(key, v);
            }
        });

        return map;
    }

    @Override
    public List<Map<String, V>> like(String prex) {

        // The prefix is matched anywhere in the key name. Example: "user" matches both "user:1"
        // and "olduser".
        Set<String> set = redisTemplate.keys("*"+prex+"*");

        List<Map<String, V>> list = new ArrayList<>(set.size());

        if(CollectionUtils.isEmpty(set)){
            return new ArrayList<>();
        }

        set.forEach(key -> {
            V v = get(key);
            // Each match becomes its own single-entry map, in the set's iteration order.
            list.add( MapUtil.builder(new HashMap<String, V>()).put(key, v).build());
        });

        return list;
    }

    @Override
    public V remove(String key) {

        // The value is read before the delete, so the result is null for a key that was absent.
        V v = get(key);
        redisTemplate.delete(key);
        return v;
    }

    @Override
    public Map<String, V> remove(List<String> keys) {

        // The map is read before the delete, so it holds only the keys that had values.
        Map<String, V> map = get(keys);
        redisTemplate.delete(keys);
        return map;
    }

    @Override
    public List<Map<String, V>> removeLike(String prex) {

        Set<String> set = redisTemplate.keys("*"+prex+"*");

        List<Map<String, V>> list = new ArrayList<>(set.size());

        if(CollectionUtils.isEmpty(set)){
            return new ArrayList<>();
        }

        set.forEach(key -> {
            // Each key costs one GET and one DEL through remove(key).
            V v = remove(key);
            list.add( MapUtil.builder(new HashMap<String, V>()).put(key, v).build());
        });

        return list;
    }

    @Override
    public void setList(String key, V v) {
        // Appends at the tail. Together with leftPop in getFirstListAndRemove the list works as a
        // FIFO queue.
        getListOperations().rightPush(key, v);
    }

    @Override
    public void setList(String key, List<V> list) {
        getListOperations().rightPushAll(key,list);
    }

    @Override
    public V getFirstListAndRemove(String key) {
        return getListOperations().leftPop(key);
    }

    @Override
    public V getLastListAndRemove(String key) {
        return getListOperations().rightPop(key);
    }

    @Override
    public List<V> getList(String key) {

        ListOperations<String, V> listOperations = getListOperations();
        // The range end is inclusive and Redis clamps it. Example: size 3 asks for 0..3 and
        // returns indices 0, 1 and 2.
        return listOperations.range(key, 0, listOperations.size(key));
    }

    @Override
    public int getListSize(String key) {
        long size = getListOperations().size(key);
        // The long size is narrowed to int by a plain cast.
        return (int) size;
    }

    @Override
    public void updateList(String key, int index, V value) {
        getListOperations().set(key, index, value);
    }

    @Override
    public V removeList(String key, int index) {

        ListOperations<String, V> listOperations = getListOperations();

        // LREM with count 0 removes every element equal to v, not just the one at index. Example:
        // [a, b, a] with index 2 gives v = a and leaves [b].
        V v = listOperations.index(key, index);
        listOperations.remove(key,0,v);

        return v;
    }

    @Override
    public boolean removeList(String key, V v) {
        Long remove = getListOperations().remove(key, 0, v);
        // True when at least one equal element was removed.
        return remove > 0 ? true : false;
    }

    @Override
    public void removeList(String key) {
        redisTemplate.delete(key);
    }

    @Override
    public void setMap(String key, String mk, V mv) {
        getHashOperations().put(key, mk, mv);
    }

    @Override
    public void setMap(String key, Map<String, V> map) {
        getHashOperations().putAll(key, map);
    }

    @Override
    public Map<String, V> getMap(String key) {
        // A missing key returns an empty map.
        return getHashOperations().entries(key);
    }

    @Override
    public V getMap(String key, String mk) {
        return getHashOperations().get(key, mk);
    }

    @Override
    public List<Map<String, Map<String, V>>> likeMap(String prex) {

        // getOperations is the same template, and the glob matches the same way as in like().
        Set<String> set = getHashOperations().getOperations().keys("*"+prex+"*");

        List<Map<String, Map<String, V>>> list = new ArrayList<>(set.size());

        if(CollectionUtils.isEmpty(set)){
            return new ArrayList<>();
        }

        set.forEach( key -> {

           Map<String, V> map = getMap(key);
            // Each matching hash key maps to all of its fields.
            list.add(MapUtil.builder(new HashMap<String, Map<String, V>>()).put(key, map).build());
        });

        return list;
    }

    @Override
    public int getMapSize(String key) {

        // The Long size goes through its string form to an Integer, which is then unboxed.
        return Integer.valueOf(getHashOperations().size(key).toString());
    }

    @Override
    public void removeMap(String key) {

        HashOperations<String, String, V> hashOperations = getHashOperations();

        Map<String, V> map = hashOperations.entries(key);

        // Fields are deleted with one HDEL each. Redis drops the hash key itself once its last
        // field is gone.
        map.forEach( (s, v) -> {
            hashOperations.delete(key, s);
        });
    }

    @Override
    public void removeMap(String key, String mk) {
        getHashOperations().delete(key, mk);
    }

    @Override
    public void removeLikeMap(String prex) {

        Set<String> set = getHashOperations().getOperations().keys("*"+prex+"*");

        // An empty match set simply runs no deletions.
        set.forEach(key -> {
            removeMap(key);
        });
    }

    @Override
    public long atomicIncrease(String key) {
        // Returns the value before the increment. A missing key starts at 0, so the first call
        // returns 0 and stores 1.
        return new RedisAtomicLong(key, redisTemplate.getConnectionFactory()).getAndIncrement();
    }

    @Override
    public long atomicReduce(String key) {
        // Returns the value before the decrement. Example: 5 is returned and 4 is stored.
        return  new RedisAtomicLong(key, redisTemplate.getConnectionFactory()).getAndDecrement();
    }

    @Override
    public long getAtomic(String key) {
        // Reading through RedisAtomicLong also creates a missing key at 0.
        return new RedisAtomicLong(key, redisTemplate.getConnectionFactory()).get();
    }

    @Override
    public void atomicEmpty(String key) {
        // Deletes the counter key. The next atomic call starts it again at 0.
        remove(key);
    }

}
