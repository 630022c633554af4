/*
 * Lets the user blur a photo everywhere except inside a chosen shape. It scales the image passed
 * in the "image" extra to the screen width, blurs a copy once, and shows shape thumbnails in a
 * horizontal list. Picking a shape, dragging on the image or moving the seek bar updates shared
 * fields (mask bitmap, sizes, position, flags) and then starts a BlurTask with the sharp image,
 * the blurred copy, the scaled mask and the overlay view. The done button saves a screenshot of
 * the preview to a temp folder and opens EffectFragment on it. That fragment calls back to share
 * the result or open MirrorClass, whose result reopens the fragment; back press removes the temp
 * folder's files from disk and the media store.
 */
package com.dalribex.blurphotoeditor;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alnoza.templates.Utils_Classes.AppUtils;
import com.dalribex.blurphotoeditor.utils.BlurFilter;
import com.dalribex.blurphotoeditor.utils.Data_Model;
import com.dalribex.blurphotoeditor.utils.RecyclerView_Adapter;
import com.dalribex.blurphotoeditor.utils.ResizeImage;
import com.dalribex.blurphotoeditor.utils.ScanFile;
import com.dalribex.blurphotoeditor.watersample.EffectFragment;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.outthinking.stickerlib.ui.MainStickerFragment;
import com.bramerel.sharekit.Photoshare;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Acts as the listener for four callbacks: shape picks from the list adapter, the effect
 * fragment's share and mirror requests, and sticker picks from the sticker fragment.
 */
public class SecondActivity extends AppCompatActivity implements RecyclerView_Adapter.BlurShapeposition, EffectFragment.BacktoBlurWithfinalimage, EffectFragment.LaunchMirrorclass, MainStickerFragment.StickerSelectedListner {
    public static final String TITLES[] = {"Hood", "Full Sleeve Shirt", "Shirt", "Jean Jacket", "Jacket"};

    /**
     * Shape preview images, index-aligned with MASK_IMAGES: blurShapeposition uses one list
     * position to read both arrays, and both hold nine entries in the same shape order.
     */
    public static final Integer[] OVERLAY_IMAGES = {

            R.drawable.heartoverlay, R.drawable.octagonoverlay, R.drawable.diamondoverlay, R.drawable.pentagonoverlay, R.drawable.sqaureoverlay, R.drawable.staroverlay, R.drawable.staroverlay5, R.drawable.trapezoidoverlay, R.drawable.startoverlay

    };

