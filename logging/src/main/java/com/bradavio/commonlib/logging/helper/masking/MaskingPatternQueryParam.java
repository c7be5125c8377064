/*
 * Rules for sensitive values in key=value query parameters, used by
 * MaskingPatternLayout.getMaskedQueryParam, which passes each rule's SplitterType splitter to
 * getMaskedString.
 */
package com.bradavio.commonlib.logging.helper.masking;

import java.util.regex.Pattern;

enum MaskingPatternQueryParam {

    /**
     * \d* stops at the first non-digit, so a following &next=... is never part of the match.
     */
    TOKEN_EQUAL_REQ_PARAM("token=\\d*", MaskingRule.TOKEN, SplitterType.EQUAL_QUOTE),
    PAN_EQUAL_REQ_PARAM("pan=\\d*", MaskingRule.TOKEN, SplitterType.EQUAL_QUOTE),
    MOBILE_NUMBER_REQ_PARAM("mobile(|No|Number)=\\d*", MaskingRule.MOBILE_NO, SplitterType.EQUAL_QUOTE);

    private Pattern pattern;
    private MaskingRule maskingRule;
    private SplitterType splitterType;

    private MaskingPatternQueryParam(String data, MaskingRule maskingRule, SplitterType splitterType) {
        this.pattern = Pattern.compile(data);
        this.maskingRule = maskingRule;
        this.splitterType = splitterType;
    }

    public Pattern getPattern() {
        return pattern;
    }

    public MaskingRule getMaskingRule() {
        return maskingRule;
    }

    public SplitterType getSplitterType() {
        return splitterType;
    }

}
