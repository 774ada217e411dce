/*
 * Search screen where the start button may first show an interstitial ad and otherwise asks a
 * remote endpoint for a partner, then opens a video call with the returned user. A search click
 * sends a JSON request; a non-empty reply creates a video session in
 * SessionCallListener.currentSession, pushes an invite to that user and starts
 * ActivityQBVideoCall, while an empty reply sets retryOnPause so onPause sends a second request.
 * The adshownpref preference makes a shown ad and a search take separate clicks, and
 * Prefs.KEY_BUSY is cleared in onCreate, onPause, onResume and onDestroy. While alive, the
 * instance is reachable through a static flag, the application object and ReceiverListenerHolder;
 * onDestroy clears these, deletes the current user and logs out of chat.
 */
package com.quamelio.randomvideocall.livetalk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.quamelio.randomvideocall.livetalk.ads.AdDelayController;
import com.quamelio.randomvideocall.livetalk.application.MainApplication;
import com.quamelio.randomvideocall.livetalk.config.AppConfig;
import com.quamelio.randomvideocall.livetalk.config.CipherUtils;
import com.quamelio.randomvideocall.livetalk.messageservice.ConnectionConfig;
import com.quamelio.randomvideocall.livetalk.j.PermissionChecker;
import com.quamelio.randomvideocall.livetalk.j.Prefs;
import com.quamelio.randomvideocall.livetalk.j.SessionCallListener;
import com.quamelio.randomvideocall.livetalk.j.UserApi;
import com.quamelio.randomvideocall.livetalk.j.UserListUtils;
import com.quamelio.randomvideocall.livetalk.videocallback.callbacks.SearchTriggerListener;
import com.quamelio.randomvideocall.livetalk.videocallback.receiverutil.ReceiverListenerHolder;
import com.quickblox.chat.QBChatService;
import com.quickblox.core.helper.StringifyArrayList;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.messages.model.QBEnvironment;
import com.quickblox.messages.model.QBEvent;
import com.quickblox.messages.model.QBNotificationType;
import com.quickblox.users.model.QBUser;
import com.quickblox.videochat.webrtc.QBRTCClient;
import com.quickblox.videochat.webrtc.QBRTCTypes;
import com.tuyenmonkey.mkloader.MKLoader;

