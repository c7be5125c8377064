/*
 * Defines an Undertow servlet factory that wraps the initial handler of each deployment in
 * RequestHeaderAppenderHandler, so the accept-time header is added before any servlet code runs.
 */
package com.bradavio.commonlib.springweb.config.undertow;

import io.undertow.server.HttpHandler;

import org.springframework.boot.web.embedded.undertow.UndertowServletWebServerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class RequestAcceptTimeAppenderConfig {

    @Bean
    public UndertowServletWebServerFactory embeddedServletContainerFactory() {
        UndertowServletWebServerFactory factory = new UndertowServletWebServerFactory();

        // The wrapper receives the handler Undertow built and returns the appender, which calls
        // that handler afterwards.
        factory.addDeploymentInfoCustomizers(
                deploymentInfo ->
                        deploymentInfo.addInitialHandlerChainWrapper(
                        (HttpHandler handler) -> new RequestHeaderAppenderHandler(handler)));

        return factory;
    }
}
