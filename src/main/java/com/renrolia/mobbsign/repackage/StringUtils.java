package com.renrolia.mobbsign.repackage;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility class to perform string manipulations
 */
public abstract class StringUtils {
    /**
     * Checks if a string is null, empty or only whitespace
     * @param str the string to check
     * @return <code>true</code> if the string is null, empty or only whitespace
     */
    public static boolean isBlank(String str) {
        // Trimming treats any leading or trailing char up to U+0020 as blank; a null string
        // returns true rather than throwing.
        return str == null || str.trim().isEmpty();
    }

    /**
     * Converts the bytes into a string of hexadecimal characters
     * @param array the byte array to convert
     * @return The string representing the hex value of the byte array
     */
    public static String toHex(byte[] array) {
        // Uppercase digits, two per byte. Example: {0x0A, 0xFF} gives "0AFF". A null array throws.
        final char[] hex = "0123456789ABCDEF".toCharArray();
        // Two chars per byte, so an empty array gives an empty string.
        final char[] value = new char[array.length * 2];
        for (int index = 0; index < array.length; ++index) {
            byte b = array[index];
            // Masking with 0xFF keeps negative bytes from sign-extending, so 0xFF gives index 15,
            // not a negative one.
            value[index * 2] = hex[(b & 0xFF) >>> 4];
            // The low four bits need no 0xFF mask: masking with 0x0F alone always gives 0 to 15,
            // even for a negative byte.
            value[(index * 2) + 1] = hex[(b & 0x0F)];
        }
        return new String(value);
    }

    /**
     * Splits the string into the desired number of parts
     * @param str the string to split
     * @param parts the number of parts
     * @return a list containing the given number of parts
     */
    public static List<String> split(String str, int parts) {
        // A null string throws at str.length() before any part is added.
        List<String> splitString = new ArrayList<>();
        // Every part but the last has floor(length/parts) chars and the last takes the rest.
        // Example: "abcdefg" in 3 parts gives "ab", "cd", "efg".
        int offset = (int) Math.floor(str.length() / (double) parts);
        int i = 0;
        // i is where the current part starts and nextIndex is where it ends; both move by offset
        // after each part but the last.
        int nextIndex = offset;
        // With parts 0 or less the loop never runs and the list is empty; with more parts than
        // chars the early parts are empty strings.
        for (int pos = 1; pos <= parts; pos++) {
            if (pos == parts) {
                splitString.add(str.substring(i));
            } else {
                splitString.add(str.substring(i, nextIndex));
                i = nextIndex;
                nextIndex += offset;
            }
        }
        return splitString;
    }
}
