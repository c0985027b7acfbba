/*
 * Defines the RedisTemplate bean that stores keys as plain strings and values as JSON. It is built
 * on whatever RedisConnectionFactory the Spring context supplies.
 */
package com.jl.config;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.serializer.GenericJackson2JsonRedisSerializer;
import org.springframework.data.redis.serializer.StringRedisSerializer;

/**
 * jl-redis配置
 */
@Configuration
public class JRedisConfig {

    /**
     * key用字符串，value用json
     * @param redisConnectionFactory
     * @return JRedisServiceImpl使用的模板
     */
    @Bean
    public RedisTemplate<String, Object> redisTemplateSerializer(RedisConnectionFactory redisConnectionFactory) {
        RedisTemplate<String, Object> redisTemplate = new RedisTemplate<>();
        redisTemplate.setConnectionFactory(redisConnectionFactory);
        StringRedisSerializer stringRedisSerializer = new StringRedisSerializer();
        // GenericJackson2JsonRedisSerializer writes type information into the JSON, so values read
        // back come out as their Java types rather than as generic maps.
        GenericJackson2JsonRedisSerializer jsonRedisSerializer = new GenericJackson2JsonRedisSerializer();
        redisTemplate.setKeySerializer(stringRedisSerializer);
        // Hash field names get the same string serializer as keys, and hash values get the same
        // JSON serializer as plain values.
        redisTemplate.setHashKeySerializer(stringRedisSerializer);
        redisTemplate.setValueSerializer(jsonRedisSerializer);
        redisTemplate.setHashValueSerializer(jsonRedisSerializer);
        // afterPropertiesSet is not called here, because Spring calls it on the returned bean
        // during initialization.
        return redisTemplate;
    }
}
