/*
 * Runs a photo editing screen around the picture in rlSelectedFrame. The user can tune six
 * GPUImage adjustments with one seek bar, give the picture a preset look from the effects gallery,
 * turn it in quarter turns, replace it with a crop or text-editor result, add ClipArt stickers in
 * frame1 and pick a watermark. The adjustment values, presetFilter, angleCount and the crop path
 * are shared fields, and a seek-bar release or a new gallery choice reloads the source file and
 * reapplies them in a fixed order. The picture loads only after the first layout has measured the
 * frame. Saving merges the picture, the sticker layer and the watermark, then passes the saved
 * path to the host.
 */
package com.dalribex.blurphotoeditor.watersample;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.alnoza.templates.Utils_Classes.AppUtils;
import com.dalribex.blurphotoeditor.ApplyStickerWithEffectsActivity;
import com.dalribex.blurphotoeditor.BlurActivity;
import com.dalribex.blurphotoeditor.CropBlur;
import com.dalribex.blurphotoeditor.R;
import com.dalribex.blurphotoeditor.SecondActivity;
import com.dalribex.blurphotoeditor.TextImageEditScreen;
import com.dalribex.blurphotoeditor.utils.ScanFile;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.out.multitouch.ClipArt;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter;

/**
 * The host activity must implement LaunchMirrorclass for the mirror button and
 * BacktoBlurWithfinalimage for the save button, because both clicks cast getActivity() to those
 * interfaces. The sticker button instead tests four activity classes with instanceof. The
 * View.OnClickListener implementation serves only the save button, which initViews wires to this
 * fragment.
 */
public class EffectFragment extends Fragment implements View.OnClickListener  {


    /**
     * Bundle keys used by newInstance. onCreate reads only the ARG_PARAM2 value, which becomes
     * sourceImagePath.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Request code checked in onActivityResult. A result with this code and extras is taken as a
     * cropped bitmap and saved through saveimage_tocrop; one without extras is read as a picked
     * image URI.
     */
    protected static final int CROP_PIC = 1;

    ImageView rlSelectedFrame, Saturationbutton, contrastbutton, Huebutton, Sepiabutton, Sharpenbutton, addtext, rotateButton, stickerimage;
    private LinearLayout huelayout, contrastlayout, sepialayout, sharpnesslayout, saturationlayout, imagerotatelayout;
    private ImageView effectsImageView, image_water_mrk, deleteImageView;
    /**
     * File URI of the last bitmap saved by shareimage_sharekit, or null when that save left no
     * file. The text buttons send it as the intent data to the text editor.
     */
    Uri share_imageuri;
    ImageLoaderConfiguration.Builder config;
    DisplayImageOptions defaultOptions;
    TextView contrasttext, huetext, brighnesstext, sepiatext, sharpnesstext, saturationtext, text_sticker;
    private TextView add_text;
    String versionstr;
    /**
     * Latest ViewTreeObserver of rlSelectedFrame. Each time the picture changes, this is
     * reassigned and a one-shot global layout listener is registered on it.
     */
    ViewTreeObserver vto;
    RelativeLayout cardview, cardviewBottom;
    Dialog dialog;
    int versionint;
    FloatingActionButton save_next_fab_btn, fab_close_effectfillter;
    private LinearLayout bottomlayout1;
    ImageView water_mark_img;
    private LinearLayout textlayout;
    private LinearLayout effectsButton, effectsLayout, backgroundlayout, btn_water_mrk, effectLinearLayout, bottomlayout, deleteButton, btnEffectsopen, btnsticker;
    private LinearLayout seekbareffectlayout;
    private LinearLayout brightnesslayout;
    Gallery effectsGallery, backgroundGallery;
    SeekBar seekBarsam;
    private GPUImageFilterTools.FilterAdjuster mFilterAdjuster;
    /**
     * mFilter is the adjustment the seek bar currently drives, chosen in switchFilterTo.
     * presetFilter is the gallery preset applied after the adjustments; it is null for the
     * original look.
     */
    private GPUImageFilter mFilter, presetFilter;
    /**
     * Shared GPUImage instance. switchFilterTo, switchFilterToImage and applyEffects each replace
     * it with a new one, and the seek handler renders with whichever instance is current at that
     * moment.
     */
    private GPUImage gpuImage;
    private TextView effectsTextView, deleteTextView, text_water_mrk, textEffectsopen;
    private ImageView effectsButtonBtn;
    private String storageDir = Environment.getExternalStorageDirectory() + "/Stylebaby/";
    private TextView text_imagerotate;
    private ProgressDialog pDialog;

    /**
     * The picture currently shown, and the base for the save, text, mirror and rotate actions.
     * Renders, rotations, crops and loads replace it, and several of those paths recycle the
     * previous bitmap before assigning the new one.
     */
    Bitmap resultBitmap = null;
    ImageLoader imageLoader;
    Handler handler;
    /**
     * Static, so the tap lock on the effects gallery is shared by every instance of this fragment
     * in the process. A Timer thread sets it back to true.
     */
    static boolean isTimer = true;
    /**
     * Milliseconds during which the effects gallery ignores taps after it accepts one.
     */
    int delay = 900;
    private ScanFile scanFile;
    int i;
    private String imagepath;
    private int REQUEST_CODE_TEXT = 500;
    int c = 0;
    /**
     * Seek bar positions (0 to 100) saved per adjustment, so switchFilterTo can put the thumb back
     * where it was. Each one pairs with a seekvalue field below, which holds the filter parameter
     * that progressToRange maps from that position.
     */
    int contrastprogress = 50;
    int hueprogress = 0;
    int brightnessprogress = 0;
    int sepiaprogress = 0;
    int sharpenprogress = 50;
    int saturationprogress = 50;
    int vignetteprogres = 0;
    /**
     * Filter parameters fed to the six-filter group on every re-render. Most starting values match
     * the progress defaults: contrast and saturation 1.0 come from progress 50 on 0..2, sharpness
     * 0.0 from 50 on -4..4, and hue and sepia 0 from progress 0.
     */
    float brightnessseekvalue = 0.0f;
    float contrastseekvale = 1.00f;
    float hueseekvale = 0.00f;
    float sepiaseekvalue = 0.00f;
    float sharpnessseekvalue = 0.00f;
    float saturationseekvalue = 1.00f;
    float vegnetteseekvalue = 0.50f;
    /**
     * Number of quarter turns made with the rotate buttons. imageRotate wraps it to 0..3, and it
     * is reset to 0 when a text edit returns a new file.
     */
    int angleCount = 0;
    /**
     * One-shot flag. The rotate buttons set it so that the next imageRotate call counts a turn.
     * imageRotate clears it, so re-render calls that rotate by angleCount do not add further
     * turns.
     */
    boolean angleRotate = false;
    CardView bottomlayout1_card;
    FrameLayout frame1;
    /**
     * Id handed to the next ClipArt view, after which the counter goes up. The first sticker gets
     * 1000, the second 1001, and so on.
     */
    private int nextStickerId = 1000;
    /**
     * Set by saveimage_tocrop. It stays null until a crop result is saved, and it becomes null
     * again if that save leaves no file.
     */
    private String imagepathCrop;
    /**
     * Index into waterMarkS chosen in the watermark gallery. Saving reads it to pick which
     * watermark is stamped on the final picture.
     */
    private int selectedWaterMark = 0;
    /**
     * Holds the resolved actionBarSize attribute. actionBarHeight stays 0 when the theme does not
     * define that attribute, and the gallery cells take their size from that height.
     */
    TypedValue tv;
    int actionBarHeight;
    /**
     * Display size read in initViewFraSize. The panel heights and button sizes in initViews are
     * fractions of displayHeight; for example 1920 / 6 = 320 px for the slide-up panels.
     */
    int displayWidth, displayHeight;
    /**
     * Thumbnails for the effects gallery. This array runs parallel to filterNames and both have 17
     * entries, so index i shows filters[i] titled filterNames[i]. Position 0 is the unfiltered
     * choice, and any position p above 0 asks GPUImageFilterTools for preset p - 1.
     */
    private Integer[] filters = {
            R.drawable.orginal, R.drawable.old, R.drawable.amaro,
            R.drawable.brannan, R.drawable.earlybird, R.drawable.hefe,
            R.drawable.hudson, R.drawable.inkwell, R.drawable.lomo,
            R.drawable.lord_kelvin, R.drawable.nashville, R.drawable.rise,
            R.drawable.sierra, R.drawable.sutro, R.drawable.toaster,
            R.drawable.valencial, R.drawable.xproll};


    /**
     * Screen size read in onCreateView before initViews uses it for icon, card and bar sizes.
     */
    int screenHeight;
    int screenWidth;
    private String[] filterNames = {"Original", "1977", "Amaro",
            "Brannan", "Earlybird", "Hefe", "Hudson", "Inkwell", "Lomo",
            "LordKelvin", "Nashville", "Rise", "Sierra", "Sutro", "Toaster",
            "Valencial", "Xproll"};

    /**
     * The 36 watermark drawables. The watermark gallery shows them and selectedWaterMark indexes
     * them. Index 0 is both the starting overlay and the size that setWaterMark measures against.
     */
    private Integer[] waterMarkS = {
            R.drawable.blurred_a, R.drawable.blurred_aa, R.drawable.blurred_ab,
            R.drawable.blurred_ac, R.drawable.blurred_ad, R.drawable.blurred_ae,
            R.drawable.blurred_af, R.drawable.blurred_ag, R.drawable.blurred_ah,
            R.drawable.blurred_ai, R.drawable.blurred_aj, R.drawable.blurred_b,
            R.drawable.blurred_c, R.drawable.blurred_d, R.drawable.blurred_e,
            R.drawable.blurred_f, R.drawable.blurred_g, R.drawable.blurred_h,
            R.drawable.blurred_i, R.drawable.blurred_j, R.drawable.blurred_k,
            R.drawable.blurred_l, R.drawable.blurred_m, R.drawable.blurred_n,
            R.drawable.blurred_o, R.drawable.blurred_p, R.drawable.blurred_q,
            R.drawable.blurred_r, R.drawable.blurred_s, R.drawable.blurred_t,
            R.drawable.blurred_u, R.drawable.blurred_v, R.drawable.blurred_w,
            R.drawable.blurred_x, R.drawable.blurred_y, R.drawable.blurred_z};
    /**
     * Path of the picture being edited, taken from ARG_PARAM2 or from the text editor's result.
     * verifyImagePath displays it, and re-renders reload it whenever no crop path is set.
     */
    private String sourceImagePath;


    public EffectFragment() {
        // Required empty public constructor
    }

