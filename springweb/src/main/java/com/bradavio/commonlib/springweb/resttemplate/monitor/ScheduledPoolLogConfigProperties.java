/*
 * Binds pool.log settings. Logging is enabled by default, and the interval defaults to 5000.
 */
package com.bradavio.commonlib.springweb.resttemplate.monitor;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "pool.log")
@Data
public class ScheduledPoolLogConfigProperties {

    private boolean enabled = true;
    private long interval = 5000L;

}
