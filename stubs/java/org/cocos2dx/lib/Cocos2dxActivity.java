// Stand-in for the Cocos2d-x engine's host activity (the engine is not rebuilt here): it loads the
// native library through onLoadNativeLibraries and shows a frame, with the app's id "main", holding
// the focused GL view.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

public abstract class Cocos2dxActivity extends Activity {
    private static Cocos2dxActivity sContext = null;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        onLoadNativeLibraries();

        FrameLayout frameLayout = new FrameLayout(this);
        // The engine does not know the app's R: the frame takes the app's id "main" by name.
        frameLayout.setId(getResources().getIdentifier("main", "id", getPackageName()));
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        frameLayout.addView(glSurfaceView);
        setContentView(frameLayout);
        glSurfaceView.requestFocus();
    }

    protected void onLoadNativeLibraries() {
    }

    public void runOnGLThread(Runnable runnable) {
        // Runs the task at once on the caller's thread, where the engine queues it for its GL
        // thread.
        Cocos2dxGLSurfaceView.getInstance().queueEvent(runnable);
    }

    public void createAlbumIntent() {
    }
}
