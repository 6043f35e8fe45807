/*
 * Hosts the native game: onCreate stores the activity as a static instance, loads the native
 * library and starts a looper thread that runOnGLThread posts to in order. The other public
 * methods show dialogs, report app details, open links, the store and mail, and set or clear
 * local-notification alarms through a counter kept in preferences. Lifecycle calls forward to the
 * ad and share singletons, so onResume is where ShareKit learns that a share sheet was left.
 */
package com.belvirex.JewelMerge;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.widget.Toast;

import java.io.File;

/**
 * The game's activity. The native game runs its frames on the GL thread; callbacks into native
 * code are posted there with runOnGLThread, while dialogs and other UI work run on the UI thread.
 */
public class JewelMerge extends Activity {
    static final String PRIVACY_POLICY_URL = "https://www.belvirex.com/privacy-policy.html";
    static final String TERMS_OF_SERVICE_URL = "https://www.belvirex.com/terms-of-service.html";
    static final String PUBLISHER_NAME = "Belvirex";
    private static final String STORE_APP_URL = "market://details?id=";
    private static final String STORE_WEB_URL = "https://play.google.com/store/apps/details?id=";

    /**
     * Set in onCreate; sharedInstance returns it, and it stays null until the first onCreate.
     */
    private static JewelMerge instance;

    HandlerThread glThread;
    private Handler glHandler;
    private ProgressDialog waitingScreen;

    public static JewelMerge sharedInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        // The native library is loaded before the thread starts, so native methods can be resolved
        // as soon as the activity exists.
        System.loadLibrary("game");
        // A dedicated looper thread serves as the GL thread; glHandler posts onto it, so
        // runOnGLThread runs tasks one at a time in posting order.
        glThread = new HandlerThread("GLThread");
        glThread.start();
        glHandler = new Handler(glThread.getLooper());
    }

    @Override
    protected void onPause() {
        super.onPause();
        AdManager.getInstance().pauseBanner(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdManager.getInstance().resumeBanner(this);
        ShareKit.getInstance().onReturnFromShare();
    }

    @Override
    protected void onDestroy() {
        AdManager.getInstance().destroyAds(this);
        // quitSafely lets tasks that are already due finish and then stops the thread; tasks
        // posted after this are dropped.
        glThread.quitSafely();
        super.onDestroy();
    }

    public void runOnGLThread(Runnable runnable) {
        glHandler.post(runnable);
    }

    public void showAlert(String title, String message, String okButtonTitle) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(okButtonTitle, null).create().show();
    }

    public void showWaitingScreen(String text) {
        // Dismissing first keeps at most one waiting dialog, so a second call replaces the text
        // instead of stacking dialogs.
        dismissWaitingScreen();
        waitingScreen = new ProgressDialog(this);
        waitingScreen.setMessage(text);
        waitingScreen.setCancelable(false);
        waitingScreen.show();
    }

    public void dismissWaitingScreen() {
        if (waitingScreen != null) {
            waitingScreen.dismiss();
            waitingScreen = null;
        }
    }

    public String getAppName() {
        return getApplicationInfo().loadLabel(getPackageManager()).toString();
    }

    public String getAppVersion() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public String getPackageID() {
        return getPackageName();
    }

    public void openUrl(String url) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The store app's page when a store app can open it, else the same page on the web.
     */
    public void openAppStore(String appId) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_APP_URL + appId));
        // resolveActivity checks for a handler of the market: address first, so devices without a
        // store app fall back to the web page instead of throwing.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            openUrl(STORE_WEB_URL + appId);
        }
    }

    public void openRateUrl() {
        openAppStore(getPackageName());
    }

    public void openMoreGames() {
        openUrl("https://play.google.com/store/apps/developer?id=" + PUBLISHER_NAME);
    }

    public void openGDPRPrivacyPolicyUrl() {
        openUrl(PRIVACY_POLICY_URL);
    }

    public void openGDPRTermsOfServicesUrl() {
        openUrl(TERMS_OF_SERVICE_URL);
    }

    public void openSupportMail(String subject, String body, String recipient, String attachPath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{recipient});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        // The file is attached only when the path is non-empty and exists; otherwise the mail
        // opens with just the text.
        if (attachPath != null && attachPath.length() > 0 && new File(attachPath).exists()) {
            intent.putExtra(Intent.EXTRA_STREAM, AttachmentProvider.uriFor(this, new File(attachPath)));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each alarm gets the next request code, counted in preferences so that
     * cancelAllLocalNotifications can cancel every one of them, also after a restart.
     */
    public void scheduleLocalNotification(double minutesFromNow, String text) {
        SharedPreferences prefs = getSharedPreferences("notifications", Context.MODE_PRIVATE);
        // The counter is read and bumped before scheduling, so every alarm gets a distinct request
        // code: with a stored count of 3, this alarm uses code 3 and leaves 4.
        int requestCode = prefs.getInt("count", 0);
        prefs.edit().putInt("count", requestCode + 1).apply();
        Intent intent = new Intent(this, LocalNotificationReceiver.class).putExtra(LocalNotificationReceiver.EXTRA_TEXT, text);
        // Distinct request codes keep the PendingIntents apart, since the platform ignores extras
        // when matching intents; FLAG_UPDATE_CURRENT matters only if a code is reused.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // Minutes become milliseconds with the fraction cut off: 1.5 minutes gives 90000 ms, and
        // 0.00001 minutes gives 0, so the alarm fires at once.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (long) (minutesFromNow * 60000), pendingIntent);
    }

    public void cancelAllLocalNotifications() {
        SharedPreferences prefs = getSharedPreferences("notifications", Context.MODE_PRIVATE);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // Walks codes count-1 down to 0, the same range scheduleLocalNotification handed out; a
        // count of 0 skips the loop.
        for (int requestCode = prefs.getInt("count", 0) - 1; requestCode >= 0; requestCode--) {
            Intent intent = new Intent(this, LocalNotificationReceiver.class);
            // A bare intent matches the scheduled one because extras are not part of the match;
            // FLAG_NO_CREATE gives null for codes with no live PendingIntent, and those are
            // skipped.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, requestCode, intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
            if (pendingIntent != null) {
                alarmManager.cancel(pendingIntent);
                pendingIntent.cancel();
            }
        }
        // The counter resets only after every code has been tried, and cancelAll also removes
        // notifications that are already posted.
        prefs.edit().putInt("count", 0).apply();
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    public void gameExit() {
        finish();
    }

    public String getImageAlbumFolderPath() {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), getAppName());
        // mkdirs returns false when the folder exists or cannot be made; the path is returned
        // either way.
        folder.mkdirs();
        return folder.getAbsolutePath();
    }

    public void didSaveImageToAlbum(String path) {
        MediaScannerConnection.scanFile(this, new String[]{path}, null, null);
        runOnGLThread(() -> LDJniHelper.didSaveImageToAlbum());
    }

    public void saveImageToAlbumFailed(String path) {
        Toast.makeText(this, LDJniHelper.getLocalizedString("SaveImageFailed", "Text/LDLocalizedText.plist"), Toast.LENGTH_SHORT).show();
    }

    /**
     * Where the game writes the image it shares.
     */
    public String getShareImageFilePath() {
        // The file lies in private storage, so share targets read it through AttachmentProvider's
        // content address.
        return new File(getFilesDir(), "share_image.png").getAbsolutePath();
    }
}
