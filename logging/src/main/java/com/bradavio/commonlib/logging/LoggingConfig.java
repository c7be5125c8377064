package com.bradavio.commonlib.logging;

import java.util.Collections;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * What the request/response logging prints. The defaults match RestTemplateProperties.Logging:
 * enabled, payload printed for JSON only, headers and query parameters not printed.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class LoggingConfig {
    @Builder.Default
    private boolean enabled = true;
    @Builder.Default
    private boolean payloadPrint = true;
    private boolean headerPrint;
    private boolean queryParamsPrint;
    @Builder.Default
    private List<String> payloadPrintForThisContentType = Collections.singletonList("application/json");
}
