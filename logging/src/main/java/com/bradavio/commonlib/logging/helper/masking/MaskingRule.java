/*
 * Fixed masking presets, each giving how many leading and trailing characters stay visible and the
 * character that replaces the rest.
 */
package com.bradavio.commonlib.logging.helper.masking;

public enum MaskingRule {
    TOKEN(6, 4, "*"),
    COUPON_NUMBER(6,4,"*"),
    /**
     * Offsets of 0 and 0 mask every character.
     */
    ALL(0,0,"*"),
    /**
     * For "5551234567" this yields "555***4567": 10 − 3 − 4 = 3 masked characters.
     */
    MOBILE_NO(3,4,"*");


    private final int startOffset;
    private final int endOffset;
    private final String maskChar;

    private MaskingRule(int startOffset, int endOffset, String maskChar){
        this.startOffset = startOffset;
        this.endOffset = endOffset;
        this.maskChar = maskChar;
    }

    public int getStartOffset() {
        return startOffset;
    }

    public int getEndOffset() {
        return endOffset;
    }

    public String getMaskChar() {
        return maskChar;
    }
}
