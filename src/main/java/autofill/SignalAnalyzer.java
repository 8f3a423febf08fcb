/*
 * Classifies a form field from two kinds of evidence: the InputType class and variation bits, and
 * case-insensitive substring matches of fixed English and Chinese words against text gathered from
 * the node. defaultTextSignals and textOf build that text, the signal methods and usernameScore
 * judge one field from it, and collectHints with deriveFormHint turn all the nodes of a form into
 * one FormHint. containsAny lower-cases only the text, so every word list must stay in lower case
 * to match at all. The object keeps no state between calls.
 */
package autofill;

import android.text.InputType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 表单字段的文本与输入类型信号：关键词按 Locale.ROOT 转小写后匹配，中英文各一份短列表。
 */
public final class SignalAnalyzer {

    @NotNull
    public static final SignalAnalyzer INSTANCE = new SignalAnalyzer();

    @NotNull
    public static final String[] PASSWORD_WORDS = {"password", "passwd", "pwd", "密码"};
    /**
     * These words count only together with a password signal, so a field labelled "new" alone is
     * not a new-password field.
     */
    @NotNull
    public static final String[] NEW_PASSWORD_WORDS = {"new", "confirm", "repeat", "retype", "新密码", "确认"};
    @NotNull
    public static final String[] USERNAME_WORDS = {"user", "email", "login", "account", "用户", "账号", "邮箱"};
    @NotNull
    public static final String[] PHONE_WORDS = {"phone", "mobile", "tel", "手机"};
    @NotNull
    public static final String[] SEARCH_WORDS = {"search", "query", "搜索"};
    @NotNull
    public static final String[] CAPTCHA_WORDS = {"captcha", "verif", "otp", "验证码"};
    @NotNull
    public static final String[] NOISE_WORDS = {"remember", "coupon", "promo", "zip", "postal"};
    /**
     * deriveFormHint checks these against the whole form's hints, ahead of the login case.
     */
    @NotNull
    public static final String[] SIGNUP_WORDS = {"sign up", "signup", "register", "create account", "注册"};
    @NotNull
    public static final List<String> ADDRESS_BAR_WORDS = CollectionsKt.listOf(new String[]{"url", "address", "location", "omnibox"});

    /**
     * This is a substring match with no word boundaries: "Superuser" lowers to "superuser" and
     * matches "user". A null text or an empty word array gives false.
     */
    public final boolean containsAny(@Nullable String text, @NotNull String[] words) {
        if (text == null) {
            return false;
        }
        String lower = text.toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(lower, "toLowerCase(...)");
        for (String word : words) {
            if (StringsKt.contains(lower, word, false)) {
                return true;
            }
        }
        return false;
    }

    /**
     * View id, hint, content description, autofill hints and HTML tag and attribute values, joined
     * by spaces; the field's value is left out.
     */
    @NotNull
    public final String defaultTextSignals(@NotNull FormFieldNode node) {
        Intrinsics.checkNotNullParameter(node, "node");
        List<String> parts = new ArrayList<>();
        parts.add(node.getViewId());
        parts.add(node.getHint());
        parts.add(node.getContentDescription());
        String[] autofillHints = node.getAutofillHints();
        if (autofillHints != null) {
            CollectionsKt.addAll(parts, autofillHints);
        }
        parts.add(node.getHtmlTag());
        List<Pair<String, String>> attributes = node.getHtmlAttributes();
        if (attributes != null) {
            for (Pair<String, String> attribute : attributes) {
                parts.add(attribute.getSecond());
            }
        }
        return CollectionsKt.joinToString(CollectionsKt.filterNotNull(parts), " ", "", "", -1, "...", null);
    }

    @NotNull
    public final String textOf(@NotNull FormFieldNode node) {
        Intrinsics.checkNotNullParameter(node, "node");
        String value = node.getValue();
        // A null value adds nothing, but the joining space stays.
        return defaultTextSignals(node) + " " + (value == null ? "" : value);
    }

    public final boolean isPasswordSignal(@NotNull FormFieldNode node, @NotNull String textSignals) {
        Intrinsics.checkNotNullParameter(node, "node");
        Intrinsics.checkNotNullParameter(textSignals, "textSignals");
        // Class and variation are compared separately because a variation value only has meaning
        // within its class; a text field with the password variation returns true below without
        // any keyword.
        int inputClass = node.getInputType() & InputType.TYPE_MASK_CLASS;
        int variation = node.getInputType() & InputType.TYPE_MASK_VARIATION;
        if (inputClass == InputType.TYPE_CLASS_TEXT && (variation == InputType.TYPE_TEXT_VARIATION_PASSWORD || variation == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD || variation == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD)) {
            return true;
        }
        if (inputClass == InputType.TYPE_CLASS_NUMBER && variation == InputType.TYPE_NUMBER_VARIATION_PASSWORD) {
            return true;
        }
        // Keywords decide only when the input type did not already mark a password.
        return containsAny(textSignals, PASSWORD_WORDS);
    }

    public final boolean isNewPasswordSignal(@NotNull FormFieldNode node, @NotNull String textSignals) {
        Intrinsics.checkNotNullParameter(node, "node");
        Intrinsics.checkNotNullParameter(textSignals, "textSignals");
        String[] autofillHints = node.getAutofillHints();
        if (autofillHints != null) {
            for (String autofillHint : autofillHints) {
                if (Intrinsics.areEqual(autofillHint, "newPassword")) {
                    return true;
                }
            }
        }
        List<Pair<String, String>> attributes = node.getHtmlAttributes();
        if (attributes != null) {
            for (Pair<String, String> attribute : attributes) {
                // Both the name and the value are compared exactly and case-sensitively, so
                // "New-Password" does not match here.
                if (Intrinsics.areEqual(attribute.getFirst(), "autocomplete") && Intrinsics.areEqual(attribute.getSecond(), "new-password")) {
                    return true;
                }
            }
        }
        // For example, a field hinted "Confirm password" matches both "password" and "confirm", so
        // it is a new-password field.
        return isPasswordSignal(node, textSignals) && containsAny(textSignals, NEW_PASSWORD_WORDS);
    }

