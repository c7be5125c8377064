/*
 * Starts small non-web Spring applications one at a time and inspects their effects. One config
 * counts how often its two refreshable caches are refreshed at startup. The other enables
 * scheduled pool logging alongside the RestTemplate config, and its log output is captured. The
 * pool tests set the monitor package to DEBUG and shorten the log interval, poll the captured
 * output rather than sleeping where they can, and close each context before the test ends.
 */
package com.bradavio.commonlib.springweb;

import static org.assertj.core.api.Assertions.assertThat;
import static org.awaitility.Awaitility.await;

import com.bradavio.commonlib.springweb.refreshablecache.EnableCacheRefreshOnStartup;
import com.bradavio.commonlib.springweb.refreshablecache.RefreshableCache;
import com.bradavio.commonlib.springweb.resttemplate.config.RestTemplateConfig;
import com.bradavio.commonlib.springweb.resttemplate.monitor.EnableScheduledPoolLog;

import java.sql.Connection;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Import;

@ExtendWith(OutputCaptureExtension.class)
class StartupAndPoolLogTest {

    /**
     * Static because both cache beans and the test share it across separately started contexts;
     * the test zeroes it before use.
     */
    static final AtomicInteger refreshes = new AtomicInteger();

    @SpringBootConfiguration
    @EnableCacheRefreshOnStartup
    static class CacheApp {
        @Bean
        RefreshableCache products() {
            return refreshes::incrementAndGet;
        }

        @Bean
        RefreshableCache prices() {
            return refreshes::incrementAndGet;
        }
    }

    @SpringBootConfiguration
    @EnableAutoConfiguration
    @EnableScheduledPoolLog
    @Import(RestTemplateConfig.class)
    static class PoolApp {
    }

    private static ConfigurableApplicationContext start(Class<?> app, String... properties) {
        return new SpringApplicationBuilder(app).web(WebApplicationType.NONE).properties(properties).run();
    }

    @Test
    void everyRefreshableCacheIsRefreshedOnceOnlyWhenAsked() {
        refreshes.set(0);
        start(CacheApp.class, "cache.refresh-on-startup=true").close();
        assertThat(refreshes).hasValue(2);
        // Started without the property, no refresh may happen, so the count must stay at the 2
        // from the first start, one for each bean.
        start(CacheApp.class).close();
        assertThat(refreshes).hasValue(2);
    }

    private static final String DEBUG = "logging.level.com.bradavio.commonlib.springweb.resttemplate.monitor=DEBUG";
    private static final String FAST = "pool.log.interval=100";

    @Test
    void jdbcAndHttpPoolsAreLogged(CapturedOutput output) throws Exception {
        try (ConfigurableApplicationContext context = start(PoolApp.class, DEBUG, FAST, "spring.datasource.url=jdbc:h2:mem:pools")) {
            // A connection is taken from the in-memory H2 data source and held while the
            // data-source log line is awaited; the HTTP pool line is then expected without further
            // waiting.
            try (Connection connection = context.getBean(DataSource.class).getConnection()) {
                await().atMost(Duration.ofSeconds(5)).until(() -> output.toString().contains("Datasource Pool Size : total["));
            }
            assertThat(output).contains("Http Connection Pool :max[");
        }
    }

    @Test
    void withoutADataSourceOnlyTheHttpPoolIsLogged(CapturedOutput output) {
        try (ConfigurableApplicationContext context = start(PoolApp.class, DEBUG, FAST,
                "spring.autoconfigure.exclude=org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration")) {
            await().atMost(Duration.ofSeconds(5)).until(() -> output.toString().contains("Http Connection Pool :max["));
            assertThat(output).doesNotContain("Datasource Pool Size");
        }
    }

    @Test
    void disabledPoolLoggingLogsNothing(CapturedOutput output) throws Exception {
        try (ConfigurableApplicationContext context = start(PoolApp.class, DEBUG, FAST, "pool.log.enabled=false")) {
            // Absence of output can't be polled for, so a fixed pause gives the scheduler, with
            // the interval at 100, time to run before the check that nothing was logged.
            Thread.sleep(500);
            assertThat(output).doesNotContain("Http Connection Pool").doesNotContain("Datasource Pool Size");
        }
    }
}
