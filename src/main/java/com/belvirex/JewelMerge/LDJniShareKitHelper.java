/*
 * Static bridge that native code calls to set up and trigger sharing. Initialisation and share
 * requests are posted to the activity's UI thread before reaching ShareKit. Outcomes go back to
 * native code through the callback methods declared at the end of the class.
 */
package com.belvirex.JewelMerge;

public class LDJniShareKitHelper {

    public static void initShareKit() {
        JewelMerge activity = JewelMerge.sharedInstance();
        activity.runOnUiThread(new Runnable() {
            public void run() {
                //create share kit;
                ShareKit.getInstance().init();
            }
        });
    }

    public static void shareContent(final int shareType, final String contentTitle, final String description, final String urlLink, final String imageFilename) {
        JewelMerge activity = JewelMerge.sharedInstance();
        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    ShareKit.getInstance().share(shareType, contentTitle, description, urlLink, imageFilename);
                } catch (Exception e) {
                    didShowShareUI();
                    didShareFailed(shareType, e.getLocalizedMessage());
                }
            }
        });
    }

    public static String getShareImageFilePath() {
        return JewelMerge.sharedInstance().getShareImageFilePath();
    }

    public static boolean isChinese() {
        // True only when the current language value equals 2; no other value counts as Chinese.
        return LDJniHelper.getCurrentLanguage() == 2;
    }


    public static native void didShowShareUI();

    public static native void didShareFailed(int shareType, String errorString);

    public static native void didShare(int shareType);

    public static native String getWechatAppID();
}
