/*
 * Returns a fresh, empty FillResponse.Builder on every call, so no builder state is shared between
 * callers.
 */
package autofill;

import android.service.autofill.FillResponse;

/**
 * 创建新的 {@link FillResponse.Builder}。
 */
public final class FillResponseFactory {

    public static FillResponse.Builder newBuilder() {
        return new FillResponse.Builder();
    }
}
