/*
 * Exposes a single static method that does nothing when called.
 */
package autofill;

/**
 * 空操作。
 */
public final class EmptyActions {

    public static void noOp() {
    }
}
