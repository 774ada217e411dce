/*
 * Both forward buttons share one flow. If an interstitial is already loaded, a non-cancelable
 * waiting dialog appears, and a Handler runs a Runnable after ConnectionConfig.retryDelayMillis
 * that closes the dialog and shows the ad. Saving and navigation then happen only when the ad
 * closes or fails. If no ad is ready, saving and navigation happen at once. onPause and onDestroy
 * cancel a pending wait, and onDestroy also releases both ads.
 */
package com.quamelio.randomvideocall.livetalk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.quamelio.randomvideocall.livetalk.config.AppConfig;
import com.quamelio.randomvideocall.livetalk.ads.AdDelayController;
import com.quamelio.randomvideocall.livetalk.messageservice.ConnectionConfig;
import com.shawnlin.numberpicker.NumberPicker;

/**
 * Age step. It saves the picked age under "ageofuser", then opens ActivityUserQB.start when
 * AppConfig reports a registered user, or ActivityUserEntry otherwise.
 */
public class ActivityCallUserInfo extends BaseActivity {

    /**
     * The preferences file is named after the package and opened private; the single editor is
     * reused for every save of "ageofuser".
     */
    SharedPreferences prefs = null;
    SharedPreferences.Editor editor;

    private NumberPicker agePicker;

    private InterstitialAd interstitialAd;

    private LinearLayout adContainer;

    private AdView bannerAd;

    /**
     * These three are set only when a forward button is tapped while an ad is loaded, so null
     * means no wait was started. onPause and onDestroy use them to cancel the wait, and each such
     * tap replaces them.
     */
    private AdDelayController.AdDelayTask delayedAdTask;
    private Handler delayHandler;
    private Runnable delayRunnable;

    public static void open(Context context) {
        context.startActivity(new Intent(context, ActivityCallUserInfo.class));
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activitycalluserinfo);

        prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        editor = prefs.edit();
        adContainer = findViewById(R.id.fabbancontainer);

        //Age
        agePicker = findViewById(R.id.number_picker);
        // 22 is shown only until an age has been saved once; after that the picker starts at the
        // stored value.
        agePicker.setValue(prefs.getInt("ageofuser", 22));
        // createFromAsset throws if the font file is absent from assets, so the file must ship
        // with the app.
        agePicker.setTypeface(Typeface.createFromAsset(getAssets(), "bolder_fnt.otf"));
        //interstitial
        interstitialAd = new InterstitialAd(this,getResources().getString(R.string.fanintid));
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

        //Facebook banner ad
        bannerAd = new AdView(this,getResources().getString(R.string.fanbanid), AdSize.BANNER_HEIGHT_90);
        bannerAd.loadAd();
        bannerAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // removeAllViews detaches the banner if it was added before, so a second
                // onAdLoaded can add the same view again without it already having a parent.
                adContainer.removeAllViews();
                adContainer.setVisibility(View.VISIBLE);
                adContainer.addView(bannerAd);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

        //Age Next btn

