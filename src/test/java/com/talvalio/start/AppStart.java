package com.talvalio.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.talvalio.R;
import com.talvalio.common.Constants;
import com.talvalio.testing.AppHarness;
import com.talvalio.ui.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Starts the app as Android would, with Robolectric as its host, against the gateway stand-in on a
 * loopback port: the launcher intent (or a deep link, -Dlink=cwz.direct://...) to LaunchActivity,
 * then whatever the app starts. Prints each screen that shows (its activity and visible texts) and
 * saves a PNG of it under target/screens (-Dscreens=DIR). Not a test; run it on its own:
 * mvn -q -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false [-Dlink=cwz.direct://home]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() {
        System.out.println("server setting: " + AppHarness.useGateway());
        Host host = new Host(System.out, new File(System.getProperty("screens", "target/screens")));
        host.launch(System.getProperty("link", ""));
        host.run();
        if (host.top() instanceof WelcomeActivity) {
            host.report(host.top());
            host.tap(R.id.btn_start); // the user leaves the guide with "立即体验"
            host.run();
        }
        host.report(host.top());
    }

    /**
     * What Android does around the app: resolves and starts the activities and services the app
     * starts (Robolectric records them but starts none), keeps the activity stack with its
     * lifecycle, answers the permission dialog as the user would, and lets time pass.
     */
    public static final class Host {
        private final Application app = RuntimeEnvironment.getApplication();
        private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
        private final Set<ActivityController<?>> stopped = new HashSet<>();
        private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
        private final Set<Object> answered = new HashSet<>();
        private final PrintStream out;
        private final File screens;
        private Activity lastTop;
        private Activity shownTop;
        private Activity reported;
        /** The activities started so far, in order. */
        public final List<Class<?>> started = new ArrayList<>();
        /** What the user answers in the permission dialog. */
        boolean allowPermissions = true;
        private int shots;
        private int toastsSeen;
        /** The toasts shown so far, their texts. */
        final List<String> toasts = new ArrayList<>();

        public Host(PrintStream out, File screens) {
            this.out = out;
            this.screens = screens;
        }

        /** The launcher's intent (MAIN/LAUNCHER), or a browser's VIEW intent for a deep link. */
        void launch(String link) {
            Intent intent = link.isEmpty()
                    ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    : new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setPackage(app.getPackageName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            out.println("launch: " + intent);
            startActivity(intent);
        }

        public Activity top() {
            return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
        }

        /** Follows the app until nothing starts or finishes for ten seconds of its clock. */
        public void run() {
            long quiet = 0;
            while (quiet < 10_000 && !ShadowProcess.wasKilled(Process.myPid())) {
                settle();
                if (step()) {
                    quiet = 0;
                } else {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                    quiet += 500;
                }
            }
        }

        /** One thing Android would do next; false when there is nothing. */
        boolean step() {
            printToasts();
            Activity top = top();
            Intent pending = shadowOf(app).peekNextStartedActivity();
            if (top != null && top == lastTop && (pending == null || isPermissionDialog(pending))) {
                shownTop = top; // on top through a settle, with no screen over it yet: it showed
            }
            boolean did = nextThing(top);
            lastTop = top();
            return did;
        }

        private static boolean isPermissionDialog(Intent intent) {
            return PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction());
        }

        private boolean nextThing(Activity top) {
            if (top != null && askPermissions(top)) {
                return true;
            }
            Intent service = shadowOf(app).getNextStartedService();
            if (service != null) {
                startService(service);
                return true;
            }
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && isPermissionDialog(next)) {
                return true; // the permission dialog, answered above
            }
            if (next != null) {
                leaving(top);
                startActivity(next);
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).get().isFinishing()) {
                    leaving(stack.get(i).get());
                    finish(i);
                    return true;
                }
            }
            return next != null;
        }

        /** A user's tap on a view of the top screen. */
        public void tap(int id) {
            out.println("  tap: " + app.getResources().getResourceEntryName(id));
            top().findViewById(id).performClick();
        }

        /** The system recreates the top screen (e.g. the device is turned). */
        void recreateTop() {
            out.println("  recreate: " + top().getClass().getSimpleName());
            ActivityController<? extends Activity> c = stack.get(stack.size() - 1);
            c.recreate();
        }

        /** The app's process ends: its screens go, and what it started is dropped. */
        public void endProcess() {
            out.println("  process ends");
            while (!stack.isEmpty()) {
                ActivityController<? extends Activity> c = stack.remove(stack.size() - 1);
                if (!stopped.remove(c)) {
                    c.pause().stop();
                }
                c.destroy();
            }
            shadowOf(app).clearNextStartedActivities();
            shadowOf(app).clearStartedServices();
            services.clear();
            started.clear();
            lastTop = shownTop = reported = null;
        }

        private void startActivity(Intent intent) {
            ComponentName component = intent.getComponent();
            if (component == null) {
                ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
                if (info == null) {
                    out.println("-> (not this app) " + intent);
                    return;
                }
                component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
                intent = new Intent(intent).setComponent(component);
            }
            ActivityInfo info;
            Class<? extends Activity> type;
            try {
                info = app.getPackageManager().getActivityInfo(component, 0);
                type = Class.forName(component.getClassName()).asSubclass(Activity.class);
            } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
                out.println("  not startable: " + component.getClassName());
                return;
            }
            if (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK
                    || (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
                for (int i = stack.size() - 1; i >= 0; i--) {
                    if (stack.get(i).get().getClass() == type) {
                        while (stack.size() > i + 1) {
                            finish(stack.size() - 1);
                        }
                        ActivityController<? extends Activity> existing = stack.get(i);
                        out.println("-> " + type.getSimpleName() + " (brought back: onNewIntent)");
                        existing.newIntent(intent);
                        bringBack(existing);
                        return;
                    }
                }
            }
            ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
            if (below != null) {
                below.pause();
            }
            out.println("-> " + type.getSimpleName() + (intent.getDataString() != null ? " " + intent.getDataString() : ""));
            started.add(type);
            ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent);
            stack.add(c);
            c.setup();
            if (below != null) {
                below.stop();
                stopped.add(below);
            }
        }

        private void finish(int index) {
            ActivityController<? extends Activity> c = stack.remove(index);
            out.println("<- " + c.get().getClass().getSimpleName() + " finished");
            if (index == stack.size()) {
                c.pause();
                if (!stack.isEmpty()) {
                    bringBack(stack.get(stack.size() - 1));
                }
            }
            if (!stopped.remove(c)) {
                c.stop();
            }
            c.destroy();
        }

        private void bringBack(ActivityController<? extends Activity> c) {
            if (stopped.remove(c)) {
                c.restart();
            }
            c.resume();
        }

        private void startService(Intent intent) {
            if (intent.getComponent() == null) {
                out.println("  not startable: service " + intent);
                return;
            }
            String name = intent.getComponent().getClassName();
            try {
                ServiceController<? extends Service> c = services.get(name);
                if (c == null) {
                    c = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                    services.put(name, c);
                }
                c.withIntent(intent).startCommand(0, services.size());
            } catch (ClassNotFoundException e) {
                out.println("  not startable: service " + name);
            }
        }

        /** The permission dialog over the top screen: the user allows (or denies) all it asks for. */
        private boolean askPermissions(Activity top) {
            ShadowActivity.PermissionsRequest request = shadowOf(top).getLastRequestedPermission();
            if (request == null || !answered.add(request)) {
                return false;
            }
            out.println("  permission dialog: " + Arrays.toString(request.requestedPermissions)
                    + (allowPermissions ? " -> allow" : " -> deny"));
            ActivityController<? extends Activity> c = stack.get(stack.size() - 1);
            c.pause();
            if (allowPermissions) {
                shadowOf(app).grantPermissions(request.requestedPermissions);
            }
            int[] results = new int[request.requestedPermissions.length];
            Arrays.fill(results, allowPermissions ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            c.resume();
            return true;
        }

        /** Runs the main looper until it and the app's background threads are quiet a while. */
        void settle() {
            int[] calm = {0};
            AppHarness.waitFor(() -> {
                boolean idle = shadowOf(Looper.getMainLooper()).isIdle() && idle(AsyncTask.THREAD_POOL_EXECUTOR)
                        && idle(Constants.TASK_EXECUTOR);
                calm[0] = idle ? calm[0] + 1 : 0;
                return calm[0] >= 20;
            });
        }

        private static boolean idle(Executor executor) {
            if (!(executor instanceof ThreadPoolExecutor)) {
                return true;
            }
            ThreadPoolExecutor pool = (ThreadPoolExecutor) executor;
            return pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
        }

        /** A screen that has shown is reported as it is left (covered or finished). */
        private void leaving(Activity activity) {
            if (activity != null && activity == shownTop && activity != reported) {
                report(activity);
            }
        }

        /** Prints the screen's activity and visible texts, and saves a picture of it. */
        void report(Activity activity) {
            if (activity == null) {
                return;
            }
            reported = activity;
            out.println();
            out.println("== " + activity.getClass().getName());
            View root = activity.getWindow().getDecorView();
            out.println(wrap(texts(root)));
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && d.getWindow() != null) {
                    out.println("   dialog: " + wrap(texts(d.getWindow().getDecorView())));
                }
            }
            save(root, String.format("%02d-%s.png", ++shots, activity.getClass().getSimpleName()));
        }

        static List<String> texts(View root) {
            List<String> texts = new ArrayList<>();
            collect(root, texts, new Rect(), true);
            return texts;
        }

        private static void collect(View v, List<String> texts, Rect rect, boolean onScreen) {
            if (onScreen ? !v.isShown() : v.getVisibility() != View.VISIBLE) {
                return;
            }
            if (v instanceof TextView) {
                CharSequence text = ((TextView) v).getText();
                if (text != null && text.toString().trim().length() > 0 && (!onScreen || v.getGlobalVisibleRect(rect))) {
                    texts.add(text.toString().trim().replace('\n', ' '));
                }
            }
            if (v instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) v;
                for (int i = 0; i < g.getChildCount(); i++) {
                    collect(g.getChildAt(i), texts, rect, onScreen);
                }
            }
        }

        private static String wrap(List<String> texts) {
            StringBuilder sb = new StringBuilder("   ");
            int line = 0;
            for (String t : texts) {
                if (line > 0 && line + t.length() > 90) {
                    sb.append("\n   ");
                    line = 0;
                }
                sb.append(line > 0 ? " | " : "").append(t);
                line += t.length() + 3;
            }
            return texts.isEmpty() ? "   (no text)" : sb.toString();
        }

        private void printToasts() {
            List<Toast> shown = shadowOf(app).getShownToasts();
            for (; toastsSeen < shown.size(); toastsSeen++) {
                Toast t = shown.get(toastsSeen);
                List<String> texts = new ArrayList<>();
                if (t.getView() != null) {
                    collect(t.getView(), texts, null, false);
                }
                this.toasts.add(texts.isEmpty() ? ShadowToast.getTextOfLatestToast() : String.join(" ", texts));
                out.println("  toast: " + this.toasts.get(this.toasts.size() - 1));
            }
        }

        private void save(View root, String name) {
            if (screens == null || root.getWidth() == 0 || root.getHeight() == 0) {
                return;
            }
            try {
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                screens.mkdirs();
                File file = new File(screens, name);
                try (OutputStream o = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, o);
                }
                out.println("   picture: " + file.getPath());
            } catch (Throwable e) {
                out.println("   (no picture: " + e + ")");
            }
        }
    }
}
