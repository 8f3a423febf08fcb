/*
 * Checks the password generator: the default length is 16, shorter requests are raised to 8, and
 * each password has at least one character from each of the four pools. The 2000 runs make a
 * random miss in any pool likely to show up.
 */
package autofill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NativePasswordGeneratorTest {
    private static boolean hasFrom(String password, String pool) {
        // This is true when any character of the password appears in the pool.
        return password.chars().anyMatch(c -> pool.indexOf(c) >= 0);
    }

    @Test
    public void passwordsHaveAtLeast8CharactersOfAllFourClasses() {
        NativePasswordGenerator generator = NativePasswordGenerator.INSTANCE;
        // Mask 1 defaults the length, so the 0 passed is ignored and the default of 16 is used.
        assertEquals(16, NativePasswordGenerator.generatePassword$default(generator, 0, 1, null).length());
        for (int i = 0; i < 2000; i++) {
            String password = generator.generatePassword(4);
            // Asking for 4 characters yields 8, the minimum length.
            assertEquals(8, password.length());
            assertTrue(hasFrom(password, NativePasswordGenerator.UPPERCASE_LETTERS));
            assertTrue(hasFrom(password, NativePasswordGenerator.LOWERCASE_LETTERS));
            assertTrue(hasFrom(password, NativePasswordGenerator.DIGITS));
            assertTrue(hasFrom(password, NativePasswordGenerator.SPECIAL_CHARS));
        }
    }
}
