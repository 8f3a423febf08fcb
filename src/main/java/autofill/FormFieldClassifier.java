/*
 * Gives a form field exactly one type by asking the shared SignalAnalyzer a series of yes/no
 * questions and stopping at the first one that holds.
 */
package autofill;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

/**
 * 表单字段分类：按新密码、密码、用户名的顺序检查 {@link SignalAnalyzer} 的信号，
 * 都不命中时返回 {@link FormFieldType#UNKNOWN}。
 */
public final class FormFieldClassifier {

    @NotNull
    public static FormFieldType classify(@NotNull FormFieldNode node, @NotNull String textSignals) {
        Intrinsics.checkNotNullParameter(node, "node");
        Intrinsics.checkNotNullParameter(textSignals, "textSignals");
        SignalAnalyzer analyzer = SignalAnalyzer.INSTANCE;
        // Order is the tie-break: a field with both new-password and password signals comes out
        // NEW_PASSWORD, and username is tested last so any password signal wins over it.
        if (analyzer.isNewPasswordSignal(node, textSignals)) {
            return FormFieldType.NEW_PASSWORD;
        }
        if (analyzer.isPasswordSignal(node, textSignals)) {
            return FormFieldType.PASSWORD;
        }
        if (analyzer.isUsernameSignal(node, textSignals)) {
            return FormFieldType.USERNAME;
        }
        return FormFieldType.UNKNOWN;
    }

    /**
     * 掩码第 2 位置位时忽略传入的 {@code textSignals}，改用节点的默认文本信号。
     */
    public static FormFieldType classifyWithDefault(FormFieldNode node, String textSignals, int mask, Object marker) {
        // Example: mask 3 gives 3 & 2 = 2, so the node's default signals replace textSignals; mask
        // 1 gives 0, and the caller's text is used.
        return classify(node, (mask & 2) != 0 ? SignalAnalyzer.INSTANCE.defaultTextSignals(node) : textSignals);
    }
}
