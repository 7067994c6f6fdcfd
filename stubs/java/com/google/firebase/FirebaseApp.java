// Stand-in for Firebase's app object: it keeps the application context for the other Firebase
// stand-ins. Before initializeApp it takes the running application, as Firebase's own start-up
// provider would have initialised it.
package com.google.firebase;

import android.app.ActivityThread;
import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp instance = null;
    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context.getApplicationContext();
    }

    public static FirebaseApp initializeApp(Context context) {
        instance = new FirebaseApp(context);
        return instance;
    }

    /**
     * Static here, where the library's getApplicationContext is an instance method.
     */
    public static Context getApplicationContext() {
        return instance != null ? instance.context : ActivityThread.currentApplication();
    }
}
