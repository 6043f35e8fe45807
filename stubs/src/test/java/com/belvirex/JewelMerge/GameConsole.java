package com.belvirex.JewelMerge;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The program's start: Robolectric hosts JewelMerge, and this console plays the native game's
 * part. It reads the script named by -Dscript, one command a line (see README.md), calls the
 * bridges on the GL thread as the game does, and prints what a person or the game would see
 * change. Its name keeps `mvn test` from running it.
 */
@RunWith(RobolectricTestRunner.class)
public class GameConsole {
    private static final List<String> BRIDGES = Arrays.asList("LDJniHelper", "LDJniUmengHelper", "LDJniShareKitHelper");

    private ActivityController<JewelMerge> controller;
    private final Set<Dialog> seenDialogs = Collections.newSetFromMap(new IdentityHashMap<>());
    private final Set<Dialog> openDialogs = Collections.newSetFromMap(new IdentityHashMap<>());
    private int seenToasts = 0;
    private int seenNotifications = 0;
    private String alarms = "[]";
    private String screen = "";
    private boolean finishing = false;

    @Test
    public void run() throws Exception {
        String script = System.getProperty("script");
        if (script == null || script.isEmpty()) {
            throw new IllegalArgumentException("Name a script: -Dscript=FILE");
        }
        controller = Robolectric.buildActivity(JewelMerge.class).setup();
        System.out.println("JewelMerge started; sharedInstance: " + (JewelMerge.sharedInstance() == controller.get()) + "; GL thread: " + controller.get().glThread.getName());
        settle(controller.get());
        report();
        for (String line : Files.readAllLines(Paths.get(script), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                execute(line);
            } catch (Exception e) {
                System.out.println("error: " + e);
            }
            settle(controller.get());
            report();
        }
    }

    private void execute(String line) throws Exception {
        List<String> words = split(line);
        String command = words.get(0);
        String rest = line.substring(command.length()).trim();
        switch (command) {
            case "wait":
                long steps = (long) (Double.parseDouble(rest) * 10);
                for (long i = 0; i < steps; i++) {
                    Thread.sleep(100);
                    // The main looper's clock moves only here, in 100 ms steps, so delayed posts
                    // wait for a wait command instead of running on their own as on a device;
                    // "wait 1.5" gives 15 steps.
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                    // Robolectric keeps scheduled alarms without firing them, so due ones are
                    // fired here, and only during wait, where a device's AlarmManager would fire
                    // them itself.
                    fireDueAlarms();
                }
                break;
            case "press":
                press(visibleDialog(), rest.replaceAll("^\"|\"$", ""));
                break;
            case "back":
                visibleDialog().onBackPressed();
                break;
            case "locale":
                Locale.setDefault(Locale.forLanguageTag(rest));
                System.out.println("locale: " + Locale.getDefault());
                break;
            case "pause":
                controller.pause();
                break;
            case "resume":
                controller.resume();
                break;
            case "destroy":
                controller.pause().stop().destroy();
                break;
            default:
                call(command, words.subList(1, words.size()));
        }
    }

    /** Calls a public static method of a bridge on the GL thread, as the game does. */
    private void call(String target, List<String> args) throws Exception {
        int dot = target.indexOf('.');
        if (dot < 0 || !BRIDGES.contains(target.substring(0, dot))) {
            throw new IllegalArgumentException("Unknown command: " + target);
        }
        Class<?> bridge = Class.forName("com.belvirex.JewelMerge." + target.substring(0, dot));
        String name = target.substring(dot + 1);
        Method method = null;
        for (Method m : bridge.getMethods()) {
            int mod = m.getModifiers();
            if (m.getName().equals(name) && Modifier.isStatic(mod) && !Modifier.isNative(mod) && m.getParameterCount() == args.size()) {
                method = m;
            }
        }
        if (method == null) {
            throw new IllegalArgumentException("No method " + target + " with " + args.size() + " arguments");
        }
        Object[] values = new Object[args.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = convert(args.get(i), method.getParameterTypes()[i]);
        }
        final Method chosen = method;
        FutureTask<Object> task = new FutureTask<>(() -> chosen.invoke(null, values));
        controller.get().runOnGLThread(task);
        Object result = task.get(10, TimeUnit.SECONDS);
        if (method.getReturnType() != void.class) {
            System.out.println("= " + (result instanceof String[] ? Arrays.toString((String[]) result) : result));
        }
    }

    private static Object convert(String word, Class<?> type) {
        if (type == String[].class) {
            return word.equals("[]") ? new String[0] : word.split(",");
        } else if (type == int.class) {
            return Integer.parseInt(word);
        } else if (type == float.class) {
            return Float.parseFloat(word);
        } else if (type == double.class) {
            return Double.parseDouble(word);
        } else if (type == boolean.class) {
            return Boolean.parseBoolean(word);
        }
        return word;
    }

