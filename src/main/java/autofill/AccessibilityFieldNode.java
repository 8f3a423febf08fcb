/*
 * Adapts an accessibility node to the form-field interface, so field logic can read views seen
 * through the accessibility service. Each getter reads the wrapped AccessibilityNodeInfo, turns
 * CharSequence values into String and passes null through. A tree walk goes node by node through
 * getChildCount and getChild, and getChild wraps each child in a fresh adapter. The HTML tag, HTML
 * attributes and autofill hints are always null in this adapter.
 */
package autofill;

import android.os.Build;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.List;

import kotlin.Pair;
import kotlin.jvm.internal.SourceDebugExtension;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SourceDebugExtension({"SMAP\nFormFieldNode.kt\nKotlin\n*S Kotlin\n*F\n+ 1 FormFieldNode.kt\ncom/keymepass/android/autofill/AccessibilityFieldNode\n+ 2 fake.kt\nkotlin/jvm/internal/FakeKt\n*L\n1#1,234:1\n1#2:235\n*E\n"})
public final class AccessibilityFieldNode implements FormFieldNode {
    @NotNull
    public final AccessibilityNodeInfo node;

    public AccessibilityFieldNode(@NotNull AccessibilityNodeInfo node) {
        this.node = node;
    }

    @Override
    public int getChildCount() {
        return this.node.getChildCount();
    }

    @Override
    @Nullable
    public FormFieldNode getChild(int index) {
        // The platform gives null for a child that is unavailable or stale; so does this method.
        AccessibilityNodeInfo child = this.node.getChild(index);
        // Each call makes a new wrapper, so two calls for the same index give distinct objects
        // around the nodes the platform returns.
        return child != null ? new AccessibilityFieldNode(child) : null;
    }

    @Override
    @Nullable
    public String getHint() {
        // getHintText exists only from API 26, so on older devices the hint is always null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence hintText = this.node.getHintText();
            if (hintText != null) {
                return hintText.toString();
            }
        }
        return null;
    }

    @Override
    @Nullable
    public String getHtmlTag() {
        return null;
    }

    @Override
    @Nullable
    public String getText() {
        // Raw text with its whitespace kept; getValue below is the trimmed form of the same text.
        CharSequence text = this.node.getText();
        if (text != null) {
            return text.toString();
        }
        return null;
    }

    // Text without surrounding whitespace, or null when nothing remains.
    @Override
    @Nullable
    public String getValue() {
        CharSequence text = this.node.getText();
        if (text != null) {
            String str = text.toString();
            if (str != null) {
                // Example: "  bob " becomes "bob", while "   " trims to an empty string and falls
                // through to null.
                String trimmed = StringsKt.trim(str).toString();
                if (trimmed != null && trimmed.length() > 0) {
                    return trimmed;
                }
            }
        }
        return null;
    }

    @Override
    @Nullable
    public String getClassName() {
        CharSequence className = this.node.getClassName();
        if (className != null) {
            return className.toString();
        }
        return null;
    }

    @Override
    @Nullable
    public String getContentDescription() {
        CharSequence contentDescription = this.node.getContentDescription();
        if (contentDescription != null) {
            return contentDescription.toString();
        }
        return null;
    }

    @Override
    public int getInputType() {
        return this.node.getInputType();
    }

    @Override
    public boolean isTextField() {
        // Any editable node counts as a text field, whatever its class name or input type.
        return this.node.isEditable();
    }

    // Resource id without the "package:id/" prefix.
    @Override
    @Nullable
    public String getViewId() {
        String viewIdResourceName = this.node.getViewIdResourceName();
        if (viewIdResourceName == null) {
            return null;
        }
        // Example: in "pkg:id/login" the marker ":id/" starts at index 3, so the cut starts at 7
        // and gives "login". An id without ":id/" is returned whole.
        int index = viewIdResourceName.indexOf(":id/");
        if (index >= 0) {
            index += 4;
            return viewIdResourceName.substring(index);
        }
        return viewIdResourceName;
    }

    @Override
    @Nullable
    public List<Pair<String, String>> getHtmlAttributes() {
        return null;
    }

    @Override
    public boolean isFocused() {
        return this.node.isFocused();
    }

    @Override
    @Nullable
    public String[] getAutofillHints() {
        return null;
    }

    @NotNull
    public final AccessibilityNodeInfo getNodeInfo() {
        // Returns the wrapped node instance itself, not a copy.
        return this.node;
    }
}
