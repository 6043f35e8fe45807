/*
 * Shadows the SDK's page and event calls so that each is added to the events list and printed
 * instead of being sent. Attribute maps print in key order.
 */
package com.belvirex.JewelMerge;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the analytics service behind the analytics SDK (the service is not rebuilt): each
 * page and event call is recorded and printed as the event that would be sent. The game's own
 * calls go through ShadowUMGameAgent.
 */
@Implements(value = MobclickAgent.class, isInAndroidSdk = false)
public class ShadowMobclickAgent {
    public static final List<String> events = new ArrayList<>();

    static void send(String event) {
        events.add(event);
        System.out.println("analytics: " + event);
    }

    @Implementation
    protected static void onPageStart(String page) {
        send("page start " + page);
    }

    @Implementation
    protected static void onPageEnd(String page) {
        send("page end " + page);
    }

    @Implementation
    protected static void onEvent(Context context, String eventId) {
        send("event " + eventId);
    }

    @Implementation
    protected static void onEvent(Context context, String eventId, String label) {
        send("event " + eventId + " label " + label);
    }

    @Implementation
    protected static void onEvent(Context context, String eventId, Map<String, String> attributes) {
        send("event " + eventId + " " + new TreeMap<>(attributes));
    }
}
