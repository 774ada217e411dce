/*
 * Profile screen that loads a saved name, gender and country code from AppUtils string storage
 * under the keys "nm", "gndr" and "ctr", lets the user edit them, and saves them when Done is
 * tapped. Done first checks that a name and a country are set. If the interstitial loaded at
 * startup is ready, a wait dialog is shown and a delayed task later shows the ad, and the profile
 * is saved only when that ad is dismissed; otherwise it is saved and the screen finishes at once.
 * Pausing or destroying the screen cancels the pending task and dismisses the dialog.
 */
package com.quamelio.randomvideocall.livetalk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.country.picker.CountryInfo;
import com.country.picker.CountryPicker;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.quamelio.randomvideocall.livetalk.application.MainApplication;
import com.quamelio.randomvideocall.livetalk.ads.AdDelayController.AdDelayTask;
import com.quamelio.randomvideocall.livetalk.messageservice.AppUtils;
import com.quamelio.randomvideocall.livetalk.messageservice.ConnectionConfig;

import studio.carbonylgroup.textfieldboxes.ExtendedEditText;
import studio.carbonylgroup.textfieldboxes.TextFieldBoxes;

public class ActivityChatUserDetail extends AppCompatActivity {
    ImageView doneButton, backButton;
    private ExtendedEditText nameEditText;
    private TextFieldBoxes textFieldBoxes;
    private ConstraintLayout maleLayout, femaleLayout;
    private ImageView maleImage, femaleImage;
    /**
     * Selected gender: 1 for the male option (also the default) and 0 for the female option; it is
     * stored as the string "1" or "0".
     */
    int gender = 1;
    /**
     * Country code chosen in the picker or loaded from storage; while it is empty, Done shows an
     * alert and does not save.
     */
    String country = "";
    private InterstitialAd interstitialAd;
    /**
     * The dialog, handler and delayed task are fields so that onPause and onDestroy can cancel a
     * pending ad.
     */
    private AdDelayTask adTimer;
    private Handler handler;
    private Runnable showAdTask;

