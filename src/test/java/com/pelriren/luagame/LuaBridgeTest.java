/*
 * Checks how the activity hands results to Lua. Callbacks and events go to the GL thread, which
 * here is the GL view's handler on the main looper. Nothing reaches Cocos2dxLuaJavaBridge.received
 * until runGLThread idles that looper. The unzip tests read their progress straight after the
 * call, from event_android_unzip_process events, which ShadowLCActivity records as "event <name>
 * <param>".
 */
package com.pelriren.luagame;

import static org.cocos2dx.lib.Cocos2dxLuaJavaBridge.received;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LuaBridgeTest {

    /**
     * Prefix that every unzip progress event carries; the progress payload follows it.
     */
    private static final String UNZIP = "event event_android_unzip_process ";

    private AppActivity game;

    @Before
    public void startGame() {
        game = Robolectric.buildActivity(AppActivity.class).setup().get();
        // received is static and outlives each test, so it is cleared after start-up to drop
        // anything recorded during launch.
        received.clear();
    }

    /**
     * Queued GL work runs as posts on the main looper, and idling the looper runs the posts in
     * order.
     */
    private static void runGLThread() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Writes a two-entry zip, a.txt and sub/b.txt, each holding its own name, after creating the
     * parent directories.
     */
    private static void zip(File file) throws IOException {
        file.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (String name : new String[] {"a.txt", "sub/b.txt"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write(name.getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void callLuaFunctionOnGLThread() {
        game.callLuaFunction(5, "{\"a\":1}");
        game.callLuaFunction(6, "kept", true);
        game.callLuaFunction(0, "nobody");
        game.callLuaGlobalFunction("onResult", "{}");
        assertTrue(received.isEmpty());
        runGLThread();
        // Id 5 is expected to be released after its call, id 6 (passed true) is kept, and id 0 is
        // expected to produce nothing at all.
        assertEquals(Arrays.asList("call 5 {\"a\":1}", "release 5", "call 6 kept", "global onResult {}"), received);
    }

    @Test
    public void dispatchEventExReachesLuaOnGLThread() {
        game.dispatchEventEx("event_pay", "{\"ok\":1}");
        assertTrue(received.isEmpty());
        runGLThread();
        assertEquals(Arrays.asList("event event_pay {\"ok\":1}"), received);
    }

    @Test
    public void unZipExtractsAndReportsProgress() throws IOException {
        File zip = new File(game.getCacheDir(), "pack.zip");
        zip(zip);
        File dir = new File(game.getFilesDir(), "out");
        LCActivity.unZip(zip, dir.getPath());
        assertEquals("a.txt", read(new File(dir, "a.txt")));
        assertEquals("sub/b.txt", read(new File(dir, "sub/b.txt")));
        // Progress is expected as 0|2 before extraction, then done|total after each of the 2
        // entries, then 100 at the end.
        assertEquals(Arrays.asList(UNZIP + "0|2", UNZIP + "1|1", UNZIP + "1|2", UNZIP + "100"), received);

        received.clear();
        LCActivity.unZip(new File(game.getCacheDir(), "none.zip"), dir.getPath());
        // A missing archive is expected to report only -5.
        assertEquals(Arrays.asList(UNZIP + "-5"), received);
    }

    @Test
    public void obbIsUnzippedUnderExternalStorage() throws IOException {
        File storage = Environment.getExternalStorageDirectory();
        File obb = new File(storage, "Android/obb/com.pelriren.luagame/main.1.com.pelriren.luagame.obb");
        // The obb is expected at Android/obb/<package>/main.<version code>.<package>.obb, with
        // version code 1 here.
        assertEquals(obb.getPath(), LCActivity.getObbFilePath());
        zip(obb);
        LCActivity.c_unzip_obb("res");
        // Contents land under <external storage>/<package>/<folder>.
        assertEquals("sub/b.txt", read(new File(storage, "com.pelriren.luagame/res/sub/b.txt")));
        assertEquals(UNZIP + "100", received.get(received.size() - 1));

        received.clear();
        obb.delete();
        LCActivity.c_unzip_obb("other");
        // With no obb file, only 100 is expected, as though the unzip had finished.
        assertEquals(Arrays.asList(UNZIP + "100"), received);

        zip(obb);
        // Unzipping into "other" after the empty run must still extract the files.
        LCActivity.c_unzip_obb("other");
        assertEquals("a.txt", read(new File(storage, "com.pelriren.luagame/other/a.txt")));
    }
}
