/*
 * Shadows the analytics helper's native getters so that each event name or key comes from the
 * NativeGame settings, or is an empty string when the setting is absent.
 */
package com.belvirex.JewelMerge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The native game's side of LDJniUmengHelper's native methods: the analytics event names and keys
 * (see NativeGame).
 */
@Implements(className = "com.belvirex.JewelMerge.LDJniUmengHelper", isInAndroidSdk = false)
public class ShadowLDJniUmengHelper {
    @Implementation
    protected static String getLevelFailedKey() {
        return NativeGame.setting("levelFailedKey");
    }

    @Implementation
    protected static String getLevelEventName() {
        return NativeGame.setting("levelEventName");
    }

    @Implementation
    protected static String getLevelStarEventKey() {
        return NativeGame.setting("levelStarEventKey");
    }

    @Implementation
    protected static String getLevelExitID() {
        return NativeGame.setting("levelExitID");
    }

    @Implementation
    protected static String getPayCoinsEventKey() {
        return NativeGame.setting("payCoinsEventKey");
    }

    @Implementation
    protected static String getPayItemsEventKey() {
        return NativeGame.setting("payItemsEventKey");
    }

    @Implementation
    protected static String getPayEventName() {
        return NativeGame.setting("payEventName");
    }

    @Implementation
    protected static String getBonusCoinsEventKey() {
        return NativeGame.setting("bonusCoinsEventKey");
    }

    @Implementation
    protected static String getBonusItemsEventKey() {
        return NativeGame.setting("bonusItemsEventKey");
    }

    @Implementation
    protected static String getBonusEventName() {
        return NativeGame.setting("bonusEventName");
    }

    @Implementation
    protected static String getPropBuyEventKey() {
        return NativeGame.setting("propBuyEventKey");
    }

    @Implementation
    protected static String getPropEventName() {
        return NativeGame.setting("propEventName");
    }

    @Implementation
    protected static String getPropUseEventKey() {
        return NativeGame.setting("propUseEventKey");
    }
}
