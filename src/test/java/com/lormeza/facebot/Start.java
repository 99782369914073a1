/*
 * Holds the host helpers that the tests call (launch, pick, idleUntil, compare, text) and a
 * start() test that uses them as a runnable demo. launch must come first: it installs ML Kit's
 * init provider once per JVM, resets FileProvider, builds the activity and answers its permission
 * request. pick and compare then drive the activity through Robolectric's shadows, and compare
 * depends on idleUntil polling the main looper. start() can spawn VerifyServer as a child process
 * and always writes target/screen.png.
 */
package com.lormeza.facebot;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.google.mlkit.common.internal.MlKitInitProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Starts the app with Robolectric as its host, the way a phone's launcher would: the providers a phone creates at
 * start, MainActivityTwo, the storage permissions granted as a user grants them. Given photo files
 * (-Dphotos=one.jpg,two.jpg) it hands them back as the gallery's picks for slot 1 and slot 2; given two, it starts
 * the verify stand-in (stubs/VerifyServer.java) on a loopback port, points facebot.url at it, taps the start control
 * and prints the score. It saves a PNG of the screen under target/ and prints its path. The tests use its host parts.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /** The host's MediaStore: decodes the picked picture for real, as a phone does. */
    @Implements(MediaStore.Images.Media.class)
    public static class DecodingMedia {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    private static boolean mlKitStarted; // ML Kit starts once a process, and the sandbox is this process

    static MainActivityTwo launch(boolean grant) {
        if (!mlKitStarted) {
            Robolectric.setupContentProvider(MlKitInitProvider.class);
            mlKitStarted = true;
        }
        // Each test has its own folders but keeps the process's statics: drop the paths FileProvider cached
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // A fresh FileProvider instance for each launch resolves its paths against this test's
        // folders.
        Robolectric.setupContentProvider(FileProvider.class);
        MainActivityTwo activity = Robolectric.buildActivity(MainActivityTwo.class).setup().get();
        // setup() runs onCreate through onResume, and the activity is expected to have requested
        // permissions by then; the names it asked for are read back from that request.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // A new int array is all zeros, which equals PERMISSION_GRANTED, so granting only has to
        // make the application's permission checks agree.
        int[] answers = new int[asked.length];
        if (grant) {
            shadowOf(activity.getApplication()).grantPermissions(asked);
        } else {
            Arrays.fill(answers, PackageManager.PERMISSION_DENIED);
        }
        // Robolectric does not answer the permission dialog itself, so the result is delivered
        // here by hand with the activity's own request code.
        activity.onRequestPermissionsResult(MainActivityTwo.REQUEST_CODE_PERMISSION, asked, answers);
        return activity;
    }

    /** Taps a slot and answers the gallery with the photo, or cancels when photo is null; returns the pick intent. */
    static Intent pick(MainActivityTwo activity, int slot, File photo) {
        activity.findViewById(slot).performClick();
        // The slot's click must have started an activity for result, or this lookup has nothing to
        // return.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, photo == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                photo == null ? null : new Intent().setData(Uri.fromFile(photo)));
        // Runs the work that the result handling posted to the main looper before the caller
        // checks the views.
        shadowOf(Looper.getMainLooper()).idle();
        return request;
    }

    /** Runs the main looper until the condition holds, for at most 30 s. */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before each round, so one that already holds returns without
        // idling; otherwise each round idles the looper and sleeps 20 ms, about 1500 rounds before
        // the 30 s limit.
        for (long end = System.currentTimeMillis() + 30000; !condition.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Taps the start control and waits for the reply and the score's count-up. */
    static void compare(MainActivityTwo activity) throws InterruptedException {
        activity.findViewById(R.id.button2).performClick();
        idleUntil(() -> text(activity, R.id.textView9).equals(activity.getString(R.string.retry)));
        // Advances the looper's clock by 6 s, so the delayed steps of the score's count-up run at
        // once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void start() throws Exception {
        // With no property, splitting "" gives one empty entry, so no server starts and the pick
        // loop below stops at once.
        String[] photos = System.getProperty("photos", "").split(",");
        Process server = null;
        if (photos.length == 2) {
            int port;
            // Binding port 0 finds a free port; the socket is closed so that the child process can
            // bind that same port.
            try (ServerSocket free = new ServerSocket(0)) {
                port = free.getLocalPort();
            }
            // Runs VerifyServer straight from its source file; the relative path means the JVM
            // must run from the project root.
            server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/VerifyServer.java",
                    String.valueOf(port)).inheritIO().start();
            System.setProperty("facebot.url", "http://127.0.0.1:" + port);
            // Polls every 100 ms until a connection succeeds; if the child has exited, the last
            // connect error is rethrown instead of looping forever.
            for (boolean up = false; !up; Thread.sleep(100)) {
                try (Socket probe = new Socket("127.0.0.1", port)) {
                    up = true;
                } catch (IOException notYet) {
                    if (!server.isAlive()) throw notYet;
                }
            }
        }
        try {
            MainActivityTwo activity = launch(true);
            for (int i = 0; i < photos.length && !photos[i].isEmpty(); i++) {
                pick(activity, i == 0 ? R.id.imageView1 : R.id.imageView2, new File(photos[i]));
            }
            // Any toast, such as one for a photo with no face, is printed and skips the compare.
            if (ShadowToast.getTextOfLatestToast() != null) {
                System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
            } else if (server != null) {
                compare(activity);
                System.out.println("Score: " + text(activity, R.id.textView12));
            }
            // The decor view covers the whole window, so the PNG shows more than screencon.
            View screen = activity.getWindow().getDecorView();
            Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(picture));
            // Relative to the working directory, so the target folder must already exist there.
            File png = new File("target/screen.png").getAbsoluteFile();
            try (FileOutputStream out = new FileOutputStream(png)) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen: " + png);
        } finally {
            // The child process is stopped even when a pick or the compare throws.
            if (server != null) server.destroy();
        }
    }
}
