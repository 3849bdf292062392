/*
 * Stand-in for cocos2d-x's Cocos2dxGLSurfaceView: the engine and its renderer are not rebuilt here.
 * No renderer runs, so there is no GL thread; the stand-in's GL thread is the view's handler,
 * which runs queued events in order on the main looper.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {

    private static Cocos2dxGLSurfaceView sInstance;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        sInstance = this;
    }

    public static Cocos2dxGLSurfaceView getInstance() {
        return sInstance;
    }

    @Override
    public void queueEvent(Runnable event) {
        post(event);
    }
}