    public final boolean isUsernameSignal(@NotNull FormFieldNode node, @NotNull String textSignals) {
        Intrinsics.checkNotNullParameter(node, "node");
        Intrinsics.checkNotNullParameter(textSignals, "textSignals");
        int variation = node.getInputType() & InputType.TYPE_MASK_VARIATION;
        // An email input type alone makes a username, whatever the text says.
        if ((node.getInputType() & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT && (variation == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS || variation == InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS)) {
            return true;
        }
        return containsAny(textSignals, USERNAME_WORDS);
    }

    /**
     * The lower-case type name from the node's default signals, or "" when it is UNKNOWN.
     */
    @NotNull
    public final String classify(@NotNull FormFieldNode node) {
        Intrinsics.checkNotNullParameter(node, "node");
        FormFieldType type = FormFieldClassifier.classifyWithDefault(node, "", 2, null);
        if (type == FormFieldType.UNKNOWN) {
            return "";
        }
        // For example, NEW_PASSWORD gives "new_password".
        String lower = type.name().toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(lower, "toLowerCase(...)");
        return lower;
    }

    public final boolean isNonEditableHint(@NotNull FormFieldNode node) {
        Intrinsics.checkNotNullParameter(node, "node");
        // True for every type except UNKNOWN, since classify returns an empty string only in that
        // case.
        return classify(node).length() != 0;
    }

    public final boolean isPhoneLike(@Nullable String text) {
        return containsAny(text, PHONE_WORDS);
    }

    public final boolean isSearchLike(@Nullable String text) {
        return containsAny(text, SEARCH_WORDS);
    }

    public final boolean isCaptchaLike(@Nullable String text) {
        return containsAny(text, CAPTCHA_WORDS);
    }

    // A password field, or a label that names a field which is never a username.
    public final boolean isNoiseLabel(@NotNull FormFieldNode node, @NotNull String label) {
        Intrinsics.checkNotNullParameter(node, "node");
        Intrinsics.checkNotNullParameter(label, "label");
        // The label is passed as the text signals, so a password input type makes any label noise.
        return isPasswordSignal(node, label) || containsAny(label, NOISE_WORDS);
    }

    /**
     * The score ranges from -20 to 30: a username signal adds 20, a text class adds 10, and a
     * number or phone class takes away 20. An email field labelled Email scores 30, a phone-class
     * field labelled account scores 0, and an unlabelled text field scores 10.
     */
    public final int usernameScore(@NotNull FormFieldNode node, @NotNull String label) {
        Intrinsics.checkNotNullParameter(node, "node");
        Intrinsics.checkNotNullParameter(label, "label");
        int score = isUsernameSignal(node, label) ? 20 : 0;
        int inputClass = node.getInputType() & InputType.TYPE_MASK_CLASS;
        if (inputClass == InputType.TYPE_CLASS_TEXT) {
            score += 10;
        } else if (inputClass == InputType.TYPE_CLASS_NUMBER || inputClass == InputType.TYPE_CLASS_PHONE) {
            score -= 20;
        }
        return score;
    }

    /**
     * The default signals of every node and the text of the nodes that are not text fields
     * (labels, buttons, titles), lower-cased in one string.
     */
    @NotNull
    public final String collectHints(@NotNull List<? extends FormFieldNode> nodes) {
        Intrinsics.checkNotNullParameter(nodes, "nodes");
        StringBuilder builder = new StringBuilder();
        for (FormFieldNode node : nodes) {
            builder.append(defaultTextSignals(node)).append(' ');
            String text = node.getText();
            if (!node.isTextField() && text != null) {
                builder.append(text).append(' ');
            }
        }
        String lower = builder.toString().toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(lower, "toLowerCase(...)");
        return lower;
    }

    @NotNull
    public final FormHint deriveFormHint(boolean hasUsername, boolean hasPassword, int editableCount, int usernameInputType, @NotNull String hints) {
        Intrinsics.checkNotNullParameter(hints, "hints");
        // Checks run in order and the first match wins. No editable field gives NONE even on a
        // signup page, and signup words beat a username-and-password pair, so a registration form
        // with both fields gives SIGNUP.
        if (editableCount == 0) {
            return FormHint.NONE;
        }
        if (containsAny(hints, SIGNUP_WORDS)) {
            return FormHint.SIGNUP;
        }
        if (hasUsername && hasPassword) {
            return FormHint.LOGIN;
        }
        if (hasPassword) {
            return FormHint.PASSWORD_STEP;
        }
        // A username alone counts only when it is the single editable field and has a text class.
        // A lone email field gives USERNAME_STEP, while a username next to another field without a
        // password, or a lone phone-class field, gives NONE.
        if (hasUsername && editableCount == 1 && (usernameInputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT) {
            return FormHint.USERNAME_STEP;
        }
        return FormHint.NONE;
    }

    /**
     * Words that mark a browser's address bar.
     */
    @NotNull
    public final List<String> keywords() {
        // Every call returns the same read-only list.
        return ADDRESS_BAR_WORDS;
    }
}
