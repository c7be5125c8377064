/*
 * Templates for JSON array fields whose elements get masked. Each holds a compiled regex for the
 * key and its array, the MaskingRule, splitters for the brackets and for the quoted elements, and
 * the element delimiter. All current constants use square brackets, quoted elements and commas.
 */
package com.bradavio.commonlib.logging.helper.masking;

import java.util.regex.Pattern;

/**
 * Provide the filtering template for list
 *
 */
public enum MaskingListPattern {
    /**
     * The (\\)* groups allow backslash-escaped quotes, so "tokenList":[...] also matches inside a
     * JSON string, and [^\]]* ends the match at the first "]". The optional group also covers
     * tokenToUnbindList.
     */
    TOKEN_LIST("(\\\\)*\"token(ToUnbind)?List(\\\\)*\":(\\\\)*\\[[^\\]]*\\]", MaskingRule.TOKEN, SplitterType.SQUARE_BRACES,SplitterType.QUOTE_QUOTE,","),
    TOKENS("(\\\\)*\"tokens(\\\\)*\":(\\\\)*\\[[^\\]]*\\]", MaskingRule.TOKEN, SplitterType.SQUARE_BRACES,SplitterType.QUOTE_QUOTE,","),
    CARDSE_TOKEN_LIST("(\\\\)*\"cardseTokenList(\\\\)*\":(\\\\)*\\[[^\\]]*\\]", MaskingRule.TOKEN, SplitterType.SQUARE_BRACES,SplitterType.QUOTE_QUOTE,","),
    PAN_LIST("(\\\\)*\"panList(\\\\)*\":(\\\\)*\\[[^\\]]*\\]", MaskingRule.TOKEN, SplitterType.SQUARE_BRACES,SplitterType.QUOTE_QUOTE,","),
    MOBILE_NUMBERS("(\\\\)*\"mobileNumbers(\\\\)*\":(\\\\)*\\[[^\\]]*\\]", MaskingRule.MOBILE_NO, SplitterType.SQUARE_BRACES,SplitterType.QUOTE_QUOTE,","),
    /**
     * Uses MaskingRule.ALL, unlike the token and mobile lists above.
     */
    ID_LIST("(\\\\)*\"idList(\\\\)*\":(\\\\)*\\[[^\\]]*\\]", MaskingRule.ALL, SplitterType.SQUARE_BRACES,SplitterType.QUOTE_QUOTE,","),
    ;

    MaskingListPattern(final String data, final MaskingRule maskingRule, final SplitterType arraySplitter, final SplitterType elementSplitter, final String delimiter) {
        this.pattern = Pattern.compile(data);
        this.maskingRule = maskingRule;
        this.arraySplitter = arraySplitter;
        this.elementSplitter = elementSplitter;
        this.delimiter=delimiter;
    }

    private Pattern pattern;
    private MaskingRule maskingRule;
    private SplitterType arraySplitter;
    private SplitterType elementSplitter;
    private String delimiter;

    public Pattern getPattern() {
        return pattern;
    }

    public MaskingRule getMaskingRule() {
        return maskingRule;
    }

    public SplitterType getArraySplitter() {
        return arraySplitter;
    }

    public SplitterType getElementSplitter() {
        return elementSplitter;
    }

    public String getDelimiter() {
        return delimiter;
    }
}
