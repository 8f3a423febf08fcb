/*
 * Chooses the display label for an autofill target from its package name, app name, web domain and
 * form title, with the web domain trimmed and blank values treated as absent.
 */
package autofill;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.SourceDebugExtension;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SourceDebugExtension({"SMAP\nKeyMePassAutofillService.kt\nKotlin\n*S Kotlin\n*F\n+ 1 KeyMePassAutofillService.kt\ncom/keymepass/android/autofill/KeyMePassAutofillServiceKt\n+ 2 fake.kt\nkotlin/jvm/internal/FakeKt\n*L\n1#1,1800:1\n1#2:1801\n*E\n"})
public final class AutofillLabelKt {

    // 浏览器包优先取去掉 "www." 的域名；应用名即包名时依次回退到标题、域名，否则用应用名。
    @NotNull
    public static final String resolveAutofillLabel(@NotNull String packageName, @NotNull String appName,
            @Nullable String webDomain, @Nullable String formTitle) {
        Intrinsics.checkNotNullParameter(packageName, "packageName");
        Intrinsics.checkNotNullParameter(appName, "appName");
        String host = null;
        if (webDomain != null) {
            String trimmed = StringsKt.trim(webDomain).toString();
            if (!StringsKt.isBlank(trimmed))
                host = trimmed;
        }
        if (BrowserPackageRegistry.INSTANCE.isBrowserPackage(packageName) && host != null) {
            String withoutWww = StringsKt.removePrefix(host, "www.");
            String stripped = StringsKt.isBlank(withoutWww) ? null : withoutWww;
            return stripped == null ? host : stripped;
        }
        if (Intrinsics.areEqual(appName, packageName)) {
            String title = formTitle != null ? StringsKt.isBlank(formTitle) ? null : formTitle : null;
            if (title != null) {
                return title;
            }
            if (host != null) {
                return host;
            }
        }
        // Reached for non-browser packages whose app name differs from the package name, or when
        // both title and host are absent, in which case the label equals the package name.
        return appName;
    }
}
