/*
 * Lists header masking templates, each pairing a compiled regex with the MaskingRule to apply and
 * the text after which the value begins.
 */
package com.bradavio.commonlib.logging.helper.masking;

import java.util.regex.Pattern;

/**
 * Provide the filtering template for header
 *
 */
public enum MaskingHeaderPattern {
  /**
   * Matches text like "X-KM-User-Phone = 0123"; the splitter "= " marks where the digits start.
   */
  MOBILE_NUMBER_EQUAL("X-KM-User-Phone = \\d*", MaskingRule.MOBILE_NO, "= "),
  ;

  MaskingHeaderPattern(final String data, final MaskingRule maskingRule, final String firstSplitter) {
    this.pattern = Pattern.compile(data);
    this.maskingRule = maskingRule;
    this.firstSplitter = firstSplitter;
  }
  private Pattern pattern;
  private MaskingRule maskingRule;
  private String firstSplitter;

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
