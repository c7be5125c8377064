/*
 * Checks MaskingPatternLayoutV2 with keyword rules bound from masking.fields, each written as
 * keyword|prefix|suffix. A rule applies in JSON values and lists, headers, URL path segments and
 * query strings. A rule whose parts do not parse is skipped with a printed message, which the
 * output capture extension lets the test read.
 */
package com.bradavio.commonlib.logging;

import static org.assertj.core.api.Assertions.assertThat;

import com.bradavio.commonlib.logging.helper.masking.MaskingPatternLayoutV2;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;

@ExtendWith(OutputCaptureExtension.class)
class MaskingPropertiesTest {

    @Test
    void boundKeywordRulesMaskEveryLocation(CapturedOutput output) {
        MaskingRules.load("acctRef|2|3", "broken|x", "secretPin|-2|-1");

        // secretPin has negative counts and is masked in full, as 0|0 is in the next test.
        assertThat(MaskingPatternLayoutV2.getMaskedValue("{\"acctRef\":\"1234567890\",\"secretPin\":\"9876\"}"))
                .isEqualTo("{\"acctRef\":\"12*****890\",\"secretPin\":\"****\"}");
        assertThat(MaskingPatternLayoutV2.getMaskedValue("{\"acctRef\":[\"1234567890\",\"0987654321\"]}"))
                .isEqualTo("{\"acctRef\":[\"12*****890\",\"09*****321\"]}");
        assertThat(MaskingPatternLayoutV2.getMaskedHeader("[acctRef = 1234567890]"))
                .isEqualTo("[acctRef = 12*****890]");
        assertThat(MaskingPatternLayoutV2.getMaskedUrl("/v1/acctRef/1234567890/details"))
                .isEqualTo("/v1/acctRef/12*****890/details");
        assertThat(MaskingPatternLayoutV2.getMaskedQueryParam("acctRef=1234567890&page=1"))
                .isEqualTo("acctRef=12*****890&page=1");
        assertThat(MaskingPatternLayoutV2.getMaskedQueryParam("acctRef=1234567890,0987654321"))
                .isEqualTo("acctRef=12*****890,09*****321");
        // The malformed rule for broken masks nothing.
        assertThat(MaskingPatternLayoutV2.getMaskedValue("{\"broken\":\"1234567890\"}"))
                .isEqualTo("{\"broken\":\"1234567890\"}");
        assertThat(output).contains("Masking rules loading failed for  keyword : broken");
    }

    @Test
    void dollarSignsBackslashesAndEmptyValuesNeitherStopNorCorruptMasking() {
        MaskingRules.load("acctRef|2|3", "secretPin|0|0");

        // acctRef keeps 2 and 3 characters. The 11-character value starting "$9" is treated as
        // plain text, so it gets 11 - 5 = 6 stars.
        assertThat(MaskingPatternLayoutV2.getMaskedValue("{\"acctRef\":\"$9234567890\",\"secretPin\":\"9876\"}"))
                .isEqualTo("{\"acctRef\":\"$9******890\",\"secretPin\":\"****\"}");
        assertThat(MaskingPatternLayoutV2.getMaskedValue("{\"d\":\"{\\\"acctRef\\\":[\\\"1234567890\\\"]}\"}"))
                .isEqualTo("{\"d\":\"{\\\"acctRef\\\":[\\\"12*****890\\\"]}\"}");
        assertThat(MaskingPatternLayoutV2.getMaskedValue("{\"acctRef\":[\"\",\"1234567890\"]}"))
                .isEqualTo("{\"acctRef\":[\"\",\"12*****890\"]}");
        // The first "x" segments stay as they are, and the later acctRef and secretPin values are
        // still masked.
        assertThat(MaskingPatternLayoutV2.getMaskedUrl("/acctRef/x/secretPin/x/acctRef/1234567890/secretPin/9876"))
                .isEqualTo("/acctRef/x/secretPin/x/acctRef/12*****890/secretPin/****");
    }
}
