/*
 * Adjusts the Lettuce client that Spring Boot builds for Redis, using three properties that each
 * have a default. Boot hands the client configuration builder to the customizer bean, which sets
 * the nodes that reads go to and gives the client cluster options with periodic topology refresh.
 */
package com.bradavio.commonlib.springweb.redis.config;

import io.lettuce.core.ReadFrom;
import io.lettuce.core.cluster.ClusterClientOptions;
import io.lettuce.core.cluster.ClusterTopologyRefreshOptions;

import java.time.Duration;
import java.time.temporal.ChronoUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.data.redis.LettuceClientConfigurationBuilderCustomizer;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class LettuceRedisConfiguration {
    private static final Logger log = LoggerFactory.getLogger(LettuceRedisConfiguration.class);

    /**
     * Must be a name that ReadFrom.valueOf accepts; any other value makes it throw when Boot
     * applies the customizer, so the client is not created.
     */
    @Value("${spring.redis.lettuce.client.readFrom:slavePreferred}")
    private String redisReadMode; //Possible value: [master,masterPreferred,slave,slavePreferred,nearest]

    /**
     * Seconds between topology refreshes; the default 60 becomes Duration.of(60, SECONDS) below,
     * and it only takes effect while periodic refresh is enabled.
     */
    @Value("${spring.redis.cluster.refresh.periodInSeconds:60}")
    private Integer clusterTopologyRefreshPeriod;

    @Value("${spring.redis.cluster.refresh.enabled:true}")
    private boolean enablePeriodicRefresh;

    @Bean
    LettuceClientConfigurationBuilderCustomizer customizer() {
        return clientConfigurationBuilder -> {
            ClusterClientOptions clusterClientOptions = ClusterClientOptions.builder()
                    .topologyRefreshOptions(ClusterTopologyRefreshOptions.builder()
                            .enablePeriodicRefresh(enablePeriodicRefresh)
                            .refreshPeriod(Duration.of(clusterTopologyRefreshPeriod,ChronoUnit.SECONDS))
                            .build())
                    .build();

            // clientOptions replaces any client options set earlier on this builder, so these
            // cluster options are the ones in force after this customizer.
            clientConfigurationBuilder.readFrom(ReadFrom.valueOf(redisReadMode)).clientOptions(clusterClientOptions);
        };
    }


}
