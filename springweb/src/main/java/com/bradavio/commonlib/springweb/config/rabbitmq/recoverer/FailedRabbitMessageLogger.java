package com.bradavio.commonlib.springweb.config.rabbitmq.recoverer;

import com.bradavio.commonlib.springweb.correlation.headerpropagator.CorrelationHeaderField;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.AmqpRejectAndDontRequeueException;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.rabbit.retry.MessageRecoverer;

/**
 *If a message exceeds the maximum retry attempt then it will call this FailedRabbitMessageLogger in order to
 * Log that the retries are exhausted for that certain message.
 * */
public class FailedRabbitMessageLogger implements MessageRecoverer {
    private static final Logger log = LoggerFactory.getLogger(FailedRabbitMessageLogger.class);

    @Override
    public void recover(Message message, Throwable cause) {
        log.error("RabbitMQ message has been failed to be handled. Correlation ID : {}. {}", message.getMessageProperties().getHeaders().get(CorrelationHeaderField.CORRELATION_ID_HEADER_FIELD.getName()), cause);
        // The whole message, including its body and properties, is written at info level after the
        // error line.
        log.info("Retries exhausted for the following message : {}", message);
        // Always rejects without requeue, so the message is dead-lettered or dropped once logged.
        throw new AmqpRejectAndDontRequeueException(cause);
    }
}
