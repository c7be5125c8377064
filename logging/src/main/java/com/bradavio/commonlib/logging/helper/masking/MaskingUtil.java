/*
 * Static helpers that replace the middle of a string with mask characters while keeping a number
 * of leading and trailing characters visible. The counts come either from explicit lengths or from
 * a MaskingRule, and the list overloads map element by element onto the string overloads.
 * getDataToMask pulls the value out of a fragment that ends in a SplitterType's closing text.
 */
package com.bradavio.commonlib.logging.helper.masking;

import java.util.ArrayList;

public class MaskingUtil {
    private static final String DEFAULT_MASKING_CHARACTER = "*";

    /**
     * A null list is returned as is. Otherwise a new list is returned and the input is left
     * unchanged.
     */
    public static ArrayList<String> getMaskedDataFromPlainData(ArrayList<String> data, int plainPrefixLength,
                                                               int plainSuffixLength) {
        if (data == null) {
            return data;
        }

        ArrayList<String> maskedData = new ArrayList<>();
        for (String singleData : data) {
            maskedData.add(getMaskedDataFromPlainData(singleData, plainPrefixLength, plainSuffixLength));
        }
        return maskedData;
    }

    public static String getMaskedDataFromPlainData(String data, int plainPrefixLength, int plainSuffixLength) {

        // Negative lengths, or a string shorter than both kept ends together, come back unmasked.
        // For "abcdefgh" with 2 and 3 kept, positions 2 to 4 become "***", giving "ab***fgh".
        if (data == null || plainPrefixLength < 0 || plainSuffixLength < 0
                || data.length() < plainPrefixLength + plainSuffixLength) {
            return data;
        }
        String maskingString = prepareMaskedString(plainPrefixLength, plainSuffixLength, DEFAULT_MASKING_CHARACTER,
                                                    data.length());

        StringBuilder maskedDataBuilder = new StringBuilder(data);
        maskedDataBuilder.replace(plainPrefixLength, data.length() - plainSuffixLength, maskingString);
        return maskedDataBuilder.toString();
    }

    public static ArrayList<String> getMaskedDataFromPlainData(ArrayList<String> data, MaskingRule maskingRule) {
        if (data == null) {
            return data;
        }

        ArrayList<String> maskedData = new ArrayList<>();
        for (String singleData : data) {
            maskedData.add(getMaskedDataFromPlainData(singleData, maskingRule));
        }
        return maskedData;
    }

    public static String getMaskedDataFromPlainData(String data, MaskingRule maskingRule) {
        // Unlike the length-based overload, this one does not check for negative offsets; every
        // MaskingRule constant has non-negative offsets.
        if (data == null || data.length() < maskingRule.getStartOffset() + maskingRule.getEndOffset()) {
            return data;
        }
        String maskingString = prepareMaskedString(maskingRule.getStartOffset(), maskingRule.getEndOffset(),
                                maskingRule.getMaskChar(), data.length());

        StringBuilder maskedDataBuilder = new StringBuilder(data);
        maskedDataBuilder.replace(maskingRule.getStartOffset(), data.length() - maskingRule.getEndOffset(), maskingString);
        return maskedDataBuilder.toString();
    }

    /**
     * Returns the text after the last splitter match, once the closing text and any backslashes
     * just before it are removed. With EQUAL_SEMICOLON, "password=secret;" yields "secret".
     */
    public static String getDataToMask(String data, SplitterType splitterType) {
        if (data == null || data.length() == 0) {
            return data;
        }
        // Data without the expected closing text is returned unchanged.
        if (!data.endsWith(splitterType.getEndsWith())) {
            return data;
        }
        int m;
        // Walks back over backslashes that escape the closing text. For QUOTE_QUOTE, \"abc\" stops
        // at 'c' and keeps \"abc. If every character is a backslash, m ends at −1 and the result
        // is "".
        for (m = data.length() - splitterType.getEndsWith().length() - 1; m >= 0; m--) {
            if (data.charAt(m) != '\\') {
                // that means we reach first and not slash
                break;
            }
        }
        data = data.substring(0, m + 1);
        // The splitter is a regex. The −1 limit keeps a trailing empty part, so "key=;" yields ""
        // rather than "key".
        String[] splittedArray = data.split(splitterType.getSplitter(), -1);
        return splittedArray[splittedArray.length - 1];

    }

    /**
     * Emits originalDataLength − prefix − suffix copies of maskChar, or none when that count is
     * zero or less.
     */
    private static String prepareMaskedString(int prefixMaskLength, int suffixMaskLength, String maskChar, int originalDataLength) {
        StringBuilder stringBuilder = new StringBuilder();
        int pointerLimit = originalDataLength - suffixMaskLength;
        for (int i = prefixMaskLength; i < pointerLimit; i++) {
            stringBuilder.append(maskChar);
        }
        return stringBuilder.toString();
    }
}
