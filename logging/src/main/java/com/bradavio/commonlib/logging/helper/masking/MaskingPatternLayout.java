/*
 * Masks sensitive values in log text through entry points for URLs, message bodies, headers and
 * query parameters, each driven by its own enum of rules. Every entry point applies one rule at a
 * time over the whole message. It finds each match, builds the masked form with a private helper,
 * splices it back with appendReplacement/appendTail, and then replaces the message with the
 * result, so later rules see earlier masking. In getMaskedUrl, getMaskedValue and getMaskedHeader,
 * an exception ends the work, prints its message to standard output and returns the message as the
 * last finished rule left it.
 */
package com.bradavio.commonlib.logging.helper.masking;

import java.util.regex.Matcher;

public class MaskingPatternLayout {

    /**
     * Runs every MaskingUrlPattern first and then every MaskingUrlListPattern. The list rules mask
     * each delimited element of a match separately.
     */
    public static String getMaskedUrl(String message) {
        try {
            for (MaskingUrlPattern maskingUrlPattern : MaskingUrlPattern.values()) {
                // A fresh buffer for each rule, since appendTail closes out one full pass over the
                // current message.
                StringBuffer stringBuffer = new StringBuffer();
                Matcher matcher = maskingUrlPattern.getPattern().matcher(message);
                while (matcher.find()) {
                    String data = matcher.group();
                    final String maskedValue = getMaskedString(data,
                            maskingUrlPattern.getFirstSplitter(),
                            maskingUrlPattern.getMaskingRule());
                    matcher.appendReplacement(stringBuffer, maskedValue);
                }
                matcher.appendTail(stringBuffer);
                message = stringBuffer.toString();
            }

            for (MaskingUrlListPattern maskingUrlListPattern : MaskingUrlListPattern.values()) {
                StringBuffer stringBuffer = new StringBuffer();
                Matcher matcher = maskingUrlListPattern.getPattern().matcher(message);
                while (matcher.find()) {
                    String data = matcher.group();
                    final String maskedValue = getMaskedListUrl(data, maskingUrlListPattern);
                    matcher.appendReplacement(stringBuffer, maskedValue);
                }
                matcher.appendTail(stringBuffer);
                message = stringBuffer.toString();
            }

        } catch (Exception exception) {
            // message is reassigned only after each completed pass, so the returned text keeps all
            // masking from earlier rules but none from the rule that failed.
            System.out.println(exception.getMessage());
        }
        return message;
    }

    public static String getMaskedValue(String message) {
        try {
            // Single-value rules run before list rules, in MaskingPattern declaration order.
            for (MaskingPattern maskingPattern : MaskingPattern.values()) {
                StringBuffer stringBuffer = new StringBuffer();
                Matcher matcher = maskingPattern.getPattern().matcher(message);
                while (matcher.find()) {
                    String data = matcher.group();
                    final String maskedValue = getMaskedValue(data, maskingPattern);
                    // The private helper returns its text already passed through
                    // Matcher.quoteReplacement, so it goes in as is.
                    matcher.appendReplacement(stringBuffer, maskedValue);
                }
                matcher.appendTail(stringBuffer);
                message = stringBuffer.toString();
            }

            for (MaskingListPattern maskingListPattern : MaskingListPattern.values()) {
                StringBuffer stringBuffer = new StringBuffer();
                Matcher matcher = maskingListPattern.getPattern().matcher(message);
                while (matcher.find()) {
                    String data = matcher.group();
                    final String maskedValue = getMaskedListValue(data, maskingListPattern);
                    // The list helper does not quote its result, so the quoting happens here.
                    matcher.appendReplacement(stringBuffer, Matcher.quoteReplacement(maskedValue));
                }
                matcher.appendTail(stringBuffer);
                message = stringBuffer.toString();
            }

        } catch (Exception exception) {
            System.out.println(exception.getMessage());
        }
        return message;
    }

    public static String getMaskedHeader(String message) {
        try {
            for (MaskingHeaderPattern maskingHeaderPattern : MaskingHeaderPattern.values()) {

                StringBuffer stringBuffer = new StringBuffer();

                Matcher matcher = maskingHeaderPattern.getPattern().matcher(message);

                while (matcher.find()) {
                    String data = matcher.group();
                    final String maskedValue = getMaskedString(data, maskingHeaderPattern.getFirstSplitter(), maskingHeaderPattern.getMaskingRule());
                    matcher.appendReplacement(stringBuffer, maskedValue);
                }
                matcher.appendTail(stringBuffer);
                message = stringBuffer.toString();
            }
        } catch (Exception exception) {
            System.out.println(exception.getMessage());
        }

        return message;
    }

