/*
 * Lets a user enter a nickname, pick a gender and sign in to a QuickBlox chat account derived from
 * the device's Android ID, then opens the partner search screen. onCreate starts a background
 * thread that fills QBSettings, stores the device ID and a one-time random password, and wires the
 * views, a banner ad and a first-run rating dialog. The sign-in chain runs createAndSignIn, then
 * loginUser (or sign-up on a 422 error), then loginWithUser, which starts QBServices. The
 * service's answer arrives in onActivityResult, which saves the user to SessionStore and calls
 * signInUser(false) to move on. The qbUser, loadingHelper and prefsEditor fields are shared by
 * these callbacks and the rating dialog.
 */
package com.quamelio.randomvideocall.livetalk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.hsalf.smilerating.SmileRating;
import com.quamelio.randomvideocall.livetalk.application.MainApplication;
import com.quamelio.randomvideocall.livetalk.config.AppConfig;
import com.quamelio.randomvideocall.livetalk.config.CipherUtils;
import com.quamelio.randomvideocall.livetalk.callserv.QBServices;
import com.quamelio.randomvideocall.livetalk.g.AppContext;
import com.quamelio.randomvideocall.livetalk.core.prefs.SessionStore;
import com.quamelio.randomvideocall.livetalk.ads.AdController;
import com.quamelio.randomvideocall.livetalk.j.EmptyCallback;
import com.quamelio.randomvideocall.livetalk.j.Prefs;
import com.quamelio.randomvideocall.livetalk.j.UserApi;
import com.quickblox.auth.session.QBSessionManager;
import com.quickblox.auth.b.g;
import com.quickblox.auth.session.QBSettings;
import com.quickblox.core.b.e_2;
import com.quickblox.core.helper.StringifyArrayList;
import com.quickblox.users.model.QBUser;

import net.idik.lib.cipher.so.CipherClient;

import java.math.BigInteger;
import java.security.SecureRandom;

import studio.carbonylgroup.textfieldboxes.ExtendedEditText;
import studio.carbonylgroup.textfieldboxes.TextFieldBoxes;

/**
 * Only one sign-in chain is meant to run at a time: the loading dialog is made non-cancelable in
 * onCreate and dismissed on every failure path.
 */
public class ActivityUserQB extends BaseActivity {
    private String tag = ActivityUserQB.class.getSimpleName();

    private ImageView femaleImage;
    private ImageView maleImage;

    private ConstraintLayout maleLayout;
    private ConstraintLayout femaleLayout;

    ExtendedEditText nameInput;

    /**
     * 1 means male and 0 female; it starts at 1, matching the male choice being the selected one
     * when the screen opens.
     */
    int gender= 1;

    /**
     * Set in onCreate; holds the "ratedialog" flag that decides whether the rating dialog is shown
     * before sign-in.
     */
    SharedPreferences prefs = null;

    /**
     * The user passed to the most recent loginWithUser call; onActivityResult reads it, so it must
     * be set before QBServices reports back.
     */
    private QBUser qbUser;
    private String androidId;
    private TextFieldBoxes textFieldBoxes;
    // The account's password: random, made once on this device and kept in its private prefs.
    static final String KEY_QB_PASSWORD = "QB_PASSWORD";
    /**
     * Set after the first "session does not exist" error and never cleared, so only one such retry
     * happens per activity instance.
     */
    private boolean sessionRetried;
    /**
     * Started in onCreate and joined in createAndSignIn, so the login never reads QBSettings
     * before the setup thread has finished writing them.
     */
    private Thread sdkSetup;

    public static void start(Context context) {
        Intent intent = new Intent(context, ActivityUserQB.class);
        context.startActivity(intent);
    }

    /**
     * Puts the stored device password on the user, because users returned by the server callbacks
     * are given it again here before logging in. The pending result routes QBServices' reply back
     * to onActivityResult.
     */
    public final void loginWithUser(QBUser user) {
        user.setPassword(Prefs.getString(KEY_QB_PASSWORD, null, ActivityUserQB.this));
        Intent tempIntent = new Intent(ActivityUserQB.this, QBServices.class);
        PendingIntent pendingIntent = createPendingResult(1002, tempIntent, 0);

        // Saved before the service starts so the result handler always finds the same user.
        qbUser = user;

        QBServices.start(this, user, pendingIntent);
    }

    /**
     * Static so other classes can see whether this screen exists: true from the end of onCreate
     * until onDestroy.
     */
    public static boolean isActive;

