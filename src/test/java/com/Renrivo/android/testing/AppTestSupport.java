package com.Renrivo.android.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.Renrivo.android.chayns.calls.GeneralCallsInterface;
import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.SlitteSplashScreenActivity;
import com.Renrivo.android.slitte.service.SlitteDataService;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.web.ChaynsWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubserver.StubServer;

/**
 * Shared steps of the app's tests: the stub server as the site's servers, the site's data loaded
 * as the data service loads it, activities started the way Android starts them, and JS calls made
 * the way a page makes them.
 */
public final class AppTestSupport {

    private static final List<ActivityController<?>> s_started = new ArrayList<>();

    private static final AtomicInteger s_tasksDue = new AtomicInteger();
    private static final ExecutorService s_taskThread = Executors.newSingleThreadExecutor();
    private static final Executor TASKS = _task -> {
        s_tasksDue.incrementAndGet();
        s_taskThread.execute(() -> {
            try {
                _task.run();
            } finally {
                s_tasksDue.decrementAndGet();
            }
        });
    };

    private AppTestSupport() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the stub server and points the app's site API at it. */
    public static StubServer useStubServer() {
        StubServer server = StubServer.start();
        Preferences.setPreference(app(), "PREF_DEBUG_SERVER", true);
        return server;
    }

    /** Runs the data service's request for all the site's data, as the app starts it. */
    public static void loadSite() {
        Intent intent = SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.All);
        Robolectric.buildIntentService(SlitteDataService.class, intent).create().handleIntent();
        idle();
    }

    /** Runs the main looper until nothing is due, also what background threads posted meanwhile. */
    public static void idle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            pause(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets _ms of the app's time pass on the main looper (its delayed posts run), as idle() does. */
    public static void idleFor(long _ms) {
        for (long t = 0; t < _ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            pause(10);
        }
        idle();
    }

    /**
     * Sleeps _ms, and longer while the app's AsyncTasks still run (a busy machine's; up to 10 s).
     * From here on they run one after another, as execute() runs them, on a thread that counts them.
     */
    private static void pause(long _ms) {
        ShadowPausedAsyncTask.overrideExecutor(TASKS);
        long end = System.currentTimeMillis() + 10000;
        try {
            Thread.sleep(_ms);
            while (s_tasksDue.get() > 0 && System.currentTimeMillis() < end) {
                Thread.sleep(5);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Starts the activity for _intent, resumed and visible. */
    public static <T extends Activity> T start(Class<T> _class, Intent _intent) {
        ActivityController<T> controller = Robolectric.buildActivity(_class, _intent).setup();
        s_started.add(controller);
        idle();
        return controller.get();
    }

    /**
     * Ends the activities that start() began, newest first, as Android does when the app closes
     * (in @After: activities left running still hear the app's events in the next test).
     */
    public static void finishAll() {
        for (int i = s_started.size() - 1; i >= 0; i--) {
            s_started.get(i).pause().stop().destroy();
        }
        s_started.clear();
        idle();
    }

    /**
     * Hands _intent to the running _activity as Android does for a singleTask one (paused,
     * onNewIntent, resumed); with a null _intent the activity just comes back to the front.
     */
    public static void deliver(Activity _activity, Intent _intent) {
        for (ActivityController<?> controller : s_started) {
            if (controller.get() == _activity) {
                controller.pause();
                if (_intent != null) {
                    controller.newIntent(_intent);
                }
                controller.resume();
            }
        }
        idle();
    }

    /** Starts the activity that _from asked Android to start last, or null. */
    public static Activity followNext(Activity _from) {
        Intent next = shadowOf(_from).getNextStartedActivity();
        if (next == null || next.getComponent() == null) {
            return null;
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> target = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            return start(target, next);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs the intent service _class, as Android would, for each intent the app asked to start it
     * with since the last call (those for other services are dropped); returns the last, or null.
     */
    public static Intent runStartedServices(Class<? extends IntentService> _class) {
        Intent next;
        Intent last = null;
        while ((next = shadowOf(app()).getNextStartedService()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(_class.getName())) {
                Robolectric.buildIntentService(_class, next).create().handleIntent();
                idle();
                last = next;
            }
        }
        return last;
    }

    /** The first view of _type under _root, or null. */
    public static <V extends View> V find(View _root, Class<V> _type) {
        if (_type.isInstance(_root)) {
            return _type.cast(_root);
        }
        if (_root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) _root;
            for (int i = 0; i < group.getChildCount(); i++) {
                V found = find(group.getChildAt(i), _type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Tells the web view's client that its last page has loaded, as the web view does. */
    public static void pageLoaded(WebView _webView) {
        String url = shadowOf(_webView).getLastLoadedUrl();
        shadowOf(_webView).getWebViewClient().onPageStarted(_webView, url, null);
        shadowOf(_webView).getWebViewClient().onPageFinished(_webView, url);
        idle();
    }

    /**
     * Makes a call through the web view's chaynsApp bridge object, as the page does, and returns the
     * javascript: URL that the web view was told to load last.
     */
    public static String jsCall(WebView _webView, String _call) {
        GeneralCallsInterface bridge = (GeneralCallsInterface) shadowOf(_webView).getJavascriptInterface("chaynsApp");
        bridge.jsonCall(_call);
        idle();
        return shadowOf(_webView).getLastLoadedUrl();
    }

    /**
     * Starts the app from the launcher against the stub server and returns the web view of the tapp
     * that the main screen shows, its page loaded.
     */
    public static ChaynsWebView firstTapp() {
        useStubServer();
        loadSite();
        Activity main = followNext(start(SlitteSplashScreenActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)));
        ChaynsWebView webView = find(main.getWindow().getDecorView(), ChaynsWebView.class);
        pageLoaded(webView);
        return webView;
    }
}
