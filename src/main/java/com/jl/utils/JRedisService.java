package com.jl.utils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * String-keyed value, list, hash and counter operations on Redis, where V is the stored value
 * type. In the implementation, a timeout without a TimeUnit is in seconds. The like and removeLike
 * methods match the fragment anywhere in a key, and each hit comes back as its own single-entry
 * map. Batch get and remove results leave out keys that had no value. List removal by value drops
 * every equal element. The counter methods return the value from before the change: with 5 stored,
 * atomicIncrease returns 5 and leaves 6. Deleting every field of a map leaves no key behind,
 * because Redis drops an empty hash.
 */
public interface JRedisService<V> {


    //================基础操作================

    /**
     * 设置时效
     * @param key
     * @param timeout
     */
    void timeout(String key, long timeout);

    /**
     * 设置时效
     * @param key
     * @param timeout
     * @param timeUnit 时间算法
     */
    void timeout(String key, long timeout, TimeUnit timeUnit);

    /**
     * 存储key
     * @param key
     * @param value
     */
    void set(String key, V value);

    /**
     * 存储key
     * @param key
     * @param value
     * @param timeout 时效
     */
    void set(String key, V value, long timeout);

    /**
     * 存储key
     * @param map
     */
    void set(Map<String, V> map);

    /**
     * 存储key
     * @param map
     * @param timeout 时效
     */
    void set(Map<String, V> map, long timeout);

    /**
     * 判断key是否存在
     * @param key
     * @return
     */
    boolean exists(String key);

    /**
     * 获取key
     * @param key
     * @return {V}
     */
    V get(String key);

    /**
     * 批量获取key
     * @param keys
     * @return map对象
     */
    Map<String, V> get(List<String> keys);

    /**
     * 模糊查询key
     * @param prex
     * @return
     */
    List<Map<String, V>> like(String prex);

    /**
     * 删除key
     * @param key
     * @return
     */
    V remove(String key);

    /**
     * 批量删除key
     * @param keys
     */
    Map<String, V> remove(List<String> keys);

    /**
     * 模糊删除key
     * @param prex
     */
    List<Map<String, V>> removeLike(String prex);


    //================列表操作================

    /**
     * 存储列表数据
     * @param key
     * @param v
     */
    void setList(String key, V v);

    /**
     * 存储列表数据
     * @param key
     * @param list
     */
    void setList(String key, List<V> list);

    /**
     * 获取第一个列表数据并删除
     * @param key
     * @return
     */
    V getFirstListAndRemove(String key);

    /**
     * 获取最后个列表数据并删除
     * @param key
     * @return
     */
    V getLastListAndRemove(String key);

    /**
     * 获取key下所有元素
     * @param key
     * @return list
     */
    List<V> getList(String key);

    /**
     * 获取列表长度
     * @param key
     * @return int 长度
     */
    int getListSize(String key);

    /**
     * 更新列表元素
     * @param key
     * @param index
     * @param value
     */
    void updateList(String key, int index, V value);

    /**
     * 根据索引删除元素,并返回删除的元素
     * @param key
     * @param index
     * @return
     */
    V removeList(String key, int index);

    /**
     * 移除列表元素
     * @param key
     * @param v
     * @return
     */
    boolean removeList(String key, V v);

    /**
     * 删除整个列表
     * @param key
     */
    void removeList(String key);

    //================MAP===============

    /**
     * 存入MAP
     * @param key
     * @param mk
     * @param mv
     */
    void setMap(String key, String mk, V mv);

    /**
     * 存入MAP
     * @param key
     * @param map
     */
    void setMap(String key, Map<String, V> map);

    /**
     * 获取全部MAP数据
     * @param key
     * @return
     */
    Map<String,V> getMap(String key);

    /**
     * 获取MAP数据
     * @param key
     * @param mk
     * @return
     */
    V getMap(String key, String mk);

    /**
     * 模糊查询key
     * @param prex
     * @return
     */
    List<Map<String, Map<String, V>>> likeMap(String prex);

    /**
     * 获取MAP长度
     * @param key
     * @return
     */
    int getMapSize(String key);

    /**
     * 删除MAP
     * @param key
     */
    void removeMap(String key);

    /**
     * 删除MAP中某个map
     * @param key
     * @param mk
     */
    void removeMap(String key,String mk);

    /**
     * 模糊删除key
     * @param prex
     */
    void removeLikeMap(String prex);

    //===================原子操作===================

    /**
     * 增加操作
     * @return 增前
     */
    long atomicIncrease(String key);

    /**
     * 减少操作
     * @return 减前
     */
    long atomicReduce(String key);

    /**
     * 获取原子key
     * @return 最新数据
     */
    long getAtomic(String key);

    /**
     * 清空某个键的原子键
     * @param key
     */
    void atomicEmpty(String key);
}
