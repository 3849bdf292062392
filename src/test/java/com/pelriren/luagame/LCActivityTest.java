/*
 * Starts AppActivity under Robolectric and checks the LCActivity behaviour the game relies on.
 * This covers the static activity, window flag and GL content view, the swallowed back key, and
 * the process kill on destroy. It also covers device and locale facts, a persistent id, the
 * clipboard, external addresses, storage permission and asset images. Most tests start a fresh
 * activity through start(), and many assertions read LCActivity's static getters rather than the
 * instance.
 */
package com.pelriren.luagame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Process;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.util.Arrays;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class LCActivityTest {

    /**
     * setup() runs create, start and resume, so the activity is fully shown before a test reads
     * it.
     */
    private static AppActivity start() {
        return Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    @Test
    public void startRegistersKeepsScreenOnShowsGLViewWithoutNotch() {
        AppActivity game = start();
        assertSame(game, LCActivity.getActivity());
        assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        ViewGroup content = game.findViewById(android.R.id.content);
        assertSame(Cocos2dxGLSurfaceView.getInstance(), content.getChildAt(0));
        // No display cutout is set up, so both margins are expected to be 0.
        assertEquals(0, LCActivity.getScreenTopMargin());
        assertEquals(0, LCActivity.getScreenBottomMargin());
    }

    @Test
    public void backKeyIsSwallowed() {
        AppActivity game = start();
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Both back down and back up are dispatched, and the activity must not be finishing
        // afterwards.
        assertFalse(game.isFinishing());
    }

    @Test
    public void closeClearsActivityAndKillsProcess() {
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        // Destroy is expected to clear the static activity and kill this process; ShadowProcess
        // only records the kill, so the test run continues.
        controller.pause().stop().destroy();
        assertNull(LCActivity.getActivity());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void deviceFacts() {
        // Qualifiers must be set before the activity starts, so that it is created with the fr-FR
        // locale behind the expected "FR".
        RuntimeEnvironment.setQualifiers("fr-rFR");
        AppActivity game = start();
        assertEquals("LuaGame", LCActivity.getAppName());
        assertEquals(1, game.getAppVersionCode());
        assertEquals("FR", LCActivity.getCountryZipCode());
        assertTrue(LCActivity.getSystemMemory() > 0);

        ShadowBuild.setManufacturer("Google");
        ShadowBuild.setModel("Pixel 8");
        assertEquals("Google Pixel 8", LCActivity.getDeviceModel());
        // A model that already begins with the manufacturer is expected unprefixed: "Google
        // Pixel", not "Google Google Pixel".
        ShadowBuild.setModel("Google Pixel");
        assertEquals("Google Pixel", LCActivity.getDeviceModel());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(Environment.getExternalStorageDirectory().toString(), LCActivity.lua_get_sd_dir());
        // An unmounted card is expected to give an empty string, not null.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertEquals("", LCActivity.lua_get_sd_dir());
    }

    @Test
    public void udidStaysTheSameAcrossStarts() {
        start();
        String udid = LCActivity.getUdid();
        assertFalse(udid.isEmpty());
        // Shared preferences persist within one test, so a second start must read back the id kept
        // by the first.
        start();
        assertEquals(udid, LCActivity.getUdid());
    }

    @Test
    public void clipboardKeepsTextAndRefusesBlank() {
        start();
        assertTrue(LCActivity.writeClipboard("hello"));
        assertEquals("hello", LCActivity.readClipboard());
        // Whitespace-only text is refused and must leave the earlier clip in place.
        assertFalse(LCActivity.writeClipboard("  "));
        assertEquals("hello", LCActivity.readClipboard());
    }

    @Test
    public void startExternalAppOpensAddressOrFails() {
        AppActivity game = start();
        String store = "market://details?id=com.pelriren.luagame";
        assertTrue(LCActivity.startExternalApp(store));
        assertEquals(store, shadowOf(game).getNextStartedActivity().getDataString());

        // With activity checking on, starting an intent that no activity resolves throws, and
        // startExternalApp is expected to turn that into false.
        shadowOf(game.getApplication()).checkActivities(true);
        assertFalse(LCActivity.startExternalApp("nothing://opens-this"));
    }

    @Test
    public void storagePermissionIsAskedAndAnswered() {
        AppActivity game = start();
        String[] asked = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        assertFalse(game.isGrantExternalRW());
        game.requestPermissions();
        assertTrue(Arrays.equals(asked, shadowOf(game).getLastRequestedPermission().requestedPermissions));

        int denied = PackageManager.PERMISSION_DENIED;
        // Request code 1 with both results denied must leave write permission off; the same code
        // with both granted turns it on.
        game.onRequestPermissionsResult(1, asked, new int[] {denied, denied});
        assertFalse(game.isWritePermissionGranted());
        int granted = PackageManager.PERMISSION_GRANTED;
        game.onRequestPermissionsResult(1, asked, new int[] {granted, granted});
        assertTrue(game.isWritePermissionGranted());
    }

    @Test
    public void imageFromAssetsOrNull() {
        AppActivity game = start();
        Bitmap image = game.getImageFromAssetsFile("pixel.png");
        // pixel.png in the test assets is 3 by 2 pixels; a missing asset is expected to give null
        // rather than throw.
        assertEquals(3, image.getWidth());
        assertEquals(2, image.getHeight());
        assertNull(game.getImageFromAssetsFile("missing.png"));
    }
}