    /**
     * Packs both strings into the arguments Bundle. Only param2 affects behaviour, because
     * onCreate turns it into sourceImagePath.
     */
    public static EffectFragment newInstance(String param1, String param2) {
        EffectFragment fragment = new EffectFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are missing when the fragment is built with the empty constructor.
        // sourceImagePath then stays null, and verifyImagePath later shows its not-found toast.
        if (getArguments() != null) {
            sourceImagePath = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * Reads the screen metrics and SDK level before building the views. initViews sizes widgets
     * from screenWidth, screenHeight, displayHeight and actionBarHeight, and hides the effects
     * button on older releases.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_effect, container, false);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay()
                .getMetrics(displaymetrics);
        screenWidth = displaymetrics.widthPixels;
        screenHeight = displaymetrics.heightPixels;

        versionstr = Build.VERSION.SDK;
        // Build.VERSION.SDK is the API level as a string. It is compared against JELLY_BEAN_MR2
        // below.
        versionint = Integer.parseInt(versionstr);

        // Colours used by the highlight methods below: activeColor for the chosen entry's label
        // and deactiveColor for every other label.
        activeColor = getResources().getColor(R.color.green);
        deactiveColor = getResources().getColor(R.color.colorSecondaryText);
        // Must run before initViews. It fills displayWidth, displayHeight and actionBarHeight, and
        // it sets up the ImageLoader that getResizedOriginalBitmap depends on.
        initViewFraSize();
        initViews();
        return view;
    }

    int activeColor;
    int deactiveColor;

