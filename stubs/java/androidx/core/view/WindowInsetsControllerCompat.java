// Stand-in for AndroidX core (served only as an AAR): done with the platform's own API.
package androidx.core.view;

import android.os.Build;
import android.view.View;
import android.view.WindowInsetsController;

public class WindowInsetsControllerCompat {
    private final View view;

    /**
     * Package-private and view-only here; AndroidX's public constructor takes a window and a view.
     */
    WindowInsetsControllerCompat(View view) {
        this.view = view;
    }

    public void setAppearanceLightStatusBars(boolean isLight) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsetsController controller = view.getWindowInsetsController();
            if (controller != null) {
                controller.setSystemBarsAppearance(isLight ? WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS : 0,
                        WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
            }
        } else {
            int flags = view.getSystemUiVisibility();
            view.setSystemUiVisibility(isLight ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
