/*
 * Holds a fixed, shared set of browser package names and answers whether a given package name is
 * one of them. The lookup rejects null or blank names before touching the set. It lowercases input
 * with Locale.ROOT, so the result does not depend on the device locale.
 */
package autofill;

import java.util.Locale;
import java.util.Set;

import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 常见浏览器包名集合及查询。
 */
public final class BrowserPackageRegistry {

    @NotNull
    public static final BrowserPackageRegistry INSTANCE = new BrowserPackageRegistry();

    /**
     * Built once when the class loads; setOf collapses repeated entries, and every named entry is
     * lowercase, which the lowercased lookup in isBrowserPackage relies on.
     */
    @NotNull
    public static final Set<String> browserPackages = SetsKt.setOf(new String[]{
            "com.android.chrome",
            "com.chrome.beta",
            "com.chrome.dev",
            "",
            "org.mozilla.firefox",
            "org.mozilla.firefox_beta",
            "com.brave.browser",
            "com.opera.browser",
            "",
            "com.sec.android.app.sbrowser",
            "com.vivo.browser",
            "com.heytap.browser",
            "com.android.browser",
            "",
            "",
            "com.ucmobile",
            "",
            "com.duckduckgo.mobile.android",
            "com.kiwibrowser.browser"
    });

    @NotNull
    public Set<String> getBrowserPackages() {
        // Returns the shared set itself, not a copy.
        return browserPackages;
    }

    /**
     * {@code packageName} 非 null、非空白，且转成小写后在浏览器集合中时返回 true。
     */
    public boolean isBrowserPackage(@Nullable String packageName) {
        if (packageName == null || StringsKt.isBlank(packageName)) return false;
        Locale locale = Locale.ROOT;
        Intrinsics.checkNotNullExpressionValue(locale, "ROOT");
        // Only case is normalized and surrounding whitespace is kept, so "COM.Android.Chrome"
        // matches but " com.android.chrome" does not.
        String lower = packageName.toLowerCase(locale);
        Intrinsics.checkNotNullExpressionValue(lower, "toLowerCase(...)");
        return browserPackages.contains(lower);
    }
}
