/*
 * Builds random passwords from upper-case letters, lower-case letters, digits and punctuation
 * using one shared SecureRandom. generatePassword fills every position from the combined pool,
 * then calls ensureCharFrom for each character class in turn, which overwrites one random position
 * when that class is absent.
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
            SecureRandom secureRandom = RANDOM;
            // Both the position and the replacement are drawn uniformly; the character that was at
            // that position is lost.
            passwordArray[secureRandom.nextInt(passwordArray.length)] = pool.charAt(secureRandom.nextInt(pool.length()));
        }
    }

    /**
     * Bit 1 of mask marks the length as omitted, so 16 is used.
     */
    public static /* synthetic */ String generatePassword$default(NativePasswordGenerator generator, int requestedLength, int mask, Object unused) {
        if ((mask & 1) != 0) {
            requestedLength = 16;
        }
        return generator.generatePassword(requestedLength);
    }

    public final String generatePassword(int requestedLength) {
        // Requests below 8 are raised to 8, so a request of 4 or of -1 gives 8 characters.
        int length = RangesKt.coerceAtLeast(requestedLength, 8);
        // The pool joins the four class strings, 88 characters, each drawn with equal chance.
        String str = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789!@#$%^&*()_+-=[]{}|;:,.<>?";
        char[] chars = new char[length];
        for (int index = 0; index < length; index++) {
            chars[index] = str.charAt(RANDOM.nextInt(str.length()));
        }
        ensureCharFrom(chars, UPPERCASE_LETTERS);
        ensureCharFrom(chars, LOWERCASE_LETTERS);
        ensureCharFrom(chars, DIGITS);
        ensureCharFrom(chars, SPECIAL_CHARS);
        return new String(chars);
    }
}
