/*
 * Hosts the photo editing screen: onCreate decodes the incoming image at screen width, saves that
 * copy to the temp folder and opens an effect fragment on it, optionally with a sticker picker
 * panel. Callbacks connect the parts. Stickers picked in the panel go to the effect fragment,
 * which is found by its tag. A mirror request from the effect fragment starts a separate activity,
 * and its result replaces the effect fragment. The finished image goes to a share screen. The
 * field tempimagepath, set by backtoblur, is read by startShare and by the back handling that
 * resumes the effect fragment.
 */
package com.dalribex.blurphotoeditor;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.alnoza.stylebaby.SDKMasterPreviewProFragment;
import com.alnoza.stylebaby.utils.EditorConstant;
import com.alnoza.templates.Utils_Classes.AppUtils;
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
import java.util.Locale;

/**
 * Implements the callback interfaces so the effect fragment, the product preview fragment and the
 * sticker picker report to this activity, which routes each event to the right fragment or screen.
 */
public class ApplyStickerWithEffectsActivity extends AppCompatActivity implements EffectFragment.BacktoBlurWithfinalimage, EffectFragment.LaunchMirrorclass, SDKMasterPreviewProFragment.OnSDKPreviewFragmentInteractionListener, MainStickerFragment.StickerSelectedListner {

    /**
     * Package names used as share targets by verificaShareApp, compared case-insensitively; only
     * INSTAGRAM and EMAIL change how the share intent is built, and EMAIL is also the fixed target
     * of the rating dialog's suggestion button.
     */
    private static final String FACEBOOK = "com.facebook.katana";
    private static final String INSTAGRAM = "com.instagram.android";
    private static final String EMAIL = "com.google.android.gm";
    private static final String TWITTER = "com.twitter.android";
    private static final String WHATSAPP = "com.whatsapp";
    private SharedPreferences prefs;
    /**
     * Created by showDialog and dismissed by stopSDKAnimation; it stays null until showDialog
     * runs, which is why the dismiss is guarded.
     */
    private ProgressDialog advdialog;
    private ScanFile scanFile;
    /**
     * Pixel width of the display, measured once in onCreate; used as the target size when decoding
     * the image and to size the rating dialog's buttons.
     */
    private int screenWidth;

