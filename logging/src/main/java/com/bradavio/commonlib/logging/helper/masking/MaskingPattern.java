/*
 * Masks sensitive values in log text by listing fixed rules, mostly for JSON-style "key":"value"
 * pairs and a few key='value' and key=value; forms. Each constant compiles its regex once and
 * pairs it with a MaskingRule, which decides how the value is masked, and a SplitterType, which
 * decides how the value is cut out of a match. MaskingPatternLayout.getMaskedValue runs the
 * constants in declaration order, and each pass works on the output of the one before.
 */
package com.bradavio.commonlib.logging.helper.masking;

import java.util.regex.Pattern;

public enum MaskingPattern {
    /**
     * Each (\\)* group accepts any run of backslashes, so the same rule matches plain JSON and
     * JSON escaped inside another string, e.g. \"token\":\"1234\". The empty alternative in
     * (|Number|...) lets the bare key token match too.
     */
    TOKEN("(\\\\)*\"token(|Number|ToBind|ToBindWith)(\\\\)*\":(\\\\)*\"\\d*(\\\\)*\"", MaskingRule.TOKEN,
            SplitterType.QUOTE_QUOTE),
    CARD_SE_TOKEN("(\\\\)*\"cardSeToken(\\\\)*\":(\\\\)*\"\\d*(\\\\)*\"", MaskingRule.TOKEN, SplitterType.QUOTE_QUOTE),
    /**
     * Values written as \d* match digits only, so a value holding a letter is left as it is.
     * Values written as [^\"]* take every character up to the next quote. Both forms also match an
     * empty value.
     */
    COUPON_NO("(\\\\)*\"couponNo(\\\\)*\":(\\\\)*\"[^\\\"]*(\\\\)*\"", MaskingRule.COUPON_NUMBER, SplitterType.QUOTE_QUOTE),
    COUPON_NUMBER("(\\\\)*\"couponNumber(\\\\)*\":(\\\\)*\"[^\\\"]*(\\\\)*\"", MaskingRule.COUPON_NUMBER,
            SplitterType.QUOTE_QUOTE),
    TRACK_2_DATA("(\\\\)*\"track2Data(\\\\)*\":(\\\\)*\"[^\\\"]*(\\\\)*\"", MaskingRule.ALL, SplitterType.QUOTE_QUOTE),
    ACC_NO("(\\\\)*\"accNo(\\\\)*\":(\\\\)*\"[^\\\"]*(\\\\)*\"", MaskingRule.ALL, SplitterType.QUOTE_QUOTE),
    OLD_CARD_SE_TOKEN("(\\\\)*\"oldCardSeToken(\\\\)*\":(\\\\)*\"\\d*(\\\\)*\"", MaskingRule.TOKEN,
            SplitterType.QUOTE_QUOTE),
    NAME("(\\\\)*\"name(\\\\)*\":(\\\\)*\"[^\\\"]*(\\\\)*\"", MaskingRule.ALL, SplitterType.QUOTE_QUOTE),
    CONTACT("(\\\\)*\"contact(\\\\)*\":(\\\\)*\"[^\\\"]*(\\\\)*\"", MaskingRule.MOBILE_NO, SplitterType.QUOTE_QUOTE),
    CARD_NO("(\\\\)*\"cardNo(\\\\)*\":(\\\\)*\"\\d*(\\\\)*\"", MaskingRule.TOKEN, SplitterType.QUOTE_QUOTE),
    /**
     * Matches token='1234' style text and is paired with EQUAL_QUOTE rather than QUOTE_QUOTE.
     */
    TOKEN_EQUAL("token='\\d*'", MaskingRule.TOKEN, SplitterType.EQUAL_QUOTE),
    ALT_TOKENIZED_HCE_PAN("(\\\\)*\"(alt|alternate|tokenized|hce)Pan(\\\\)*\":(\\\\)*\"\\d*(\\\\)*\"", MaskingRule.TOKEN,
            SplitterType.QUOTE_QUOTE),
    /**
     * The leading (?i) makes the whole pattern case-insensitive, so "PAN" and "Pan" keys match as
     * well.
     */
    PAN("(?i)(\\\\)*\"pan(\\\\)*\":(\\\\)*\"\\d*(\\\\)*\"", MaskingRule.TOKEN, SplitterType.QUOTE_QUOTE),
    BASIC_PAN("(\\\\)*\"basicPan(\\\\)*\":(\\\\)*\"\\d*(\\\\)*\"", MaskingRule.TOKEN, SplitterType.QUOTE_QUOTE),
    PAN_EQUAL("pan='\\d*'", MaskingRule.TOKEN, SplitterType.EQUAL_QUOTE),
    /**
     * Matches 5A= followed by digits and closed by a semicolon, e.g. 5A=1234;.
     */
    PAN5A("5A=\\d*;", MaskingRule.TOKEN, SplitterType.EQUAL_SEMICOLON),
    /**
     * Here (?i) sits after the opening quote, so only the key and what follows it ignore case:
     * de2, DE2 and De2 all match.
     */
    DE2("(\\\\)*\"(?i)de2(\\\\)*\":(\\\\)*\"[^\\\"]*(\\\\)*\"", MaskingRule.TOKEN, SplitterType.QUOTE_QUOTE),
    TRACK2_EQUIVALENT_DATA("(\\\\)*\"track2_equivalentData(\\\\)*\":(\\\\)*\"[^\\\"]*(\\\\)*\"", MaskingRule.ALL,
            SplitterType.QUOTE_QUOTE),
    DE_35_48_55_DATA("(\\\\)*\"(?i)de(35|48|55)(\\\\)*\":(\\\\)*\"[^\\\"]*(\\\\)*\"", MaskingRule.ALL,
            SplitterType.QUOTE_QUOTE),
    DI_DATA("(\\\\)*\"di(\\\\)*\":(\\\\)*\"[^\\\"]*(\\\\)*\"", MaskingRule.ALL, SplitterType.QUOTE_QUOTE),
    CI_DATA("(\\\\)*\"ci(\\\\)*\":(\\\\)*\"[^\\\"]*(\\\\)*\"", MaskingRule.ALL, SplitterType.QUOTE_QUOTE),
    SOCIAL_NO("(\\\\)*\"socialNo(\\\\)*\":(\\\\)*\"[^\\\"]*(\\\\)*\"", MaskingRule.ALL, SplitterType.QUOTE_QUOTE),
    REAL_NAME("(\\\\)*\"realName(\\\\)*\":(\\\\)*\"[^\\\"]*(\\\\)*\"", MaskingRule.ALL, SplitterType.QUOTE_QUOTE),
    MSISDN("(\\\\)*\"msisdn(\\\\)*\":(\\\\)*\"[^\\\"]*(\\\\)*\"", MaskingRule.MOBILE_NO, SplitterType.QUOTE_QUOTE),
    FROM_TO("(\\\\)*\"(from|to)(\\\\)*\":(\\\\)*\"[^\\\"]*(\\\\)*\"", MaskingRule.MOBILE_NO, SplitterType.QUOTE_QUOTE),
    MOBILE_NUMBER("(\\\\)*\"mobile(|No|Number)(\\\\)*\":(\\\\)*\"[^\\\"]*(\\\\)*\"", MaskingRule.MOBILE_NO,
            SplitterType.QUOTE_QUOTE),
    PHONE_NUMBER("(\\\\)*\"phone(|No|Number)(\\\\)*\":(\\\\)*\"[^\\\"]*(\\\\)*\"", MaskingRule.MOBILE_NO,
            SplitterType.QUOTE_QUOTE),
    SENDER_RECEIVER_PHONE_NUMBER("(\\\\)*\"(sender|receiver)PhoneNumber(\\\\)*\":(\\\\)*\"[^\\\"]*(\\\\)*\"", MaskingRule.MOBILE_NO, SplitterType.QUOTE_QUOTE),
    IDENTITY_SSN("(\\\\)*\"identitySsn(Front|Back)(\\\\)*\":(\\\\)*\"[^\\\"]*(\\\\)*\"", MaskingRule.ALL,
            SplitterType.QUOTE_QUOTE),
    RECORD_VALUE("(\\\\)*\"recordValue(\\\\)*\":(\\\\)*\"[^\\\"]*(\\\\)*\"", MaskingRule.ALL, SplitterType.QUOTE_QUOTE),
    /**
     * Only the exact key id matches, because the quote just before it keeps keys such as userId
     * out.
     */
    ID("(\\\\)*\"id(\\\\)*\":(\\\\)*\"[^\\\"]*(\\\\)*\"", MaskingRule.ALL, SplitterType.QUOTE_QUOTE),
    CVC("(\\\\)*\"cvc(\\\\)*\":(\\\\)*\"[^\\\"]*(\\\\)*\"", MaskingRule.ALL, SplitterType.QUOTE_QUOTE),
    /**
     * These two keys match in upper case only, since no (?i) flag is set.
     */
    BANK_ACCOUNT("(\\\\)*\"BANK_ACCOUNT(\\\\)*\":(\\\\)*\"[^\\\"]*(\\\\)*\"", MaskingRule.ALL, SplitterType.QUOTE_QUOTE),
    USER_NAME("(\\\\)*\"USER_NAME(\\\\)*\":(\\\\)*\"[^\\\"]*(\\\\)*\"", MaskingRule.ALL, SplitterType.QUOTE_QUOTE);

    private Pattern pattern;
    private MaskingRule maskingRule;
    private SplitterType splitterType;

    /**
     * Pattern.compile runs when the enum class is initialized, so a bad regex here fails that
     * initialization.
     */
    MaskingPattern(String data, MaskingRule maskingRule, SplitterType splitterType) {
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
