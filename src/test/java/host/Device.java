package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import app.shopkeeper.support.AppUtils;

/**
 * The host's part of a device, for the start and the tests: a connected, unrooted phone with the
 * Play Store's billing stand-in bound, the replacement server running, and the system's side of
 * starting the activities and services that the app asks for (Robolectric only records them).
 */
public class Device {
    public final Application app = RuntimeEnvironment.getApplication();
    public final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
    public final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    public final List<String> started = new ArrayList<>();
    private final Deque<Intent> intents = new ArrayDeque<>();
    private final Map<Integer, Long> jobRuns = new HashMap<>();
    private int shots;

    public Device() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        bindBilling(billing.PlayStoreBillingService.create(app));
        bindOwnServices();
        ShadowAlarmManager.setAutoSchedule(true);
        try {
            server.Server.start();
        } catch (java.net.BindException e) {
            // already serving, started from another Robolectric sandbox of this JVM
        }
        admin("reset");
    }

    /** Sends one of the replacement server's admin requests (form pairs name, value, ...); returns the reply. */
    public static String admin(String command, String... form) throws java.io.IOException {
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection)
                new java.net.URL("http://shop-server.example/_admin/" + command).openConnection();
        StringBuilder body = new StringBuilder();
        for (int i = 0; i + 1 < form.length; i += 2) {
            body.append(body.length() == 0 ? "" : "&").append(java.net.URLEncoder.encode(form[i], "UTF-8"))
                    .append('=').append(java.net.URLEncoder.encode(form[i + 1], "UTF-8"));
        }
        if (form.length > 0 || !command.matches("state|logs.*|terms|purchases")) {
            connection.setDoOutput(true);
            connection.getOutputStream().write(body.toString().getBytes("UTF-8"));
        }
        try (java.io.InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    /**
     * The WebView's part for a page (it loads none under Robolectric): GET url, or POST the form when
     * one is given, with the cookie header, following no redirect. Returns {body, Location, Set-Cookie}.
     */
    public static String[] browse(String url, String cookie, String form) throws java.io.IOException {
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        connection.setInstanceFollowRedirects(false);
        if (cookie != null) connection.setRequestProperty("Cookie", cookie);
        if (form != null) {
            connection.setDoOutput(true);
            connection.getOutputStream().write(form.getBytes("UTF-8"));
        }
        try (java.io.InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            return new String[] {new String(in.readAllBytes(), "UTF-8"), connection.getHeaderField("Location"), connection.getHeaderField("Set-Cookie")};
        }
    }

    /**
     * Serves binds to the app's own services as the system does: a bound connection talks to the
     * binder of the service once it runs (Robolectric alone hands a null binder to such a bind).
     */
    private void bindOwnServices() throws Exception {
        ServiceInfo[] declared = app.getPackageManager().getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_SERVICES).services;
        for (ServiceInfo info : declared == null ? new ServiceInfo[0] : declared) {
            ComponentName name = new ComponentName(app.getPackageName(), info.name);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(name), name, new android.os.Binder() {
                @Override
                protected boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
                    ServiceController<? extends Service> running = services.get(info.name);
                    if (running == null) throw new android.os.DeadObjectException();
                    return running.get().onBind(new Intent().setComponent(name)).transact(code, data, reply, flags);
                }
            });
        }
    }

    /** Binds a billing service for com.android.vending, as the Play Store would. */
    public void bindBilling(IBinder binder) {
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ComponentName name = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, name, binder);
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = name.getPackageName();
        info.serviceInfo.name = name.getClassName();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
    }

    /** The user accepted the terms and set up the shops (site_no/id/password[/shop id]) as cells, in order. */
    public void acceptTermsWithShops(String... shops) {
        AppUtils.putPrefString(app, 20000, "termsConfirm", String.valueOf(System.currentTimeMillis()));
        StringBuilder usrSite = new StringBuilder();
        for (int cell = 0; cell < shops.length; cell++) {
            String[] shop = shops[cell].split("/");
            usrSite.append(cell == 0 ? "" : ",").append(shop[0]);
            AppUtils.putPrefString(app, cell, "id", shop[1]);
            AppUtils.putPrefString(app, cell, "pwd", shop[2]);
            if (shop.length > 3) AppUtils.putPrefString(app, cell, "shopId", shop[3]);
        }
        if (shops.length > 0) AppUtils.putPrefString(app, 9999, "usrSite", usrSite.toString());
    }

    /** Taps the launcher icon: starts the manifest's MAIN/LAUNCHER activity and follows it. */
    public Activity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        start(intent);
        return settle();
    }

    public Activity current() {
        return activities.isEmpty() ? null : activities.peek().get();
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            if (!activities.isEmpty()) activities.peek().pause().stop();
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            activities.push(controller);
            intents.push(intent);
            started.add(type.getSimpleName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        try {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> controller = services.get(name);
            if (controller == null) {
                controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                services.put(name, controller);
                started.add(controller.get().getClass().getSimpleName());
            }
            controller.withIntent(intent).startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the main looper and the system's side until the app has been quiet for a while:
     * started activities and services are started, finished activities are closed. The device's
     * clock moves on with the real one, so what the app posts for later (frames, delays) runs.
     */
    public Activity settle() {
        long quietSince = System.currentTimeMillis();
        long deadline = quietSince + 30000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            boolean busy = false;
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                    start(next);
                } else {
                    started.add(String.valueOf(next.getData() != null ? next.getData() : next.getAction()));
                }
                busy = true;
            }
            busy |= serveServices();
            while (!activities.isEmpty() && activities.peek().get().isFinishing()) {
                Activity done = activities.pop().pause().stop().destroy().get();
                Intent request = intents.pop();
                if (!activities.isEmpty()) {
                    try {
                        // hands the result back to an activity that started it for one
                        shadowOf(current()).receiveResult(request, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                    } catch (RuntimeException notForResult) {
                        // started without asking for a result
                    }
                    serveServices(); // what the closed screen asked of the services comes first
                    activities.peek().restart().resume();
                }
                busy = true;
            }
            // a running AsyncTask (the start's sync, a resume's refresh) is the app at work too
            busy |= ((java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0;
            if (busy) quietSince = System.currentTimeMillis();
            else if (System.currentTimeMillis() - quietSince > 1500) break;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return current();
    }

    /** Stops, then starts, the services the app asked for (a stop and a start in one go = a restart). */
    private boolean serveServices() {
        boolean busy = false;
        Intent next;
        while ((next = shadowOf(app).getNextStoppedService()) != null) {
            ServiceController<? extends Service> stopped = next.getComponent() == null ? null : services.remove(next.getComponent().getClassName());
            if (stopped != null) stopped.destroy();
            busy = true;
        }
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            if (next.getComponent() != null) startService(next);
            busy = true;
        }
        return busy;
    }

    /** Settles again until done holds (at most 60 s), for work that threads and the server finish later. */
    public Activity settleUntil(java.util.function.BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 60000;
        Activity activity = settle();
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) activity = settle();
        return activity;
    }

    /** The home key: the screen on top is stopped and the app's process goes to the background. */
    public void home() {
        if (!activities.isEmpty()) activities.peek().pause().stop();
        android.app.ActivityManager.RunningAppProcessInfo process = new android.app.ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), android.os.Process.myPid(), new String[] {app.getPackageName()});
        process.importance = android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((android.app.ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(java.util.Collections.singletonList(process));
    }

    /** Runs each scheduled job whose period (or minimum latency) has passed since it last ran. */
    @SuppressWarnings("unchecked")
    public void runDueJobs() {
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        long now = SystemClock.elapsedRealtime();
        for (JobInfo job : new ArrayList<>(scheduler.getAllPendingJobs())) {
            long due = jobRuns.getOrDefault(job.getId(), 0L) + (job.isPeriodic() ? job.getIntervalMillis() : job.getMinLatencyMillis());
            if (now < due) continue;
            jobRuns.put(job.getId(), now);
            try {
                JobService service = Robolectric.buildService((Class<? extends JobService>) Class.forName(job.getService().getClassName())).create().get();
                service.onStartJob(new JobParameters(null, null, job.getId(), job.getExtras(), null, null, 0, false, false, false, null, null, null));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        settle();
    }

    /** The dialog on top of the current screen, if one is showing. */
    public Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Finds a view by its id name: in a showing dialog first, then on the screen; app ids, then android ids. */
    public View view(String idName) {
        Activity activity = current();
        for (String pkg : new String[] {app.getPackageName(), "android"}) {
            int id = app.getResources().getIdentifier(idName, "id", pkg);
            if (id == 0) continue;
            Dialog dialog = dialog();
            View view = dialog != null ? dialog.getWindow().getDecorView().findViewById(id) : null;
            if (view == null && activity != null) view = activity.findViewById(id);
            if (view != null) return view;
        }
        return null;
    }

    public List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    /** Writes a PNG of the screen (and of a dialog over it) to target/screens/ and returns the file. */
    public File screenshot() {
        Activity activity = current();
        if (activity == null) return null;
        View root = dialog() != null ? dialog().getWindow().getDecorView() : activity.getWindow().getDecorView();
        int width = Math.max(root.getWidth(), 1), height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, String.format("%02d-%s.png", ++shots, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return file;
    }
}
