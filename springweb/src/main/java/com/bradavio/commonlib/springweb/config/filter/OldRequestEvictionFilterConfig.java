/*
 * Registers OldRequestEvictionFilter as a servlet filter at order 2, with its timeout read from
 * request.lifecycle.timeoutInSec and defaulting to 120 seconds.
 */
package com.bradavio.commonlib.springweb.config.filter;

import jakarta.servlet.Filter;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class OldRequestEvictionFilterConfig {

    @Value("${request.lifecycle.timeoutInSec:120}")
    private int oldRequestTimeoutInSeconds;

    @Bean
    public FilterRegistrationBean<Filter> OldRequestEvictionFilterRegistration() {
        FilterRegistrationBean<Filter> oldRequestEvictionFilterRegistration = new FilterRegistrationBean<>();
        // Calling the bean method inside a @Configuration class goes through Spring's proxy, so
        // this registers the same singleton filter bean rather than a new instance.
        oldRequestEvictionFilterRegistration.setFilter(OldRequestEvictionFilter());
        oldRequestEvictionFilterRegistration.setName("OldRequestEvictionFilter");
        oldRequestEvictionFilterRegistration.setOrder(2);
        return oldRequestEvictionFilterRegistration;
    }

    @Bean(name = "OldRequestEvictionFilter")
    public Filter OldRequestEvictionFilter() {
        return new OldRequestEvictionFilter(oldRequestTimeoutInSeconds);
    }
}
