/*
 * Drives MainActivityTwo end to end through Start's host helpers: each test launches it, answers
 * the two gallery picks with generated JPEGs, taps the controls, and then checks the views, the
 * face crops, the toasts and what LoopbackServer received. The @Before resets the loopback reply
 * and its body list, and the @After takes the activity off NetworkHandler's static listener list,
 * which outlives each test. Tests that compare wait on the main looper through Start.compare,
 * because the reply arrives asynchronously.
 */
package com.lormeza.facebot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTwoTest {
    /**
     * The tests expect this distance to show as a score of 65, and a distance of 0.5 as 50, both
     * matching (1 - distance) x 100; here the values are JSON strings.
     */
    private static final String REPLY = "{\"pair_1\":{\"distance\":\"0.35\",\"similarity_metric\":\"cosine\",\"verified\":\"true\"}}";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private MainActivityTwo activity;

    @Before
    public void answerWithADistance() {
        LoopbackServer.answer(200, REPLY);
    }

    @After
    public void unregister() {
        // The listener list is static, so without this step a later test's replies would also
        // reach an activity from an earlier test.
        NetworkHandler.removeToResponsesList(activity);
    }

    /** A photo as a gallery holds it: a skin-toned oval on white, or white alone. */
    private File photo(String name, boolean face) throws IOException {
        // The oval spans x 140 to 260 and y 120 to 380, so its centre is (200, 250) and its top
        // edge lies at y 120; these are the points that the crop and outline checks probe.
        Bitmap picture = Bitmap.createBitmap(400, 500, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(Color.WHITE);
        if (face) {
            Paint skin = new Paint();
            skin.setColor(Color.rgb(220, 160, 125));
            canvas.drawOval(140, 120, 260, 380, skin);
        }
        File file = folder.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG is lossy, so the colour checks below test ranges rather than the exact skin
            // tone (220, 160, 125).
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private void pickTwoFaces() throws IOException {
        activity = Start.launch(true);
        Start.pick(activity, R.id.imageView1, photo("one.jpg", true));
        Start.pick(activity, R.id.imageView2, photo("two.jpg", true));
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private Object drawable(int id) {
        return ((ImageView) activity.findViewById(id)).getDrawable();
    }

    /**
     * Reads through the content resolver, so the FileProvider URIs taken from the share intents
     * resolve to their files.
     */
    private Bitmap decode(Uri uri) throws IOException {
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    @Test
    public void launchFinishesWithoutPermissionsOrShowsTwoEmptySlots() {
        activity = Start.launch(false);
        assertEquals("Permissions not granted .", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        // Unregistered by hand because the field is overwritten next, and @After only sees the
        // last activity.
        NetworkHandler.removeToResponsesList(activity);
        activity = Start.launch(true);
        assertNull(drawable(R.id.imageView11));
        assertNull(drawable(R.id.imageView22));
        for (int prompt : new int[]{R.id.imageView3, R.id.textView7, R.id.imageView4, R.id.textView8}) {
            assertEquals(View.VISIBLE, visibility(prompt));
        }
        assertEquals(activity.getString(R.string.start), Start.text(activity, R.id.textView9));
        assertEquals(View.GONE, visibility(R.id.share_button));
    }

    @Test
    public void pickedPhotosShowTheirFaceCropsAndContours() throws IOException {
        activity = Start.launch(true);
        // Only the first pick's intent is kept; it is enough to check that the slot opens a
        // gallery pick for images.
        Intent request = Start.pick(activity, R.id.imageView1, photo("one.jpg", true));
        Start.pick(activity, R.id.imageView2, photo("two.jpg", true));

        assertEquals(Intent.ACTION_PICK, request.getAction());
        assertEquals("image/*", request.getType());
        assertNotNull(drawable(R.id.imageView11));
        assertEquals(View.GONE, visibility(R.id.textView7));
        assertEquals(View.GONE, visibility(R.id.imageView4));
        // the crop keeps the face and masks out the corner
        int face = activity.finalBitmapOne.getPixel(200, 250);
        assertTrue(Color.alpha(face) == 255 && Color.red(face) > 200 && Color.blue(face) < 150);
        assertEquals(0, Color.alpha(activity.finalBitmapTwo.getPixel(0, 0)));
        // the face outline is drawn through the top of the oval
        Bitmap overlay = ((BitmapDrawable) drawable(R.id.imageViewCanv2)).getBitmap();
        // Rows 120 and 121 are summed because a stroke along the oval's top edge may land on
        // either row after rounding; (5, 5) is far from any outline and must stay transparent.
        assertTrue(Color.alpha(overlay.getPixel(200, 120)) + Color.alpha(overlay.getPixel(200, 121)) > 0);
        assertEquals(0, Color.alpha(overlay.getPixel(5, 5)));
    }

    @Test
    public void aPhotoWithoutFaceIsClearedAndACancelledPickChangesNothing() throws IOException {
        activity = Start.launch(true);
        Start.pick(activity, R.id.imageView1, photo("white.jpg", false));
        // With no face found, the slot must end as it began: no crop, no image and the add prompt
        // still shown.
        assertEquals("Can not detect faces , please select another image ", ShadowToast.getTextOfLatestToast());
        assertNull(drawable(R.id.imageView11));
        assertNull(activity.finalBitmapOne);
        assertEquals(View.VISIBLE, visibility(R.id.textView7));

        // A null photo makes Start.pick answer RESULT_CANCELED, which must leave slot 2 empty and
        // its flag unset.
        Start.pick(activity, R.id.imageView2, null);
        assertNull(drawable(R.id.imageView22));
        assertFalse(activity.img2Flag);
    }

    @Test
    public void compareSendsBothCropsAndCountsUpTheScore() throws Exception {
        pickTwoFaces();
        activity.findViewById(R.id.button2).performClick();
        Start.idleUntil(() -> Start.text(activity, R.id.textView9).equals(activity.getString(R.string.processing)));
        assertEquals(View.VISIBLE, visibility(R.id.scanner1));
        assertEquals(View.VISIBLE, visibility(R.id.scanner2));
        // The single body counted below proves that this tap sent nothing.
        activity.findViewById(R.id.button2).performClick(); // ignored while processing

        // Start.compare taps once more, which is also ignored while processing, and then waits for
        // the retry label and the 6 s count-up.
        Start.compare(activity);
        assertEquals("65", Start.text(activity, R.id.textView12));
        assertEquals(activity.getString(R.string.retry), Start.text(activity, R.id.textView9));
        assertEquals(View.GONE, visibility(R.id.scanner1));
        assertEquals(View.VISIBLE, visibility(R.id.share_button));
        // Three taps in all, yet one request, because only the first tap started a compare.
        assertEquals(1, LoopbackServer.bodies.size());
        JSONObject images = new JSONObject(LoopbackServer.bodies.get(0)).getJSONArray("img").getJSONObject(0);
        // The expected strings re-encode the crops with the activity's own bitmapToBase64, so they
        // match only if that encoding gives the same text every time.
        assertEquals("data:image/jpeg;base64," + activity.bitmapToBase64(activity.finalBitmapOne), images.getString("img1"));
        assertEquals("data:image/jpeg;base64," + activity.bitmapToBase64(activity.finalBitmapTwo), images.getString("img2"));
    }

    @Test
    public void aRefusedCompareToastsAndOffersRetry() throws Exception {
        // Called after @Before, so this 500 with an empty body replaces the default reply for this
        // test only.
        LoopbackServer.answer(500, "");
        pickTwoFaces();
        // Start.compare returns only once the label reads retry, so the error path must reach that
        // label too, or idleUntil fails after 30 s.
        Start.compare(activity);
        assertEquals("Error Uploading Images , please check Internet Connection", ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.retry), Start.text(activity, R.id.textView9));
        assertEquals(View.GONE, visibility(R.id.scanner2));
    }

    @Test
    public void compareWithoutSecondPhotoAsksForItAndSendsNothing() throws IOException {
        activity = Start.launch(true);
        Start.pick(activity, R.id.imageView1, photo("one.jpg", true));
        activity.findViewById(R.id.button2).performClick();
        // With no second photo, no request is made, so the body list that @Before cleared stays
        // empty.
        assertEquals(activity.getString(R.string.add_image_two), ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.start), Start.text(activity, R.id.textView9));
        assertTrue(LoopbackServer.bodies.isEmpty());
    }

    @Test
    public void retryClearsBothSlotsForANewCompare() throws Exception {
        pickTwoFaces();
        Start.compare(activity);
        // After a compare, button2 shows the retry label, and this tap resets both slots instead
        // of sending a request.
        activity.findViewById(R.id.button2).performClick();

        assertEquals(activity.getString(R.string.add_image_one), ShadowToast.getTextOfLatestToast());
        for (int slot : new int[]{R.id.imageView11, R.id.imageView22, R.id.imageViewCanv1, R.id.imageViewCanv2}) {
            assertNull(drawable(slot));
        }
        assertNull(activity.finalBitmapOne);
        assertEquals(View.VISIBLE, visibility(R.id.textView7));
        assertEquals(View.VISIBLE, visibility(R.id.imageView4));
        assertEquals(View.GONE, visibility(R.id.share_button));
        assertEquals(activity.getString(R.string.start), Start.text(activity, R.id.textView9));

        // A second answer() both changes the distance and clears the bodies from the first
        // compare.
        LoopbackServer.answer(200, REPLY.replace("0.35", "0.5"));
        Start.pick(activity, R.id.imageView1, photo("three.jpg", true));
        Start.pick(activity, R.id.imageView2, photo("four.jpg", true));
        Start.compare(activity);
        assertEquals("50", Start.text(activity, R.id.textView12));
    }

    @Test
    public void shareSendsAPngOfTheResultScreen() throws Exception {
        pickTwoFaces();
        Start.compare(activity);
        activity.findViewById(R.id.share_button).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Without this flag, the app chosen from the chooser could not read the content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.lormeza.facebot.provider", uri.getAuthority());
        View screen = activity.findViewById(R.id.screencon);
        Bitmap png = decode(uri);
        // The shared PNG must have the size of the screencon view, not that of the whole window.
        assertEquals(screen.getWidth(), png.getWidth());
        assertEquals(screen.getHeight(), png.getHeight());
        assertTrue(new File(activity.getCacheDir(), "images/image.png").isFile());
    }

    @Test
    public void screenshotAndStoreWriteToExternalStorage() throws Exception {
        activity = Start.launch(true);
        View screen = activity.findViewById(R.id.screencon);
        activity.getScreenShot(screen, "screen");

        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.lormeza.facebot.provider", uri.getAuthority());
        // Although screencon is passed in, the shared image is expected to have the root view's
        // width.
        assertEquals(screen.getRootView().getWidth(), decode(uri).getWidth());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "inpaint/seconds.png").isFile());

        // store is static and writes under Screenshots in external storage, which Robolectric maps
        // to a folder on the host.
        MainActivityTwo.store(Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888), "shot.png");
        File stored = new File(Environment.getExternalStorageDirectory(), "Screenshots/shot.png");
        assertEquals(30, BitmapFactory.decodeFile(stored.getPath()).getWidth());
    }
}
