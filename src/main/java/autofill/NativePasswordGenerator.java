/*
 * Builds random passwords from upper-case letters, lower-case letters, digits and punctuation
 * using one shared SecureRandom. generatePassword fills every position from the combined pool,
 * then calls ensureCharFrom for each character class in turn, which overwrites one random position
 * when that class is absent, never the last character of another class.
 */
package autofill;

import java.security.SecureRandom;

import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

public final class NativePasswordGenerator {

    public static final NativePasswordGenerator INSTANCE = new NativePasswordGenerator();

    public static final String UPPERCASE_LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    public static final String LOWERCASE_LETTERS = "abcdefghijklmnopqrstuvwxyz";

    public static final String DIGITS = "0123456789";

    public static final String SPECIAL_CHARS = "!@#$%^&*()_+-=[]{}|;:,.<>?";
    /**
     * Length used when the caller omits it through generatePassword$default.
     */
    public static final int PASSWORD_LENGTH = 16;

    public static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Replaces a random position with a character from the pool when none is present yet.
     */
    public final void ensureCharFrom(char[] passwordArray, String pool) {
        boolean found;
        int length = passwordArray.length;
        int i = 0;
        while (true) {
            // Reaching the end without a match means no character from the pool is present.
            if (i >= length) {
                found = false;
                break;
            }
            if (StringsKt.contains(pool, passwordArray[i], false)) {
                found = true;
                break;
            }
            i++;
        }
        if (!found) {
            // Both the position and the replacement are drawn uniformly, the position among those
            // whose character class appears more than once, so no class ensured earlier is lost.
            // With 8 or more characters and one class absent, such a position always exists.
            int position;
            do {
                position = RANDOM.nextInt(passwordArray.length);
            } while (classCount(passwordArray, passwordArray[position]) < 2);
            passwordArray[position] = pool.charAt(RANDOM.nextInt(pool.length()));
        }
    }

    /**
     * How many characters of the array share the character class of c.
     */
    public final int classCount(char[] passwordArray, char c) {
        for (String pool : new String[]{UPPERCASE_LETTERS, LOWERCASE_LETTERS, DIGITS, SPECIAL_CHARS}) {
            if (pool.indexOf(c) >= 0) {
                int count = 0;
                for (char other : passwordArray) {
                    if (pool.indexOf(other) >= 0) {
                        count++;
                    }
                }
                return count;
            }
        }
        return 0;
    }

    /**
     * Bit 1 of mask marks the length as omitted, so PASSWORD_LENGTH is used.
     */
    public static /* synthetic */ String generatePassword$default(NativePasswordGenerator generator, int requestedLength, int mask, Object unused) {
        if ((mask & 1) != 0) {
            requestedLength = PASSWORD_LENGTH;
        }
        return generator.generatePassword(requestedLength);
    }

    public final String generatePassword(int requestedLength) {
        // Requests below 8 are raised to 8, so a request of 4 or of -1 gives 8 characters.
        int length = RangesKt.coerceAtLeast(requestedLength, 8);
        // The pool joins the four class strings, 88 characters, each drawn with equal chance.
        String pool = UPPERCASE_LETTERS + LOWERCASE_LETTERS + DIGITS + SPECIAL_CHARS;
        char[] chars = new char[length];
        for (int index = 0; index < length; index++) {
            chars[index] = pool.charAt(RANDOM.nextInt(pool.length()));
        }
        ensureCharFrom(chars, UPPERCASE_LETTERS);
        ensureCharFrom(chars, LOWERCASE_LETTERS);
        ensureCharFrom(chars, DIGITS);
        ensureCharFrom(chars, SPECIAL_CHARS);
        return new String(chars);
    }
}