    /**
     * Highlight methods for the adjustment bar. Each one gives every adjustment icon its normal
     * drawable except the chosen one, which gets its active drawable, and colours only that label
     * with activeColor. They change appearance only; the filter work happens in the click
     * listeners.
     */
    public void activeContrst() {
        stickerimage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.stickerbutton));
        contrastbutton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.contrastactive));
        Huebutton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.hue));
        Sepiabutton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.sepia));
        Sharpenbutton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.sharpness));
        Saturationbutton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.saturation));
        text_sticker.setTextColor(deactiveColor);
        contrasttext.setTextColor(activeColor);
        huetext.setTextColor(deactiveColor);
        brighnesstext.setTextColor(deactiveColor);
        sepiatext.setTextColor(deactiveColor);
        sharpnesstext.setTextColor(deactiveColor);
        saturationtext.setTextColor(deactiveColor);

    }

    /**
     * Main-bar counterpart of the adjustment highlights. The sticker icon and label become active,
     * and the filter, effects, watermark, delete, text and rotate entries are reset.
     */
    public void activeSticker() {

        stickerimage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.stickeractive));
        effectsButtonBtn.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.effecticon));
        effectsImageView.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.filter));
        image_water_mrk.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.watermark));
        deleteImageView.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.delete));
        addtext.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.edittext));
        rotateButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.undo));
        text_sticker.setTextColor(activeColor);
        textEffectsopen.setTextColor(deactiveColor);
        effectsTextView.setTextColor(deactiveColor);
        text_water_mrk.setTextColor(deactiveColor);
        deleteTextView.setTextColor(deactiveColor);
        add_text.setTextColor(deactiveColor);
        text_imagerotate.setTextColor(deactiveColor);

    }

    /**
     * Same pattern as activeContrst, with hue as the highlighted adjustment.
     */
    public void activeHue() {
        stickerimage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.stickerbutton));
        contrastbutton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.contrast));
        Huebutton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.hueactive));
        Sepiabutton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.sepia));
        Sharpenbutton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.sharpness));
        Saturationbutton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.saturation));
        text_sticker.setTextColor(deactiveColor);
        contrasttext.setTextColor(deactiveColor);
        huetext.setTextColor(activeColor);
        brighnesstext.setTextColor(deactiveColor);
        sepiatext.setTextColor(deactiveColor);
        sharpnesstext.setTextColor(deactiveColor);
        saturationtext.setTextColor(deactiveColor);
    }

    /**
     * Highlights brightness. There is no brightness icon, so only its label changes colour while
     * every adjustment icon is reset to normal.
     */
    public void activeBrigthness() {

        stickerimage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.stickerbutton));
        contrastbutton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.contrast));
        Huebutton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.hue));
        Sepiabutton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.sepia));
        Sharpenbutton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.sharpness));
        Saturationbutton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.saturation));
        text_sticker.setTextColor(deactiveColor);
        contrasttext.setTextColor(deactiveColor);
        huetext.setTextColor(deactiveColor);
        brighnesstext.setTextColor(activeColor);
        sepiatext.setTextColor(deactiveColor);
        sharpnesstext.setTextColor(deactiveColor);
        saturationtext.setTextColor(deactiveColor);
    }

    public void activeSepia() {
        stickerimage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.stickerbutton));
        contrastbutton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.contrast));
        Huebutton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.hue));
        Sepiabutton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.sepiaactive));
        Sharpenbutton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.sharpness));
        Saturationbutton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.saturation));
        text_sticker.setTextColor(deactiveColor);
        contrasttext.setTextColor(deactiveColor);
        huetext.setTextColor(deactiveColor);
        brighnesstext.setTextColor(deactiveColor);
        sepiatext.setTextColor(activeColor);
        sharpnesstext.setTextColor(deactiveColor);
        saturationtext.setTextColor(deactiveColor);
    }

    public void activeSharpness() {
        stickerimage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.stickerbutton));
        contrastbutton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.contrast));
        Huebutton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.hue));
        Sepiabutton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.sepia));
        Sharpenbutton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.sharpnessactive));
        Saturationbutton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.saturation));
        text_sticker.setTextColor(deactiveColor);
        contrasttext.setTextColor(deactiveColor);
        huetext.setTextColor(deactiveColor);
        brighnesstext.setTextColor(deactiveColor);
        sepiatext.setTextColor(deactiveColor);
        sharpnesstext.setTextColor(activeColor);
        saturationtext.setTextColor(deactiveColor);
    }

    public void activeSaturation() {
        stickerimage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.stickerbutton));
        contrastbutton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.contrast));
        Huebutton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.hue));
        Sepiabutton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.sepia));
        Sharpenbutton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.sharpness));
        Saturationbutton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.saturationactive));
        text_sticker.setTextColor(deactiveColor);
        contrasttext.setTextColor(deactiveColor);
        huetext.setTextColor(deactiveColor);
        brighnesstext.setTextColor(deactiveColor);
        sepiatext.setTextColor(deactiveColor);
        sharpnesstext.setTextColor(deactiveColor);
        saturationtext.setTextColor(activeColor);
    }

    /**
     * Main bar with rotate highlighted. The rotate handlers call it after imageRotate has already
     * started the turn.
     */
    public void activerotate() {

        stickerimage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.stickerbutton));
        effectsButtonBtn.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.effecticon));
        effectsImageView.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.filter));
        image_water_mrk.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.watermark));
        deleteImageView.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.delete));
        addtext.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.edittext));
        rotateButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.undoactive));
        text_sticker.setTextColor(deactiveColor);
        textEffectsopen.setTextColor(deactiveColor);
        effectsTextView.setTextColor(deactiveColor);
        text_water_mrk.setTextColor(deactiveColor);
        deleteTextView.setTextColor(deactiveColor);
        add_text.setTextColor(deactiveColor);
        text_imagerotate.setTextColor(activeColor);

    }

    public void activeAddtext() {

        stickerimage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.stickerbutton));
        effectsButtonBtn.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.effecticon));
        effectsImageView.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.filter));
        image_water_mrk.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.watermark));
        deleteImageView.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.delete));
        addtext.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.edittextactive));
        rotateButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.undo));
        text_sticker.setTextColor(deactiveColor);
        textEffectsopen.setTextColor(deactiveColor);
        effectsTextView.setTextColor(deactiveColor);
        text_water_mrk.setTextColor(deactiveColor);
        deleteTextView.setTextColor(deactiveColor);
        add_text.setTextColor(activeColor);
        text_imagerotate.setTextColor(deactiveColor);

    }

    /**
     * Besides highlighting, this swaps panels. The main card hides, the watermark gallery takes
     * the place of the effects gallery, and the close button replaces the save button until the
     * last branch of fab_close_effectfillter restores them.
     */
    public void activeWatermark() {

        stickerimage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.stickerbutton));
        cardviewBottom.setVisibility(View.INVISIBLE);
        effectsLayout.setVisibility(View.GONE);
        backgroundlayout.setVisibility(View.VISIBLE);
        save_next_fab_btn.setVisibility(View.INVISIBLE);
        fab_close_effectfillter.setVisibility(View.VISIBLE);
        bottomlayout1.setVisibility(View.VISIBLE);
        bottomlayout1_card.setVisibility(View.VISIBLE);
        text_sticker.setTextColor(deactiveColor);
        effectsButtonBtn.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.effecticon));
        effectsImageView.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.filter));
        image_water_mrk.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.watermarkactive));
        deleteImageView.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.delete));
        addtext.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.edittext));
        rotateButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.undo));
        textEffectsopen.setTextColor(deactiveColor);
        effectsTextView.setTextColor(deactiveColor);
        text_water_mrk.setTextColor(activeColor);
        deleteTextView.setTextColor(deactiveColor);
        add_text.setTextColor(deactiveColor);
        text_imagerotate.setTextColor(deactiveColor);
    }

    /**
     * Resets every main-bar icon and label to normal. It runs before the exit dialog so that
     * nothing stays highlighted.
     */
    public void deactiveAll() {

        stickerimage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.stickerbutton));
        effectsButtonBtn.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.effecticon));
        effectsImageView.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.filter));
        image_water_mrk.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.watermark));
        deleteImageView.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.delete));
        addtext.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.edittext));
        rotateButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.undo));
        text_sticker.setTextColor(deactiveColor);
        textEffectsopen.setTextColor(deactiveColor);
        effectsTextView.setTextColor(deactiveColor);
        text_water_mrk.setTextColor(deactiveColor);
        deleteTextView.setTextColor(deactiveColor);
        add_text.setTextColor(deactiveColor);
        text_imagerotate.setTextColor(deactiveColor);

    }

    /**
     * Opens the adjustment list. The main bar slides away, the list slides in, and the close
     * button appears so the user can step back.
     */
    public void activeFilter() {

        fab_close_effectfillter.setVisibility(View.VISIBLE);

        SlideToDown(bottomlayout);
        SlideToAbove(effectLinearLayout);
        stickerimage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.stickerbutton));
        effectsButtonBtn.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.effecticonactive));
        effectsImageView.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.filter));
        image_water_mrk.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.watermark));
        deleteImageView.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.delete));
        addtext.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.edittext));
        rotateButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.undo));

        text_sticker.setTextColor(deactiveColor);
        textEffectsopen.setTextColor(activeColor);
        effectsTextView.setTextColor(deactiveColor);
        text_water_mrk.setTextColor(deactiveColor);
        deleteTextView.setTextColor(deactiveColor);
        add_text.setTextColor(deactiveColor);
        text_imagerotate.setTextColor(deactiveColor);

    }


    /**
     * Only resets the main-bar highlights; the mirror button has no active drawable here.
     */
    public void activeMirror() {

        text_sticker.setTextColor(deactiveColor);
        stickerimage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.stickerbutton));
        effectsButtonBtn.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.effecticon));
        effectsImageView.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.filter));
        image_water_mrk.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.watermark));
        deleteImageView.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.delete));
        addtext.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.edittext));
        rotateButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.undo));
        textEffectsopen.setTextColor(deactiveColor);
        effectsTextView.setTextColor(deactiveColor);
        text_water_mrk.setTextColor(deactiveColor);
        deleteTextView.setTextColor(deactiveColor);
        add_text.setTextColor(deactiveColor);
        text_imagerotate.setTextColor(deactiveColor);

    }

    /**
     * Opens the preset panel. It does the same panel swap as activeWatermark, but shows the
     * effects gallery and hides the watermark gallery.
     */
    public void activeEffect() {
        cardviewBottom.setVisibility(View.INVISIBLE);
        effectsLayout.setVisibility(View.VISIBLE);
        backgroundlayout.setVisibility(View.GONE);
        save_next_fab_btn.setVisibility(View.INVISIBLE);
        fab_close_effectfillter.setVisibility(View.VISIBLE);
        bottomlayout1.setVisibility(View.VISIBLE);
        bottomlayout1_card.setVisibility(View.VISIBLE);
        text_sticker.setTextColor(deactiveColor);
        stickerimage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.stickerbutton));
        effectsButtonBtn.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.effecticon));
        effectsImageView.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.filteractive));
        image_water_mrk.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.watermark));
        deleteImageView.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.delete));
        addtext.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.edittext));
        rotateButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.undo));
        textEffectsopen.setTextColor(deactiveColor);
        effectsTextView.setTextColor(activeColor);
        text_water_mrk.setTextColor(deactiveColor);
        deleteTextView.setTextColor(deactiveColor);
        add_text.setTextColor(deactiveColor);
        text_imagerotate.setTextColor(deactiveColor);
    }

    /**
     * Finds and sizes every widget and attaches all listeners. It expects view to be inflated and
     * the display metrics to be set. The picture is not loaded here but in the global layout
     * listener on rlSelectedFrame, once that view has been measured.
     */
    private void initViews() {

        View view1 = view.findViewById(R.id.cardview_);

        // Returning false leaves the touch unconsumed. It still reaches the views inside the card
        // after every sticker has been told to disableAll.
        view1.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                disableall();
                return false;
            }
        });
        contrasttext = (TextView) view.findViewById(R.id.contrasttext);
        huetext = (TextView) view.findViewById(R.id.huetext);
        brighnesstext = (TextView) view.findViewById(R.id.brighnesstext);
        sepiatext = (TextView) view.findViewById(R.id.sepiatext);
        sharpnesstext = (TextView) view.findViewById(R.id.sharpnesstext);
        saturationtext = (TextView) view.findViewById(R.id.saturationtext);
        text_sticker = (TextView) view.findViewById(R.id.text_sticker);

        frame1 = (FrameLayout) view.findViewById(R.id.frame1);

        seekbareffectlayout = (LinearLayout) view
                .findViewById(R.id.seekbareffectlayout);
        // The seek bar panel and the adjustment list each take a sixth of the display height (1920
        // / 6 = 320 px). They start invisible until a slide animation shows them.
        ViewGroup.LayoutParams params = seekbareffectlayout.getLayoutParams();
        params.height = displayHeight / 6;
        seekbareffectlayout.setVisibility(View.INVISIBLE);

        effectLinearLayout = (LinearLayout) view
                .findViewById(R.id.bottomlayouteffect);
        ViewGroup.LayoutParams params1 = effectLinearLayout.getLayoutParams();
        params1.height = displayHeight / 6;
        effectLinearLayout.setVisibility(View.INVISIBLE);
        // Edge length for the toolbar icons, a thirtieth of the screen height. A 1920 px screen
        // gives 64 px square icons.
        int height = screenHeight / 30;

        textEffectsopen = (TextView) view.findViewById(R.id.textEffectsopen);
        add_text = (TextView) view.findViewById(R.id.add_text);
        text_imagerotate = (TextView) view.findViewById(R.id.text_imagerotate);

        effectsButtonBtn = (ImageView) view.findViewById(R.id.effectsfilter);
        effectsButtonBtn.getLayoutParams().height = height;
        effectsButtonBtn.getLayoutParams().width = height;
        effectsButtonBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activeFilter();

            }
        });
        contrastlayout = (LinearLayout) view
                .findViewById(R.id.contrastlayout);
        // Contrast, hue, sepia, sharpness and saturation each have a label layout and an icon
        // wired to the same steps. Each highlights itself and opens GPUImageFilterTools' dialog
        // with its index (0 contrast, 1 hue, 3 sepia, 4 sharpness, 5 saturation here). When the
        // user chooses, the chosen filter becomes the seek bar's target.
        contrastlayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activeContrst();
                GPUImageFilterTools.showDialog(getActivity(),
                        0,
                        new GPUImageFilterTools.OnGpuImageFilterChosenListener() {

                            @Override
                            public void onGpuImageFilterChosenListener(
                                    final GPUImageFilter filter) {
                                // switchFilterTo records the chosen filter as the seek bar target
                                // and restores that adjustment's saved thumb position. The picture
                                // itself changes only when the seek bar is released.
                                switchFilterTo(filter);
                                // The swap from the list to the seek bar runs only while the
                                // adjustment list is on screen. Both floating buttons are made
                                // unclickable during the slide, and the end callback of
                                // SlideToAbove makes them clickable again.
                                if (effectLinearLayout.getVisibility() == View.VISIBLE) {
                                    fab_close_effectfillter.setClickable(false);
                                    save_next_fab_btn.setClickable(false);
                                    SlideToAbove(seekbareffectlayout);
                                    SlideToDown(effectLinearLayout);
                                    // For contrast, the seek bar is made visible only inside this
                                    // branch. The other adjustments set it visible before the
                                    // check.
                                    seekbareffectlayout
                                            .setVisibility(View.VISIBLE);
                                }

                            }
                        });

            }
        });

        contrastbutton = (ImageView) view.findViewById(R.id.contrast);
        contrastbutton.getLayoutParams().height = height;
        contrastbutton.getLayoutParams().width = height;
        contrastbutton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activeContrst();
                GPUImageFilterTools.showDialog(getActivity(),
                        0,
                        new GPUImageFilterTools.OnGpuImageFilterChosenListener() {

                            @Override
                            public void onGpuImageFilterChosenListener(
                                    final GPUImageFilter filter) {
                                switchFilterTo(filter);
                                if (effectLinearLayout.getVisibility() == View.VISIBLE) {
                                    fab_close_effectfillter.setClickable(false);
                                    save_next_fab_btn.setClickable(false);
                                    SlideToAbove(seekbareffectlayout);
                                    SlideToDown(effectLinearLayout);
                                    seekbareffectlayout
                                            .setVisibility(View.VISIBLE);
                                }
                            }
                        });
            }
        });
        huelayout = (LinearLayout) view.findViewById(R.id.huelayout);
        // Hue label listener. It has the same steps as contrast but passes index 1 and shows the
        // seek bar before the visibility check.
        huelayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                activeHue();

                GPUImageFilterTools.showDialog(getActivity(),
                        1,
                        new GPUImageFilterTools.OnGpuImageFilterChosenListener() {
                            @Override
                            public void onGpuImageFilterChosenListener(
                                    final GPUImageFilter filter) {
                                switchFilterTo(filter);
                                seekbareffectlayout.setVisibility(View.VISIBLE);
                                if (effectLinearLayout.getVisibility() == View.VISIBLE) {
                                    fab_close_effectfillter.setClickable(false);
                                    save_next_fab_btn.setClickable(false);
                                    SlideToAbove(seekbareffectlayout);
                                    SlideToDown(effectLinearLayout);
                                }
                            }
                        });

            }
        });

        Huebutton = (ImageView) view.findViewById(R.id.hue);
        Huebutton.getLayoutParams().height = height;
        Huebutton.getLayoutParams().width = height;
        Huebutton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activeHue();

                GPUImageFilterTools.showDialog(getActivity(),
                        1,
                        new GPUImageFilterTools.OnGpuImageFilterChosenListener() {

                            @Override
                            public void onGpuImageFilterChosenListener(
                                    final GPUImageFilter filter) {
                                switchFilterTo(filter);
                                seekbareffectlayout.setVisibility(View.VISIBLE);
                                if (effectLinearLayout.getVisibility() == View.VISIBLE) {
                                    fab_close_effectfillter.setClickable(false);
                                    save_next_fab_btn.setClickable(false);
                                    SlideToAbove(seekbareffectlayout);
                                    SlideToDown(effectLinearLayout);
                                }
                            }
                        });
            }
        });

        stickerimage = (ImageView) view.findViewById(R.id.stickerimage);
        stickerimage.getLayoutParams().height = height;
        stickerimage.getLayoutParams().width = height;

        // Main-bar buttons are squares of 11% of the display height; 1920 * 0.110 truncates to 211
        // px.
        btnsticker = (LinearLayout) view.findViewById(R.id.btnsticker);
        btnsticker.getLayoutParams().width = (int) (displayHeight * 0.110);
        btnsticker.getLayoutParams().height = (int) (displayHeight * 0.110);
        btnsticker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activeSticker();
                try {

                    // Stickers need a network connection here; without one, only a toast appears.
                    // With a connection, the host's own showStickerFragment is called, picked by
                    // instanceof. A host of any other class gets no reaction.
                    if (isNetworkAvailable()) {
                        if (getActivity() instanceof ApplyStickerWithEffectsActivity) {
                            ((ApplyStickerWithEffectsActivity) getActivity()).showStickerFragment();
                        } else if (getActivity() instanceof BlurActivity) {
                            ((BlurActivity) getActivity()).showStickerFragment();
                        } else if (getActivity() instanceof SecondActivity) {
                            ((SecondActivity) getActivity()).showStickerFragment();
                        } else if (getActivity() instanceof CropBlur) {
                            ((CropBlur) getActivity()).showStickerFragment();
                        }
                    } else {
                        Toast.makeText(getActivity(), "Check internet connection", Toast.LENGTH_SHORT).show();
                    }
                } catch (java.lang.ClassCastException e) {
                    e.printStackTrace();
                }
            }
        });

        // Sepia label listener; it uses index 3 with the same steps as hue.
        sepialayout = (LinearLayout) view.findViewById(R.id.sepialayout);
        sepialayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activeSepia();

                GPUImageFilterTools.showDialog(getActivity(),
                        3,
                        new GPUImageFilterTools.OnGpuImageFilterChosenListener() {

                            @Override
                            public void onGpuImageFilterChosenListener(
                                    final GPUImageFilter filter) {
                                switchFilterTo(filter);
                                seekbareffectlayout.setVisibility(View.VISIBLE);
                                if (effectLinearLayout.getVisibility() == View.VISIBLE) {
                                    fab_close_effectfillter.setClickable(false);
                                    save_next_fab_btn.setClickable(false);
                                    SlideToAbove(seekbareffectlayout);
                                    SlideToDown(effectLinearLayout);
                                }
                            }
                        });

            }
        });

        Sepiabutton = (ImageView) view.findViewById(R.id.sepia);
        Sepiabutton.getLayoutParams().height = height;
        Sepiabutton.getLayoutParams().width = height;
        Sepiabutton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activeSepia();

                GPUImageFilterTools.showDialog(getActivity(),
                        3,
                        new GPUImageFilterTools.OnGpuImageFilterChosenListener() {

                            @Override
                            public void onGpuImageFilterChosenListener(
                                    final GPUImageFilter filter) {
                                switchFilterTo(filter);
                                seekbareffectlayout.setVisibility(View.VISIBLE);
                                if (effectLinearLayout.getVisibility() == View.VISIBLE) {
                                    fab_close_effectfillter.setClickable(false);
                                    save_next_fab_btn.setClickable(false);
                                    SlideToAbove(seekbareffectlayout);
                                    SlideToDown(effectLinearLayout);
                                }
                            }
                        });
            }
        });

        sharpnesslayout = (LinearLayout) view
                .findViewById(R.id.sharpnesslayout);
        // Sharpness label listener; it uses index 4 with the same steps.
        sharpnesslayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activeSharpness();

                GPUImageFilterTools.showDialog(getActivity(),
                        4,
                        new GPUImageFilterTools.OnGpuImageFilterChosenListener() {

                            @Override
                            public void onGpuImageFilterChosenListener(
                                    final GPUImageFilter filter) {
                                switchFilterTo(filter);
                                seekbareffectlayout.setVisibility(View.VISIBLE);
                                if (effectLinearLayout.getVisibility() == View.VISIBLE) {
                                    fab_close_effectfillter.setClickable(false);
                                    save_next_fab_btn.setClickable(false);
                                    SlideToAbove(seekbareffectlayout);
                                    SlideToDown(effectLinearLayout);
                                }
                            }
                        });

            }
        });
        Sharpenbutton = (ImageView) view.findViewById(R.id.sharpness);
        Sharpenbutton.getLayoutParams().height = height;
        Sharpenbutton.getLayoutParams().width = height;
        Sharpenbutton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                activeSharpness();

                GPUImageFilterTools.showDialog(getActivity(),
                        4,
                        new GPUImageFilterTools.OnGpuImageFilterChosenListener() {

                            @Override
                            public void onGpuImageFilterChosenListener(
                                    final GPUImageFilter filter) {
                                switchFilterTo(filter);
                                seekbareffectlayout.setVisibility(View.VISIBLE);
                                if (effectLinearLayout.getVisibility() == View.VISIBLE) {
                                    fab_close_effectfillter.setClickable(false);
                                    save_next_fab_btn.setClickable(false);
                                    SlideToAbove(seekbareffectlayout);
                                    SlideToDown(effectLinearLayout);
                                }
                            }
                        });

            }
        });
        saturationlayout = (LinearLayout) view
                .findViewById(R.id.saturationlayout);
        // Saturation label listener; it uses index 5 with the same steps.
        saturationlayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activeSaturation();

                GPUImageFilterTools.showDialog(getActivity(),
                        5,
                        new GPUImageFilterTools.OnGpuImageFilterChosenListener() {

                            @Override
                            public void onGpuImageFilterChosenListener(
                                    final GPUImageFilter filter) {
                                switchFilterTo(filter);
                                seekbareffectlayout.setVisibility(View.VISIBLE);
                                if (effectLinearLayout.getVisibility() == View.VISIBLE) {
                                    fab_close_effectfillter.setClickable(false);
                                    save_next_fab_btn.setClickable(false);
                                    SlideToAbove(seekbareffectlayout);
                                    SlideToDown(effectLinearLayout);
                                }
                            }
                        });

            }
        });
        Saturationbutton = (ImageView) view.findViewById(R.id.saturation);
        Saturationbutton.getLayoutParams().height = height;
        Saturationbutton.getLayoutParams().width = height;
        Saturationbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activeSaturation();

                GPUImageFilterTools.showDialog(getActivity(),
                        5,
                        new GPUImageFilterTools.OnGpuImageFilterChosenListener() {

                            @Override
                            public void onGpuImageFilterChosenListener(
                                    final GPUImageFilter filter) {
                                switchFilterTo(filter);
                                seekbareffectlayout.setVisibility(View.VISIBLE);
                                if (effectLinearLayout.getVisibility() == View.VISIBLE) {
                                    fab_close_effectfillter.setClickable(false);
                                    save_next_fab_btn.setClickable(false);
                                    SlideToAbove(seekbareffectlayout);
                                    SlideToDown(effectLinearLayout);
                                }
                            }
                        });

            }
        });
        // Main ImageView showing resultBitmap. Its measured size feeds frameWidth and frameHeight,
        // and the size of the picture drawn in it decides frame1's size.
        rlSelectedFrame = (ImageView) view
                .findViewById(R.id.rlSelectedFrameEffect);
        seekBarsam = (SeekBar) view.findViewById(R.id.seekBarsam);
        // Only the release is handled, so dragging the thumb does no work and there is one full
        // re-render per release.
        seekBarsam.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Progress runs from 0 to 100. The branch whose name appears in the current
                // filter's toString text decides which parameter changes, and Brightness is tested
                // first. Example: progress 75 with Contrast gives 0 + 2 * 75 / 100 = 1.5.
                int progress = seekBar.getProgress();
                // If no adjustment has been chosen yet, no value changes, but the picture is still
                // re-rendered with the stored values.
                if (mFilter != null) {
                    if (mFilter.toString().contains("Brightness")) {
                        brightnessseekvalue = progressToRange(progress, -0.1f, 1f);
                        brightnessprogress = progress;
                    } else if (mFilter.toString().contains("Contrast")) {
                        contrastseekvale = progressToRange(progress, 0f, 2f);
                        contrastprogress = progress;
                    } else if (mFilter.toString().contains("Hue")) {
                        hueseekvale = progressToRange(progress, 0f, 90f);
                        hueprogress = progress;
                    } else if (mFilter.toString().contains("Sepia")) {
                        sepiaseekvalue = progressToRange(progress, 0f, 1f);
                        sepiaprogress = progress;
                    } else if (mFilter.toString().contains("Sharpen")) {
                        sharpnessseekvalue = progressToRange(progress, -4f, 4f);
                        sharpenprogress = progress;
                    } else if (mFilter.toString().contains("Saturation")) {
                        saturationseekvalue = progressToRange(progress, 0f, 2f);
                        saturationprogress = progress;
                    } else if (mFilter.toString().contains("Vignette")) {
                        vegnetteseekvalue = progressToRange(progress, 0f, 1f);
                    }
                }
                // All six adjustments are rebuilt from the stored values every time, in this
                // order, so earlier changes to the other adjustments survive while one is being
                // tuned.
                GPUImageFilterGroup filter = new GPUImageFilterGroup();
                filter.addFilter(new GPUImageContrastFilter(contrastseekvale));
                filter.addFilter(new GPUImageBrightnessFilter(brightnessseekvalue));
                filter.addFilter(new GPUImageHueFilter(hueseekvale));
                filter.addFilter(new GPUImageSepiaFilter(sepiaseekvalue));
                filter.addFilter(new GPUImageSharpenFilter(sharpnessseekvalue));
                filter.addFilter(new GPUImageSaturationFilter(saturationseekvalue));

                Bitmap sourceBitmap;
                // A saved crop (imagepathCrop) takes precedence and is used without rotation.
                // Otherwise the file at sourceImagePath is reloaded and turned by angleCount
                // quarter turns, so angleCount 3 gives 270 degrees.
                if (imagepathCrop != null) {
                    sourceBitmap = getResizedOriginalBitmap(imagepathCrop);
                } else {
                    Bitmap bitmap = getResizedOriginalBitmap(sourceImagePath);
                    sourceBitmap = imageRotate(angleCount * 90, bitmap);
                }
                // Renders with the GPUImage that switchFilterTo created. The adjusted output
                // becomes the input of the preset pass below.
                gpuImage.setImage(sourceBitmap);
                gpuImage.setFilter(filter);
                gpuImage.requestRender();
                Bitmap renderedBitmap = gpuImage.getBitmapWithFilterApplied(sourceBitmap);
                // When a preset from the effects gallery is active (presetFilter), it is applied on
                // top of the adjusted result. The preset always comes after the adjustments.
                if (presetFilter != null) {
                    gpuImage.setImage(renderedBitmap);
                    gpuImage.setFilter(presetFilter);
                    gpuImage.requestRender();
                }
                // The previous result is recycled before the newly rendered bitmap takes its
                // place.
                if (resultBitmap != null) {
                    resultBitmap.recycle();
                    resultBitmap = null;
                }
                resultBitmap = presetFilter != null ? gpuImage.getBitmapWithFilterApplied(renderedBitmap) : renderedBitmap;
                rlSelectedFrame.setImageBitmap(null);
                rlSelectedFrame.setImageBitmap(resultBitmap);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

        });

        // Waits for the first layout so that the ImageView has a measured size. The listener
        // removes itself so it runs once.
        vto = rlSelectedFrame.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                rlSelectedFrame.getViewTreeObserver()
                        .removeOnGlobalLayoutListener(this);
                frameWidth = rlSelectedFrame.getMeasuredWidth();
                frameHeight = rlSelectedFrame.getMeasuredHeight();
                // The image at sourceImagePath is loaded only here, after frameWidth and
                // frameHeight are known, because setWaterMark divides by those values and
                // positions against them.
                verifyImagePath(sourceImagePath);
            }
        });

        effectsImageView = (ImageView) view.findViewById(R.id.effectsimage);
        effectsImageView.getLayoutParams().width = height;
        effectsImageView.getLayoutParams().height = height;
        effectsImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activeEffect();
            }
        });

        effectsTextView = (TextView) view.findViewById(R.id.textEffects);
        text_water_mrk = (TextView) view.findViewById(R.id.text_water_mrk);
        image_water_mrk = (ImageView) view.findViewById(R.id.image_water_mrk);
        image_water_mrk.getLayoutParams().width = height;
        image_water_mrk.getLayoutParams().height = height;
        deleteImageView = (ImageView) view.findViewById(R.id.deleteimage);
        deleteTextView = (TextView) view.findViewById(R.id.text_delete);
        deleteImageView.getLayoutParams().width = height;
        deleteImageView.getLayoutParams().height = height;
        effectsLayout = (LinearLayout) view.findViewById(R.id.effectsLayout);
        effectsLayout.setVisibility(View.GONE);
        backgroundlayout = (LinearLayout) view.findViewById(R.id.bg_Layout);
        backgroundlayout.setVisibility(View.GONE);
        cardview = (RelativeLayout) view.findViewById(R.id.cardview_);
        // The picture card takes the full width and three quarters of the height; for 1920 px that
        // is 1920 - 480 = 1440 px.
        cardview.getLayoutParams().width = screenWidth;
        cardview.getLayoutParams().height = screenHeight - screenHeight / 4;
        water_mark_img = (ImageView) view.findViewById(R.id.water_mark_img);
        // The preview overlay starts with the first watermark, which matches selectedWaterMark's
        // default of 0.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), waterMarkS[0]);
        water_mark_img.setImageBitmap(bitmap);
        bottomlayout = (LinearLayout) view.findViewById(R.id.mainbottomlayout);
        // The main bar is a sixth of the screen high. cardviewBottom below uses displayHeight /
        // 5.7; for 1920 px that truncates to 336 px.
        bottomlayout.getLayoutParams().height = (int) (screenHeight / 6f);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.subbottomlayout);
        // subbottomlayout slides in from 150 px to the left once, when the screen is built.
        SlideToLeft(layout);
        cardviewBottom = (RelativeLayout) view.findViewById(R.id.cardviewBottom);
        cardviewBottom.getLayoutParams().height = (int) (displayHeight / 5.7);
        bottomlayout1_card = (CardView) view.findViewById(R.id.bottomlayout1_card);
        bottomlayout1 = (LinearLayout) view.findViewById(R.id.bottomlayout1_);
        ViewGroup.LayoutParams params2 = bottomlayout1.getLayoutParams();
        params2.height = displayHeight / 6;
        bottomlayout1.setVisibility(View.INVISIBLE);
        bottomlayout1_card.setVisibility(View.INVISIBLE);
        effectsButton = (LinearLayout) view.findViewById(R.id.btnEffects);
        effectsButton.getLayoutParams().width = (int) (displayHeight * 0.110);
        effectsButton.getLayoutParams().height = (int) (displayHeight * 0.110);
        // Presets are offered only from API 18 (JELLY_BEAN_MR2) onwards. Below that, the button is
        // removed from the layout with GONE.
        if (versionint < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            effectsButton.setVisibility(View.GONE);
        }
        effectsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activeEffect();

            }
        });
        // Opens the adjustment list, like the small effects icon does.
        btnEffectsopen = (LinearLayout) view.findViewById(R.id.btnEffectsopen);
        btnEffectsopen.getLayoutParams().width = (int) (displayHeight * 0.110);
        btnEffectsopen.getLayoutParams().height = (int) (displayHeight * 0.110);
        btnEffectsopen.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activeFilter();
            }
        });
        btn_water_mrk = (LinearLayout) view.findViewById(R.id.btn_water_mrk);
        // Only the height of the watermark button is set here; its width comes from the layout.
        btn_water_mrk.getLayoutParams().height = (int) (displayHeight * 0.110);
        btn_water_mrk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activeWatermark();
            }

        });
        textlayout = (LinearLayout) view.findViewById(R.id.addtextlayout);
        textlayout.getLayoutParams().width = (int) (displayHeight * 0.110);
        textlayout.getLayoutParams().height = (int) (displayHeight * 0.110);
        // Saves the current result into AppUtils.FOLDER_NAME so the text editor can open it by
        // URI. It then waits for request code 2, whose imagepath extra onActivityResult loads as
        // the new source.
        textlayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activeAddtext();

                shareimage_sharekit(AppUtils.FOLDER_NAME, resultBitmap);
                Intent intent = new Intent(getActivity(),
                        TextImageEditScreen.class);
                intent.setData(share_imageuri);
                startActivityForResult(intent, 2);
            }
        });
        deleteButton = (LinearLayout) view.findViewById(R.id.btndelete);
        deleteButton.getLayoutParams().width = (int) (displayHeight * 0.110);
        deleteButton.getLayoutParams().height = (int) (displayHeight * 0.110);
        // Asks for confirmation. YES finishes the host activity and drops the edits; NO only
        // closes the dialog.
        deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                deactiveAll();
                callAllertToExit();

            }
        });


        rotateButton = (ImageView) view.findViewById(R.id.imagerotateimage);

        rotateButton.getLayoutParams().width = height;
        rotateButton.getLayoutParams().height = height;
        // Each tap turns the shown result a further 90 degrees. Setting angleRotate first makes
        // imageRotate count the turn, so later re-renders from the file come out in the same
        // orientation.
        rotateButton.setOnClickListener(new View.OnClickListener() {

            // Step angle for this listener. Each rotate handler keeps its own copy and never
            // changes it.
            int rotation_v = 90;

            @Override
            public void onClick(View v) {

                angleRotate = true;
                imageRotate(rotation_v, resultBitmap);
                activerotate();
            }
        });
        addtext = (ImageView) view.findViewById(R.id.addtext);
        addtext.getLayoutParams().height = height;
        addtext.getLayoutParams().width = height;
        // Same flow as the text layout above: save the current result, then open the text editor
        // under request code 2.
        addtext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activeAddtext();

                shareimage_sharekit(AppUtils.FOLDER_NAME, resultBitmap);
                Intent intent = new Intent(getActivity(),
                        TextImageEditScreen.class);
                intent.setData(share_imageuri);
                startActivityForResult(intent, 2);
            }
        });

        // The current result is saved the way the text button saves it, and the host opens
        // MirrorClass on it; the mirrored picture returns under request code 9.
        view.findViewById(R.id.btnmirror).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The host must implement LaunchMirrorclass, or this cast throws
                // ClassCastException.
                activeMirror();
                ((LaunchMirrorclass) getActivity()).launchMirrorClass(shareimage_sharekit(AppUtils.FOLDER_NAME, resultBitmap));
            }
        });

        imagerotatelayout = (LinearLayout) view.findViewById(R.id.imagerotatelayout);
        imagerotatelayout.getLayoutParams().width = (int) (displayHeight * 0.110);
        imagerotatelayout.getLayoutParams().height = (int) (displayHeight * 0.110);
        // Same rotate handling as rotateButton, attached to the surrounding layout.
        imagerotatelayout.setOnClickListener(new View.OnClickListener() {

            int rotation_v = 90;

            @Override
            public void onClick(View v) {

                angleRotate = true;
                imageRotate(rotation_v, resultBitmap);
                activerotate();
            }
        });

        save_next_fab_btn = (FloatingActionButton) view.findViewById(R.id.effect_save_next_fab_btn);
        // Handled by this fragment's onClick, which saves the finished picture.
        save_next_fab_btn.setOnClickListener(this);

        fab_close_effectfillter = (FloatingActionButton) view.findViewById(R.id.fab_close_effectfillter);
        // Hidden until a panel opens. activeFilter, activeEffect and activeWatermark show it
        // together with their panels.
        fab_close_effectfillter.setVisibility(View.INVISIBLE);
        fab_close_effectfillter.setOnClickListener(new View.OnClickListener() {

            // Steps back one level. If the adjustment list is open, it returns to the main bar and
            // brings back the save button. If the seek bar is open, it returns to the adjustment
            // list. Otherwise it closes the preset or watermark panel and restores the main card
            // and save button.
            @Override
            public void onClick(View v) {
                if (effectLinearLayout.getVisibility() == View.VISIBLE) {
                    SlideToDown(effectLinearLayout);
                    SlideToAbove(bottomlayout);
                    save_next_fab_btn.setVisibility(View.VISIBLE);
                    fab_close_effectfillter.setVisibility(View.INVISIBLE);
                } else if (seekbareffectlayout.getVisibility() == View.VISIBLE) {
                    SlideToDown(seekbareffectlayout);
                    SlideToAbove(effectLinearLayout);
                    effectLinearLayout.setVisibility(View.VISIBLE);
                } else {
                    backgroundlayout.setVisibility(View.GONE);
                    effectsLayout.setVisibility(View.GONE);
                    fab_close_effectfillter.setVisibility(View.INVISIBLE);
                    cardviewBottom.setVisibility(View.VISIBLE);
                    save_next_fab_btn.setVisibility(View.VISIBLE);
                    bottomlayout1.setVisibility(View.INVISIBLE);
                    bottomlayout1_card.setVisibility(View.INVISIBLE);
                }
            }
        });
        effectsGallery = (Gallery) view.findViewById(R.id.effectsGallery);
        effectsGallery.setAdapter(new EffectsAdapter(getActivity()));
        // The gallery starts centred on position 2, but nothing is applied until an item is
        // tapped.
        effectsGallery.setSelection(2);
        effectsGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                // Ignore further taps until the delay has passed
                if (isTimer) {
                    // Only an accepted tap starts ApplyEffectsTask, and the Timer thread sets the
                    // flag back after delay milliseconds. For example, taps 300 ms and 800 ms
                    // after an accepted tap are dropped, and one at 950 ms is taken.
                    isTimer = false;
                    new Timer().schedule(
                            new TimerTask() {
                                @Override
                                public void run() {
                                    isTimer = true;
                                }
                            },
                            delay
                    );
                    // The gallery position goes to the background task, and applyEffects maps it
                    // to a preset.
                    new EffectFragment.ApplyEffectsTask().execute(new Integer(position));
                }
            }

        });

        backgroundGallery = (Gallery) view.findViewById(R.id.bg_Gallery);
        backgroundGallery.setAdapter(new WaterMarkAdapter(getActivity()));
        backgroundGallery.setSelection(2);
        backgroundGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Only the preview changes here; the chosen watermark is stamped into the picture
                // when saving.
                selectedWaterMark = position;
                water_mark_img.setImageBitmap(BitmapFactory.decodeResource(getResources(), waterMarkS[position]));
            }
        });
    }

    /**
     * Cached child views of one gallery cell, stored as the cell's tag so a recycled cell skips
     * findViewById.
     */
    class ViewHolder {
        private ImageView filterIcon;
        private TextView filterTitle;
    }

    /**
     * Feeds the watermark gallery. Both the item and the id are the position itself, which the
     * click listener uses to index waterMarkS.
     */
    class WaterMarkAdapter extends BaseAdapter {
        Context ctx;

        public WaterMarkAdapter(Context c) {
            ctx = c;
        }

        public int getCount() {
            return waterMarkS.length;
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            EffectFragment.ViewHolder holder;
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.gallery_item_blur, null);
                holder = new EffectFragment.ViewHolder();
                holder.filterIcon = (ImageView) convertView
                        .findViewById(R.id.filterImage);
                // Cells are square, with the action bar height as their edge; with no
                // actionBarSize in the theme that edge is 0.
                holder.filterIcon.getLayoutParams().height = actionBarHeight;
                holder.filterIcon.getLayoutParams().width = actionBarHeight;
                holder.filterTitle = (TextView) convertView
                        .findViewById(R.id.filterTitle);
                convertView.setTag(holder);
            } else {
                holder = (EffectFragment.ViewHolder) convertView.getTag();
            }
            // A LightingColorFilter with a black multiply and a black add sets every colour
            // channel to 0 and keeps alpha, so each watermark shows as a black silhouette. It is
            // set as the background, and the title view is not filled.
            Drawable myDrawable = getResources().getDrawable(waterMarkS[position]);
            myDrawable.setColorFilter(new LightingColorFilter(Color.BLACK, Color.BLACK));
            holder.filterIcon.setBackground(myDrawable);
            return convertView;
        }
    }

    /**
     * Feeds the effects gallery from the parallel filters and filterNames arrays.
     */
    class EffectsAdapter extends BaseAdapter {
        Context ctx;

        public EffectsAdapter(Context c) {
            ctx = c;
        }

        public int getCount() {
            return filters.length;
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            EffectFragment.ViewHolder holder;
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.gallery_item_blur, null);
                holder = new EffectFragment.ViewHolder();
                holder.filterIcon = (ImageView) convertView
                        .findViewById(R.id.filterImage);
                holder.filterIcon.getLayoutParams().height = actionBarHeight;
                holder.filterIcon.getLayoutParams().width = actionBarHeight;
                holder.filterTitle = (TextView) convertView
                        .findViewById(R.id.filterTitle);
                convertView.setTag(holder);
            } else {
                holder = (EffectFragment.ViewHolder) convertView.getTag();
            }
            // The thumbnail and title come from the same index, which relies on both arrays
            // keeping the same length.
            holder.filterIcon.setImageResource(filters[position]);
            holder.filterTitle.setText(filterNames[position]);
            return convertView;
        }
    }

    /**
     * Puts a ClipArt holding bitmap into frame1, which is sized to the picture as drawn, so
     * stickers land in the layer captured on save. Tapping any sticker calls disableall on all
     * stickers.
     */
    public void addStickerToLayout(final Bitmap bitmap) {

        // Each sticker starts at the centre of the picture (frame1). Ids stay unique within this fragment instance.
        ClipArt drawsticker = new ClipArt(getActivity(), bitmap, frame1.getWidth() / 2, frame1.getHeight() / 2, true);
        frame1.addView(drawsticker);
        drawsticker.setId(nextStickerId++);
        drawsticker.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                disableall();

            }
        });
    }

    /**
     * True only when there is an active network and it reports connected. A null active network
     * counts as offline.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Slides view in from 150 px to the left over 2 seconds and makes it visible. The animation is
     * cleared at the end so the view rests at its layout position.
     */
    public void SlideToLeft(final View view) {
        TranslateAnimation animation = new TranslateAnimation(-150.0f, 0.0f,
                0.0f, 0.0f); // new
        // TranslateAnimation(xFrom,xTo, yFrom,yTo)
        animation.setDuration(2000); // animation duration
        animation.setFillAfter(true); // if fillAfter is true, the transformation
        // that this animation performed will persist when it is
        // finished.
        view.startAnimation(animation); // view is the object you want to apply
        // animation
        view.setVisibility(View.VISIBLE);

        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.clearAnimation();
            }
        });

    }

    /**
     * Lays out a throwaway TextView in a square half the display width wide and draws it onto a
     * canvas. A textColor of 0 is taken to mean white. The returned bitmap comes from the
     * TextView's drawing cache.
     */
    public Bitmap textAsBitmap(String text, float textSize, int textColor, Typeface typeface) {


        TextView tv = new TextView(getActivity());
        tv.setTextColor(Color.WHITE);
        tv.setTypeface(typeface);
        tv.setTextSize(textSize);
        tv.setTextColor(textColor == 0 ? Color.WHITE : textColor);
        Bitmap bitmap = Bitmap.createBitmap(displayWidth / 2, displayWidth / 2, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        tv.layout(0, 0, displayWidth / 2, displayWidth / 2);
        tv.draw(c);
        tv.setDrawingCacheEnabled(true);
        return tv.getDrawingCache();
    }

    public void callAllertToExit() {

        // YES finishes the host activity and NO only cancels the dialog. Both buttons are wired
        // below before create and show.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                getActivity());

        // set title
        alertDialogBuilder.setTitle("Are you sure?");
        // set dialog message
        alertDialogBuilder
                .setMessage("You will loose all of your changes!!")
                .setPositiveButton("YES",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                // if this button is clicked, just close
                                // the activity
                                getActivity().finish();
                            }
                        })
                .setNegativeButton("NO",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                // if this button is clicked, just close
                                // the dialog
                                dialog.cancel();
                            }
                        });
        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        // show alert
        alertDialog.show();
    }

    /**
     * Copies bmp1 and draws bmp2 in its bottom-right corner, 20 px in from both edges. Example: a
     * 1080 x 720 base and a 200 x 100 mark give x = 1080 - 220 = 860 and y = 720 - 120 = 600. A
     * mark bigger than the base gets negative coordinates and is clipped.
     */
    public Bitmap overlay(Bitmap bmp1, Bitmap bmp2) {

        Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), bmp1.getConfig());
        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(bmp1, new Matrix(), null);
        int x = bmp1.getWidth() - (bmp2.getWidth() + 20);
        int y = bmp1.getHeight() - (bmp2.getHeight() + 20);

        canvas.drawBitmap(bmp2, x, y, null);
        return bmOverlay;
    }

    /**
     * Turns a URI into a file path through the content resolver's DATA column. When the query
     * returns no cursor, the URI's own path is used instead.
     */
    private String getRealPathFromURI(Uri contentURI) {

        Cursor cursor = getActivity().getContentResolver().query(contentURI, null, null, null, null);
        String path;
        if (cursor == null) {
            path = contentURI.getPath();
        } else {
            // Reads only the first row, so the cursor needs at least one row that has a DATA
            // column.
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
            path = cursor.getString(idx);
            cursor.close();
        }
        return path;
    }

    /**
     * Saves imageBitmap through ScanFile under filename, passing 100, keeps its file URI in
     * share_imageuri and returns its path. If the saved file is missing, share_imageuri becomes
     * null and the returned imagepath still holds its earlier value.
     */
    private String shareimage_sharekit(String filename, Bitmap imageBitmap) {
        share_imageuri = null;
        scanFile = new ScanFile();
        String imagePath = scanFile
                .saveImageSdcard(getActivity(), filename, 100, imageBitmap);
        File imageFile = new File(imagePath);
        if (imageFile.exists()) {
            share_imageuri = Uri.fromFile(imageFile);
        } else {
            share_imageuri = null;
        }
        if (share_imageuri != null) {
            imagepath = getRealPathFromURI(share_imageuri);
        }
        System.gc();
        return imagepath;
    }

    /**
     * Sets imagepathCrop to the saved file's path, or to null when saving failed. Null makes
     * re-renders fall back to sourceImagePath.
     */
    private Uri saveimage_tocrop(String filename, Bitmap imageBitmap) {
        Uri cropUri;
        scanFile = new ScanFile();
        String imagePath = scanFile
                .saveImageSdcard(getActivity(), filename, 100, imageBitmap);
        File imageFile = new File(imagePath);
        if (imageFile.exists()) {
            cropUri = Uri.fromFile(imageFile);
        } else {
            cropUri = null;
        }
        imagepathCrop = cropUri != null ? getRealPathFromURI(cropUri) : null;
        System.gc();
        return cropUri;
    }

    /**
     * Enables or disables auto-rotation.
     * <p> This requires the app to hold the WRITE_SETTINGS permission
     */
    void setAutoOrientationEnabled(Context context, boolean enabled) {
        try {
            // Writes 1 to enable and 0 to disable. Any exception, such as one from lacking the
            // permission, is only logged.
            Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, enabled ? 1 : 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Slides view up from one view height below into place over 1 s. At the end it makes both
     * floating buttons clickable and pins the view to its parent's bottom with new RelativeLayout
     * params of its current size, so the parent must be a RelativeLayout.
     */
    public void SlideToAbove(final View view) {
        TranslateAnimation animation = new TranslateAnimation(0, 0,
                view.getHeight(), 0);
        animation.setDuration(1000);
        animation.setFillAfter(true);
        view.startAnimation(animation);
        view.setVisibility(View.VISIBLE);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                fab_close_effectfillter.setClickable(true);
                save_next_fab_btn.setClickable(true);
                view.clearAnimation();
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        view.getWidth(), view.getHeight());
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                view.setLayoutParams(params);
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }


    /**
     * Handles two request codes. CROP_PIC brings either a cropped bitmap in extras or a picked
     * image URI. Code 2 comes from the text editor with an imagepath extra. Each branch shows the
     * new bitmap and redoes the layout-dependent sizing once the ImageView has measured it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null intent skips this branch completely.
        if (requestCode == CROP_PIC && data != null) {
            // get the returned data
            Bundle extras = data.getExtras();
            // get the cropped bitmap

            if (extras != null) {
                if (resultBitmap != null) {
                    resultBitmap.recycle();
                    resultBitmap = null;
                }
                // The crop activity returns the bitmap in the data extra.
                resultBitmap = (Bitmap) extras.getParcelable("data");
                // Saving the crop sets imagepathCrop, which makes every later re-render start from
                // this cropped file instead of sourceImagePath.
                saveimage_tocrop(AppUtils.FOLDER_NAME, resultBitmap);

                rlSelectedFrame.setImageBitmap(null);
                rlSelectedFrame.setImageBitmap(resultBitmap);
                rlSelectedFrame.invalidate();
                vto = rlSelectedFrame.getViewTreeObserver();
                // Once the new bitmap is laid out, frame1 is resized to the on-screen image
                // rectangle and the watermark is repositioned. The listener removes itself so it
                // runs once.
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                        rlSelectedFrame.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        frameWidth = rlSelectedFrame.getMeasuredWidth();
                        frameHeight = rlSelectedFrame.getMeasuredHeight();

                        RectF drawableRect = new RectF();
                        drawableRect.right = rlSelectedFrame.getDrawable().getIntrinsicWidth();
                        drawableRect.bottom = rlSelectedFrame.getDrawable().getIntrinsicHeight();

                        Matrix m = rlSelectedFrame.getImageMatrix();
                        // Mapping the drawable bounds through the image matrix gives the size as
                        // drawn. A 2000 x 1000 bitmap under a 0.54 scale becomes 1080 x 540.
                        m.mapRect(drawableRect);

                        int actualWidth = (int) drawableRect.width();
                        int actualHeight = (int) drawableRect.height();

                        frame1.getLayoutParams().height = actualHeight;
                        frame1.getLayoutParams().width = actualWidth;


                        setWaterMark();
                    }
                });
            } else if (!data.toString().isEmpty()) {

                // With no extras, a data URI is read as a picked image. It is opened read-only and
                // decoded at full size.
                Uri selectedImage = data.getData();
                if (selectedImage != null) {
                    ParcelFileDescriptor parcelFileDescriptor;
                    try {
                        parcelFileDescriptor = getActivity().getContentResolver().openFileDescriptor(selectedImage, "r");
                        FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                        Bitmap bitmap_custom_image = BitmapFactory.decodeFileDescriptor(fileDescriptor);
                        rlSelectedFrame.setImageBitmap(null);
                        rlSelectedFrame.setImageBitmap(bitmap_custom_image);
                        rlSelectedFrame.invalidate();
                        vto = rlSelectedFrame.getViewTreeObserver();
                        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                rlSelectedFrame.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                frameWidth = rlSelectedFrame.getMeasuredWidth();
                                frameHeight = rlSelectedFrame.getMeasuredHeight();

                                // In this branch frame1 takes the whole ImageView size rather than
                                // the mapped image rectangle.
                                frame1.getLayoutParams().height = rlSelectedFrame.getMeasuredHeight();
                                frame1.getLayoutParams().width = rlSelectedFrame.getMeasuredWidth();

                                setWaterMark();
                            }
                        });
                        // The descriptor is closed after decoding. An IOException from opening or
                        // closing it is only logged.
                        parcelFileDescriptor.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Request code 2 comes from the text editor, which the text buttons start.
        if (requestCode == 2 && data != null) {
            String imagePath = data.getStringExtra("imagepath");
            if (imagePath != null) {
                sourceImagePath = imagePath;
                if (sourceImagePath != null) {
                    File file = new File(sourceImagePath);
                    // Nothing happens if the returned path does not point to an existing file.
                    if (file.exists()) {
                        // The returned file becomes sourceImagePath, the source for re-renders, and
                        // it is shown unrotated. The quarter-turn count restarts at 0 to match.
                        angleCount = 0;
                        // The returned file is decoded at full size and shown as the new result.
                        resultBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                        rlSelectedFrame.setImageBitmap(null);
                        rlSelectedFrame.setImageBitmap(resultBitmap);
                        rlSelectedFrame.invalidate();

                        vto = rlSelectedFrame.getViewTreeObserver();
                        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                rlSelectedFrame.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                frameWidth = rlSelectedFrame.getMeasuredWidth();
                                frameHeight = rlSelectedFrame.getMeasuredHeight();
                                setWaterMark();
                            }
                        });
                    }
                }
            }
        }
    }


    /**
     * Calls disableAll on each ClipArt child of frame1 and skips any other child. It runs on
     * background touches, on sticker taps and before saving.
     */
    public void disableall() {

        for (int i = 0; i < frame1.getChildCount(); i++) {
            View child = frame1.getChildAt(i);
            if (child instanceof ClipArt) {
                ((ClipArt) child).disableAll();
            }
        }
    }

    /**
     * Counterpart of SlideToAbove. It slides the view down by its own height over 1 s, then pins
     * its params to the bottom and hides it with GONE. It leaves the floating buttons'
     * clickability as it is.
     */
    public void SlideToDown(final View view) {
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0,
                view.getHeight());
        animation.setDuration(1000);
        animation.setFillAfter(true);
        view.startAnimation(animation);
        view.setVisibility(View.VISIBLE);

        animation.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                view.clearAnimation();
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        view.getWidth(), view.getHeight());
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                view.setLayoutParams(params);
                view.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Checks and shows the picture at imagePath. A null path gives a not-found toast, and a name
     * outside dontaccept's list gives a not-supported toast. Otherwise the file is decoded at full
     * size; after layout, frame1 is fitted to the drawn picture and resultBitmap is replaced.
     * Decode errors appear as a toast showing the exception text.
     */
    private void verifyImagePath(final String imagePath) {
        if (imagePath != null) {
            if (dontaccept(imagePath)) {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(getActivity(),
                                "This file is not supported 2..", Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // runOnUiThread runs the task at once when already on the UI thread,
                            // as it is when called from the layout listener.
                            File file = new File(imagePath);
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // inScaled false keeps the file's own pixel size instead of scaling it
                            // by screen density.
                            options.inScaled = false;
                            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                            FileInputStream fis = new FileInputStream(file);
                            final Bitmap bitmap_custom_image = BitmapFactory.decodeStream(fis, null, options);
                            fis.close();
                            rlSelectedFrame.setImageBitmap(bitmap_custom_image);
                            vto = rlSelectedFrame.getViewTreeObserver();
                            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    rlSelectedFrame.getViewTreeObserver()
                                            .removeOnGlobalLayoutListener(this);
                                    frameWidth = rlSelectedFrame.getMeasuredWidth();
                                    frameHeight = rlSelectedFrame.getMeasuredHeight();


                                    RectF drawableRect = new RectF();
                                    drawableRect.right = rlSelectedFrame.getDrawable().getIntrinsicWidth();
                                    drawableRect.bottom = rlSelectedFrame.getDrawable().getIntrinsicHeight();

                                    Matrix m = rlSelectedFrame.getImageMatrix();
                                    m.mapRect(drawableRect);

                                    int actualWidth = (int) drawableRect.width();
                                    int actualHeight = (int) drawableRect.height();

                                    frame1.getLayoutParams().height = actualHeight;
                                    frame1.getLayoutParams().width = actualWidth;

                                    setWaterMark();

                                    // A failed decode gives null. The toast then reports it, and
                                    // resultBitmap stays as it was.
                                    if (bitmap_custom_image != null) {

                                        // The old result is recycled only after the new decode has
                                        // succeeded.
                                        if (resultBitmap != null) {
                                            resultBitmap.recycle();
                                            resultBitmap = null;
                                        }
                                        resultBitmap = bitmap_custom_image;
                                        setWaterMark();
                                    } else {
                                        Toast.makeText(getActivity(), "Problem while loading image..", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });

                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), e.toString(),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        } else {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Toast.makeText(getActivity(), "image not found 7..",
                            Toast.LENGTH_SHORT).show();
                }
            });
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Lets the host show the save button again; it also calls the fragment's onResume directly.
     */
    public void onResumeblur(String imagePath) {
        super.onResume();
        save_next_fab_btn.setVisibility(View.VISIBLE);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    View view;

    /**
     * Saves the finished picture. The sticker layer of frame1 is captured, scaled to
     * resultBitmap's pixel size, drawn over it, stamped with the selected watermark and written to
     * AppUtils.FOLDER_NAME. The path then goes to the host through BacktoBlurWithfinalimage.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.effect_save_next_fab_btn: {

                disableall();
                frame1.refreshDrawableState();
                frame1.invalidate();
                // The drawing cache has to be enabled before getDrawingCache can hand back the
                // frame's pixels.
                frame1.setDrawingCacheEnabled(true);
                if (getActivity() instanceof ApplyStickerWithEffectsActivity || getActivity() instanceof BlurActivity) {
                    save_next_fab_btn.setVisibility(View.VISIBLE);
                }
                Bitmap screenBitmap = Bitmap.createBitmap(frame1.getDrawingCache());
                // Scaling maps the on-screen layer onto the full-size picture, so stickers keep
                // their relative places. A 1080 x 540 capture becomes 2000 x 1000 for a 2000 x
                // 1000 result.
                screenBitmap = Bitmap.createScaledBitmap(screenBitmap, resultBitmap.getWidth(), resultBitmap.getHeight(), false);

                Bitmap resultSticker = overlayBitmap(resultBitmap, screenBitmap);

                // overlay draws the watermark in the bottom-right corner, 20 px in, whatever spot
                // the preview water_mark_img had.
                Bitmap resultWatermark = overlay(resultSticker, BitmapFactory.decodeResource(getResources(), waterMarkS[selectedWaterMark]));

                // The final picture is saved the same way as for text and mirror. Its path is sent
                // to the host, or the previous imagepath if the save left no file.
                String finalImagePath = shareimage_sharekit(AppUtils.FOLDER_NAME, resultWatermark);

                ((BacktoBlurWithfinalimage) getActivity()).backtoblur(finalImagePath);
            }
            break;
        }
    }

    /**
     * Progress dialog shown while ApplyEffectsTask runs. setCancelable(false) keeps the back key
     * from closing it.
     */
    private void showEffectsDialog() {
        pDialog = new ProgressDialog(getActivity());
        pDialog.setTitle("Applying effects");
        pDialog.setMessage("please wait..");
        pDialog.setCanceledOnTouchOutside(true);
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        pDialog.show();
    }

    /**
     * Any failure while dismissing, including a dialog that was never created, is ignored.
     */
    private void dismissDialog() {
        try {
            pDialog.dismiss();
        } catch (Exception e) {

        }
    }


    /**
     * Runs applyEffects off the UI thread between showing and dismissing the progress dialog.
     * Afterwards it shows resultBitmap and enables the gallery.
     */
    class ApplyEffectsTask extends AsyncTask<Integer, Integer, Void> {

        int pos;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the UI thread before doInBackground, so the dialog is up before
            // the work starts.
            showEffectsDialog();
        }

        @Override
        protected Void doInBackground(Integer... params) {
            pos = params[0];
            applyEffects(pos);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            dismissDialog();
            // Back on the UI thread, the view shows whatever resultBitmap holds at this point.
            rlSelectedFrame.setImageBitmap(resultBitmap);
            effectsGallery.setEnabled(true);
        }
    }

    /**
     * Copies leftBitmap and draws rigthBitmap over it at the origin, without scaling. The caller
     * scales the layer to the same size first.
     */
    private Bitmap overlayBitmap(Bitmap leftBitmap, Bitmap rigthBitmap) {
        Bitmap bmOverlay = Bitmap.createBitmap(leftBitmap.getWidth(), leftBitmap.getHeight(), leftBitmap.getConfig());
        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(leftBitmap, new Matrix(), null);
        canvas.drawBitmap(rigthBitmap, new Matrix(), null);
        return bmOverlay;
    }


    /**
     * Host contract for the mirror button. It receives the path of the current result as saved to
     * disk.
     */
    public interface LaunchMirrorclass {

        public void launchMirrorClass(String imagepath);

    }

    /**
     * Host contract for the save button. It receives the path of the final picture.
     */
    public interface BacktoBlurWithfinalimage {

        public void backtoblur(String imagepath);

    }

    /**
     * Applies a gallery position. Position 0 clears presetFilter and renders only the six
     * adjustments into resultBitmap. Any other position asks GPUImageFilterTools for preset
     * position - 1 and passes it on to switchFilterToImage. An OutOfMemoryError while rendering is
     * caught and only logged.
     */
    public void applyEffects(int position) {
        try {
            if (position != 0) {
                // Tapping Amaro at position 2 requests preset 1, because position 0 is the
                // original.
                new GPUImageFilterTools().Applyeffects(position - 1, getActivity().getApplicationContext(),
                        new GPUImageFilterTools.OnGpuImageFilterChosenListener() {

                            @Override
                            public void onGpuImageFilterChosenListener(
                                    final GPUImageFilter filter) {
                                switchFilterToImage(filter);
                                gpuImage.requestRender();
                            }
                        });
            } else {
                this.presetFilter = null;
                GPUImageFilterGroup filter = new GPUImageFilterGroup();
                filter.addFilter(new GPUImageContrastFilter(contrastseekvale));
                filter.addFilter(new GPUImageBrightnessFilter(brightnessseekvalue));
                filter.addFilter(new GPUImageHueFilter(hueseekvale));
                filter.addFilter(new GPUImageSepiaFilter(sepiaseekvalue));
                filter.addFilter(new GPUImageSharpenFilter(sharpnessseekvalue));
                filter.addFilter(new GPUImageSaturationFilter(saturationseekvalue));

                Bitmap sourceBitmap;
                if (imagepathCrop != null) {
                    sourceBitmap = getResizedOriginalBitmap(imagepathCrop);
                } else {
                    Bitmap bitmap = getResizedOriginalBitmap(sourceImagePath);
                    sourceBitmap = imageRotate(angleCount * 90, bitmap);
                }
                // A fresh GPUImage replaces the shared one, so the next seek bar release renders
                // with this instance.
                gpuImage = new GPUImage(getActivity());
                gpuImage.setImage(sourceBitmap);
                gpuImage.setFilter(filter);
                gpuImage.requestRender();
                resultBitmap = gpuImage.getBitmapWithFilterApplied(sourceBitmap);
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

    }

    /**
     * Rotates bitmap by rotation_v degrees into resultBitmap, shows it, and after layout fits
     * frame1 and the watermark to it. A turn is counted only while angleRotate is set, and the
     * count wraps after 3: a fourth tap takes 3 to 4 and then back to 0. A null bitmap changes
     * nothing and returns the current resultBitmap.
     */
    public Bitmap imageRotate(int rotation_v, Bitmap bitmap) {
        if (bitmap != null) {
            if (angleRotate) {
                angleCount++;
            }
            angleRotate = false;
            if (angleCount > 3) {
                angleCount = 0;
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation_v);
            Bitmap sourceRotated = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);
            resultBitmap = Bitmap.createBitmap(sourceRotated, 0, 0, sourceRotated.getWidth(), sourceRotated.getHeight(), matrix, true);
            // The display work is posted to the UI thread because applyEffects can reach this
            // method from ApplyEffectsTask's background thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rlSelectedFrame.setImageBitmap(null);
                    rlSelectedFrame.setImageBitmap(resultBitmap);
                    rlSelectedFrame.invalidate();
                    vto = rlSelectedFrame.getViewTreeObserver();
                    vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            rlSelectedFrame.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            frameWidth = rlSelectedFrame.getMeasuredWidth();
                            frameHeight = rlSelectedFrame.getMeasuredHeight();

                            RectF drawableRect = new RectF();
                            drawableRect.right = rlSelectedFrame.getDrawable().getIntrinsicWidth();
                            drawableRect.bottom = rlSelectedFrame.getDrawable().getIntrinsicHeight();

                            Matrix m = rlSelectedFrame.getImageMatrix();
                            m.mapRect(drawableRect);

                            int actualWidth = (int) drawableRect.width();
                            int actualHeight = (int) drawableRect.height();

                            frame1.getLayoutParams().height = actualHeight;
                            frame1.getLayoutParams().width = actualWidth;
                            setWaterMark();
                        }
                    });
                }
            });
        }
        return resultBitmap;
    }


    //This method is to set the Watermark position on screen
    public void setWaterMark() {
        // Compares the drawable's own size with the measured frameWidth and frameHeight, so it
        // needs a drawable in rlSelectedFrame and a finished layout. Every caller runs it from a
        // global layout listener.
        int imageHeight = rlSelectedFrame.getDrawable().getIntrinsicHeight();
        int imageWidth = rlSelectedFrame.getDrawable().getIntrinsicWidth();

        // Scaled sizes worked out through integer percentages. newImageWidth is the width once the
        // height is stretched to frameHeight, and newImageHeight is the height once the width is
        // stretched to frameWidth. Example with a 1080 x 1440 frame and a 2000 x 1000 image: 440 *
        // 100 / 1000 = 44%, so the width is 2000 + 880 = 2880; -920 * 100 / 2000 = -46%, so the
        // height is 1000 - 460 = 540.
        int newImageWidth = (imageWidth + (((frameHeight - imageHeight) * 100) / imageHeight) * imageWidth / 100);
        int newImageHeight = (imageHeight + ((frameWidth - imageWidth) * 100 / imageWidth) * imageHeight / 100);
        int fittedHeight;
        int fittedWidth;

        // Picks the fit that stays inside the frame. If filling the width would overflow the
        // height, the image is height-bound: its horizontal extent is newImageWidth and its
        // vertical extent is the full height. Otherwise it is width-bound. In the example 540 is
        // not above 1440, so fittedWidth = 1080 and fittedHeight = 540.
        if (newImageHeight > frameHeight) {
            fittedWidth = newImageWidth;
            fittedHeight = frameHeight;
        } else {
            fittedWidth = frameWidth;
            fittedHeight = newImageHeight;
        }

        int halfFittedWidth = fittedWidth / 2;
        int halfFittedHeight = fittedHeight / 2;

        // Frame centre plus half the fitted size gives the right and bottom edges of the centred
        // picture. In the example that is 540 + 540 = 1080 and 270 + 720 = 990.
        int finalLeft = halfFittedWidth + frameWidth / 2;
        int finalTop = halfFittedHeight + frameHeight / 2;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), waterMarkS[0]);
        // The top-left margin puts the watermark's bottom-right corner 18 px inside those edges.
        // The offsets use the pixel size of the first watermark.
        params.setMargins(finalLeft - (bitmap.getWidth() + 18), finalTop - (bitmap.getHeight() + 18), 0, 0);
        water_mark_img.setLayoutParams(params);

    }

    /**
     * Measured size of rlSelectedFrame. Every global layout listener updates it before
     * setWaterMark reads it.
     */
    int frameWidth;
    int frameHeight;

    /**
     * Takes filter as the preset only when there is none yet or its class differs, so choosing the
     * same preset twice does nothing. Otherwise it posts a render: the source file is reloaded,
     * the six adjustments are applied, the preset is applied to that output, and the result is
     * stored in resultBitmap.
     */
    private void switchFilterToImage(final GPUImageFilter filter) {
        if (presetFilter == null
                || (filter != null && !presetFilter.getClass().equals(
                filter.getClass()))) {
            this.presetFilter = filter;
            // A fresh GPUImage becomes the shared instance used by later renders.
            gpuImage = new GPUImage(getActivity());
            gpuImage.setFilter(presetFilter);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    GPUImageFilterGroup filterGroup = new GPUImageFilterGroup();
                    filterGroup.addFilter(new GPUImageContrastFilter(contrastseekvale));
                    filterGroup.addFilter(new GPUImageBrightnessFilter(brightnessseekvalue));
                    filterGroup.addFilter(new GPUImageHueFilter(hueseekvale));
                    filterGroup.addFilter(new GPUImageSepiaFilter(sepiaseekvalue));
                    filterGroup.addFilter(new GPUImageSharpenFilter(sharpnessseekvalue));
                    filterGroup.addFilter(new GPUImageSaturationFilter(saturationseekvalue));

                    Bitmap sourceBitmap;
                    if (imagepathCrop != null) {
                        sourceBitmap = getResizedOriginalBitmap(imagepathCrop);
                    } else {
                        Bitmap bitmap = getResizedOriginalBitmap(sourceImagePath);
                        sourceBitmap = imageRotate(angleCount * 90, bitmap);
                    }

                    // In this runnable, the reload and both render passes run on the UI thread.
                    gpuImage.setImage(sourceBitmap);
                    gpuImage.setFilter(filterGroup);
                    gpuImage.requestRender();

                    Bitmap mergeBitmapReuse = gpuImage.getBitmapWithFilterApplied(sourceBitmap);

                    // The adjusted bitmap goes back in as the input of the preset pass, so the
                    // preset works on the adjusted picture.
                    gpuImage.setImage(mergeBitmapReuse);
                    gpuImage.setFilter(presetFilter);

                    gpuImage.requestRender();
                    resultBitmap = gpuImage.getBitmapWithFilterApplied(mergeBitmapReuse);

                }
            });
        }
    }

    /**
     * Makes filter the seek bar target only when none is set or the class differs. Choosing the
     * same adjustment again keeps mFilter and leaves the thumb where it is. On a change, the
     * shared GPUImage is replaced by an empty one and the seek bar jumps to that adjustment's
     * saved progress.
     */
    private void switchFilterTo(final GPUImageFilter filter) {
        if (mFilter == null
                || (filter != null && !mFilter.getClass().equals(
                filter.getClass()))) {
            this.mFilter = filter;
            gpuImage = null;
            gpuImage = new GPUImage(getActivity());
            gpuImage.deleteImage();
            gpuImage.setFilter(null);

            if (seekBarsam != null) {
                // Names are looked up in the filter's toString text. A filter whose text contains
                // none of these names leaves the thumb unchanged.
                if (mFilter.toString().contains("Contrast")) {
                    seekBarsam.setProgress(contrastprogress);
                } else if (mFilter.toString().contains("Hue")) {
                    seekBarsam.setProgress(hueprogress);
                } else if (mFilter.toString().contains("Brightness")) {
                    seekBarsam.setProgress(brightnessprogress);
                } else if (mFilter.toString().contains("Sepia")) {
                    seekBarsam.setProgress(sepiaprogress);
                } else if (mFilter.toString().contains("Sharpen")) {
                    seekBarsam.setProgress(sharpenprogress);
                } else if (mFilter.toString().contains("Saturation")) {
                    seekBarsam.setProgress(saturationprogress);
                } else if (mFilter.toString().contains("Vignette")) {
                    seekBarsam.setProgress(vignetteprogres);
                }

            }
        }

    }

    /**
     * Loads the file at full pixel size and upright. A bounds-only decode reads its width and
     * height, ImageLoader then loads it synchronously at that target size, and the result is
     * turned by the EXIF angle. Any exception, for example a missing file, returns null.
     */
    private Bitmap getResizedOriginalBitmap(String imagePath) {
        try {
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            bmOptions.inScaled = false;
            // inJustDecodeBounds fills outWidth and outHeight without allocating any pixels.
            bmOptions.inJustDecodeBounds = true;

            FileInputStream fis = new FileInputStream(imagePath);
            BitmapFactory.decodeStream(fis, null, bmOptions);
            fis.close();
            // The target size equals the file's own width and height.
            ImageSize targetSize = new ImageSize(bmOptions.outWidth, bmOptions.outHeight);

            Bitmap resizedBitmap = imageLoader.loadImageSync("file://" + imagePath, targetSize);
            Matrix matrix = new Matrix();
            matrix.postRotate(getImageOrientation(imagePath));
            return Bitmap.createBitmap(resizedBitmap, 0, 0, resizedBitmap.getWidth(), resizedBitmap.getHeight(), matrix, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Maps the EXIF orientation tag to 90, 180 or 270 degrees. A missing tag, any other value such
     * as a mirrored orientation, or an unreadable file gives 0.
     */
    private float getImageOrientation(String imagePath) {
        float angle = 0;
        try {
            ExifInterface ei = new ExifInterface(imagePath);
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    angle = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    angle = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    angle = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return angle;
    }

    /**
     * True when the path does not end in one of the listed extensions. The match is case-sensitive
     * and lists only the all-lower and all-upper forms, so photo.Jpg is rejected while photo.jpg
     * and photo.JPG pass.
     */
    private boolean dontaccept(String uri) {
        return !(uri.endsWith(".JPEG") || uri.endsWith(".jpeg")
                || uri.endsWith(".PNG") || uri.endsWith(".png")
                || uri.endsWith(".JPG") || uri.endsWith(".jpg")
                || uri.endsWith(".bmp") || uri.endsWith(".BMP"));
    }

    // Maps a 0..100 progress value linearly onto the range start..end
    protected float progressToRange(int progress, float start, float end) {
        // Example: progress 25 on -4..4 gives 8 * 25 / 100 - 4 = -2. Progress 0 and 100 give the
        // two ends of the range.
        float length = end - start;
        return length * progress / 100f + start;
    }

    /**
     * Reads the action bar height from the theme, reads the display size and sets up the
     * ImageLoader. onCreateView calls it once, before initViews.
     */
    void initViewFraSize() {
        tv = new TypedValue();
        if (getActivity().getTheme().resolveAttribute(
                android.R.attr.actionBarSize, tv, true)) {
            // complexToDimensionPixelSize turns the theme dimension into whole pixels for the
            // current density.
            actionBarHeight = TypedValue.complexToDimensionPixelSize(
                    tv.data, getResources().getDisplayMetrics());
        }
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay()
                .getMetrics(displaymetrics);
        displayWidth = displaymetrics.widthPixels;
        displayHeight = displaymetrics.heightPixels;
        imageLoaderinit();

    }

    /**
     * Sets up the shared ImageLoader singleton with memory and disk caching, a 50 MB disk cache, a
     * lowered thread priority and last-in-first-out task order. Failures are only logged, and
     * getResizedOriginalBitmap depends on this setup having succeeded.
     */
    void imageLoaderinit() {
        try {
            defaultOptions = new DisplayImageOptions.Builder()
                    .cacheOnDisk(true).cacheInMemory(true)
                    .showImageOnLoading(R.drawable.ic_stub)
                    .showImageForEmptyUri(R.drawable.ic_stub)
                    .showImageOnFail(R.drawable.ic_stub).build();
            // ImageLoader
            config = new ImageLoaderConfiguration.Builder(getActivity());
            config.threadPriority(Thread.NORM_PRIORITY - 2);
            config.denyCacheImageMultipleSizesInMemory();
            config.diskCacheSize(50 * 1024 * 1024); // 50 Mb
            config.tasksProcessingOrder(QueueProcessingType.LIFO);
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(config.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
