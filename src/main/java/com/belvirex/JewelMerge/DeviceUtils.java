/*
 * Device checks used by AdManager: a model blocklist that decides whether the banner may use a
 * hardware layer, and the screen height used to place a banner at the bottom.
 */
package com.belvirex.JewelMerge;

import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;

public class DeviceUtils {
    public static boolean isDeviceSupported() {
        String model = Build.MODEL.trim().toUpperCase();
        if (model != null) {
            // Matching is exact apart from case and surrounding spaces, so "mrd-lx3 " matches but
            // a suffixed model name does not.
            String[] unsupportedModels = new String[]{"DRA-LX5", "AMN-LX9", "AMN-LX1", "AMN-LX2", "AMN-LX3", "DUA-L22", "MYA-L22", "Y560-U02", "Y520-U22", "JAT-LX3", "JKM-LX3", "MRD-LX3", "KSA-LX3", "XT2029", "XT2029-1", "LM-X420", "COR-I0", "A3_Pro", "Eluga F", "MRD-LX2", "TB-X103F", "A16", "S530X", "S532", "NB296", "NB297", "NB312"};
            for (int i = 0; i < unsupportedModels.length; ++i) {
                if (!model.equalsIgnoreCase(unsupportedModels[i])) continue;
                return false;
            }
        }
        return true;
    }

    public static int getScreenHeight() {
        Activity activity = JewelMerge.sharedInstance();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        int screenHeight;
        try {
            // Real metrics include system decorations; if reading them throws, the plain display
            // metrics are used instead, and 0 if both fail.
            activity.getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
            screenHeight = displayMetrics.heightPixels;
        } catch (Exception exception) {
            try {
                activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                screenHeight = displayMetrics.heightPixels;
            } catch (Exception fallbackException) {
                screenHeight = 0;
            }
        }
        return screenHeight;
    }
}
