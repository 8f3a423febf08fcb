package autofill;

import java.util.List;

import kotlin.Pair;

import org.jetbrains.annotations.Nullable;

// 表单字段节点的抽象接口。
public interface FormFieldNode {
    public abstract int getInputType();

    /**
     * Returns a FormFieldNode; whether that is this node or a new one depends on the
     * implementation. Null when the child at that index is unavailable.
     */
    @Nullable
    public abstract FormFieldNode setInputType(int i);

    public abstract boolean isFocused();

    /**
     * Each hint is a pair of strings. The list is null when the node gives none.
     */
    @Nullable
    public abstract List<Pair<String, String>> getHints();

    @Nullable
    public abstract String[] getOptions();

    @Nullable
    public abstract String getHint();

    public abstract boolean isTextField();

    @Nullable
    public abstract String getHtmlType();

    public abstract int getChildCount();

    @Nullable
    public abstract String getViewId();

    @Nullable
    public abstract String getValue();

    @Nullable
    public abstract String getClassName();

    @Nullable
    public abstract String getText();

    @Nullable
    public abstract String getContentDescription();
}
