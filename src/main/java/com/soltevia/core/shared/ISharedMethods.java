/*
 * Turns bytes into uppercase hex, two digits per byte, so {10, -1} gives 0AFF.
 */
package com.soltevia.core.shared;

public class ISharedMethods {

    public static String bytesToHex(byte[] bytes) {
        String retval = new String();
        for (byte byte1 : bytes) {
            retval += String.format("%02X", byte1);
        }

        return retval;
    }

}
