package bridge;

/**
 * Bridge handed to {@link app.engine.callbacks.PlatformCallbacks#setBridge}; it declares no members
 * of its own.
 */
public interface EngineBridge {
}
