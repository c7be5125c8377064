/*
 * Registers CorrelationIdFilter as a servlet filter named correlationIdFilter at order 1, built
 * with the bound correlation properties.
 */
package com.bradavio.commonlib.springweb.correlation;

import jakarta.servlet.Filter;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import(CorrelationConfigProperties.class)
public class CorrelationFilterConfig {

    @Autowired
    private CorrelationConfigProperties configProperties;

    @Bean
    public FilterRegistrationBean<Filter> correlationIdFilterRegistration() {
        FilterRegistrationBean<Filter> correlationIdFilterRegistration = new FilterRegistrationBean<>();
        // The call goes through the configuration proxy, so the registered filter is the same
        // correlationIdFilter bean, not a second instance.
        correlationIdFilterRegistration.setFilter(correlationIdFilter());
        correlationIdFilterRegistration.setName("correlationIdFilter");
        // Lower orders run earlier, so this filter runs ahead of registrations with higher order
        // values.
        correlationIdFilterRegistration.setOrder(1);
        return correlationIdFilterRegistration;
    }

    @Bean(name = "correlationIdFilter")
    public Filter correlationIdFilter() {
        return new CorrelationIdFilter(configProperties);
    }
}
