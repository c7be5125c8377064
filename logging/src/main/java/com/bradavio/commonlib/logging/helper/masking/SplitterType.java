/*
 * Pairs the regex that precedes a value with the literal text that closes it, for use by
 * MaskingUtil.getDataToMask.
 */
package com.bradavio.commonlib.logging.helper.masking;

public enum SplitterType {
    //square braces
    SQUARE_BRACES("\\[",
                  "]" ),
    //quote with quote
    QUOTE_QUOTE("\"",
                  "\"" ),
    //equal with quote
    EQUAL_QUOTE("=",
                "'" ),
    //equal with semicolon
    EQUAL_SEMICOLON("=",
                ";" );

    /**
     * Used as a regex in split, which is why the square bracket is escaped.
     */
    private String splitter;
    private String endsWith;

    private SplitterType(String splitter,
                         String endsWith) {
        this.splitter = splitter;
        this.endsWith = endsWith;
    }

    public String getSplitter() {
        return splitter;
    }

    public String getEndsWith() {
        return endsWith;
    }
}