    //    sharing clasd
    private static final String FACEBOOK = "com.facebook.katana";
    private static final String TWITTER = "com.twitter.android";
    private static final String WHATSAPP = "com.whatsapp";
    public static final String EMAIL = "com.google.android.gm";
    public static final String INSTAGRAM = "com.instagram.android";
    /**
     * True while the seek bar is driving updates and false after a drag; refreshImageView keeps
     * the stored position instead of recomputing it from the touch when this is true.
     */
    boolean seekBoolean = false;
    boolean adjustmask = false;
    /**
     * Stays true until the first drag after a shape is picked; while true, seek bar changes and
     * shape picks place the mask at the image centre.
     */
    boolean firsttimemask = false;
    /**
     * Drags are ignored until a shape has been picked from the list.
     */
    boolean shapebuttonclick = false;
    /**
     * centrex and centrey are the top-left, in bitmap pixels, that centres a mask of the initial
     * progressSize on topImage.
     */
    int centrey;
    int centrex;
    /**
     * Size in view pixels of the image as actually drawn, read from the image matrix once layout
     * has run.
     */
    int width;
    int height;
    AdRequest adRequest;
    private FloatingActionButton stickerDone, stickerCancel;
    /**
     * Shared by the sticker done and cancel buttons; both just remove the sticker fragment and
     * hide its controls.
     */
    private View.OnClickListener floatingListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideStickerLayout();
        }
    };
    /**
     * Mask position in bitmap pixels, reused when only the size or shape changes; every BlurTask
     * started from it gets these values minus 70.
     */
    int prevPosx = 0;
    int prevposY = 0;
    /**
     * The current mask scaled to progressSize, always rescaled from maskBitmap so repeated
     * resizing does not compound scaling loss.
     */
    private Bitmap maskScaleBitmap;
    /**
     * Mask bitmaps for each shape; order must match OVERLAY_IMAGES and the adapter list.
     */
    public static final Integer[] MASK_IMAGES = {

            R.drawable.heartmask, R.drawable.octagonmask, R.drawable.diamondmask, R.drawable.pentagonmask, R.drawable.sqauremask, R.drawable.starmask, R.drawable.starmaskmask5, R.drawable.trapezoidmask, R.drawable.starmask4

    };
    ScanFile scanFile;
    TextView textView1;
    BlurFilter blurFilter;
    private int actionBarHeight;
    private TypedValue tv;
    private ImageView imageView;
    private Bitmap blurredBitmap;
    public boolean blurFinished;
    /**
     * Both stay -1 until the first drag; refreshImageView does nothing while either is -1.
     */
    private int lastTouchedPositionX, lastTouchedPositionY;
    RelativeLayout eidtlayout;
    LinearLayout bottomlayout;
    Button shapebluButtonr;
    /**
     * Request code checked in onActivityResult to reload the photo from the returned content URI.
     */
    int SELECT_IMAGE = 10;
    private RecyclerView recyclerView;
    /**
     * Shorter side of topImage; it is the seek bar maximum, and a third of it is the smallest mask
     * size.
     */
    int maxSize = 0;
    int maxSizeshadow = 0;
    /**
     * diff scales seek progress into the overlay size; diffx and diffy are passed to every
     * BlurTask.
     */
    float diff = 0f;
    float diffy = 0f;
    float diffx = 0f;
    private Bitmap maskBitmap;
    /**
     * progressSize is the mask side in bitmap pixels; progressSizeshadow is the overlay side,
     * based on the image's displayed size.
     */
    int progressSize;
    int progressSizeshadow;
    private SeekBar seekBar;
    RelativeLayout seekbarlayout;
    private String imagePath;
    FloatingActionButton done;
    private String imagepathfromtextscreen;
    private Bitmap overlaybitmap;
    private Bitmap overlaybitmapresize;
    private Bitmap topImage;
    public ImageView imageViewshadow;
    private EffectFragment effectFragment;
    RelativeLayout effects_layout, mainLayout, mainlayout;
    private boolean isIntersticialShown;
    private InterstitialAd interstitial3, interstitialad4;

    /**
     * Request code used when starting the Photoshare screen.
     */
    private final int REQUEST_FULL_SCREEN_ADD_FROM_SHAREKIT = 30;
    RelativeLayout shadowlayout, screenshotlayout;
    FloatingActionButton floatbackshape;
    int screenWidth, screenHeight;
    int imageviewWidth;
    int imageviewheight;
    ResizeImage resizeImage;
    int seekprevious = 0;
    boolean maskposchange = false;
    String tempimagepath;
    int currentapiVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shapeblur);
        // All layout sizes below are fractions of these raw screen pixel sizes.
        DisplayMetrics dMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dMetrics);
        screenWidth = dMetrics.widthPixels;
        screenHeight = dMetrics.heightPixels;
        currentapiVersion = Build.VERSION.SDK_INT;
        adRequest = new AdRequest.Builder().build();
        interstitial3 = new InterstitialAd(this);
        interstitial3.setAdUnitId(AppUtils.INTERSTITIAL_AD_ID);
        adRequest = new AdRequest.Builder().build();
        // Requesting a new ad when one is closed means the next isLoaded check in onBackPressed or
        // backtoblur can succeed again.
        interstitial3.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                requestNewInterstitial3();


            }
        });
        requestNewInterstitial3();


        textView1 = (TextView) findViewById(R.id.text1);
        eidtlayout = (RelativeLayout) findViewById(R.id.eidtlayout);
        eidtlayout.getLayoutParams().width = screenWidth;
        // The edit area is square plus an eighth of the screen height: on a 1080x1920 screen it is
        // 1080 by 1080 + 240 = 1320.
        eidtlayout.getLayoutParams().height = screenWidth + screenHeight / 8;
        screenshotlayout = (RelativeLayout) findViewById(R.id.screenshotlayout);
        imageViewshadow = (ImageView) findViewById(R.id.imageViewshadow);
        shadowlayout = (RelativeLayout) findViewById(R.id.shadowlayout);
        firsttimemask = true;
        bottomlayout = (LinearLayout) findViewById(R.id.bottomlayout);
        // Collapsed panel height; on a 1920-pixel screen it is 320, and the shape buttons enlarge
        // it to 1920 / 4.5 = 426.
        bottomlayout.getLayoutParams().height = screenHeight / 6;


        recyclerView = (RecyclerView) findViewById(R.id.recycler_viewshape);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(SecondActivity.this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        tv = new TypedValue();

        // actionBarHeight stays 0 when the theme does not define an action bar size.
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }


        // Builds the shape list once; the adapter receives this activity as its BlurShapeposition
        // listener.
        populatRecyclerView(screenHeight, screenWidth);
        effects_layout = (RelativeLayout) findViewById(R.id.effects_layout);
        effects_layout.setVisibility(View.GONE);

        scanFile = new ScanFile();
        mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
        mainlayout = (RelativeLayout) findViewById(R.id.mainlayout);

        stickerDone = (FloatingActionButton) findViewById(R.id.floating_sticker_frag_done_shape);
        // The sticker buttons must be found before hideStickerLayout runs, because it changes
        // their visibility.
        stickerDone.setOnClickListener(floatingListner);
        stickerCancel = (FloatingActionButton) findViewById(R.id.floating_sticker_frag_close_shape);
        stickerCancel.setOnClickListener(floatingListner);
        hideStickerLayout();
        imagePath = getIntent().getStringExtra("image");


        // Square button side as a fraction of screen height, e.g. 1920 / 30 = 64 pixels.
        int buttonSize = screenHeight / 30;
        LinearLayout layout3 = (LinearLayout) findViewById(R.id.layout3);
        layout3.getLayoutParams().width = screenWidth / 3;
        // The layout and the crop button both open CropBlur with the same image path.
        layout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent inte = new Intent(SecondActivity.this, CropBlur.class);
                inte.putExtra("image", imagePath);
                startActivity(inte);
            }
        });

        Button cropblur = (Button) findViewById(R.id.cropblur);

        cropblur.getLayoutParams().height = buttonSize;
        cropblur.getLayoutParams().width = buttonSize;

        cropblur.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent inte = new Intent(SecondActivity.this, CropBlur.class);
                inte.putExtra("image", imagePath);
                startActivity(inte);
            }
        });


        floatbackshape = (FloatingActionButton) findViewById(R.id.floatbackshape);
        // Returns the bottom panel to its collapsed state: shows the label and shape button and
        // hides the shape list, seek bar, back and done controls.
        floatbackshape.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                bottomlayout.getLayoutParams().height = screenHeight / 6;
                textView1.setVisibility(View.VISIBLE);
                done.setVisibility(View.VISIBLE);
                shapebluButtonr.setVisibility(View.VISIBLE);
                floatbackshape.setVisibility(View.GONE);
                done.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                seekBar.setVisibility(View.GONE);
                seekbarlayout.setVisibility(View.GONE);
            }
        });


        floatbackshape.setVisibility(View.INVISIBLE);


        done = (FloatingActionButton) findViewById(R.id.floatdoneshape);
        done.setVisibility(View.INVISIBLE);
        // Captures the preview and hands it to the effects screen as a saved file rather than an
        // in-memory bitmap.
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                imageView.invalidate();
                imageViewshadow.invalidate();


                BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
                Bitmap bitmap = drawable.getBitmap();
                // screenshotlayout is sized to the drawn image in the layout listener below, so
                // the capture covers only the image area; createBitmap copies the cache bitmap.
                screenshotlayout.setDrawingCacheEnabled(true);
                Bitmap bitmapscreenshot = Bitmap.createBitmap(screenshotlayout.getDrawingCache());


                textView1.setVisibility(View.VISIBLE);
                done.setVisibility(View.VISIBLE);
                shapebluButtonr.setVisibility(View.VISIBLE);
                floatbackshape.setVisibility(View.GONE);
                done.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                seekBar.setVisibility(View.INVISIBLE);
                seekbarlayout.setVisibility(View.INVISIBLE);
                eidtlayout.refreshDrawableState();
                eidtlayout.invalidate();
                eidtlayout.setDrawingCacheEnabled(true);
                eidtlayout.buildDrawingCache();

                // Writes the capture into the temp folder that onBackPressed later deletes; the
                // returned path may be null, in which case a toast is shown.
                tempimagepath = shareimage_sharekit(AppUtils.FOLDER_NAME_TEMP, bitmapscreenshot);


                // Pops an EffectFragment left on top of the back stack so only one instance is
                // stacked before a new one is added.
                if (getFragmentManager().getBackStackEntryCount() > 0) {
                    String name = getFragmentManager().getBackStackEntryAt(getFragmentManager().getBackStackEntryCount() - 1).getName();
                    if (name != null && name.equals(EffectFragment.class.getSimpleName())) {
                        getFragmentManager().popBackStackImmediate();
                    }
                }
                mainLayout.setVisibility(View.GONE);
                effects_layout.setVisibility(View.VISIBLE);
                effectFragment = EffectFragment.newInstance(getApplicationContext().getPackageName(), tempimagepath);
                // Uses the platform fragment manager, while the sticker fragment uses the support
                // manager; commitAllowingStateLoss lets the commit go ahead even after state has
                // been saved.
                getFragmentManager().beginTransaction().setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit, R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit).add(R.id.effects_layout, effectFragment, EffectFragment.class.getSimpleName()).addToBackStack(EffectFragment.class.getSimpleName()).commitAllowingStateLoss();

            }
        });
        shapebluButtonr = (Button) findViewById(R.id.shapeblur);

        shapebluButtonr.getLayoutParams().height = buttonSize;
        shapebluButtonr.getLayoutParams().width = buttonSize;
        // Expands the panel and shows the shape list and seek bar area; the seek bar itself stays
        // invisible until blurShapeposition makes it visible.
        shapebluButtonr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                bottomlayout.getLayoutParams().height = (int) (screenHeight / 4.5);
                textView1.setVisibility(View.GONE);
                shapebluButtonr.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                seekBar.setVisibility(View.INVISIBLE);
                seekbarlayout.setVisibility(View.VISIBLE);
                floatbackshape.setVisibility(View.VISIBLE);
                done.setVisibility(View.VISIBLE);


            }
        });

        LinearLayout layout1 = (LinearLayout) findViewById(R.id.layout1);
        layout1.getLayoutParams().width = screenWidth / 3;
        // Same as the shape button, except the seek bar area also stays invisible here.
        layout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomlayout.getLayoutParams().height = (int) (screenHeight / 4.5);
                textView1.setVisibility(View.GONE);
                shapebluButtonr.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                seekBar.setVisibility(View.INVISIBLE);
                seekbarlayout.setVisibility(View.INVISIBLE);
                floatbackshape.setVisibility(View.VISIBLE);
                done.setVisibility(View.VISIBLE);
            }
        });

        resizeImage = new ResizeImage(getApplicationContext());

        if (topImage != null) {
            topImage.recycle();
            topImage = null;
        }
        // The photo is decoded at the screen width; if decoding fails the activity finishes and
        // the rest of the setup, including the seek bar lookup, is skipped.
        topImage = resizeImage.getBitmap(imagePath, screenWidth);
        if (topImage == null) {
            Toast.makeText(getApplicationContext(), "Image not suported", Toast.LENGTH_SHORT).show();
            finish();
        } else {


            blurFilter = new BlurFilter();
            // Blurred once at radius 70; every BlurTask reuses this copy instead of blurring
            // again.
            blurredBitmap = blurFilter.fastblur(topImage, 70);

            if (maskBitmap != null) {
                maskBitmap.recycle();
                maskBitmap = null;
            }


            // Starts with the heart mask and overlay, which are index 0 of both arrays.
            maskBitmap = BitmapUtil.getDrawableAsBitmap(SecondActivity.this, R.drawable.heartmask);


            overlaybitmapresize = BitmapUtil.getDrawableAsBitmap(SecondActivity.this, R.drawable.heartoverlay);

            // The condition is true only for portrait images, so the inner check always holds;
            // landscape and square images take the else branch.
            if (topImage.getHeight() >= topImage.getWidth() && topImage.getHeight() != topImage.getWidth()) {

                if (topImage.getHeight() > topImage.getWidth()) {


                    maxSize = topImage.getWidth();

                    // Only a 720x1184 screen uses 1.2; diffy scales that factor by the image
                    // height over 720, e.g. 1.22 * (1080 / 720) = 1.83 for a 1080-pixel-tall
                    // image.
                    if (screenWidth == 720 && screenHeight == 1184) {

                        diff = 1f + 23f / 100f;
                        diffx = 1.2f;
                        int height = topImage.getHeight();

                        diffy = (float) (1.2 * (height / 720f));


                    } else {

                        diff = 1f + 23f / 100f;
                        diffx = 1.22f;
                        int height = topImage.getHeight();

                        diffy = (float) (1.22 * (height / 720f));
                    }
                }
            } else {

                // For landscape or square images the shorter side is the height and no correction
                // factors apply.
                maxSize = topImage.getHeight();
                diff = 1f;
                diffx = 1.0f;
                diffy = 1.0f;

            }

            // Initial mask is a third of the shorter side; for a 720x1080 image that is 240,
            // giving centrex 360 - 120 = 240 and centrey 540 - 120 = 420.
            progressSize = maxSize / 3;

            centrex = topImage.getWidth() / 2 - progressSize / 2;
            centrey = topImage.getHeight() / 2 - progressSize / 2;
            maskScaleBitmap = scaleBitmap(maskBitmap, progressSize, progressSize);
            // The overlay view starts at the mask's size.
            imageViewshadow.getLayoutParams().width = maskScaleBitmap.getWidth();
            imageViewshadow.getLayoutParams().height = maskScaleBitmap.getHeight();
            imageViewshadow.requestLayout();
            maskposchange = true;

            imageView = (ImageView) findViewById(R.id.imageView);
            imageView.setImageBitmap(topImage);


            ViewTreeObserver vto = imageView.getViewTreeObserver();
            // Runs once after the first layout, since the listener removes itself; the view's
            // measured size is only known at that point.
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    imageviewWidth = imageView.getMeasuredWidth();
                    imageviewheight = imageView.getMeasuredHeight();

                    RectF drawableRect = new RectF();
                    drawableRect.right = imageView.getDrawable().getIntrinsicWidth();
                    drawableRect.bottom = imageView.getDrawable().getIntrinsicHeight();

                    Matrix m = imageView.getImageMatrix();
                    // Mapping the drawable's rectangle through the image matrix gives its
                    // on-screen size, e.g. a 720x1080 drawable at scale 1.5 becomes 1080x1620.
                    m.mapRect(drawableRect);
                    width = (int) drawableRect.width();
                    height = (int) drawableRect.height();


                    // The overlay size is a third of the shorter displayed side: 1080 / 3 = 360 in
                    // that example.
                    if (height < width) {
                        maxSizeshadow = height;
                    } else {
                        maxSizeshadow = width;
                    }
                    progressSizeshadow = maxSizeshadow / 3;

                    // Sizing both layouts to the drawn image keeps the overlay in image bounds and
                    // keeps empty margins out of the screenshot.
                    shadowlayout.getLayoutParams().height = height;
                    shadowlayout.getLayoutParams().width = width;

                    screenshotlayout.getLayoutParams().height = height;
                    screenshotlayout.getLayoutParams().width = width;

                }
            });


            // Returning true for every event, including ACTION_DOWN, keeps the MOVE events of the
            // gesture coming to this listener.
            imageView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View view, MotionEvent event) {


                    if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        adjustmask = true;
                        maskposchange = false;
                        // Clearing seekBoolean makes refreshImageView take the position from this
                        // touch instead of keeping the stored one.
                        seekBoolean = false;


                        if (shapebuttonclick) {
                            firsttimemask = false;
                            lastTouchedPositionX = (int) event.getX();
                            lastTouchedPositionY = (int) event.getY();
                            refreshImageView();
                        }


                    }
                    return true;
                }
            });
            seekBar = (SeekBar) findViewById(R.id.seekBar);
            seekbarlayout = (RelativeLayout) findViewById(R.id.seekbarlayout);
            seekbarlayout.getLayoutParams().height = screenHeight / 8;


            // The seek bar ranges from 0 to the shorter side; values under a third are clamped in
            // onProgressChanged.
            seekBar.setMax(maxSize);
            seekprevious = (maxSize / 3) + 1;
            seekBar.setVisibility(View.GONE);
            seekbarlayout.setVisibility(View.GONE);

            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    seekBoolean = true;

                    // At or above the minimum, the overlay follows the progress times diff, e.g.
                    // progress 300 with diff 1.23 gives 369; below it both sizes snap back to
                    // their thirds.
                    if (progress >= maxSize / 3) {

                        seekBoolean = true;
                        progressSize = progress;

                        progressSizeshadow = (int) (progress * diff);

                    } else {

                        seekBoolean = true;
                        progressSize = maxSize / 3;
                        progressSizeshadow = maxSizeshadow / 3;
                    }

                    maskScaleBitmap = scaleBitmap(maskBitmap, progressSize, progressSize);
                    // Before the first drag the mask is redrawn at the centre; afterwards it is
                    // redrawn at the last position.
                    if (firsttimemask) {
                        refreshImageViewFirst();

                    } else {


                        refreshImageView();
                    }
                }


                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                    adjustmask = false;
                }
            });


            // These values enable refreshImageView; the -1 sentinels block it until a drag records
            // a real touch.
            blurFinished = true;
            lastTouchedPositionX = -1;
            lastTouchedPositionY = -1;
        }

    }

    private void requestNewInterstitial4() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();

        interstitialad4.loadAd(adRequest);
    }

    /**
     * Loads a new ad into interstitial3 with a freshly built request.
     */
    private void requestNewInterstitial3() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();


        interstitial3.loadAd(adRequest);


    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Removes the sticker fragment through the support manager if it is present, then hides its
     * holder and both buttons.
     */
    private void hideStickerLayout() {
        MainStickerFragment frag = (MainStickerFragment) getSupportFragmentManager().findFragmentByTag(MainStickerFragment.class.getSimpleName());
        if (null != frag) {
            getSupportFragmentManager().beginTransaction().remove(frag).commit();
        }
        findViewById(R.id.sticker_fragment_holder_shape).setVisibility(View.GONE);
        stickerCancel.setVisibility(View.INVISIBLE);
        stickerDone.setVisibility(View.INVISIBLE);

    }


    private Bitmap overlay(Bitmap bmp1, Bitmap bmp2, int x, int y) {


        Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), bmp1.getConfig());
        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(bmp1, new Matrix(), null);
        canvas.drawBitmap(bmp2, x, y, null);


        return bmOverlay;
    }

    /**
     * One list item per overlay image, in array order, so each list position indexes MASK_IMAGES
     * and OVERLAY_IMAGES directly.
     */
    private void populatRecyclerView(int height, int width) {

        ArrayList<Data_Model> data_models = new ArrayList<>();
        for (int i = 0; i < OVERLAY_IMAGES.length; i++) {
            data_models.add(new Data_Model(OVERLAY_IMAGES[i]));

        }

        RecyclerView_Adapter adapter = new RecyclerView_Adapter(this, data_models, height, width);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();


    }


    /**
     * Saves the bitmap into folder_name through ScanFile and turns the saved file into a path; it
     * also sets tempimagepath as a side effect. It returns null with a toast when the file is
     * missing afterwards.
     */
    private String shareimage_sharekit(String folder_name, Bitmap bitmap) {

        Uri uri = null;
        String path = null;
        tempimagepath = scanFile.saveImageSdcard(SecondActivity.this, folder_name, 100, bitmap);
        final File savedFile = new File(tempimagepath);
        if (savedFile.exists()) {

            uri = Uri.fromFile(savedFile);
        }

        if (uri != null) {

            path = getRealPathFromURI(uri);
        } else {

            Toast.makeText(getApplicationContext(), "Problem while loading image", Toast.LENGTH_SHORT).show();
        }
        System.gc();
        return path;

    }

    /**
     * When the resolver returns no cursor, the URI's own path is returned; otherwise the DATA
     * column of the first row is used.
     */
    private String getRealPathFromURI(Uri uri) {
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        if (cursor == null) {
            return uri.getPath();
        } else {
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            String ret = cursor.getString(idx);
            cursor.close();
            return ret;
        }
    }


    @Override
    public void onBackPressed() {
        // The superclass call runs first, popping the top fragment or finishing the activity,
        // before the temp files are cleaned up.
        super.onBackPressed();
        // Adds back the 70 pixels that refreshImageView and blurShapeposition subtract when they
        // start a BlurTask.
        prevPosx += 70;
        prevposY += 70;
        hideStickerLayout();
        mainLayout.setVisibility(View.VISIBLE);
        // Updates the media store entry for the last saved temp image before the folder is
        // deleted.
        if (tempimagepath != null) {
            refreshGallery(tempimagepath);
        }
        //   show interstitial
        if (interstitial3.isLoaded()) {
            interstitial3.show();
        }


        // Any exception while deleting the temp folder finishes the activity after printing it.
        try {

            File tempFolder = new File(AppUtils.FOLDER_NAME_TEMP);
            if (tempFolder.exists()) {
                DeleteRecursive(tempFolder);

            }

        } catch (Exception ex) {
            ex.printStackTrace();
            finish();

        }


    }


    private boolean deleteDir(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                File f = new File(dir, children[i]);
                deleteDir(f);
                dir.delete();
                if (currentapiVersion > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    MediaScannerConnection.scanFile(this, new String[]{f.toString()}, null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                                @Override
                                public void onScanCompleted(String path, Uri uri) {
                                    Log.i("ExternalStorage", "Scanned " + path + ":");
                                    Log.i("ExternalStorage", "-> uri=" + uri);
                                }
                            });

                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri contentUri = Uri.fromFile(f);
                    intent.setData(contentUri);
                    sendBroadcast(intent);
                } else if (currentapiVersion <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                }

            }
        }


        // The directory is now empty so delete it

        return dir.delete();
    }


    /**
     * Depth-first: children are deleted, and removed from the media store, before their directory.
     * If listFiles returns null, the exception reaches the catch in onBackPressed.
     */
    private void DeleteRecursive(File fileOrDirectory) {

        if (fileOrDirectory.isDirectory()) {

            for (File child : fileOrDirectory.listFiles()) {

                DeleteRecursive(child);
                deleteFromGallery(child.getPath());

            }

        }

        fileOrDirectory.delete();

    }


    /**
     * Finds the media store row whose DATA equals the path; if it exists, the row is deleted
     * through its content URI, otherwise the file is deleted directly and refreshGallery clears
     * any stale row.
     */
    public void deleteFromGallery(String filePath) {

        String[] projection = {MediaStore.Images.Media._ID};

        // Match on the file path
        String selection = MediaStore.Images.Media.DATA + " = ?";
        String[] selectionArgs = new String[]{filePath};

        // Query for the ID of the media matching the file path
        Uri queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver contentResolver = getContentResolver();
        Cursor c = contentResolver.query(queryUri, projection, selection, selectionArgs, null);
        if (c.moveToFirst()) {
            // We found the ID. Deleting the item via the content provider will also remove the file
            long id = c.getLong(c.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
            Uri deleteUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
            contentResolver.delete(deleteUri, null, null);
        } else {
            // File not found in media store DB
            File file = new File(filePath);
            file.delete();
            refreshGallery(filePath);
        }
        c.close();
    }

    /**
     * On KitKat and later, an existing file is rescanned and a missing one has its media store
     * rows deleted by path, with errors printed. Older versions broadcast a media-mounted intent
     * for the file's path.
     */
    public void refreshGallery(String imagePAth) {

        File file = new File(imagePAth);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (file.exists()) {
                Intent i = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.fromFile(new File(imagePAth));
                i.setData(contentUri);
                sendBroadcast(i);
            } else {


                try {
                    String file_path = new File(imagePAth).getPath();


                    getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            MediaStore.Images.Media.DATA + "=?", new String[]{file_path});
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        } else {

            sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + file.getAbsolutePath())));
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Replaces the photo with the picked one; a mutable copy is kept and the blurred copy is
        // rebuilt so later BlurTasks use the new image.
        if (requestCode == SELECT_IMAGE) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // Get the Image from data
                    try {
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
                        topImage = bitmap.copy(bitmap.getConfig(), true);


                        blurredBitmap = blurFilter.fastblur(topImage, 70);
                        imageView.setImageBitmap(topImage);


                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(getApplicationContext(), "Cancelled", Toast.LENGTH_SHORT).show();
            }
        }


        // Request code 9 comes from launchMirrorClass; its "imagepath" result reopens the effects
        // screen on the mirrored image, replacing an EffectFragment already on top.
        if (requestCode == 9 && resultCode == RESULT_OK) {

            tempimagepath = null;
            if (data != null) {

                tempimagepath = data.getStringExtra("imagepath");
            }

            if (getFragmentManager().getBackStackEntryCount() > 0) {
                String name = getFragmentManager().getBackStackEntryAt(getFragmentManager().getBackStackEntryCount() - 1).getName();
                if (name != null && name.equals(EffectFragment.class.getSimpleName())) {
                    getFragmentManager().popBackStackImmediate();
                }
            }
            effectFragment = EffectFragment.newInstance(getApplicationContext().getPackageName(), tempimagepath);
            getFragmentManager().beginTransaction().setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit, R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit).add(R.id.effects_layout, effectFragment, EffectFragment.class.getSimpleName()).addToBackStack(EffectFragment.class.getSimpleName()).commitAllowingStateLoss();


        }


    }


    /**
     * Scales with bilinear filtering; the result is a new bitmap at exactly the wanted size.
     */
    private Bitmap scaleBitmap(Bitmap bitmap, int wantedWidth,
                               int wantedHeight) {
        return Bitmap.createScaledBitmap(bitmap, wantedWidth, wantedHeight, true);
    }


    /**
     * Starts a BlurTask at the centred position, used before the first drag.
     */
    private void refreshImageViewFirst() {

        new BlurTask(SecondActivity.this, imageView, topImage, centrex, centrey, maskScaleBitmap, blurredBitmap, imageViewshadow, eidtlayout, progressSizeshadow, diffx, diffy, seekBoolean, firsttimemask).execute();

    }


    private void refreshImageView() {


        // Runs only after a drag has recorded a touch and while blurFinished is set.
        if (lastTouchedPositionX != -1 && lastTouchedPositionY != -1 && blurFinished) {
            // Shifts the touch point to the mask's top-left so the finger sits at the mask centre,
            // e.g. a touch at 540 with a 240 mask gives 420.
            lastTouchedPositionX = lastTouchedPositionX - maskScaleBitmap.getWidth() / 2;
            lastTouchedPositionY = lastTouchedPositionY - maskScaleBitmap.getHeight() / 2;


            if (!seekBoolean) {
                // Converts view pixels to bitmap pixels, multiplying before dividing to keep
                // precision: 420 * 720 / 1080 = 280 for a 720-wide bitmap in a 1080-wide view.
                prevPosx = (lastTouchedPositionX * topImage.getWidth()) / imageView.getWidth();
                prevposY = (lastTouchedPositionY * topImage.getHeight()) / imageView.getHeight();
            }

            new BlurTask(SecondActivity.this, imageView, topImage, prevPosx - 70, prevposY - 70, maskScaleBitmap, blurredBitmap, imageViewshadow, eidtlayout, progressSizeshadow, diffx, diffy, seekBoolean, firsttimemask).execute();
        }

    }


    @Override

    public int blurShapeposition(int position) {
        seekBar.setVisibility(View.VISIBLE);
        seekbarlayout.setVisibility(View.VISIBLE);
        shapebuttonclick = true;
        maskBitmap = BitmapUtil.getDrawableAsBitmap(SecondActivity.this, MASK_IMAGES[position]);
        overlaybitmap = BitmapUtil.getDrawableAsBitmap(SecondActivity.this, OVERLAY_IMAGES[position]);
        overlaybitmapresize = scaleBitmap(overlaybitmap, progressSizeshadow, progressSizeshadow);


        maskScaleBitmap = scaleBitmap(maskBitmap, progressSize, progressSize);
        imageViewshadow.setImageBitmap(overlaybitmapresize);
        if (firsttimemask) {

        prevPosx= (int) imageViewshadow.getX();
        prevposY= (int) imageViewshadow.getY();
            new BlurTask(SecondActivity.this, imageView, topImage, centrex, centrey, maskScaleBitmap, blurredBitmap, imageViewshadow, eidtlayout, progressSizeshadow, diffx, diffy, seekBoolean, firsttimemask).execute();
        } else {


            new BlurTask(SecondActivity.this, imageView, topImage, prevPosx - 70, prevposY - 70, maskScaleBitmap, blurredBitmap, imageViewshadow, eidtlayout, progressSizeshadow, diffx, diffy, seekBoolean, firsttimemask).execute();

        }


        return 0;
    }


    /**
     * Adds the sticker fragment and shows its controls if it is absent; otherwise it just shows
     * the existing layout.
     */
    public void showStickerFragment() {
        MainStickerFragment frag = (MainStickerFragment) getSupportFragmentManager().findFragmentByTag(MainStickerFragment.class.getSimpleName());
        if (null != frag) {
            showStickerLayout();

        } else {
            MainStickerFragment newFragment = new MainStickerFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.sticker_fragment_holder_shape, newFragment, MainStickerFragment.class.getSimpleName()).commitAllowingStateLoss();

            findViewById(R.id.sticker_fragment_holder_shape).setVisibility(View.VISIBLE);
            stickerCancel.setVisibility(View.VISIBLE);
            stickerDone.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Adds the sticker fragment if it is missing, then shows its holder and both buttons.
     */
    private void showStickerLayout() {
        MainStickerFragment frag = (MainStickerFragment) getSupportFragmentManager().findFragmentByTag(MainStickerFragment.class.getSimpleName());
        if (null == frag) {
            getSupportFragmentManager().beginTransaction().add(R.id.sticker_fragment_holder_shape, new MainStickerFragment(), MainStickerFragment.class.getSimpleName()).commitAllowingStateLoss();
        }

        findViewById(R.id.sticker_fragment_holder_shape).setVisibility(View.VISIBLE);
        stickerCancel.setVisibility(View.VISIBLE);
        stickerDone.setVisibility(View.VISIBLE);
    }

    @Override
    public void launchMirrorClass(String imagepath) {

        Intent intent = new Intent(SecondActivity.this, MirrorClass.class);
        intent.putExtra("imagepath", imagepath);
        startActivityForResult(intent, 9);
    }

    @Override
    public void onStickerSelected(Bitmap bitmap) {
        EffectFragment frag = (EffectFragment) getFragmentManager().findFragmentByTag(EffectFragment.class.getSimpleName());
        if (null != frag) {
            frag.addStickerToLayout(bitmap);
        }
    }

    /**
     * Shares the picture the effects screen saved at imagepath. Nothing happens if
     * that file no longer exists.
     */
    @Override
    public void backtoblur(String imagepath) {

        File cacheFile = new File(imagepath);
        Uri uri = null;
        if (cacheFile.exists()) {

            // The share screen gets a file URI to the saved image as its data.
            uri = Uri.fromFile(cacheFile);
            Intent intent = new Intent(SecondActivity.this, Photoshare.class);
            intent.setData(uri);
            intent.putExtra("NativeAdId", "YOUR_NATIVE_AD_UNIT_ID");
            startActivityForResult(intent, REQUEST_FULL_SCREEN_ADD_FROM_SHAREKIT);
            // Shows the interstitial right after starting the share screen if one has loaded; the
            // close listener from onCreate then loads the next one.
            if (interstitial3.isLoaded()) {
                interstitial3.show();
            }


        }


    }
}