    /**
     * Points at the effect fragment added to the framework back stack; onActivityResult replaces
     * it with a new instance after mirroring, and onBackPressed uses it to resume editing.
     */
    private EffectFragment effectFragment;
    private FloatingActionButton stickerDone,stickerCancel;
    private AlertDialog ratingDialog;
    /**
     * Each interstitial that gets a close listener in onCreate reloads itself when closed, so the
     * next show has a fresh ad.
     */
    private InterstitialAd mInterstitialAdshare, interstitial3, interstitialad4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title request has to come before setContentView, since window features cannot be
        // requested once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_apply_sticker_with_effects);
        interstitial3 = new InterstitialAd(this);
        // set the ad unit ID
        interstitial3.setAdUnitId(AppUtils.INTERSTITIAL_AD_ID3);
        interstitial3.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial3();
            }
        });

        interstitialad4 = new InterstitialAd(this);
        // set the ad unit ID
        interstitialad4.setAdUnitId(AppUtils.INTERSTITIAL_AD_ID4);

        interstitialad4.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial4();
            }
        });

        // Both floating buttons share floatingListner, so done and cancel behave the same and only
        // hide the sticker panel.
        stickerDone = (FloatingActionButton) findViewById(R.id.floating_sticker_frag_done);
        stickerCancel = (FloatingActionButton) findViewById(R.id.floating_sticker_frag_close);
        stickerCancel.setOnClickListener(floatingListner);
        stickerDone.setOnClickListener(floatingListner);
        prefs = PreferenceManager.getDefaultSharedPreferences(ApplyStickerWithEffectsActivity.this);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        scanFile = new ScanFile();
        try {
            if (getIntent() != null && getIntent().hasExtra("image_path")) {
                String tempImagePath = getIntent().getStringExtra("image_path");
                // ResizeImage decodes the file with screenWidth as the target size; a null result
                // means the image could not be decoded.
                Bitmap bitmapMaster = new ResizeImage(getApplicationContext()).getBitmap(tempImagePath, screenWidth);

                if (bitmapMaster != null) {
                    // The scaled bitmap is written to the temp folder and the fragment edits that
                    // copy, so the original file is untouched and the exit dialog can delete the
                    // whole folder; if saving fails the path becomes "" and the fragment is still
                    // created with it.
                    tempImagePath = shareimage_sharekit(AppUtils.FOLDER_NAME_TEMP, bitmapMaster);
                    effectFragment = EffectFragment.newInstance(getApplicationContext().getPackageName(), tempImagePath);
                    // The effect fragment lives in the framework fragment manager, while the
                    // sticker picker lives in the support manager, so every lookup must use the
                    // matching manager; the back stack name equals the tag, which onActivityResult
                    // checks before replacing it.
                    getFragmentManager().beginTransaction().setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit, R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit)
                            .add(R.id.fragment_container, effectFragment, EffectFragment.class.getSimpleName()).addToBackStack(EffectFragment.class.getSimpleName()).commitAllowingStateLoss();

                    if (getIntent() != null && getIntent().hasExtra("sticker_category")){
                        // hasExtra has already passed, so the default 5 is used only when the
                        // extra is present but not an int.
                        int category = getIntent().getIntExtra("sticker_category", 5);
                        MainStickerFragment mainStickerFragment = new MainStickerFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt("sticker_category", category);
                        mainStickerFragment.setArguments(bundle);
                        getSupportFragmentManager().beginTransaction().add(R.id.sticker_fragment_holder, mainStickerFragment, MainStickerFragment.class.getSimpleName()).commitAllowingStateLoss();

                    }else {
                        // Without a category, the panel and its buttons start GONE;
                        // showStickerFragment can make them visible later.
                        stickerCancel.setVisibility(View.GONE);
                        stickerDone.setVisibility(View.GONE);
                        findViewById(R.id.sticker_fragment_holder).setVisibility(View.GONE);
                    }
                } else {
                    Toast.makeText(this, "Image not supported", Toast.LENGTH_SHORT).show();
                    finish();
                }


            }
        } catch (Exception e) {
        }

    }

    /**
     * Called from the close listener of interstitialad4 to load its next ad with a request built
     * the same way as requestNewInterstitial3.
     */
    private void requestNewInterstitial4() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();

        interstitialad4.loadAd(adRequest);
    }

    private void requestNewInterstitial3() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();
        interstitial3.loadAd(adRequest);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private String shareimage_sharekit(String foldername, Bitmap original) {
        // Saves the bitmap at quality 100 into the named folder and gets back the written file's
        // path.
        String path = scanFile.saveImageSdcard(this, foldername, 100, original);
        File file = new File(path);
        Uri original_uri = null;
        if (file.exists()) {
            // For a file: Uri the content resolver finds no provider and query returns null, so
            // getRealPathFromURI falls back to the Uri's own path.
            original_uri = Uri.fromFile(file);
        }

        if (original_uri != null) {
            path = getRealPathFromURI(original_uri);
        } else {
            Toast.makeText(getApplicationContext(), "Problem while loading image", Toast.LENGTH_SHORT).show();
            path = "";
        }

        // Only asks the VM to collect, which helps drop the large bitmap sooner; collection is not
        // guaranteed.
        System.gc();
        return path;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Reads the DATA column of the first row when the resolver returns a cursor; with no cursor it
     * returns the Uri's path component.
     */
    private String getRealPathFromURI(Uri contentUri) {
        String path = null;

        Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
        if (cursor == null) {
            path = contentUri.getPath();
        } else {
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            path = cursor.getString(idx);
            cursor.close();
        }

        return path;
    }


    /**
     * Writes the system auto-rotate setting, which needs the WRITE_SETTINGS permission; a refusal
     * throws and is only printed, so callers continue either way.
     */
    private void setAutoOrientationEnabled(Context context, boolean enabled) {
        try {
            Settings.System.putInt(
                    context.getContentResolver(),
                    Settings.System.ACCELEROMETER_ROTATION,
                    enabled ? 1 : 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when the target package is installed and the share intent was started; if
     * it is missing, the store listing opens instead and false is returned. Auto-rotate is
     * switched off first in every case.
     */
    private boolean verificaShareApp(String sharenetwork, String shareImagePath) {
        Intent share;
        boolean found = false;
        setAutoOrientationEnabled(this, false);
        try {
            getPackageManager().getApplicationInfo(sharenetwork, PackageManager.GET_ACTIVITIES);
            found = true;
        } catch (PackageManager.NameNotFoundException e) {
            Intent goToMarket = new Intent(Intent.ACTION_VIEW);
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            goToMarket.setData(Uri.parse("market://details?id=" + sharenetwork));
            startActivity(goToMarket);
        }

        if (found) {
            if (sharenetwork.equalsIgnoreCase(INSTAGRAM)) {
                File file = new File(shareImagePath);
                Uri uri = Uri.fromFile(file);
                if (uri != null) {
                    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                    shareIntent.setType("image/*");
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    shareIntent.setPackage(INSTAGRAM);
                    startActivity(shareIntent);
                }
            } else {
                share = new Intent();
                share.setAction(Intent.ACTION_SEND);

                share.setPackage(sharenetwork);

                // Only the email target gets a subject and a store link as body text.
                if (sharenetwork.equalsIgnoreCase(EMAIL)) {
                    share.putExtra(Intent.EXTRA_SUBJECT, "StyleBaby Support");
                    share.putExtra(
                            Intent.EXTRA_TEXT,
                            Uri.parse(
                                    "https://play.google.com/store/apps/details?id=com.outthinking.totaltoysmobilecover"));
                }
                try {
                    // Both branches attach the same stream; from API 23 the read grant flag is
                    // added as well.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(shareImagePath)));
                    } else {
                        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(shareImagePath)));
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                    // A failure while building the stream returns false before anything is
                    // started, even though the package was found.
                    return false;
                }
                share.setType("image/png");
                startActivity(share);
            }
        }

        return found;
    }


    @Override
    public void backtoblur(String tempimagepath) {

        // Stored before sharing so that onBackPressed can later resume the effect fragment with
        // this same image.
        this.tempimagepath = tempimagepath;
        startShare(tempimagepath);

    }

    String tempimagepath;
    /**
     * Request code for the share screen; onActivityResult handles only code 9, so no result from
     * this screen is acted on.
     */
    private final int REQUEST_FULL_SCREEN_ADD_FROM_SHAREKIT = 30;

    public void startShare(String tempImagepath) {

        // Uses the field tempimagepath, which backtoblur sets just before the call, rather than
        // the parameter; if the file is missing nothing happens.
        File savedimage = new File(tempimagepath);
        if (savedimage.exists()) {
            Uri imageUri = Uri.fromFile(savedimage);
            Intent tempintent = new Intent(ApplyStickerWithEffectsActivity.this, Photoshare.class);
            tempintent.setData(imageUri);
            tempintent.putExtra("NativeAdId",
                    "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            startActivityForResult(tempintent,
                    REQUEST_FULL_SCREEN_ADD_FROM_SHAREKIT);
        }
    }

    private void showDialog() {
        // A new non-cancelable dialog replaces any earlier reference; it stays up until
        // stopSDKAnimation dismisses it.
        advdialog = new ProgressDialog(this);
        advdialog.setTitle("Loading Please Wait");
        advdialog.setCanceledOnTouchOutside(false);
        advdialog.setIndeterminate(false);
        advdialog.setCancelable(false);
        advdialog.show();
    }


    @Override
    protected void onActivityResult(final int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Mirror activity completion

        if (requestCode == 9 && resultCode == RESULT_OK) {

            // With null data, the previous effectFragment instance is kept and added back after
            // the pop below.
            if (data != null) {
                effectFragment = EffectFragment.newInstance(getApplicationContext().getPackageName(), data.getStringExtra("imagepath"));
            }

            // Popping the top entry only when it is the effect fragment makes the new one replace
            // it instead of stacking: a stack of [EffectFragment] becomes empty, then
            // [EffectFragment] again after the add.
            if (getFragmentManager().getBackStackEntryCount() > 0) {
                String fragment_tag = getFragmentManager().getBackStackEntryAt(getFragmentManager().getBackStackEntryCount() - 1).getName();
                if (fragment_tag != null && fragment_tag.equals(EffectFragment.class.getSimpleName())) {
                    getFragmentManager().popBackStackImmediate();
                }
            }
            getFragmentManager().beginTransaction().add(R.id.fragment_container, effectFragment, EffectFragment.class.getSimpleName()).addToBackStack(EffectFragment.class.getSimpleName()).commitAllowingStateLoss();
        }


    }

    @Override
    public void launchMirrorClass(String path) {
        // The path goes out under "imagepath", the same key onActivityResult reads back from the
        // result.
        Intent imagemirroring = new Intent(ApplyStickerWithEffectsActivity.this,
                MirrorClass.class);
        imagemirroring.putExtra("imagepath",
                path);
        startActivityForResult(imagemirroring, 9);

    }

    @Override
    public void startSDKForProduct(Intent intent) {
        startActivity(intent);
        // overridePendingTransition must follow startActivity for the slide animation to apply to
        // that transition.
        overridePendingTransition(R.anim.editor_slide_in_right,
                R.anim.editor_slide_out_left);
    }

    @Override
    public void stopSDKAnimation() {
        if (advdialog != null) {
            advdialog.dismiss();
        }
    }

    private void hideStickerLayout(){
        // The picker is removed with commit, not commitAllowingStateLoss, so the next
        // showStickerFragment creates a fresh one with no category argument.
        MainStickerFragment mainStickerFragment =  (MainStickerFragment)getSupportFragmentManager().findFragmentByTag(MainStickerFragment.class.getSimpleName());
        if (mainStickerFragment != null){
            getSupportFragmentManager().beginTransaction().remove(mainStickerFragment).commit();
        }
        findViewById(R.id.sticker_fragment_holder).setVisibility(View.GONE);
        // The buttons become INVISIBLE here and keep their layout space, whereas onCreate makes
        // them GONE.
        stickerDone.setVisibility(View.INVISIBLE);
        stickerCancel.setVisibility(View.INVISIBLE);

    }

    @Override
    public void onBackPressed() {

        // Back is handled in priority order: close the product preview and resume editing with the
        // last shared image, else close the sticker panel, else ask to exit.
        String currentFragment = EditorConstant.getCurrentFragment(getSupportFragmentManager());
       if (currentFragment != null && currentFragment.equalsIgnoreCase(SDKMasterPreviewProFragment.class.getSimpleName())) {
            getSupportFragmentManager().popBackStackImmediate();
            if (effectFragment != null) {
                effectFragment.onResumeblur(tempimagepath);
            }
        }else if (findViewById(R.id.sticker_fragment_holder).getVisibility() == View.VISIBLE) {
           hideStickerLayout();
        } else {

            // The dialog does not block. The ad is shown before the user answers; the temp folder
            // is deleted only on YES, since NO goes on editing the picture kept there.
            callAllertToExit();
            if (interstitial3.isLoaded()) {
                interstitial3.show();
            }
        }
    }

    /**
     * Depth-first: children are removed before their directory, since a non-empty directory cannot
     * be deleted. If listFiles returns null, the loop throws and the exit dialog's YES still
     * finishes the activity.
     */
    private void DeleteRecursive(File file) {
        if (file.isDirectory()) {

            File[] temp = file.listFiles();
            for (File tempmain : temp) {

                DeleteRecursive(tempmain);
                // Each child is removed from the media store after it is removed from disk: if a
                // row exists it is deleted through the provider, otherwise refreshGallery clears
                // any row left for the now-missing path.
                deleteFromGallery(tempmain.getPath());
            }

        }
        file.delete();
    }

    public void deleteFromGallery(String filePath) {
        // Only the _ID column is needed, because the row is then deleted by its content Uri.
        String[] projection = new String[]{MediaStore.Images.Media._ID};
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
            // File not found in media store DB, but the file still exists in the file system. Remove it
            File file = new File(filePath);
            file.delete();
            // Runs after the file is deleted, so on API 19+ refreshGallery takes its missing-file
            // branch and deletes any media row whose DATA equals the path.
            refreshGallery(filePath);
        }
        c.close();
    }

    void callAllertToExit() {

        // Uses the framework dialog builder; show() returns at once, which is why onBackPressed
        // can show an ad right after calling this.
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(ApplyStickerWithEffectsActivity.this);
        builder.setTitle("Are you sure?");
        builder.setMessage("You will loose all of your changes!!")
                .setPositiveButton("YES",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                try {
                                    File temp = new File(AppUtils.FOLDER_NAME_TEMP);
                                    if (temp.exists()) {
                                        DeleteRecursive(temp);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Finish runs even when deleting the temp folder throws, because
                                // the exception is caught above.
                                ApplyStickerWithEffectsActivity.this.finish();
                                return;
                            }
                        })
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancelling only closes the dialog, so editing continues on the temp
                        // copy.
                        dialog.cancel();
                        return;
                    }
                });
        android.app.AlertDialog alert = builder.create();
        alert.show();

    }

    public void refreshGallery(String path) {
        File file = new File(path);
        // On API 19+, an existing file gets a scan broadcast and a missing one has its media row
        // deleted by path; older versions broadcast a mount event for the path instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (file.exists()) {
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.fromFile(new File(path));
                mediaScanIntent.setData(contentUri);
                sendBroadcast(mediaScanIntent);
            } else {
                try {
                    File nfile = new File(path);
                    getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            MediaStore.Images.Media.DATA + " = ?", new String[]{nfile.getPath()});
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        } else {
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + file.getAbsolutePath())));

        }
    }

    /**
     * Builds a non-cancelable rating dialog with a suggestion email button and a store rating
     * button, both sized from screenWidth.
     */
    public void showRatingDialog() {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setCancelable(false);
        LayoutInflater inflater = this.getLayoutInflater();

        final View dialogView = inflater.inflate(
                R.layout.appratealert_dialogue, null);
        LinearLayout bttnlayout = (LinearLayout) dialogView
                .findViewById(R.id.bttnlayout);
        // With screenWidth 1080 the button row is 1080/5 = 216 px high, and each button below is
        // (int)(1080/3.3) = 327 px wide and 1080/8 = 135 px high.
        bttnlayout.getLayoutParams().height = screenWidth / 5;

        ImageView layout_img = (ImageView) dialogView.findViewById(R.id.rateimg);
        Button suggestionbtn = (Button) dialogView.findViewById(R.id.sugestionbtn);
        suggestionbtn.getLayoutParams().width = (int) (screenWidth / 3.3);
        suggestionbtn.getLayoutParams().height = screenWidth / 8;

        suggestionbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Device name, SDK level and SIM or network country go into the email body to
                // describe the sender's setup.
                String deviceName = getDeviceName();
                String androidOS = String.valueOf(Build.VERSION.SDK_INT);
                String userRegion = getUserCountry(ApplyStickerWithEffectsActivity.this);

                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);

                share.setPackage(EMAIL);
                share.putExtra(Intent.EXTRA_SUBJECT, "Blurred Support");
                share.putExtra(Intent.EXTRA_TEXT, Uri.parse("https://play.google.com/store/apps/details?id=com.dalribex.blurphotoeditor"));
                share.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();

                }
                // An intent keeps one value per key, so this EXTRA_TEXT replaces the store link
                // put above.
                if (userRegion == "" || userRegion == null) {
                    share.putExtra(Intent.EXTRA_TEXT, "App name: Blurred\n" +
                            "Device : " + deviceName + "\n" +
                            " OS Version: " + androidOS
                    );
                } else {
                    share.putExtra(Intent.EXTRA_TEXT, "App name: Blurred\n" +
                            "Device : " + deviceName + "\n" +
                            " OS Version: " + androidOS + "\n" +
                            " Locale: " + userRegion
                    );
                }

                share.setType("text/plain");
                startActivity(share);

                // ratingDialog is assigned at creation below, before the dialog is shown, so it is
                // set by the time any button can be pressed.
                ratingDialog.dismiss();

            }

        });
        Button ratebtn = (Button) dialogView.findViewById(R.id.ratebtn);
        ratebtn.getLayoutParams().width = (int) (screenWidth / 3.3);
        ratebtn.getLayoutParams().height = screenWidth / 8;

        ratebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent goToMarket = new Intent(Intent.ACTION_VIEW);
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                goToMarket.setData(Uri.parse("market://details?id=com.dalribex.blurphotoeditor"));
                startActivity(goToMarket);

                ratingDialog.dismiss();
            }

        });


        dialogBuilder.setView(dialogView);
        ratingDialog = dialogBuilder.create();

        ratingDialog.show();
        // The listener returns true for every key, so it consumes all keys; back is the only key
        // that closes the non-cancelable dialog.
        ratingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    ratingDialog.dismiss();
                }
                return true;
            }
        });
    }

    /**
     * Returns a lowercase two-letter code from the SIM, or from the network when the phone is not
     * CDMA; returns null when neither gives two characters or when the lookup throws.
     */
    public static String getUserCountry(Context context) {
        try {
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            final String simCountry = tm.getSimCountryIso();
            if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
                return simCountry.toLowerCase(Locale.US);
            } else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) { // not a CDMA phone
                String networkCountry = tm.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
                    return networkCountry.toLowerCase(Locale.US);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Avoids repeating the maker: with MANUFACTURER "abc" and MODEL "abc x1" the result is "Abc
     * X1", while MODEL "Z9" gives "Abc Z9"; startsWith is case-sensitive.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }


    /**
     * Uppercases the first letter after each whitespace run. A non-letter does not use up that
     * pending capital, so "  hello 2go" becomes "  Hello 2Go". A null or empty string is returned
     * as it is.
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
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase.append(c);
        }

        return phrase.toString();
    }

    @Override
    public void onStickerSelected(Bitmap bitmap) {
        // Looks the fragment up by tag in the framework manager rather than using the field, so
        // the sticker goes to whichever effect fragment is attached; without one, the sticker is
        // dropped.
        EffectFragment effectFragment = (EffectFragment)getFragmentManager().findFragmentByTag(EffectFragment.class.getSimpleName());
        if (effectFragment != null)
            effectFragment.addStickerToLayout(bitmap);
    }

    public void showStickerFragment(){

        // An existing picker is reused with its state; a new one gets no arguments, so it has no
        // sticker category.
        MainStickerFragment mainStickerFragment = (MainStickerFragment) getSupportFragmentManager().findFragmentByTag(MainStickerFragment.class.getSimpleName());

        if (mainStickerFragment == null) {
            mainStickerFragment = new MainStickerFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.sticker_fragment_holder, mainStickerFragment, MainStickerFragment.class.getSimpleName()).commitAllowingStateLoss();
        }
        findViewById(R.id.sticker_fragment_holder).setVisibility(View.VISIBLE);
        stickerDone.setVisibility(View.VISIBLE);
        stickerCancel.setVisibility(View.VISIBLE);
    }

    // Hides the sticker panel and its floating buttons
    private View.OnClickListener floatingListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Unlike hideStickerLayout, this only hides the panel and leaves the picker attached,
            // so showStickerFragment later shows it again with the same state.
            findViewById(R.id.sticker_fragment_holder).setVisibility(View.GONE);
            stickerDone.setVisibility(View.INVISIBLE);
            stickerCancel.setVisibility(View.INVISIBLE);

        }
    };

}
