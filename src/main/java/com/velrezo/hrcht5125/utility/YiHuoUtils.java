package com.velrezo.hrcht5125.utility;

public class YiHuoUtils {

    /**
     * XOR of hex bytes as two upper-case hex digits: ("AA", "05", "08") -> "A7".
     */
    public static String xor(String... hexBytes) {
        int result = 0;
        for (String hex : hexBytes) {
            result ^= Integer.parseInt(hex, 16);
        }
        return String.format("%02X", result);
    }
}
