/*
 * Spring Boot entry point that starts the context, runs one @JLock-annotated call and then a round
 * of value, list, hash and counter operations through JRedisService. It prints each result. The
 * try-with-resources closes the context, and with it the Redis connections, once the demo ends.
 */
package com.jl;

import com.jl.annotation.JLock;
import com.jl.utils.JRedisService;

import java.util.List;
import java.util.Map;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * 示例：调用方的Spring Boot应用，扫描com.jl；测试也用它作为上下文
 * 运行：mvn spring-boot:test-run
 */
@SpringBootApplication
public class JExampleApplication {

    public static void main(String[] args) {
        try (ConfigurableApplicationContext context = SpringApplication.run(JExampleApplication.class, args)) {
            JRedisService<Object> redisService = context.getBean(JRedisService.class);

            System.out.println("lock: " + context.getBean(JExampleApplication.class).pay(new Order("A-1")));

            redisService.set("example:value", "hello", 60);
            System.out.println("value: " + redisService.get("example:value"));

            // The list is cleared first because setList appends, as JRedisServiceTest.lists shows.
            // Without this, each run would add another a and b to the list left by the previous
            // run.
            redisService.removeList("example:list");
            redisService.setList("example:list", List.of("a", "b"));
            System.out.println("list: " + redisService.getList("example:list"));

            redisService.setMap("example:map", Map.of("name", "jl", "city", "hz"));
            System.out.println("map: " + redisService.getMap("example:map"));

            // atomicEmpty deletes the counter so every run starts fresh. atomicIncrease then
            // returns the old value 0 and leaves 1, which is what getAtomic prints.
            redisService.atomicEmpty("example:counter");
            redisService.atomicIncrease("example:counter");
            System.out.println("counter: " + redisService.getAtomic("example:counter"));
        }
    }

    /**
     * 锁 example:cache_lock_ + order.id
     */
    @JLock(value = "order.id", prefix = "example:")
    public String pay(Order order) {
        return "paid " + order.id;
    }

    public record Order(String id) {
    }
}
