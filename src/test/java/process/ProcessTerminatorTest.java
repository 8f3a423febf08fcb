/*
 * Starts a real sleep process, ends it through ProcessTerminator and checks that it is gone with a
 * non-zero exit status.
 */
package process;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class ProcessTerminatorTest {

    @Test
    public void processIsEndedForcibly() throws Exception {
        Process process = new ProcessBuilder("sleep", "60").start();
        int exit = ProcessTerminator.terminate(process).waitFor();
        assertFalse(process.isAlive());
        assertNotEquals(0, exit);
    }
}
