/*
 * A photo-blurring editor that stacks a scaled copy of the picture named by the "image" extra
 * above a blurred copy of the same picture. Finger strokes cut soft transparent holes in the upper
 * copy so the layer beneath shows through. Two touch views hold the layers: blurImg below and
 * blurImg1 on top. onTouch maps touches into bitmap space and draws through pcanvas into the
 * shared top-layer bitmap, and drawMode swaps what lies beneath, merging the current look into the
 * top layer when tools change. The done button merges both layers, saves the result to the temp
 * folder and opens an EffectFragment on the framework fragment manager; sticker and preview
 * screens live on the support manager, and results from the MirrorClass screen come back through
 * onActivityResult. initFunction must run after topImage is loaded and before any touch, because
 * it creates the bitmap, canvas and paint that onTouch draws with.
 */
package com.dalribex.blurphotoeditor;

import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.alnoza.stylebaby.SDKMasterPreviewProFragment;
import com.alnoza.stylebaby.utils.EditorConstant;
import com.alnoza.templates.Utils_Classes.AppUtils;
import com.dalribex.blurphotoeditor.utils.BlurFilter;
import com.dalribex.blurphotoeditor.utils.ResizeImage;
import com.dalribex.blurphotoeditor.utils.ScanFile;
import com.dalribex.blurphotoeditor.watersample.CreateSDKApplication;
import com.dalribex.blurphotoeditor.watersample.EffectFragment;
import com.glowlabels.android.ImageViewTouch;
import com.glowlabels.android.ImageViewTouchAndDraw;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.outthinking.stickerlib.ui.MainStickerFragment;

import java.io.File;
import java.util.Locale;

/**
 * Acts as the touch listener for the upper layer view, the blur slider listener and the click
 * handler for the tool bar and reset button. It also takes callbacks from the effect, preview and
 * sticker fragments.
 */
public class BlurActivity extends AppCompatActivity implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener, View.OnClickListener, EffectFragment.BacktoBlurWithfinalimage, SDKMasterPreviewProFragment.OnSDKPreviewFragmentInteractionListener, EffectFragment.LaunchMirrorclass, MainStickerFragment.StickerSelectedListner {
    public static final String EMAIL = "com.google.android.gm";
    private static final String FACEBOOK = "com.facebook.katana";
    public static final String INSTAGRAM = "com.instagram.android";
    private static final String TWITTER = "com.twitter.android";
    private static final String WHATSAPP = "com.whatsapp";
    /**
     * Stroke width in bitmap pixels, read at the start of each stroke. The brush bar sets it to
     * progress + 20, giving 20 to 90. It is static, so the value carries over to later instances
     * of this activity.
     */
    private static int brushwidth = 30;
    private int actionBarHeight;
    private int activeColor;
    private ImageView adjustImage;
    private LinearLayout adjustLayout;
    private TextView adjusttext;
    private ProgressDialog advdialog;
    private Animation animation;
    private SeekBar blrSeekBar;
    private BlurFilter blurFilter;
    private ImageViewTouch blurImg;
    private ImageViewTouch blurImg1;
    private LinearLayout blurLayout;
    private LinearLayout blur_linearlayout;
    private ImageView bluradjust;
    private ImageView blurimage;
    private TextView blurtext;
    private LinearLayout bottomlayout;
    private ImageView brushadjust;
    private LinearLayout brushsize_linearlayout;
    private SeekBar brushsizeseekbar;
    private Context context;
    private int deactiveColor;
    private EffectFragment effectFragment;
    private ImageView eraseImage;
    private LinearLayout eraselayout;
    private TextView erasetext;
    private FloatingActionButton floatingActionButton;
    private String imagePath;
    private int imageViewHeight;
    private RelativeLayout imageeditingLayout;
    private String imagepath;
    private String imagepathfromtextscreen;
    private InterstitialAd interstitial;
    private InterstitialAd interstitialad2;
    private LinearLayout layoutforseekbar;
    private Paint mPaint;
    private float mX;
    private float mY;
    private RelativeLayout maainlayout;
    Dialog nativeAddsDilog;
    private Canvas pcanvas;
    private SharedPreferences prefs;
    private FloatingActionButton resetfloatingbutton;
    private ScanFile scanFile;
    private int screenHeight;
    private int screenWidth;
    private FloatingActionButton stickerCancel;
    private FloatingActionButton stickerDone;
    private String tempimagepath;
    private Path tmpPath;
    private TypedValue tv;
    private LinearLayout zoomLayout;
    private ImageView zoomimage;
    private TextView zoomtext;
    private int imageViewWidth = 0;
    /**
     * Last blur slider progress, turned into a new blur radius when the finger lifts. A value of 0
     * is raised to 1 before use.
     */
    private int blrValue = 0;
    /**
     * 1 puts the blurred image beneath the top layer and 2 puts the original beneath it. Nothing
     * in this class reassigns it, so initFunction always starts in mode 1.
     */
    private int currentMode = 1;
    /**
     * Editable top layer shown in blurImg1. Strokes make its pixels transparent, and
     * combinedTopImage replaces it with a fresh opaque merge on each tool switch.
     */
    private Bitmap bitmap = null;
    private Bitmap myCombinedBitmap = null;
    private Canvas myCombineCanvas = null;
    /**
     * Blurred copy of topImage, shown beneath the top layer in mode 1.
     */
    private Bitmap blurredImage = null;
    private Bitmap saveShareBitamp = null;
    /**
     * The loaded picture scaled with screenWidth as the target. Its size sets imageViewWidth and
     * imageViewHeight, and in mode 2 it sits beneath the top layer.
     */
    private Bitmap topImage = null;
    /**
     * A move counts only when the finger has moved at least this many view pixels on either axis
     * since the last drawn point.
     */
    private final float TOUCH_TOLERANCE = 1.0f;
    private boolean brushsize = false;
    /**
     * Set by initFunction so that the next drawMode call resets both views instead of merging
     * layers.
     */
    private boolean isFirstTimeLaunch = false;
    /**
     * When true, touches pan and zoom both layers instead of drawing.
     */
    private boolean isZoomRequired = false;
    private boolean IsNativeAdVisible = false;
    /**
     * Shared by the sticker done and cancel buttons, so both close the sticker panel and remove
     * its fragment.
     */
    private View.OnClickListener floatingListner = new View.OnClickListener() {
        public void onClick(View v) {
            BlurActivity.this.hideStickerLayout();
        }
    };

