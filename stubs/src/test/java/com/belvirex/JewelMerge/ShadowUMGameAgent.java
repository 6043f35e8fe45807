/*
 * Shadows the game analytics calls so that each becomes a line in ShadowMobclickAgent.events
 * instead of being sent. Double amounts are narrowed to float before they are printed.
 */
package com.belvirex.JewelMerge;

import com.umeng.analytics.game.UMGameAgent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the analytics service behind the game analytics calls (see ShadowMobclickAgent).
 * The game passes floats, so amounts are printed as the floats it gave.
 */
@Implements(value = UMGameAgent.class, isInAndroidSdk = false)
public class ShadowUMGameAgent {
    private static void send(String event) {
        ShadowMobclickAgent.send(event);
    }

    @Implementation
    protected static void startLevel(String level) {
        send("level start " + level);
    }

    @Implementation
    protected static void finishLevel(String level) {
        send("level finish " + level);
    }

    @Implementation
    protected static void failLevel(String level) {
        send("level fail " + level);
    }

    @Implementation
    protected static void pay(double money, double coins, int source) {
        send("pay money " + (float) money + " coins " + (float) coins + " source " + source);
    }

    @Implementation
    protected static void pay(double money, String item, int number, double price, int source) {
        send("pay money " + (float) money + " item " + item + " x" + number + " price " + (float) price + " source " + source);
    }

    @Implementation
    protected static void setPlayerLevel(int level) {
        send("player level " + level);
    }

    @Implementation
    protected static void bonus(double coins, int source) {
        send("bonus coins " + (float) coins + " source " + source);
    }

    @Implementation
    protected static void bonus(String item, int number, double price, int source) {
        send("bonus item " + item + " x" + number + " price " + (float) price + " source " + source);
    }

    @Implementation
    protected static void buy(String item, int number, double price) {
        send("buy " + item + " x" + number + " price " + (float) price);
    }

    @Implementation
    protected static void use(String item, int number, double price) {
        send("use " + item + " x" + number + " price " + (float) price);
    }
}
