/*
 * Stand-in for the native side of LCActivity.dispatchEvent, which cocos2d-x's C++ engine implements:
 * a Robolectric shadow (listed in robolectric.properties) that hands each event to the Lua side
 * of the bridge stand-in.
 */
package org.cocos2dx.lib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(className = "com.pelriren.luagame.LCActivity")
public class ShadowLCActivity extends ShadowActivity {

    @Implementation
    protected static void dispatchEvent(String eventName, String jsonParam) {
        Cocos2dxLuaJavaBridge.received.add("event " + eventName + " " + jsonParam);
    }
}
