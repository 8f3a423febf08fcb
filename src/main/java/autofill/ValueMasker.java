package autofill;

import pn.NotNull;
import pn.Nullable;
import tj.k0_2;
import tj.w0_2;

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
        if (value.length() <= 2) return k0_2.v2("*", value.length()) + "(len=" + value.length() + ")";
        return w0_2.x7(value) + k0_2.v2("*", value.length() - 2) + w0_2.W7(value) + "(len=" + value.length() + ")";
    }
}
