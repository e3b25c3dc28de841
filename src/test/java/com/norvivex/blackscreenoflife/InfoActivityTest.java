/*
 * Checks that InfoActivity fetches the image at R.string.infoImageUrl and shows it. The test
 * starts a JDK HttpServer on that URL's host, port and path, serving timer1.png from the
 * resources. It then builds the activity and waits on the main looper until the ImageView has a
 * drawable. The server is stopped in finally, so a failed assert still frees the port.
 */
package com.norvivex.blackscreenoflife;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {
    @Test
    public void infoImageArrivesFromTheLocalServer() throws Exception {
        URL url = new URL(Host.app().getString(R.string.infoImageUrl));
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/timer1.png"));
        // Backlog 0 takes the system default; creation fails if the URL's port is already in use.
        HttpServer server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
        server.createContext(url.getPath(), exchange -> {
            // Served as plain bytes: the JVM hands back an InputStream only for a body it does not read as an image.
            exchange.getResponseHeaders().add("Content-Type", "application/octet-stream");
            // Giving the exact length lets the client read the body to its end.
            exchange.sendResponseHeaders(200, png.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(png);
            }
        });
        server.start();
        try {
            InfoActivity activity = Robolectric.buildActivity(InfoActivity.class).setup().get();
            ImageView image = activity.findViewById(R.id.imageViewInfo);
            Host.idleUntil(() -> image.getDrawable() != null);
            // The test expects timer1.png to decode to a bitmap 48 pixels wide.
            assertEquals(48, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        } finally {
            server.stop(0);
        }
    }
}
