/*
 * When the context closes, tells the graceful-shutdown handler from the shared wrapper to stop
 * taking requests, then waits up to the configured time for requests in flight to finish.
 */
package com.bradavio.commonlib.springweb.config.undertow.gracefulShutdown;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationListener;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.ContextClosedEvent;
import org.springframework.stereotype.Component;

@Configuration
@Component
public class GracefulShutdownEventListener implements ApplicationListener<ContextClosedEvent> {

    private static final Logger log = LoggerFactory.getLogger(GracefulShutdownEventListener.class);

    /**
     * The default wait is 5000 milliseconds, and the value is passed to awaitShutdown unchanged.
     */
    @Value("${server.undertow.graceful-shutdown-wait-time-in-ms:5000}")
    private int gracefulWaitTime;

    @Autowired
    private GracefulShutdownHandlerWrapper gracefulShutdownHandlerWrapper;

    @Override
    public void onApplicationEvent(ContextClosedEvent event) {
        log.info("graceFulWaitTime before Shutdown {} millisecond", gracefulWaitTime);
        log.debug("GRACEFUL_SHUTDOWN_STARTED");
        // shutdown comes first, because awaitShutdown waits for that shutdown to complete.
        gracefulShutdownHandlerWrapper.getGracefulShutdownHandler().shutdown();
        try {
            gracefulShutdownHandlerWrapper.getGracefulShutdownHandler().
                    awaitShutdown(gracefulWaitTime);
        } catch (Exception ex) {
            log.debug("GRACEFUL_SHUTDOWN_FAILED");
        }
        log.debug("GRACEFUL_SHUTDOWN_FINISHED");
    }

}