    /**
     * Signs the user up through UserApi. With fromLogin true, a successful sign-up goes straight
     * on to loginWithUser. With false, the user is already logged in and success opens
     * QBSearchPartner, as long as the network is up.
     */
    public final void signInUser(final QBUser user, final boolean fromLogin) {

        UserApi.signUpUser(user, new EmptyCallback() {
            @Override
            public void onSuccess(Object o, Bundle params) {
                QBUser qbuser = (QBUser) o;

                if (fromLogin) {
                    loginWithUser(qbuser);
                } else {
                    if (MainApplication.getInstance().isNetworkAvailable()) {

                        Intent intent = new Intent(ActivityUserQB.this, QBSearchPartner.class);
                        Intent args = intent;

                        qbuser.getId().intValue();

                        // NEW_TASK plus REORDER_TO_FRONT brings an existing search screen forward
                        // instead of stacking a second one; finish() then removes this screen.
                        args.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        // The search screen gets the nickname typed here and a flag saying it was
                        // not opened for an incoming call.
                        args.putExtra("isRunForCall", false);
                        args.putExtra("qusername", nameInput.getText().toString());

                        startActivity(args);


                        finish();
                    }
                    else
                    {
                        {
                            // Every failure path dismisses the loading dialog before the alert,
                            // otherwise the non-cancelable dialog would stay on screen.
                            if (loadingHelper != null) {
                                AdController.AdControllerConfig.dismiss();
                            }
                            MainApplication.getInstance().showAlert(ActivityUserQB.this, "Internet Requires!", "Internet requires to get connected..");
                        }
                    }

                }
            }

            @Override
            public void onError(com.quickblox.core.exception.QBResponseException errors) {

                if (loadingHelper != null) {
                    AdController.AdControllerConfig.dismiss();
                }
                MainApplication.getInstance().showAlert(ActivityUserQB.this, "Something went wrong!", "Please try again to get connected");
            }
        });
    }


