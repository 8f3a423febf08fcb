/*
 * Checks the locale helper, which holds a language tag and builds a Locale and localized contexts
 * from it. initPrefs has to run first, and with no stored tag the helper reports "en".
 */
package autofill;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocaleHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final LocaleHelper helper = LocaleHelper.INSTANCE;

    @Test
    public void storedTagIsAppliedToAContext() {
        helper.initPrefs(context);
        assertEquals("en", helper.getLanguageTag());
        // The underscore form "zh_CN" resolves to the same locale as the tag "zh-CN".
        helper.setLanguageTag("zh_CN");
        assertEquals(Locale.forLanguageTag("zh-CN"), helper.getLocale());
        Context localized = helper.createLocalizedContext(context);
        assertEquals(Locale.forLanguageTag("zh-CN"), localized.getResources().getConfiguration().getLocales().get(0));
        helper.setLanguageTag("fr");
        // applyLocale returns a context in the new locale and also sets the JVM default locale, as
        // the next line shows.
        assertEquals(Locale.FRENCH, helper.applyLocale(context).getResources().getConfiguration().getLocales().get(0));
        assertEquals(Locale.FRENCH, Locale.getDefault());
    }

    @Test
    public void tagWithoutALanguageFallsBackToEnglish() {
        // Blank input and a tag of only digits both fall back to English.
        assertEquals(new Locale("en"), helper.parseLocale("  "));
        assertEquals(new Locale("en"), helper.parseLocale("123"));
    }
}
