/*
 * Checks the small autofill helpers with fixed inputs and expected outputs: label choice, value
 * picking, masking, the session-entry key, the save-result copy bridge and browser package
 * detection.
 */
package autofill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AutofillHelpersTest {

    @Test
    public void labelPrefersTheBrowserDomainThenTitleThenDomainThenAppName() {
        // A browser package gets the site's domain, reduced here to example.com; with a blank
        // domain and no title, it falls back to the app name.
        assertEquals("example.com", AutofillLabelKt.resolveAutofillLabel("com.android.chrome", "Chrome", " www.example.com ", "Title"));
        // For any other app, an app name equal to the package name is passed over in favour of the
        // title, or the domain when the title is blank; a real app name wins over both.
        assertEquals("Title", AutofillLabelKt.resolveAutofillLabel("com.shop", "com.shop", "shop.com", "Title"));
        assertEquals("shop.com", AutofillLabelKt.resolveAutofillLabel("com.shop", "com.shop", "shop.com", " "));
        assertEquals("Shop", AutofillLabelKt.resolveAutofillLabel("com.shop", "Shop", "shop.com", "Title"));
        assertEquals("Chrome", AutofillLabelKt.resolveAutofillLabel("com.android.chrome", "Chrome", "  ", null));
    }

    @Test
    public void valuePickingFavoursTheSuggestionForPasswords() {
        assertEquals("typed", AutofillValueUtils.pickValue("typed", "suggested", false));
        assertEquals("suggested", AutofillValueUtils.pickValue(" ", "suggested", false));
        // With the flag set, a null suggestion gives null even though a value was typed.
        assertNull(AutofillValueUtils.pickValue("typed", null, true));
        assertTrue(AutofillValueUtils.isUsableValue(true, "pw"));
        assertFalse(AutofillValueUtils.isUsableValue(false, "user"));
        assertFalse(AutofillValueUtils.isUsableValue(true, " "));
    }

    @Test
    public void maskKeepsTheEndsAndTheLength() {
        assertEquals("s****t(len=6)", ValueMasker.INSTANCE.mask("secret"));
        // Two characters are too short to show the ends, so both are masked.
        assertEquals("**(len=2)", ValueMasker.INSTANCE.mask("ab"));
        assertEquals("(empty)", ValueMasker.INSTANCE.mask(""));
        assertEquals("null", ValueMasker.INSTANCE.mask(null));
    }

    @Test
    public void keysResultsAndBrowsers() {
        assertEquals("s1|e1".hashCode(), SessionKeysKt.sessionEntryKey("s1", "e1"));
        AutofillSaveResult saved = new AutofillSaveResult("saved", "e1");
        // Mask 2 keeps the entry id e1 and replaces only the first value.
        assertEquals(new AutofillSaveResult("updated", "e1"), AutofillSaveResult.copyWithDefaults(saved, "updated", null, 2, null));
        assertNotEquals(saved, new AutofillSaveResult("saved", null));
        // Matching ignores case.
        assertTrue(BrowserPackageRegistry.INSTANCE.isBrowserPackage("Org.Mozilla.Firefox"));
        assertFalse(BrowserPackageRegistry.INSTANCE.isBrowserPackage(""));
        assertFalse(BrowserPackageRegistry.INSTANCE.isBrowserPackage("com.example.app"));
    }
}
