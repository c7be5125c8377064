/*
 * Copies correlation values from an incoming AMQP message's headers into the correlation context,
 * then refreshes the logging context; meant for the consuming side.
 */
package com.bradavio.commonlib.springweb.correlation.headerpropagator.messagepostprocessor;

import com.bradavio.commonlib.springweb.correlation.headerpropagator.CorrelationHeaderField;
import com.bradavio.commonlib.springweb.correlation.headerpropagator.CorrelationHeaderUtil;
import com.bradavio.commonlib.springweb.correlation.loggercontext.LoggerContext;

import org.springframework.amqp.AmqpException;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.core.MessagePostProcessor;

/**
 * Sets correlation header fields into context. Use it if you are processing a message from queue
 */
public class CorrelationGetterMessagePostProcessor implements MessagePostProcessor {
    @Override
    public Message postProcessMessage(Message message) throws AmqpException {
        for (CorrelationHeaderField correlationHeaderField : CorrelationHeaderField.values()) {
            // Each header is read under its CorrelationHeaderField name; an absent header gives
            // null, which is passed to set as is.
            CorrelationHeaderUtil.set(correlationHeaderField, (String)message.getMessageProperties().getHeaders().get(correlationHeaderField.getName()));
        }
        // Runs after the loop so the logging context is filled once all header values have been
        // handed over.
        LoggerContext.populate();

        return message;
    }
}
