package com.renrolia.mobbsign.utils;

/**
 * String utilities. Not every method that operates with a string is added, only those that are needed.
 */
public final class StringUtils {

    /**
     * Checks if a string is null, empty or contains only whitespace.
     * @param inputString - The provided string.
     * @return Whether the provided string is blank or null
     */
    public static boolean isBlank(String inputString) {
        // Whitespace only counts as blank, so "  " returns true.
        return inputString == null || inputString.trim().isEmpty();
    }

}
