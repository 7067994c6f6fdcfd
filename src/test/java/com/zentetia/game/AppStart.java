/*
 * Boots the packaged app once and drives it like a session on a device. start runs the flow; copy
 * mirrors a directory tree so the data survives between runs; bridge finds a public method by
 * class, name and argument count and calls it; activityClass turns an intent's component into the
 * class Robolectric builds.
 */
package com.zentetia.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app as Android does, with Robolectric as the host: the manifest's launcher activity
 * from its launcher intent, then, after its timer, the activity it asks for. The Android log goes
 * to the console. Bridge calls named in -Dbridge ("Class.method arg ...", separated by ";") are
 * made as the engine makes them, and each screen a call opens is closed; last, the back key is
 * pressed. The app's data is kept from one start to the next.
 * Run it with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    private static final Path KEPT_DATA = Paths.get("target", "app-data");

    @Test
    public void start() throws Exception {
        // Sending ShadowLog to standard output prints the app's log lines as they happen.
        ShadowLog.stream = System.out;
        Context context = RuntimeEnvironment.getApplication();
        Path dataDir = context.getDataDir().toPath();
        // Restoring the data before launch means the splash activity already sees the preferences
        // and files from the previous run; on the first run nothing is copied.
        copy(KEPT_DATA, dataDir);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity splash = Robolectric.buildActivity(activityClass(launch), launch).setup().get();

        // The splash activity only hands off: Game.awaitStarted waits for it to start its
        // successor, and that intent is built into the activity under test.
        Intent next = Game.awaitStarted(splash);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass(next), next).setup();
        Activity game = controller.get();
        // Idling the main looper runs everything the game posted during setup before any bridge
        // call is made.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity host = shadowOf(game);
        // As on a device, the resumed game's window gets focus, and its focused view is the current focus.
        controller.windowFocusChanged(true);
        host.setCurrentFocus(game.getWindow().getDecorView().findFocus());

        // With no -Dbridge property the split yields one empty string, which the blank check
        // skips.
        for (String call : System.getProperty("bridge", "").split(";")) {
            if (call.isBlank()) {
                continue;
            }
            // Splitting on runs of whitespace allows several spaces between arguments, so no
            // argument can itself contain a space.
            bridge(call.trim().split("\\s+"));
            // The user closes each screen that the call opened for a result.
            for (ShadowActivity.IntentForResult opened; (opened = host.getNextStartedActivityForResult()) != null; ) {
                // Only requests started with a non-negative code expect a result. Plain
                // startActivity calls, recorded with -1, are drained here but not answered.
                if (opened.requestCode >= 0) {
                    host.receiveResult(opened.intent, Activity.RESULT_CANCELED, null);
                }
            }
        }
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Saving after the back key keeps whatever the session wrote for the next start.
        copy(dataDir, KEPT_DATA);
    }

    /** The app's data, kept between starts as the device keeps it (mvn clean removes it). */
    private static void copy(Path from, Path to) throws IOException {
        // On the first run target/app-data does not exist yet, and copying nothing leaves the
        // app's data empty.
        if (!Files.exists(from)) {
            return;
        }
        try (Stream<Path> paths = Files.walk(from)) {
            // Files.walk lists a directory before its contents, so createDirectories runs before
            // any file is copied into it.
            for (Path path : (Iterable<Path>) paths::iterator) {
                // Resolving the relative path as a string lets the source and target lie on
                // different file systems.
                Path target = to.resolve(from.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(target);
                } else {
                    // REPLACE_EXISTING overwrites files from an earlier copy; files that are gone
                    // from the source are not removed from the target.
                    Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /** A bridge method of com.zentetia.game or com.zentetia.mFacebook, called by name. */
    private static void bridge(String[] call) throws Exception {
        // The text before the last dot is the simple class name, so "GameActivity.getAppVersion"
        // gives owner GameActivity and method getAppVersion. A call with no dot makes substring
        // throw.
        int dot = call[0].lastIndexOf('.');
        String owner = call[0].substring(0, dot);
        Class<?> type = Class.forName((owner.startsWith("MFacebook") ? "com.zentetia.mFacebook." : "com.zentetia.game.") + owner);
        for (Method method : type.getMethods()) {
            Class<?>[] parameters = method.getParameterTypes();
            // The first public method with a matching name and argument count wins, so overloads
            // with the same count are not told apart by type.
            if (method.getName().equals(call[0].substring(dot + 1)) && parameters.length == call.length - 1) {
                Object[] args = new Object[parameters.length];
                for (int i = 0; i < args.length; i++) {
                    String arg = call[i + 1];
                    // Only long, int and boolean parameters are converted, and every other
                    // parameter gets the raw string. A bad number throws NumberFormatException,
                    // while Boolean.valueOf turns anything but "true" into false.
                    args[i] = parameters[i] == long.class ? Long.valueOf(arg) : parameters[i] == int.class ? Integer.valueOf(arg)
                            : parameters[i] == boolean.class ? Boolean.valueOf(arg) : arg;
                }
                // The engine reaches GameActivity through getGameActivity(), the others through getInstance().
                Object target = Modifier.isStatic(method.getModifiers()) ? null
                        : type.getMethod(type == GameActivity.class ? "getGameActivity" : "getInstance").invoke(null);
                // The printed result is null for void methods.
                System.out.println("bridge: " + String.join(" ", call) + " -> " + method.invoke(target, args));
                return;
            }
        }
        // No method matched by name and argument count, so the run fails with the call text.
        throw new NoSuchMethodException(String.join(" ", call));
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }
}
