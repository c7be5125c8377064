/*
 * Pairs a URL fragment regex that carries a list of values with the MaskingRule for each value,
 * the text that precedes the list and the separator between items.
 */
package com.bradavio.commonlib.logging.helper.masking;

import java.util.regex.Pattern;

public enum MaskingUrlListPattern {
    /**
     * Matches "tokens=" followed by comma-separated digit groups, such as "tokens=123,456", and
     * also a bare "tokens=". Each item would use the TOKEN rule.
     */
    TOKENS_EQUAL("tokens=(\\d*,?)*",MaskingRule.TOKEN,"=",",");

    private final Pattern pattern;
    private final MaskingRule maskingRule;
    private final String firstSplitter;
    private final String delimiter;

    private MaskingUrlListPattern(String data, MaskingRule maskingRule, String firstSplitter, String delimiter){
        this.pattern = Pattern.compile(data);
        this.maskingRule = maskingRule;
        this.firstSplitter = firstSplitter;
        this.delimiter = delimiter;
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

    public String getDelimiter() {
        return delimiter;
    }
}
