/*
 * Builds strings from arrays or lists of parts, either as bulleted lines or joined by a separator.
 */
package com.eltetia.oneshotfree.util;

import java.util.List;

public final class StringUtils {

    /**
     * Each line on a line of its own behind the bullet.
     */
    public static String joinLines(String bullet, String[] lines) {
        StringBuilder builder = new StringBuilder();
        for (String line : lines) {
            // A newline goes before every entry but the first, so {"a", "b"} with bullet "*" gives
            // "* a\n* b"; an empty array gives "".
            if (builder.length() > 0) {
                builder.append('\n');
            }
            builder.append(bullet).append(' ').append(line);
        }
        return builder.toString();
    }

    /**
     * The items with the token between them.
     */
    public static String join(String token, List<String> items) {
        StringBuilder builder = new StringBuilder();
        for (String item : items) {
            // The separator test looks at the built length, so leading empty items add no token:
            // "," with ["", "b"] gives "b".
            if (builder.length() > 0) {
                builder.append(token);
            }
            builder.append(item);
        }
        return builder.toString();
    }
}
