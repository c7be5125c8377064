/*
 * A test helper that loads keyword masking rules by binding them into MaskingProperties inside a
 * short-lived Spring context.
 */
package com.bradavio.commonlib.logging;

import static org.assertj.core.api.Assertions.assertThat;

import com.bradavio.commonlib.logging.helper.masking.MaskingProperties;

import java.util.stream.IntStream;

import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.autoconfigure.context.ConfigurationPropertiesAutoConfiguration;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;

/**
 * Loads keyword masking rules the way a service does: Spring binds masking.fields into
 * MaskingProperties.
 */
class MaskingRules {

    static void load(String... fields) {
        // Each argument becomes masking.fields[i], and the context must start without failing.
        // Masking done after run() returns still follows these rules, so they outlive the context.
        new ApplicationContextRunner()
                .withConfiguration(AutoConfigurations.of(ConfigurationPropertiesAutoConfiguration.class))
                .withUserConfiguration(MaskingProperties.class)
                .withPropertyValues(IntStream.range(0, fields.length)
                        .mapToObj(i -> "masking.fields[" + i + "]=" + fields[i]).toArray(String[]::new))
                .run(context -> assertThat(context).hasNotFailed());
    }
}
