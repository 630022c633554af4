/*
 * Builds a mirror-effect editor around one image file. onCreate reads the path from the
 * "imagepath" extra, sizes the controls from the screen, and opens the side-by-side layout in its
 * default mirrored mode. Each mode button reloads the file into the shared topImage, may flip or
 * stack it, and shows it in two ImageViews inside either mainlayout1 (left and right halves) or
 * mainlayout2 (top and bottom halves). Touch listeners let the user drag both halves together
 * within limits kept in xpos or ypos. The done button captures the visible layout, saves it
 * through ScanFile, and returns the saved path under the same "imagepath" key before finishing.
 */
package com.dalribex.blurphotoeditor;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alnoza.templates.Utils_Classes.AppUtils;
import com.dalribex.blurphotoeditor.utils.ResizeImage;
import com.dalribex.blurphotoeditor.utils.ScanFile;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ImageChooserListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Acts as both the image chooser listener and the one click listener; initButtons registers this
 * object on every button, so onClick dispatches by view id.
 */
public class MirrorClass extends Activity implements
        ImageChooserListener, View.OnClickListener {

    /**
     * Bitmap shown in both halves; each init method recycles the previous one before decoding a
     * new copy, and the UI runnables and drag limits read its size.
     */
    Bitmap topImage;
    ResizeImage resizeImage;
    /**
     * xpos and ypos are drag limits computed inside the UI runnables of initFirstlayout and
     * initSecondlayout and read by their touch listeners; screenheight and screenwidth are filled
     * in onCreate and must be set before initButtons or either init method runs.
     */
    int xpos = 0, ypos = 0, screenheight, screenwidth;
    /**
     * button1 to button8 are the mode buttons with a highlight state; button9 to button11 have
     * none.
     */
    Button button1, button2, button3, button4, button5, button6, button7, button8,button9,button10,button11;
    /**
     * Each stays null until its init method first runs; onCreate always builds mainlayout1, so
     * only mainlayout2 can still be null later.
     */
    LinearLayout mainlayout1, mainlayout2;
    FloatingActionButton finaldone;
    /**
     * Path every mode reloads from; it is set from the launching intent and overwritten by
     * onImageChosen.
     */
    String selectedImagePath;
    String filePath;
    protected Uri outputFileUri = null;

    /**
     * Values accepted by flip: FLIP_HORIZONTAL mirrors left to right and FLIP_VERTICAL top to
     * bottom, and any other value makes flip return null.
     */
    public static final int FLIP_HORIZONTAL = 2;
    public static final int FLIP_VERTICAL = 1;


    private static final int PERMISSIONS_EXTERNAL_STORAGE = 100;

    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
    };
    /**
     * The order matters: screen metrics must be read before initButtons, which sizes everything
     * from screenheight, and resizeImage must exist before initFirstlayout decodes the file. Mode
     * 0 is the mirrored side-by-side view.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mirrorlayout);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;
        initButtons();

        resizeImage = new ResizeImage(getApplicationContext());
        selectedImagePath= getIntent().getStringExtra("imagepath");
        initFirstlayout(selectedImagePath, 0,false);

    }

    /**
     * Sizes every control as a fraction of screenheight. On a screen 1920 pixels tall, buttons 1
     * to 8 become 64 × 64, the eight group layouts 211 × 211 (1920 × 0.11 = 211.2, truncated), and
     * the button bar, scroll view and bottom layout 320 tall. The button fields assigned here are
     * used by the active* methods, so this must run before any click.
     */
    public void initButtons() {
        int buttonsize = screenheight / 30;
        int grouplayoutsize = (int) (screenheight * 0.11);
        LinearLayout buttonlayout = (LinearLayout) findViewById(R.id.buttonlayout);
        buttonlayout.getLayoutParams().height = screenheight / 6;
        HorizontalScrollView scollview = (HorizontalScrollView) findViewById(R.id.scrollview);
        scollview.getLayoutParams().height = screenheight / 6;
        RelativeLayout bottomlayoutmirror = (RelativeLayout) findViewById(R.id.bottomlayoutmirror);
        bottomlayoutmirror.getLayoutParams().height = screenheight / 6;

        LinearLayout layout1 = (LinearLayout) findViewById(R.id.layout1);
        layout1.getLayoutParams().height = grouplayoutsize;
        layout1.getLayoutParams().width = grouplayoutsize;
        LinearLayout layout2 = (LinearLayout) findViewById(R.id.layout2);
        layout2.getLayoutParams().height = grouplayoutsize;
        layout2.getLayoutParams().width = grouplayoutsize;
        LinearLayout layout3 = (LinearLayout) findViewById(R.id.layout3);
        layout3.getLayoutParams().height = grouplayoutsize;
        layout3.getLayoutParams().width = grouplayoutsize;
        LinearLayout layout4 = (LinearLayout) findViewById(R.id.layout4);
        layout4.getLayoutParams().height = grouplayoutsize;
        layout4.getLayoutParams().width = grouplayoutsize;
        LinearLayout layout5 = (LinearLayout) findViewById(R.id.layout5);
        layout5.getLayoutParams().height = grouplayoutsize;
        layout5.getLayoutParams().width = grouplayoutsize;
        LinearLayout layout6 = (LinearLayout) findViewById(R.id.layout6);
        layout6.getLayoutParams().height = grouplayoutsize;
        layout6.getLayoutParams().width = grouplayoutsize;
        LinearLayout layout7 = (LinearLayout) findViewById(R.id.layout7);
        layout7.getLayoutParams().height = grouplayoutsize;
        layout7.getLayoutParams().width = grouplayoutsize;
        LinearLayout layout8 = (LinearLayout) findViewById(R.id.layout8);
        layout8.getLayoutParams().height = grouplayoutsize;
        layout8.getLayoutParams().width = grouplayoutsize;

        button1 = (Button) findViewById(R.id.button1);
        button1.setOnClickListener(this);
        button1.getLayoutParams().height = buttonsize;
        button1.getLayoutParams().width = buttonsize;
        button2 = (Button) findViewById(R.id.button2);
        button2.setOnClickListener(this);
        button2.getLayoutParams().height = buttonsize;
        button2.getLayoutParams().width = buttonsize;
        button3 = (Button) findViewById(R.id.button3);
        button3.setOnClickListener(this);
        button3.getLayoutParams().height = buttonsize;
        button3.getLayoutParams().width = buttonsize;
        button4 = (Button) findViewById(R.id.button4);
        button4.setOnClickListener(this);
        button4.getLayoutParams().height = buttonsize;
        button4.getLayoutParams().width = buttonsize;
        button5 = (Button) findViewById(R.id.button5);
        button5.setOnClickListener(this);
        button5.getLayoutParams().height = buttonsize;
        button5.getLayoutParams().width = buttonsize;
        button6 = (Button) findViewById(R.id.button6);
        button6.setOnClickListener(this);
        button6.getLayoutParams().height = buttonsize;
        button6.getLayoutParams().width = buttonsize;
        button7 = (Button) findViewById(R.id.button7);
        button7.setOnClickListener(this);
        button7.getLayoutParams().height = buttonsize;
        button7.getLayoutParams().width = buttonsize;
        button8 = (Button) findViewById(R.id.button8);
        button8.setOnClickListener(this);
        button8.getLayoutParams().height = buttonsize;
        button8.getLayoutParams().width = buttonsize;

        // Buttons 9 to 11 only get the click listener and keep the size set in the layout
        // resource.
        button9 = (Button) findViewById(R.id.button9);
        button9.setOnClickListener(this);

        button10 = (Button) findViewById(R.id.button10);
        button10.setOnClickListener(this);

        button11 = (Button) findViewById(R.id.button11);
        button11.setOnClickListener(this);



        // The done button also routes to onClick, which saves whichever layout is visible.
        finaldone = (FloatingActionButton) findViewById(R.id.finaldone);
        finaldone.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


    }

    private int chooserType;
    /**
     * Shows the top/bottom layout: it hides mainlayout1, reloads the image, and places the same
     * bitmap in imageView22 and imageView23, one in each strip. Position 1 flips the bitmap
     * vertically first, 11 shows both halves unmirrored, and any other value mirrors the second
     * half.
     */
    public void initSecondlayout(String imagepath, int position){
        if(mainlayout1!=null) mainlayout1.setVisibility(View.GONE);
        // Recycling before the new decode frees the old pixels. The views receive the new bitmap
        // in the runnable below, which runs at once when this method is called from the UI thread,
        // as it is from onClick.
        if (topImage != null) {
            topImage.recycle();
            topImage = null;
        }
        topImage = resizeImage.getBitmap(imagepath,
                screenwidth);
        // Flipping before the split makes the mirrored seam come from the original top rows
        // instead of the bottom ones.
        if(position==1) topImage = flip(topImage,FLIP_VERTICAL);//for flip
        mainlayout2 = (LinearLayout) findViewById(R.id.mainlayout2);
        mainlayout2.setVisibility(View.VISIBLE);
        // The container is a screenwidth square, split into two strips that are screenwidth wide
        // and screenwidth/2 tall.
        mainlayout2.getLayoutParams().width = screenwidth;
        mainlayout2.getLayoutParams().height = screenwidth ;

        LinearLayout layout22 = (LinearLayout) findViewById(R.id.submainlayout22);
        layout22.getLayoutParams().height = screenwidth / 2;
        layout22.getLayoutParams().width = screenwidth;
        LinearLayout layout23 = (LinearLayout) findViewById(R.id.submainlayout23);
        layout23.getLayoutParams().height = screenwidth / 2;
        layout23.getLayoutParams().width = screenwidth;


        // Both views are as large as the whole bitmap, so each strip shows only the slice that the
        // Y offset set below moves into it.
        final ImageView imageView23 = (ImageView) findViewById(R.id.imageView23);
        imageView23.getLayoutParams().width = topImage.getWidth();
        imageView23.getLayoutParams().height = topImage.getHeight();

        final ImageView imageView22 = (ImageView) findViewById(R.id.imageView22);
        imageView22.getLayoutParams().width =  topImage.getWidth();
        imageView22.getLayoutParams().height = topImage.getHeight();

        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                imageView23.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView22.setScaleType(ImageView.ScaleType.FIT_XY);

                // Example: a 1080 × 1440 bitmap on a screen 1080 wide gives ypos = 1440 − 540 =
                // 900, the number of rows that do not fit in one strip.
                ypos = topImage.getHeight() - screenwidth / 2;//for top image

                // Unmirrored mode: both views start at Y 0 with no flip, so both strips show the
                // same first screenwidth/2 rows.
                if(position == 11){
                    imageView22.setY(0);
                    imageView23.setY(0);
                    imageView23.setScaleY(1f);
                } else {
                    // Same idea vertically: imageView22 shows the bottom screenwidth/2 rows, and
                    // imageView23, flipped by scaleY -1, shows them upside down.
                    imageView22.setY(-ypos);
                    imageView23.setY(0);
                    imageView23.setScaleY(-1f);
                }
                imageView22.setImageBitmap(topImage);
                imageView23.setImageBitmap(topImage);
            }
        });
        // Each call installs fresh listeners that replace the previous ones, so the captured
        // position always matches the mode on screen. The imageView22 listener repeats this logic,
        // so dragging either half moves both.
        imageView23.setOnTouchListener(new View.OnTouchListener() {
            PointF DownPT = new PointF(); // Record Mouse Position When Pressed Down
            PointF StartPT = new PointF(); // Record Start Position of the image

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Returning true for ACTION_DOWN keeps the following ACTION_MOVE events coming to
                // this view; ACTION_UP and every other action return false.
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        DownPT.x = event.getX();
                        DownPT.y = event.getY();
                        StartPT = new PointF(imageView22.getY(), 0);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // The offset is measured from the down point in the touched view's
                        // coordinates and added to the views' current Y, not to a stored start
                        // position.
                        PointF mv = new PointF(event.getX() - DownPT.x, event.getY()
                                - DownPT.y);
                        if(position== 11) {
                            float topImagePosition = imageView22.getY()+ mv.y;//for top image
                            float bottomImagePosition = imageView23.getY()+ mv.y;//for bottom image
                            // Unmirrored mode: both views shift together, and imageView22 is kept
                            // within (-ypos, 0].
                            if (topImagePosition <= 0 && topImagePosition > -ypos) {//for top
                                imageView22.setY(topImagePosition);
                                imageView23.setY(bottomImagePosition);
                            }
                        } else {
                            float topImagePosition = imageView22.getY()+ mv.y;//for top image
                            // Vertical twin of the mirror rule: imageView22.getY() +
                            // imageView23.getY() stays at -ypos, so requiring both to be <= 0
                            // keeps imageView22 within [-ypos, 0].
                            float bottomImagePosition = imageView23.getY() - mv.y;//for bottom image
                            // Example with ypos 900: from the start (−900, 0), a drag of +100
                            // gives (−800, −100) and is accepted. A drag of −100 would put
                            // imageView23 at +100, so the whole step is dropped and the halves
                            // never separate.
                            if (topImagePosition <= 0 && bottomImagePosition <= 0) {//for top
                                imageView22.setY(topImagePosition);
                                imageView23.setY(bottomImagePosition);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    default:
                        return false;
                }
                return true;
            }
        });
        // Same rules as the imageView23 listener, so either strip can be grabbed.
        imageView22.setOnTouchListener(new View.OnTouchListener() {
            PointF DownPT = new PointF(); // Record Mouse Position When Pressed Down
            PointF StartPT = new PointF(); // Record Start Position of the image

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        DownPT.x = event.getX();
                        DownPT.y = event.getY();
                        StartPT = new PointF(imageView22.getY(), 0);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        PointF mv = new PointF(event.getX() - DownPT.x, event.getY()
                                - DownPT.y);
                        if(position == 11) {
                            float topImagePosition = imageView22.getY()+ mv.y;//for top image
                            float bottomImagePosition = imageView23.getY()+ mv.y;//for bottom image
                            // With ypos 900, imageView22 may move within (−900, 0]. If ypos is 0
                            // or less, no Y passes both tests and the strips stay put.
                            if (topImagePosition <= 0 && topImagePosition > -ypos) {//for top
                                imageView22.setY(topImagePosition);
                                imageView23.setY(bottomImagePosition);
                            }
                        } else {
                            float topImagePosition = imageView22.getY()+ mv.y;//for top image
                            float bottomImagePosition = imageView23.getY() - mv.y;//for bottom image
                            if (topImagePosition <= 0 && bottomImagePosition <= 0) {//for top
                                imageView22.setY(topImagePosition);
                                imageView23.setY(bottomImagePosition);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    default:
                        return false;
                }
                return true;
            }
        });
    }


    //for top and bottom mirror
    public Bitmap overlay(Bitmap bmp1, Bitmap bmp2, int flipType) {
        // Stacks bmp1 over a flipped copy of bmp2 on a canvas twice bmp1's height, then scales the
        // result so its longer side equals screenwidth. bmp2 is drawn at bmp1's height offset, so
        // it should match bmp1's size; every caller passes the same bitmap twice. Example: 1080 ×
        // 720 becomes 1080 × 1440 and then 810 × 1080.
        Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth(),bmp1.getHeight()*2, bmp1.getConfig());
        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(bmp1, new Matrix(), null);
        canvas.drawBitmap(flip(bmp2,flipType), 0, bmp1.getHeight(), null);
        return getResizedBitmap(bmOverlay, screenwidth);
    }
    /**
     * Scales so the longer side equals maxSize, keeping the aspect ratio. A square takes the
     * else branch and becomes maxSize × maxSize. Sizes truncate: 1600×1200 with 1080 gives
     * 1080×810. Smaller images are scaled up too.
     */
    public static Bitmap getResizedBitmap(Bitmap image, int maxSize) {
        int width = image.getWidth();
        int height = image.getHeight();

        float bitmapRatio = (float) width / (float) height;
        if (bitmapRatio > 1) {
            width = maxSize;
            height = (int) (width / bitmapRatio);
        } else {
            height = maxSize;
            width = (int) (height * bitmapRatio);
        }
        return Bitmap.createScaledBitmap(image, width, height, true);
    }
    /**
     * Builds a mirrored copy through a −1 scale on one axis. createBitmap with the matrix produces
     * a new bitmap, the true flag turns on filtering, and the input is not recycled here.
     */
    public static Bitmap flip(Bitmap d, int type)
    {
        Matrix m = new Matrix();
        if (type == FLIP_VERTICAL)
        {
            m.preScale(1, -1);
        }
        else if (type == FLIP_HORIZONTAL)
        {
            m.preScale(-1, 1);
        }
        else
        {
            // Every call in this class passes one of the two constants, so this branch is not
            // reached from here.
            return null;
        }

        return Bitmap.createBitmap(d, 0, 0, d.getWidth(), d.getHeight(), m,
                true);
    }



    /**
     * Shows the side-by-side layout: it hides mainlayout2, reloads the image, applies the per-mode
     * transform, and puts the result in imageView1 and imageView2, each inside a half that is
     * screenwidth/2 wide and screenwidth tall. Modes 9 and 10 show both halves unmirrored; all
     * other modes mirror imageView2 with scaleX −1.
     */
    public void initFirstlayout(String imagepath, int position,boolean isFlip) {
        if(mainlayout2!=null) mainlayout2.setVisibility(View.GONE);
        if (topImage != null) {
            topImage.recycle();
            topImage = null;
        }

       Bitmap imageBitmap = resizeImage.getBitmap(imagepath,
               screenwidth);
       topImage = imageBitmap;
        // Modes 1 and 10 flip left to right. Mode 5 stacks the image over its vertical flip, and 6
        // does the same then flips the whole stack left to right. Mode 7 flips vertically first,
        // so the upside-down copy sits on top and the upright one below. Mode 8 flips both ways, a
        // half turn, before stacking. Modes 0 and 9 keep the decoded image.
        if (position==1 || position==10 ) {
            topImage = flip(topImage,FLIP_HORIZONTAL);
        } else if(position==5){
            topImage = overlay(imageBitmap,imageBitmap,FLIP_VERTICAL);
        }else if(position==6){
            topImage = overlay(imageBitmap,imageBitmap,FLIP_VERTICAL);
            topImage = flip(topImage,FLIP_HORIZONTAL);
        } else if(position==7){
            imageBitmap = flip(imageBitmap,FLIP_VERTICAL);
            topImage = imageBitmap;
            topImage = overlay(imageBitmap, imageBitmap, FLIP_VERTICAL);
        }else if(position==8){
            imageBitmap = flip(imageBitmap,FLIP_HORIZONTAL);
            topImage = imageBitmap;
            imageBitmap = flip(imageBitmap,FLIP_VERTICAL);
            topImage = imageBitmap;
            topImage = overlay(imageBitmap, imageBitmap, FLIP_VERTICAL);
        }

        // The container is a screenwidth square split into two halves, each screenwidth/2 wide and
        // screenwidth tall.
        mainlayout1 = (LinearLayout) findViewById(R.id.mainlayout1);
        mainlayout1.setVisibility(View.VISIBLE);
        mainlayout1.getLayoutParams().width = screenwidth;
        mainlayout1.getLayoutParams().height = screenwidth ;

        LinearLayout layout2 = (LinearLayout) findViewById(R.id.submainlayout1);
        layout2.invalidate();
        layout2.getLayoutParams().width = screenwidth / 2;
        layout2.getLayoutParams().height = screenwidth ;
        LinearLayout layout3 = (LinearLayout) findViewById(R.id.submainlayout2);
        layout3.invalidate();
        layout3.getLayoutParams().width = screenwidth / 2;
        layout3.getLayoutParams().height = screenwidth ;

        // Both views take the bitmap's full size, so each half shows only the columns that the X
        // offset moves into it.
        final ImageView imageView2 = (ImageView) findViewById(R.id.imageView2);
        imageView2.invalidate();
        imageView2.getLayoutParams().width =  topImage.getWidth();
        imageView2.getLayoutParams().height = topImage.getHeight();

        final ImageView imageView1 = (ImageView) findViewById(R.id.imageView1);
        imageView1.invalidate();
        imageView1.getLayoutParams().width =  topImage.getWidth();
        imageView1.getLayoutParams().height = topImage.getHeight();



        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                imageView1.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView2.setScaleType(ImageView.ScaleType.FIT_XY);
                // Example: a bitmap 1080 wide on a screen 1080 wide gives xpos = 1080 − 540 = 540.
                // A stacked mode that starts from a square 1080 × 1080 decode ends up 540 wide,
                // which gives xpos 0.
                xpos = topImage.getWidth() - screenwidth / 2;
                if(position == 9 || position == 10){
                    imageView1.setX(0);
                    imageView2.setX(0);
                    imageView2.setScaleX(1f);
                }else {
                    // Mirrored start: imageView1 shifts left by xpos so its last screenwidth/2
                    // columns sit in its half, while imageView2 stays at 0 and is drawn reversed
                    // by scaleX −1.
                    imageView1.setX(-xpos);
                    imageView2.setX(0);
                    imageView2.setScaleX(-1f);
                }
                imageView2.setImageBitmap(topImage);
                imageView1.setImageBitmap(topImage);
            }
        });
        // Same drag rules as the imageView1 listener below, so either half can be grabbed.
        imageView2.setOnTouchListener(new View.OnTouchListener() {
            PointF DownPT = new PointF(); // Record Mouse Position When Pressed Down
            PointF StartPT = new PointF(); // Record Start Position of the image

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        DownPT.x = event.getX();
                        DownPT.y = event.getY();
                        StartPT = new PointF(imageView1.getX(), 0);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        PointF mv = new PointF(event.getX() - DownPT.x, event.getY()
                                - DownPT.y);
                        // Unmirrored: both views move by the same dx, and imageView1's X is kept
                        // within (−xpos, 0].
                        if(position == 9 || position == 10){
                            float topImagePosition = imageView1.getX()+ mv.x;
                            float bottomImagePosition = imageView2.getX()+ mv.x;
                            if (topImagePosition <= 0 && topImagePosition > -xpos) {
                                imageView1.setX(topImagePosition);
                                imageView2.setX(bottomImagePosition);
                            }
                        } else {
                            // Mirrored rule: imageView1 moves by dx and imageView2 by −dx, so
                            // their X values keep the starting sum −xpos, and requiring both to be
                            // at most 0 keeps imageView1 within [−xpos, 0]. With xpos 540, a drag
                            // of +100 from (−540, 0) gives (−440, −100) and is accepted; a drag of
                            // −100 would put imageView2 at +100 and is ignored.
                            float topImagePosition = imageView1.getX()+ mv.x;
                            float bottomImagePosition = imageView2.getX() - mv.x;
                            if (topImagePosition <= 0 && bottomImagePosition <= 0) {
                                imageView1.setX(topImagePosition);
                                imageView2.setX(bottomImagePosition);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    default:
                        return false;
                }
                return true;
            }
        });
        imageView1.setOnTouchListener(new View.OnTouchListener() {
            PointF DownPT = new PointF(); // Record Mouse Position When Pressed Down
            PointF StartPT = new PointF(); // Record Start Position of the image

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        DownPT.x = event.getX();
                        DownPT.y = event.getY();
                        StartPT = new PointF(imageView1.getX(), 0);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        PointF mv = new PointF(event.getX() - DownPT.x, event.getY()
                                - DownPT.y);
                        // If xpos is 0, as in the stacked example, no X passes both tests, so the
                        // halves cannot be dragged in this mode.
                        if(position == 9 || position == 10){
                            float topImagePosition = imageView1.getX()+ mv.x;
                            float bottomImagePosition = imageView2.getX()+ mv.x;
                            if (topImagePosition <= 0 && topImagePosition > -xpos) {
                                imageView1.setX(topImagePosition);
                                imageView2.setX(bottomImagePosition);
                            }
                        } else {
                            float topImagePosition = imageView1.getX()+ mv.x;
                            float bottomImagePosition = imageView2.getX() - mv.x;
                            if (topImagePosition <= 0 && bottomImagePosition <= 0) {
                                imageView1.setX(topImagePosition);
                                imageView2.setX(bottomImagePosition);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    default:
                        return false;
                }
                return true;
            }
        });
    }

    /**
     * Stores the chosen image's original file path at once; verifyImagePath then decides whether
     * the view is rebuilt with it.
     */
    @Override
    public void onImageChosen(final ChosenImage image) {
        selectedImagePath=image.getFilePathOriginal();
        verifyImagePath(selectedImagePath);
    }

    /**
     * Shows the chooser's error text as a short toast.
     */
    @Override
    public void onError(String s) {
        Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
    }




    /**
     * Rejects GIFs by suffix only: exactly ".gif" or ".GIF" returns true, while mixed case such as
     * ".Gif" and names without a suffix pass. The path must not be null, and verifyImagePath
     * checks that first.
     */
    public boolean dontaccept(String path) {
        if (path.endsWith(".GIF") || path.endsWith(".gif")) {
            return true;
        }
        return false;
    }

    /**
     * Checks in order for a null path, a GIF suffix, then readable bounds; only when all three
     * pass is the side-by-side layout rebuilt in mode 0. Each failure posts its own toast through
     * runOnUiThread, so the toast shows on the UI thread whichever thread delivered the callback.
     */
    private void verifyImagePath(final String imagePath) {
        if(imagePath!=null) {
            if(!dontaccept(imagePath)){

                if(verifyImageHeightAndWidth(imagePath)) {
                    initFirstlayout(imagePath,0,false);
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MirrorClass.this,"Image format not supported 9..",Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MirrorClass.this,"Image format not supported 8..",Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MirrorClass.this,"Image format not supported 10..",Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Reads only the image header: inJustDecodeBounds makes decodeStream fill outWidth and
     * outHeight without allocating pixels. If the file cannot be opened, the IOException is
     * printed, both fields keep their initial 0, and the method returns false.
     */
    private boolean verifyImageHeightAndWidth(String imagepath)
    {
        boolean isVerified = false;
        BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
        bmpFactoryOptions.inScaled = false;
        bmpFactoryOptions.inJustDecodeBounds = true;
        try {
            FileInputStream in = new FileInputStream(imagepath);
            BitmapFactory.decodeStream(in, null,
                    bmpFactoryOptions);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        int height = bmpFactoryOptions.outHeight;
        int width = bmpFactoryOptions.outWidth;
        // Only a zero height or width fails; any other value counts as verified.
        if (height != 0 && width != 0) {
            isVerified = true;
        }
        return isVerified;
    }

    /**
     * Each active* method sets one of buttons 1 to 8 to its active drawable and the other seven to
     * their normal one, so exactly one highlight shows. These methods rely on initButtons having
     * assigned the button fields.
     */
    public void activefirst(){
        button1.setBackgroundResource(R.drawable.mirror1active);
        button2.setBackgroundResource(R.drawable.mirror2);
        button3.setBackgroundResource(R.drawable.mirror3);
        button4.setBackgroundResource(R.drawable.mirror4);
        button5.setBackgroundResource(R.drawable.mirror5);
        button6.setBackgroundResource(R.drawable.mirror6);
        button7.setBackgroundResource(R.drawable.mirror7);
        button8.setBackgroundResource(R.drawable.mirror8);
    }
    public void activesecond(){
        button1.setBackgroundResource(R.drawable.mirror1);
        button2.setBackgroundResource(R.drawable.mirror2acive);
        button3.setBackgroundResource(R.drawable.mirror3);
        button4.setBackgroundResource(R.drawable.mirror4);
        button5.setBackgroundResource(R.drawable.mirror5);
        button6.setBackgroundResource(R.drawable.mirror6);
        button7.setBackgroundResource(R.drawable.mirror7);
        button8.setBackgroundResource(R.drawable.mirror8);
    }
    public void activethree(){
        button1.setBackgroundResource(R.drawable.mirror1);
        button2.setBackgroundResource(R.drawable.mirror2);
        button3.setBackgroundResource(R.drawable.mirror3active);
        button4.setBackgroundResource(R.drawable.mirror4);
        button5.setBackgroundResource(R.drawable.mirror5);
        button6.setBackgroundResource(R.drawable.mirror6);
        button7.setBackgroundResource(R.drawable.mirror7);
        button8.setBackgroundResource(R.drawable.mirror8);
    }
    public void activefour(){
        button1.setBackgroundResource(R.drawable.mirror1);
        button2.setBackgroundResource(R.drawable.mirror2);
        button3.setBackgroundResource(R.drawable.mirror3);
        button4.setBackgroundResource(R.drawable.mirror4active);
        button5.setBackgroundResource(R.drawable.mirror5);
        button6.setBackgroundResource(R.drawable.mirror6);
        button7.setBackgroundResource(R.drawable.mirror7);
        button8.setBackgroundResource(R.drawable.mirror8);
    }
    public void activefive(){
        button1.setBackgroundResource(R.drawable.mirror1);
        button2.setBackgroundResource(R.drawable.mirror2);
        button3.setBackgroundResource(R.drawable.mirror3);
        button4.setBackgroundResource(R.drawable.mirror4);
        button5.setBackgroundResource(R.drawable.mirror5active);
        button6.setBackgroundResource(R.drawable.mirror6);
        button7.setBackgroundResource(R.drawable.mirror7);
        button8.setBackgroundResource(R.drawable.mirror8);
    }
    public void activesix(){
        button1.setBackgroundResource(R.drawable.mirror1);
        button2.setBackgroundResource(R.drawable.mirror2);
        button3.setBackgroundResource(R.drawable.mirror3);
        button4.setBackgroundResource(R.drawable.mirror4);
        button5.setBackgroundResource(R.drawable.mirror5);
        button6.setBackgroundResource(R.drawable.mirror6active);
        button7.setBackgroundResource(R.drawable.mirror7);
        button8.setBackgroundResource(R.drawable.mirror8);
    }
    public void activeseven(){
        button1.setBackgroundResource(R.drawable.mirror1);
        button2.setBackgroundResource(R.drawable.mirror2);
        button3.setBackgroundResource(R.drawable.mirror3);
        button4.setBackgroundResource(R.drawable.mirror4);
        button5.setBackgroundResource(R.drawable.mirror5);
        button6.setBackgroundResource(R.drawable.mirror6);
        button7.setBackgroundResource(R.drawable.mirror7active);
        button8.setBackgroundResource(R.drawable.mirror8);
    }
    public void activeeight(){
        button1.setBackgroundResource(R.drawable.mirror1);
        button2.setBackgroundResource(R.drawable.mirror2);
        button3.setBackgroundResource(R.drawable.mirror3);
        button4.setBackgroundResource(R.drawable.mirror4);
        button5.setBackgroundResource(R.drawable.mirror5);
        button6.setBackgroundResource(R.drawable.mirror6);
        button7.setBackgroundResource(R.drawable.mirror7);
        button8.setBackgroundResource(R.drawable.mirror8active);
    }

    /**
     * Buttons 1 to 8 highlight themselves and rebuild a mode. Buttons 1, 2 and 5 to 8 call
     * initFirstlayout with modes 0, 1, 5, 6, 7 and 8, while 3 and 4 call initSecondlayout with 0
     * and 1. Buttons 9 to 11 switch to the unmirrored modes without changing the highlight.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button1:
                activefirst();
                initFirstlayout(selectedImagePath,0,false);
                break;
            case R.id.button2:
                activesecond();
                initFirstlayout(selectedImagePath,1,false);
                break;
            case R.id.button3:
                activethree();
                initSecondlayout(selectedImagePath,0);
                break;
            case R.id.button4:
                activefour();
                initSecondlayout(selectedImagePath,1);
                break;
            case R.id.button5:
                activefive();
                initFirstlayout(selectedImagePath, 5,true);
                break;
            case R.id.button6:
                activesix();
                initFirstlayout(selectedImagePath, 6,true);
                break;


            case R.id.button7:
                activeseven();
                initFirstlayout(selectedImagePath, 7,true);
                break;

            case R.id.button8:
                activeeight();
                initFirstlayout(selectedImagePath, 8,true);
                break;
            case R.id.button9:
                initFirstlayout(selectedImagePath, 9,true);
                break;
            case R.id.button10:
                initFirstlayout(selectedImagePath, 10,true);
                break;
            case R.id.button11:
                initSecondlayout(selectedImagePath, 11);
                break;

            // mainlayout1 is never null here because onCreate builds it, and the else branch only
            // runs after initSecondlayout has hidden it and assigned mainlayout2.
            case R.id.finaldone:
                if(mainlayout1.getVisibility()==View.VISIBLE){
                    // The drawing cache is a bitmap of the layout as currently drawn, so the drag
                    // offsets and flipped halves are part of the saved image.
                    mainlayout1.setDrawingCacheEnabled(true);
                    Bitmap toShare = mainlayout1.getDrawingCache();
                    // The saved path, which is null if saving failed, goes back to the caller
                    // under the same "imagepath" key the activity was started with.
                    String savedImagePath=shareimage_sharekit(AppUtils.FOLDER_NAME, toShare);
                    Intent intent = new Intent();
                    intent.putExtra("imagepath", savedImagePath);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    mainlayout2.setDrawingCacheEnabled(true);
                    Bitmap toShare = mainlayout2.getDrawingCache();
                    // Unlike the side-by-side branch, the top/bottom result is saved into
                    // AppUtils.FOLDER_NAME_TEMP.
                    String savedImagePath=shareimage_sharekit(AppUtils.FOLDER_NAME_TEMP, toShare);

                    Intent intent = new Intent();
                    intent.putExtra("imagepath", savedImagePath);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;



            default:
                break;
        }
    }
    /**
     * Saves the bitmap through ScanFile, turns the returned file path into a Uri, and converts
     * that back into a path through getRealPathFromURI. If no file exists at the returned path, a
     * toast is shown and null is returned.
     */
    private String shareimage_sharekit(String foldername, Bitmap share_bitmap)
    {
        ScanFile scanobj=new ScanFile();

        File f = null;
        String newImagePath = scanobj.saveImageSdcard(MirrorClass.this,foldername,100,share_bitmap);

        f=new File(newImagePath);

        Uri bmpUri = null;

        if(f.exists()){
            bmpUri=Uri.fromFile(f);
        }


        String savedImagePath=null;
        if(bmpUri!=null){
            savedImagePath=getRealPathFromURI(bmpUri);
        }else {
            Toast.makeText(getApplicationContext(),"Problem while loading image",Toast.LENGTH_SHORT).show();
        }

        // This only requests a collection after the bitmap work; the VM may ignore it.
        System.gc();

        return savedImagePath;
    }




    /**
     * Resolves a Uri to a filesystem path. With a cursor, it reads the DATA column of the first
     * row. When the query yields no cursor, it falls back to the Uri's own path, which for the
     * file Uri built in shareimage_sharekit is the saved file's path.
     */
    private String getRealPathFromURI(Uri contentUri) {
        Cursor cursor = this.getContentResolver().query(contentUri, null, null, null, null);
        String path="";
        if (cursor == null) {
            path = contentUri.getPath();
        } else {
            cursor.moveToFirst();
            int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            path=cursor.getString(index);
            cursor.close();
        }
        return path;
    }

}
