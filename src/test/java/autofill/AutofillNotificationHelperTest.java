/*
 * Checks the notifications the autofill helper posts and the channel it prepares, running on
 * Robolectric's application context. Each test calls a helper method and then reads the result
 * back from the shadowed NotificationManager through posted. posted also asserts the channel, the
 * icon and the tap intent that every such notification must carry. title and text then pull the
 * visible strings from the notification extras for comparison with the string resources.
 */
package autofill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;

import com.keymepass.android.MainActivity;
import com.keymepass.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AutofillNotificationHelperTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = context.getSystemService(NotificationManager.class);

    private Notification posted(String pendingId) {
        // The id is 9000 plus the low 12 bits of the pending id's hash code, so it lies in
        // 9000..13095. For example, a hash ending in 0xABC gives 9000 + 2748 = 11748.
        Notification notification = shadowOf(manager).getNotification(9000 + (pendingId.hashCode() & 0xFFF));
        assertNotNull(notification);
        assertEquals("keyme_autofill_save_v2", notification.getChannelId());
        assertEquals(R.drawable.ic_notification, notification.getSmallIcon().getResId());
        // The shadow returns the Intent wrapped inside the PendingIntent, so the asserts below
        // check what a tap would actually start.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // The default is false, so a missing extra fails the assertion instead of passing
        // silently.
        assertTrue(intent.getBooleanExtra(AutofillNotificationHelper.EXTRA_TRIGGER_CHANGE_PASSWORD_CHECK, false));
        assertEquals(pendingId, intent.getStringExtra(AutofillNotificationHelper.EXTRA_CHANGE_PASSWORD_PENDING_ID));
        return notification;
    }

    private static String title(Notification notification) {
        // If the title extra is missing, getCharSequence gives null and toString throws, which
        // fails the test.
        return notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    private static String text(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void bindContextNotificationOpensMainActivityWithThePendingId() {
        AutofillNotificationHelper.INSTANCE.showBindContextNotification(context, "pending-1", "Bank");
        Notification notification = posted("pending-1");
        assertEquals(context.getString(R.string.bind_context_notification_title, "Bank"), title(notification));
        // The equality above only compares against the same formatted resource, so this confirms
        // the label really appears in the title.
        assertTrue(title(notification).contains("Bank"));
        assertEquals(context.getString(R.string.bind_context_notification_text), text(notification));
    }

    @Test
    public void changePasswordNotificationTitleFollowsTheSource() {
        AutofillNotificationHelper.INSTANCE.showChangePasswordNotification(context, "p-save", "Mail", "save");
        Notification saved = posted("p-save");
        assertEquals(context.getString(R.string.change_password_notification_title_save, "Mail"), title(saved));
        assertEquals(context.getString(R.string.change_password_notification_text), text(saved));

        // Passing mask 8 makes the helper ignore the "save" argument and use its default source.
        // The assertion shows that the default gives the fill title.
        AutofillNotificationHelper.showChangePasswordNotificationWithDefaults(AutofillNotificationHelper.INSTANCE, context, "p-fill", "Mail", "save", 8, null);
        assertEquals(context.getString(R.string.change_password_notification_title_fill, "Mail"), title(posted("p-fill")));
    }

    @Test
    public void ensureChannelReplacesTheLegacyChannel() {
        // The legacy channel is created first, so ensureChannel has an old channel to delete.
        manager.createNotificationChannel(new NotificationChannel(AutofillNotificationHelper.LEGACY_CHANNEL_ID, "old", NotificationManager.IMPORTANCE_DEFAULT));
        AutofillNotificationHelper.INSTANCE.ensureChannel(context);
        NotificationChannel channel = manager.getNotificationChannel(AutofillNotificationHelper.CHANNEL_ID_V2);
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
        assertEquals(context.getString(R.string.autofill_save_channel_name), channel.getName().toString());
        assertNull(manager.getNotificationChannel(AutofillNotificationHelper.LEGACY_CHANNEL_ID));
    }
}