    /**
     * Reads the system service through AppContext rather than this activity; the null check covers
     * the case where no input method service is returned.
     */
    public final void hideKeyboard() {
        EditText view = this.nameInput;
        InputMethodManager systemService = (InputMethodManager) AppContext.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (systemService != null) {
            systemService.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Created in onCreate with cancelable set to false; shown before createAndSignIn and dismissed
     * on each error or destroy.
     */
    AdController.AdControllerConfig loadingHelper;

    /**
     * Builds the device user and tries to log in, falling back to sign-up when the server answers
     * 422. It runs on the caller's thread, and the join below blocks that thread until SDK setup
     * has ended.
     */
    public final void createAndSignIn() {
        // The stored ID comes first and the value read in onCreate is only the default, so both
        // normally hold the same Android ID.
        String androidId = Prefs.getString(Prefs.KEY_ANDROID_ID, this.androidId, ActivityUserQB.this);
        try {
            sdkSetup.join(); // the login reads the SDK settings the setup thread writes
        } catch (InterruptedException e) {
            e.printStackTrace();
        }


        QBUser qbUser = null;
        // Only a non-empty ID gives a user; login and full name are the same, e.g. ID "a1b2" gives
        // "UserNamea1b2", so each device maps to one account.
        if (!TextUtils.isEmpty(androidId)) {


            StringifyArrayList<String> tags = new StringifyArrayList<>();
            tags.add("VideoChatRoom");


            qbUser = new QBUser();
            qbUser.setFullName("UserName" + androidId);
            qbUser.setLogin("UserName" + androidId);
            qbUser.setPassword(Prefs.getString(KEY_QB_PASSWORD, null, ActivityUserQB.this));
            qbUser.setTags(tags);
        }


        final QBUser finalQbUser = qbUser;
        // On success the server's user is passed to loginWithUser, which sets the password again
        // before the service starts.
        UserApi.loginUser(qbUser, new com.quickblox.core.QBEntityCallback() {
            @Override
            public void onError(com.quickblox.core.exception.QBResponseException error) {
                // A 422 reply is handled as "account does not exist yet": the same user is signed
                // up with fromLogin true, which then logs in.
                if (error.getHttpStatusCode() == 422) {
                    signInUser(finalQbUser, true);
                } else if (error.getMessage().equals("base Required session does not exist") && !sessionRetried) {
                    // tried once more; a second miss is shown as a failure below
                    sessionRetried = true;
                    createAndSignIn();
                } else {
                    if (loadingHelper != null) {
                        AdController.AdControllerConfig.dismiss();
                    }
                    MainApplication.getInstance().showAlert(ActivityUserQB.this, "Something went wrong!", "Please try again to get connected");
                }
            }

            @Override
            public void onSuccess(Object o, Bundle params) {
                QBUser qbuser = (QBUser) o;

                loginWithUser(qbuser);
            }
        });


    }

    /**
     * Handles the pending result created in loginWithUser. On success the logged-in user is copied
     * into SessionStore and signInUser(false) opens the search screen; otherwise the loading
     * dialog is closed and an error is shown.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1002 is the same number given to createPendingResult in loginWithUser; the check reads
        // resultCode, so QBServices must answer with that value.
        if (resultCode == 1002) {
            boolean success = data.getBooleanExtra("login_result", false);
            data.getStringExtra("login_error_message");

            if (success) {
                QBUser user = qbUser;
                SessionStore sessionStore = SessionStore.getInstance();
                // The room name is the user's first tag, so a user with an empty tag list would
                // fail here.
                sessionStore.put("current_room_name", user.getTags().get(0));
                sessionStore.put("qb_user_id", user.getId());
                sessionStore.put("qb_user_login", user.getLogin());
                sessionStore.put("qb_user_password", user.getPassword());
                sessionStore.put("qb_user_full_name", user.getFullName());
                sessionStore.put("qb_user_tags", TextUtils.join(",", user.getTags()));
                signInUser(qbUser, false);
            } else {
                if (loadingHelper != null) {
                    AdController.AdControllerConfig.dismiss();
                }
                MainApplication.getInstance().showAlert(ActivityUserQB.this, "Something went wrong!", "Please try again to get connected");
            }
        }
    }

    /**
     * Made once in onCreate and shared with RatingDialog, which writes the "ratedialog" flag
     * through it.
     */
    SharedPreferences.Editor prefsEditor;

    private LinearLayout adContainer;
    private AdView adView;

    /**
     * Starts SDK setup off the main thread first so it can run while the views are wired; the
     * sign-in button later waits for it.
     */
    @Override
    @SuppressLint("RestrictedApi")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activityuserentry);


        //initialize the sdk
        sdkSetup = new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    // The setup thread fills the shared QBSettings singleton directly; any
                    // exception is only printed, so the join in createAndSignIn still returns and
                    // login goes on with what was written.
                    QBSettings settings = QBSettings.getInstance();
                    Context context = getApplicationContext();
                    // Each credential is read from AppConfig's prefs under a CipherClient key,
                    // falls back to a CipherClient default, and is then passed through
                    // CipherUtils.decrypt.
                    String appId = CipherUtils.decrypt(AppConfig.getInstance(ActivityUserQB.this).prefs.getString(CipherClient.key_appid(), CipherClient.qu_app_id()));
                    String authorizationKey = CipherUtils.decrypt(AppConfig.getInstance(ActivityUserQB.this).prefs.getString(CipherClient.key_auth_key(), CipherClient.qu_authorization_key()));
                    String authorizationSecret = CipherUtils.decrypt(AppConfig.getInstance(ActivityUserQB.this).prefs.getString(CipherClient.key_auth_secret(), CipherClient.qu_authorization_secret()));
                    e_2.a(context, "context must not be null");
                    e_2.a(appId, "applicationId must not be null");
                    e_2.a(authorizationKey, "authorizationKey must not be null");
                    e_2.a(authorizationSecret, "authorizationSecret must not be null");
                    settings.context = context.getApplicationContext();
                    settings.sessionManager = new QBSessionManager(context);
                    settings.applicationId = appId;
                    settings.authorizationKey = authorizationKey;
                    settings.authorizationSecret = authorizationSecret;
                    Context appContext = context.getApplicationContext();
                    settings.m = new QBSettings.a_2(appContext, appContext.getPackageName());
                    settings.m.a(settings);
                    String deviceId = com.quickblox.core.b.k.a(context);
                    settings.n = "android";
                    // The platform label gets the device ID only when one is found, e.g. "android"
                    // alone for an empty ID, or "android_" plus the ID.
                    if (!TextUtils.isEmpty(deviceId)) {
                        settings.n += "_" + deviceId;
                    }
                    g.a().a(context);
                    settings.sessionManager.a(settings);

                    // The account key is written last, after the session manager has been given
                    // the settings.
                    QBSettings.getInstance().accountKey = CipherUtils.decrypt(AppConfig.getInstance(ActivityUserQB.this).prefs.getString(CipherClient.key_acck(), CipherClient.qu_account_key()));

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        sdkSetup.start();


        // ANDROID_ID is the stable per-device value that createAndSignIn turns into the login
        // name.
        androidId = Settings.Secure.getString(this.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        Prefs.putStringIfChanged(Prefs.KEY_ANDROID_ID, androidId, this);
        // The password is made only on first run and then kept, so later logins use the same one.
        // 130 random bits in base 32 give at most 26 characters, since each digit holds 5 bits
        // (130 / 5 = 26); leading zero bits give fewer.
        if (Prefs.getString(KEY_QB_PASSWORD, null, this) == null) {
            Prefs.putStringIfChanged(KEY_QB_PASSWORD, new BigInteger(130, new SecureRandom()).toString(32), this);
        }


        // Not cancelable, so the user can't dismiss it while a sign-in request is still running.
        loadingHelper = new AdController.AdControllerConfig(this);
        loadingHelper.cancelable=false;


        maleLayout = (ConstraintLayout) findViewById(R.id.maletch);
        femaleLayout = (ConstraintLayout) findViewById(R.id.femaletch);

        maleImage = (ImageView) findViewById(R.id.maleimg);
        femaleImage = (ImageView) findViewById(R.id.femaleimg);

        nameInput = (ExtendedEditText) findViewById(R.id.user_name);
        nameInput.requestFocus();

        textFieldBoxes = (TextFieldBoxes) findViewById(R.id.text_field_boxes);
        textFieldBoxes.requestFocus();


        // The two gender tiles work as a radio pair: a tap on the already-selected tile changes
        // nothing, and a tap on the other swaps both images.
        maleLayout.setOnClickListener(view -> {

            if (gender !=1) {
                gender = 1;
                maleImage.setImageResource(R.drawable.ic_gender_selection);
                femaleImage.setImageResource(R.drawable.ic_gender_notselected);
            }

        });

        femaleLayout.setOnClickListener(view -> {

            if (gender !=0) {
                gender = 0;
                femaleImage.setImageResource(R.drawable.ic_gender_selection);
                maleImage.setImageResource(R.drawable.ic_gender_notselected);
            }

        });


        nameInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // Hide the keyboard
                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    // Only the key-down of Enter is consumed, so no newline is inserted; the
                    // key-up and all other keys pass through by returning false.
                    imm.hideSoftInputFromWindow(nameInput.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });


        // The container is filled only from onAdLoaded, so it stays in its layout state when
        // loading fails.
        adContainer = (LinearLayout) findViewById(R.id.fabbancontainer);

        // Instantiate an AdView view
        adView =
                new AdView(this, getResources().getString(R.string.fanbanid), AdSize.BANNER_HEIGHT_90);


        // Request an ad
        adView.loadAd();

        adView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {

                // Clearing first keeps the container from holding the banner twice if onAdLoaded
                // fires again.
                adContainer.removeAllViews();
                adContainer.setVisibility(View.VISIBLE);
                adContainer.addView(adView);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });




        prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        prefsEditor = prefs.edit();


        // Checks run in order: non-empty name, then network, then rating flag. The first tap,
        // before the flag is set, shows only the rating dialog; the dialog's buttons then decide
        // whether sign-in starts.
        findViewById(R.id.nextfromlogin).setOnClickListener(view -> {



                if(nameInput.getText().toString().equals(""))
                {
                    MainApplication.getInstance().showAlert(this, "Username Requires", "Please enter username or nickname to meet the strangers.");
                }
                else {



                    if (MainApplication.getInstance().isNetworkAvailable()) {


                        if (!prefs.getBoolean("ratedialog", false)) {
                            RatingDialog rateOdDialog = new RatingDialog(ActivityUserQB.this);
                            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                            layoutParams.copyFrom(rateOdDialog.getWindow().getAttributes());
                            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, height
                            // sized to the content.
                            layoutParams.width = -1;
                            layoutParams.height = -2;
                            // The copied attributes are applied after show(), with a 0.7 dim
                            // behind the dialog, and outside taps don't close it.
                            rateOdDialog.show();
                            rateOdDialog.getWindow().setAttributes(layoutParams);
                            rateOdDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                            rateOdDialog.getWindow().setDimAmount(0.7f);
                            rateOdDialog.setCanceledOnTouchOutside(false);
                        } else {
                            // The loading dialog goes up before createAndSignIn, because that call
                            // first blocks on the SDK setup thread.
                            loadingHelper.show();
                            hideKeyboard();

                            createAndSignIn();

                        }
                    }
                    else
                    {
                        MainApplication.getInstance().showAlert(this, "Internet Requires!", "Internet requires to get connected..");
                    }



                }


        });