    /** Words split on spaces; "double quotes" keep spaces. */
    private static List<String> split(String line) {
        List<String> words = new ArrayList<>();
        Matcher matcher = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(line);
        while (matcher.find()) {
            words.add(matcher.group(1) != null ? matcher.group(1) : matcher.group(2));
        }
        return words;
    }

    /** Runs the main and GL loopers until both are idle. */
    static void settle(JewelMerge activity) {
        // Five rounds only: work that keeps posting more work past the fifth round stays queued
        // until the next settle, unlike a device's loopers, which keep running.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (activity.glThread.isAlive()) {
                shadowOf(activity.glThread.getLooper()).idle();
            }
        }
    }

    private void fireDueAlarms() {
        ShadowAlarmManager alarmManager = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarmManager.getScheduledAlarms()) {
            if (alarm.getTriggerAtMs() <= ShadowSystem.currentTimeMillis()) {
                alarmManager.fireAlarm(alarm);
            }
        }
    }

    static Dialog visibleDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            throw new IllegalStateException("No dialog on screen");
        }
        return dialog;
    }

    static void press(Dialog dialog, String text) {
        Button button = findButton(dialog.getWindow().getDecorView(), text);
        if (button == null) {
            throw new IllegalArgumentException("No button \"" + text + "\" on the dialog");
        }
        button.performClick();
    }

    private static Button findButton(View view, String text) {
        if (view instanceof Button && view.getVisibility() == View.VISIBLE && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = findButton(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Prints what changed on screen and in the system since the last report. */
    private void report() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (seenDialogs.add(dialog)) {
                System.out.println("dialog shown: " + describe(dialog));
                openDialogs.add(dialog);
            }
        }
        for (Dialog dialog : new ArrayList<>(openDialogs)) {
            if (!dialog.isShowing()) {
                openDialogs.remove(dialog);
                System.out.println("dialog closed: " + describe(dialog));
            }
        }
        if (ShadowToast.shownToastCount() > seenToasts) {
            seenToasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        Application app = RuntimeEnvironment.getApplication();
        List<String> started = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            started.add(0, "activity started: " + describe(intent));
        }
        started.forEach(System.out::println);
        List<Notification> notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        for (Notification notification : notifications.subList(Math.min(seenNotifications, notifications.size()), notifications.size())) {
            System.out.println("notification posted: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        if (notifications.size() < seenNotifications) {
            System.out.println("notifications cleared: " + notifications.size() + " left");
        }
        seenNotifications = notifications.size();
        List<String> scheduled = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            scheduled.add("in " + (alarm.getTriggerAtMs() - ShadowSystem.currentTimeMillis()) / 1000 + " s: " + describe(shadowOf(alarm.operation).getSavedIntent()));
        }
        if (!scheduled.toString().equals(alarms)) {
            alarms = scheduled.toString();
            System.out.println("alarms: " + alarms);
        }
        String now = describe(controller.get().findViewById(android.R.id.content));
        if (!now.equals(screen)) {
            screen = now;
            System.out.println("screen: " + screen);
        }
        if (!finishing && controller.get().isFinishing()) {
            finishing = true;
            System.out.println("activity finishing");
        }
    }

    static String describe(Dialog dialog) {
        List<String> texts = new ArrayList<>();
        collectTexts(dialog.getWindow().getDecorView(), texts);
        return dialog.getClass().getSimpleName() + " " + texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add((view instanceof Button ? "button " : "") + "\"" + ((TextView) view).getText() + "\"");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static String describe(Intent intent) {
        StringBuilder text = new StringBuilder(String.valueOf(intent.getAction()));
        if (intent.getData() != null) text.append(" ").append(intent.getData());
        if (intent.getType() != null) text.append(" type ").append(intent.getType());
        if (intent.getComponent() != null) text.append(" to ").append(intent.getComponent().getShortClassName());
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                text.append(" ").append(key.replace("android.intent.extra.", "")).append("=")
                        .append(value instanceof Intent ? "{" + describe((Intent) value) + "}"
                                : value instanceof String[] ? Arrays.toString((String[]) value) : value);
            }
        }
        return text.toString();
    }

    private static String describe(View view) {
        StringBuilder text = new StringBuilder(view.getClass().getSimpleName());
        if (view.getId() > 0 && view.getId() != android.R.id.content) text.append("#").append(view.getId());
        if (view.getVisibility() != View.VISIBLE) text.append(view.getVisibility() == View.GONE ? " gone" : " hidden");
        if (view.getPaddingTop() != 0) text.append(" top ").append(view.getPaddingTop());
        if (view instanceof TextView) text.append(" \"").append(((TextView) view).getText()).append("\"");
        if (view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0) {
            List<String> children = new ArrayList<>();
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                children.add(describe(((ViewGroup) view).getChildAt(i)));
            }
            text.append(" ").append(children);
        }
        return text.toString();
    }
}
