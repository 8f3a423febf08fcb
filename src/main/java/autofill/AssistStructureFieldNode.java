/*
 * Adapts an AssistStructure.ViewNode to the FormFieldNode interface so form analysis can run on
 * the view tree the platform hands to an autofill service. Each accessor reads straight from the
 * wrapped node and turns CharSequence values into String, keeping null when the node has none.
 * Tree walking goes through getChildCount and getChild, which wraps the child at a given index
 * in a new adapter, so callers descend one level at a time. isTextField layers several signals,
 * from the autofill value through hints, HTML tag and input type to a class-name check that also
 * consults SignalAnalyzer.
 */
package autofill;

import android.app.assist.AssistStructure;
import android.text.InputType;
import android.util.Pair;
import android.view.ViewStructure;
import android.view.autofill.AutofillValue;

import androidx.annotation.RequiresApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

/**
 * The ViewNode autofill accessors used here exist from API 26.
 */
@RequiresApi(26)
public final class AssistStructureFieldNode implements FormFieldNode {

    /**
     * All reads go to this node; child adapters wrap their own nodes rather than sharing this one.
     */
    public final AssistStructure.ViewNode viewNode;

    public AssistStructureFieldNode(AssistStructure.ViewNode node) {
        this.viewNode = node;
    }

    @Override
    public int getChildCount() {
        return this.viewNode.getChildCount();
    }

    @Override
    public FormFieldNode getChild(int index) {
        // The index runs from 0 to getChildCount() - 1; each call builds a new wrapper, so wrappers
        // are not cached.
        AssistStructure.ViewNode childAt = this.viewNode.getChildAt(index);
        return new AssistStructureFieldNode(childAt);
    }

    @Override
    public String getHint() {
        return this.viewNode.getHint();
    }

    @Override
    public String getHtmlTag() {
        ViewStructure.HtmlInfo htmlInfo = this.viewNode.getHtmlInfo();
        if (htmlInfo != null) {
            return htmlInfo.getTag();
        }
        return null;
    }

    @Override
    public String getText() {
        CharSequence text = this.viewNode.getText();
        if (text != null) {
            return text.toString();
        }
        return null;
    }

    /**
     * Trimmed text autofill value, or the trimmed view text when the value is not text; null when empty.
     */
    @Override
    public String getValue() {
        AutofillValue autofillValue = this.viewNode.getAutofillValue();
        String str = null;
        // Autofill values that are not text, such as toggles, lists or dates, fall back to the
        // displayed text.
        if (autofillValue == null || !autofillValue.isText()) {
            CharSequence text = this.viewNode.getText();
            if (text == null || (str = text.toString()) == null || (str = StringsKt.trim(str).toString()) == null || str.length() <= 0) {
                return null;
            }
            return str;
        }
        CharSequence textValue = autofillValue.getTextValue();
        // Example: a text value of "  ab " gives "ab" and "   " gives null; a null text value
        // leaves str null, so null is returned as well.
        if (textValue != null && (str = textValue.toString()) != null && (str = StringsKt.trim(str).toString()) != null && str.length() <= 0) {
            return null;
        }
        return str;
    }

    @Override
    public String getClassName() {
        return this.viewNode.getClassName();
    }

    @Override
    public String getContentDescription() {
        CharSequence contentDescription = this.viewNode.getContentDescription();
        if (contentDescription != null) {
            return contentDescription.toString();
        }
        return null;
    }

    @Override
    public int getInputType() {
        return this.viewNode.getInputType();
    }

    @Override
    public boolean isTextField() {
        // Checks run from the strongest signal to the weakest and the first match wins; an empty
        // hints array counts as no hints.
        AutofillValue autofillValue = this.viewNode.getAutofillValue();
        if (autofillValue != null && autofillValue.isText()) {
            return true;
        }
        String[] hints = getAutofillHints();
        if (hints != null && hints.length != 0) {
            return true;
        }
        ViewStructure.HtmlInfo htmlInfo = this.viewNode.getHtmlInfo();
        // Tag, autofill type and visibility are judged together by
        // FormFieldNodeKt.isTextInputType; a null tag is passed when the node has no HTML info.
        if (FormFieldNodeKt.isTextInputType(htmlInfo != null ? htmlInfo.getTag() : null, this.viewNode.getAutofillType(), this.viewNode.getVisibility())) {
            return true;
        }
        // input type class: text, phone or number
        int inputType = this.viewNode.getInputType() & InputType.TYPE_MASK_CLASS;
        // Example: a text field with password variation has input type 0x81, whose class is
        // TYPE_CLASS_TEXT, so it counts as text.
        if (inputType == InputType.TYPE_CLASS_TEXT || inputType == InputType.TYPE_CLASS_PHONE || inputType == InputType.TYPE_CLASS_NUMBER || looksLikeEditText()) {
            return true;
        }
        return false;
    }

    @Override
    public String getViewId() {
        return this.viewNode.getIdEntry();
    }

    @Override
    public List<kotlin.Pair<String, String>> getHtmlAttributes() {
        List<Pair<String, String>> attributes;
        ViewStructure.HtmlInfo htmlInfo = this.viewNode.getHtmlInfo();
        if (htmlInfo != null && (attributes = htmlInfo.getAttributes()) != null) {
            // Presized to the attribute count so the converted list does not need to grow.
            ArrayList<kotlin.Pair<String, String>> arrayList = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(attributes, 10));
            for (Pair<String, String> pair : attributes) {
                String str = pair.first;
                if (str != null) {
                    str = str.toString();
                }
                // Null names and values become empty strings, so every returned pair has two
                // non-null parts; name and value are checked separately.
                String str2 = "";
                if (str == null) {
                    str = "";
                }
                String str3 = pair.second;
                if (str3 != null) {
                    str2 = str3.toString();
                    if (str2 == null) {
                        str2 = "";
                    }
                }
                arrayList.add(TuplesKt.to(str, str2));
            }
            return arrayList;
        }
        return null;
    }

    @Override
    public boolean isFocused() {
        return this.viewNode.isFocused();
    }

    @Override
    public String[] getAutofillHints() {
        // FormFieldNodeKt.toArrayOrNull decides how a null or empty hint array is reported;
        // isTextField treats both null and empty as no hints.
        return FormFieldNodeKt.toArrayOrNull(this.viewNode.getAutofillHints());
    }

    public final boolean looksLikeEditText() {
        String str;
        String className = this.viewNode.getClassName();
        if (className != null) {
            Locale locale = Locale.ROOT;
            // Locale.ROOT keeps the match independent of the device language, for example the
            // Turkish dotless i would otherwise change "EditText".
            str = className.toLowerCase(locale);
        } else {
            str = null;
        }
        if (str == null) {
            str = "";
        }
        if (str.length() == 0) {
            return false;
        }
        if (StringsKt.contains(str, "edittext", false) || StringsKt.contains(str, "textfield", false) || StringsKt.contains(str, "textinput", false) || StringsKt.contains(str, "autocompletetextview", false)) {
            // A matching class name alone is not enough: the node also needs a non-blank
            // SignalAnalyzer classification or an autofill id.
            return !StringsKt.isBlank(SignalAnalyzer.INSTANCE.classify(this)) || this.viewNode.getAutofillId() != null;
        }
        return false;
    }
}
