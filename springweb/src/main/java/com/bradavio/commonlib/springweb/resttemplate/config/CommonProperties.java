/*
 * Binds logging.config.servicename, defaulting to an empty string when the property is absent.
 */
package com.bradavio.commonlib.springweb.resttemplate.config;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;

@Data
@ConfigurationProperties(prefix = "logging.config")
public class CommonProperties {
    private String servicename = "";
}
