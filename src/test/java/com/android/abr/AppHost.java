package com.android.abr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.bratebex.listen.ListenMainApplication;
import com.bratebex.listen.LoginActivity;
import com.bratebex.listen.MainActivity;
import com.bratebex.listen.data.DeepLinkManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import backend.StubBackend;

/**
 * Android's part, played for the tests and the start command under Robolectric, and nothing
 * more: the stand-in backend runs; the manifest's services are created and handed to whoever binds
 * them; started-service intents reach those services; activities the app starts are created on
 * request; and the media player's shadow plays every stream of the backend (live streams without
 * end, on-demand items for two minutes). The app's own classes do the rest.
 */
public class AppHost extends ExternalResource {

    public static final int ON_DEMAND_DURATION_MS = 120000;

    public ListenMainApplication app;
    /** The live stream's URL the player was last given. */
    public volatile String streamUrl;
    private final Map<String, Service> services = new HashMap<String, Service>();
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<ActivityController<? extends Activity>>();

    @Override
    protected void before() throws Exception {
        StubBackend.start(System.getProperty("stub.data"), System.getProperty("stub.keystore"));
        app = (ListenMainApplication) RuntimeEnvironment.getApplication();
        if (Boolean.getBoolean("host.log")) org.robolectric.shadows.ShadowLog.stream = System.out;
        DeepLinkManager.getInstance().clear();
        final Field source = DataSource.class.getDeclaredField("dataSource");
        source.setAccessible(true);
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> {
            String url;
            try {
                url = (String) source.get(dataSource);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            if (url.startsWith("http://apps.example/stream/")) {
                streamUrl = url;
                return new ShadowMediaPlayer.MediaInfo(24 * 60 * 60 * 1000, 300);
            }
            if (url.startsWith("http://apps.example/ondemand/")) {
                return new ShadowMediaPlayer.MediaInfo(ON_DEMAND_DURATION_MS, 300);
            }
            return null;
        });
        for (ServiceInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
            Class<? extends Service> type = Class.forName(info.name).asSubclass(Service.class);
            Service service = Robolectric.buildService(type).create().get();
            Intent bind = new Intent(app, type);
            IBinder binder = service.onBind(bind);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, type), binder);
            services.put(info.name, service);
        }
    }

    public <T extends Service> T service(Class<T> type) {
        return type.cast(services.get(type.getName()));
    }

    /**
     * Runs what is due on the main thread and hands started-service intents to their services,
     * until nothing is left.
     */
    public void idle() {
        Intent intent;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(app).getNextStartedService();
            if (intent != null) {
                ComponentName component = intent.getComponent();
                if (component == null) {
                    // Another app's service (such as Play services) is not installed here.
                    ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
                    if (info == null) {
                        continue;
                    }
                    component = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
                }
                services.get(component.getClassName()).onStartCommand(intent, 0, 1);
            }
        } while (intent != null);
    }

    /**
     * Idles until the condition holds, for up to 20 s of real time (the backend answers on other
     * threads); false when it never did.
     */
    public boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; ) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /**
     * Lets the main thread's clock run on by the given time.
     */
    public void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
        idle();
    }

    /**
     * The next activity the app asks for, waiting for it; null when none comes.
     */
    public Intent nextStartedActivity() throws InterruptedException {
        return waitFor(() -> shadowOf(app).peekNextStartedActivity() != null) ? shadowOf(app).getNextStartedActivity() : null;
    }

    /**
     * Answers the activity's permission request as the user would on Android's prompt.
     */
    public void answerPermissionRequest(Activity activity, boolean grant) throws InterruptedException {
        if (!waitFor(() -> shadowOf(activity).getLastRequestedPermission() != null)) {
            throw new AssertionError("no permission was asked for");
        }
        shadowOf(app).getNextStartedActivity();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        idle();
    }

    /**
     * Creates, starts and resumes the activity the intent names, as Android would.
     */
    public <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        activities.add(controller);
        idle();
        return controller.get();
    }

    /**
     * The next activity the app asked for, created; null when it asked for none.
     */
    public Activity launchNext() throws Exception {
        Intent next = nextStartedActivity();
        if (next == null) {
            return null;
        }
        return launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
    }

    /**
     * Starts the app from its launcher as a user does, declining the location prompt and skipping
     * sign-in, and returns the main screen.
     */
    public MainActivity startMainScreen() throws Exception {
        Activity intro = launch(IntroActivity.class, new Intent(Intent.ACTION_MAIN));
        answerPermissionRequest(intro, false);
        Activity screen = launchNext();
        if (screen instanceof LoginActivity) {
            ((LoginActivity) screen).onSkipButtonListener(null);
            screen = launchNext();
        }
        return (MainActivity) screen;
    }

    /**
     * Brings the activity back to the front, as when the screen opened over it closes.
     */
    public void returnTo(Activity activity) {
        controller(activity).pause().resume();
        idle();
    }

    /**
     * Recreates the activity, as Android does when the screen turns, and returns the new one.
     */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T recreate(T activity) {
        ActivityController<? extends Activity> controller = controller(activity).recreate();
        idle();
        return (T) controller.get();
    }

    private ActivityController<? extends Activity> controller(Activity activity) {
        for (ActivityController<? extends Activity> controller : activities) {
            if (controller.get() == activity) {
                return controller;
            }
        }
        throw new AssertionError("not started here");
    }

    @Override
    protected void after() {
        close();
    }

    /**
     * Taps the view, as a user does.
     */
    public void tap(Activity screen, int view) {
        screen.findViewById(view).performClick();
        idle();
    }

    /**
     * Taps the button of the service's player notification that shows the given image.
     */
    public void tapNotificationButton(Service service, int image) {
        Notification notification = shadowOf(service).getLastForegroundNotification();
        View view = notification.bigContentView.apply(app, new FrameLayout(app));
        ViewGroup buttons = view.findViewById(com.renvolia.framework.R.id.lytButtons);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            ImageButton button = buttons.getChildAt(i).findViewById(com.renvolia.framework.R.id.imgVw);
            if (shadowOf(button.getDrawable()).getCreatedFromResId() == image) {
                button.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no such button");
    }

    /**
     * Lays a list out on a phone-sized screen, so that its rows exist.
     */
    public static RecyclerView laidOut(Activity screen, int list) {
        RecyclerView rows = screen.findViewById(list);
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 800);
        return rows;
    }

    /**
     * Ends every activity this host created, newest first.
     */
    public void close() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = activities.get(i);
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        activities.clear();
        idle();
    }
}
