/*
 * Lets the user pick two photos, runs ML Kit face detection on each, and keeps a crop around the
 * first face found in each as finalBitmapOne and finalBitmapTwo, while outlining the facial
 * contours on a transparent overlay. The Start button starts a worker thread that waits for both
 * crops, shows the scanner animation, sleeps, then sends both crops as Base64 JPEG through
 * NetworkHandler. The reply comes back through the IRESPONSE callbacks; onReceived turns its
 * distance into a percentage and counts it up in percentTv, and the button text then reads Retry,
 * which clears both slots on the next tap. Views are wired only once both storage permissions are
 * granted. Alongside this, an AppLovin interstitial is loaded with a growing retry delay, and the
 * share button writes the result layout to a cached PNG and offers it through a FileProvider URI.
 */
package com.lormeza.facebot;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.airbnb.lottie.LottieAnimationView;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceContour;
import com.google.mlkit.vision.face.FaceDetection;
import com.google.mlkit.vision.face.FaceDetector;
import com.google.mlkit.vision.face.FaceDetectorOptions;
import com.safedk.android.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as a NetworkHandler response listener in onCreate and unregisters in onDestroy,
 * and is also the listener for its own interstitial ad.
 */
public class MainActivityTwo extends AppCompatActivity implements NetworkHandler.IRESPONSE, MaxAdListener {
    private static final String TAG = "PickActivity";
    /**
     * The two request codes also serve as slot ids: detectFaces, processFaces, drawContours and
     * draw treat PICK_IMAGE_CODE_ONE as slot one and any other code as slot two.
     */
    private static final int PICK_IMAGE_CODE_ONE = 100;
    private static final int PICK_IMAGE_CODE_TWO = 102;
    /**
     * Per-slot overlay bitmaps, canvases and paints, rebuilt by initDrawingUtils before each
     * detection and drawn on by drawContours.
     */
    private Bitmap bitmap, bitmap2;
    private Canvas canvas, canvas2;
    private Paint dotPaint, dotPaint2;
    private Paint linePaint, linePaint2;
    /**
     * The picked photo for each slot; null until picked and again after clearImages, and
     * initDrawingUtils only builds an overlay for a slot whose image is non-null.
     */
    InputImage image, image2;
    /**
     * Written on the main thread by draw and clearImages and polled from the Start worker thread,
     * hence volatile; the worker only proceeds once both are non-null.
     */
    volatile Bitmap finalBitmapOne, finalBitmapTwo;
    ImageButton start, share;
    LottieAnimationView scanner1, scanner2;
    ImageView addImage, addImage2;
    TextView addImagetxt, addImagetxt2, percentTv;
    ConstraintLayout constraintLayout;
    /**
     * img1Flag and img2Flag mean a photo was picked for that slot. They are cleared when face
     * detection fails or finds no face, and on retry. face1Flag and face2Flag are reset on every
     * draw() call.
     */
    boolean adFlag = false, face1Flag = false, face2Flag = false, img1Flag=false,img2Flag=false;
    Bitmap bitmaps;
    private ImageView imageView, imageViewOne, imageViewTwo, imageView2, imageViewCanvas, imageViewCanvas2;
    private TextView startButtonText;
    private MaxInterstitialAd interstitialAd;
    /**
     * Number of interstitial load failures in a row; drives the reload delay in onAdLoadFailed.
     */
    private int retryAttempt;

    public static final int REQUEST_CODE_PERMISSION = 111;

