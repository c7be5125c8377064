package com.bradavio.commonlib.springweb.correlation;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Data
@Configuration("apitimeout")
@ConfigurationProperties(prefix = "com.bradavio.api")
public class CorrelationConfigProperties {

    private boolean cidExpiryCheckingEnabled = false;
    /**
     * Expiry checking stays off unless enabled; these bind from the com.bradavio.api prefix.
     */
    private long cidExpiryTime = 300000;
}
