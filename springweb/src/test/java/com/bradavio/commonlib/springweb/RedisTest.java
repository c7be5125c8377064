package com.bradavio.commonlib.springweb;

import static org.assertj.core.api.Assertions.assertThat;

import com.bradavio.commonlib.springweb.redis.EnableCustomizedLettuce;
import com.bradavio.commonlib.springweb.redis.KipCustomizedRedis;
import com.bradavio.commonlib.springweb.redis.service.RedisKeyValueStore;

import io.lettuce.core.ReadFrom;
import io.lettuce.core.cluster.ClusterClientOptions;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.context.annotation.Import;
import org.springframework.data.redis.connection.lettuce.LettuceConnectionFactory;
import org.springframework.data.redis.core.StringRedisTemplate;

@SpringBootTest(classes = RedisTest.App.class, webEnvironment = SpringBootTest.WebEnvironment.NONE, properties = {
        "spring.data.redis.host=127.0.0.1", "spring.data.redis.port=6379",
        "app.redis.cache-manager.default.ttl-in-hour=2", "spring.redis.cluster.refresh.periodInSeconds=30"})
class RedisTest {

    static final String KEY = "commonlib-test:item";
    // Spring's Redis cache writes entries under the cache name, "::", then the key, so price("p1")
    // in the cache below lands here.
    static final String CACHED_KEY = "commonlib-test-prices::p1";

    record Item(String id, int amount) {
    }

    // Counts real invocations of price so a test can tell a cache hit from a call; it becomes a
    // bean through the @Import below, which lets Spring's caching proxy wrap it.
    static class PriceService {
        final AtomicInteger calls = new AtomicInteger();

        public int calls() {
            return calls.get();
        }

        @Cacheable("commonlib-test-prices")
        public String price(String id) {
            calls.incrementAndGet();
            return "price-of-" + id;
        }
    }

    @SpringBootConfiguration
    @EnableAutoConfiguration
    @KipCustomizedRedis
    @EnableCustomizedLettuce
    @Import(PriceService.class)
    static class App {
    }

    @Autowired
    RedisKeyValueStore store;
    @Autowired
    StringRedisTemplate redis;
    @Autowired
    PriceService priceService;
    @Autowired
    LettuceConnectionFactory connectionFactory;

    // Without this, a p1 entry left in Redis from an earlier run would be served from the cache,
    // and the call count check would see 0 instead of 1.
    @AfterEach
    void removeKeys() {
        redis.delete(KEY);
        redis.delete(CACHED_KEY);
    }

    @Test
    void storesStringsAndObjects() throws Exception {
        store.set(KEY, "plain");
        assertThat(store.get(KEY)).isEqualTo("plain");
        store.setObject(KEY, new Item("i-1", 3));
        assertThat(redis.opsForValue().get(KEY)).isEqualTo("{\"id\":\"i-1\",\"amount\":3}");
        assertThat(store.getObject(KEY, Item.class)).isEqualTo(new Item("i-1", 3));
        // A field that Item lacks is written here by hand; reading it back as Item must still
        // succeed and ignore that field.
        store.set(KEY, "{\"id\":\"i-2\",\"amount\":4,\"addedLater\":true}");
        assertThat(store.getObject(KEY, Item.class)).isEqualTo(new Item("i-2", 4));
        store.remove(KEY);
        assertThat(store.get(KEY)).isNull();
        assertThat(store.getObject(KEY, Item.class)).isNull();
    }

    @Test
    void cacheableResultsLiveInRedisWithTheConfiguredTtl() {
        assertThat(priceService.price("p1")).isEqualTo("price-of-p1");
        assertThat(priceService.price("p1")).isEqualTo("price-of-p1");
        assertThat(priceService.calls()).isEqualTo(1);
        // getExpire returns seconds: ttl-in-hour=2 gives 2 × 3600 = 7200, and the lower bound
        // leaves slack for the time between write and read.
        assertThat(redis.getExpire(CACHED_KEY)).isBetween(7000L, 7200L);
    }

    @Test
    void lettuceReadsFromReplicasFirstAndRefreshesTopology() {
        assertThat(connectionFactory.getClientConfiguration().getReadFrom()).contains(ReadFrom.REPLICA_PREFERRED);
        // orElseThrow fails the test if no client options were set; the cast expects cluster
        // options, whose refresh period must match the 30 in the properties.
        ClusterClientOptions options = (ClusterClientOptions) connectionFactory.getClientConfiguration()
                .getClientOptions().orElseThrow();
        assertThat(options.getTopologyRefreshOptions().isPeriodicRefreshEnabled()).isTrue();
        assertThat(options.getTopologyRefreshOptions().getRefreshPeriod()).isEqualTo(Duration.ofSeconds(30));
    }
}