    /**
     * With an empty symbol the whole match is masked. Otherwise symbol is a regex, and the value
     * is the piece after its first occurrence. For example, token=1234 split on = gives [token,
     * 1234], and 1234 is masked. A match without the symbol has no piece 1 and throws, and the
     * caller catches it.
     */
    private static String getMaskedString(String data, String symbol, MaskingRule maskingRule) {
        String token;
        if (symbol.length() <= 0) {
            token = data;
        } else {
            // The -1 limit keeps a trailing empty piece, so a match that ends right at the symbol
            // still has a piece 1.
            token = data.split(symbol, -1)[1];
        }
        String maskedToken = MaskingUtil.getMaskedDataFromPlainData(token, maskingRule);
        // String.replace swaps every literal occurrence of the token within the match.
        data = data.replace(token, maskedToken);
        return data;
    }

    /**
     * Takes the text after the first splitter and splits it on the delimiter regex. It masks each
     * element and joins them back with the delimiter, so 111,222 with delimiter , becomes the two
     * masked elements joined by a comma.
     */
    private static String getMaskedListUrl(String data, MaskingUrlListPattern maskingUrlListPattern) {
        String tokens = data.split(maskingUrlListPattern.getFirstSplitter(), -1)[1];
        String[] tokenList = tokens.split(maskingUrlListPattern.getDelimiter());
        StringBuilder maskedTokenList = new StringBuilder();
        for (int i = 0; i < tokenList.length; i++) {
            String maskedToken =
                    MaskingUtil.getMaskedDataFromPlainData(tokenList[i], maskingUrlListPattern.getMaskingRule());
            maskedTokenList.append(maskedToken);
            if (i < tokenList.length - 1) {
                maskedTokenList.append(maskingUrlListPattern.getDelimiter());
            }
        }
        data = data.replace(tokens, maskedTokenList.toString());
        return data;
    }

    /**
     * MaskingUtil.getDataToMask cuts the value out according to the pattern's SplitterType, and
     * the masked value then replaces it inside the match.
     */
    private static String getMaskedValue(String data, MaskingPattern maskingPattern) {
        String token = MaskingUtil.getDataToMask(data, maskingPattern.getSplitterType());
        String maskedToken = MaskingUtil.getMaskedDataFromPlainData(token, maskingPattern.getMaskingRule());
        // quoted so appendReplacement keeps backslashes and dollar signs literal
        data = Matcher.quoteReplacement(data.replace(token, maskedToken));
        return data;
    }

    /**
     * Cuts out the list body with the array splitter and splits it on the delimiter. For each
     * element it cuts out the value with the element splitter and masks it in place, so keys and
     * quotes are kept. The rebuilt body then replaces the original body in the match.
     */
    private static String getMaskedListValue(String data, MaskingListPattern maskingListPattern) {
        String tokens = MaskingUtil.getDataToMask(data, maskingListPattern.getArraySplitter());
        String[] listTokens = tokens.split(maskingListPattern.getDelimiter());
        StringBuilder maskedListTokens = new StringBuilder();
        for (int i = 0; i < listTokens.length; i++) {
            String token = MaskingUtil.getDataToMask(listTokens[i], maskingListPattern.getElementSplitter());
            String maskedToken = MaskingUtil.getMaskedDataFromPlainData(token, maskingListPattern.getMaskingRule());
            maskedListTokens.append(listTokens[i].replace(token, maskedToken));
            if (i < listTokens.length - 1) {
                maskedListTokens.append(maskingListPattern.getDelimiter());
            }
        }
        data = data.replace(tokens, maskedListTokens.toString());
        return data;
    }

    /**
     * Each rule's SplitterType supplies the splitter string given to getMaskedString as the
     * symbol.
     */
    public static String getMaskedQueryParam(String message) {
        try {
            for (MaskingPatternQueryParam maskingPattern : MaskingPatternQueryParam.values()) {
                StringBuffer stringBuffer = new StringBuffer();
                Matcher matcher = maskingPattern.getPattern().matcher(message);
                while (matcher.find()) {
                    String data = matcher.group();
                    final String maskedValue = getMaskedString(data, maskingPattern.getSplitterType().getSplitter(), maskingPattern.getMaskingRule());
                    matcher.appendReplacement(stringBuffer, maskedValue);
                }
                matcher.appendTail(stringBuffer);
                message = stringBuffer.toString();
            }
        } catch (Exception exception) {
            System.out.println(exception.getMessage());
        }

        return message;
    }
}
