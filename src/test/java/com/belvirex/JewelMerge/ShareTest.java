/*
 * Covers the share flow: shareContent opens a chooser around a send intent whose text joins title,
 * text and URL with newlines, with the image from the files dir attached through the attachments
 * content provider. The game hears didShowShareUI() at once and didShare(code) on the first resume
 * afterwards; a missing image reports didShareFailed with the code and a message naming the path.
 */
package com.belvirex.JewelMerge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;

import java.io.File;
import java.util.Arrays;

public class ShareTest extends GameTestBase {
    @Test
    public void shareOpensTheSheetAndReportsTheReturn() throws Exception {
        LDJniShareKitHelper.initShareKit();
        File image = new File(LDJniShareKitHelper.getShareImageFilePath());
        assertEquals(activity.getFilesDir(), image.getParentFile());
        image.createNewFile();
        LDJniShareKitHelper.shareContent(2, "Jewel Merge", "My score", "https://example.com", image.getPath());
        settle();
        Intent sheet = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, sheet.getAction());
        Intent share = sheet.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Jewel Merge\nMy score\nhttps://example.com", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("content://com.belvirex.JewelMerge.attachments" + image.getAbsolutePath(), share.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        assertEquals(Arrays.asList("didShowShareUI()"), NativeGame.callbacks);
        controller.pause().resume();
        settle();
        assertEquals(Arrays.asList("didShowShareUI()", "didShare(2)"), NativeGame.callbacks);
        // A second pause and resume must not report the share again, so the list stays at two.
        controller.pause().resume();
        settle();
        assertEquals(2, NativeGame.callbacks.size());
    }

    @Test
    public void aFailedShareIsReported() {
        LDJniShareKitHelper.shareContent(1, "Title", "Text", "", "/no/such/image.png");
        settle();
        assertEquals(Arrays.asList("didShowShareUI()", "didShareFailed(1, Share image not found: /no/such/image.png)"), NativeGame.callbacks);
    }
}
