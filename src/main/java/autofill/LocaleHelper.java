/*
 * Stores the user's chosen language tag in a private SharedPreferences file and turns it into a
 * Locale for building localized Contexts. prefs must be loaded by initPrefs, or lazily by
 * applyLocale or createLocalizedContext, before getLanguageTag or setLanguageTag run, or those
 * methods throw an uninitialized-property exception. A missing tag falls back to "en", and
 * parseLocale maps a tag with no language part to the same default.
 */
package autofill;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;

public final class LocaleHelper {

    @NotNull
    public static final String PREFS_NAME = "keyme_locale_prefs";

    @NotNull
    public static final String KEY_LANGUAGE_TAG = "language_tag";

    @NotNull
    public static final String DEFAULT_LANGUAGE = "en";

    /**
     * Shared by every caller; null until initPrefs or ensurePrefs assigns it.
     */
    public static SharedPreferences prefs;

    @NotNull
    public static final LocaleHelper INSTANCE = new LocaleHelper();

    /**
     * Loads prefs only on first use; later calls keep the existing instance.
     */
    public final void ensurePrefs(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
    }

    /**
     * Unlike createLocalizedContext, this also changes the process default Locale and writes the
     * locale into the Configuration object returned by the given context's resources.
     */
    @NotNull
    public final Context applyLocale(@NotNull Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        ensurePrefs(context);
        Locale locale = getLocale();
        return updateContextLocale(context, locale);
    }

    @NotNull
    public final Context createLocalizedContext(@NotNull Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        ensurePrefs(context);
        Locale locale = getLocale();
        // Works on a copy of the configuration, so the given context's own configuration object is
        // left as it is.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        configuration.setLayoutDirection(locale);
        Context createConfigurationContext = context.createConfigurationContext(configuration);
        Intrinsics.checkNotNullExpressionValue(createConfigurationContext, "createConfigurationContext(...)");
        return createConfigurationContext;
    }

    @NotNull
    public final Locale getLocale() {
        return parseLocale(getLanguageTag());
    }

    @NotNull
    public final String getLanguageTag() {
        SharedPreferences sharedPreferences = prefs;
        if (sharedPreferences == null) {
            Intrinsics.throwUninitializedPropertyAccessException("prefs");
            sharedPreferences = null;
        }
        // An unset key gives DEFAULT_LANGUAGE; a stored empty string is returned as is, and
        // parseLocale then maps it to "en".
        String string = sharedPreferences.getString(KEY_LANGUAGE_TAG, null);
        return string == null ? DEFAULT_LANGUAGE : string;
    }

    /**
     * Always reloads prefs, whereas ensurePrefs loads them only when they are still null.
     */
    public final void initPrefs(@NotNull Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    @NotNull
    public final Locale parseLocale(@NotNull String tag) {
        Intrinsics.checkNotNullParameter(tag, "tag");
        // Example: " zh_CN " is trimmed and becomes "zh-CN", which forLanguageTag parses as
        // language zh with region CN; a blank tag yields an empty language and falls through to
        // "en".
        String normalized = StringsKt.replace(StringsKt.trim(tag).toString(), '_', '-', false);
        Locale locale = Locale.forLanguageTag(normalized);
        String language = locale.getLanguage();
        if (language != null) {
            if (language.length() != 0) {
                Intrinsics.checkNotNull(locale);
                return locale;
            }
        }
        return new Locale(DEFAULT_LANGUAGE);
    }

    public final void setLanguageTag(@NotNull String languageTag) {
        Intrinsics.checkNotNullParameter(languageTag, "languageTag");
        SharedPreferences sharedPreferences = prefs;
        if (sharedPreferences == null) {
            Intrinsics.throwUninitializedPropertyAccessException("prefs");
            sharedPreferences = null;
        }
        // apply writes to disk asynchronously, but getLanguageTag sees the new tag at once;
        // Contexts built earlier keep their locale until they are rebuilt through applyLocale or
        // createLocalizedContext.
        sharedPreferences.edit().putString(KEY_LANGUAGE_TAG, languageTag).apply();
    }

    public final Context updateContextLocale(Context context, Locale locale) {
        // Sets the JVM-wide default Locale, which affects all code in the process that relies on
        // the default.
        Locale.setDefault(locale);
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        configuration.setLayoutDirection(locale);
        Context createConfigurationContext = context.createConfigurationContext(configuration);
        Intrinsics.checkNotNullExpressionValue(createConfigurationContext, "createConfigurationContext(...)");
        return createConfigurationContext;
    }
}
