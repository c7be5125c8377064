/*
 * Tests the rules that decide whether a payload is printed, and how the logged request line
 * changes with the formatter's log level.
 */
package com.bradavio.commonlib.logging;

import static org.assertj.core.api.Assertions.assertThat;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import com.bradavio.commonlib.logging.helper.LoggerUtil;
import com.bradavio.commonlib.logging.helper.RequestResponseLogFormatter;
import com.bradavio.commonlib.logging.model.ComponentInfo;
import com.bradavio.commonlib.logging.model.RequestInfo;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;

class LogRulesTest {

    @Test
    void contentTypeMatching() {
        List<String> json = List.of(" application/json ");
        // Matching ignores case, spaces around the configured type, and parameters after ';'.
        assertThat(LoggerUtil.isPrintPayloadForContentType("Application/JSON; charset=UTF-8", json)).isTrue();
        assertThat(LoggerUtil.isPrintPayloadForContentType("text/plain", json)).isFalse();
        // multipart/form-data stays hidden even when it is listed.
        assertThat(LoggerUtil.isPrintPayloadForContentType("multipart/form-data", List.of("multipart/form-data"))).isFalse();
        // A null content type, or an empty list of types, lets the payload print.
        assertThat(LoggerUtil.isPrintPayloadForContentType(null, json)).isTrue();
        assertThat(LoggerUtil.isPrintPayloadForContentType("text/plain", List.of())).isTrue();
        // Setting payloadPrint or enabled to false hides the payload whatever the type.
        assertThat(LoggerUtil.isPrintPayload("application/json", LoggingConfig.builder().payloadPrint(false).build())).isFalse();
        assertThat(LoggerUtil.isPrintPayload("application/json", LoggingConfig.builder().enabled(false).build())).isFalse();
    }

    @Test
    void formatterPartsDependOnTheLevel() {
        // walletId keeps one character at each end, so 123456 becomes 1****6.
        MaskingRules.load("walletId|1|1");
        RequestInfo request = RequestInfo.builder().requestMethod("POST").requestHeader("[walletId = 123456]")
                .requestURI("/w/walletId/123456?x=1").requestBody("{\"walletId\": \"123456\"}").build();
        LoggingConfig config = LoggingConfig.builder().headerPrint(true).build();
        ComponentInfo caller = ComponentInfo.builder().componentName("orders").build();
        RequestResponseLogFormatter formatter = new RequestResponseLogFormatter();
        Logger logger = (Logger) LoggerFactory.getLogger(RequestResponseLogFormatter.class);

        logger.setLevel(Level.TRACE);
        // At TRACE nothing is masked, and headers print because headerPrint is on. The query
        // string is dropped and the body loses its whitespace.
        assertThat(formatter.buildRequestMessage(request, config, caller))
                .isEqualTo("[orders-REQ] POST [walletId = 123456] /w/walletId/123456\t{\"walletId\":\"123456\"}");
        logger.setLevel(Level.DEBUG);
        // At DEBUG the header, path and body values are masked.
        assertThat(formatter.buildRequestMessage(request, config, caller))
                .isEqualTo("[orders-REQ] POST [walletId = 1****6] /w/walletId/1****6\t{\"walletId\":\"1****6\"}");
        logger.setLevel(Level.INFO);
        // At INFO the headers are also left out, even though headerPrint is on.
        assertThat(formatter.buildRequestMessage(request, config, caller))
                .isEqualTo("[orders-REQ] POST /w/walletId/1****6\t{\"walletId\":\"1****6\"}");
    }
}
