/*
 * Lets the user place text captions on an image passed in as the intent's data Uri, style the
 * selected caption, and return a flattened copy of the result. onCreate builds the screen through
 * initViews, decodes the input with getImage, then fills the color and font galleries. After that,
 * tagged buttons reach ButtonClick, which switches on each tag's integer value. Shared fields tie
 * the handlers together: tv stays null until a caption exists, and textViewId names the caption
 * that every font, color, alignment and seekbar change applies to; it is updated when a caption is
 * created or touched. The final done action renders f_layout, saves it and returns the saved path.
 */
package com.dalribex.blurphotoeditor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.alnoza.templates.Utils_Classes.AppUtils;
import com.dalribex.blurphotoeditor.utils.ScanFile;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * Must be started with a data Uri, because onCreate finishes at once without one. Every view whose
 * clicks are routed to ButtonClick needs a tag that parses to one of the int constants declared
 * below.
 */
public class TextImageEditScreen extends Activity {

    private ImageView mImageView = null;

    /**
     * Tag values matched in ButtonClick. All groups share one switch, so every value must differ
     * from every other (duplicate case labels would not compile). The 300, 500, 600, 700, 800 and
     * 900 ranges do nothing beyond keeping related buttons together.
     */
    private final int FONTCLICK = 300;
    private final int WATERMARK = 301;
    private final int DELETECLICK = 302;

    /**
     * Main toolbar tabs for the caption: font gallery, color gallery, alignment bar and adjustment
     * bar.
     */
    private final int TEXTCLICK = 600;
    private final int COLORCLICK = 601;

    /**
     * The three alignment buttons inside the alignment bar; each one sets the gravity of the
     * current caption and highlights itself.
     */
    private final int LEFTALIGNMENT = 901;
    private final int RIGHTALIGNMENT = 903;
    private final int CENTERALIGNMENT = 902;
    private final int ALIGNMENT = 602;
    private final int ADJUSTCLICK = 603;
    private final int FONTDELETECLICK = 604;
    /**
     * Re-edit button: removes the current caption and reopens the text entry panel so the caption
     * can be typed again.
     */
    private final int EDITTExT = 605;
    /**
     * OK and Cancel of the text entry panel. OK creates a caption; Cancel closes the whole screen.
     */
    private final int FONTOKCLICK = 701;
    private final int FONTCANCELCLICK = 702;

    /**
     * Sub-tabs of the adjustment bar. Each one shows exactly one of the four seekbars and hides
     * the other three.
     */
    private final int TEXTGAPCLICK = 801;
    private final int LINEGAPCLICK = 802;
    private final int OPACITYCLICK = 803;
    private final int SHADOWCLICK = 804;


    /**
     * Tag of the floating done button. It acts as a back button while any option panel is open,
     * and as save-and-return otherwise.
     */
    private final int FINALDONEBTN= 553;

    /**
     * Most recently created caption. Handlers use it only as an "a caption exists" test and then
     * look the caption to edit up by textViewId, so after several captions tv and the edited
     * caption can differ.
     */
    private LetterSpacingTextView tv;
    /**
     * Icon and label tints for the selected tab and for all other tabs, read from resources in
     * onCreate before any click handler can run.
     */
    int activeColor,deactiveColor;
    /**
     * Size of f_layout, captured each time a caption is created. MyOnTouch uses it as the drag
     * bounds, so both stay 0 until the first OK.
     */
    private int screenWidth, screenHeight;
    private LinearLayout mColorGalleryLayout,mAlignmentLayout;
    private LinearLayout eneterfontLayout, fontLayout,addeditedphoto;
    /**
     * mBitmap is the decoded input, or null if decoding failed. mFinalBitmap is f_layout's drawing
     * cache at save time, and callGc drops it again.
     */
    private Bitmap mBitmap = null, mFinalBitmap = null;

    /**
     * TagTextview counts the captions created so far and gives each caption its tag (1, 2, 3,
     * ...). textViewId starts at 1, so it already matches the first caption's tag before any touch
     * happens.
     */
    private int TagTextview = 0, textViewId = 1, TagImageView = 0;

    private LinearLayout.LayoutParams layoutParams;

    private Integer[] smallWatermarkGrids = {};
    TypedValue typedvalue;
    int actionBarHeight;
    /**
     * SDK level cached in onCreate; getImage uses it to pick how the input file is removed.
     */
    private int mCurrentApiVersion;

    private ImageView watermarkImageview;

    /**
     * f_layout holds the input image and every caption, and its drawing cache becomes the saved
     * output. layoutSecondFrame hosts the option panels.
     */
    private FrameLayout f_layout, layoutSecondFrame;
    private LinearLayout mWatermarkGalleryLayout,mAdjustmentLayout;
    private LinearLayout mTextStylesGalleryLayout;
    private FloatingActionButton doneBtn;
    private Button okBtn,cancelBtn;
    Dialog dialog;
    /**
     * Caption text input. It is shown with the default caption font, so the typed text previews as
     * the caption will look.
     */
    private EditText getTextFromEText;
    private InputMethodManager imm;
    String imagepath;


    ImageView btnfont,btncolor,btnalignment,btnadjusment,btnfontdelete,btnshadow,btnopacity,btnlinegap,btntextgap,btnleftalignment,btnrightalignment,btncenteralignment,edidttext;
    TextView textFont,textColor,textAlignment,textadjustment,textDelete,textgaptext,linegaptext,opacitytext,shadowtext;
    TextView lefttext,righttext,centertext;

    /**
     * setTextStyles relabels every button it builds, so only this array's length (10) matters.
     * Indices 0 to 9 each have their own branch in both the label setup and the click handler, so
     * a new entry also needs a branch in both places, or its button keeps this label and does
     * nothing.
     */
    private String[] smallTextStyleGrids =
            {"Sample 1",
                    "Sample 2",
                    "Sample 3",
                    "Sample 4",
                    "Sample 5",
                    "Sample 6",
                    "Sample 7",
                    "Sample 8",
                    "Sample 9",
                    "Sample 10"};

