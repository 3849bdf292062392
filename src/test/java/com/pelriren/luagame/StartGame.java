package com.pelriren.luagame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The game's start, not a test: `mvn -q test -Dtest=StartGame` launches AppActivity and prints what it reports. */
@RunWith(RobolectricTestRunner.class)
public class StartGame {

    /**
     * It prints rather than asserts, so it passes whatever the values are.
     */
    @Test
    public void start() {
        AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
        System.out.println("app name: " + LCActivity.getAppName());
        System.out.println("version code: " + game.getAppVersionCode());
        System.out.println("udid: " + LCActivity.getUdid());
        System.out.println("screen margins: top " + LCActivity.getScreenTopMargin() + ", bottom " + LCActivity.getScreenBottomMargin());
    }
}
