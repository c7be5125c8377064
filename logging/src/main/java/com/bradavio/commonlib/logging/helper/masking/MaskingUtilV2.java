/*
 * Applies the same masking and extraction steps as MaskingUtil, but takes offsets and the mask
 * character from a MaskingKeywordsRule, such as those MaskingProperties builds, and takes the
 * start and end text as plain arguments rather than from a SplitterType.
 */
package com.bradavio.commonlib.logging.helper.masking;

public class MaskingUtilV2 {

    public static String getMaskedDataFromPlainData(String data, MaskingKeywordsRule maskingKeywordsRule) {
        // No negative check is made here; offsets built by MaskingProperties are clamped to zero
        // or more.
        if (data == null || data.length() < maskingKeywordsRule.getStartOffset() + maskingKeywordsRule.getEndOffset()) {
            return data;
        }
        String maskingString = prepareMaskedString(maskingKeywordsRule.getStartOffset(),
                maskingKeywordsRule.getEndOffset(),
                maskingKeywordsRule.getMaskChar(), data.length());

        StringBuilder maskedDataBuilder = new StringBuilder(data);
        maskedDataBuilder.replace(maskingKeywordsRule.getStartOffset(), data.length()
                - maskingKeywordsRule.getEndOffset(), maskingString);
        return maskedDataBuilder.toString();
    }

    /**
     * endsWith is matched literally, but startWith is passed to split as a regex, so its
     * metacharacters must be escaped.
     */
    public static String getDataToMask(String data, String startWith, String endsWith) {
        if (data == null || data.length() == 0) {
            return data;
        }
        if (!data.endsWith(endsWith)) {
            return data;
        }
        int m;
        // Skips backslashes that escape the closing text; if nothing but backslashes precedes it,
        // the result is "".
        for (m = data.length() - endsWith.length() - 1; m >= 0; m--) {
            if (data.charAt(m) != '\\') {
                // that means we reach first and not slash
                break;
            }
        }
        data = data.substring(0, m + 1);
        // The −1 limit keeps a trailing empty part, so a value that is empty after startWith
        // yields "".
        String[] splittedArray = data.split(startWith, -1);
        return splittedArray[splittedArray.length - 1];

    }

    private static String prepareMaskedString(int prefixMaskLength, int suffixMaskLength, String maskChar, int originalDataLength) {
        StringBuilder stringBuilder = new StringBuilder();
        int pointerLimit = originalDataLength - suffixMaskLength;
        for (int i = prefixMaskLength; i < pointerLimit; i++) {
            stringBuilder.append(maskChar);
        }
        return stringBuilder.toString();
    }
}
