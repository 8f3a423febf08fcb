/*
 * Builds a SaveInfo.Builder from a save data type and the autofill ids required for saving.
 */
package autofill;

import android.service.autofill.SaveInfo;
import android.view.autofill.AutofillId;

/**
 * 创建 SaveInfo.Builder 的 Java 辅助类。
 */
public final class SaveInfoFactory {

    public static SaveInfo.Builder createBuilder(int type, AutofillId[] requiredIds) {
        return new SaveInfo.Builder(type, requiredIds);
    }
}
