package com.tx.passenger;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * Test helpers: the stub server on the port of api_url, plain HTTP calls to it, and waiting for
 * asynchronous work to reach the main looper.
 */
public final class Tests {

    public static final String URL = "http://127.0.0.1:8089";

    private static StubServer server;

    private Tests() {}

    /**
     * A device with Play services, the stub server running, and no crouton left queued by an
     * earlier test (Crouton's queue is static, so one left behind holds back the next ones).
     */
    public static void device() {
        Crouton.cancelAllCroutons();
        server();
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playServices);
    }

    public static synchronized StubServer server() {
        if (server == null) {
            server = StubServer.start(8089);
        }
        return server;
    }

    /**
     * Stops the server, as a network outage would; the next call starts it again.
     */
    public static synchronized void stopServer() {
        server().stop();
        server = null;
    }

    /**
     * Sends a request (a form, or JSON when it starts with '{') with the api key and, when given, the
     * client uuid, and answers the body.
     */
    public static String http(String method, String path, String client, String form) throws IOException {
        server();
        HttpURLConnection connection = (HttpURLConnection) new URL(URL + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("X-Api-Key", "stub-api-key");
        if (client != null) {
            connection.setRequestProperty("X-Client-Uuid", client);
        }
        if (form != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type",
                    form.startsWith("{") ? "application/json" : "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
        }
    }

    /**
     * Confirms a phone as the app would and answers the new client uuid.
     */
    public static String newClient(String phone) throws IOException {
        http("POST", "/phone/code", null, "phone=" + phone);
        String code = server().lastCode(phone);
        return http("POST", "/phone/confirm", null, "phone=" + phone + "&code=" + code + "&device_id=test")
                .replace("\"", "");
    }

    /**
     * Waits for the next activity the app starts and answers its intent.
     */
    public static Intent nextStarted() throws Exception {
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Whether a text view in the activity's window (a crouton, say) shows that string.
     */
    public static boolean shows(Activity activity, int id) {
        return find(activity.getWindow().getDecorView(), activity.getString(id));
    }

    private static boolean find(View view, String text) {
        boolean found = view instanceof TextView && text.equals(((TextView) view).getText().toString());
        for (int i = 0; !found && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = find(((ViewGroup) view).getChildAt(i), text);
        }
        return found;
    }

    /**
     * Runs the main looper, its clock keeping pace, until the condition holds, or fails after the
     * timeout (ten seconds unless given).
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        await(10000, condition);
    }

    /** Half a second (less than the map's 750 ms drag delay) for late answers to arrive. */
    public static void settle() throws Exception {
        long end = System.currentTimeMillis() + 500;
        await(() -> System.currentTimeMillis() > end);
    }

    public static void await(long timeoutMillis, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }
}