    /**
     * Static and overwritten every time a font asset is loaded, so it holds only the most recently
     * loaded typeface, shared by all instances of this activity.
     */
    private static Typeface externalFont;
    /**
     * Letter gap, line gap, opacity and shadow controls. The adjustment sub-tabs keep exactly one
     * of them visible at a time.
     */
    private SeekBar textgap_seekbar,linegap_seekbar,opacity_seekbar,shadow_seekbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_textimageeditscreen);
        // Hides the status bar for the whole editing session.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mCurrentApiVersion = Build.VERSION.SDK_INT;
        activeColor = getResources().getColor(R.color.green);
        deactiveColor = getResources().getColor(R.color.colorSecondaryText);

        if (getIntent().getData() != null) {
            initViews();
            getImage();
            if (mBitmap != null) {
                mImageView.setImageBitmap(mBitmap);
                setColorBackground();
                setTextStyles();
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    void initViews() {
        typedvalue = new TypedValue();
        // actionBarHeight stays 0 when the theme does not define the action bar size attribute.
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, typedvalue, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(
                    typedvalue.data, getResources().getDisplayMetrics());
        }

        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Pops up the keyboard right away, because the screen opens on the text entry panel and
        // expects a caption to be typed first.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int displayWidth = displayMetrics.widthPixels;
        int displayHeight = displayMetrics.heightPixels;
        // Icon side length as a share of screen height. For example, 1920 px / 30 gives 64 px
        // squares for every toolbar and sub-tab icon below.
        int param = displayHeight / 30;

        textgaptext=(TextView)findViewById(R.id.textgaptext);
        linegaptext=(TextView)findViewById(R.id.linegaptext);
        opacitytext=(TextView)findViewById(R.id.opacitytext);
        shadowtext=(TextView)findViewById(R.id.shadowtext);

        textFont=(TextView)findViewById(R.id.textFont);
        textColor=(TextView)findViewById(R.id.textColor);
        textAlignment=(TextView)findViewById(R.id.textAlignment);
        textadjustment=(TextView)findViewById(R.id.textadjustment);
        textDelete=(TextView)findViewById(R.id.textDelete);

        lefttext=(TextView)findViewById(R.id.lefttext);
        centertext=(TextView)findViewById(R.id.centertext);
        righttext=(TextView)findViewById(R.id.righttext);

        btnshadow = (ImageView) findViewById(R.id.btnshadow);
        btnshadow.getLayoutParams().height = param;
        btnshadow.getLayoutParams().width = param;
        btnopacity = (ImageView) findViewById(R.id.btnopacity);
        btnopacity.getLayoutParams().height = param;
        btnopacity.getLayoutParams().width = param;
        btnlinegap = (ImageView) findViewById(R.id.btnlinegap);
        btnlinegap.getLayoutParams().height = param;
        btnlinegap.getLayoutParams().width = param;
        btntextgap = (ImageView) findViewById(R.id.btntextgap);
        btntextgap.getLayoutParams().height = param;
        btntextgap.getLayoutParams().width = param;

        btnrightalignment=(ImageView)findViewById(R.id.btnrightalignment);
        btnrightalignment.getLayoutParams().height = param;
        btnrightalignment.getLayoutParams().width = param;
        btncenteralignment=(ImageView)findViewById(R.id.btncenteralignment);
        btncenteralignment.getLayoutParams().height = param;
        btncenteralignment.getLayoutParams().width = param;
        btnleftalignment=(ImageView)findViewById(R.id.btnleftalignment);
        btnleftalignment.getLayoutParams().height = param;
        btnleftalignment.getLayoutParams().width = param;

        btnfontdelete = (ImageView) findViewById(R.id.btnfontdelete);
        btnfontdelete.getLayoutParams().height = param;
        btnfontdelete.getLayoutParams().width = param;
        edidttext = (ImageView) findViewById(R.id.edidttext);
        edidttext.getLayoutParams().height = param;
        edidttext.getLayoutParams().width = param;

        LinearLayout layout_text=(LinearLayout)findViewById(R.id.layout_text);
        ViewGroup.LayoutParams params=layout_text.getLayoutParams();
        // Tab cell side is 11% of screen height, truncated by the int cast. For example, 1920 *
        // 0.11 = 211.2 becomes 211 px.
        int v=((int)(displayHeight*0.11));
        params.width=v;
        // params and getLayoutParams() return the same object, so width and height end up on one
        // LayoutParams. These edits run in onCreate, before the first layout pass, so they apply
        // without requestLayout.
        layout_text.getLayoutParams().height = v;

        btnfont = (ImageView) findViewById(R.id.btntext);
        btnfont.getLayoutParams().height = param;
        btnfont.getLayoutParams().width = param;
        btncolor = (ImageView) findViewById(R.id.btncolor);
        btncolor.getLayoutParams().height = param;
        btncolor.getLayoutParams().width = param;

        LinearLayout layout_color=(LinearLayout)findViewById(R.id.layout_color);
        layout_color.getLayoutParams().width=v;
        layout_color.getLayoutParams().height = v;

        LinearLayout layout_alignment=(LinearLayout)findViewById(R.id.layout_alignment);
        layout_alignment.getLayoutParams().width=v;
        layout_alignment.getLayoutParams().height = v;
        LinearLayout layout_adjusment=(LinearLayout)findViewById(R.id.layout_adjusment);
        layout_adjusment.getLayoutParams().width=v;
        layout_adjusment.getLayoutParams().height = v;
        LinearLayout layout_fontdelete=(LinearLayout)findViewById(R.id.layout_fontdelete);
        layout_fontdelete.getLayoutParams().width=v;
        layout_fontdelete.getLayoutParams().height = v;
        LinearLayout layout_edittext=(LinearLayout)findViewById(R.id.layout_edittext);
        layout_edittext.getLayoutParams().width=v;
        layout_edittext.getLayoutParams().height = v;


        btnalignment = (ImageView) findViewById(R.id.btnalignment);
        btnalignment.getLayoutParams().height = param;
        btnalignment.getLayoutParams().width = param;
        btnadjusment = (ImageView) findViewById(R.id.btnadjusment);
        btnadjusment.getLayoutParams().height = param;
        btnadjusment.getLayoutParams().width = param;

        LinearLayout bottombar = (LinearLayout) findViewById(R.id.bottombar);
        ViewGroup.LayoutParams lp = bottombar.getLayoutParams();
        // The bottom bar, the galleries and the adjustment panels all take one sixth of the screen
        // height, for example 320 px on a 1920 px display, so switching panels does not change the
        // bar height.
        lp.height = displayHeight / 6;


        layoutSecondFrame = (FrameLayout) findViewById(R.id.secondframelayout);
        mImageView = (ImageView) findViewById(R.id.frameImageview);

        //bottom bar
        fontLayout = (LinearLayout) findViewById(R.id.fontbar);
        fontLayout.setVisibility(View.VISIBLE);
        mColorGalleryLayout = (LinearLayout) findViewById(R.id.font_color_gallery);
        mColorGalleryLayout.getLayoutParams().height = displayHeight / 6;

        mWatermarkGalleryLayout = (LinearLayout) findViewById(R.id.watermarklayout);

        mTextStylesGalleryLayout = (LinearLayout) findViewById(R.id.font_style_gallery);
        mTextStylesGalleryLayout.getLayoutParams().height = displayHeight / 6;

        LinearLayout adjustbar = (LinearLayout) findViewById(R.id.adjustbar);
        adjustbar.getLayoutParams().height = displayHeight / 6;
        // The listener makes the bar clickable, so taps on its empty area are consumed there and
        // do not reach the views behind it.
        adjustbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });


        mAlignmentLayout=(LinearLayout)findViewById(R.id.alignmentbar);
        mAdjustmentLayout = (LinearLayout) findViewById(R.id.adjustlayout);
        mAdjustmentLayout.getLayoutParams().height = displayHeight / 6;



        textgap_seekbar=(SeekBar)findViewById(R.id.textgap_seekbar);
        linegap_seekbar=(SeekBar)findViewById(R.id.linegap_seekbar);
        // Only the letter gap bar starts visible, which matches the adjustment bar's first
        // sub-tab.
        linegap_seekbar.setVisibility(View.GONE);
        opacity_seekbar=(SeekBar)findViewById(R.id.opacity_seekbar);
        // Starts at 255, the opaque end of the 0 to 255 alpha value passed to onSetAlpha, so the
        // caption is fully visible until the bar is dragged.
        opacity_seekbar.setProgress(255);
        opacity_seekbar.setVisibility(View.GONE);
        shadow_seekbar=(SeekBar)findViewById(R.id.shadow_seekbar);
        shadow_seekbar.setVisibility(View.GONE);




        eneterfontLayout = (LinearLayout) findViewById(R.id.eneterfont);
        okBtn = (Button) findViewById(R.id.btnok);
        cancelBtn = (Button) findViewById(R.id.btncancel);
        getTextFromEText = (EditText) findViewById(R.id.writetext);

        // Default caption font, also used when OK creates a caption and when the font tab is
        // opened.
        externalFont = Typeface.createFromAsset(getApplicationContext().getAssets(), "framifyfonts/BebasNeue.otf");
        getTextFromEText.setTypeface(externalFont);
        addeditedphoto = (LinearLayout) findViewById(R.id.addeditedphoto);
        f_layout = (FrameLayout) findViewById(R.id.f_layout);


        watermarkImageview = (ImageView) findViewById(R.id.watermark);

        doneBtn = (FloatingActionButton) findViewById(R.id.textimageeditdoneBtn);
        // Hidden until the first caption is placed; the OK branch of ButtonClick makes it visible.
        doneBtn.setVisibility(View.INVISIBLE);

        // All four seekbar listeners follow the same pattern. They do nothing before a caption
        // exists (tv null), then apply the raw progress to whichever caption currently has tag
        // textViewId. Here the progress is used directly as the letter spacing.
        textgap_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (tv != null) {
                    LetterSpacingTextView textview = (LetterSpacingTextView) addeditedphoto.findViewWithTag(textViewId);
                    if (textview != null)
                        textview.setSpacing(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Progress is the line spacing multiplier with no added extra: 1 gives normal line height,
        // 2 doubles it, and 0 collapses the lines onto each other.
        linegap_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                if (tv != null) {
                    LetterSpacingTextView textview = (LetterSpacingTextView) addeditedphoto.findViewWithTag(textViewId);
                    if (textview != null)
                        textview.setLineSpacing(0, progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });



        // Passes the progress straight through as the caption's alpha. At 255 the caption is
        // opaque, and lower values fade it.
        opacity_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                if (tv != null) {
                    LetterSpacingTextView textview = (LetterSpacingTextView) addeditedphoto.findViewWithTag(textViewId);
                    if (textview != null)
                        textview.onSetAlpha(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        shadow_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                if (tv != null) {
                    try {
                        // Progress becomes the shadow blur radius, with zero x and y offset, so
                        // the dark gray shadow spreads evenly around the glyphs. A radius of 0
                        // removes the shadow. Any exception is only logged, so a failure leaves
                        // the caption unchanged instead of closing the screen.
                        LetterSpacingTextView textview = (LetterSpacingTextView) addeditedphoto.findViewWithTag(textViewId);
                        if (textview != null)

                            textview.setShadowLayer(progress,0,0, Color.DKGRAY);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });



        // Opening state: every option panel is hidden and only the font bar with the text entry
        // panel is shown, the same state the font button restores later.
        layoutSecondFrame.setVisibility(View.VISIBLE);
        mColorGalleryLayout.setVisibility(View.GONE);
        mWatermarkGalleryLayout.setVisibility(View.GONE);
        mTextStylesGalleryLayout.setVisibility(View.GONE);
        mAlignmentLayout.setVisibility(View.GONE);
        mAdjustmentLayout.setVisibility(View.GONE);
        fontLayout.setVisibility(View.VISIBLE);
        eneterfontLayout.setVisibility(View.VISIBLE);
        // Clears leftover text and composing state and resets the input background tint before the
        // keyboard is requested.
        getTextFromEText.requestFocus();
        getTextFromEText.setText("");
        getTextFromEText.clearComposingText();
        getTextFromEText.getBackground().clearColorFilter();
        // Requests the keyboard for the focused input on top of the earlier forced toggle.
        imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(getTextFromEText, InputMethodManager.SHOW_IMPLICIT);
    }


    /**
     * The four adjustment highlight methods each set the active icon and label color for one
     * sub-tab and reset the other three. They change only appearance, while ButtonClick switches
     * which seekbar is visible.
     */
    public void activeTextgap(){
        btntextgap.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.text_gapactive));
        btnlinegap.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.line_gap));
        btnopacity.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.opacity));
        btnshadow.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.shadow));
        textgaptext.setTextColor(activeColor);
        linegaptext.setTextColor(deactiveColor);
        opacitytext.setTextColor(deactiveColor);
        shadowtext.setTextColor(deactiveColor);
    }

    public void activeLinegap(){
        btntextgap.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.text_gap));
        btnlinegap.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.line_gapactive));
        btnopacity.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.opacity));
        btnshadow.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.shadow));
        textgaptext.setTextColor(deactiveColor);
        linegaptext.setTextColor(activeColor);
        opacitytext.setTextColor(deactiveColor);
        shadowtext.setTextColor(deactiveColor);
    }

    public void activeOpacity(){
        btntextgap.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.text_gap));
        btnlinegap.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.line_gap));
        btnopacity.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.opacityactive));
        btnshadow.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.shadow));
        textgaptext.setTextColor(deactiveColor);
        linegaptext.setTextColor(deactiveColor);
        opacitytext.setTextColor(activeColor);
        shadowtext.setTextColor(deactiveColor);
    }

    public void activeShadow(){
        btntextgap.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.text_gap));
        btnlinegap.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.line_gap));
        btnopacity.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.opacity));
        btnshadow.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.shadowactive));
        textgaptext.setTextColor(deactiveColor);
        linegaptext.setTextColor(deactiveColor);
        opacitytext.setTextColor(deactiveColor);
        shadowtext.setTextColor(activeColor);
    }

    /**
     * The three alignment highlight methods follow the same rule: the pressed button gets the
     * active icon and color and the other two are reset. The gravity change itself happens in
     * ButtonClick.
     */
    public void activeLeftAlignButton(){
        btnleftalignment.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.leftactive));
        btncenteralignment.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.center));
        btnrightalignment.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.right));
        lefttext.setTextColor(activeColor);
        centertext.setTextColor(deactiveColor);
        righttext.setTextColor(deactiveColor);

    }

    public void activecenterAlignButton(){
        btnleftalignment.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.left));
        btncenteralignment.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.centeractive));
        btnrightalignment.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.right));
        lefttext.setTextColor(deactiveColor);
        centertext.setTextColor(activeColor);
        righttext.setTextColor(deactiveColor);

    }

    public void activerightAlignButton(){
        btnleftalignment.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.left));
        btncenteralignment.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.center));
        btnrightalignment.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.rightactive));
        lefttext.setTextColor(deactiveColor);
        centertext.setTextColor(deactiveColor);
        righttext.setTextColor(activeColor);

    }

    /**
     * The five main-tab highlight methods each mark one tab active and reset the rest. The re-edit
     * icon is tinted separately in ButtonClick.
     */
    public void activeFont(){
        btnfont.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.fontactive));

        btncolor.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.brush));
        btnalignment.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.alignment));
        btnadjusment.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.adjust));
        btnfontdelete.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.delete));
        textFont.setTextColor(activeColor);
        textColor.setTextColor(deactiveColor);
        textAlignment.setTextColor(deactiveColor);
        textadjustment.setTextColor(deactiveColor);
        textDelete.setTextColor(deactiveColor);



    }

    public void activeColor(){
        btnfont.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.font));
        btncolor.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.brushactive));
        btnalignment.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.alignment));
        btnadjusment.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.adjust));
        btnfontdelete.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.delete));
        textFont.setTextColor(deactiveColor);
        textColor.setTextColor(activeColor);
        textAlignment.setTextColor(deactiveColor);
        textadjustment.setTextColor(deactiveColor);
        textDelete.setTextColor(deactiveColor);

    }

    public void activeAlignemen(){
        btnfont.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.font));
        btncolor.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.brush));
        btnalignment.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.alignmentactive));
        btnadjusment.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.adjust));
        btnfontdelete.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.delete));
        textFont.setTextColor(deactiveColor);
        textColor.setTextColor(deactiveColor);
        textAlignment.setTextColor(activeColor);
        textadjustment.setTextColor(deactiveColor);
        textDelete.setTextColor(deactiveColor);

    }

    public void activeAdjustment(){
        btnfont.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.font));
        btncolor.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.brush));
        btnalignment.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.alignment));
        btnadjusment.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.adjustactive));
        btnfontdelete.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.delete));
        textFont.setTextColor(deactiveColor);
        textColor.setTextColor(deactiveColor);
        textAlignment.setTextColor(deactiveColor);
        textadjustment.setTextColor(activeColor);
        textDelete.setTextColor(deactiveColor);

    }

    public void activeDelete(){
        btnfont.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.font));
        btncolor.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.brush));
        btnalignment.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.alignment));
        btnadjusment.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.adjust));
        btnfontdelete.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.deleteactive));
        textFont.setTextColor(deactiveColor);
        textColor.setTextColor(deactiveColor);
        textAlignment.setTextColor(deactiveColor);
        textadjustment.setTextColor(deactiveColor);
        textDelete.setTextColor(activeColor);

    }


    /**
     * Slides the view in from 150 px to the left of its place over two seconds. The view is made
     * visible at once, so it is drawn during the slide.
     */
    public void SlideToLeft(final View view) {
        TranslateAnimation animate = new TranslateAnimation(-150, 0, 0, 0);
        animate.setDuration(2000);
        // Keeps the end frame after the animation. Because the end offset is 0, clearing the
        // animation on finish leaves the view where it already appears.
        animate.setFillAfter(true);
        view.startAnimation(animate);
        view.setVisibility(View.VISIBLE);
        animate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }


    /**
     * Input Uri kept for later, so the save path and the leave dialog can delete the source file.
     */
    private Uri getimage_uri = null;



    /**
     * Decodes the input Uri into mBitmap. Any exception is swallowed, leaving mBitmap null, which
     * onCreate checks before filling the galleries. After a successful read, a backing file found
     * at the Uri's path is removed, so the input is consumed by this screen.
     */
    private void getImage() {
        try {
            Uri imageUri = getIntent().getData();
            if (imageUri != null) {
                getimage_uri = imageUri;
                // Decodes the whole image at full resolution through the content resolver; no
                // downsampling is applied.
                mBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
                if (mBitmap == null) {
                    Toast.makeText(getApplicationContext(), "in sufficient Memory",
                            Toast.LENGTH_SHORT).show();
                }
                // For a file Uri this is the real file path. For a content Uri it is the Uri's
                // path part, which normally names no file on disk, so exists() is false and
                // nothing is removed.
                File imageFile = new File(imageUri.getPath());
                if (imageFile.exists()) {
                    // From HONEYCOMB on, the file is removed through its media store entry; on
                    // older levels the file is deleted directly.
                    if (mCurrentApiVersion >= Build.VERSION_CODES.HONEYCOMB) {
                        deleteFileFromMediaStore(getApplicationContext().getContentResolver(),
                                imageFile);
                    } else {
                        imageFile.delete();
                    }

                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Deletes the rows of the external Files collection whose DATA column equals the file's path.
     * The canonical path is tried first because it resolves links and relative parts; the absolute
     * path is used when canonicalization throws.
     */
    private void deleteFileFromMediaStore(final ContentResolver contentResolver,
                                          final File file) {
        String canonicalPath;
        try {
            canonicalPath = file.getCanonicalPath();
        } catch (IOException e) {
            canonicalPath = file.getAbsolutePath();
        }
        final Uri uri = MediaStore.Files.getContentUri("external");
        final int result = contentResolver.delete(uri,
                MediaStore.Files.FileColumns.DATA + "=?", new String[] {canonicalPath});
        // Zero rows deleted means the index may hold the path in another form, so the absolute
        // path is retried, but only when it differs from the canonical one that already failed.
        if (result == 0) {
            final String absolutePath = file.getAbsolutePath();
            if (!absolutePath.equals(canonicalPath)) {
                contentResolver.delete(uri,
                        MediaStore.Files.FileColumns.DATA + "=?", new String[] {absolutePath});
            }
        }
    }

    /**
     * Central click handler. The tag must be present and numeric, otherwise the parse throws. Tab
     * cases update the highlight, switch the visible panel and turn the done icon into back; style
     * cases change only the caption with tag textViewId.
     */
    public void ButtonClick(View view) {
        // Tags are read from the view and parsed, so both String and Integer tags work as long as
        // their text is a number.
        int buttonTag = Integer.parseInt(view.getTag().toString());
        Log.i("TAG", "buttonTag = " + buttonTag);
        switch (buttonTag) {

            // Re-edit: removes the current caption from f_layout and reopens the text entry panel.
            // The OK that follows then creates a new caption with a new tag.
            case EDITTExT:
                btnfont.setColorFilter(deactiveColor);

                btncolor.setColorFilter(deactiveColor);
                btnalignment.setColorFilter(deactiveColor);
                btnadjusment.setColorFilter(deactiveColor);
                btnfontdelete.setColorFilter(deactiveColor);
                edidttext.setColorFilter(activeColor);
                if (tv != null) {
                    // Only TextView children of f_layout are compared. Tags are unique per
                    // caption, so at most one child matches textViewId.
                    for(int z=0;z<f_layout.getChildCount();z++){

                        if(f_layout.getChildAt(z) instanceof TextView){
                            Log.i("TAG", "tag: " + f_layout.getChildAt(z).getTag());
                            Log.i("TAG", "tv: " + tv);
                            Log.i("TAG", "textViewId: " + textViewId);

                            // The tag is an Integer set in the OK branch, and equals with the
                            // autoboxed textViewId compares values, not identity.
                            if(f_layout.getChildAt(z).getTag().equals(textViewId)){
                                f_layout.removeView(f_layout.getChildAt(z));
                                f_layout.invalidate();
                                doneBtn.setImageResource(R.drawable.imageblur_done);

                            }
                        }

                    }

                }
                // Shows the entry panel again and toggles the keyboard open for typing the
                // replacement text.
                eneterfontLayout.setVisibility(View.VISIBLE);
                InputMethodManager inputManager = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);

                inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                break;

            // The four sub-tab cases differ only in which highlight method runs and which seekbar
            // becomes visible; the caption is not touched until a bar is dragged.
            case TEXTGAPCLICK:
                activeTextgap();
                doneBtn.setImageResource(R.drawable.back);
                textgap_seekbar.setVisibility(View.VISIBLE);
                linegap_seekbar.setVisibility(View.GONE);
                opacity_seekbar.setVisibility(View.GONE);
                shadow_seekbar.setVisibility(View.GONE);
                break;

            case LINEGAPCLICK:
                activeLinegap();
                doneBtn.setImageResource(R.drawable.back);
                textgap_seekbar.setVisibility(View.GONE);
                linegap_seekbar.setVisibility(View.VISIBLE);
                opacity_seekbar.setVisibility(View.GONE);
                shadow_seekbar.setVisibility(View.GONE);
                break;
            case OPACITYCLICK:
                activeOpacity();
                doneBtn.setImageResource(R.drawable.back);
                textgap_seekbar.setVisibility(View.GONE);
                linegap_seekbar.setVisibility(View.GONE);
                opacity_seekbar.setVisibility(View.VISIBLE);
                shadow_seekbar.setVisibility(View.GONE);
                break;
            case SHADOWCLICK:
                activeShadow();
                doneBtn.setImageResource(R.drawable.back);
                textgap_seekbar.setVisibility(View.GONE);
                linegap_seekbar.setVisibility(View.GONE);
                opacity_seekbar.setVisibility(View.GONE);
                shadow_seekbar.setVisibility(View.VISIBLE);
                break;
            // Opens the font gallery and also resets the current caption to the default font right
            // away, before any gallery item is picked.
            case TEXTCLICK:
                activeFont();
                doneBtn.setImageResource(R.drawable.back);
                layoutSecondFrame.setVisibility(View.VISIBLE);
                mWatermarkGalleryLayout.setVisibility(View.GONE);
                mAlignmentLayout.setVisibility(View.GONE);
                mAdjustmentLayout.setVisibility(View.GONE);
                mColorGalleryLayout.setVisibility(View.GONE);
                mTextStylesGalleryLayout.setVisibility(View.VISIBLE);
                // A new Typeface is loaded from assets on each press instead of reusing
                // externalFont, which may hold whichever font was loaded last.
                if (tv != null) {
                    LetterSpacingTextView textview = (LetterSpacingTextView) addeditedphoto.findViewWithTag(textViewId);
                    externalFont = Typeface.createFromAsset(getApplicationContext().getAssets(), "framifyfonts/BebasNeue.otf");
                    if (textview != null) {
                        textview.setTypeface(externalFont);
                    }
                }
                break;
            // Color and alignment tabs only switch panels. The change itself happens when a swatch
            // or an alignment button is pressed.
            case COLORCLICK:
                activeColor();
                doneBtn.setImageResource(R.drawable.back);
                layoutSecondFrame.setVisibility(View.VISIBLE);
                mWatermarkGalleryLayout.setVisibility(View.GONE);
                mAlignmentLayout.setVisibility(View.GONE);
                mAdjustmentLayout.setVisibility(View.GONE);
                mTextStylesGalleryLayout.setVisibility(View.GONE);
                mColorGalleryLayout.setVisibility(View.VISIBLE);
                break;
            case ALIGNMENT:
                activeAlignemen();
                doneBtn.setImageResource(R.drawable.back);
                layoutSecondFrame.setVisibility(View.VISIBLE);

                mWatermarkGalleryLayout.setVisibility(View.GONE);
                mColorGalleryLayout.setVisibility(View.GONE);
                mTextStylesGalleryLayout.setVisibility(View.GONE);
                mAdjustmentLayout.setVisibility(View.GONE);
                mAlignmentLayout.setVisibility(View.VISIBLE);
                break;
            // Gravity aligns text inside the caption's own bounds. With WRAP_CONTENT width the
            // effect shows as shorter lines shifting within a multi-line caption, not as the
            // caption moving across the image.
            case RIGHTALIGNMENT:
                activerightAlignButton();
                doneBtn.setImageResource(R.drawable.back);
                if (tv != null) {
                    LetterSpacingTextView textview = (LetterSpacingTextView) addeditedphoto.findViewWithTag(textViewId);
                    if (textview != null) {
                        textview.setGravity(Gravity.RIGHT);

                    }
                }

                break;
            case LEFTALIGNMENT:
                activeLeftAlignButton();
                doneBtn.setImageResource(R.drawable.back);
                if (tv != null) {
                    LetterSpacingTextView textview = (LetterSpacingTextView) addeditedphoto.findViewWithTag(textViewId);
                    if (textview != null) {
                        textview.setGravity(Gravity.LEFT);

                    }
                }

                break;


            case CENTERALIGNMENT:
                activecenterAlignButton();
                doneBtn.setImageResource(R.drawable.back);
                if (tv != null) {
                    LetterSpacingTextView textview = (LetterSpacingTextView) addeditedphoto.findViewWithTag(textViewId);
                    if (textview != null) {
                        textview.setGravity(Gravity.CENTER);
                    }
                }
                break;

            // Opens the adjustment panel without changing which seekbar is shown, so the last
            // chosen sub-tab stays active.
            case ADJUSTCLICK:
                activeAdjustment();
                doneBtn.setImageResource(R.drawable.back);
                layoutSecondFrame.setVisibility(View.VISIBLE);
                mWatermarkGalleryLayout.setVisibility(View.GONE);
                mColorGalleryLayout.setVisibility(View.GONE);
                mTextStylesGalleryLayout.setVisibility(View.GONE);
                mAlignmentLayout.setVisibility(View.GONE);
                mAdjustmentLayout.setVisibility(View.VISIBLE);
                break;

            // Asks for confirmation; YES closes the screen and discards every caption.
            case FONTDELETECLICK:
                activeDelete();
                showAccessDialog();
                break;
            // Reopens the text entry panel for an additional caption. Unlike re-edit, the current
            // caption is kept, so OK adds a second one beside it.
            case FONTCLICK:
                btnfont.setColorFilter(activeColor);
                btncolor.setColorFilter(deactiveColor);
                btnalignment.setColorFilter(deactiveColor);
                btnadjusment.setColorFilter(deactiveColor);
                btnfontdelete.setColorFilter(deactiveColor);
                edidttext.setColorFilter(deactiveColor);
                doneBtn.setImageResource(R.drawable.back);

                layoutSecondFrame.setVisibility(View.VISIBLE);
                mWatermarkGalleryLayout.setVisibility(View.GONE);
                mColorGalleryLayout.setVisibility(View.GONE);
                mAlignmentLayout.setVisibility(View.GONE);
                mAdjustmentLayout.setVisibility(View.GONE);
                mTextStylesGalleryLayout.setVisibility(View.GONE);
                fontLayout.setVisibility(View.VISIBLE);
                eneterfontLayout.setVisibility(View.VISIBLE);
                // Same reset as at the end of initViews: focus, empty text, no composing span, no
                // background tint, then the keyboard.
                getTextFromEText.requestFocus();
                getTextFromEText.setText("");
                getTextFromEText.clearComposingText();
                getTextFromEText.getBackground().clearColorFilter();
                imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(getTextFromEText, InputMethodManager.SHOW_IMPLICIT);
                break;
            // Shows the watermark panel. The done button's back check does not include this panel,
            // so pressing done while it is open goes straight to saving.
            case WATERMARK:
                doneBtn.setImageResource(R.drawable.back);
                layoutSecondFrame.setVisibility(View.VISIBLE);
                mColorGalleryLayout.setVisibility(View.GONE);
                mTextStylesGalleryLayout.setVisibility(View.GONE);
                mAlignmentLayout.setVisibility(View.GONE);
                mAdjustmentLayout.setVisibility(View.GONE);
                mWatermarkGalleryLayout.setVisibility(View.VISIBLE);
                break;
            // Same confirmation as the caption delete, but without changing any tab highlight.
            case DELETECLICK:
                showAccessDialog();
                break;
            case FONTOKCLICK:
                // Count the characters that are not spaces
                String enteredText = getTextFromEText.getText().toString();
                int nonSpaceCount = 0;
                for (int c = 0; c < enteredText.length(); c++) {
                    if (enteredText.charAt(c) != ' ') {
                        nonSpaceCount++;
                    }
                }
                // Text made only of spaces, for example three spaces, counts 0 and is rejected
                // with a toast. Tabs and line breaks are not spaces, so they count as content.
                if (getTextFromEText.getText() != null && nonSpaceCount != 0) {
                    doneBtn.setVisibility(View.VISIBLE);
                    SlideToLeft(fontLayout);
                    imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getTextFromEText.getWindowToken(),0);
                    eneterfontLayout.setVisibility(View.GONE);

                    // f_layout has been laid out by the time OK can be pressed, so these sizes are
                    // real; they become the drag bounds in MyOnTouch.
                    screenWidth = f_layout.getWidth();
                    screenHeight = f_layout.getHeight();
                    Log.i("TAG", "ButtonClick: " + getTextFromEText.getText());
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.gravity = Gravity.CENTER;
                    // Each OK makes a new caption centered in the frame, and tv moves to it.
                    // Earlier captions stay in f_layout and can be selected again by touch.
                    tv = new LetterSpacingTextView(this);
                    tv.setLayoutParams(layoutParams);
                    Log.i("TAG", "ButtonClick: " + screenWidth);
                    // Caps the caption at the frame width, so long text wraps instead of running
                    // past the image edge. A caption that reaches this width can only be dragged
                    // vertically.
                    tv.setMaxWidth(screenWidth);

                    externalFont = Typeface.createFromAsset(getApplicationContext().getAssets(), "framifyfonts/BebasNeue.otf");
                    tv.setTypeface(externalFont);

                    tv.setText(getTextFromEText.getText());
                    // Pre-increment, so the first caption gets tag 1 and the next gets 2. Pointing
                    // textViewId at the new tag makes every following style change apply to the
                    // new caption.
                    TagTextview++;
                    tv.setTag(TagTextview);
                    textViewId = TagTextview;
                    // 60 sp, white and the default font are the starting style of every new
                    // caption, whatever was applied to the previous one.
                    tv.setTextSize(60);
                    tv.setTextColor(Color.WHITE);
                    // A fresh listener per caption; touching a caption both drags it and makes it
                    // the target of style changes.
                    tv.setOnTouchListener(new MyOnTouch());

                    f_layout.addView(tv);
                } else {
                    Toast.makeText(getApplicationContext(), "Please enter the text",
                            Toast.LENGTH_SHORT).show();
                }

                break;

            // Closes the keyboard and the screen without calling setResult, so the caller receives
            // RESULT_CANCELED.
            case FONTCANCELCLICK:
                imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getTextFromEText.getWindowToken(),0);
                eneterfontLayout.setVisibility(View.GONE);
                finish();
                break;


            // Two-step done. First press with any caption option panel or the entry panel open:
            // hide them and switch the icon back to done. Press with none open: render, save and
            // return.
            case FINALDONEBTN:

                if (layoutSecondFrame.getVisibility() == View.VISIBLE &&
                        (mColorGalleryLayout.getVisibility() == View.VISIBLE
                                || mAlignmentLayout.getVisibility()==View.VISIBLE
                                ||mAdjustmentLayout.getVisibility()==View.VISIBLE
                                || eneterfontLayout.getVisibility() == View.VISIBLE
                                || mTextStylesGalleryLayout.getVisibility() == View.VISIBLE
                )) {
                    mColorGalleryLayout.setVisibility(View.GONE);
                    mTextStylesGalleryLayout.setVisibility(View.GONE);
                    mAlignmentLayout.setVisibility(View.GONE);
                    mAdjustmentLayout.setVisibility(View.GONE);
                    eneterfontLayout.setVisibility(View.GONE);
                    doneBtn.setImageResource(R.drawable.imageblur_done);
                } else {
                    // The drawing cache of f_layout contains the image together with every
                    // caption, at the frame's on-screen size rather than the input's original
                    // resolution.
                    f_layout.setDrawingCacheEnabled(true);
                    mFinalBitmap = f_layout.getDrawingCache();

                    // Saved at quality 100 into the temp folder. The path travels back in the
                    // launching intent under the "imagepath" extra with RESULT_OK.
                    String imagepath = shareimage_sharekit(AppUtils.FOLDER_NAME_TEMP, mFinalBitmap);
                    Intent data = getIntent();
                    data.putExtra("imagepath", imagepath);

                    setResult(RESULT_OK, data);
                    finish();
                    // finish() only schedules the close, so this line still runs and deletes the
                    // source file behind the input Uri.
                    DeleteRecursive(new File(getimage_uri.getPath()));
                }
                break;

        }

    }

    /**
     * Drag handler shared by all captions. Each caption gets its own instance, so the grip offsets
     * of one caption do not leak into another.
     */
    private class MyOnTouch implements View.OnTouchListener {
        float dx, dy;
        float newX, newY;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            final int action = event.getAction();
            // Any touch, even one that does not move, makes this caption the target of later style
            // changes.
            textViewId = Integer.parseInt(view.getTag().toString());
            Log.i("TAG", "onTouch: " + textViewId);
            switch (action) {
                case MotionEvent.ACTION_DOWN:

                    // Offset between the view's position and the finger in raw screen coordinates,
                    // so the view keeps the same grip point. Example: view x 100, finger at 400
                    // gives dx -300; a finger at 450 then gives newX 150.
                    dx = view.getX() - event.getRawX();
                    dy = view.getY() - event.getRawY();
                    break;

                case MotionEvent.ACTION_MOVE:

                    newX = event.getRawX() + dx;
                    newY = event.getRawY() + dy;
                    // A caption as wide as the frame cannot move sideways, so only its y is
                    // updated. A move that would put it outside the frame vertically is dropped
                    // and ends the event early.
                    if (screenWidth == view.getWidth()) {
                        Log.i("TAG", "onTouch: X" + newX + "    Y" + newY);
                        if ((newY <= 0 || newY >= screenHeight - view.getHeight())) {
                            f_layout.invalidate();

                            return true;
                        } else
                            view.setY(newY);
                    }


                    // Moves only when both axes stay strictly inside the frame, otherwise the
                    // whole move is ignored, so the caption stops at an edge instead of sliding
                    // along it. Example: frame 1080 and view 400 wide allow newX in (0, 680). For
                    // a full-width caption the range is empty, so only the vertical update above
                    // takes effect.
                    if ((newX <= 0 || newX >= screenWidth - view.getWidth()) ||
                            (newY <= 0 || newY >= screenHeight - view.getHeight())) {
                        break;
                    } else {
                        view.setX(newX);
                        view.setY(newY);
                    }

                    break;
            }

            // Returning true for every action, including the first ACTION_DOWN, keeps the MOVE
            // events coming to this listener.
            f_layout.invalidate();
            return true;
        }


    }

    /**
     * Writes the bitmap as a JPEG with a random UUID name into the named folder on external
     * storage, creating the folder if needed, and returns the full path.
     */
    private String saveImage(String folder, int quality, Bitmap bmp) {
        File myDir = new File(Environment.getExternalStorageDirectory()
                + File.separator + folder + File.separator);
        myDir.mkdirs();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 5;
        // The name is set before any write happens, so an IOException later still returns the path
        // of a missing or partial file.
        String fname = null;
        try {
            fname = Environment.getExternalStorageDirectory() + File.separator
                    + folder + File.separator + UUID.randomUUID().toString()
                    + ".jpg";
            File file = new File(fname);
            // With a random name the file almost never exists yet. If it does, it is deleted and
            // recreated, so the JPEG replaces the old file.
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                file.delete();
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            FileOutputStream fileOutputStream = new FileOutputStream(file);
            BufferedOutputStream bos = new BufferedOutputStream(
                    fileOutputStream);
            // A null bitmap makes compress throw, which is caught here, so the file is left empty
            // and the stream is still closed below.
            try {

                bmp.compress(Bitmap.CompressFormat.JPEG, quality, bos);
                bos.flush();

            } catch (NullPointerException npe) {

            }

            bos.close();
            // Registers the new file with the media scanner so galleries can list it; nothing is
            // done when the scan completes.
            MediaScannerConnection.scanFile(TextImageEditScreen.this,
                    new String[] { file.toString() }, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {

                        }
                    });

            // Frees the drawing cache once its content is on disk.
            callGc();

        } catch (IOException e) {
        }
        return fname;
    }

    /**
     * Drops the reference to the saved bitmap and destroys f_layout's drawing cache, which holds
     * that bitmap's memory. It does nothing when no final bitmap is held.
     */
    private void callGc() {
        if (mFinalBitmap != null) {
            mFinalBitmap = null;
            f_layout.clearDisappearingChildren();
            f_layout.destroyDrawingCache();
            System.gc();
        }
    }

    /**
     * Leaves without setting a result, so the caller receives RESULT_CANCELED, the same as the
     * cancel button.
     */
    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    private void setWatermarkStyles() {
    }

    /**
     * Builds one button per style entry, labels it and previews it in its own font. The button id
     * is the loop index, and the click handler maps that id back to the same asset file.
     */
    private void setTextStyles() {
        for (int i = 0; i < smallTextStyleGrids.length; i++) {
            final View row = getLayoutInflater().inflate(
                    R.layout.textstyle_bg_layout, null);
            Button imgBtn = (Button) row.findViewById(R.id.bg_icon_btn);
            imgBtn.setTextColor(Color.BLACK);
            // The ids 0 to 9 are only compared inside the click handler below, which uses them as
            // the index of the font to apply.
            imgBtn.setId(i);

            imgBtn.setText(smallTextStyleGrids[i]);
            // Each branch loads a font, assigns it to the shared static field and to the button,
            // so after the loop externalFont holds the last font loaded (index 9).
            if (i == 0) {
                externalFont = Typeface.createFromAsset(getApplicationContext().getAssets(), "framifyfonts/BebasNeue.otf");
                imgBtn.setTypeface(externalFont);
                imgBtn.setText("Bebas Neue");
            }else if (i == 1) {
                externalFont = Typeface.createFromAsset(getApplicationContext().getAssets(), "framifyfonts/AmaticRegular.ttf");
                imgBtn.setTypeface(externalFont);
                imgBtn.setText("Amatic Regular");
            } else if (i == 2) {
                externalFont = Typeface.createFromAsset(getApplicationContext().getAssets(), "framifyfonts/BeltaRegular.ttf");
                imgBtn.setTypeface(externalFont);
                imgBtn.setText("Belta Regular");
            } else if (i == 3) {
                externalFont = Typeface.createFromAsset(getApplicationContext().getAssets(), "framifyfonts/CenturyGothicBold.ttf");
                imgBtn.setTypeface(externalFont);
                imgBtn.setText("CenturyGothic Bold");
            } else if (i == 4) {
                externalFont = Typeface.createFromAsset(getApplicationContext().getAssets(), "framifyfonts/ComfortaaBold.ttf");
                imgBtn.setTypeface(externalFont);
                imgBtn.setText("Comfortaa Bold");
            } else if (i == 5) {
                externalFont = Typeface.createFromAsset(getApplicationContext().getAssets(), "framifyfonts/ComicAndy.ttf");
                imgBtn.setTypeface(externalFont);
                imgBtn.setText("Comic Andy");
            } else if (i == 6) {
                externalFont = Typeface.createFromAsset(getApplicationContext().getAssets(), "framifyfonts/deftonestylus.otf");
                imgBtn.setTypeface(externalFont);
                imgBtn.setText("Deftone Stylus");
            } else if (i == 7) {
                externalFont = Typeface.createFromAsset(getApplicationContext().getAssets(), "framifyfonts/DistrictThin.otf");
                imgBtn.setTypeface(externalFont);
                imgBtn.setText("District Thin");
            } else if (i == 8) {
                externalFont = Typeface.createFromAsset(getApplicationContext().getAssets(), "framifyfonts/MonotonRegular.ttf");
                imgBtn.setTypeface(externalFont);
                imgBtn.setText("Monoton");
            }else if (i == 9) {
                externalFont = Typeface.createFromAsset(getApplicationContext().getAssets(), "framifyfonts/BUBBLEBOY2.ttf");
                imgBtn.setTypeface(externalFont);
                imgBtn.setText("Bubble Boyz");
            }

            mTextStylesGalleryLayout.addView(row);
            // Each click loads a new Typeface from assets and applies it to the caption with tag
            // textViewId. Nothing happens before the first caption exists.
            imgBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getId() == 0) {
                        if (tv != null) {

                            LetterSpacingTextView textview = (LetterSpacingTextView) addeditedphoto.findViewWithTag(textViewId);
                            externalFont = Typeface.createFromAsset(getApplicationContext()
                                    .getAssets(), "framifyfonts/BebasNeue.otf");
                            if (textview != null)
                                textview.setTypeface(externalFont);
                        }
                    } else if (v.getId() == 1) {
                        if (tv != null) {

                            LetterSpacingTextView textview = (LetterSpacingTextView) addeditedphoto.findViewWithTag(textViewId);
                            externalFont = Typeface.createFromAsset(getApplicationContext()
                                    .getAssets(), "framifyfonts/AmaticRegular.ttf");
                            if (textview != null)
                                textview.setTypeface(externalFont);
                        }
                    } else if (v.getId() == 2) {
                        if (tv != null) {

                            LetterSpacingTextView textview = (LetterSpacingTextView) addeditedphoto.findViewWithTag(textViewId);
                            externalFont = Typeface.createFromAsset(getApplicationContext()
                                    .getAssets(), "framifyfonts/BeltaRegular.ttf");
                            if (textview != null)
                                textview.setTypeface(externalFont);
                        }
                    } else if (v.getId() == 3) {
                        if (tv != null) {

                            LetterSpacingTextView textview = (LetterSpacingTextView) addeditedphoto.findViewWithTag(textViewId);
                            externalFont = Typeface.createFromAsset(getApplicationContext()
                                    .getAssets(), "framifyfonts/CenturyGothicBold.ttf");
                            if (textview != null)
                                textview.setTypeface(externalFont);
                        }
                    } else if (v.getId() == 4) {
                        if (tv != null) {

                            LetterSpacingTextView textview = (LetterSpacingTextView) addeditedphoto.findViewWithTag(textViewId);
                            externalFont = Typeface.createFromAsset(getApplicationContext()
                                    .getAssets(), "framifyfonts/ComfortaaBold.ttf");
                            if (textview != null)
                                textview.setTypeface(externalFont);
                        }
                    } else if (v.getId() == 5) {
                        if (tv != null) {

                            LetterSpacingTextView textview = (LetterSpacingTextView) addeditedphoto.findViewWithTag(textViewId);
                            externalFont = Typeface.createFromAsset(getApplicationContext()
                                    .getAssets(), "framifyfonts/ComicAndy.ttf");
                            if (textview != null)
                                textview.setTypeface(externalFont);
                        }
                    } else if (v.getId() == 6) {
                        if (tv != null) {

                            LetterSpacingTextView textview = (LetterSpacingTextView) addeditedphoto.findViewWithTag(textViewId);
                            externalFont = Typeface.createFromAsset(getApplicationContext()
                                    .getAssets(), "framifyfonts/deftonestylus.otf");
                            if (textview != null)
                                textview.setTypeface(externalFont);
                        }
                    } else if (v.getId() == 7) {
                        if (tv != null) {

                            LetterSpacingTextView textview = (LetterSpacingTextView) addeditedphoto.findViewWithTag(textViewId);
                            externalFont = Typeface.createFromAsset(getApplicationContext()
                                    .getAssets(), "framifyfonts/DistrictThin.otf");
                            if (textview != null)
                                textview.setTypeface(externalFont);
                        }
                    } else if (v.getId() == 8) {
                        if (tv != null) {

                            LetterSpacingTextView textview = (LetterSpacingTextView) addeditedphoto.findViewWithTag(textViewId);
                            externalFont = Typeface.createFromAsset(getApplicationContext()
                                    .getAssets(), "framifyfonts/MonotonRegular.ttf");
                            if (textview != null)
                                textview.setTypeface(externalFont);
                        }
                    } else if (v.getId() == 9) {
                        if (tv != null) {

                            LetterSpacingTextView textview = (LetterSpacingTextView) addeditedphoto.findViewWithTag(textViewId);
                            externalFont = Typeface.createFromAsset(getApplicationContext()
                                    .getAssets(), "framifyfonts/BUBBLEBOY2.ttf");
                            if (textview != null)
                                textview.setTypeface(externalFont);
                        }
                    }

                }
            });
        }
    }

    /**
     * Five swatches. Index 0 opens the free color picker, and indices 1 to 4 apply red, blue,
     * green and yellow directly.
     */
    private Integer[] smallColorGrids = {R.drawable.color1, R.drawable.color2,
            R.drawable.color3, R.drawable.color4, R.drawable.color5};

    /**
     * Builds one swatch per drawable and uses the index as the view id, which the click handler
     * maps to a color as described on smallColorGrids.
     */
    private void setColorBackground() {
        for (int i = 0; i < smallColorGrids.length; i++) {
            final View row = getLayoutInflater().inflate(
                    R.layout.color_bg_layout, null);
            ImageView imgViewBottom = (ImageView) row
                    .findViewById(R.id.bg_icon_iv);
            // The id must equal the array index, because the click handler branches on it and not
            // on the drawable.
            imgViewBottom.setId(i);
            imgViewBottom.setImageResource(smallColorGrids[i]);
            mColorGalleryLayout.addView(row);


            imgViewBottom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The first swatch does not color the caption itself; colorPicker applies the
                    // chosen color when its OK is pressed.
                    if (v.getId() == 0) {
                        colorPicker();

                    } else if (v.getId() == 1) {
                        if (tv != null) {

                            LetterSpacingTextView textview = (LetterSpacingTextView) addeditedphoto.findViewWithTag(textViewId);
                            if (textview != null) {
                                textview.setTextColor(Color.RED);
                            }
                        }
                    } else if (v.getId() == 2) {
                        if (tv != null) {

                            LetterSpacingTextView textview = (LetterSpacingTextView) addeditedphoto.findViewWithTag(textViewId);
                            if (textview != null) {
                                textview.setTextColor(Color.BLUE);
                            }
                        }
                    } else if (v.getId() == 3) {
                        if (tv != null) {

                            LetterSpacingTextView textview = (LetterSpacingTextView) addeditedphoto.findViewWithTag(textViewId);
                            if (textview != null) {
                                textview.setTextColor(Color.GREEN);
                            }
                        }
                    } else if (v.getId() == 4) {
                        if (tv != null) {

                            LetterSpacingTextView textview = (LetterSpacingTextView) addeditedphoto.findViewWithTag(textViewId);
                            if (textview != null) {
                                textview.setTextColor(Color.YELLOW);
                            }
                        }
                    }
                }
            });
        }

    }

    /**
     * Opens the picker preset to green. OK applies the chosen color to the caption with tag
     * textViewId when one exists, and cancel leaves the caption unchanged.
     */
    protected void colorPicker() {

        AmbilWarnaDialog dialog = new AmbilWarnaDialog(this, Color.GREEN,
                new AmbilWarnaDialog.OnAmbilWarnaListener() {
                    @Override
                    public void onOk(AmbilWarnaDialog dialog, int color) {
                        if (tv != null) {

                            LetterSpacingTextView textview = (LetterSpacingTextView) addeditedphoto.findViewWithTag(textViewId);
                            if (textview != null) {
                                textview.setTextColor(color);
                            }
                        }
                    }

                    @Override
                    public void onCancel(AmbilWarnaDialog dialog) {

                    }
                });
        dialog.show();
    }

    /**
     * Saves the bitmap through ScanFile at quality 100 and turns the result into a path via a file
     * Uri. When the file is missing the imagepath field is not updated, so the returned value is
     * the one from an earlier call, or null on the first.
     */
    private String shareimage_sharekit(String foldername, Bitmap finalBitmap) {

        ScanFile scanFile = new ScanFile();
        String path = scanFile.saveImageSdcard(TextImageEditScreen.this, foldername,
                100, finalBitmap);
        File file = new File(path);
        Uri uri = null;
        if (file.exists()) {
            uri = Uri.fromFile(file);
        }
        // For a file Uri the resolver finds no provider and the query returns null, so
        // getRealPathFromURI falls back to the Uri's own path.
        if (uri != null) {
            imagepath = getRealPathFromURI(uri);
        }
        System.gc();
        return imagepath;
    }

    /**
     * Returns the DATA column of the first row for a content Uri, or the Uri's path when the query
     * returns no cursor.
     */
    private String getRealPathFromURI(Uri contentUri) {
        Cursor cursor = getContentResolver().query(contentUri, null, null,
                null, null);
        if (cursor == null) {
            return contentUri.getPath();
        } else {
            // Reads only the first row; the cursor is closed before returning the path.
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            String path = cursor.getString(idx);
            cursor.close();

            return path;
        }
    }

    /**
     * Turns the system auto-rotate setting on (1) or off (0). Writing system settings needs the
     * write-settings permission; a refusal is only logged.
     */
    void setAutoOrientationEnabled(Context context, boolean enabled) {
        try {
            Settings.System.putInt(context.getContentResolver(),
                    Settings.System.ACCELEROMETER_ROTATION, enabled ? 1 : 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * YES finishes without a result, discarding every caption; NO only closes the dialog and keeps
     * the editor as it was.
     */
    public void showAccessDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Are you sure?");
        builder.setMessage("You will loose all of your changes!!")
                .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();

    }

    /**
     * Leave dialog. YES deletes the source file and returns RESULT_OK with an empty intent, so the
     * caller gets no "imagepath" extra.
     */
    private void showAccessDialog1() {
        AlertDialog.Builder builder;
        // On LOLLIPOP and later the dialog uses the app theme; older levels use the default dialog
        // theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, R.style.AppTheme);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setTitle("Confirm")
                .setMessage("Are you sure you want to leave this page ?")
                .setPositiveButton(android.R.string.yes,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                    int which) {
                                // Needs getimage_uri to be set, which getImage does when the
                                // activity was started with a Uri.
                                DeleteRecursive(new File(getimage_uri.getPath()));
                                Intent data = new Intent();
                                setResult(RESULT_OK, data);
                                System.gc();
                                finish();
                            }
                        })
                .setNegativeButton(android.R.string.no,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                    int which) {
                            }
                        }).setIcon(android.R.drawable.ic_dialog_alert).show();
    }

    /**
     * Depth-first delete. Children go before their directory, because File.delete fails on a
     * directory that is not empty. Each path is also removed from the media store and rescanned.
     */
    private void DeleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            // Recursing first empties subdirectories before their own entry is dropped from the
            // gallery.
            for (File child : fileOrDirectory.listFiles()) {
                DeleteRecursive(child);
                deleteFromGallery(child.getPath());
            }
        }
        // Deletes the file or the now-empty directory, then clears its gallery entry and asks the
        // scanner to recheck the path so stale records go away.
        fileOrDirectory.delete();
        deleteFromGallery(fileOrDirectory.getPath());
        MediaScannerConnection.scanFile(TextImageEditScreen.this,
                new String[]{fileOrDirectory.getPath()}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {

                    }
                });
    }

    /**
     * Removes one image from the media store by its file path. It looks up the row id first and
     * deletes through the id Uri; when no row matches, it deletes the file directly and refreshes
     * the gallery for that path.
     */
    private void deleteFromGallery(String fromFile) {
        String[] projection = {MediaStore.Images.Media._ID};

        // Match on the file path
        String selection = MediaStore.Images.Media.DATA + " = ?";
        String[] selectionArgs = new String[]{fromFile};

        // Query for the ID of the media matching the file path
        Uri queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver contentResolver = getContentResolver();
        Cursor c = contentResolver.query(queryUri, projection, selection,
                selectionArgs, null);
        // Only the first matching row is deleted; the DATA lookup is an exact path match.
        if (c.moveToFirst()) {
            // We found the ID: delete the entry through the content provider
            long id = c.getLong(c
                    .getColumnIndexOrThrow(MediaStore.Images.Media._ID));
            Uri deleteUri = ContentUris.withAppendedId(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
            contentResolver.delete(deleteUri, null, null);
        } else {
            // File not found in media store DB
            File f = new File(fromFile);
            // The file is not indexed, so it is deleted from disk directly and refreshGallery
            // clears any trace left.
            f.delete();
            refreshGallery(fromFile);
        }
        // The cursor is closed on both branches, after the delete has run.
        c.close();
    }

    /**
     * From KITKAT on: an existing file is announced to the scanner, and a missing one has its
     * media rows deleted by DATA path. Older levels broadcast a mount event for the file Uri,
     * which makes the scanner run again.
     */
    public void refreshGallery(String path) {
        File imageFile = new File(path);
        // The existence check decides between adding the file to the index and removing its stale
        // rows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (imageFile.exists()) {
                final Intent intent = new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.fromFile(new File(path)));
                sendBroadcast(intent);
            } else {
                try {
                    ContentResolver contentResolver = getContentResolver();
                    contentResolver
                            .delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    MediaStore.Images.Media.DATA + "=?",
                                    new String[]{new File(path).getPath()});
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } else {
            // Before KITKAT, ACTION_MEDIA_MOUNTED with a file Uri was the common way to ask the
            // media scanner to rescan storage.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri
                    .parse("file://" + imageFile.getAbsolutePath())));
        }
    }
}
