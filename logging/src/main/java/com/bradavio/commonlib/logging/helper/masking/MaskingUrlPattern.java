/*
 * Pairs a URL fragment regex with the MaskingRule for its single value and the text that separates
 * the name from that value.
 */
package com.bradavio.commonlib.logging.helper.masking;

import java.util.regex.Pattern;

public enum MaskingUrlPattern {
    /**
     * Because \d* allows zero digits, a bare "mobileNumber=" also matches.
     */
    MOBILE_NUMBER_EQUAL("mobileNumber=\\d*",MaskingRule.MOBILE_NO,"="),
    /**
     * Matches a path segment such as "token/12345678901", where "/" separates the name from the
     * digits.
     */
    BY_TOKEN("token/\\d*",MaskingRule.TOKEN,"/");

    private final Pattern pattern;
    private final MaskingRule maskingRule;
    private final String firstSplitter;

    private MaskingUrlPattern(String data, MaskingRule maskingRule, String firstSplitter){
        this.pattern = Pattern.compile(data);
        this.maskingRule = maskingRule;
        this.firstSplitter = firstSplitter;
    }

    public Pattern getPattern() {
        return pattern;
    }

    public MaskingRule getMaskingRule() {
        return maskingRule;
    }

    public String getFirstSplitter() {
        return firstSplitter;
    }
}
