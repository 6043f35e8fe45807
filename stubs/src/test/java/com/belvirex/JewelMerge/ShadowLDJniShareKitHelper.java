/*
 * Shadows the share helper's native callbacks so that each one is recorded through
 * NativeGame.callback.
 */
package com.belvirex.JewelMerge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The native game's side of LDJniShareKitHelper's native callbacks (see NativeGame).
 */
@Implements(className = "com.belvirex.JewelMerge.LDJniShareKitHelper", isInAndroidSdk = false)
public class ShadowLDJniShareKitHelper {
    @Implementation
    protected static void didShowShareUI() {
        NativeGame.callback("didShowShareUI");
    }

    @Implementation
    protected static void didShareFailed(int shareType, String errorString) {
        NativeGame.callback("didShareFailed", shareType, errorString);
    }

    @Implementation
    protected static void didShare(int shareType) {
        NativeGame.callback("didShare", shareType);
    }
}
