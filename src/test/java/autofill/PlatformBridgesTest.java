/*
 * Checks the thin factories over Android's fill-response, save-info and inline-presentation
 * classes, and the broadcaster for pending changes. Results are read back through the platform
 * getters and the shadowed application's broadcast list.
 */
package autofill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.slice.Slice;
import android.app.slice.SliceSpec;
import android.content.Intent;
import android.net.Uri;
import android.service.autofill.InlinePresentation;
import android.service.autofill.SaveInfo;
import android.util.Size;
import android.view.autofill.AutofillId;
import android.widget.inline.InlinePresentationSpec;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlatformBridgesTest {

    @Test
    public void responseBuildersAndPresentationsComeFromThePlatform() {
        assertNotNull(FillResponseFactory.newBuilder());
        SaveInfo info = SaveInfoFactory.createBuilder(SaveInfo.SAVE_DATA_TYPE_PASSWORD, new AutofillId[]{new AutofillId(5)}).build();
        assertEquals(SaveInfo.SAVE_DATA_TYPE_PASSWORD, info.getType());
        Slice slice = new Slice.Builder(Uri.parse("content://keyme/entry"), new SliceSpec("entry", 1)).build();
        // The minimum size is 10x10 and the maximum is 100x50. The same spec object must come back
        // from the presentation.
        InlinePresentationSpec spec = new InlinePresentationSpec.Builder(new Size(10, 10), new Size(100, 50)).build();
        // Passing true asks for a pinned presentation, which the next assertion confirms.
        InlinePresentation presentation = InlinePresentationFactory.createInlinePresentation(slice, spec, true);
        assertTrue(presentation.isPinned());
        assertEquals(spec, presentation.getInlinePresentationSpec());
    }

    @Test
    public void pendingChangeIsBroadcastToTheAppOnly() {
        Application app = RuntimeEnvironment.getApplication();
        PendingSignalBroadcaster.INSTANCE.broadcastPendingChanged(app);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Exactly one broadcast is sent for one call.
        assertEquals(1, sent.size());
        assertEquals("com.keyme.app.PENDING_CHANGED", sent.get(0).getAction());
        // Setting the package on the intent limits delivery to components of this app.
        assertEquals(app.getPackageName(), sent.get(0).getPackage());
    }
}
