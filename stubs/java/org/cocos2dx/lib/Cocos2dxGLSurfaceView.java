// Stand-in for the Cocos2d-x GL view: there is no renderer here, so a queued event runs at once on
// the caller's thread.
package org.cocos2dx.lib;

import android.content.Context;
import android.view.View;

/**
 * Extends View rather than GLSurfaceView, so there is no GL context or render thread.
 */
public class Cocos2dxGLSurfaceView extends View {
    private static Cocos2dxGLSurfaceView mInstance = null;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        setFocusable(true);
        setFocusableInTouchMode(true);
        mInstance = this;
    }

    public static Cocos2dxGLSurfaceView getInstance() {
        return mInstance;
    }

    public void queueEvent(Runnable runnable) {
        runnable.run();
    }
}
