/*
 * Tests VoiceToonerPromo end to end. The promo image is fetched from a local HTTP server, then
 * MainActivity is started repeatedly to check when the promo dialog appears and where its positive
 * button leads. The count of starts carries over between activity instances, so the starts are
 * made in order within one test.
 */
package com.tallevel.voicechanger;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.tallevel.voicechanger.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import static com.tallevel.voicechanger.TestSupport.app;
import static com.tallevel.voicechanger.TestSupport.latestDialog;
import static com.tallevel.voicechanger.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VoiceToonerPromoTest {

    /** The promo image server stand-in: stubs/promo served on this machine (promo.example, see src/test/resources/hosts). */
    private static HttpServer servePromoStandIn() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                // The request path picks a file under stubs/promo; a missing file throws in the
                // handler and the request fails.
                byte[] image = Files.readAllBytes(Paths.get("stubs/promo" + exchange.getRequestURI().getPath()));
                exchange.sendResponseHeaders(200, image.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(image);
                }
            }
        });
        // The server answers on its own thread, so the app's download can proceed while waitUntil
        // pumps the main looper.
        server.start();
        return server;
    }

    private MainActivity main;

    private boolean promoShown() {
        // Clears earlier dialogs so the latest dialog can only come from this start.
        ShadowDialog.reset();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Any other kind of latest dialog, or none, counts as no promo.
        return latestDialog() instanceof AlertDialog;
    }

    @Test
    public void theImageDownloadsAndAfterFourStartsTheDialogShowsOnce() throws Exception {
        HttpServer server = servePromoStandIn();
        try {
            // Starts the image download. The test waits until the image is ready before any start
            // counts.
            VoiceToonerPromo.init(app(), true);
            waitUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return VoiceToonerPromo.isImageReady();
                }
            });
        } finally {
            // Stopped in finally so the port is freed even when the wait times out.
            server.stop(0);
        }

        // The first three starts show nothing; the fourth shows the dialog.
        for (int i = 0; i < 3; i++) {
            assertFalse(promoShown());
        }
        assertTrue(promoShown());
        AlertDialog promo = (AlertDialog) ShadowDialog.getLatestDialog();
        promo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // The positive button opens the promoted app's store page with ACTION_VIEW.
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.tallevel.voicetooner"), store.getData());

        // A fifth start shows nothing more, so the dialog appears only once.
        assertFalse(promoShown());
    }
}
