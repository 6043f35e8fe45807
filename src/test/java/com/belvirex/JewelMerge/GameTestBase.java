/*
 * Every test gets a freshly built activity after static singletons and shadow records are reset,
 * so no state leaks between tests in the same JVM. The helpers settle queued work, let time pass,
 * and read or press the visible dialog.
 */
package com.belvirex.JewelMerge;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.ump.UserMessagingPlatform;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Locale;

import app.billing.BillingManager;

/**
 * Starts the game as the program does, with the singletons of an earlier test cleared, and plays
 * the native game's part through GameConsole's helpers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    ActivityController<JewelMerge> controller;
    JewelMerge activity;

    @Before
    public void startGame() throws Exception {
        // Resets static fields by name through reflection; a renamed field makes every test fail
        // here with NoSuchFieldException.
        clear(AdManager.class, "instance", "initRequested", "configured", "delayedInitScheduled", "sdkInitialized",
                "pendingCallback", "privacyRequested", "videoId", "interstitialId", "bannerId", "appId");
        clear(ConsentManager.class, "instance");
        clear(UserMessagingPlatform.class, "information");
        clear(BillingManager.class, "instance");
        clear(ShareKit.class, "instance");
        NativeGame.callbacks.clear();
        ShadowMobclickAgent.events.clear();
        // The US default puts the consent flow outside the EEA unless a test sets another locale.
        Locale.setDefault(Locale.US);
        // setup runs create, start and resume, so onCreate has loaded the library and set
        // sharedInstance before the test body runs.
        controller = Robolectric.buildActivity(JewelMerge.class).setup();
        activity = controller.get();
    }

    private static void clear(Class<?> type, String... names) throws Exception {
        for (String name : names) {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            // A primitive boolean cannot hold null, so such fields get false and all others get
            // null.
            field.set(null, field.getType() == boolean.class ? (Object) false : null);
        }
    }

    void settle() {
        GameConsole.settle(activity);
    }

    /** Lets time pass: real time for timers and threads, and the main looper's clock. */
    void waitFor(long millis) throws InterruptedException {
        // Both steps are needed: without the sleep, real threads lag behind, and without idleFor,
        // delayed looper tasks never come due.
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        settle();
    }

    static String dialog() {
        return GameConsole.describe(GameConsole.visibleDialog());
    }

    void press(String text) {
        GameConsole.press(GameConsole.visibleDialog(), text);
        settle();
    }
}
