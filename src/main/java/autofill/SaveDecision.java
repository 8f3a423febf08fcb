package autofill;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A save decision: its action, the reason, and the matched entry id, null by default.
 */
public final class SaveDecision {
    @NotNull
    public final SaveAction action;
    @NotNull
    public final String reason;
    @Nullable
    public final String matchedEntryId;

    public SaveDecision(@NotNull SaveAction action, @NotNull String reason, @Nullable String matchedEntryId) {
        Intrinsics.checkNotNullParameter(action, "action");
        Intrinsics.checkNotNullParameter(reason, "reason");
        this.action = action;
        this.reason = reason;
        this.matchedEntryId = matchedEntryId;
    }

    // Default-argument bridge: bit 4 of the mask gives matchedEntryId its default, null.
    public SaveDecision(SaveAction action, String reason, String matchedEntryId, int mask, DefaultConstructorMarker marker) {
        this(action, reason, (mask & 4) != 0 ? null : matchedEntryId);
    }

    @NotNull
    public final SaveAction getAction() {
        return this.action;
    }

    @NotNull
    public final String getReason() {
        return this.reason;
    }
}