    /**
     * Both must be granted before initViews runs, either directly in onCreate or after the
     * permission prompt.
     */
    public static final String[] REQUIRED_PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        //Initializing Applovin
        AppLovinSdk.initializeSdk(this);
        AppLovinSdk.getInstance( this ).setMediationProvider( "max" );
        // The initialization listener has an empty body, so nothing waits for the SDK;
        // createInterstitialAd is called straight after.
        AppLovinSdk.initializeSdk( this, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration)
            {
            }
        } );
        // Ad loading starts whether or not the storage permissions are granted yet.
        createInterstitialAd();

        // Without both permissions no view is wired here; onRequestPermissionsResult then either
        // calls initViews or closes the activity.
        if (allPermissionsGranted()) {
            initViews();
        } else {
            ActivityCompat.requestPermissions(this, REQUIRED_PERMISSIONS, REQUEST_CODE_PERMISSION);
        }

        // From here on, upload results reach this activity through onReceived or onError.
        NetworkHandler.addToResponsesList(this);

    }

    @Override
    protected void onDestroy() {
        // Paired with addToResponsesList in onCreate so the destroyed activity is removed from
        // NetworkHandler's listener list.
        NetworkHandler.removeToResponsesList(this);
        super.onDestroy();
    }

    /**
     * Binds the views, shows the board placeholder in both pickers, hides the share button and
     * installs the click handlers; runs once permissions are granted.
     */
    private void initViews() {
        imageView = findViewById(R.id.imageView1);
        imageView2 = findViewById(R.id.imageView2);
        imageViewOne = findViewById(R.id.imageView11);
        imageViewTwo = findViewById(R.id.imageView22);
        imageView2 = findViewById(R.id.imageView2);
        imageViewCanvas = findViewById(R.id.imageViewCanv1);
        imageViewCanvas2 = findViewById(R.id.imageViewCanv2);

        // Each board opens the image picker with its slot's request code, which onActivityResult
        // uses to route the result.
        imageView.setOnClickListener((v) -> pickImage(PICK_IMAGE_CODE_ONE));
        imageView2.setOnClickListener((v) -> pickImage(PICK_IMAGE_CODE_TWO));
        imageView.setImageResource(R.drawable.ic_board);
        imageView2.setImageResource(R.drawable.ic_board);

        addImage = findViewById(R.id.imageView3);
        addImage2 = findViewById(R.id.imageView4);
        addImagetxt = findViewById(R.id.textView7);
        addImagetxt2 = findViewById(R.id.textView8);
        start = findViewById(R.id.button2);
        percentTv = findViewById(R.id.textView12);
        scanner1 = findViewById(R.id.scanner1);
        scanner2 = findViewById(R.id.scanner2);
        startButtonText = findViewById(R.id.textView9);
        startButtonText.setText(R.string.start);
        share = findViewById(R.id.share_button);
        constraintLayout = findViewById(R.id.screencon);

        // Shares a capture of the whole screencon layout, which includes the score once one has
        // arrived.
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                share(constraintLayout);
            }
        });

        // Stays hidden until onReceived shows it; clearImages hides it again.
        share.setVisibility(View.GONE);

        // The button's state is read from its label: Start goes on to the checks, Processing
        // ignores the tap, and Retry clears both slots first, which resets both image flags, so
        // that tap ends in the first-image toast.
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Ignoring taps while processing, clearing images on retry
                if (startButtonText.getText().toString().equalsIgnoreCase(getString(R.string.start))) {

                } else if (startButtonText.getText().toString().equalsIgnoreCase(getString(R.string.processing))) {
                    return;
                } else if (startButtonText.getText().toString().equalsIgnoreCase(getString(R.string.retry))) {
                     clearImages();
                }
                // Both slots must hold a picked photo; the first missing slot is the one reported.
                if(!img1Flag){
                    Toast.makeText(getApplicationContext(),R.string.add_image_one,Toast.LENGTH_SHORT).show();
                }else if(!img2Flag){
                    Toast.makeText(getApplicationContext(),R.string.add_image_two,Toast.LENGTH_SHORT).show();
                }else{
                    // Polling and the fixed delays run off the main thread so the UI stays
                    // responsive; view changes are posted back with runOnUiThread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on a worker thread and polls every 100 ms until draw() has
                            // stored a cropped bitmap for both slots.
                            while (finalBitmapOne == null || finalBitmapTwo == null) {
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            // The Processing label and the scanners appear only after both crops
                            // exist.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    startButtonText.setText(R.string.processing);
                                    startScannerAnimation();
                                }
                            });

                            // adFlag starts false and flips after every run, so the delay
                            // alternates: the first run waits 2 s, the second 10 s, the third 2 s
                            // again, and so on.
                            if (adFlag) {
                                try {
                                    Thread.sleep(10000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                try {
                                    Thread.sleep(2000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            adFlag = !adFlag;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Base64 encoding of both crops happens on the main thread
                                    // inside this posted Runnable; the server reply arrives
                                    // through onReceived or onError.
                                    NetworkHandler.postNewComment(MainActivityTwo.this, bitmapToBase64(finalBitmapOne), bitmapToBase64(finalBitmapTwo));
                                }
                            });
                        }
                    }).start();

                }

            }
        });

    }

    /**
     * Makes both Lottie scanners visible and loops them until stopScannerAnimation hides them.
     */
    void startScannerAnimation() {
        scanner1.setVisibility(View.VISIBLE);
        scanner1.playAnimation();
        scanner2.setVisibility(View.VISIBLE);
        scanner2.playAnimation();
        scanner1.loop(true);
        scanner2.loop(true);
    }

    void stopScannerAnimation() {
        scanner1.setVisibility(View.GONE);
        scanner2.setVisibility(View.GONE);
    }

    /**
     * With hidden true, hides the add-image icon and text of slot 1, or of slot two for any other
     * slot value; with hidden false, shows both slots' placeholders and ignores slot, which is why
     * clearImages passes 0.
     */
    void hide(boolean hidden, int slot) {
        if (hidden) {
          if(slot==1){
              addImagetxt.setVisibility(View.GONE);
              addImage.setVisibility(View.GONE);
          }else{
              addImagetxt2.setVisibility(View.GONE);
              addImage2.setVisibility(View.GONE);
          }
        } else {
            addImagetxt.setVisibility(View.VISIBLE);
            addImage2.setVisibility(View.VISIBLE);
            addImagetxt2.setVisibility(View.VISIBLE);
            addImage.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Opens a picker limited to image MIME types; the chosen URI comes back to onActivityResult
     * under CODE.
     */
    private void pickImage(int CODE) {

        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        safedk_MainActivityTwo_startActivityForResult(this, intent, CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == PICK_IMAGE_CODE_ONE) {
            // The flag is set before detection runs; draw or the failure listener clears it again
            // if no face is found.
            img1Flag=true;
            if (data != null) {
                // The preview is shown straight from the URI, before and independent of face
                // detection.
                imageViewOne.setImageURI(data.getData());

                try {
                    bitmaps = MediaStore.Images.Media.getBitmap(this.getContentResolver(), data.getData());
                    // An IOException here or in the decode above is only printed, and detectFaces
                    // is then not called for this pick.
                    image = InputImage.fromFilePath(this, Objects.requireNonNull(data.getData()));
                    detectFaces(image, data, requestCode);

                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
        if (resultCode == RESULT_OK && requestCode == PICK_IMAGE_CODE_TWO) {
            img2Flag=true;
            if (data != null) {
                imageViewTwo.setImageURI(data.getData());
                try {
                    // Unlike slot one, slot two builds only the InputImage and does not decode a
                    // separate bitmap.
                    image2 = InputImage.fromFilePath(this, Objects.requireNonNull(data.getData()));
                    detectFaces(image2, data, requestCode);
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }

    }

    /**
     * Shrinks the bitmap with ImageResizer, compresses it as JPEG at quality 50, and returns
     * Base64 without line breaks so the whole image is one unbroken string.
     */
    String bitmapToBase64(Bitmap image) {
        Bitmap req = ImageResizer.reduceBitmapSize(image, 180000);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        req.compress(Bitmap.CompressFormat.JPEG, 50, baos);
        byte[] bitmap = baos.toByteArray();
        return Base64.encodeToString(bitmap, Base64.NO_WRAP);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for other request codes are ignored.
        if (requestCode == REQUEST_CODE_PERMISSION){
            if (allPermissionsGranted()) {
                initViews();
            } else {
                Toast.makeText(this, "Permissions not granted .", Toast.LENGTH_SHORT).show();
                // Denial closes the activity, since no view has been wired.
                finish();
            }
        }

    }

    /**
     * Returns false at the first permission not granted and true only when every entry of
     * REQUIRED_PERMISSIONS is granted.
     */
    private boolean allPermissionsGranted() {
        for (String permission : REQUIRED_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Builds fresh overlays, then runs an accurate detector with contours enabled, which draw and
     * processFaces need for getContour; the detector ignores faces below 0.15 of the image size,
     * and results arrive in the success or failure listener.
     */
    private void detectFaces(InputImage image, Intent data, int code) {
        initDrawingUtils();
        FaceDetectorOptions accurateOpts =
                new FaceDetectorOptions.Builder()
                        .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_ACCURATE)
                        .setLandmarkMode(FaceDetectorOptions.LANDMARK_MODE_ALL)
                        .setContourMode(FaceDetectorOptions.CONTOUR_MODE_ALL)
                        .setClassificationMode(FaceDetectorOptions.CLASSIFICATION_MODE_ALL)
                        .setMinFaceSize(0.15f)
                        .enableTracking()
                        .build();

        // A new detector client is created for every picked photo.
        FaceDetector detector = FaceDetection.getClient(accurateOpts);
        detector.process(image)
                .addOnSuccessListener(new OnSuccessListener<List<Face>>() {
                    @Override
                    public void onSuccess(List<Face> faces) {
                        // draw runs first and handles an empty face list itself, with a toast and
                        // a cleared slot; the branches below only update the contour overlay.
                        draw(faces, code, image);
                        Log.d("Face", "FaceDetected");
                        if (!faces.isEmpty()) {
                            // Contours are drawn for every detected face, though draw crops only
                            // around the first.
                            processFaces(faces, code);
                        } else if (canvas != null) {
                            // Multiplying by transparent leaves every pixel of the first overlay
                            // transparent.
                            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.MULTIPLY);
                        }

                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Log.d("Face", "FAIL");
                //if face detect fails
                if(code==PICK_IMAGE_CODE_ONE){
                    imageViewOne.setImageResource(0);
                    img1Flag=false;
                }else{
                    imageViewTwo.setImageResource(0);
                    img2Flag=false;
                }
                Toast.makeText(getApplicationContext(), "Could Not Detect Face, Please add another photo", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Replaces each slot's overlay with a fully transparent ARGB_8888 bitmap the size of that
     * slot's photo, so contours from an earlier photo are not drawn over; an ImageView keeps
     * showing its old overlay until processFaces hands it the new bitmap.
     */
    private void initDrawingUtils() {
        // The first image may not be picked yet when the second one is chosen
        if (image != null) {
            bitmap = Bitmap.createBitmap(
                    image.getBitmapInternal().getWidth(), image.getBitmapInternal().getHeight(), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
            dotPaint = new Paint();
            dotPaint.setColor(Color.RED);
            dotPaint.setStyle(Paint.Style.FILL);
            dotPaint.setStrokeWidth(2);
            dotPaint.setAntiAlias(true);

            linePaint = new Paint();
            linePaint.setColor(getColor(R.color.blue));
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setStrokeWidth(2);
        }
        if (image2 != null) {
            bitmap2 = Bitmap.createBitmap(
                    image2.getBitmapInternal().getWidth(), image2.getBitmapInternal().getHeight(), Bitmap.Config.ARGB_8888);
            canvas2 = new Canvas(bitmap2);
            dotPaint2 = new Paint();
            dotPaint2.setColor(Color.RED);
            dotPaint2.setStyle(Paint.Style.FILL);
            dotPaint2.setStrokeWidth(2);
            dotPaint2.setAntiAlias(true);

            linePaint2 = new Paint();
            linePaint2.setColor(getColor(R.color.blue));
            linePaint2.setStyle(Paint.Style.STROKE);
            linePaint2.setStrokeWidth(2);
        }
    }


    /**
     * Draws thirteen contours per face (face outline, eyes, eyebrow tops and bottoms, lip edges
     * and nose) onto the slot's overlay canvas, then shows that overlay in the slot's canvas
     * ImageView.
     */
    private void processFaces(List<Face> faces, int code) {

        if (faces != null) {
            for (Face face : faces) {
                drawContours(code, face.getContour(FaceContour.FACE).getPoints());
                drawContours(code, face.getContour(FaceContour.LEFT_EYEBROW_BOTTOM).getPoints());
                drawContours(code, face.getContour(FaceContour.RIGHT_EYEBROW_BOTTOM).getPoints());
                drawContours(code, face.getContour(FaceContour.LEFT_EYE).getPoints());
                drawContours(code, face.getContour(FaceContour.RIGHT_EYE).getPoints());
                drawContours(code, face.getContour(FaceContour.LEFT_EYEBROW_TOP).getPoints());
                drawContours(code, face.getContour(FaceContour.RIGHT_EYEBROW_TOP).getPoints());
                drawContours(code, face.getContour(FaceContour.LOWER_LIP_BOTTOM).getPoints());
                drawContours(code, face.getContour(FaceContour.LOWER_LIP_TOP).getPoints());
                drawContours(code, face.getContour(FaceContour.UPPER_LIP_BOTTOM).getPoints());
                drawContours(code, face.getContour(FaceContour.UPPER_LIP_TOP).getPoints());
                drawContours(code, face.getContour(FaceContour.NOSE_BRIDGE).getPoints());
                drawContours(code, face.getContour(FaceContour.NOSE_BOTTOM).getPoints());

            }
        }
        if (code == PICK_IMAGE_CODE_ONE) {
            imageViewCanvas.setImageBitmap(bitmap);
        } else {
            imageViewCanvas2.setImageBitmap(bitmap2);
        }
    }

    /**
     * Draws each contour as a closed polygon: every point joins the next and the last joins the
     * first, so points A, B, C give A–B, B–C and C–A. An empty list draws nothing, and a single
     * point draws a zero-length line to itself.
     */
    private void drawContours(int code, List<PointF> fc) {

        if (code == PICK_IMAGE_CODE_ONE) {
            int j = 0;
            for (PointF point : fc) {
                if (j != fc.size() - 1) {
                    canvas.drawLine(point.x, point.y, fc.get(j + 1).x, fc.get(j + 1).y, linePaint);
                } else {
                    canvas.drawLine(point.x, point.y, fc.get(0).x, fc.get(0).y, linePaint);
                }
                j++;
            }
        } else {
            int j = 0;
            for (PointF point : fc) {
                if (j != fc.size() - 1) {
                    canvas2.drawLine(point.x, point.y, fc.get(j + 1).x, fc.get(j + 1).y, linePaint2);
                } else {
                    canvas2.drawLine(point.x, point.y, fc.get(0).x, fc.get(0).y, linePaint2);
                }
                j++;
            }
        }

    }

    /**
     * Crops the first face from the slot's photo into a new bitmap and stores it as that slot's
     * final bitmap, or clears the slot when no face was found.
     */
    void draw(List<Face> faces, int code, InputImage image) {
        face2Flag=false;
        face1Flag=false;
        if (faces.isEmpty()) {
            Toast.makeText(getApplicationContext(), "Can not detect faces , please select another image ", Toast.LENGTH_LONG).show();
            if(code==PICK_IMAGE_CODE_ONE){
                imageViewOne.setImageResource(0);
                img1Flag=false;
            }else{
                imageViewTwo.setImageResource(0);
                img2Flag=false;
            }
            return;
        }
        //CROPPING THE FACE
        float radius = 70;
        List<PointF> fc = faces.get(0).getContour(FaceContour.FACE).getPoints();
        // Same size and config as the source photo, so the contour points, which are in the
        // photo's coordinates, line up with the mask.
        Bitmap bitmap = Bitmap.createBitmap(image.getBitmapInternal().getWidth(), image.getBitmapInternal().getHeight(), image.getBitmapInternal().getConfig());
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        Paint paint2 = new Paint();
        // Only the fill's coverage matters: the SRC_IN draw below replaces its colour with the
        // photo's pixels.
        paint2.setColor(0xff5555ee);
        paint2.setStyle(Paint.Style.FILL);
        paint2.setAntiAlias(true);
        Path path = new Path();
        Log.d("RLJJ", "" + fc.size());
        // The path traces all outline points shifted up-left by radius, then up-right, down-right
        // and down-left, and closes at the start; a point at (200, 300) adds (130, 230), (270,
        // 230), (270, 370) and (130, 370), so the filled shape is roughly the face outline grown
        // by about 70 px.
        path.moveTo(fc.get(0).x - radius, fc.get(0).y - radius);
        for (int i = 0; i < fc.size(); i++) {
            path.lineTo(fc.get(i).x - radius, fc.get(i).y - radius);
        }
        for (int i = 0; i < fc.size(); i++) {
            path.lineTo(fc.get(i).x + radius, fc.get(i).y - radius);
        }
        for (int i = 0; i < fc.size(); i++) {
            path.lineTo(fc.get(i).x + radius, fc.get(i).y + radius);
        }
        for (int i = 0; i < fc.size(); i++) {
            path.lineTo(fc.get(i).x - radius, fc.get(i).y + radius);
        }
        path.lineTo(fc.get(0).x - radius, fc.get(0).y - radius);
        canvas.drawPath(path, paint2);
        // The slot's own InputImage is drawn at 0,0, so it lines up with the mask, which is in
        // InputImage coordinates.
        canvas.drawBitmap(image.getBitmapInternal(), 0, 0, paint);
        // Hides the slot's placeholder and stores the crop; once both slots hold a crop, the Start
        // worker's polling loop can go on.
        if (code == PICK_IMAGE_CODE_ONE) {
            hide(true, 1);
            finalBitmapOne = bitmap;
            face1Flag=true;
        } else {
            hide(true, 2);
            finalBitmapTwo = bitmap;
            face2Flag=true;
        }

    }

    /**
     * Expects a JSON object whose "pair_1" object holds a "distance" value, turns it into a score
     * and shows it on the main thread.
     */
    @Override
    public void onReceived(String r) {
        JSONObject response=null;
        JSONObject pair_1 = null;
        String distance=null;
        try {
            response = new JSONObject(r);
            pair_1 = response.getJSONObject("pair_1");
            distance=pair_1.getString("distance");
        } catch (JSONException e) {
            e.printStackTrace();
            // Missing keys or bad JSON are shown as an error, not as a score.
            onError(e.toString());
            return;
        }
        int finalRes=100;
        // Score = 100 - distance × 100, truncated toward zero. For example, "0.35" gives 65.
        // A non-numeric distance throws NumberFormatException, which is not caught here.
        if(distance!=null) finalRes=(int)((100f-Float.parseFloat(distance)*100f));

        int finalRes1 = finalRes;
        // The score animation, scanner stop, Retry label and share button are all applied together
        // in one posted Runnable.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                animateTextView(0, finalRes1,percentTv);
                stopScannerAnimation();
                // With the Retry label, the next Start tap clears both slots before checking them.
                startButtonText.setText(R.string.retry);
                share.setVisibility(View.VISIBLE);

            }
        });

    }

    /**
     * Only the scanner stop is posted to the main thread; the toast and the Retry label are set on
     * the thread that called onError.
     */
    @Override
    public void onError(String er) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stopScannerAnimation();
            }
        });
        Toast.makeText(getApplicationContext(),"Error Uploading Images , please check Internet Connection",Toast.LENGTH_SHORT).show();
        startButtonText.setText(R.string.retry);
    }

    /**
     * Posts one update per integer from the smaller to the larger value on a Handler tied to the
     * calling thread's Looper. The 0.5 factor makes this interpolator linear, so the delay is
     * round(count / difference × 50) × count ms: counting to 65, the value 13 appears at 130 ms
     * and 65 at 3250 ms. When difference is 0, 0/0 gives NaN, which rounds to a 0 ms delay.
     */
    public void animateTextView(int initialValue, int finalValue, final TextView  textview) {
        int start = Math.min(initialValue, finalValue);
        int end = Math.max(initialValue, finalValue);
        int difference = Math.abs(finalValue - initialValue);
        Handler handler = new Handler();
        final DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator(0.5f);
        for (int count = start; count <= end; count++) {
            int time = Math.round(decelerateInterpolator.getInterpolation((((float) count) / difference)) * 50) * count;
            // When counting down, initialValue > finalValue, so the shown value is initialValue −
            // count instead of count.
            final int finalCount = ((initialValue > finalValue) ? initialValue - count : count);
            handler.postDelayed(new Runnable() {
                public void run() {
                    textview.setText(String.valueOf(finalCount));
                }
            }, time);
        }
    }

    /**
     * Writes the view's drawing cache to images/image.png in the app cache directory, replacing
     * any earlier file, then shares it through a content URI from the FileProvider whose authority
     * is the package name plus ".provider", granting the receiving app temporary read access.
     */
    void share(View view) {
        try {
            view.setDrawingCacheEnabled(true);
            // The cache is copied into a new bitmap before caching is switched off, because
            // switching it off releases the cached bitmap.
            Bitmap  bitmap=Bitmap.createBitmap(view.getDrawingCache());
            view.setDrawingCacheEnabled(false);
            File file = new File(getCacheDir(), "images");
            file.mkdirs();
            FileOutputStream fos = new FileOutputStream(file + "/" + "image.png");
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        } catch (IOException e) {
            // A write failure is only printed; the share below still goes ahead with whatever file
            // exists at that path.
            e.printStackTrace();
        }
        File file = new File(getCacheDir(), "images");
        File newFile = new File(file, "image.png");
        Uri contentUri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", newFile);
        if (contentUri != null) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // temp permission for receiving app to read this file
            shareIntent.setDataAndType(contentUri, getContentResolver().getType(contentUri));
            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            safedk_MainActivityTwo_startActivity(this, Intent.createChooser(shareIntent, "Choose an app"));
        }

    }

    /**
     * Captures the whole window from the root view, writes it to inpaint/seconds.png on external
     * storage, and offers it through the same FileProvider authority; a missing share target gives
     * a toast, and any other exception is printed.
     */
    public void getScreenShot(View view, String fileName) {
        View rootView = view.getRootView();
        rootView.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(rootView.getDrawingCache());
        rootView.setDrawingCacheEnabled(false);
        File myDir = new File(Environment.getExternalStorageDirectory() + "/inpaint/");
        if (!myDir.exists()) {
            myDir.mkdirs();
        }
        File file = new File(Environment.getExternalStorageDirectory() + "/inpaint/" + "seconds" + ".png");
        try {
            FileOutputStream outputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 85, outputStream);
            outputStream.flush();
            outputStream.close();

            Uri photoURI = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", file);
            Intent sharingIntent = new Intent();
            sharingIntent.setAction(Intent.ACTION_SEND);
            sharingIntent.setType("image/*");
            sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, "");
            sharingIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
            try {
                safedk_MainActivityTwo_startActivity(this, Intent.createChooser(sharingIntent, "Share Image"));
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getApplicationContext(), "No App Available", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes bm as PNG to the Screenshots folder on external storage under fileName, creating the
     * folder if needed and replacing a file of the same name; errors are only printed.
     */
    public static void store(Bitmap bm, String fileName) {
        final String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Screenshots";
        File dir = new File(dirPath);
        if (!dir.exists())
            dir.mkdirs();
        File file = new File(dirPath, fileName);
        try {
            FileOutputStream fOut = new FileOutputStream(file);
            bm.compress(Bitmap.CompressFormat.PNG, 85, fOut);
            fOut.flush();
            fOut.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void shareImage(File file) {
        Uri uri = Uri.fromFile(file);
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.setType("image/*");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, "");
        sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
        try {
            safedk_MainActivityTwo_startActivity(this, Intent.createChooser(sharingIntent, "Share Screenshot"));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), "No App Available", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Resets both slots completely, including previews, overlays, crops, InputImages and pick
     * flags, so a new Start run polls until both photos are picked and detected again; it then
     * restores the placeholders, hides sharing and puts the Start label back.
     */
    private void clearImages(){
        imageViewOne.setImageResource(0);
        imageViewTwo.setImageResource(0);
        imageViewCanvas.setImageResource(0);
        imageViewCanvas2.setImageResource(0);
        finalBitmapOne = null;
        finalBitmapTwo = null;
        image = null;
        image2 = null;
        img1Flag = false;
        img2Flag = false;
        hide(false, 0);
        share.setVisibility(View.GONE);
        startButtonText.setText(R.string.start);
    }

    /**
     * Creates the interstitial with this activity as its listener and starts the first load;
     * onAdLoaded or onAdLoadFailed reports the outcome.
     */
    void createInterstitialAd()
    {
        interstitialAd = new MaxInterstitialAd( "YOUR_AD_UNIT_ID", MainActivityTwo.this );
        interstitialAd.setListener( this );
        interstitialAd.loadAd();
    }
    
    
    /**
     * retryAttempt goes back to 0 here, so the delay in onAdLoadFailed starts from 2 s again after
     * a successful load.
     */
    @Override
    public void onAdLoaded(final MaxAd ad)
    {
        // Interstitial ad is ready to be shown. interstitialAd.isReady() will now return 'true'
        
        // Reset retry attempt
        retryAttempt = 0;
    }
    
    /**
     * Reloads after 2^min(6, retryAttempt) seconds: 2, 4, 8 and so on, up to 64 s. For example,
     * the third failed load in a row waits 8 s.
     */
    @Override
    public void onAdLoadFailed(final String adUnitId, final MaxError error)
    {
        retryAttempt++;
        long delayMillis = TimeUnit.SECONDS.toMillis( (long) Math.pow( 2, Math.min( 6, retryAttempt ) ) );
        
        // The reload is posted through a Handler on the thread that delivered the failure and
        // reuses the same interstitial instance.
        new Handler().postDelayed( new Runnable()
        {
            @Override
            public void run()
            {
                interstitialAd.loadAd();
            }
        }, delayMillis );
    }
    
    @Override
    public void onAdDisplayed(final MaxAd ad) { }
    
    @Override
    public void onAdClicked(final MaxAd ad) { }
    
    @Override
    public void onAdHidden(final MaxAd ad)
    {
        // Interstitial ad is hidden. Pre-load the next ad
        interstitialAd.loadAd();
    }
    
    @Override
    public void onAdDisplayFailed(final MaxAd ad, final MaxError error)
    {
        // Interstitial ad failed to display. Load the next ad
        interstitialAd.loadAd();
    }

    /**
     * Logs the call through the imported Logger, does nothing for a null intent, and otherwise
     * starts the activity for a result under requestCode.
     */
    public static void safedk_MainActivityTwo_startActivityForResult(MainActivityTwo activity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/lormeza/facebot/MainActivityTwo;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Same as the wrapper above but uses startActivity, so ActivityNotFoundException reaches the
     * caller, which is why getScreenShot and shareImage catch it.
     */
    public static void safedk_MainActivityTwo_startActivity(MainActivityTwo activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/lormeza/facebot/MainActivityTwo;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
    
}
