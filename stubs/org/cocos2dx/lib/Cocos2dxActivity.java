/*
 * Stand-in for cocos2d-x's Cocos2dxActivity: the engine is not rebuilt here.
 * It keeps only what the game calls: the GL view that onCreateView() makes, shown
 * as the activity's content, and work queued on that view's GL thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public abstract class Cocos2dxActivity extends Activity {

    private Cocos2dxGLSurfaceView mGLSurfaceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGLSurfaceView = onCreateView();
        // Unlike cocos2d-x, no layout wraps the GL view.
        setContentView(mGLSurfaceView);
    }

    public abstract Cocos2dxGLSurfaceView onCreateView();

    public Cocos2dxGLSurfaceView getGLSurfaceView() {
        return mGLSurfaceView;
    }

    public void runOnGLThread(Runnable runnable) {
        mGLSurfaceView.queueEvent(runnable);
    }
}
