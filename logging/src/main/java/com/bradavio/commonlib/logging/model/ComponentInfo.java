package com.bradavio.commonlib.logging.model;

import lombok.Builder;
import lombok.Data;

/**
 * Who the logged call is with: another component (outgoing call) or a named caller (incoming).
 */
@Data
@Builder
public class ComponentInfo {
    private boolean callToOtherComponent;
    private String componentName;
}
