// Stand-in for AndroidX core (served only as an AAR): done with the platform's own API.
package androidx.core.view;

import android.view.View;

public class ViewCompat {
    /**
     * This stub always returns a controller, even for a view that is not attached to a window,
     * where AndroidX returns null.
     */
    public static WindowInsetsControllerCompat getWindowInsetsController(View view) {
        return new WindowInsetsControllerCompat(view);
    }
}
