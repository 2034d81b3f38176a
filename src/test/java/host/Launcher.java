package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app under Robolectric as a phone would, from a tap on the launcher icon.
 * The phone is Korean (ko-KR). Optional steps come one a line from standard input:
 * {@code tap <id name> [n]} (a view, or the n-th view with that id, or a menu item; a disabled view is not
 * clicked), {@code type <id name> <text>},
 * {@code back} (the back key, to a showing dialog or else to the screen),
 * {@code wait <minutes>} (the clock moves on; due alarms and jobs run).
 * After the start and after each step it prints the screen, any new notification, and writes a PNG
 * to target/screens/.
 */
public class Launcher {
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Request.method(Start.class, "run"));
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @Config(qualifiers = "ko-rKR-w360dp-h640dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Start {
        private int notified;

        @Test
        public void run() throws Exception {
            Device device = new Device();
            device.launch();
            report(device, "start");
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                step(device, line);
                device.settle();
                report(device, line);
            }
        }

        private void step(Device device, String line) {
            String[] words = line.split("\\s+", 3);
            Activity activity = device.current();
            switch (words[0]) {
                case "tap": {
                    View view = words.length > 2 ? nth(device, words[1], Integer.parseInt(words[2])) : device.view(words[1]);
                    if (view == null && words.length > 2) {
                        System.out.println("no such view, nothing clicked: " + line);
                    } else if (view != null && !view.isEnabled()) {
                        System.out.println("not enabled, nothing clicked: " + words[1]);
                    } else if (view != null) {
                        view.performClick();
                    } else {
                        int id = device.app.getResources().getIdentifier(words[1], "id", device.app.getPackageName());
                        shadowOf(activity).clickMenuItem(id);
                    }
                    break;
                }
                case "type":
                    ((TextView) device.view(words[1])).setText(words.length > 2 ? words[2] : "");
                    break;
                case "back":
                    // the back key, down and up, to the dialog showing when it is pressed, else to the screen
                    android.app.Dialog dialog = device.dialog();
                    for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                        KeyEvent key = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
                        if (dialog != null) dialog.dispatchKeyEvent(key);
                        else activity.dispatchKeyEvent(key);
                    }
                    break;
                case "wait":
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(Long.parseLong(words[1])));
                    device.runDueJobs();
                    break;
                default:
                    System.out.println("unknown step: " + line);
            }
        }

        /** The n-th (from 1) view with the id name on the screen, in the order the screen holds them. */
        private static View nth(Device device, String idName, int n) {
            List<View> found = new ArrayList<>();
            collect(device.current().getWindow().getDecorView(),
                    device.app.getResources().getIdentifier(idName, "id", device.app.getPackageName()), found);
            return n >= 1 && n <= found.size() ? found.get(n - 1) : null;
        }

        private static void collect(View view, int id, List<View> found) {
            if (view.getId() == id) found.add(view);
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), id, found);
            }
        }

        private void report(Device device, String step) {
            Activity activity = device.current();
            System.out.println("> " + step);
            System.out.println("screen: " + (activity == null ? "(none)" : activity.getClass().getSimpleName())
                    + (device.dialog() != null ? " + dialog" : ""));
            List<Notification> notifications = device.notifications();
            for (Notification notification : notifications.subList(Math.min(notified, notifications.size()), notifications.size())) {
                System.out.println("notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                        + " / " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
            notified = notifications.size();
            System.out.println("png: " + device.screenshot());
        }
    }
}
