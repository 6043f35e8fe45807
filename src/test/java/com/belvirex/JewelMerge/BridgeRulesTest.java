/*
 * Checks the bridge's file helpers and the locale rules that LDJniHelper, LDJniShareKitHelper and
 * LDJniUmengHelper read from the default locale, which each step sets.
 */
package com.belvirex.JewelMerge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

public class BridgeRulesTest extends GameTestBase {
    @Test
    public void filesAreDeletedAndCopied() throws Exception {
        File dir = activity.getFilesDir();
        File src = new File(dir, "save.dat");
        File dst = new File(dir, "save.bak");
        Files.write(src.toPath(), "level=7".getBytes(StandardCharsets.UTF_8));
        // The target starts out longer than the source, so a correct copy must also cut it down to
        // the new length.
        Files.write(dst.toPath(), "an older and longer save".getBytes(StandardCharsets.UTF_8));
        assertTrue(LDJniHelper.keyedArchiverCopyFile(src.getPath(), dst.getPath()));
        assertEquals("level=7", new String(Files.readAllBytes(dst.toPath()), StandardCharsets.UTF_8));
        // Non-text bytes, including 0 and 0xff, must pass through unchanged.
        byte[] binary = {'x', (byte) 0xff, 0, (byte) 0x80};
        Files.write(src.toPath(), binary);
        assertTrue(LDJniHelper.keyedArchiverCopyFile(src.getPath(), dst.getPath()));
        assertArrayEquals(binary, Files.readAllBytes(dst.toPath()));
        // A missing source or a directory as the source gives false instead of throwing.
        assertFalse(LDJniHelper.keyedArchiverCopyFile(new File(dir, "missing").getPath(), dst.getPath()));
        assertFalse(LDJniHelper.keyedArchiverCopyFile(dir.getPath(), dst.getPath()));
        LDJniHelper.deleteFile(src.getPath());
        assertFalse(src.exists());
        // Deleting a file that is already gone must not throw.
        LDJniHelper.deleteFile(src.getPath());
    }

    private static void locale(String tag) {
        Locale.setDefault(Locale.forLanguageTag(tag));
    }

    @Test
    public void localeRulesFollowTheDeviceLocale() {
        locale("zh-TW");
        assertTrue(LDJniHelper.isTraditionalChineseLanguage());
        assertTrue(LDJniHelper.isChinese());
        assertTrue(LDJniShareKitHelper.isChinese());
        // Traditional Chinese maps to Chinese_TW, and simplified Chinese to Chinese.
        assertEquals("Chinese_TW", LDJniUmengHelper.getLanguageChannel());
        locale("zh-CN");
        assertFalse(LDJniHelper.isTraditionalChineseLanguage());
        assertEquals("Chinese", LDJniUmengHelper.getLanguageChannel());
        locale("id-ID");
        assertFalse(LDJniHelper.isInitiativeInviteRateUs());
        locale("en-IN");
        assertTrue(LDJniHelper.isInitiativeInviteRateUs());
        // Of id-ID and en-IN, only en-IN invites a rating; India splits into India_En, India_Hi
        // and plain India for ta-IN.
        assertEquals("India_En", LDJniUmengHelper.getLanguageChannel());
        locale("hi-IN");
        assertEquals("India_Hi", LDJniUmengHelper.getLanguageChannel());
        locale("ta-IN");
        assertEquals("India", LDJniUmengHelper.getLanguageChannel());
        locale("sw-KE");
        // A language with no rule falls into Other and is not Chinese.
        assertEquals("Other", LDJniUmengHelper.getLanguageChannel());
        assertFalse(LDJniHelper.isChinese());
        locale("fr-FR");
        // France counts as a GDPR country and the United States does not.
        assertTrue(LDJniHelper.isGDPRCountry());
        assertEquals("French", LDJniUmengHelper.getLanguageChannel());
        locale("en-US");
        assertFalse(LDJniHelper.isGDPRCountry());
        assertEquals("English", LDJniUmengHelper.getLanguageChannel());
    }
}
