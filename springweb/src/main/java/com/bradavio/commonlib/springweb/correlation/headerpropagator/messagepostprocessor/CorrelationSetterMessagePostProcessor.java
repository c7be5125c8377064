/*
 * Writes the current correlation values into an outgoing AMQP message's headers, one header per
 * CorrelationHeaderField, for use on the publishing side.
 */
package com.bradavio.commonlib.springweb.correlation.headerpropagator.messagepostprocessor;

import com.bradavio.commonlib.springweb.correlation.headerpropagator.CorrelationHeaderField;
import com.bradavio.commonlib.springweb.correlation.headerpropagator.CorrelationHeaderUtil;

import org.springframework.amqp.AmqpException;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.core.MessagePostProcessor;

/**
 * Use it to set correlation id to message headers.
 */
public class CorrelationSetterMessagePostProcessor implements MessagePostProcessor {
    @Override
    public Message postProcessMessage(Message message) throws AmqpException {
        for (CorrelationHeaderField correlationHeaderField : CorrelationHeaderField.values()) {
            // Put overwrites any header of the same name already on the message, and whatever get
            // returns, including null, is stored.
            message.getMessageProperties().getHeaders().put(correlationHeaderField.getName(), CorrelationHeaderUtil.get(correlationHeaderField));
        }

        return message;
    }
}
