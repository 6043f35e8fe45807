/*
 * Drives the game activity that the base test class starts, through LDJniHelper's static calls,
 * and checks what Android shows or starts in answer: alerts, the banner, the waiting screen, the
 * rate page, finishing, album scans, toasts and app info. Each call is followed by settle() before
 * its effect is asserted. Calls back to the game are read in order from NativeGame.callbacks,
 * which collects them across a test.
 */
package com.belvirex.JewelMerge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

public class JewelMergeTest extends GameTestBase {
    @Test
    public void startsAndShowsTheGamesAlert() {
        // The started activity must be the instance JewelMerge.sharedInstance() hands out, and its
        // glThread must already be running before any helper call.
        assertSame(activity, JewelMerge.sharedInstance());
        assertTrue(activity.glThread.isAlive());
        LDJniHelper.showAlert("Hello", "Welcome", "OK");
        settle();
        // dialog() describes the shown dialog as its type, then title, message and buttons, so the
        // three arguments come back as title "Hello", message "Welcome" and one "OK" button.
        assertEquals("AlertDialog [\"Hello\", \"Welcome\", button \"OK\"]", dialog());
    }

    @Test
    public void destroyReleasesTheBanner() throws InterruptedException {
        // The ad SDK is marked initialized before the banner is asked for, and the test then
        // requires the banner to be displaying.
        AdManager.setSdkInitialized(true);
        LDJniHelper.showBannerAd();
        settle();
        assertTrue(LDJniHelper.isDisplayingBannerAd());
        // Tearing the activity down must drop the banner at once and end glThread, which join
        // gives up to 5000 ms.
        controller.pause().stop().destroy();
        assertFalse(LDJniHelper.isDisplayingBannerAd());
        activity.glThread.join(5000);
        assertFalse(activity.glThread.isAlive());
    }

    @Test
    public void waitingScreenShowsUntilDismissed() {
        LDJniHelper.showWaitingScreen("Loading...");
        settle();
        assertEquals("ProgressDialog [\"Loading...\"]", dialog());
        // Back does not close the waiting screen; only dismissWaitingScreen does, and a second
        // dismiss with none shown must pass without error.
        GameConsole.visibleDialog().onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        LDJniHelper.dismissWaitingScreen();
        settle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        LDJniHelper.dismissWaitingScreen();
        settle();
    }

    @Test
    public void rateButtonsReportAndOpenTheRatePage() {
        LDJniHelper.showAlertRate("Enjoying it?", "Rate", "Later");
        settle();
        // The rate alert's title is always the app name, not an argument; "Rate" reports and opens
        // the store page, while "Later" only reports.
        assertEquals("AlertDialog [\"Jewel Merge\", \"Enjoying it?\", button \"Rate\", button \"Later\"]", dialog());
        press("Rate");
        assertEquals(Arrays.asList("didPressRateButton()"), NativeGame.callbacks);
        assertEquals("https://play.google.com/store/apps/details?id=com.belvirex.JewelMerge",
                shadowOf(activity).getNextStartedActivity().getDataString());
        LDJniHelper.showAlertRate("Enjoying it?", "Rate", "Later");
        settle();
        press("Later");
        assertEquals(Arrays.asList("didPressRateButton()", "didPressRateLaterButton()"), NativeGame.callbacks);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void gameExitFinishesTheActivity() {
        LDJniHelper.gameExit();
        settle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void albumSavesAreScannedAndReported() {
        String folder = LDJniHelper.getImageAlbumFolderPath();
        assertTrue(folder.endsWith("/Pictures/Jewel Merge"));
        assertTrue(new File(folder).isDirectory());
        LDJniHelper.didSaveImageToAlbum(folder + "/shot.png");
        settle();
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(folder + "/shot.png"));
        assertEquals(Arrays.asList("didSaveImageToAlbum()"), NativeGame.callbacks);
        LDJniHelper.saveImageToAlbumFailed(folder + "/shot.png");
        settle();
        assertEquals("The image could not be saved.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void appInfoComesFromTheManifest() {
        assertEquals("Jewel Merge", LDJniHelper.getAppName());
        assertEquals("1.0", LDJniHelper.getAppVersion());
        assertEquals("com.belvirex.JewelMerge", LDJniHelper.getAppPackageName());
        assertEquals(21, LDJniHelper.getChannel());
    }
}
