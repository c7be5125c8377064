/*
 * Configuration pulled in by the enabling annotation. It turns on Spring scheduling, registers the
 * pool.log properties, and creates the pool logger bean with those properties, so that bean's
 * scheduled method runs.
 */
package com.bradavio.commonlib.springweb.resttemplate.monitor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.scheduling.annotation.EnableScheduling;

@Configuration
@EnableScheduling
@Import(ScheduledPoolLogConfigProperties.class)
public class ScheduledPoolLogConfig {

    @Autowired
    ScheduledPoolLogConfigProperties scheduledPoolLogConfigProperties;

    @Bean
    public PoolLogScheduled poolLogScheduled() {
        return new PoolLogScheduled(scheduledPoolLogConfigProperties);
    }

}
