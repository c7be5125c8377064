/*
 * Builds the Undertow servlet factory: sets idle and no-request timeouts from properties and wraps
 * the outermost handler chain in the graceful-shutdown handler, which it also publishes as a bean
 * so the shutdown listener can reach the same instance.
 */
package com.bradavio.commonlib.springweb.config.undertow;

import com.bradavio.commonlib.springweb.config.undertow.gracefulShutdown.GracefulShutdownHandlerWrapper;

import io.undertow.UndertowOptions;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.web.embedded.undertow.UndertowServletWebServerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class UndertowConfig {
    /**
     * Both timeouts default to 600000 milliseconds, which is ten minutes.
     */
    @Value("${server.undertow.idle-timeout:600000}")
    private int idleTimeOut;
    @Value("${server.undertow.no-request-timeout:600000}")
    private int noRequestTimeout;

    @Bean
    public UndertowServletWebServerFactory embeddedServletContainerFactory() {
        UndertowServletWebServerFactory factory = new UndertowServletWebServerFactory();
        factory.addBuilderCustomizers(builder -> {
            builder.setServerOption(UndertowOptions.IDLE_TIMEOUT, idleTimeOut);
            builder.setServerOption(UndertowOptions.NO_REQUEST_TIMEOUT, noRequestTimeout);
        });
        // Calling the bean method inside this proxied configuration returns the singleton bean, so
        // the listener's autowired wrapper is the one placed in the chain.
        factory.addDeploymentInfoCustomizers(deploymentInfo ->
                deploymentInfo.addOuterHandlerChainWrapper(gracefulShutdownHandlerWrapper()));
        return factory;
    }

    @Bean
    public GracefulShutdownHandlerWrapper gracefulShutdownHandlerWrapper() {
        return new GracefulShutdownHandlerWrapper();
    }

}
