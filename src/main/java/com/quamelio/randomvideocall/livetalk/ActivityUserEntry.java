/*
 * Collects a username and a gender choice, then starts a connection and opens
 * ActivityOpConnection. The Next button runs its checks in order: the name is not empty, the
 * network is available, and a rating dialog has been answered once, with the answer stored in
 * shared preferences under "ratedialog". Only after that flag is set does a tap call
 * ConnectionManager.connect. A Handler then polls the returned request on a timer, and onPause and
 * onDestroy cancel that polling and dismiss the ad controller. A banner ad is put into its
 * container only when it finishes loading.
 */
package com.quamelio.randomvideocall.livetalk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.github.a.g.a.e_2;
import com.hsalf.smilerating.SmileRating;
import com.quamelio.randomvideocall.livetalk.ads.AdController;
import com.quamelio.randomvideocall.livetalk.application.MainApplication;
import com.quamelio.randomvideocall.livetalk.signaling.ConnectionManager;

import studio.carbonylgroup.textfieldboxes.ExtendedEditText;
import studio.carbonylgroup.textfieldboxes.TextFieldBoxes;

public class ActivityUserEntry extends AppCompatActivity {

    /**
     * Created once in onCreate and shared with FeedbackDialog, which writes the "ratedialog" flag
     * through it.
     */
    SharedPreferences.Editor prefsEditor;
    private LinearLayout adContainer;
    private AdView adView;
    private ConstraintLayout   maleLayout,femaleLayout;
    private ImageView maleImage,femaleImage,nextImage,backImage;
    private ExtendedEditText userNameField;
    private TextFieldBoxes userNameBoxes;
    private Button nextButton;
    AdController.AdControllerConfig adController;
    /**
     * 1 marks the male tile as selected and 0 the female one; it starts at 1, so male counts as
     * chosen until the other tile is tapped.
     */
    int gender = 1;
    private Handler retryHandler;
    private Runnable retryRunnable;
    /**
     * Counts the checks made on the current request; with maxRetries at 6 the runnable runs at
     * most six times per attempt.
     */
    int retryCount = 1;
    int maxRetries = 6;

