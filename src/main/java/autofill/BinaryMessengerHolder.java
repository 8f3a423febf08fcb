/*
 * Process-wide slot for a Flutter BinaryMessenger that is null until set and cleared by setting
 * null; the volatile field makes a messenger set on one thread visible to readers on other
 * threads.
 */
package autofill;

import io.flutter.plugin.common.BinaryMessenger;

import org.jetbrains.annotations.Nullable;

public final class BinaryMessengerHolder {

    @Nullable
    public static volatile BinaryMessenger binaryMessenger;

    @Nullable
    public final BinaryMessenger getBinaryMessenger() {
        return binaryMessenger;
    }

    public final void setBinaryMessenger(@Nullable BinaryMessenger messenger) {
        binaryMessenger = messenger;
    }

    @org.jetbrains.annotations.NotNull
    public static final BinaryMessengerHolder INSTANCE = new BinaryMessengerHolder();
}
