/*
 * Checks the patching that the incremental update applies to the installed APK, and the file MD5
 * it matches files by. patch writes the diff to a temp file, asks PatchUtils to build a new APK
 * from the app's package and that diff into a sibling output file, then polls for up to 20 s,
 * idling the main looper, until a callback records the new path or "failed". The first test builds
 * the expected APK itself, diffs it with Downloads.bsdiff and also feeds a corrupted diff; the
 * second hunts for content whose MD5 starts with a zero digit.
 */
package com.pelvodex.paymentcenter.ui.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.pelvodex.paymentcenter.ui.PaymentCenterDownLoadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;

import standin.Downloads;

/** The incremental update's patching (libapkpatch) of the installed APK, and the file MD5 it is matched by. */
@RunWith(RobolectricTestRunner.class)
public class PatchUtilsTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** Patches the installed APK with patch; the new file's path, or "failed". */
	private String patch(byte[] patch) throws Exception {
		PaymentCenterDownLoadService.getInstance(app); // loads libapkpatch, as the update does
		File diff = File.createTempFile("update", ".patch");
		Files.write(diff.toPath(), patch);
		File out = new File(diff.getParent(), "newpatch_" + diff.getName() + ".apk");
		// The one-element array lets the anonymous callback hand back its result; null means
		// neither callback has run yet.
		final String[] result = new String[1];
		PatchUtils.getInstance(app).patchFile(app, diff.getPath(), app.getPackageName(), out.getPath(),
				new PatchUtils.IPatchApk() {
					public void onPatchSuccess(String newApkPath) {
						result[0] = newApkPath;
					}

					public void onPatchFail() {
						result[0] = "failed";
					}
				});
		// The sleep gives the patching time to progress and idleMainLooper runs callbacks posted
		// to the main thread; after 20 s the loop gives up and null is returned, which makes the
		// caller's assertions fail.
		long deadline = System.currentTimeMillis() + 20000;
		while (result[0] == null && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		return result[0];
	}

	@Test
	public void patchFileBuildsTheNewApkFromTheInstalledOne() throws Exception {
		byte[] old = Files.readAllBytes(Paths.get(app.getPackageResourcePath()));
		// The new APK is the old one plus 3000 zero bytes, with every 97th byte (indexes 0, 97,
		// 194, ...) raised by 3, so the diff must carry both scattered changes and an appended
		// tail.
		byte[] neu = new byte[old.length + 3000];
		System.arraycopy(old, 0, neu, 0, old.length);
		for (int i = 0; i < neu.length; i += 97) {
			neu[i] += 3;
		}
		String path = patch(Downloads.bsdiff(old, neu));
		assertArrayEquals(neu, Files.readAllBytes(Paths.get(path)));

		byte[] broken = Downloads.bsdiff(old, neu);
		// Flipping bits in one byte of an otherwise valid diff must make patchFile report failure
		// rather than a path.
		broken[40] ^= 0x55;
		assertEquals("failed", patch(broken));
	}

	@Test
	public void fileMd5HasAll32Digits() throws Exception {
		File file = File.createTempFile("md5", ".bin");
		String expected;
		int i = 0;
		// Tries "apk 0", "apk 1", ... until the expected digest starts with 0; %032x pads to 32
		// hex digits, so the comparison only passes if getFileMD5 keeps that leading zero.
		do {
			Files.write(file.toPath(), ("apk " + i++).getBytes("UTF-8"));
			expected = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5")
					.digest(Files.readAllBytes(file.toPath()))));
		} while (!expected.startsWith("0"));
		assertEquals(expected, PatchUtils.getInstance(app).getFileMD5(file.getPath()));
	}
}
