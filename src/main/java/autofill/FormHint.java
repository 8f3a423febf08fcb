/*
 * Kinds of form context. Each constant's text is its name in lower case, such as password_step for
 * PASSWORD_STEP, and getText returns it.
 */
package autofill;

import org.jetbrains.annotations.NotNull;

/**
 * 表单上下文提示，由 {@link SignalAnalyzer#deriveFormHint} 给出；text 为传给 Dart 侧的小写文本。
 */
public enum FormHint {
    NONE("none"),
    LOGIN("login"),
    SIGNUP("signup"),
    PASSWORD_STEP("password_step"),
    USERNAME_STEP("username_step");

    @NotNull
    public final String text;

    FormHint(String text) {
        this.text = text;
    }

    @NotNull
    public final String getText() {
        return this.text;
    }
}
