package com.sysazo.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sysazo.net.BeforehandSearchService;
import com.sysazo.net.UrlBuilder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Starts an activity in Robolectric as a user's launch would and follows the activities it
 * starts, letting the main looper and the app's worker threads run between the steps.
 */
public final class StartFlow {

    private StartFlow() {
    }

    /** Lets queued main-thread work and worker threads run for about the given time. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            // the looper's clock moves with the time waited, so delayed work and animations run too
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Robolectric starts no service for bindService: hands the page host the binder of a real
     * BeforehandSearchService, as the system would.
     */
    public static void provideBoundServices() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BeforehandSearchService.class);
        BeforehandSearchService service = Robolectric.buildService(BeforehandSearchService.class, intent).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), BeforehandSearchService.class),
                service.onBind(intent));
    }

    /** Points UrlBuilder at a server that answers every request with {}; the caller stops it. */
    public static HttpServer answerEmptyJson() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = "{}".getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
        UrlBuilder.setBaseUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/");
        return server;
    }

    /** Starts the launcher activity and returns the activity the start ends on. */
    public static Activity follow(Class<? extends Activity> launcher, List<String> trail) throws Exception {
        provideBoundServices();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), launcher.getName());
        Activity current = Robolectric.buildActivity(launcher, intent).setup().get();
        trail.add(launcher.getSimpleName());
        for (int step = 0; step < 10; step++) {
            Intent next = null;
            for (int wait = 0; wait < 30 && next == null; wait++) {
                settle(100);
                next = nextActivityOfApp(current);
            }
            if (next == null) {
                break;
            }
            Class<? extends Activity> type =
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            current = Robolectric.buildActivity(type, next).setup().get();
            trail.add(type.getSimpleName());
        }
        settle(300);
        return current;
    }

    /** The next activity of this app that the activity started, or null; other intents are skipped. */
    private static Intent nextActivityOfApp(Activity activity) {
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            if (next.getComponent() != null
                    && next.getComponent().getClassName().startsWith("com.sysazo.")) {
                return next;
            }
        }
        return null;
    }

    /** The texts of the visible text views of the activity's window, in layout order. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<String>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
