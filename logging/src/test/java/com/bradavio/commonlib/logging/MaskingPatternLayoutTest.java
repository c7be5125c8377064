/*
 * Checks the built-in masking of MaskingPatternLayout on JSON bodies, lists, JSON escaped inside a
 * string, URLs, headers and query strings. It also checks the MaskingUtil helpers that extract a
 * value and mask it.
 */
package com.bradavio.commonlib.logging;

import static org.assertj.core.api.Assertions.assertThat;

import com.bradavio.commonlib.logging.helper.masking.MaskingPatternLayout;
import com.bradavio.commonlib.logging.helper.masking.MaskingUtil;
import com.bradavio.commonlib.logging.helper.masking.SplitterType;

import org.junit.jupiter.api.Test;

class MaskingPatternLayoutTest {

    @Test
    void masksJsonFieldsListsAndEscapedJson() {
        // Each field has its own counts: token keeps 6 and 4, mobileNo keeps 3 and 4, and name is
        // starred in full.
        assertThat(MaskingPatternLayout.getMaskedValue("{\"token\":\"1234567890123456\",\"mobileNo\":\"01712345678\",\"name\":\"Bob\"}"))
                .isEqualTo("{\"token\":\"123456******3456\",\"mobileNo\":\"017****5678\",\"name\":\"***\"}");
        assertThat(MaskingPatternLayout.getMaskedValue("{\"tokenList\":[\"1234567890123456\",\"6543210987654321\"]}"))
                .isEqualTo("{\"tokenList\":[\"123456******3456\",\"654321******4321\"]}");
        // Escaped quotes inside a string value are matched too, so nested JSON is masked in place.
        assertThat(MaskingPatternLayout.getMaskedValue("{\"data\":\"{\\\"pan\\\":\\\"1234567890123456\\\"}\"}"))
                .isEqualTo("{\"data\":\"{\\\"pan\\\":\\\"123456******3456\\\"}\"}");
        // A field with no rule passes through unchanged.
        assertThat(MaskingPatternLayout.getMaskedValue("{\"amount\":\"100\"}")).isEqualTo("{\"amount\":\"100\"}");
    }

    @Test
    void dollarSignsAndEmptyValuesDoNotStopTheLaterPatterns() {
        // "$9" once ended every pass with "No group 9", leaving cvc plain
        assertThat(MaskingPatternLayout.getMaskedValue("{\"mobile\":\"$912345678\",\"cvc\":\"123\"}"))
                .isEqualTo("{\"mobile\":\"$91***5678\",\"cvc\":\"***\"}");
        // An empty list element stays empty, and the next list is still masked.
        assertThat(MaskingPatternLayout.getMaskedValue("{\"tokenList\":[\"\"],\"panList\":[\"1234567890123456\"]}"))
                .isEqualTo("{\"tokenList\":[\"\"],\"panList\":[\"123456******3456\"]}");
        // tokens in a query string is masked as well.
        assertThat(MaskingPatternLayout.getMaskedUrl("/api/token/?tokens=1234567890123456"))
                .isEqualTo("/api/token/?tokens=123456******3456");
    }

    @Test
    void masksUrlsHeadersAndQueryParams() {
        // A token in a path segment and a mobileNumber parameter are both masked.
        assertThat(MaskingPatternLayout.getMaskedUrl("/api/token/1234567890123456?mobileNumber=01712345678"))
                .isEqualTo("/api/token/123456******3456?mobileNumber=017****5678");
        // Each comma-separated value of one parameter is masked on its own.
        assertThat(MaskingPatternLayout.getMaskedUrl("/api/cards?tokens=1234567890123456,6543210987654321"))
                .isEqualTo("/api/cards?tokens=123456******3456,654321******4321");
        // Headers are matched in the "name = value" form; unrelated headers stay as they are.
        assertThat(MaskingPatternLayout.getMaskedHeader("[X-KM-User-Phone = 01712345678, Accept = */*]"))
                .isEqualTo("[X-KM-User-Phone = 017****5678, Accept = */*]");
        assertThat(MaskingPatternLayout.getMaskedQueryParam("pan=1234567890123456&page=2"))
                .isEqualTo("pan=123456******3456&page=2");
        // A URL with nothing sensitive in it is unchanged.
        assertThat(MaskingPatternLayout.getMaskedUrl("/api/orders?page=2")).isEqualTo("/api/orders?page=2");
    }

    @Test
    void dataToMaskAndShortValues() {
        // Returns the text between the delimiters of the splitter type; with no closing delimiter,
        // the whole input comes back.
        assertThat(MaskingUtil.getDataToMask("ids[12,34]", SplitterType.SQUARE_BRACES)).isEqualTo("12,34");
        assertThat(MaskingUtil.getDataToMask("\\\"pan\\\":\\\"1234\\\"", SplitterType.QUOTE_QUOTE)).isEqualTo("1234");
        assertThat(MaskingUtil.getDataToMask("5A=1234;", SplitterType.EQUAL_SEMICOLON)).isEqualTo("1234");
        assertThat(MaskingUtil.getDataToMask("no-ending", SplitterType.SQUARE_BRACES)).isEqualTo("no-ending");
        // shorter than prefix plus suffix: returned as is
        assertThat(MaskingUtil.getMaskedDataFromPlainData("12345", 3, 4)).isEqualTo("12345");
        // A length equal to prefix plus suffix, 3 + 4 = 7, also comes back unmasked.
        assertThat(MaskingUtil.getMaskedDataFromPlainData("1234567", 3, 4)).isEqualTo("1234567");
        // 1234567890 with 2 and 3 keeps "12" and "890" and stars the 10 - 2 - 3 = 5 characters
        // between them.
        assertThat(MaskingUtil.getMaskedDataFromPlainData("1234567890", 2, 3)).isEqualTo("12*****890");
    }
}
