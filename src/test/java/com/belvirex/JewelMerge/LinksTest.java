/*
 * Checks where each link call on LDJniHelper leads: web and store pages, the market link when an
 * app resolves it, a support mail whose attachment is served through the app's content provider,
 * and local notifications scheduled through AlarmManager and posted through NotificationManager.
 */
package com.belvirex.JewelMerge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSystem;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class LinksTest extends GameTestBase {
    /**
     * Runs one helper call, settles, and returns the data of the newest started activity;
     * getNextStartedActivity takes it off Robolectric's queue, so each call sees its own intent,
     * and a call that starts nothing fails with a NullPointerException.
     */
    private String opens(Runnable call) {
        call.run();
        settle();
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    @Test
    public void linksOpenTheirPages() {
        assertEquals("https://example.com/news", opens(() -> LDJniHelper.openUrl("https://example.com/news")));
        assertEquals(JewelMerge.PRIVACY_POLICY_URL, opens(LDJniHelper::openGDPRPrivacyPolicyUrl));
        assertEquals(JewelMerge.TERMS_OF_SERVICE_URL, opens(LDJniHelper::openGDPRTermsOfServicesUrl));
        // These are Google Play's https pages because no app resolves the market scheme in this
        // test; the rate page is the details page for the game's own package.
        assertEquals("https://play.google.com/store/apps/developer?id=Belvirex", opens(LDJniHelper::showMoreGamesPage));
        assertEquals("https://play.google.com/store/apps/details?id=com.other.game", opens(() -> LDJniHelper.openAppStore("com.other.game")));
        assertEquals("https://play.google.com/store/apps/details?id=com.belvirex.JewelMerge", opens(LDJniHelper::openRateUrl));
    }

    @Test
    public void storePagesOpenInTheStoreAppWhenOneTakesThem() {
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.other.game"));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = "store";
        info.activityInfo.name = "Store";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(store, info);
        assertEquals("market://details?id=com.other.game", opens(() -> LDJniHelper.openAppStore("com.other.game")));
    }

    @Test
    public void supportMailAttachesOnlyAnExistingFile() throws Exception {
        File log = new File(activity.getFilesDir(), "log.txt");
        try (FileWriter writer = new FileWriter(log)) {
            writer.write("log");
        }
        LDJniHelper.openSupportMail("Help", "It broke", "support@example.com", log.getPath());
        settle();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"support@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Help", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("It broke", mail.getStringExtra(Intent.EXTRA_TEXT));
        Uri attachment = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file goes out as a content URI under the authority
        // com.belvirex.JewelMerge.attachments followed by its absolute path, with read permission
        // granted, and reading it back through the resolver must give the written "log".
        assertEquals("content://com.belvirex.JewelMerge.attachments" + log.getAbsolutePath(), attachment.toString());
        assertTrue((mail.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream in = activity.getContentResolver().openInputStream(attachment)) {
            assertEquals("log", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        // A path to no file still sends the mail, only without EXTRA_STREAM.
        LDJniHelper.openSupportMail("Help", "It broke", "support@example.com", log.getPath() + ".missing");
        settle();
        assertFalse(shadowOf(activity).getNextStartedActivity().hasExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void notificationsAreScheduledPostedAndCancelled() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        ShadowNotificationManager notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
        long now = ShadowSystem.currentTimeMillis();
        // The delay counts in minutes: 30 must trigger at now + 30 × 60000 = 1,800,000 ms, within
        // 5000 ms, and 60 adds a second alarm.
        LDJniHelper.scheduleLocalNotification(30, "Your gems are ready");
        LDJniHelper.scheduleLocalNotification(60, "Come back");
        settle();
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(2, scheduled.size());
        assertTrue(Math.abs(scheduled.get(0).getTriggerAtMs() - now - 30 * 60000) < 5000);
        // Firing the first alarm posts its notification, whose text sits in the "android.text"
        // extra; cancelling afterwards must clear both the remaining alarms and the posted
        // notification.
        alarms.fireAlarm(scheduled.get(0));
        settle();
        assertEquals("Your gems are ready", notifications.getAllNotifications().get(0).extras.getString("android.text"));
        LDJniHelper.cancelAllLocalNotifications();
        settle();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(0, notifications.size());
    }
}
