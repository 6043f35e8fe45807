/*
 * A lazily created singleton builds one share intent from a title, description, link and optional
 * image, then opens the chooser and remembers the share type. The activity's onResume then calls
 * onReturnFromShare, which reports that type to the native game once and clears it. Native
 * callbacks always go through runOnGLThread.
 */
package com.belvirex.JewelMerge;

import android.content.Intent;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * The share kit: shares through Android's share sheet and tells the game, on the GL thread, when
 * the sheet opens and when the user comes back from it.
 */
public class ShareKit {
    private static ShareKit instance;
    /**
     * Share type of the sheet on screen, or -1 when none is open.
     */
    private int pendingShareType = -1;

    public static ShareKit getInstance() {
        if (instance == null) {
            instance = new ShareKit();
        }
        return instance;
    }

    /**
     * Readies the kit: no share is waiting for the user.
     */
    public void init() {
        pendingShareType = -1;
    }

    public void share(int shareType, String title, String description, String urlLink, String imageFilename) throws FileNotFoundException {
        JewelMerge activity = JewelMerge.sharedInstance();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        StringBuilder text = new StringBuilder();
        // Non-empty parts are joined by newlines, with nulls and empty strings skipped: title
        // "Win", no description and link "x" give "Win\nx".
        for (String part : new String[]{title, description, urlLink}) {
            if (part != null && part.length() > 0) {
                text.append(text.length() > 0 ? "\n" : "").append(part);
            }
        }
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        intent.setType("text/plain");
        if (imageFilename != null && imageFilename.length() > 0) {
            File image = new File(imageFilename);
            // A missing image throws before anything opens, so pendingShareType keeps its old
            // value and no callback reaches the game.
            if (!image.isFile()) {
                throw new FileNotFoundException("Share image not found: " + imageFilename);
            }
            intent.putExtra(Intent.EXTRA_STREAM, AttachmentProvider.uriFor(activity, image));
            intent.setType("image/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // The grant is also set on the chooser intent, so the read permission reaches whichever
        // app is picked from it.
        activity.startActivity(Intent.createChooser(intent, title).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
        pendingShareType = shareType;
        activity.runOnGLThread(() -> LDJniShareKitHelper.didShowShareUI());
    }

    /**
     * Called when the activity resumes: a share sheet that was open has been left.
     */
    void onReturnFromShare() {
        final int shareType = pendingShareType;
        // A resume with no sheet open, such as the first onResume, reports nothing.
        if (shareType < 0) {
            return;
        }
        pendingShareType = -1;
        JewelMerge.sharedInstance().runOnGLThread(() -> LDJniShareKitHelper.didShare(shareType));
    }
}
