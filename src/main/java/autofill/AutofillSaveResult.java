/*
 * Immutable pair of a required status string and an optional entry id, with value-based equality,
 * hashing and string form; copy and copyWithDefaults build changed instances.
 */
package autofill;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.Intrinsics;

public final class AutofillSaveResult {
    @NotNull
    public final String status;
    
    @Nullable
    public final String entryId;

    public AutofillSaveResult(@NotNull String status, @Nullable String entryId) {
        Intrinsics.checkNotNullParameter(status, "status");
        this.status = status;
        this.entryId = entryId;
    }

    @NotNull
    public final String getStatus() {
        return this.status;
    }

    @Nullable
    public final String getEntryId() {
        return this.entryId;
    }

    @NotNull
    public final AutofillSaveResult copy(@NotNull String status, @Nullable String entryId) {
        Intrinsics.checkNotNullParameter(status, "status");
        return new AutofillSaveResult(status, entryId);
    }

    /**
     * Bit 1 of mask keeps the receiver's status and bit 2 keeps its entry id; otherwise the passed
     * value is used, and marker is ignored. Example: mask 2 with status "saved" gives a result
     * with status "saved" and the receiver's entry id.
     */
    public static AutofillSaveResult copyWithDefaults(AutofillSaveResult result, String status, String entryId, int mask, Object marker) {
        return result.copy((mask & 1) != 0 ? result.status : status, (mask & 2) != 0 ? result.entryId : entryId);
    }

    @NotNull
    public String toString() {
        return "AutofillSaveResult(status=" + this.status + ", entryId=" + this.entryId + ")";
    }

    public int hashCode() {
        // Consistent with equals: results with equal status and entry id hash alike, and a null
        // entry id contributes 0.
        return (this.status.hashCode() * 31) + (this.entryId == null ? 0 : this.entryId.hashCode());
    }

    public boolean equals(@Nullable Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof AutofillSaveResult)) {
            return false;
        }
        AutofillSaveResult autofillSaveResult = (AutofillSaveResult) other;
        if (!Intrinsics.areEqual(this.status, autofillSaveResult.status)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.entryId, autofillSaveResult.entryId)) {
            return false;
        }
        return true;
    }

    /**
     * Returns the same field as getEntryId, just as getStatusValue returns the same field as
     * getStatus.
     */
    @Nullable
    public final String getEntryIdValue() {
        return this.entryId;
    }

    @NotNull
    public final String getStatusValue() {
        return this.status;
    }
}
