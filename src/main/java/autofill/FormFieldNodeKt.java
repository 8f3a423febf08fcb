/*
 * Helpers for form-field nodes: a test for visible HTML text inputs and a null-preserving array
 * copy.
 */
package autofill;

import android.view.View;

import java.util.List;
import java.util.Locale;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.SourceDebugExtension;

import org.jetbrains.annotations.Nullable;

@SourceDebugExtension({"SMAP\nFormFieldNode.kt\nKotlin\n*S Kotlin\n*F\n+ 1 FormFieldNode.kt\ncom/keymepass/android/autofill/FormFieldNodeKt\n+ 2 ArraysJVM.kt\nkotlin/collections/ArraysKt__ArraysJVMKt\n*L\n1#1,234:1\n37#2:235\n36#2,3:236\n*S KotlinDebug\n*F\n+ 1 FormFieldNode.kt\ncom/keymepass/android/autofill/FormFieldNodeKt\n*L\n176#1:235\n176#1:236,3\n*E\n"})
public final class FormFieldNodeKt {

    // True only when the HTML tag is "input" in any case, the autofill type is text, and the
    // node is visible. A null htmlTag gives false.
    public static final boolean isTextInputType(@Nullable String htmlTag, int autofillType,
            int visibility) {
        String lowerTag = null;
        if (htmlTag != null) {
            // Locale.ROOT keeps the lowercasing independent of the device language, so "INPUT"
            // becomes "input" under every locale.
            Locale locale = Locale.ROOT;
            Intrinsics.checkNotNullExpressionValue(locale, "ROOT");
            String lowerCase = htmlTag.toLowerCase(locale);
            Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
            lowerTag = lowerCase;
        }
        return Intrinsics.areEqual(lowerTag, "input") && autofillType == View.AUTOFILL_TYPE_TEXT && visibility == View.VISIBLE;
    }

    // Returns a new array with the same strings in the same order, or null for null input; an
    // empty input array gives a new empty array.
    @Nullable
    public static final String[] toArrayOrNull(@Nullable String[] values) {
        if (values == null) {
            return null;
        }
        List<String> collection = ArraysKt.toList(values);
        if (collection == null) {
            return null;
        }
        return collection.toArray(new String[0]);
    }
}
