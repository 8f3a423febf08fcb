/*
 * Turns a possibly secret string into a loggable form that shows at most its first and last
 * characters plus its true length.
 */
package autofill;

import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 掩码字符串：保留首尾字符，中间用星号。结果中的 {@code len=} 是真实长度。
 */
public final class ValueMasker {

    @NotNull
    public static final ValueMasker INSTANCE = new ValueMasker();

    @NotNull
    public String mask(@Nullable String value) {
        if (value == null) return "null";
        if (value.length() == 0) return "(empty)";
        // Two or fewer characters are fully starred, because keeping both ends would show the
        // whole value: "ab" gives **(len=2), while "abc" gives a*c(len=3).
        if (value.length() <= 2) return StringsKt.repeat("*", value.length()) + "(len=" + value.length() + ")";
        return StringsKt.first(value) + StringsKt.repeat("*", value.length() - 2) + StringsKt.last(value) + "(len=" + value.length() + ")";
    }
}
