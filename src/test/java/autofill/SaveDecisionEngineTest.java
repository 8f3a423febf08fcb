/*
 * Checks the save decision engine. An empty or null password is skipped with "password_empty".
 * Otherwise the decision proceeds with "need_flutter_decision" when a fill event recorded by
 * FillEventRecorder matches the package or the registrable domain, and gives "no_entry" when none
 * does.
 */
package autofill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SaveDecisionEngineTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SaveDecisionEngine engine = SaveDecisionEngine.INSTANCE;

    @Test
    public void emptyPasswordIsSkipped() {
        SaveDecision decision = engine.decide(context, "com.example.app", null, "bob", "");
        assertEquals(SaveAction.SKIP, decision.getAction());
        assertEquals("password_empty", decision.getReason());
        assertNull(decision.matchedEntryId);
        assertEquals(SaveAction.SKIP, engine.decide(context, "com.example.app", null, "bob", null).getAction());
    }

    @Test
    public void passwordProceedsByTheRecordedEntries() {
        // No fills have been recorded yet, so there is nothing to match.
        assertEquals("no_entry", engine.decide(context, "com.example.app", "login.example.com", "bob", "pw").getReason());
        // This fill has no domain, so only its package can match later.
        FillEventRecorder.instance.recordFill(context, "e1", "", "com.example.app");
        FillEventRecorder.instance.recordFill(context, "e2", "bank.example.com.au", "com.android.chrome");
        SaveDecision byPackage = engine.decide(context, "com.example.app", null, "bob", "pw");
        assertEquals(SaveAction.PROCEED, byPackage.getAction());
        assertEquals("need_flutter_decision", byPackage.getReason());
        // login.example.com.au shares the registrable domain example.com.au with the recorded
        // bank.example.com.au, so an unrelated package still matches.
        assertEquals("need_flutter_decision", engine.decide(context, "org.other", "login.example.com.au", "bob", "pw").getReason());
        // other.com.au has a different registrable domain, so nothing matches.
        assertEquals("no_entry", engine.decide(context, "org.other", "other.com.au", "bob", "pw").getReason());
        // Chrome matches the recorded package, yet the differing domain gives no match. A browser
        // package alone is not enough.
        assertEquals("no_entry", engine.decide(context, "com.android.chrome", "forum.other.org", "bob", "pw").getReason());
    }

}