        // The end icon in the text field box clears the nickname.
        textFieldBoxes.getEndIconImageButton().setOnClickListener(view -> {

            nameInput.setText("");
        });

        isActive = true;
    }


    /**
     * Clears isActive and frees the banner; the loading dialog is dismissed so it does not outlive
     * the activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        isActive = false;
        adView.destroy();
        if (loadingHelper != null) {
            AdController.AdControllerConfig.dismiss();
        }
    }


    /**
     * First-run rating prompt. Each answer except "yes" without a chosen smiley writes
     * "ratedialog" as true, so the prompt isn't shown again and the next tap on the sign-in button
     * signs in directly.
     */
    public final class RatingDialog extends Dialog implements View.OnClickListener {
        public Activity activity;
        public Button noButton;
        public TextView rateFirstText;
        public TextView rateMessageText;
        public SmileRating smileRating;
        public Button yesButton;

        public RatingDialog(Activity activity) {
            super(activity);
            this.activity = activity;
        }

        /**
         * "No" only records the answer and closes; it does not start sign-in, so the user must tap
         * the sign-in button again.
         */
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.nobutton:
                    // commit() writes the flag at once, before the dialog closes.
                    prefsEditor.putBoolean("ratedialog", true).commit();
                    dismiss();
                    return;
                case R.id.yesbutton:
                    // -1 means no smiley was chosen; that case shakes the prompt and leaves the
                    // dialog open.
                    int smiley = this.smileRating.getSelectedSmile();
                    if (smiley != -1) {
                        switch (smiley) {
                            // Ratings 3 and 4 open the app's store page, using a web page of the
                            // store when no app handles the market link; sign-in is not started.
                            case 3:
                            case 4:
                                try {
                                    this.activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + ActivityUserQB.this.getPackageName())));
                                } catch (ActivityNotFoundException e) {
                                    this.activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + ActivityUserQB.this.getPackageName())));
                                }
                                prefsEditor.putBoolean("ratedialog", true).commit();
                                dismiss();
                                return;
                            default:

                        {

                            // Any other chosen rating runs the same name and network checks as the
                            // sign-in button and starts sign-in. The dialog is marked answered and
                            // closed even if those checks fail.
                            if(nameInput.getText().toString().equals(""))
                            {
                                MainApplication.getInstance().showAlert(ActivityUserQB.this, "Username Requires", "Please enter username or nickname to meet the strangers.");
                            }
                            else {



                                if (MainApplication.getInstance().isNetworkAvailable()) {

                                    loadingHelper.show();
                                    hideKeyboard();

                                    createAndSignIn();

                                }
                                else
                                {
                                    MainApplication.getInstance().showAlert(ActivityUserQB.this, "Internet Requires!", "Internet requires to get connected..");
                                }



                            }


                        }


                            prefsEditor.putBoolean("ratedialog", true).commit();
                            dismiss();
                            return;
                        }
                    } else {
                        // With no smiley chosen, the prompt text shakes and the device vibrates: 0
                        // ms delay, then on 50, off 50, on 50, off 50, on 100, which gives three
                        // pulses and 200 ms of vibration. The -1 means the pattern plays once.
                        Animation animation = AnimationUtils.loadAnimation(ActivityUserQB.this, R.anim.empty_entry);
                        this.rateFirstText.startAnimation(animation);
                        ((Vibrator) ActivityUserQB.this.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(new long[]{0, 50, 50, 50, 50, 100}, -1);
                        return;
                    }
                default:
                    return;
            }
        }

        /**
         * The title bar is dropped before setContentView; the dialog itself handles both buttons
         * through onClick, and smileRating is looked up for the "yes" check.
         */
        @Override
        protected void onCreate(Bundle bundle) {
            super.onCreate(bundle);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.layout_feedback);
            this.yesButton = (Button) findViewById(R.id.yesbutton);
            this.noButton = (Button) findViewById(R.id.nobutton);
            this.rateFirstText = (TextView) findViewById(R.id.ratefirst);
            this.rateMessageText = (TextView) findViewById(R.id.ratemsg);
            this.yesButton.setOnClickListener(this);
            this.noButton.setOnClickListener(this);
            this.smileRating = (SmileRating) findViewById(R.id.smile_rating);
        }
    }
}
