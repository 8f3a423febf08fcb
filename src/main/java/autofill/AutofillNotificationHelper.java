/*
 * Posts high-priority notifications that open MainActivity with a flag asking it to run a
 * password-change check for a given pending id. Both show methods first call ensureChannel, which
 * creates the v2 channel once and then removes the legacy one. They then build an intent carrying
 * the trigger flag and pending id, wrap it in an immutable PendingIntent and post it under an id
 * derived from the pending id. The two differ only in title and log text, and the change-password
 * one picks its title from the source value. The helper keeps no state of its own; everything
 * lives in the notification system.
 */
package autofill;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.keymepass.android.MainActivity;
import com.keymepass.android.R;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class AutofillNotificationHelper {
    @NotNull
    public static final String LOG_TAG = "KeyMePassAutofill";
    @NotNull
    public static final String CHANNEL_ID_V2 = "keyme_autofill_save_v2";
    @NotNull
    public static final String LEGACY_CHANNEL_ID = "keyme_autofill_save";
    /**
     * Notification ids run from 9000 to 13095, because the low 12 bits of the pending id's hash (0
     * to 4095) are added to this base.
     */
    public static final int NOTIFICATION_ID_BASE = 9000;
    @NotNull
    public static final String EXTRA_TRIGGER_CHANGE_PASSWORD_CHECK = "extra_trigger_change_password_check";
    @NotNull
    public static final String EXTRA_CHANGE_PASSWORD_PENDING_ID = "extra_change_password_pending_id";
    @NotNull
    public static final AutofillNotificationHelper INSTANCE = new AutofillNotificationHelper();

    // Uses "fill" as source when bit 8 of the mask is set.
    public static void showChangePasswordNotificationWithDefaults(AutofillNotificationHelper helper, Context context, String pendingId, String appDisplayName, String source, int mask, Object marker) {
        // The other bits of mask and the marker argument have no effect on the result.
        helper.showChangePasswordNotification(context, pendingId, appDisplayName, (mask & 8) != 0 ? "fill" : source);
    }

    public final void ensureChannel(@NotNull Context context) {
        // Channels exist only from API 26; on earlier versions NotificationCompat ignores the
        // channel id and no channel is needed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            return;
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        if (notificationManager == null)
            return;
        NotificationChannel existing = notificationManager.getNotificationChannel(CHANNEL_ID_V2);
        // An existing v2 channel ends the method here, so the legacy cleanup below runs only on
        // the call that creates v2.
        if (existing != null)
            return;
        String channelName = context.getString(R.string.autofill_save_channel_name);
        // The platform keeps a channel's importance, sound and vibration once it is created, so
        // these settings take effect only when the channel is first made. The vibration pattern
        // waits 0 ms, vibrates 250, pauses 200 and vibrates 250.
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID_V2, channelName, NotificationManager.IMPORTANCE_HIGH);
        channel.setDescription(context.getString(R.string.autofill_save_channel_description));
        channel.enableVibration(true);
        channel.setVibrationPattern(new long[]{0L, 250L, 200L, 250L});
        channel.enableLights(true);
        channel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build());
        channel.setBypassDnd(false);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        notificationManager.createNotificationChannel(channel);
        // Deleting the legacy channel right after creating v2 leaves the app with a single save
        // channel.
        NotificationChannel existingLegacy = notificationManager.getNotificationChannel(LEGACY_CHANNEL_ID);
        if (existingLegacy != null) {
            notificationManager.deleteNotificationChannel(LEGACY_CHANNEL_ID);
            Log.i(LOG_TAG, "AutofillNotificationHelper: removed legacy channel id=keyme_autofill_save");
        }
        Log.i(LOG_TAG, "AutofillNotificationHelper: channel created id=keyme_autofill_save_v2 importance=HIGH");
    }

    public final void showBindContextNotification(@NotNull Context context, @NotNull String pendingId, @NotNull String appDisplayName) {
        ensureChannel(context);

        Intent intent = new Intent(context, MainActivity.class);
        // NEW_TASK lets the activity start from a non-activity context. SINGLE_TOP hands the
        // intent to a MainActivity already on top instead of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(EXTRA_TRIGGER_CHANGE_PASSWORD_CHECK, true);
        intent.putExtra(EXTRA_CHANGE_PASSWORD_PENDING_ID, pendingId);

        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        // The request code is the pending id's hash, so equal pending ids share one PendingIntent,
        // and FLAG_UPDATE_CURRENT swaps in the latest extras. FLAG_IMMUTABLE keeps the receiver
        // from altering the intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, pendingId.hashCode(), intent, flags);

        String title = context.getString(R.string.bind_context_notification_title, appDisplayName);
        String text = context.getString(R.string.bind_context_notification_text);

        Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID_V2).setSmallIcon(R.drawable.ic_notification).setContentTitle(title).setContentText(text).setPriority(NotificationCompat.PRIORITY_HIGH).setCategory(NotificationCompat.CATEGORY_REMINDER).setVisibility(NotificationCompat.VISIBILITY_PUBLIC).setDefaults(NotificationCompat.DEFAULT_ALL).setAutoCancel(true).setContentIntent(pendingIntent).build();

        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        // The notification is already built at this point; with no manager it is dropped and only
        // a warning is logged.
        if (notificationManager == null) {
            Log.w(LOG_TAG, "AutofillNotificationHelper: NotificationManager unavailable");
            return;
        }
        // Both show methods use this formula, so for one pending id a change-password notification
        // replaces a bind-context one and vice versa. Different pending ids whose hashes share the
        // low 12 bits also map to the same notification.
        int notificationId = NOTIFICATION_ID_BASE + (pendingId.hashCode() & 0xFFF);
        notificationManager.notify(notificationId, notification);
        Log.i(LOG_TAG, "AutofillNotificationHelper: posted bind-context notification pendingId=" + pendingId + " app=" + appDisplayName);
    }

    public final void showChangePasswordNotification(@NotNull Context context, @NotNull String pendingId, @NotNull String appDisplayName, @NotNull String source) {
        ensureChannel(context);

        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(EXTRA_TRIGGER_CHANGE_PASSWORD_CHECK, true);
        intent.putExtra(EXTRA_CHANGE_PASSWORD_PENDING_ID, pendingId);

        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        PendingIntent pendingIntent = PendingIntent.getActivity(context, pendingId.hashCode(), intent, flags);

        // Only the exact string "save" picks the save title; "fill" and every other value get the
        // fill title.
        int titleRes = Intrinsics.areEqual(source, "save") ? R.string.change_password_notification_title_save : R.string.change_password_notification_title_fill;
        String title = context.getString(titleRes, appDisplayName);
        String text = context.getString(R.string.change_password_notification_text);

        Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID_V2).setSmallIcon(R.drawable.ic_notification).setContentTitle(title).setContentText(text).setPriority(NotificationCompat.PRIORITY_HIGH).setCategory(NotificationCompat.CATEGORY_REMINDER).setVisibility(NotificationCompat.VISIBILITY_PUBLIC).setDefaults(NotificationCompat.DEFAULT_ALL).setAutoCancel(true).setContentIntent(pendingIntent).build();

        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        if (notificationManager == null) {
            Log.w(LOG_TAG, "AutofillNotificationHelper: NotificationManager unavailable");
            return;
        }
        int notificationId = NOTIFICATION_ID_BASE + (pendingId.hashCode() & 0xFFF);
        notificationManager.notify(notificationId, notification);
        Log.i(LOG_TAG, "AutofillNotificationHelper: posted change-password notification pendingId=" + pendingId + " app=" + appDisplayName);
    }
}