    /**
     * If the picture cannot be loaded, the activity finishes inside the else branch. The sticker
     * buttons below are still looked up and hidden, because those lines run after that branch
     * either way.
     */
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.bluractivity);
        this.context = this;

        this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
        this.tv = new TypedValue();
        // actionBarHeight stays 0 when the theme does not resolve the action bar size attribute.
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, this.tv, true)) {
            this.actionBarHeight = TypedValue.complexToDimensionPixelSize(this.tv.data, getResources().getDisplayMetrics());
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        this.screenWidth = displayMetrics.widthPixels;
        this.screenHeight = displayMetrics.heightPixels;
        // Both interstitials use the same ad unit id, and each requests a new ad from its own
        // onAdClosed, so a closed ad is reloaded for its next show. Only the first one is
        // requested here.
        this.interstitial = new InterstitialAd(this);
        this.interstitial.setAdUnitId(AppUtils.INTERSTITIAL_AD_ID3);

        this.interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        this.interstitialad2 = new InterstitialAd(BlurActivity.this);
        this.interstitialad2.setAdUnitId(AppUtils.INTERSTITIAL_AD_ID3);
        this.interstitialad2.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial2();
            }
        });
        requestNewInterstitial();

        // PicMakerDidalog reads this same extra again when the edit is reset.
        this.imagePath = getIntent().getStringExtra("image");
        ResizeImage resizeImage = new ResizeImage(getApplicationContext());
        if (this.topImage != null) {
            this.topImage.recycle();
            this.topImage = null;
        }
        // The width and height of this bitmap become the size of every top-layer and merge bitmap
        // created later. That keeps all layers pixel-aligned when they are drawn at the origin.
        this.topImage = resizeImage.getBitmap(this.imagePath, this.screenWidth);
        if (this.topImage == null) {
            Toast.makeText(this.context, "Image not supported", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            this.imageViewWidth = this.topImage.getWidth();
            this.imageViewHeight = this.topImage.getHeight();
            this.maainlayout = (RelativeLayout) findViewById(R.id.maainlayout);
            this.blur_linearlayout = (LinearLayout) findViewById(R.id.blur_linearlayout);
            this.brushsize_linearlayout = (LinearLayout) findViewById(R.id.brushsize_linearlayout);
            this.animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale);
            this.animation.setRepeatCount(Animation.INFINITE);
            this.zoomLayout = (LinearLayout) findViewById(R.id.zoomLayout);
            this.blurLayout = (LinearLayout) findViewById(R.id.blurLayout);
            this.eraselayout = (LinearLayout) findViewById(R.id.eraselayout);
            this.adjustLayout = (LinearLayout) findViewById(R.id.adjuctLayout);
            this.eraseImage = (ImageView) findViewById(R.id.eraseImage);
            // Tool icons are one thirtieth of the screen height, for example 64 px on a 1920 px
            // tall screen.
            int iconSize = this.screenHeight / 30;
            this.brushadjust = (ImageView) findViewById(R.id.brushadjust);
            this.brushadjust.getLayoutParams().height = iconSize;
            this.brushadjust.getLayoutParams().width = iconSize;
            // These two icons only swap their drawables to show which one is selected. Neither
            // click changes the brush or the blur.
            this.brushadjust.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    BlurActivity.this.brushadjust.setImageDrawable(ContextCompat.getDrawable(BlurActivity.this,R.drawable.brushactive));
                    BlurActivity.this.bluradjust.setImageDrawable(ContextCompat.getDrawable(BlurActivity.this,R.drawable.blur));

                }
            });
            this.bluradjust = (ImageView) findViewById(R.id.bluradjust);
            this.bluradjust.getLayoutParams().height = iconSize;
            this.bluradjust.getLayoutParams().width = iconSize;
            this.bluradjust.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    BlurActivity.this.brushadjust.setImageDrawable(ContextCompat.getDrawable(BlurActivity.this,R.drawable.brush));
                    BlurActivity.this.bluradjust.setImageDrawable(ContextCompat.getDrawable(BlurActivity.this,R.drawable.bluractive));

                }
            });
            this.eraseImage.getLayoutParams().height = iconSize;
            this.eraseImage.getLayoutParams().width = iconSize;
            // Both layer views are cast to ImageViewTouchAndDraw, so the layout must declare that
            // type. Only the upper view, blurImg1, gets the touch listener, and onTouch passes
            // events on to the lower view when zooming.
            this.blurImg = (ImageViewTouchAndDraw) findViewById(R.id.blur_image);
            this.blurImg1 = (ImageViewTouchAndDraw) findViewById(R.id.blur_image1);
            this.blurImg1.setOnTouchListener(this);
            this.activeColor = getResources().getColor(R.color.green);
            this.deactiveColor = getResources().getColor(R.color.colorSecondaryText);
            this.zoomimage = (ImageView) findViewById(R.id.zoomimage);
            this.zoomimage.getLayoutParams().height = iconSize;
            this.zoomimage.getLayoutParams().width = iconSize;
            this.blurimage = (ImageView) findViewById(R.id.blurimage);
            this.blurimage.getLayoutParams().height = iconSize;
            this.blurimage.getLayoutParams().width = iconSize;
            this.adjustImage = (ImageView) findViewById(R.id.adjustimage);
            this.adjustImage.getLayoutParams().height = iconSize;
            this.adjustImage.getLayoutParams().width = iconSize;
            this.zoomtext = (TextView) findViewById(R.id.zoomtext);
            this.blurtext = (TextView) findViewById(R.id.blurtext);
            this.erasetext = (TextView) findViewById(R.id.erasetext);
            this.adjusttext = (TextView) findViewById(R.id.adjucttext);
            this.imageeditingLayout = (RelativeLayout) findViewById(R.id.edit_view);
            // The editing area takes five sixths of the screen height. The bottom bar, slider area
            // and seekbar panel each take one sixth: on a 1920 px screen, 1600 px and 320 px.
            this.imageeditingLayout.getLayoutParams().width = this.screenWidth;
            this.imageeditingLayout.getLayoutParams().height = this.screenHeight - (this.screenHeight / 6);
            this.bottomlayout = (LinearLayout) findViewById(R.id.bottomlayout);
            this.bottomlayout.getLayoutParams().height = this.screenHeight / 6;
            ((RelativeLayout) findViewById(R.id.sliderlayout)).getLayoutParams().height = this.screenHeight / 6;
            this.layoutforseekbar = (LinearLayout) findViewById(R.id.layoutforseekbar);
            this.layoutforseekbar.getLayoutParams().height = this.screenHeight / 6;
            // The adjust panel starts hidden. The adjust tool slides it up, and the done button
            // slides it back down.
            this.layoutforseekbar.setVisibility(View.INVISIBLE);
            this.resetfloatingbutton = (FloatingActionButton) findViewById(R.id.resetfloatingbutton);
            this.blurFilter = new BlurFilter();
            this.scanFile = new ScanFile();
            setEventListeners();

            // The done button has two roles: with the adjust panel open it closes the panel,
            // otherwise it finishes the edit and opens the effect screen.
            this.floatingActionButton = (FloatingActionButton) findViewById(R.id.floatindonebutton);
            this.floatingActionButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // While the adjust slider panel is open, this button closes the panel instead
                    // of finishing the edit.
                    if (BlurActivity.this.layoutforseekbar.getVisibility() == View.VISIBLE) {
                        AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
                        fadeIn.setDuration(1000);
                        fadeIn.setAnimationListener(new Animation.AnimationListener() {
                            public void onAnimationStart(Animation animation) {
                            }

                            public void onAnimationRepeat(Animation animation) {
                            }

                            public void onAnimationEnd(Animation animation) {
                                BlurActivity.this.resetfloatingbutton.setVisibility(View.VISIBLE);
                            }
                        });
                        BlurActivity.this.resetfloatingbutton.startAnimation(fadeIn);
                        BlurActivity.this.resetfloatingbutton.setVisibility(View.VISIBLE);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            BlurActivity.this.floatingActionButton.setImageDrawable(BlurActivity.this.getResources().getDrawable(R.drawable.imageblur_done, BlurActivity.this.context.getTheme()));
                        } else {
                            BlurActivity.this.floatingActionButton.setImageDrawable(BlurActivity.this.getResources().getDrawable(R.drawable.imageblur_done));
                        }
                        // The seekbar panel slides out below while the tool bar slides back in.
                        // Both animations last one second.
                        BlurActivity.this.SlideToDown(BlurActivity.this.layoutforseekbar);
                        BlurActivity.this.SlideToAbove(BlurActivity.this.bottomlayout);
                    } else {
                        // The merged image is saved into the temp folder, the same folder
                        // onBackPressed deletes. The editor layout is hidden rather than finished,
                        // so back can return to it with the layers intact.
                        Bitmap finalImage = createFinalImage();
                        tempimagepath = shareimage_sharekit(AppUtils.FOLDER_NAME_TEMP, finalImage);
                        maainlayout.setVisibility(View.GONE);
                        // An EffectFragment already on top of the framework back stack is popped
                        // first, so the new one replaces it instead of being stacked on top of it.
                        if (getFragmentManager().getBackStackEntryCount() > 0) {
                            String backEntry = getFragmentManager().getBackStackEntryAt(getFragmentManager().getBackStackEntryCount() - 1).getName();
                            if (backEntry != null && backEntry.equals(EffectFragment.class.getSimpleName())) {
                                getFragmentManager().popBackStackImmediate();
                            }
                        }
                        ((CreateSDKApplication) getApplication()).setMoPubInterstitialshare(interstitial);
                        ((CreateSDKApplication) getApplication()).setInterstitialsharepage(interstitialad2);
                        // The fragment is tagged with its simple class name, which
                        // onStickerSelected uses to find it again. commitAllowingStateLoss lets
                        // the commit go through even after the activity state has been saved.
                        effectFragment = EffectFragment.newInstance(getApplicationContext().getPackageName(), tempimagepath);
                        getFragmentManager().beginTransaction().setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit,
                                R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit).add(R.id.effects_layout, effectFragment, EffectFragment.class.getSimpleName()).addToBackStack(EffectFragment.class.getSimpleName()).commitAllowingStateLoss();
                        // Both floating buttons stay hidden while the effect screen is up.
                        // onBackPressed shows them again when it pops that screen.
                        resetfloatingbutton.setVisibility(View.GONE);
                        floatingActionButton.setVisibility(View.GONE);
                    }
                }
            });

            this.adjustLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    activeAdjust();
                    // Runs from alpha 1 to 0. Once the fade ends, the reset button is set to
                    // INVISIBLE.
                    AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
                    fadeOut.setDuration(1000);
                    fadeOut.setAnimationListener(new Animation.AnimationListener() {
                        public void onAnimationStart(Animation animation) {
                        }

                        public void onAnimationRepeat(Animation animation) {
                        }

                        public void onAnimationEnd(Animation animation) {
                            BlurActivity.this.resetfloatingbutton.setVisibility(View.INVISIBLE);
                        }
                    });
                    BlurActivity.this.resetfloatingbutton.startAnimation(fadeOut);
                    // While the panel is open, the done button shows the back icon, which matches
                    // what its click does in that state.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        BlurActivity.this.floatingActionButton.setImageDrawable(BlurActivity.this.getResources().getDrawable(R.drawable.back, BlurActivity.this.context.getTheme()));
                    } else {
                        BlurActivity.this.floatingActionButton.setImageDrawable(BlurActivity.this.getResources().getDrawable(R.drawable.back));
                    }
                    BlurActivity.this.SlideToAbove(BlurActivity.this.layoutforseekbar);
                    BlurActivity.this.SlideToDown(BlurActivity.this.bottomlayout);
                }
            });
            // setProgress(30) runs before the listener is attached and while the default maximum
            // of 100 still applies. brushwidth therefore keeps its initial 30 until the user moves
            // this bar.
            this.brushsizeseekbar = (SeekBar) findViewById(R.id.brushsize_seekbar);
            this.brushsizeseekbar.setProgress(30);
            this.brushsizeseekbar.setMax(70);
            this.brushsizeseekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                public void onStopTrackingTouch(SeekBar seekBar) {
                }

                public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                    // Progress 0 to 70 maps to a width of 20 to 90 px. For example, progress 30
                    // gives 50.
                    BlurActivity.brushwidth = progress + 20;
                }
            });
            this.blrSeekBar = (SeekBar) findViewById(R.id.blur_seekbar);
            // The listener is attached before setProgress(30), so onProgressChanged runs once here
            // and blrValue starts at 30.
            this.blrSeekBar.setOnSeekBarChangeListener(this);
            this.blrSeekBar.setProgress(30);
            this.blrSeekBar.setMax(70);
            if (this.blurredImage != null) {
                this.blurredImage.recycle();
                this.blurredImage = null;
            }
            // The first blurred layer uses radius 70 while the slider shows 30. A blur matching
            // the slider is built only when the user releases the slider in onStopTrackingTouch.
            this.blurredImage = this.blurFilter.fastblur(this.topImage, 70);
            // Needs topImage and the layer size set above. It creates the top layer, the brush and
            // the canvas, then shows both layers.
            initFunction();
        }

        stickerDone = (FloatingActionButton) this.findViewById(R.id.floating_sticker_frag_done);
        stickerCancel = (FloatingActionButton) this.findViewById(R.id.floating_sticker_frag_close);
        stickerCancel.setOnClickListener(this.floatingListner);
        stickerDone.setOnClickListener(this.floatingListner);

        // The sticker panel starts closed; showStickerFragment opens it.
        hideStickerLayout();
    }

    /**
     * Loads the next ad into interstitialad2. It is called from that ad's own onAdClosed.
     */
    private void requestNewInterstitial2() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();

        interstitialad2.loadAd(adRequest);
    }

    /**
     * Loads the next ad into interstitial. It is called at start-up and from that ad's onAdClosed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();

        interstitial.loadAd(adRequest);
    }

    /**
     * Removes the sticker fragment from the support manager if one is attached, so the next
     * opening starts fresh, then hides the holder and both sticker buttons. It uses plain commit,
     * so it must run before the activity state is saved.
     */
    private void hideStickerLayout() {
        MainStickerFragment mainStickerFragment = (MainStickerFragment) getSupportFragmentManager().findFragmentByTag(MainStickerFragment.class.getSimpleName());
        if (mainStickerFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(mainStickerFragment).commit();
        }
        findViewById(R.id.sticker_fragment_holder).setVisibility(View.GONE);

        stickerCancel.setVisibility(View.INVISIBLE);
        stickerDone.setVisibility(View.INVISIBLE);
    }

    /**
     * Adds a sticker fragment only when none is found under its tag, then shows the holder and
     * both buttons.
     */
    private void showStickerLayout() {
        MainStickerFragment mainStickerFragment = (MainStickerFragment) getSupportFragmentManager().findFragmentByTag(MainStickerFragment.class.getSimpleName());
        if (mainStickerFragment == null) {
            mainStickerFragment = new MainStickerFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.sticker_fragment_holder, mainStickerFragment, MainStickerFragment.class.getSimpleName()).commitAllowingStateLoss();
        }
        findViewById(R.id.sticker_fragment_holder).setVisibility(View.VISIBLE);

        stickerCancel.setVisibility(View.VISIBLE);
        stickerDone.setVisibility(View.VISIBLE);
    }

    /**
     * Either branch ends with the sticker holder and both sticker buttons visible. The found
     * branch reuses showStickerLayout, and the other adds the fragment itself.
     */
    public void showStickerFragment() {
        MainStickerFragment mainStickerFragment = (MainStickerFragment) getSupportFragmentManager().findFragmentByTag(MainStickerFragment.class.getSimpleName());
        if (mainStickerFragment != null) {
            showStickerLayout();
        } else {
            mainStickerFragment = new MainStickerFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.sticker_fragment_holder, mainStickerFragment, MainStickerFragment.class.getSimpleName()).commitAllowingStateLoss();
            findViewById(R.id.sticker_fragment_holder).setVisibility(View.VISIBLE);

            stickerCancel.setVisibility(View.VISIBLE);
            stickerDone.setVisibility(View.VISIBLE);
        }

    }

    protected void onStop() {
        super.onStop();
    }

    /**
     * Returns true only when an active network exists and reports itself connected. A null active
     * network gives false.
     */
    private boolean isNetworkAvailable() {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Neither back nor an outside touch can close this progress dialog. stopSDKAnimation dismisses
     * it when called.
     */
    private void showDialog() {
        this.advdialog = new ProgressDialog(this);
        this.advdialog.setTitle("Loading Please Wait");
        this.advdialog.setCanceledOnTouchOutside(false);
        this.advdialog.setIndeterminate(false);
        this.advdialog.setCancelable(false);
        this.advdialog.show();
    }

    /**
     * Shows a full-screen dialog without a title, using the native ad layout and a left-right
     * window animation. The animation style is set before show so that it applies to the entrance.
     */
    void initNativeAddsDialog() {
        this.nativeAddsDilog = new Dialog(this, R.style.MY_DIALOG);
        this.nativeAddsDilog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.nativeAddsDilog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.nativeAddsDilog.setContentView(R.layout.nativeadds_view_ly);

        Location location = new Location("example_location");
        location.setLatitude(22.0);
        location.setLongitude(84.0);
        location.setAccuracy(100);
        this.nativeAddsDilog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_left_right;
        this.nativeAddsDilog.show();
    }

    /**
     * Uses the system display density, not the activity's resources, and truncates. For example,
     * 10 dp at density 2.75 gives 27.
     */
    public static int dpToPx(int dp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dp * density);
    }

    /**
     * Slides the view from one view-height below its place up to its place over one second and
     * marks it visible. fillAfter holds the last frame until the end listener clears the
     * animation.
     */
    public void SlideToAbove(final View view) {
        // The start offset is the view's current height, so a view that has not been laid out yet
        // (height 0) appears without moving.
        TranslateAnimation slide = new TranslateAnimation(0.0f, 0.0f, view.getHeight(), 0.0f);
        slide.setDuration(1000);
        slide.setFillAfter(true);
        view.startAnimation(slide);
        view.setVisibility(View.VISIBLE);
        slide.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                view.clearAnimation();
                // New RelativeLayout params replace the old ones. The view is pinned to the parent
                // bottom at its current size, and any other rules or margins are dropped. The
                // parent must be a RelativeLayout.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(view.getWidth(), view.getHeight());
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                view.setLayoutParams(params);
                view.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Slides the view down by its own height over one second. At the end it swaps in the same
     * bottom-aligned params as SlideToAbove and sets the view GONE, so it stops taking space. It
     * is marked VISIBLE first so the slide can be seen.
     */
    public void SlideToDown(final View view) {
        TranslateAnimation slide = new TranslateAnimation(0.0f, 0.0f, 0.0f, view.getHeight());
        slide.setDuration(1000);
        slide.setFillAfter(true);
        view.startAnimation(slide);
        view.setVisibility(View.VISIBLE);
        slide.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                view.clearAnimation();
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(view.getWidth(), view.getHeight());
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                view.setLayoutParams(params);
                view.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Sends clicks on zoom, blur, erase and the reset button to this activity's onClick, which
     * tells them apart by view id.
     */
    private void setEventListeners() {
        this.zoomLayout.setOnClickListener(this);
        this.blurLayout.setOnClickListener(this);
        this.eraselayout.setOnClickListener(this);
        this.resetfloatingbutton.setOnClickListener(this);
    }

    /**
     * Saves the image into the given folder and returns the path the content resolver reports for
     * the saved file. If no file exists at the returned path, a toast is shown and the method
     * returns whatever imagepath held before, which is null on the first failure.
     */
    private String shareimage_sharekit(String folder, Bitmap image) {
        String path = this.scanFile.saveImageSdcard(this.context, folder, 100, image);
        Uri imageUri = null;
        File imagefile = new File(path);
        if (imagefile.exists()) {
            imageUri = Uri.fromFile(imagefile);
        }
        if (imageUri != null) {
            this.imagepath = getRealPathFromURI(imageUri);
        } else {
            Toast.makeText(getApplicationContext(), "Problem while loading image", Toast.LENGTH_SHORT).show();
        }
        System.gc();
        return this.imagepath;
    }

    /**
     * Replaces the top layer with an opaque merge of the two visible layers. Where strokes had
     * made the top layer transparent, the lower layer's pixels are now part of the top layer
     * itself.
     */
    protected void combinedTopImage(Bitmap lowerLayer, Bitmap topLayer) {
        if (this.myCombinedBitmap != null) {
            this.myCombinedBitmap.recycle();
            this.myCombinedBitmap = null;
        }
        // Both inputs are drawn unscaled at the origin, lower first, so opaque top pixels cover
        // the lower ones and transparent stroke areas take the lower layer's pixels.
        this.myCombinedBitmap = Bitmap.createBitmap(this.imageViewWidth, this.imageViewHeight, Bitmap.Config.ARGB_8888);
        this.myCombineCanvas = new Canvas();
        this.myCombineCanvas.setBitmap(this.myCombinedBitmap);
        this.myCombineCanvas.drawBitmap(lowerLayer, 0.0f, 0.0f, null);
        this.myCombineCanvas.drawBitmap(topLayer, 0.0f, 0.0f, null);
        // topLayer is normally the current bitmap, so it has to be drawn into the merged picture
        // above before it is recycled here.
        if (this.bitmap != null) {
            this.bitmap.recycle();
            this.bitmap = null;
        }
        // A new top layer and canvas replace the old ones. The new canvas starts with an identity
        // matrix, which onTouch overwrites on every event before drawing.
        this.bitmap = Bitmap.createBitmap(this.imageViewWidth, this.imageViewHeight, Bitmap.Config.ARGB_8888);
        this.pcanvas = new Canvas();
        this.pcanvas.setBitmap(this.bitmap);
        this.pcanvas.drawBitmap(this.myCombinedBitmap, 0.0f, 0.0f, null);
    }

    /**
     * Returns the nine matrix entries in row order. Index 0 is the x scale, 2 the x translation, 4
     * the y scale and 5 the y translation.
     */
    public static float[] getMatrixValues(Matrix m) {
        float[] values = new float[9];
        m.getValues(values);
        return values;
    }

    /**
     * In draw mode, touches are turned into strokes on the top layer. In zoom mode, the same event
     * is passed to both views so they move together. It always claims the event unless a view
     * throws IllegalArgumentException.
     */
    public boolean onTouch(View view, MotionEvent motionEvent) {
        ImageViewTouchAndDraw imageToDraw = (ImageViewTouchAndDraw) view;
        imageToDraw.setScaleType(ImageView.ScaleType.MATRIX);
        this.blurImg.setScaleType(ImageView.ScaleType.MATRIX);
        if (!this.isZoomRequired) {
            // values is captured before m is inverted in place. inverse first shifts by minus the
            // view offset, then scales by the inverse scale, which maps view points to bitmap
            // points for a matrix that only scales and translates. Example: image scaled 2x and
            // shifted by (100, 50); a touch at (300, 250) becomes (200, 200), then (100, 100) in
            // bitmap pixels.
            Matrix inverse = new Matrix();
            Matrix m = new Matrix(imageToDraw.getImageMatrix());
            inverse.reset();
            float[] values = getMatrixValues(m);
            m.invert(m);
            float[] inverseValues = getMatrixValues(m);
            inverse.postTranslate(-values[2], -values[5]);

            inverse.postScale(inverseValues[0], inverseValues[4]);
            // With this matrix on pcanvas, the view-space coordinates passed to touch_start and
            // touch_move land on the right bitmap pixels.
            this.pcanvas.setMatrix(inverse);
            // getAction is not masked, so only plain down, up and move events draw.
            // Events carrying other action values are ignored.
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touch_start(motionEvent.getX(), motionEvent.getY());
                    break;
                case MotionEvent.ACTION_UP:
                    touch_up();
                    break;
                case MotionEvent.ACTION_MOVE:
                    touch_move(motionEvent.getX(), motionEvent.getY());
                    break;
            }
            // The top view gets the bitmap again after each event so the newest stroke is
            // displayed.
            imageToDraw.setImageBitmap(this.bitmap);
            return true;
        }
        // Both views switch to IMAGE touch mode and receive the same event, so the lower layer
        // pans and scales with the upper one. The return value comes from the upper view.
        try {
            ((ImageViewTouchAndDraw) this.blurImg).setDrawMode(ImageViewTouchAndDraw.TouchMode.IMAGE);
            ((ImageViewTouchAndDraw) this.blurImg1).setDrawMode(ImageViewTouchAndDraw.TouchMode.IMAGE);
            this.blurImg.onTouchEvent(motionEvent);
            return imageToDraw.onTouchEvent(motionEvent);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * A non-zero draw first merges the two visible layers into a fresh top layer. Mode 1 then puts
     * blurredImage beneath and mode 2 puts topImage beneath, with the top layer above. On the
     * first call after initFunction the merge is skipped whatever draw is. Any other mode leaves
     * the views alone, though a requested merge has already happened.
     */
    public void drawMode(int draw, int mode) {
        if (this.isFirstTimeLaunch) {
            this.isFirstTimeLaunch = false;
            switch (mode) {
                case 1:
                    // Only this first call uses setImageBitmapReset; later calls use plain
                    // setImageBitmap.
                    this.blurImg.setImageBitmapReset(this.blurredImage, true, null);
                    this.blurImg1.setImageBitmapReset(this.bitmap, true, null);
                    return;
                case 2:
                    this.blurImg.setImageBitmapReset(this.topImage, true, null);
                    this.blurImg1.setImageBitmapReset(this.bitmap, true, null);
                    return;
                default:
                    return;
            }
        } else {
            if (draw != 0) {
                // The lower view's bitmap must be read before it is replaced below, because the
                // merge captures what is on screen now. For example, switching from blur to erase
                // merges the blurred strokes into the top layer and then puts the original beneath
                // it, so new strokes bring back sharp pixels.
                combinedTopImage(((BitmapDrawable) this.blurImg.getDrawable()).getBitmap(), ((BitmapDrawable) this.blurImg1.getDrawable()).getBitmap());
            }
            switch (mode) {
                case 1:
                    this.blurImg.setImageBitmap(this.blurredImage);
                    this.blurImg1.setImageBitmap(this.bitmap);
                    this.blurImg1.setOnTouchListener(this);
                    return;
                case 2:
                    this.blurImg.setImageBitmap(this.topImage);
                    this.blurImg1.setImageBitmap(this.bitmap);
                    this.blurImg1.setOnTouchListener(this);
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Sets up the erasing brush, a fresh opaque top layer copied from topImage and its canvas,
     * then shows both layers through drawMode's first-call path. PicMakerDidalog calls it again to
     * discard all strokes.
     */
    public void initFunction() {
        this.mPaint = new Paint();
        // Alpha 0 with DST_IN keeps destination pixels in proportion to the source alpha, so
        // wherever the stroke covers, the top layer becomes transparent. The blur mask with radius
        // 15 softens the stroke edge so the erased area fades out.
        this.mPaint.setAlpha(0);
        this.mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        this.mPaint.setAntiAlias(true);
        this.mPaint.setStyle(Paint.Style.STROKE);
        this.mPaint.setStrokeWidth(brushwidth);
        this.mPaint.setStrokeJoin(Paint.Join.ROUND);
        this.mPaint.setStrokeCap(Paint.Cap.ROUND);
        this.mPaint.setMaskFilter(new BlurMaskFilter(15.0f, BlurMaskFilter.Blur.NORMAL));
        this.mPaint.setFilterBitmap(false);
        this.tmpPath = new Path();
        // The top layer starts as a full opaque copy of topImage, so nothing of the lower layer
        // shows until a stroke erases part of it.
        this.bitmap = Bitmap.createBitmap(this.imageViewWidth, this.imageViewHeight, Bitmap.Config.ARGB_8888);
        this.pcanvas = new Canvas();
        this.pcanvas.setBitmap(this.bitmap);
        this.pcanvas.drawBitmap(this.topImage, 0.0f, 0.0f, null);
        // The flag makes this drawMode call take the reset path, both on start and on a later
        // reset.
        this.isFirstTimeLaunch = true;
        drawMode(0, this.currentMode);
    }

    /**
     * Starts a new stroke and reads brushwidth, so a width change applies from the next stroke,
     * never in the middle of one. A tap without movement draws nothing.
     */
    private void touch_start(float x, float y) {
        this.tmpPath.reset();
        this.tmpPath.moveTo(x, y);
        this.mX = x;
        this.mY = y;
        this.mPaint.setStrokeWidth(brushwidth);
    }

    /**
     * Each accepted move draws one quadratic piece from the previous midpoint, bent through the
     * last point, to the new midpoint, then restarts the path there. For example, last point (10,
     * 10) and move to (14, 10) draws up to (12, 10), and the next piece starts at (12, 10). Moves
     * under one pixel on both axes are skipped and do not update mX and mY.
     */
    private void touch_move(float x, float y) {
        float dx = Math.abs(x - this.mX);
        float dy = Math.abs(y - this.mY);
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            this.tmpPath.quadTo(this.mX, this.mY, (this.mX + x) / 2.0f, (this.mY + y) / 2.0f);
            this.pcanvas.drawPath(this.tmpPath, this.mPaint);
            this.tmpPath.reset();
            this.tmpPath.moveTo((this.mX + x) / 2.0f, (this.mY + y) / 2.0f);
            this.mX = x;
            this.mY = y;
        }
    }

    /**
     * Ends the stroke without drawing more. The piece from the last midpoint to the lift point is
     * not drawn.
     */
    private void touch_up() {
        this.tmpPath.reset();
    }

    /**
     * clearBitmap skips null and already recycled bitmaps, so layers recycled earlier are not
     * recycled twice.
     */
    public void onDestroy() {
        super.onDestroy();
        clearBitmap(this.saveShareBitamp);
        clearBitmap(this.bitmap);
        clearBitmap(this.myCombinedBitmap);
        clearBitmap(this.blurredImage);
        clearBitmap(this.topImage);
    }

    /**
     * Recycles only a bitmap that is non-null and not yet recycled, then asks for garbage
     * collection.
     */
    private void clearBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            System.gc();
        }
    }

    /**
     * A preview on top of the support stack is popped first. Then an open sticker panel is closed,
     * or else the effect screen is left for the editor, or else leaving the editor is confirmed.
     */
    public void onBackPressed() {

        // Handling does not stop after this pop, so the same press also runs the steps below.
        String currentFragment = EditorConstant.getCurrentFragment(getSupportFragmentManager());
        if (currentFragment != null && currentFragment.equalsIgnoreCase(SDKMasterPreviewProFragment.class.getSimpleName())) {
            getSupportFragmentManager().popBackStackImmediate();
        }
        if (findViewById(R.id.sticker_fragment_holder).getVisibility() == View.VISIBLE) {
            hideStickerLayout();
        } else {

            FragmentManager fragmentManager = getFragmentManager();
            // A non-empty framework back stack means the effect screen is open. Popping it and
            // showing the editor layout and both floating buttons returns to editing with the
            // layers unchanged. With an empty stack, callAllertToExit asks before finishing.
            if (fragmentManager.getBackStackEntryCount() > 0) {
                fragmentManager.popBackStackImmediate();
                maainlayout.setVisibility(View.VISIBLE);
                resetfloatingbutton.setVisibility(View.VISIBLE);
                floatingActionButton.setVisibility(View.VISIBLE);
            } else {
                callAllertToExit();
            }
            // Temp files are removed on every back press that closes no sticker panel. If that
            // throws, the activity finishes.
            try {
                File file = new File(AppUtils.FOLDER_NAME_TEMP);
                if (file.exists())
                    DeleteRecursive(file);
            } catch (Exception e) {
                e.printStackTrace();
                finish();
            }
            // If deleting the temp folder removed the file at tempimagepath, its media store
            // row is removed instead of rescanned. Before the first save there is no such file.
            if (tempimagepath != null) {
                refreshGallery(tempimagepath);
            }
            try {
                // The camera folder is cleared the same way, but a failure here is only printed.
                File file = new File(AppUtils.CAMERA_FOLDER);
                if (file.exists())
                    DeleteRecursive(file);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Deletes depth first. After each child is removed, deleteFromGallery drops its media store
     * row or, when no row matches, has refreshGallery clean up by path. The folder passed in is
     * deleted without any media store call.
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
     * Only the first matching row is deleted; other rows with the same path remain. The cursor is
     * closed after either branch.
     */
    public void deleteFromGallery(String path) {
        String[] projection = {MediaStore.Images.Media._ID};

        // Match on the file path
        String selection = MediaStore.Images.Media.DATA + " = ?";
        String[] selectionArgs = new String[]{path};

        // Query for the ID of the media matching the file path
        Uri queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver contentResolver = getContentResolver();
        Cursor c = contentResolver.query(queryUri, projection, selection, selectionArgs, null);
        if (c.moveToFirst()) {
            // We found the ID, delete the item via the content provider
            long id = c.getLong(c.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
            Uri deleteUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
            contentResolver.delete(deleteUri, null, null);
        } else {
            // File not found in media store DB
            new File(path).delete();
            refreshGallery(path);
        }
        c.close();
    }

    /**
     * From KitKat on, an existing file is queued for a media scan and a missing one has its image
     * rows deleted by path, with errors only printed. On older versions a media mounted broadcast
     * is sent for the file's path instead.
     */
    public void refreshGallery(String path) {
        File file = new File(path);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (file.exists()) {
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.fromFile(new File(path));
                intent.setData(contentUri);
                sendBroadcast(intent);
            } else {
                try {
                    ContentResolver contentResolver = getContentResolver();
                    String where = "_data=?";
                    contentResolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, where, new String[]{new File(path).getPath()});
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + file.getAbsolutePath())));
        }

    }

    /**
     * The same depth-first delete as DeleteRecursive, but without any media store updates.
     */
    void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursive(child);
            }
        }
        fileOrDirectory.delete();

    }

    /**
     * YES finishes the activity and discards the edit; NO only closes the dialog.
     */
    void callAllertToExit() {
        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(BlurActivity.this);
        alertDialogBuilder.setTitle("Are you sure?");
        alertDialogBuilder
                .setMessage("You will loose all of your changes!!")
                .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // if this button is clicked, just close
                        // the dialog box and do nothing
                        dialog.cancel();
                    }
                });
        android.app.AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * The new blur is built only when the finger lifts, not on every progress step. copy(...,
     * true) gives a mutable bitmap.
     */
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (this.blrValue == 0) {
            this.blrValue = 1;
        }
        this.blurredImage = this.blurFilter.fastblur(this.topImage, this.blrValue).copy(Bitmap.Config.ARGB_8888, true);
        // drawMode(1, 1) merges the still-visible old blur into the top layer before showing the
        // new one. Areas already revealed keep the previous blur strength, and only new strokes
        // show the new one.
        drawMode(1, 1);
    }

    /**
     * Records progress for onStopTrackingTouch. The brush width changes through this bar, as
     * progress + 10, only while brushsize is true.
     */
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (this.brushsize) {
            brushwidth = progress + 10;
        }
        this.blrValue = progress;
    }

    /**
     * Shows a custom transparent dialog with the given title, body and button labels. Yes finishes
     * the activity and closes the dialog; no only cancels it.
     */
    public void ColorSplashDidalog(String title, String content, String yesbtn, String nobtn, int id) {
        final Dialog picmaker_dialog = new Dialog(this);
        picmaker_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        picmaker_dialog.setContentView(R.layout.pic_reset_dialog);
        TextView blurpic_reset_txt = (TextView) picmaker_dialog.findViewById(R.id.pic_reset_txt);
        TextView blurpic_reset_view = (TextView) picmaker_dialog.findViewById(R.id.pic_reset_confirm);
        blurpic_reset_view.setTypeface(null, Typeface.BOLD);
        blurpic_reset_txt.setText(content);
        blurpic_reset_view.setText(title);
        TextView blur_reset_yes = (TextView) picmaker_dialog.findViewById(R.id.pic_dialog_yes);
        TextView blur_reset_no = (TextView) picmaker_dialog.findViewById(R.id.pic_dialog_no);
        blur_reset_yes.setText(yesbtn);
        blur_reset_no.setText(nobtn);
        blur_reset_yes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                BlurActivity.this.finish();
                picmaker_dialog.dismiss();
            }
        });
        blur_reset_no.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                picmaker_dialog.cancel();
            }
        });
        picmaker_dialog.show();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 9 is the one launchMirrorClass uses. A result reopens the effect screen on
        // the returned path. When data is null, tempimagepath keeps its old value and the effect
        // screen reopens on the previous image.
        if (requestCode == 9 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                tempimagepath = data.getStringExtra("imagepath");
            }

            if (getFragmentManager().getBackStackEntryCount() > 0) {
                String backEntry = getFragmentManager().getBackStackEntryAt(getFragmentManager().getBackStackEntryCount() - 1).getName();
                if (backEntry != null && backEntry.equals(EffectFragment.class.getSimpleName())) {
                    getFragmentManager().popBackStackImmediate();
                }
            }
            effectFragment = EffectFragment.newInstance(getApplicationContext().getPackageName(), tempimagepath);
            getFragmentManager().beginTransaction().setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit,
                    R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit).add(R.id.effects_layout, effectFragment, EffectFragment.class.getSimpleName()).addToBackStack(EffectFragment.class.getSimpleName()).commitAllowingStateLoss();


        }
    }

    /**
     * YES reloads the original from the intent's "image" extra and rebuilds the top layer through
     * initFunction, discarding every stroke; blurredImage stays as it was. NO only closes the
     * dialog.
     */
    public void PicMakerDidalog(String content) {
        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(BlurActivity.this);
        alertDialogBuilder.setTitle("Are you sure?");
        alertDialogBuilder
                .setMessage("You will loose all of your changes!!")
                .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        imagePath = getIntent().getStringExtra("image");
                        ResizeImage resizeImage = new ResizeImage(getApplicationContext());
                        topImage = resizeImage.getBitmap(imagePath, screenWidth);
                        initFunction();
                        dialog.cancel();

                    }
                })
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // if this button is clicked, just close
                        // the dialog box and do nothing
                        dialog.cancel();
                    }
                });
        android.app.AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    public void onClick(View v) {
        // While IsNativeAdVisible is true, every tool click is ignored.
        if (this.IsNativeAdVisible) {
            return;
        }
        switch (v.getId()) {
            // Mode 1 merges the current look into the top layer and puts blurredImage back beneath
            // it, so new strokes reveal blur.
            case R.id.blurLayout:
                activeBlur();
                isZoomRequired = false;
                this.blur_linearlayout.setVisibility(View.VISIBLE);
                drawMode(1, 1);

                break;
            case R.id.zoomLayout:
                // Zoom only sets flags: the layers keep their content, and onTouch starts
                // forwarding gestures instead of drawing.
                activeZoom();
                brushsize = false;
                this.isZoomRequired = true;
                return;
            case R.id.eraselayout:
                Toast.makeText(getApplicationContext(),"Drag your finger on image to do undo.",Toast.LENGTH_SHORT).show();
                activeUndo();
                brushsize = false;
                this.isZoomRequired = false;
                // Mode 2 merges the current look and puts the sharp original beneath the top
                // layer, so strokes now undo blur.
                drawMode(1, 2);

                break;
            case R.id.resetfloatingbutton:

                // The dialog does not block, so drawMode(1, 1) runs at once, before the user
                // answers. If YES is chosen later, initFunction rebuilds the layers from the
                // start.
                activeReset();
                PicMakerDidalog("You will loose all of your changes!!");
                drawMode(1, 1);
                break;


        }
    }

    /**
     * This method and the four after it each set all four tool icons and labels so that one tool
     * looks selected.
     */
    private void activeZoom() {
        this.zoomimage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.zoomactive));
        this.blurimage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.blur));
        this.eraseImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.erase));
        this.adjustImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.adjust));
        this.zoomtext.setTextColor(this.activeColor);
        this.blurtext.setTextColor(this.deactiveColor);
        this.erasetext.setTextColor(this.deactiveColor);
        this.adjusttext.setTextColor(this.deactiveColor);
    }
    /**
     * Shows all four tool icons unselected while giving the zoom label the active colour.
     */
    private void activeReset() {
        this.zoomimage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.zoom));
        this.blurimage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.blur));
        this.eraseImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.erase));
        this.adjustImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.adjust));
        this.zoomtext.setTextColor(this.activeColor);
        this.blurtext.setTextColor(this.deactiveColor);
        this.erasetext.setTextColor(this.deactiveColor);
        this.adjusttext.setTextColor(this.deactiveColor);
    }
    private void activeAdjust() {
        this.zoomimage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.zoom));
        this.blurimage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.blur));
        this.eraseImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.erase));
        this.adjustImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.adjustactive));
        this.zoomtext.setTextColor(this.deactiveColor);
        this.blurtext.setTextColor(this.deactiveColor);
        this.erasetext.setTextColor(this.deactiveColor);
        this.adjusttext.setTextColor(this.activeColor);
    }
    private void activeUndo() {
        this.eraseImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.eraseactive));
        this.zoomimage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.zoom));
        this.blurimage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.blur));
        this.adjustImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.adjust));
        this.zoomtext.setTextColor(this.deactiveColor);
        this.blurtext.setTextColor(this.deactiveColor);
        this.erasetext.setTextColor(this.activeColor);
        this.adjusttext.setTextColor(this.deactiveColor);
    }
    private void activeBlur() {
        this.blurimage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.bluractive));
        this.zoomimage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.zoom));
        this.eraseImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.erase));
        this.adjustImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.adjust));
        this.zoomtext.setTextColor(this.deactiveColor);
        this.blurtext.setTextColor(this.activeColor);
        this.erasetext.setTextColor(this.deactiveColor);
        this.adjusttext.setTextColor(this.deactiveColor);
    }

    /**
     * Writes the system auto-rotate setting. Failures, such as lacking permission to write system
     * settings, are printed and ignored.
     */
    private void setAutoOrientationEnabled(Context context, boolean enabled) {
        try {
            Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, enabled ? 1 : 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Returns whether the target package is installed. When it is not, the store page for that
     * package is opened instead. When putting the image stream throws, the method returns false
     * without sharing.
     */
    private boolean verificaShareApp(String packageName, final String Photopath) {
        // Every call first sets system auto-rotate to off, whatever happens next.
        setAutoOrientationEnabled(this, false);

        boolean isAppInstalled;
        try {
            // getApplicationInfo throws NameNotFoundException for a package that is not installed,
            // and that is how the catch branch detects a missing app.
            getPackageManager().getApplicationInfo(packageName, PackageManager.GET_ACTIVITIES);
            isAppInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            isAppInstalled = false;
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setData(Uri.parse("market://details?id=" + packageName));
            startActivity(i);
        }
        if (isAppInstalled) {
            if (packageName.equalsIgnoreCase(INSTAGRAM)) {
                Uri uri = Uri.fromFile(new File(Photopath));
                // Create the intent and attach the Uri as the shared stream
                if (uri != null) {
                    Intent shareIntent = new Intent();

                    // Assign share action to this intent
                    shareIntent.setAction(Intent.ACTION_SEND);

                    // Assign MIME type to this intent
                    shareIntent.setType("image/*");

                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    // Add the URI to the intent
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);

                    shareIntent.setPackage(INSTAGRAM);

                    startActivity(shareIntent);
                }
            } else {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setPackage(packageName);
                // Only the EMAIL package gets the extra subject and link text.
                if (packageName.equalsIgnoreCase(EMAIL)) {
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "StyleBaby Support");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, Uri.parse("https://play.google.com/store/apps/details?id=com.outthinking.totaltoysmobilecover"));
                }

                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(Photopath)));

                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }

                shareIntent.setType("image/png");
                // If no activity in the target package accepts the intent, a toast names the
                // package instead of starting anything.
                if (shareIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(shareIntent);
                } else
                    Toast.makeText(getApplicationContext(), "Please Install" + packageName, Toast.LENGTH_SHORT).show();
            }
        }

        return isAppInstalled;
    }


    /**
     * merges the blurred layer and the drawn layer into the final image
     */
    public Bitmap createFinalImage() {

        // The previous result is recycled first, so a bitmap returned by an earlier call must not
        // be used after this one.
        if (saveShareBitamp != null && !saveShareBitamp.isRecycled()) {
            saveShareBitamp.recycle();
            saveShareBitamp = null;
            System.gc();

        }
        // The output has topImage's size, and both layers are drawn unscaled at the origin.
        saveShareBitamp = Bitmap.createBitmap(topImage.getWidth(), topImage.getHeight(), Bitmap.Config.ARGB_8888);

        // The lower layer is whatever blurImg shows now: the blur in blur mode, or the original in
        // erase mode. Transparent strokes in the top layer let it show through, so the result
        // matches the screen.
        Bitmap lowerLayer = ((BitmapDrawable) blurImg.getDrawable()).getBitmap();

        Canvas canvas = new Canvas();
        canvas.setBitmap(saveShareBitamp);
        canvas.drawBitmap(lowerLayer, 0, 0, null);
        canvas.drawBitmap(bitmap, 0, 0, null);
        return saveShareBitamp;
    }

    /**
     * this function is used for getting image path from uri
     */
    private String getRealPathFromURI(Uri contentUri) {
        // With a cursor, the first row's DATA column is taken as the path. When the resolver
        // returns no cursor, the Uri's own path is used.
        String res;
        Cursor cursor = this.getContentResolver().query(contentUri, null, null, null, null);
        if (cursor == null) {
            res = contentUri.getPath();
        } else {
            cursor.moveToFirst();
            int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            res = cursor.getString(column_index);
            cursor.close();
        }
        return res;
    }

    AlertDialog alertDialog;

    /**
     * Builds a non-cancelable dialog with a suggestion button that opens an email draft with
     * device details and a rate button that opens this app's store page. Each dismisses the dialog
     * after starting its activity. alertDialog is assigned before either button can be pressed.
     */
    public void showRatingDialog() {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setCancelable(false);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.appratealert_dialogue, null);


        LinearLayout mainlayout = (LinearLayout) dialogView.findViewById(R.id.bttnlayout);
        // The sizes follow the screen width. At 1080 px the bar is 216 px tall and each button is
        // 327 by 135 px.
        mainlayout.getLayoutParams().height = this.screenWidth / 5;
        ImageView img = (ImageView) dialogView.findViewById(R.id.rateimg);

        Button sugestionbtn = (Button) dialogView.findViewById(R.id.sugestionbtn);
        sugestionbtn.getLayoutParams().width = (int) (this.screenWidth / 3.3);
        sugestionbtn.getLayoutParams().height = this.screenWidth / 8;
        sugestionbtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Device name, API level and SIM or network country are read at the moment of the
                // tap.
                String devicename = getDeviceName();
                String osversion = String.valueOf(Build.VERSION.SDK_INT);
                String countryiso = getUserCountry(BlurActivity.this);
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setPackage(EMAIL);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Blurred Support");
                shareIntent.putExtra(Intent.EXTRA_TEXT, Uri.parse("https://play.google.com/store/apps/details?id=com.dalribex.blurphotoeditor"));
                shareIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@support.example"});

                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // This EXTRA_TEXT replaces the link put above, because putExtra with the same key
                // overwrites. The locale line is added only when a country code was found.
                if (countryiso != "" && countryiso != null)
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "App name: Blurred" + "\nDevice : " + devicename + "\n OS Version: " + osversion + "\n Locale: " + countryiso);
                else
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "App name: Blurred" + "\nDevice : " + devicename + "\n OS Version: " + osversion);

                shareIntent.setType("text/plain");

                startActivity(shareIntent);
                alertDialog.dismiss();
            }
        });

        Button ratebtn = (Button) dialogView.findViewById(R.id.ratebtn);
        ratebtn.getLayoutParams().width = (int) (this.screenWidth / 3.3);
        ratebtn.getLayoutParams().height = this.screenWidth / 8;
        ratebtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.setData(Uri.parse("market://details?id=com.dalribex.blurphotoeditor"));
                startActivity(i);
                alertDialog.dismiss();
            }
        });
        dialogBuilder.setView(dialogView);
        this.alertDialog = dialogBuilder.create();
        if (this.alertDialog != null) {
            this.alertDialog.show();
        }
        this.alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes every key, so back dismisses the dialog only through this
                // handler.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                }
                return true;
            }
        });
    }

    public static String getUserCountry(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String simCountry = tm.getSimCountryIso();
            // A two-letter SIM country is preferred. The network country is used only when the
            // phone type is not TelephonyManager.PHONE_TYPE_CDMA. The result is lower case, or
            // null if neither is available or an exception occurs.
            if (simCountry != null && simCountry.length() == 2) {
                return simCountry.toLowerCase(Locale.US);
            }
            if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                String networkCountry = tm.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2) {
                    return networkCountry.toLowerCase(Locale.US);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The prefix check is case-sensitive. Manufacturer "maker" with model "maker m1" gives "Maker
     * M1", while model "Maker M1" gives "Maker Maker M1".
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        }
        return capitalize(manufacturer) + " " + model;
    }

    /**
     * Upper-cases the first letter of each whitespace-separated word; non-letters before it are
     * kept and do not end the wait. For example, "3d view" becomes "3D View". An empty or null
     * input is returned unchanged.
     */
    private static String capitalize(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] arr = s.toCharArray();
        boolean capitalizeNext = true;
        StringBuilder phrase = new StringBuilder();
        for (char c : arr) {
            if (capitalizeNext && Character.isLetter(c)) {
                phrase.append(Character.toUpperCase(c));
                capitalizeNext = false;
            } else {
                if (Character.isWhitespace(c)) {
                    capitalizeNext = true;
                }
                phrase.append(c);
            }
        }
        return phrase.toString();
    }

    /**
     * Opens the preview for the finished image on the support manager, replacing a preview already
     * on top. The done button is hidden while it shows.
     */
    public void startShare(String resultpath) {
        SDKMasterPreviewProFragment fragment = SDKMasterPreviewProFragment.newInstance(resultpath);
        String currentFragment = EditorConstant.getCurrentFragment(getSupportFragmentManager());
        if (currentFragment != null && currentFragment.equalsIgnoreCase(SDKMasterPreviewProFragment.class.getSimpleName())) {
            getSupportFragmentManager().popBackStackImmediate();
        }
        floatingActionButton.setVisibility(View.INVISIBLE);
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.editor_old_fragment_slide_left_enter, R.anim.editor_old_fragment_slide_left_exit
                        , R.anim.editor_old_fragment_slide_right_enter, R.anim.editor_old_fragment_slide_right_exit)
                .add(R.id.effects_layout, fragment, SDKMasterPreviewProFragment.class.getSimpleName())
                .addToBackStack(SDKMasterPreviewProFragment.class.getSimpleName())
                .commitAllowingStateLoss();
    }

    /**
     * Starts the product screen that the preview fragment asks for, with a slide-in-right,
     * slide-out-left transition.
     */
    @Override
    public void startSDKForProduct(Intent intent) {

        startActivity(intent);
        overridePendingTransition(R.anim.editor_slide_in_right, R.anim.editor_slide_out_left);

    }

    @Override
    public void backtoblur(String imagepathfromtextscreen) {
        // EffectFragment calls this with the finished image path, which is passed on to the
        // preview.
        this.imagepathfromtextscreen = imagepathfromtextscreen;

        floatingActionButton.setVisibility(View.INVISIBLE);

        // the rating dialog is shown only on the first visit, later visits show the interstitial
        boolean isFirstVisit = this.prefs.getBoolean("dialogueboolean", true);
        if (isFirstVisit) {
            this.prefs.edit().putBoolean("dialogueboolean", false).commit();
            showRatingDialog();
        } else {
            if (this.interstitialad2.isLoaded()) {
                this.interstitialad2.show();
            }
        }

        // Build.VERSION.SDK is the API level as a string. The preview opens only on API 18 or
        // higher; on older devices this callback ends after the dialog or the ad.
        if (Integer.parseInt(Build.VERSION.SDK) >= 18) {
            startShare(imagepathfromtextscreen);
        }
    }

    protected void onStart() {
        super.onStart();
    }


    @Override
    public void stopSDKAnimation() {
        // Only dismisses the progress dialog when showDialog has created one.
        if (advdialog != null) {
            advdialog.dismiss();
        }
    }

    @Override
    public void launchMirrorClass(String imagepath) {
        Intent intent = new Intent(BlurActivity.this, MirrorClass.class);
        intent.putExtra("imagepath", imagepath);
        // Request code 9 is what onActivityResult checks to reopen the effect screen with the
        // returned image. The interstitial, if loaded, is shown right after the launch.
        startActivityForResult(intent, 9);
        if (this.interstitial.isLoaded()) {
            this.interstitial.show();
        }
    }


    @Override
    public void onStickerSelected(Bitmap bitmap) {
        // Finds the effect screen by its tag on the framework manager and adds the sticker there.
        // When the effect screen is not attached, the chosen sticker is dropped.
        EffectFragment effectFragment = (EffectFragment) getFragmentManager().findFragmentByTag(EffectFragment.class.getSimpleName());
        if (effectFragment != null) {
            effectFragment.addStickerToLayout(bitmap);
        }
    }
}