        findViewById(R.id.nextfromage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the check fails (no ad yet, or the ad was shown and not yet reloaded), the
                // else branch saves and moves on with no wait.
                if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                    delayedAdTask = new AdDelayController.AdDelayTask(ActivityCallUserInfo.this);
                    // With cancelable off, the user cannot dismiss the waiting dialog; it closes
                    // only through the Runnable, onPause or onDestroy.
                    delayedAdTask.cancelable = false;
                    delayedAdTask.show();
                    // Use a Handler to delay showing the ad by X milliseconds
                    delayHandler = new Handler();
                    delayRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // Stop the AdDelayTask
                            if (delayedAdTask != null) {
                                // dismiss() is called on the class, not on delayedAdTask; the null
                                // check only tells whether a task was started.
                                AdDelayController.AdDelayTask.dismiss();
                            }
                            // Show the ad
                            interstitialAd.show();
                            // This listener is attached after show() and replaces the no-op one
                            // from onCreate; it carries the save-and-navigate step for the ad
                            // path.
                            interstitialAd.setAdListener(new InterstitialAdListener() {
                                // The flag stops a second navigation: after a close, an error from
                                // the reload started below reaches onError but is ignored.
                                private boolean dismissed;

                                @Override
                                public void onInterstitialDisplayed(Ad ad) {

                                }

                                @Override
                                public void onInterstitialDismissed(Ad ad) {
                                    dismissed = true;

                                    // Reloading right after a close lets a later tap on either
                                    // button show an ad again.
                                    interstitialAd.loadAd();

                                    // apply() updates the in-memory preferences at once and writes
                                    // to disk later, so the next screen already sees the new age.
                                    editor.putInt("ageofuser", agePicker.getValue());
                                    editor.apply();

                                    // This branch is the same as the no-ad path, so both paths
                                    // reach the same screen for the same registration state.
                                    if (AppConfig.getInstance(ActivityCallUserInfo.this).isUserRegistered()) {

                                        ActivityUserQB.start(ActivityCallUserInfo.this);
                                    } else {
                                        startActivity(new Intent(ActivityCallUserInfo.this, ActivityUserEntry.class));
                                    }
                                }

                                @Override
                                public void onError(Ad ad, AdError adError) {
                                    // An ad that fails to show moves on as a closed one would; a
                                    // failed reload after that is ignored.
                                    if (!dismissed) {
                                        onInterstitialDismissed(ad);
                                    }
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
                        }
                    };
                    // Delay the execution of runnable by X milliseconds
                    delayHandler.postDelayed(delayRunnable, ConnectionConfig.retryDelayMillis);

                } else {
                    // No ad is ready: the age is saved and the next screen opens straight away,
                    // with no dialog or delay.
                    editor.putInt("ageofuser", agePicker.getValue());
                    editor.apply();

                    if (AppConfig.getInstance(ActivityCallUserInfo.this).isUserRegistered()) {

                        ActivityUserQB.start(ActivityCallUserInfo.this);
                    } else {
                        startActivity(new Intent(ActivityCallUserInfo.this, ActivityUserEntry.class));
                    }
                }

            }
        });

        //Back Btn
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delegates to the normal back handling, so this button behaves like the system
                // back key.
                onBackPressed();
            }
        });

        //Next btn
        findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                    delayedAdTask = new AdDelayController.AdDelayTask(ActivityCallUserInfo.this);
                    delayedAdTask.cancelable = false;
                    delayedAdTask.show();
                    // Use a Handler to delay showing the ad by X milliseconds
                    delayHandler = new Handler();
                    delayRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // Stop the AdDelayTask
                            if (delayedAdTask != null) {
                                AdDelayController.AdDelayTask.dismiss();
                            }
                            // Show the ad
                            interstitialAd.show();
                            interstitialAd.setAdListener(new InterstitialAdListener() {
                                // Same guard as in the age button's listener: an error after the
                                // first close does not navigate again.
                                private boolean dismissed;

                                @Override
                                public void onInterstitialDisplayed(Ad ad) {

                                }

                                @Override
                                public void onInterstitialDismissed(Ad ad) {
                                    dismissed = true;

                                    // The ad is reloaded before saving, as in the age button's
                                    // path, so a return to this screen can show another ad.
                                    interstitialAd.loadAd();

                                    editor.putInt("ageofuser", agePicker.getValue());
                                    editor.apply();

                                    if (AppConfig.getInstance(ActivityCallUserInfo.this).isUserRegistered()) {

                                        ActivityUserQB.start(ActivityCallUserInfo.this);
                                    } else {
                                        startActivity(new Intent(ActivityCallUserInfo.this, ActivityUserEntry.class));
                                    }
                                }

                                @Override
                                public void onError(Ad ad, AdError adError) {
                                    // An ad that fails to show moves on as a closed one would; a
                                    // failed reload after that is ignored.
                                    if (!dismissed) {
                                        onInterstitialDismissed(ad);
                                    }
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
                        }
                    };
                    // Delay the execution of runnable by X milliseconds
                    delayHandler.postDelayed(delayRunnable, ConnectionConfig.retryDelayMillis);

                } else {

                    // Same save-then-navigate as the ad path, done at once because no ad is ready.
                    editor.putInt("ageofuser", agePicker.getValue());
                    editor.apply();

                    if (AppConfig.getInstance(ActivityCallUserInfo.this).isUserRegistered()) {

                        ActivityUserQB.start(ActivityCallUserInfo.this);
                    } else {
                        startActivity(new Intent(ActivityCallUserInfo.this, ActivityUserEntry.class));
                    }
                }

            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the pending Runnable stops it from showing an ad after the screen is gone. This
        // is a no-op if onPause already removed it.
        if (delayHandler != null && delayRunnable != null) {
            delayHandler.removeCallbacks(delayRunnable);
        }
        if (delayedAdTask != null) {
            AdDelayController.AdDelayTask.dismiss();
        }
        // Both ad objects are created in onCreate, so they are non-null here; destroying them
        // releases their resources when the screen ends.
        bannerAd.destroy();
        interstitialAd.destroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen during the wait cancels the pending ad and navigation. Nothing is
        // saved, and the user must tap a forward button again after returning.
        if (delayHandler != null && delayRunnable != null) {
            delayHandler.removeCallbacks(delayRunnable);
        }
        if (delayedAdTask != null) {
            AdDelayController.AdDelayTask.dismiss();
        }
    }

}
