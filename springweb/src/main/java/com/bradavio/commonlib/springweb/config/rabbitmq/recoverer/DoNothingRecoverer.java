package com.bradavio.commonlib.springweb.config.rabbitmq.recoverer;

import com.bradavio.commonlib.springweb.correlation.headerpropagator.CorrelationHeaderField;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.AmqpRejectAndDontRequeueException;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.rabbit.retry.MessageRecoverer;

/**
 * If a message exceeds the maximum retry attempt then it will call this rabbitMqRecoverer in order to
 * "do something". Failure behaviour does not require that the reject happen at this point or
 * ever. So an implementation of a listener may do anything that determines that the message has
 * consumed. The only caveat, is that failed messages are still failed, if the provided
 * {@MessageRecoverer} fails and throws an exception, then the message consumption is still
 * considered to have failed. In this case we throw
 * a {@AmqpRejectAndDontRequeueException } which will dead letter the message if possible.
 *
 *  WARNING: USE CAUTIOUSLY, Only when there is no-meaningful operation remains to be performed
 * */
public class DoNothingRecoverer implements MessageRecoverer {
    /**
     * Only this logger is declared; the recoverer keeps no state, so one instance can serve
     * several listener containers.
     */
    private static final Logger log = LoggerFactory.getLogger(DoNothingRecoverer.class);

    @Override
    public void recover(Message message, Throwable cause) {
        // The correlation ID is read from the message headers and logs as null when the header is
        // absent.
        log.error("RabbitMQ message has been failed to be handled. Correlation ID : {}. {}", message.getMessageProperties().getHeaders().get(CorrelationHeaderField.CORRELATION_ID_HEADER_FIELD.getName()), cause);
        // Despite the class name this always rejects: the container discards the message without
        // requeueing, and the broker dead-letters it only if the queue has a dead-letter exchange.
        throw new AmqpRejectAndDontRequeueException(cause);
    }
}
