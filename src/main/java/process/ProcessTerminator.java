/*
 * Forcibly ends a process and returns the handle that destroyForcibly gives back.
 */
package process;

public final class ProcessTerminator {
    public static Process terminate(Process process) {
        return process.destroyForcibly();
    }
}
