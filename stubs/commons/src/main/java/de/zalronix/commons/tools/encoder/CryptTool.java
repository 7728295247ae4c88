/*
 * Stand-in for the maker's commons tools library (CryptTool), which is not available here.
 * It only hands back values that are not encrypted; it decodes no encrypted form.
 */
package de.zalronix.commons.tools.encoder;

public final class CryptTool {

    private CryptTool() {
    }

    /**
     * Returns the given value unchanged, as it is for a password stored in plain text.
     */
    public static String decryptPassword(String password) {
        return password;
    }
}
