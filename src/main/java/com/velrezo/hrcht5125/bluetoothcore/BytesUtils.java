package com.velrezo.hrcht5125.bluetoothcore;

public class BytesUtils {

    /**
     * The bytes as upper-case hex separated by spaces, e.g. "AA 05 BB".
     */
    public static String BytesToString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X ", b & 0xFF));
        }
        return sb.toString().trim();
    }
}
