package com.a.b.h;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the analytics SDK, under the name the game's code calls (an analytics service is
 * not rebuilt): each call is recorded and printed as the event that would be sent.
 */
public class a_2 {
    public static final List<String> events = new ArrayList<>();

    private static void send(String event) {
        events.add(event);
        System.out.println("analytics: " + event);
    }

    /** Level start. */
    public static void c(String level) {
        send("level start " + level);
    }

    /** Level finish. */
    public static void d(String level) {
        send("level finish " + level);
    }

    /** Level fail. */
    public static void e(String level) {
        send("level fail " + level);
    }

    /** Page start. */
    public static void a(String page) {
        send("page start " + page);
    }

    /** Page end. */
    public static void b(String page) {
        send("page end " + page);
    }

    public static void a(Context context, String eventId) {
        send("event " + eventId);
    }

    public static void a(Context context, String eventId, String label) {
        send("event " + eventId + " label " + label);
    }

    public static void a(Context context, String eventId, Map<String, String> attributes) {
        send("event " + eventId + " " + new TreeMap<>(attributes));
    }

    /** Pay for coins. */
    public static void a(float money, float coins, int source) {
        send("pay money " + money + " coins " + coins + " source " + source);
    }

    /** Pay for an item. */
    public static void a(float money, String item, int number, float price, int source) {
        send("pay money " + money + " item " + item + " x" + number + " price " + price + " source " + source);
    }

    /** Player level. */
    public static void a(int level) {
        send("player level " + level);
    }

    /** Bonus coins. */
    public static void a(float coins, int source) {
        send("bonus coins " + coins + " source " + source);
    }

    /** Bonus item. */
    public static void a(String item, int number, float price, int source) {
        send("bonus item " + item + " x" + number + " price " + price + " source " + source);
    }

    /** Buy an item. */
    public static void a(String item, int number, float price) {
        send("buy " + item + " x" + number + " price " + price);
    }

    /** Use an item. */
    public static void b(String item, int number, float price) {
        send("use " + item + " x" + number + " price " + price);
    }
}
