/*
 * Robolectric test of RailMapVersionCheckFragment against a local HttpServer. The server answers
 * /railmap/version with a fixed two-map catalog and a status code the test can change.
 * UrlBuilder's base URL points at that server while the test runs and is reset in tearDown.
 * Because the server answers on its own thread, waitFor alternates idling the main looper with
 * short sleeps until the catalog is filled or the tagged fragment is gone.
 */
package com.sysazo.ui.fragment.contents.railmap;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sysazo.net.UrlBuilder;
import com.sysazo.ui.fragment.contents.railmap.file.RailMapFiles;
import com.sysazo.ui.fragment.contents.railmap.parameter.RailMapParameter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RailMapVersionCheckFragmentTest {

    /**
     * Map 2 is listed before map 1 here, so the test's id-order check is not satisfied just by
     * keeping the server's order.
     */
    private static final String VERSION_JSON = "{\"maps\":["
            + "{\"mapId\":2,\"name\":\"関西\",\"version\":1,\"url\":\"railmap/2.zip\",\"railInfoUrl\":\"railinfo/2\"},"
            + "{\"mapId\":1,\"name\":\"東京\",\"version\":3,\"url\":\"railmap/1.zip\",\"railInfoUrl\":\"railinfo/1\"}]}";

    private HttpServer server;
    /**
     * volatile because the test thread writes it while the server thread reads it in the handler.
     */
    private volatile int status = 200;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
        // Reset so later tests do not keep this server's address after it has stopped.
        UrlBuilder.setBaseUrl(null);
    }

    private void startServer() throws IOException {
        // The route server stand-in has no rail-map version yet: a one-path server answers here.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/railmap/version", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = VERSION_JSON.getBytes("UTF-8");
                // The body length is sent as a fixed content length, and the same body goes out
                // even when the status is 500.
                exchange.sendResponseHeaders(status, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        // The real port is read back after binding to build the base URL.
        UrlBuilder.setBaseUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    private static void waitFor(FragmentManager manager, boolean removed, List<?> catalog, FragmentActivity activity)
            throws InterruptedException {
        // Up to 250 rounds with 20 ms sleeps, about 5 s. On timeout it returns without failing,
        // and the caller's asserts catch it.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean gone = manager.findFragmentByTag("RailMapVersionCheckFragment") == null;
            if (removed ? gone : !RailMapFiles.getCatalog(activity).isEmpty()) {
                return;
            }
            Thread.sleep(20);
        }
    }

    @Test
    public void successKeepsTheMapListAndFailureRemovesTheCheck() throws Exception {
        startServer();
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        FragmentManager manager = activity.getSupportFragmentManager();
        File directory = RailMapFiles.getRailMapDirectory(activity);
        // Before any check (a fresh install) the maps the app ships with are listed, none downloaded.
        assertEquals("横浜", RailMapParameterLoader.getInstance(activity).getParameter(2).getName());
        assertFalse(RailMapFiles.isAvailable(activity, RailMapParameterLoader.getInstance(activity)));

        // The first check is expected to succeed and fill the catalog that waitFor polls for.
        RailMapVersionCheckFragment.newInstance(manager, directory);
        waitFor(manager, false, null, activity);

        // The maps stay listed, in id order, after the working directory is wiped.
        new File(directory, RailMapFiles.VERSION_FILE_NAME).delete();
        List<RailMapParameter> params = RailMapParameterLoader.getInstance(activity).getParameters();
        assertEquals(2, params.size());
        assertEquals("東京", params.get(0).getName());
        assertFalse(params.get(0).isDownloaded());
        assertFalse(RailMapFiles.isAvailable(activity, RailMapParameterLoader.getInstance(activity)));

        // An installed older version asks for an update; deleting the index forgets it.
        RailMapFiles.setInstalledVersion(activity, params.get(0), 2);
        RailMapParameter tokyo = RailMapParameterLoader.getInstance(activity).getParameter(1);
        assertTrue(tokyo.isDownloaded());
        assertTrue(tokyo.isUpdateRequired());
        RailMapFiles.deleteMapIndex(activity, tokyo);
        assertFalse(RailMapParameterLoader.getInstance(activity).getParameter(1).isDownloaded());

        // A failed check removes the retained fragment so a later screen can start a new one.
        assertNotNull(manager.findFragmentByTag("RailMapVersionCheckFragment"));
        // After a success the fragment stays attached. commitNow removes it at once, so the tag is
        // free before the second check starts.
        manager.beginTransaction().remove(manager.findFragmentByTag("RailMapVersionCheckFragment")).commitNow();
        // From now on the server answers 500, which makes the next check fail.
        status = 500;
        RailMapVersionCheckFragment.newInstance(manager, directory);
        waitFor(manager, true, null, activity);
        assertNull(manager.findFragmentByTag("RailMapVersionCheckFragment"));
    }
}
