package autofill;

import java.util.List;

import kotlin.Pair;

import org.jetbrains.annotations.Nullable;

// 表单字段节点的抽象接口。
public interface FormFieldNode {
    public abstract int getInputType();

    /**
     * The child at that index, or null when it is unavailable.
     */
    @Nullable
    public abstract FormFieldNode getChild(int index);

    public abstract boolean isFocused();

    /**
     * Each HTML attribute as a name and value pair. The list is null when the node gives none.
     */
    @Nullable
    public abstract List<Pair<String, String>> getHtmlAttributes();

    @Nullable
    public abstract String[] getAutofillHints();

    @Nullable
    public abstract String getHint();

    public abstract boolean isTextField();

    @Nullable
    public abstract String getHtmlTag();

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
