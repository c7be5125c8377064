/*
 * Masks log text like the first layout but takes its rules from MaskingHttpDataLocation. Each
 * location (URL path, regular values, lists, headers, query parameters) has ruleMappings whose
 * values are MaskingKeywordsRule objects carrying the regex plus startWith/endsWith markers.
 * Passes run one rule at a time over the whole message, each result feeding the next. Failures are
 * logged as SLF4J warnings. Each rule is handed whole to MaskingUtilV2 to produce the masked text.
 */
package com.bradavio.commonlib.logging.helper.masking;

import java.util.regex.Matcher;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MaskingPatternLayoutV2 {

  private static final Logger log = LoggerFactory.getLogger(MaskingPatternLayoutV2.class);

  public static String getMaskedUrl(String message) {
    try {
      for (MaskingKeywordsRule maskingUrlPattern : MaskingHttpDataLocation.URL_PATH.ruleMappings.values()) {
        StringBuffer stringBuffer = new StringBuffer();
        Matcher matcher = maskingUrlPattern.getPattern().matcher(message);
        while (matcher.find()) {
          String data = matcher.group();
          final String maskedValue = getMaskedStringForUrlPath(data, maskingUrlPattern);
          matcher.appendReplacement(stringBuffer, maskedValue);
        }
        matcher.appendTail(stringBuffer);
        message = stringBuffer.toString();
      }
    } catch (Exception exception) {
      log.warn(exception.getMessage());
    }
    return message;
  }

  public static String getMaskedValue(String message) {
    try {
      for (MaskingKeywordsRule maskingPattern : MaskingHttpDataLocation.REGULAR.ruleMappings.values()) {
        StringBuffer stringBuffer = new StringBuffer();
        Matcher matcher = maskingPattern.getPattern().matcher(message);
        while (matcher.find()) {
          String data = matcher.group();
          final String maskedValue = getMaskedValue(data, maskingPattern);
          matcher.appendReplacement(stringBuffer, maskedValue);
        }
        matcher.appendTail(stringBuffer);
        message = stringBuffer.toString();
      }

      // List rules run only after every regular rule has finished.
      for (MaskingKeywordsRule maskingListPattern : MaskingHttpDataLocation.LIST.ruleMappings.values()) {
        StringBuffer stringBuffer = new StringBuffer();
        Matcher matcher = maskingListPattern.getPattern().matcher(message);
        while (matcher.find()) {
          String data = matcher.group();
          final String maskedValue = getMaskedListValue(data, maskingListPattern);
          // Quoted here because getMaskedListValue returns raw text, while getMaskedValue quotes
          // its own result.
          matcher.appendReplacement(stringBuffer, Matcher.quoteReplacement(maskedValue));
        }
        matcher.appendTail(stringBuffer);
        message = stringBuffer.toString();
      }

    } catch (Exception exception) {
      log.warn(exception.getMessage());
    }
    return message;
  }

  public static String getMaskedHeader(String message) {
    try {
      for (MaskingKeywordsRule maskingHeaderPattern : MaskingHttpDataLocation.HEADER.ruleMappings.values()) {
        StringBuffer stringBuffer = new StringBuffer();
        Matcher matcher = maskingHeaderPattern.getPattern().matcher(message);
        while (matcher.find()) {
          String data = matcher.group();
          final String maskedValue = getMaskedStringForHeader(data, maskingHeaderPattern);
          matcher.appendReplacement(stringBuffer, maskedValue);
        }
        matcher.appendTail(stringBuffer);
        message = stringBuffer.toString();
      }
    } catch (Exception exception) {
      log.warn(exception.getMessage());
    }
    return message;
  }

  /**
   * The token is the piece after the first slash. For example, cards/1234 splits into [cards,
   * 1234] and 1234 is masked, and every occurrence of it in the match is replaced.
   */
  private static String getMaskedStringForUrlPath(String data, MaskingKeywordsRule maskingKeywordsRule) {
    String token = data.split("/", -1)[1];
    String maskedToken = MaskingUtilV2.getMaskedDataFromPlainData(token, maskingKeywordsRule);
    data = data.replace(token, maskedToken);
    return data;
  }

  /**
   * Header matches are cut at "= " (an equals sign then a space), so token= abc gives abc as the
   * value.
   */
  private static String getMaskedStringForHeader(String data, MaskingKeywordsRule maskingKeywordsRule) {
    String token = data.split("= ", -1)[1];
    String maskedToken = MaskingUtilV2.getMaskedDataFromPlainData(token, maskingKeywordsRule);
    data = data.replace(token, maskedToken);
    return data;
  }

  /**
   * Cuts at the first =, so pan=1234 gives 1234.
   */
  private static String getMaskedStringForQueryParam(String data, MaskingKeywordsRule maskingKeywordsRule) {
    String token = data.split("=", -1)[1];
    String maskedToken = MaskingUtilV2.getMaskedDataFromPlainData(token, maskingKeywordsRule);
    data = data.replace(token, maskedToken);
    return data;
  }

  /**
   * The rule's startWith is used as a split regex without a limit, so piece 1 is the text after
   * its first occurrence. That text is split on commas, and each element is masked alone and
   * rejoined with commas.
   */
  private static String getMaskedUrlListParam(String data, MaskingKeywordsRule maskingUrlListPattern) {
    String tokens = data.split(maskingUrlListPattern.getStartWith())[1];
    String[] tokenList = tokens.split(",");
    StringBuilder maskedTokenList = new StringBuilder();
    for (int i = 0; i < tokenList.length; i++) {
      String maskedToken =
          MaskingUtilV2.getMaskedDataFromPlainData(tokenList[i], maskingUrlListPattern);
      maskedTokenList.append(maskedToken);
      if (i < tokenList.length - 1) {
        maskedTokenList.append(",");
      }
    }
    data = data.replace(tokens, maskedTokenList.toString());
    return data;
  }

  /**
   * startWith and endsWith mark where the value begins and ends inside the match.
   */
  private static String getMaskedValue(String data, MaskingKeywordsRule maskingPattern) {
    String token = MaskingUtilV2.getDataToMask(data, maskingPattern.getStartWith(), maskingPattern.getEndsWith());
    String maskedToken = MaskingUtilV2.getMaskedDataFromPlainData(token, maskingPattern);
    // quoted so appendReplacement keeps backslashes and dollar signs literal
    data = Matcher.quoteReplacement(data.replace(token, maskedToken));
    return data;
  }

  /**
   * The list body is cut with the SQUARE_BRACES markers rather than the rule's own. Each
   * comma-separated element is then cut with the rule's markers and masked in place.
   */
  private static String getMaskedListValue(String data, MaskingKeywordsRule maskingListPattern) {
    String tokens = MaskingUtilV2.getDataToMask(data, SplitterType.SQUARE_BRACES.getSplitter(), SplitterType.SQUARE_BRACES.getEndsWith());
    String[] listTokens = tokens.split(",");
    StringBuilder maskedListTokens = new StringBuilder();
    for (int i = 0; i < listTokens.length; i++) {
      String token = MaskingUtilV2.getDataToMask(listTokens[i], maskingListPattern.getStartWith(),  maskingListPattern.getEndsWith());
      String maskedToken =
          MaskingUtilV2.getMaskedDataFromPlainData(token, maskingListPattern);
      maskedListTokens.append(listTokens[i].replace(token, maskedToken));
      if (i < listTokens.length - 1) {
        maskedListTokens.append(",");
      }
    }
    data = data.replace(tokens, maskedListTokens.toString());
    return data;
  }

  /**
   * There is no try/catch here, so an exception reaches the caller and no partial result is
   * returned.
   */
  public static String getMaskedQueryParam(String message) {
    for (MaskingKeywordsRule maskingKeywordsRule : MaskingHttpDataLocation.QUERY_PARAM.ruleMappings.values()) {
      StringBuffer stringBuffer = new StringBuffer();
      Matcher matcher = maskingKeywordsRule.getPattern().matcher(message);
      while (matcher.find()) {
        String query = matcher.group();
        // Only the part before the first & is masked. A value holding a comma goes to the list
        // helper, so values 111,222 are masked separately.
        String data = query.split("&")[0].trim();
        String maskedValue = "";
        if (data.contains(",")) {
          maskedValue = getMaskedUrlListParam(data, maskingKeywordsRule);
        } else {
          maskedValue = getMaskedStringForQueryParam(data, maskingKeywordsRule);
        }
        // When the match took a trailing &, it is put back so the next parameter stays separated.
        if (query.contains("&")) {
          matcher.appendReplacement(stringBuffer, maskedValue+"&");
        } else {
          matcher.appendReplacement(stringBuffer, maskedValue);
        }
      }
      matcher.appendTail(stringBuffer);
      message = stringBuffer.toString();
    }
    return message;
  }


}
