/*
 * Registers the library's CorsFilter with the servlet container under the name CorsFilter at
 * filter order 3.
 */
package com.bradavio.commonlib.springweb.cors;

import jakarta.servlet.Filter;

import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class CorsFilterConfig {

    @Bean
    public FilterRegistrationBean<Filter> CORSFilterRegistration() {
        FilterRegistrationBean<Filter> filterRegistrationBean = new FilterRegistrationBean<Filter>();
        // Because the class is a @Configuration, this call goes through Spring's proxy and returns
        // the CorsFilter bean rather than a second instance.
        filterRegistrationBean.setFilter(CorsFilter());
        filterRegistrationBean.setName("CorsFilter");
        filterRegistrationBean.setOrder(3);
        return filterRegistrationBean;
    }

    @Bean(name = "CorsFilter")
    public Filter CorsFilter() {
        return new com.bradavio.commonlib.springweb.cors.CorsFilter();
    }
}