    @SuppressLint("RestrictedApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activitychatuserdetail);
        nameEditText = (ExtendedEditText) findViewById(R.id.user_name);
        textFieldBoxes = (TextFieldBoxes) findViewById(R.id.text_field_boxes);
        maleLayout = (ConstraintLayout) findViewById(R.id.maletch);
        femaleLayout = (ConstraintLayout) findViewById(R.id.femaletch);
        maleImage = (ImageView) findViewById(R.id.maleimg);
        femaleImage = (ImageView) findViewById(R.id.femaleimg);
        doneButton = (ImageView) findViewById(R.id.done);
        backButton = (ImageView) findViewById(R.id.back);
        // Acts only when the selection changes, swapping the selected and unselected icons between
        // the two options.
        maleLayout.setOnClickListener(view -> {
            if (gender != 1) {
                gender = 1;
                maleImage.setImageResource(R.drawable.ic_gender_selection);
                femaleImage.setImageResource(R.drawable.ic_gender_notselected);
            }
        });
        femaleLayout.setOnClickListener(view -> {
            if (gender != 0) {
                gender = 0;
                femaleImage.setImageResource(R.drawable.ic_gender_selection);
                maleImage.setImageResource(R.drawable.ic_gender_notselected);
            }
        });
        textFieldBoxes = (TextFieldBoxes) findViewById(R.id.text_field_boxes);
        textFieldBoxes.requestFocus();
        // Enter hides the soft keyboard and consumes the key event; any other key returns false so
        // the field handles it normally.
        nameEditText.setOnKeyListener((v, keyCode, event) -> {
            if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                    (keyCode == KeyEvent.KEYCODE_ENTER)) {
                InputMethodManager imm =
                        (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(nameEditText.getWindowToken(), 0);
                return true;
            }
            return false;
        });
        String name = AppUtils.getString(ActivityChatUserDetail.this, "nm", "");
        // Any stored value other than "1", including "0", selects the female option below.
        String genderStr = AppUtils.getString(ActivityChatUserDetail.this, "gndr", "1");
        country = AppUtils.getString(ActivityChatUserDetail.this, "ctr", "");
        if (genderStr.equals("1")) {
            gender = 1;
            maleImage.setImageResource(R.drawable.ic_gender_selection);
            femaleImage.setImageResource(R.drawable.ic_gender_notselected);
        } else {
            gender = 0;
            femaleImage.setImageResource(R.drawable.ic_gender_selection);
            maleImage.setImageResource(R.drawable.ic_gender_notselected);
        }
        // The ad starts loading here so it may be ready by the time Done is tapped; this first
        // listener ignores every event and is replaced inside the Done handler.
        interstitialAd = new InterstitialAd(ActivityChatUserDetail.this, getResources().getString(R.string.fanintid));
        interstitialAd.loadAd();
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        try {
            if (!TextUtils.isEmpty(name)) {
                nameEditText.setText(name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        doneButton.setOnClickListener(view -> {
            // The name is read when Done is tapped, and this value is the one saved later, even if
            // the ad is shown first.
            String name1 = nameEditText.getText().toString();
            // Name is checked before country, so only one alert shows at a time: with both empty,
            // only the name alert appears.
            if (TextUtils.isEmpty(name1)) {
                MainApplication.getInstance().showAlert(ActivityChatUserDetail.this, "Enter Name", "Enter your original Name to create profile");
            } else if (TextUtils.isEmpty(country)) {
                MainApplication.getInstance().showAlert(ActivityChatUserDetail.this, "Select Country", "Select your country where do you belong in");
            } else {
                // If there is no ad or it has not finished loading, control falls through to the
                // immediate save below.
                if (interstitialAd != null) {
                    if (interstitialAd.isAdLoaded()) {
                        // Show the waiting dialog first, then the interstitial after a delay;
                        // the profile is saved once the ad is dismissed.
                        adTimer = new AdDelayTask(ActivityChatUserDetail.this);
                        adTimer.cancelable = false;
                        adTimer.show();
                        handler = new Handler();
                        // Runs after the delay: it dismisses the wait dialog, shows the ad, then
                        // swaps in a listener whose dismissal callback does the saving.
                        showAdTask = () -> {
                            if (adTimer != null) {
                                AdDelayTask.dismiss();
                            }
                            interstitialAd.show();
                            interstitialAd.setAdListener(new InterstitialAdListener() {
                                @Override
                                public void onInterstitialDisplayed(Ad ad) {

                                }

                                @Override
                                public void onInterstitialDismissed(Ad ad) {
                                    // Saving and finishing happen only in this callback; the other
                                    // callbacks in this listener do nothing.
                                    AppUtils.saveString(ActivityChatUserDetail.this, "nm", name1);
                                    // The concatenation turns gender into "1" or "0", the format
                                    // read back when the screen opens.
                                    AppUtils.saveString(ActivityChatUserDetail.this, "gndr", "" + gender);
                                    AppUtils.saveString(ActivityChatUserDetail.this, "ctr", "" + country);
                                    finish();
                                }

                                @Override
                                public void onError(Ad ad, AdError adError) {

                                }

                                @Override
                                public void onAdLoaded(Ad ad) {

                                }

                                @Override
                                public void onAdClicked(Ad ad) {

                                }

                                @Override
                                public void onLoggingImpression(Ad ad) {

                                }
                            });
                        };
                        // The wait dialog stays up for ConnectionConfig.retryDelayMillis before
                        // the ad task runs.
                        handler.postDelayed(showAdTask, ConnectionConfig.retryDelayMillis);
                        // Returning here skips the immediate save, so the profile is written only
                        // once, after the ad.
                        return;
                    }
                }
                // Path used when no ad is ready: the three values are saved and the screen closes
                // straight away.
                AppUtils.saveString(ActivityChatUserDetail.this, "nm", name1);
                AppUtils.saveString(ActivityChatUserDetail.this, "gndr", "" + gender);
                AppUtils.saveString(ActivityChatUserDetail.this, "ctr", "" + country);
                finish();
            }
        });
        backButton.setOnClickListener(view -> onBackPressed());
        CardView countryLayout = (CardView) findViewById(R.id.country);
        ImageView flagImage = findViewById(R.id.flag);
        TextView countryText = findViewById(R.id.counrty);
        try {
            if (!TextUtils.isEmpty(country)) {
                // Stored codes are compared case-insensitively, for example "in" matches "IN". The
                // loop does not stop at a match, so the last matching entry sets the flag and
                // name, and if none matches the views keep their layout defaults.
                for (CountryInfo info : CountryInfo.getAllCountries()) {
                    if (country.equalsIgnoreCase(info.countryCode)) {
                        flagImage.setVisibility(View.VISIBLE);
                        flagImage.setImageResource(info.flag);
                        countryText.setText(info.countryName);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        countryLayout.setOnClickListener(view -> {
            final CountryPicker picker = CountryPicker.newInstance("Select Country");
            // The picker returns the display name, code and flag resource. Only the code is kept
            // in country, and it is saved only when Done succeeds.
            picker.listener = (name1, code, flagDrawableResID) -> {
                flagImage.setVisibility(View.VISIBLE);
                flagImage.setImageResource(flagDrawableResID);
                countryText.setText(name1);
                // Dismissing here closes the picker as soon as a country is chosen.
                picker.dismissInternal(false, false);
                country = code;
            };
            picker.show(getSupportFragmentManager(), "COUNTRY_PICKER");
        });
        // The text box's end icon clears the name field.
        textFieldBoxes.getEndIconImageButton().setOnClickListener(v -> nameEditText.setText(""));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the delayed ad task so it cannot show an ad for a screen that has already been
        // destroyed.
        if (handler != null && showAdTask != null) {
            handler.removeCallbacks(showAdTask);
        }
        if (adTimer != null) {
            AdDelayTask.dismiss();
        }
        if (interstitialAd != null) {
            // Destroys the interstitial along with the screen.
            interstitialAd.destroy();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue = true;
        // The toolbar home button acts like the back key; every other item is passed to the
        // superclass, and its result is returned.
        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                break;
            default:

                retValue = super.onOptionsItemSelected(item);
        }
        return retValue;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen before the delay ends cancels the ad and closes the dialog without
        // saving, so the user must tap Done again.
        if (handler != null && showAdTask != null) {
            handler.removeCallbacks(showAdTask);
        }
        if (adTimer != null) {
            AdDelayTask.dismiss();
        }
    }
}