    @Override
    @SuppressLint("RestrictedApi")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activityuserentry);

        maleLayout = (ConstraintLayout)findViewById(R.id.maletch);
        femaleLayout = (ConstraintLayout)findViewById(R.id.femaletch);
        maleImage = (ImageView)findViewById(R.id.maleimg);
        femaleImage = (ImageView)findViewById(R.id.femaleimg);
        nextImage = (ImageView)findViewById(R.id.next);
        backImage = (ImageView)findViewById(R.id.back);
        adContainer = findViewById(R.id.fabbancontainer);
        userNameField = (ExtendedEditText)findViewById(R.id.user_name);
        userNameBoxes = (TextFieldBoxes)findViewById(R.id.text_field_boxes);
        nextButton = (Button)findViewById(R.id.nextfromlogin);
        nextButton.setEnabled(true);

        userNameField.requestFocus();
        // The preferences file is named after the package and opened private to the app; here it
        // holds only the "ratedialog" flag.
        prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        adController = new AdController.AdControllerConfig(ActivityUserEntry.this);
        // The controller is disabled right away, before any show() call.
        adController.enabled = false;
        // Tapping the tile that is already selected does nothing; otherwise the flag and both
        // icons change together, so the icons always match gender.
        maleLayout.setOnClickListener(view -> {
            if (gender != 1){
                gender = 1;
                maleImage.setImageResource(R.drawable.ic_gender_selection);
                femaleImage.setImageResource(R.drawable.ic_gender_notselected);
            }

        });
        femaleLayout.setOnClickListener(view -> {
            if (gender != 0){
                gender = 0;
                femaleImage.setImageResource(R.drawable.ic_gender_selection);
                maleImage.setImageResource(R.drawable.ic_gender_notselected);
            }

        });
        userNameBoxes.getEndIconImageButton().setOnClickListener(view -> {
            userNameField.setText("");
        });
        // Enter on key-down only hides the keyboard, and returning true consumes the event; every
        // other key returns false and is handled as usual.
        userNameField.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(userNameField.getWindowToken(), 0);
                return true;
            }
            return false;
        });
        nextButton.setOnClickListener(view -> {
            // Only an exactly empty string is rejected; a name made of spaces passes on.
            if (userNameField.getText().toString().equals("")){
                MainApplication.getInstance().showAlert(ActivityUserEntry.this, "Username Requires", "Please enter username or nickname to meet the strangers.");
            } else {
                if (MainApplication.getInstance().isNetworkAvailable()){
                    // Until the flag is stored, each tap that passes the earlier checks shows the
                    // rating dialog instead of connecting, so the user must tap Next again after
                    // answering.
                    if (!prefs.getBoolean("ratedialog", false)){
                        FeedbackDialog dialog = new FeedbackDialog(this);
                        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                        lp.copyFrom(dialog.getWindow().getAttributes());
                        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                        dialog.show();
                        // The attributes are set after show(), once the dialog's onCreate has run,
                        // so the full width and the 0.7 dim apply to the window of the shown
                        // dialog; cancelling is turned off, so only the dialog's own buttons close
                        // it.
                        dialog.getWindow().setAttributes(lp);
                        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                        dialog.getWindow().setDimAmount(0.7f);
                        dialog.setCancelable(false);
                        dialog.setCanceledOnTouchOutside(false);
                    } else {
                        // Blocks a second tap from starting a parallel request while one is
                        // pending; the flag is cleared when the request is ready, on give-up, and
                        // in onPause.
                        if(connecting) {
                            return;
                        }
                        connecting = true;
                        // Each attempt gets the full count of checks, whatever ended the last one.
                        retryCount = 1;
                        nextButton.setEnabled(false);
                        adController.show();
                        // If this returns null, the runnable treats the request as not ready and
                        // follows the retry path until it gives up.
                        e_2 request = ConnectionManager.getInstance().connect(userNameField.getText().toString(), ActivityUserEntry.this);
                        retryHandler = new Handler();
                        // Polls the request until it is ready; after maxRetries attempts it reconnects and moves on anyway.
                        retryRunnable = new Runnable() {
                            @Override
                            public void run() {
                                // Worked timing: the first check runs 1500 ms after the tap and
                                // later ones every 500 ms, so retryCount goes from 1 to 6 over the
                                // runs at 1500, 2000, 2500, 3000 and 3500 ms, and the run at 4000
                                // ms gives up if the request is still not ready.
                                if (request != null && request.d){
                                    if(adController!=null) {
                                        AdController.AdControllerConfig.dismiss();
                                    }
                                    connecting = false;
                                    nextButton.setEnabled(true);
                                    // The button is re-enabled before leaving, so a return to this
                                    // screen allows a new attempt; the typed name travels as
                                    // "self_username".
                                    Intent openphoto = new Intent(ActivityUserEntry.this, ActivityOpConnection.class);
                                    openphoto.putExtra("self_username", userNameField.getText().toString());
                                    startActivity(openphoto);
                                } else {
                                    if (retryCount < maxRetries) {
                                        retryCount ++;
                                        retryHandler.postDelayed(retryRunnable, 500);
                                    } else {
                                        // On give-up the count is reset and pending callbacks are
                                        // removed, connect is called again with the same name
                                        // without keeping its result, and the next screen opens
                                        // just as in the ready case.
                                        retryCount = 1;
                                        if (retryHandler != null && retryRunnable != null) {
                                            retryHandler.removeCallbacks(retryRunnable);
                                        }
                                        ConnectionManager.getInstance().connect(userNameField.getText().toString(), ActivityUserEntry.this);
                                        if(adController!=null) {
                                            AdController.AdControllerConfig.dismiss();
                                        }
                                        connecting = false;
                                        nextButton.setEnabled(true);
                                        Intent openphoto = new Intent(ActivityUserEntry.this, ActivityOpConnection.class);
                                        openphoto.putExtra("self_username", userNameField.getText().toString());
                                        startActivity(openphoto);
                                    }
                                }
                            }
                        };
                        retryHandler.postDelayed(retryRunnable, 1500);
                    }
                } else {
                    MainApplication.getInstance().showAlert(ActivityUserEntry.this, "Internet Requires!", "Internet requires to get connected..");
                }
            }
        });
        nextImage.setOnClickListener(view -> {
            nextButton.performClick();
        });
        backImage.setOnClickListener(view -> {
            onBackPressed();
        });

        // The banner's placement id comes from a string resource; onAdLoaded moves the view into
        // the container, while errors, clicks and impressions are ignored.
        adView = new AdView(this, getResources().getString(R.string.fanbanid), AdSize.BANNER_HEIGHT_90);
        adView.loadAd();
        adView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Clearing the container first means it holds only the banner.
                adContainer.removeAllViews();
                adContainer.setVisibility(ConstraintLayout.VISIBLE);
                adContainer.addView(adView);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the pending runnable keeps it from starting ActivityOpConnection after this
        // activity is destroyed.
        if (retryHandler != null && retryRunnable != null) {
            retryHandler.removeCallbacks(retryRunnable);
        }
        if(adController!=null) {
            AdController.AdControllerConfig.dismiss();
        }
    }

    @Override
    public void onPause() {
        // Leaving the screen while waiting cancels the attempt without opening the next screen;
        // the flag and button are reset so the next tap starts over.
        connecting = false;
        nextButton.setEnabled(true);
        super.onPause();
        if (retryHandler != null && retryRunnable != null) {
            retryHandler.removeCallbacks(retryRunnable);
        }
        if(adController!=null) {
            AdController.AdControllerConfig.dismiss();
        }
    }
    /**
     * Shared by the click listener, the polling runnable and onPause; the Handler is created in a
     * click listener, so it posts to the main thread and all of them run there.
     */
    private boolean connecting = false;

    SharedPreferences prefs = null;
    /**
     * A non-static inner class, so it uses the outer prefsEditor and getPackageName. Every answer
     * that closes it stores "ratedialog" as true with commit(), which writes synchronously, and
     * the Next button then never shows it again.
     */
    public final class FeedbackDialog extends Dialog implements View.OnClickListener {
        public TextView ratingPrompt, ratingMessage;
        public Button yesButton, noButton;
        public Activity activity;
        public SmileRating smileRating;

        public FeedbackDialog(Activity activity) {
            super(activity);
            this.activity = activity;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Android requires window features to be requested before content is set, so this line
            // must stay ahead of setContentView.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.layout_feedback);
            yesButton = findViewById(R.id.yesbutton);
            noButton = findViewById(R.id.nobutton);
            ratingPrompt = findViewById(R.id.ratefirst);
            ratingMessage = findViewById(R.id.ratemsg);
            yesButton.setOnClickListener(this);
            noButton.setOnClickListener(this);
            smileRating = findViewById(R.id.smile_rating);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.nobutton:
                    prefsEditor.putBoolean("ratedialog", true);
                    prefsEditor.commit();
                    dismiss();
                    break;
                case R.id.yesbutton:
                    int rating = smileRating.getSelectedSmile();
                    if (rating != -1) {
                        switch (rating) {
                            case 3:
                            case 4:
                                try {
                                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                                } catch (ActivityNotFoundException anfe) {
                                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                                }
                                prefsEditor.putBoolean("ratedialog", true);
                                prefsEditor.commit();
                                dismiss();
                                break;
                            // Any other selected value only stores the flag and closes the dialog.
                            default:
                                prefsEditor.putBoolean("ratedialog", true);
                                prefsEditor.commit();
                                dismiss();

                                break;
                        }
                    } else {
                        Animation shake = AnimationUtils.loadAnimation(ActivityUserEntry.this, R.anim.empty_entry);
                        ratingPrompt.startAnimation(shake);
                        // The values are milliseconds that alternate between off and on: wait 0,
                        // buzz 50, pause 50, buzz 50, pause 50, buzz 100; the -1 plays the pattern
                        // once without repeating.
                        long[] pattern = {0, 50, 50, 50, 50, 100};
                        Vibrator vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        vib.vibrate(pattern, -1);
                    }
                    break;
                default:
                    break;
            }
        }
    }

}