import net.idik.lib.cipher.so.CipherClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class QBSearchPartner extends BaseActivity implements SearchTriggerListener {
    /**
     * App-private preferences named after the package; they hold only the adshownpref flag that
     * paces the interstitial.
     */
    SharedPreferences prefs = null;
    SharedPreferences.Editor prefsEditor;
    QBUser currentUser;
    /**
     * Starts as a single space but is overwritten in onCreate from the qusername extra, which
     * gives null when the extra is absent; both requests send it as quname.
     */
    String partnerName = " ";
    /**
     * Set only when the search reply has no partners, cleared only by the self-match dialog, so
     * every later onPause resends the follow-up request until then.
     */
    boolean retryOnPause = false;
    public static boolean isActive;
    public PermissionChecker presenceHelper;
    private boolean runForCall;
    private SessionCallListener callManager;
    String userToken;
    private LinearLayout searchingLayout, buttonLayout;
    public MKLoader loader;

    private LinearLayout bannerContainer;
    private AdView bannerAdView;

    /**
     * Reached through SearchTriggerListener; it clicks the start button of the application's main
     * activity, not this screen's, and does nothing when none is registered.
     */
    @Override
    public final void triggerSearch() {
        if (MainApplication.getInstance().mainActivity != null) {
            MainApplication.getInstance().mainActivity.startButton.performClick();
        }
    }

    private Button startButton;
    private InterstitialAd interstitialAd;
    private AdDelayController.AdDelayTask progressDialog;
    private Handler handler;  // handler to control the interval before showing the ad
    private Runnable delayedAdTask;  // the task that encapsulates the code to run after delay


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the screen stays on for the whole search and call hand-off.
        this.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activityopconnection);
        // Both the static flag and the application field expose this instance to other classes
        // until it is destroyed.
        isActive = true;
        MainApplication.getInstance().searchActivity = this;
        loader = (MKLoader) findViewById(R.id.mkloader);
        buttonLayout = (LinearLayout) findViewById(R.id.searchbutt);
        searchingLayout = (LinearLayout) findViewById(R.id.searching);
        startButton = (Button) findViewById(R.id.splashimage);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            runForCall = extras.getBoolean("isRunForCall");
        }
        // Read once; the request params, the self-match check and the user deletion in onDestroy
        // all use this copy.
        currentUser = sessionStore.getCurrentUser();
        callManager = SessionCallListener.getInstance(getApplicationContext());
        updateSubtitle();

        prefs = getSharedPreferences(
                getPackageName(), Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // Reset on every creation, so the first click after opening the screen can show an ad.
        prefsEditor.putBoolean("adshownpref", false).apply();

        // Opens the call screen at once when started to answer a call and a session already
        // exists; onNewIntent repeats this check for later intents.
        if (runForCall && SessionCallListener.currentSession != null) {
            ActivityQBVideoCall.start(this);
        }

        // Loaded now so it may be ready by the first click; this listener does nothing and is
        // replaced when the ad is shown.
        interstitialAd = new InterstitialAd(this, getResources().getString(R.string.fanintid));
        interstitialAd.loadAd();
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback

            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback

            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback

            }
        });


        bannerContainer = (LinearLayout) findViewById(R.id.fabbancontainer);
        bannerAdView = new AdView(this, getResources().getString(R.string.fanbanid), AdSize.BANNER_HEIGHT_90);
        bannerAdView.loadAd();
        bannerAdView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // The banner is added only after it loads, so a failed load leaves the container
                // as the layout defines it.
                bannerContainer.removeAllViews();
                bannerContainer.setVisibility(View.VISIBLE);
                bannerContainer.addView(bannerAdView);
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback

            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        });


        presenceHelper = new PermissionChecker(getApplicationContext());
        // Registers this screen to receive search triggers; onDestroy unregisters it only if no
        // other instance took the slot since.
        ReceiverListenerHolder.listener = this;
        // A leftover busy flag would make every search click stop after the network check.
        Prefs.putBoolean(Prefs.KEY_BUSY, false, this);
        TextView termnServi;
        termnServi = (TextView) findViewById(R.id.linksdsn);
        termnServi.setMovementMethod(LinkMovementMethod.getInstance());
        // The cast requires the text to already carry spans, as from a styled string resource;
        // plain text would throw ClassCastException.
        Spanned text = (Spanned) termnServi.getText();
        LinkSpan.LinkClickListener listener = new LinkSpan.LinkClickListener() {
            @Override
            public void onLinkClicked() {
                Intent i = new Intent(QBSearchPartner.this, ActivityAppConditions.class);
                startActivity(i);
            }
        };
        // replace the URL spans with spans that open the conditions screen
        SpannableString strBuilder = new SpannableString(text);
        URLSpan[] urls = strBuilder.getSpans(0, strBuilder.length(), URLSpan.class);
        // Each link keeps its range and flags so it looks the same, but LinkSpan ignores the URL,
        // so every link opens the conditions screen.
        for (URLSpan span : urls) {
            int start = strBuilder.getSpanStart(span);
            int end = strBuilder.getSpanEnd(span);
            int flags = strBuilder.getSpanFlags(span);
            strBuilder.removeSpan(span);
            strBuilder.setSpan(new LinkSpan(span.getURL(), listener), start, end, flags);
        }
        termnServi.setText(strBuilder);

        //getting partnername from intent
        try {
            // getStringExtra returns null rather than throwing when the extra is missing, so the
            // catch does not keep the default.
            partnerName = getIntent().getStringExtra("qusername");
        } catch (Exception e) {
            e.printStackTrace();
        }

        startButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Checking interstitial cap for user
                if (!prefs.getBoolean("adshownpref", false)) {

                    // checking interstitial existence
                    if (interstitialAd != null && interstitialAd.isAdLoaded()) {

                        // starting ad delaying content
                        // creating dialog and showing it
                        progressDialog = new AdDelayController.AdDelayTask(QBSearchPartner.this);
                        // Not cancelable, so the user cannot skip the wait before the ad.
                        progressDialog.cancelable = false;
                        progressDialog.show();

                        // creating handler object
                        handler = new Handler();

                        // creating the task that has to be done after the interval
                        delayedAdTask = new Runnable() {
                            @Override
                            public void run() {

                                // dismissing progress dialog
                                if (progressDialog != null) {
                                    // dismiss is called on the class, not on the progressDialog
                                    // instance.
                                    AdDelayController.AdDelayTask.dismiss();
                                }

                                interstitialAd.show();
                                // This listener replaces the one from onCreate; reloading on
                                // dismiss readies an ad for a later ad click.
                                interstitialAd.setAdListener(new InterstitialAdListener() {
                                    @Override
                                    public void onInterstitialDisplayed(Ad ad) {

                                    }

                                    @Override
                                    public void onInterstitialDismissed(Ad ad) {
                                        // reload the interstitial
                                        interstitialAd.loadAd();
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

                                // sharedpref commiting the change that one shot has been consumed
                                prefsEditor.putBoolean("adshownpref", true);
                                // commit writes synchronously, so the next click reads the new
                                // value.
                                prefsEditor.commit();
                            }
                        };

                        //start running delayed task when interval is surpassed
                        handler.postDelayed(delayedAdTask, ConnectionConfig.retryDelayMillis);
                        // This click ends after scheduling the ad; the user has to click again to
                        // search.
                        return;
                    }
                } else {
                    // Resetting here lets the click after this search show an ad again.
                    prefsEditor.putBoolean("adshownpref", false);
                    prefsEditor.commit();
                }

                // The view switches to the searching state before the network and busy checks. No
                // network or a failed request puts it back; other failures leave it so until onResume
                // resets it.
                startButton.setEnabled(false);
                searchingLayout.setVisibility(View.VISIBLE);
                buttonLayout.setVisibility(View.GONE);
                loader.setVisibility(View.VISIBLE);


                // Without network the view is restored and no request is made.
                if (MainApplication.getInstance().isNetworkAvailable()) {
                    // When the busy flag is set nothing happens, and the view stays in the
                    // searching state.
                    if (!Prefs.getBoolean(Prefs.KEY_BUSY, QBSearchPartner.this)) {
                        try {
                            // Request URL is the decoded configured base plus a suffix from
                            // CipherClient; onPause uses a different suffix on the same base.
                            userToken = CipherUtils.decode(AppConfig.getInstance(QBSearchPartner.this).getEncodedUrl()) + CipherClient.ocurlg();
                            JsonObjectRequest getRequest = new JsonObjectRequest(userToken, new Response.Listener() {
                                @Override
                                public void onResponse(Object responseObject) {
                                    org.json.JSONObject response = (org.json.JSONObject) responseObject;
                                    try {
                                        org.json.JSONArray data = response.getJSONArray("data");
                                        // An empty list leaves the view searching and defers the
                                        // follow-up request to onPause.
                                        if (data.length() == 0) {
                                            // no partner found; onPause sends the follow-up request
                                            retryOnPause = true;
                                        } else {
                                            // Only the first entry is used; any others are
                                            // ignored.
                                            org.json.JSONObject jsonObject = data.getJSONObject(0);
                                            String quid = jsonObject.getString("quid");
                                            String quname = jsonObject.getString("quname");
                                            // Compares the returned id with the user's own id as
                                            // strings; a match means the search found only the
                                            // caller.
                                            if (!quid.equalsIgnoreCase(String.valueOf(currentUser.getId()))) {
                                                ArrayList<Integer> usersInConversation = new ArrayList<Integer>();
                                                // A non-numeric quid throws here, the catch below
                                                // only prints it, and the view stays searching.
                                                usersInConversation.add(Integer.valueOf(quid));

                                                QBRTCTypes.QBConferenceType conferenceType = QBRTCTypes.QBConferenceType.QB_CONFERENCE_TYPE_VIDEO;
                                                // Called before assigning the session; its returned
                                                // instance is not kept.
                                                SessionCallListener.getInstance(QBSearchPartner.this);
                                                // Stored in a static field, which onCreate and
                                                // onNewIntent check to decide whether to open the
                                                // call screen.
                                                SessionCallListener.currentSession = QBRTCClient.getInstance(getApplicationContext()).createNewSessionWithOpponents(usersInConversation, conferenceType);
                                                String message = getString(R.string.call_invite_message, currentUser.getFullName());

                                                QBEvent event = new QBEvent();
                                                event.setNotificationType(QBNotificationType.PUSH);
                                                event.setEnvironment(QBEnvironment.DEVELOPMENT);
                                                event.setMessage(message);
                                                event.setUserIds(new StringifyArrayList<Integer>(usersInConversation));

                                                // Sent asynchronously with no callback, so a failed
                                                // push is not reported and the call screen opens
                                                // anyway.
                                                com.quickblox.messages.QBPushNotifications.createEvent(event).performAsync(null);

                                                Intent intent;
                                                intent = new Intent(QBSearchPartner.this, ActivityQBVideoCall.class);
                                                // The call screen receives false for
                                                // conversation_reason and the partner's name from
                                                // the reply.
                                                intent.putExtra("conversation_reason", false);
                                                intent.putExtra("partner_name", quname);
                                                startActivity(intent);

                                                new StringBuilder().append("conferenceType = ").append(conferenceType);
                                            } else {
                                                new AlertDialog.Builder(QBSearchPartner.this)
                                                        .setMessage("Right Now We didn't find any online user please try in sometime.")
                                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                // Clears the retry so leaving this screen sends no
                                                                // follow-up request.
                                                                retryOnPause = false;
                                                                finish();
                                                            }
                                                        }).show();
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // A failed request restores the start button and hides the
                                    // loader so the user can retry.
                                    MainApplication.getInstance().showAlert(QBSearchPartner.this, "Something went wrong!", "Please try again to get connected");
                                    searchingLayout.setVisibility(View.GONE);
                                    startButton.setEnabled(true);
                                    buttonLayout.setVisibility(View.VISIBLE);
                                    loader.setVisibility(View.GONE);
                                }
                            }) {
                                @Override
                                public Map<String, String> getParams() throws com.android.volley.AuthFailureError {
                                    Map<String, String> params = new HashMap<>();
                                    params.put("quid", String.valueOf(currentUser.getId()));
                                    params.put("quname", partnerName);
                                    return params;
                                }
                            };
                            // A new request queue is created for each click.
                            Volley.newRequestQueue(QBSearchPartner.this).add(getRequest);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    MainApplication.getInstance().showAlert(QBSearchPartner.this, "Internet Requires!", "Internet requires to get connected..");
                    searchingLayout.setVisibility(View.GONE);
                    startButton.setEnabled(true);
                    buttonLayout.setVisibility(View.VISIBLE);
                    loader.setVisibility(View.GONE);
                }
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Prefs.putBoolean(Prefs.KEY_BUSY, false, this);
        // Cleared only if still pointing at this instance, so a newer search screen keeps its
        // registration.
        if (MainApplication.getInstance().searchActivity == this) {
            isActive = false;
            MainApplication.getInstance().searchActivity = null;
        }
        if (ReceiverListenerHolder.listener == this) {
            ReceiverListenerHolder.listener = null;
        }
        // Releases both ads; interstitialAd and bannerAdView are always created in onCreate.
        bannerAdView.destroy();
        interstitialAd.destroy();

        // Cancels a pending ad task so it cannot show an ad or write the flag after destruction.
        if (handler != null && delayedAdTask != null) {
            handler.removeCallbacks(delayedAdTask);
        }
        // dismissing progress dialog
        if (progressDialog != null) {
            AdDelayController.AdDelayTask.dismiss();
        }

        try {
            UserListUtils.init(getApplicationContext());
            // Deletion runs asynchronously and failures are not acted on; a null currentUser
            // throws here, which the catch absorbs so logout still runs.
            UserApi.deleteUserById(currentUser.getId().intValue(), new QBEntityCallback() {
                @Override
                public void onError(com.quickblox.core.exception.QBResponseException e) {

                    new StringBuilder().append("Current user wasn't deleted from QB ").append(e);
                }

                @Override
                public void onSuccess(Object result, Bundle params) {

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Logout follows right after the deletion is queued, without waiting for its result.
        QBChatService.getInstance().logout();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getExtras() != null) {
            // Same rule as onCreate: the call screen opens only for isRunForCall with an existing
            // session.
            runForCall = intent.getExtras().getBoolean("isRunForCall");
            if (runForCall && SessionCallListener.currentSession != null) {
                ActivityQBVideoCall.start(this);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Prefs.putBoolean(Prefs.KEY_BUSY, false, this);

        // Pausing during the ad delay cancels the ad; adshownpref stays false, so the next click
        // tries the ad again.
        if (handler != null && delayedAdTask != null) {
            handler.removeCallbacks(delayedAdTask);
        }
        // dismissing progress dialog
        if (progressDialog != null) {
            AdDelayController.AdDelayTask.dismiss();
        }

        // Follow-up request sent with the same params to the other suffix; its reply and errors
        // are ignored.
        if (retryOnPause) {
            try {
                userToken = CipherUtils.decode(AppConfig.getInstance(QBSearchPartner.this).getEncodedUrl()) + CipherClient.ocurld();
                JsonObjectRequest getRequest = new JsonObjectRequest(userToken, new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {
                    @Override
                    public Map<String, String> getParams() throws com.android.volley.AuthFailureError {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("quid", String.valueOf(currentUser.getId()));
                        params.put("quname", partnerName);
                        return params;

                    }
                };
                Volley.newRequestQueue(QBSearchPartner.this).add(getRequest);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        // Resets the view to the idle state, also undoing a search left hanging by the busy check
        // or a parsing failure.
        super.onResume();
        Prefs.putBoolean(Prefs.KEY_BUSY, false, this);
        searchingLayout.setVisibility(View.GONE);
        startButton.setEnabled(true);
        buttonLayout.setVisibility(View.VISIBLE);
        loader.setVisibility(View.GONE);
    }

    /**
     * Clickable span that keeps the URL but on click only calls its listener, letting the caller
     * choose what a link opens.
     */
    public static final class LinkSpan extends ClickableSpan {
        private LinkClickListener listener;
        private String url;

        public LinkSpan(String url, LinkClickListener listener) {
            this.url = url;
            this.listener = listener;
        }

        @Override
        public final void onClick(View widget) {
            // A null listener makes the click do nothing.
            if (listener != null) {
                listener.onLinkClicked();
            }
        }

        public interface LinkClickListener {
            void onLinkClicked();
        }
    }
}
