/*
 * Lets the user mark part of a photo, passed in as the "image" extra, that stays sharp while the
 * rest is blurred, then hands the result on for effects, mirroring, stickers and sharing. The
 * photo is scaled to screen width and shown in a SomeView over a heavily blurred backdrop. The
 * blur action draws the marked region over a blurred copy, saves it, and shows the composite. The
 * done button opens an EffectFragment on the saved path. That fragment calls back here to start
 * MirrorClass (its result reopens the fragment), to share a final file, and to receive stickers
 * picked in MainStickerFragment. tempimagepath is the shared state tying these steps together.
 */
package com.dalribex.blurphotoeditor;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.alnoza.templates.Utils_Classes.AppUtils;
import com.dalribex.blurphotoeditor.utils.BlurFilter;
import com.dalribex.blurphotoeditor.utils.ResizeImage;
import com.dalribex.blurphotoeditor.utils.ScanFile;
import com.dalribex.blurphotoeditor.watersample.EffectFragment;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.outthinking.stickerlib.ui.MainStickerFragment;
import com.bramerel.sharekit.Photoshare;

import java.io.File;

/**
 * Implements three callback interfaces so EffectFragment can return a finished path or ask for
 * mirroring, and the sticker picker can deliver a chosen bitmap.
 */
public class CropBlur extends AppCompatActivity implements EffectFragment.BacktoBlurWithfinalimage, EffectFragment.LaunchMirrorclass,
        MainStickerFragment.StickerSelectedListner {
    int screenWidth;
    int screenHeight;
    String imagePath;
    ImageView backblurimage;
    SomeView someView;
    RelativeLayout bottomlayout;
    FloatingActionButton doneButton, backButton;
    RelativeLayout cropeditviewlayout, crolayout1, blurlyaout;
    ResizeImage resizeImage;
    Button resetButton, cropImage;
    ImageView finalimageview;
    /**
     * Composite shown in finalimageview; getFinalimage recycles the previous one before building a
     * replacement.
     */
    Bitmap finalBitmap;
    LinearLayout resetlayout, linearLayout1;
    /**
     * Blur of the scaled photo, used only as the backdrop behind the crop view.
     */
    Bitmap blurredbitmap;
    private BlurFilter blurFilter;
    private ScanFile scanFile;
    /**
     * Path of the latest saved image. It is null until the first save, set by shareimage_sharekit,
     * and set back to imagePath by resetimage; the done button reuses it whenever it is non-null.
     */
    String tempimagepath = null;
    /**
     * Request code for the share screen; onActivityResult acts only on code 9, so nothing is done
     * with results under this code.
     */
    private final int REQUEST_FULL_SCREEN_ADD_FROM_SHAREKIT = 30;
    private FloatingActionButton stickerDone, stickerCancel;
    private Bitmap topImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.cropblur);

        // All sizes below derive from the display size in pixels.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;


        RelativeLayout layout = findViewById(R.id.editlayout);
        layout.getLayoutParams().width = screenWidth;
        // The edit area is screen width wide and an eighth of the height taller than that; on a
        // 1080x1920 screen it is 1080 by 1080 + 240 = 1320.
        layout.getLayoutParams().height = screenWidth + (screenHeight / 8);
        imagePath = getIntent().getStringExtra("image");

        scanFile = new ScanFile();

        finalimageview = findViewById(R.id.finalimageview);

        blurFilter = new BlurFilter();
        bottomlayout = findViewById(R.id.crpbottomlayout);
        // The bottom bar takes exactly the extra eighth, 240 px in the same example.
        bottomlayout.getLayoutParams().height = screenHeight / 8;
        stickerDone = findViewById(R.id.floating_sticker_frag_done_shape);
        stickerDone.setOnClickListener(floatingListner);
        stickerCancel = findViewById(R.id.floating_sticker_frag_close_shape);
        stickerCancel.setOnClickListener(floatingListner);
        // No sticker fragment exists yet, so this only hides the holder and its two buttons.
        hideStickerLayout();

        resizeImage = new ResizeImage(getApplicationContext());

        if (topImage != null) {
            topImage.recycle();
            topImage = null;
        }
        // Each later step (blur, reset, done) reads the photo again through imagePath rather than
        // keeping this bitmap.
        Bitmap bitmap = resizeImage.getBitmap(imagePath, screenWidth);

        // Square button side, e.g. 1920 / 30 = 64 px.
        int buttonSize = screenHeight / 30;
        // Radius 100 is used for the backdrop; the composite in getFinalimage uses 70.
        blurredbitmap = blurFilter.fastblur(bitmap, 100);
        someView = new SomeView(this, bitmap);
        backblurimage = findViewById(R.id.backblurimage);
        backblurimage.setImageBitmap(blurredbitmap);

        cropeditviewlayout = findViewById(R.id.cropeditviewlayout);

        // The container's size is only known after layout; the listener removes itself on its
        // first call, so the backdrop is sized to the container once.
        cropeditviewlayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                cropeditviewlayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int width = cropeditviewlayout.getMeasuredWidth();
                int height = cropeditviewlayout.getMeasuredHeight();
                backblurimage.getLayoutParams().width = width;
                backblurimage.getLayoutParams().height = height;
            }
        });

        cropeditviewlayout.addView(someView);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Forces software rendering for the container and every child added to it, including
            // SomeView.
            cropeditviewlayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        resetButton = findViewById(R.id.resetimage);
        resetlayout = findViewById(R.id.resetlayout);

        cropImage = findViewById(R.id.cropimage);
        cropImage.getLayoutParams().width = buttonSize;
        cropImage.getLayoutParams().height = buttonSize;

        crolayout1 = findViewById(R.id.crolayout1);
        // Both action panels are half the screen wide and a sixth of it tall, e.g. 540 by 320 on
        // 1080x1920.
        crolayout1.getLayoutParams().width = screenWidth / 2;
        crolayout1.getLayoutParams().height = screenHeight / 6;
        linearLayout1 = findViewById(R.id.layout1);

        // The reset panel and its button both call resetimage, so either is a valid tap target;
        // the blur panel and button below do the same with getFinalimage.
        resetlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetimage();
            }
        });

        resetButton.getLayoutParams().height = buttonSize;
        resetButton.getLayoutParams().width = buttonSize;

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetimage();
            }
        });

        blurlyaout = findViewById(R.id.blurlyaout);
        blurlyaout.getLayoutParams().width = screenWidth / 2;
        blurlyaout.getLayoutParams().height = screenHeight / 6;
        LinearLayout linearLayout = findViewById(R.id.blurlyaoutsub);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFinalimage();
            }
        });

        Button blurimage = findViewById(R.id.blurimage);
        blurimage.getLayoutParams().height = buttonSize;
        blurimage.getLayoutParams().width = buttonSize;
        blurimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFinalimage();
            }
        });

        backButton = findViewById(R.id.backbutton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        doneButton = findViewById(R.id.donebutton);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hidden while the effect screen is shown; onBackPressed shows them again.
                doneButton.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);

                String temp_path = null;
                // With nothing saved yet, the scaled original is saved to FOLDER_NAME. Because
                // shareimage_sharekit also stores that path in tempimagepath, a second tap reuses
                // it. After a reset the original file path itself is used.
                if (tempimagepath == null) {
                    Bitmap bitmap = resizeImage.getBitmap(imagePath, screenWidth);
                    temp_path = shareimage_sharekit(AppUtils.FOLDER_NAME, bitmap);

                } else {
                    temp_path = tempimagepath;
                }
                // If an EffectFragment is already on top of the back stack, it is popped first, so
                // repeated taps leave only one on the stack.
                if (getFragmentManager().getBackStackEntryCount() > 0) {
                    String tag = getFragmentManager().getBackStackEntryAt(getFragmentManager().getBackStackEntryCount() - 1).getName();
                    if (tag != null && tag.equals(EffectFragment.class.getSimpleName())) {
                        getFragmentManager().popBackStackImmediate();
                    }
                }
                EffectFragment effectFragment = EffectFragment.newInstance(getApplicationContext().getPackageName(), temp_path);
                // The framework fragment manager is used here, not the support one used for
                // stickers; onStickerSelected looks the fragment up in the same framework manager.
                getFragmentManager().beginTransaction().setCustomAnimations(
                        R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit, R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit)
                        .add(R.id.cropeffects_layout, effectFragment, EffectFragment.class.getSimpleName()).addToBackStack(EffectFragment.class.getSimpleName()).commitAllowingStateLoss();
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result from MirrorClass, started in launchMirrorClass
        if (requestCode == 9) {
            if (resultCode == RESULT_OK) {

                // The path stays null when no data comes back, and the new EffectFragment then
                // receives null.
                String mirroredImagePath = null;
                if (data != null)
                    mirroredImagePath = data.getStringExtra("imagepath");

                // Same pop-then-add sequence as the done button, so the mirrored image replaces
                // the current effect screen instead of stacking on it.
                if (getFragmentManager().getBackStackEntryCount() > 0) {
                    String tag = getFragmentManager().getBackStackEntryAt(getFragmentManager().getBackStackEntryCount() - 1).getName();
                    if (tag != null && tag.equals(EffectFragment.class.getSimpleName())) {
                        getFragmentManager().popBackStackImmediate();
                    }
                }

                EffectFragment effectFragment = EffectFragment.newInstance(getApplicationContext().getPackageName(), mirroredImagePath);
                getFragmentManager().beginTransaction().setCustomAnimations(
                        R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit, R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit)
                        .add(R.id.cropeffects_layout, effectFragment, EffectFragment.class.getSimpleName()).addToBackStack(EffectFragment.class.getSimpleName()).commitAllowingStateLoss();

            }
        }
    }

    @Override
    public void onBackPressed() {
        // The super call pops the top back-stack entry or finishes the activity; the buttons
        // hidden by done are then shown again either way.
        super.onBackPressed();
        doneButton.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the composite: takes the marked region from SomeView, re-reads and blurs the
     * original, draws the region over it at the origin, saves the result to FOLDER_NAME_TEMP, and
     * switches the controls from crop mode to reset mode. If SomeView returns no region, nothing
     * changes.
     */
    public void getFinalimage() {
        Bitmap cropedimage = someView.getcropedimage();

        if (cropedimage != null) {
            Bitmap bitmap = resizeImage.getBitmap(imagePath, screenWidth);

            Bitmap blurred = blurFilter.fastblur(bitmap, 70);

            // Frees the previous composite before a new one is built, so repeated blurs do not
            // keep old bitmaps alive.
            if (finalBitmap != null) {
                finalBitmap.recycle();
                finalBitmap = null;
            }

            finalBitmap = getBitmap(blurred, cropedimage);
            // shareimage_sharekit has already written this same path into tempimagepath; the
            // assignment stores the returned value.
            tempimagepath = shareimage_sharekit(AppUtils.FOLDER_NAME_TEMP, finalBitmap);
            finalimageview.setImageBitmap(finalBitmap);
            finalimageview.setVisibility(View.VISIBLE);
            cropImage.setVisibility(View.GONE);
            linearLayout1.setVisibility(View.GONE);
            resetButton.setVisibility(View.VISIBLE);
            resetlayout.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Saves the bitmap through ScanFile and writes the saved path into tempimagepath as a side
     * effect, so any caller changes that field. If the file exists, its path goes through
     * getRealPathFromURI; otherwise a toast is shown and the path as saved is returned.
     */
    private String shareimage_sharekit(String folderName, Bitmap bm) {
        tempimagepath = scanFile.saveImageSdcard(CropBlur.this, folderName, 100, bm);
        Uri fileUri = null;
        File file = new File(tempimagepath);
        if (file.exists()) {
            fileUri = Uri.fromFile(file);
        }
        if (fileUri != null) {
            tempimagepath = getRealPathFromURI(fileUri);
        } else {
            Toast.makeText(getApplicationContext(), "Problem while loading image", Toast.LENGTH_SHORT).show();
        }
        System.gc();
        return tempimagepath;
    }

    /**
     * Queries the content resolver for the URI. With no cursor the URI's own path is returned;
     * otherwise the DATA column of the first row is returned and the cursor is closed.
     */
    private String getRealPathFromURI(Uri contentUri) {
        Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
        if (cursor == null) {
            return contentUri.getPath();
        } else {
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            String path = cursor.getString(idx);
            cursor.close();
            return path;
        }
    }

    /**
     * Returns to crop mode. tempimagepath points back at the original, so the done button passes
     * that file without saving a copy. The old SomeView is dropped by removeAllViews and replaced
     * by a new one built from a freshly read bitmap, and the composite view is hidden.
     */
    public void resetimage() {
        tempimagepath = imagePath;
        cropImage.setVisibility(View.VISIBLE);
        linearLayout1.setVisibility(View.VISIBLE);
        resetButton.setVisibility(View.GONE);
        resetlayout.setVisibility(View.GONE);

        Bitmap bitmap = resizeImage.getBitmap(imagePath, screenWidth);
        cropeditviewlayout.removeAllViews();
        someView.refreshDrawableState();
        someView = new SomeView(this, bitmap);
        cropeditviewlayout.addView(someView);
        cropeditviewlayout.invalidate();
        someView.resetView();
        someView.invalidate();
        finalimageview.setVisibility(View.GONE);

    }

    /**
     * Draws the second bitmap over the first at the origin, changing the first in place, then
     * returns a mutable ARGB_8888 copy. The first bitmap must be mutable, because a Canvas cannot
     * wrap an immutable bitmap.
     */
    public Bitmap getBitmap(Bitmap firstImage, Bitmap secondImage) {
        Canvas canvas = new Canvas(firstImage);
        canvas.drawBitmap(secondImage, 0, 0, new Paint());
        return firstImage.copy(Bitmap.Config.ARGB_8888, true);
    }

    /**
     * The shared file is the one saved at imagepath. Nothing opens if that file does not exist.
     */
    @Override
    public void backtoblur(String imagepath) {
        File file = new File(imagepath);
        if (file.exists()) {
            Uri fileUri = Uri.fromFile(file);

            // Opens the share screen on the file URI, started for a result under the code-30
            // request code.
            Intent i = new Intent(CropBlur.this, Photoshare.class);
            i.setData(fileUri);
            i.putExtra("NativeAdId", "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            startActivityForResult(i, REQUEST_FULL_SCREEN_ADD_FROM_SHAREKIT);
        }

    }

    /**
     * With an existing sticker fragment this defers to showStickerLayout; otherwise it adds the
     * fragment and shows the holder and buttons, as showStickerLayout also does when none is
     * found.
     */
    public void showStickerFragment() {

        Fragment stickerFragment = getSupportFragmentManager().findFragmentByTag(MainStickerFragment.class.getSimpleName());

        if (stickerFragment != null) {
            showStickerLayout();
        } else {
            MainStickerFragment mainStickerFragment = new MainStickerFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.sticker_fragment_holder_shape, mainStickerFragment,
                    MainStickerFragment.class.getSimpleName()).commitAllowingStateLoss();
            findViewById(R.id.sticker_fragment_holder_shape).setVisibility(View.VISIBLE);
            stickerCancel.setVisibility(View.VISIBLE);
            stickerDone.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Done and cancel both only hide the sticker panel; a chosen sticker arrives separately
     * through onStickerSelected.
     */
    private View.OnClickListener floatingListner = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            hideStickerLayout();
        }
    };

    private void showStickerLayout() {
        MainStickerFragment stickerFragment = (MainStickerFragment) getSupportFragmentManager().
                findFragmentByTag(MainStickerFragment.class.getSimpleName());

        if (stickerFragment == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.sticker_fragment_holder_shape, new MainStickerFragment(),
                    MainStickerFragment.class.getSimpleName()).commitAllowingStateLoss();
        }
        findViewById(R.id.sticker_fragment_holder_shape).setVisibility(View.VISIBLE);
        stickerCancel.setVisibility(View.VISIBLE);
        stickerDone.setVisibility(View.VISIBLE);
    }

    /**
     * Removing the fragment means the next show adds a new one. The holder is set to GONE while
     * the buttons are INVISIBLE, so the buttons keep their layout space.
     */
    private void hideStickerLayout() {
        MainStickerFragment stickerFragment = (MainStickerFragment) getSupportFragmentManager().
                findFragmentByTag(MainStickerFragment.class.getSimpleName());

        if (stickerFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(stickerFragment).commit();
        }
        findViewById(R.id.sticker_fragment_holder_shape).setVisibility(View.GONE);

        stickerCancel.setVisibility(View.INVISIBLE);
        stickerDone.setVisibility(View.INVISIBLE);

    }

    /**
     * Request code 9 and the "imagepath" key match what onActivityResult checks and reads back.
     */
    @Override
    public void launchMirrorClass(String path) {
        Intent intent = new Intent(CropBlur.this, MirrorClass.class);
        intent.putExtra("imagepath", path);
        startActivityForResult(intent, 9);
    }

    @Override
    public void onStickerSelected(Bitmap bitmap) {

        // The sticker is dropped if no EffectFragment is currently attached under its tag.
        EffectFragment effectFragment = (EffectFragment) getFragmentManager().findFragmentByTag(EffectFragment.class.getSimpleName());
        if (effectFragment != null) {
            effectFragment.addStickerToLayout(bitmap);
        }

    }
}
