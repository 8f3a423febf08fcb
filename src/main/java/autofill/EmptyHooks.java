/*
 * Offers a static hook method with an empty body that does nothing.
 */
package autofill;

/**
 * 空操作。
 */
public final class EmptyHooks {

    public static void noOp() {
    }
}
