package com.bradavio.commonlib.models.converter;

import java.util.HexFormat;

public class DatatypeConverter {

    /**
     * Hex text to bytes, e.g. "0aFF" gives {0x0a, 0xff}; odd length or a non-hex character throws
     * IllegalArgumentException.
     */
    public static byte[] parseHexBinary(String hex) {
        return HexFormat.of().parseHex(hex);
    }
}
