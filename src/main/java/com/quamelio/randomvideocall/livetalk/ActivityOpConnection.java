/*
 * Runs the screen from which a user starts a random video call: it shows a banner and an
 * interstitial ad, connects to the relay through ConnectionManager, asks a server for a partner
 * and opens ActivityVideoCall. Taps on the start button alternate between showing a loaded
 * interstitial and searching. A search calls requestPartner at once when the manager's session has
 * its d flag set; otherwise it calls connect and polls the result up to six times. While visible,
 * the activity is the manager's listener, so onMessage can also start a call from a relay message.
 * Lifecycle methods cancel pending handler tasks and dismiss the dialogs this screen opened.
 */
package com.quamelio.randomvideocall.livetalk;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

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
import com.github.a.g.a.e_2;
import com.quamelio.randomvideocall.livetalk.application.MainApplication;
import com.quamelio.randomvideocall.livetalk.config.AppConfig;
import com.quamelio.randomvideocall.livetalk.config.CipherUtils;
import com.quamelio.randomvideocall.livetalk.signaling.ConnectionManager;
import com.quamelio.randomvideocall.livetalk.ads.AdController;
import com.quamelio.randomvideocall.livetalk.ads.AdDelayController;
import com.quamelio.randomvideocall.livetalk.j.ErrorListener;
import com.quamelio.randomvideocall.livetalk.messageservice.ConnectionConfig;
import com.tuyenmonkey.mkloader.MKLoader;

import net.idik.lib.cipher.so.CipherClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements ErrorListener, the interface through which ConnectionManager hands JSON messages to
 * onMessage.
 */
public class ActivityOpConnection  extends AppCompatActivity  implements ErrorListener  {
    public MKLoader loader;

    private Button startButton;
    private LinearLayout searchButtonLayout,searchingLayout,bannerContainer;
    private InterstitialAd interstitialAd;
    private AdView bannerAd;
    private Handler adHandler,searchHandler;
    private Runnable adShowTask,searchRunnable;
    private AdDelayController.AdDelayTask interstitialLoader;
    AdController.AdControllerConfig matchHelper;
    /**
     * Counts the checks made on the connect result in the current attempt. With maxRetries at 6
     * the poll runs at most six times: once at 1000 ms after the tap, then five more times 500 ms
     * apart, the last at 3500 ms.
     */
    int retryCount = 1;
    int maxRetries =6;

    /**
     * Holds the "adshownpref" flag, which decides whether the next tap shows the interstitial or
     * goes on to the search.
     */
    SharedPreferences prefs = null;
    SharedPreferences.Editor prefsEditor;
    /**
     * Sent as the user name to connect and as the uname parameter of the partner request; it is
     * replaced by the intent extra in onCreate.
     */
    String selfUsername = " ";
    String requestUrl;
    /**
     * Set when the partner request returns an empty data array, which leaves the searching views
     * on screen. While it is set, onPause sends a request to a second server path. It is cleared
     * when a call starts or the no-partner dialog is confirmed.
     */
    boolean awaitingOnlineUser = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView( R.layout.activityopconnection);
        loader = findViewById(R.id.mkloader);
        searchButtonLayout = findViewById(R.id.searchbutt);
        searchingLayout = findViewById(R.id.searching);
        startButton = findViewById(R.id.splashimage);

        //ad state storing in shared preferences
        prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        // Each new instance starts with the flag false, so the first tap on a freshly created
        // screen can show the interstitial.
        prefsEditor = prefs.edit();
        prefsEditor .putBoolean("adshownpref",false);
        prefsEditor.apply();
        // Registers this activity as the connection manager's listener so onMessage gets its
        // messages. It is set again after connect() below and in onResume.
        ConnectionManager.getInstance().listener=this;

        // Non-cancelable dialog kept open while the connect result is being polled; it is
        // dismissed on success, on final failure and in onPause and onDestroy.
        matchHelper = new AdController.AdControllerConfig(ActivityOpConnection.this);
        matchHelper.cancelable = false;

        interstitialAd = new InterstitialAd(ActivityOpConnection.this, getResources().getString(R.string.fanintid));
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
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
        };
        // Loading starts here so an ad can be ready by the first tap; the listener set below takes
        // no action on any callback.
        interstitialAd.loadAd();
        interstitialAd.setAdListener(interstitialAdListener);

        bannerContainer  = findViewById(R.id.fabbancontainer);
        bannerAd = new com.facebook.ads.AdView( this,getResources().getString(R.string.fanbanid), AdSize.BANNER_HEIGHT_90);
        AdListener adListener  = new AdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
            }
            @Override
            public void onAdLoaded(Ad ad) {
                // The container is emptied before the banner is added, so a second onAdLoaded does
                // not try to add a view that already has a parent, which Android rejects with an
                // exception.
                bannerContainer.removeAllViews();
                bannerContainer.setVisibility(View.VISIBLE);
                bannerContainer.addView(bannerAd);
            }
            @Override
            public void onAdClicked(Ad ad) {

            }
            @Override
            public void onLoggingImpression(Ad ad) {
            }
        };
        bannerAd.loadAd();
        bannerAd.setAdListener(adListener);

        TextView text = (TextView) findViewById(R.id.linksdsn);
        text.setMovementMethod(LinkMovementMethod.getInstance());
        Spanned s = (Spanned) text.getText();
        final ClickableUrlSpan.LinkClickListener linkListener = new ClickableUrlSpan.LinkClickListener() { public void onClicked() {
                Intent termsIntent = new Intent(ActivityOpConnection.this, ActivityAppConditions.class);
                startActivity(termsIntent);
            }
        };
        // Copies the text into a SpannableString and replaces each URLSpan with a ClickableUrlSpan
        // over the same range and flags. Tapping any link then opens ActivityAppConditions instead
        // of the link's URL.
        SpannableString strBuilder = new SpannableString(s);
        URLSpan[] urls = strBuilder.getSpans(0, s.length(), URLSpan.class);
        for(URLSpan span : urls) {
            int start = strBuilder.getSpanStart(span);
            int end = strBuilder.getSpanEnd(span);
            int flags = strBuilder.getSpanFlags(span);
            ClickableSpan myActivityLauncher = new ClickableUrlSpan(span.getURL(), linkListener);
            strBuilder.removeSpan(span);
            strBuilder.setSpan(myActivityLauncher, start, end, flags);
        }
        text.setText(strBuilder);

        try {
            // If the extra is missing, getStringExtra returns null, and that null replaces the " "
            // default.
            selfUsername = getIntent().getStringExtra("self_username");
        } catch (Exception e){e.printStackTrace();}

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the flag is false and an ad is loaded, the tap only shows the ad and
                // returns without searching. If no ad is loaded, the flag stays false and the tap
                // goes straight on to the search.
                if(!prefs.getBoolean("adshownpref",false)) {
                    if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                        interstitialLoader = new AdDelayController.AdDelayTask(ActivityOpConnection.this);
                        interstitialLoader.cancelable = false;
                        interstitialLoader.show();

                        // The ad is shown after ConnectionConfig.retryDelayMillis, with the
                        // non-cancelable delay dialog shown in the meantime.
                        adHandler = new Handler();
                        adShowTask = new Runnable() {
                            @Override public void run() {
                                if(interstitialLoader!=null)
                                    AdDelayController.AdDelayTask.dismiss();
                                interstitialAd.show();
                                interstitialAd.setAdListener(new InterstitialAdListener() {
                                    @Override
                                    public void onInterstitialDisplayed(Ad ad) {
                                    }

                                    @Override
                                    public void onInterstitialDismissed(Ad ad) {
                                        // The next ad is loaded as soon as this one is closed, so
                                        // it can be ready for the next ad tap.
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
                                // Marks the ad as shown, so the next tap clears the flag and runs
                                // the search instead.
                                prefsEditor .putBoolean("adshownpref",true);
                                prefsEditor.commit();
                            }
                        };
                        // wait for more millisec.
                        adHandler.postDelayed(adShowTask, ConnectionConfig.retryDelayMillis);
                        return;
                    }
                }else{
                    // The tap after an ad resets the flag and falls through to the search. For
                    // example: tap one shows the ad, tap two searches, and tap three shows the
                    // reloaded ad.
                    prefsEditor .putBoolean("adshownpref",false);
                    prefsEditor.commit();
                }

                // A recorded violation shows an alert and stops the search before any connection
                // is made.
                if(AppConfig.getInstance(ActivityOpConnection.this).hasViolation()){
                    MainApplication.getInstance().showAlert(ActivityOpConnection.this, getResources().getString(R.string.violation_title), getResources().getString(R.string.violation_description));
                    return;
                }

                // An existing session whose d flag is set skips connect: the views switch to
                // searching and the partner request is sent at once.
                if(ConnectionManager.getInstance().getSession()!=null && ConnectionManager.getInstance().getSession().d){
                    //start with online user
                    startButton.setEnabled(false);
                    searchingLayout.setVisibility(View.VISIBLE);
                    searchButtonLayout.setVisibility(View.GONE);
                    loader.setVisibility(View.VISIBLE);
                    requestPartner();
                }else{
                    matchHelper.show();
                    // connect returns the object whose d flag the poll below checks. The listener
                    // is set again afterwards so messages keep reaching this screen.
                    final e_2 request = ConnectionManager.getInstance().connect(selfUsername,ActivityOpConnection.this);
                    ConnectionManager.getInstance().listener=ActivityOpConnection.this;
                    // Each attempt gets the full six checks, whatever ended the last one.
                    retryCount=1;
                    searchHandler = new Handler();
                    searchRunnable = new Runnable() {
                        @Override public void run() {
                            // Once the d flag is set, the connect dialog is closed and the partner
                            // search starts, exactly as for an existing session.
                            if(request!=null && request.d){

                                if(matchHelper!=null) AdController.AdControllerConfig.dismiss();
                                //we have a valid session
                                startButton.setEnabled(false);
                                searchingLayout.setVisibility(View.VISIBLE);
                                searchButtonLayout.setVisibility(View.GONE);
                                loader.setVisibility(View.VISIBLE);
                                requestPartner();
                            }else{
                                // While fewer than six checks have run, the same runnable is
                                // posted again after 500 ms, and return ends this run.
                                if(retryCount < maxRetries){retryCount++;
                                    // Repeat this the same runnable code block again after half a second
                                    searchHandler.postDelayed(searchRunnable, 500);
                                    return;
                                }else {//session request finally failed reset everything
                                    // After the sixth failed check, the counter is reset, any
                                    // queued run is removed and an alert asks the user to try
                                    // again; the start button stays enabled.
                                    retryCount=1;
                                    if((searchHandler!=null && searchRunnable!=null)){searchHandler.removeCallbacks(searchRunnable);}
                                    if(matchHelper!=null) AdController.AdControllerConfig.dismiss();
                                    MainApplication.getInstance().showAlert(ActivityOpConnection.this, "Something went wrong!", "Please try again to get connected");
                                }
                            }
                        }
                    };
                    // wait for more millisec.
                    searchHandler.postDelayed(searchRunnable, 1000);
                }
            }
        });
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Removes queued ad and poll tasks and closes open dialogs, so none of them runs or stays
        // on screen after the activity is gone.
        if((adHandler!=null && adShowTask!=null)){adHandler.removeCallbacks(adShowTask);}
        if( interstitialLoader!=null) AdDelayController.AdDelayTask.dismiss();
        if((searchHandler!=null && searchRunnable!=null)) searchHandler.removeCallbacks(searchRunnable);
        if(matchHelper!=null) AdController.AdControllerConfig.dismiss();
        // The manager no longer hands messages to this screen once it is gone.
        if(ConnectionManager.getInstance().listener==this) ConnectionManager.getInstance().listener=null;
        // Both ad objects are released last, after every task that could still show the
        // interstitial has been removed.
        bannerAd.destroy();
        interstitialAd.destroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The same cancellations as in onDestroy. A poll cancelled here is not restarted, because
        // onResume only resets the views.
        if((adHandler!=null && adShowTask!=null)){adHandler.removeCallbacks(adShowTask);}
        if( interstitialLoader!=null) AdDelayController.AdDelayTask.dismiss();
        if((searchHandler!=null && searchRunnable!=null)) searchHandler.removeCallbacks(searchRunnable);
        if(matchHelper!=null) AdController.AdControllerConfig.dismiss();


        // Sent only when the last partner request found nobody. The response and error callbacks
        // are empty, so the result of this request has no effect on the screen.
        if(awaitingOnlineUser) {
            try {
                String apiUrl = CipherUtils.decrypt(AppConfig.getInstance(ActivityOpConnection.this).getBaseUrl());
                requestUrl = apiUrl+ CipherClient.ncurld();
                JsonObjectRequest request = new JsonObjectRequest(requestUrl, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }) {
                    @Override
                    public Map<String, String> getParams() throws com.android.volley.AuthFailureError {
                        Map<String, String> params = new HashMap<String, String>();
                        // The stored user id defaults to 0 when none has been saved, so "0" is
                        // sent in that case.
                        params.put("uid", String.valueOf(PreferenceManager.getDefaultSharedPreferences(ActivityOpConnection.this).getInt("user_id", 0)));
                        return params;
                    }};
                Volley.newRequestQueue(ActivityOpConnection.this).add(request);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen always comes back in its idle state (button enabled, searching views hidden),
        // for example after returning from a call, and takes the relay's messages back from it.
        ConnectionManager.getInstance().listener=this;
        searchingLayout.setVisibility(View.GONE);
        startButton.setEnabled(true);
        searchButtonLayout.setVisibility(View.VISIBLE);
        loader.setVisibility(View.GONE);
    }

    /**
     * Starts a call from a relay message: the whole JSON is passed on as a string, together with
     * the ivcall flag, and the no-partner state is cleared first.
     */
    private void startVideoCall(final JSONObject resultObj, boolean ivcall){
        awaitingOnlineUser = false;
        Intent videoCallIntent = new Intent(ActivityOpConnection.this, ActivityVideoCall.class);
        videoCallIntent.putExtra(CipherClient.rtcjsn(), resultObj.toString());
        videoCallIntent.putExtra(CipherClient.ivcall(), ivcall);
        startActivity(videoCallIntent);
    }

    @Override
    public final void onMessage(JSONObject jsonObject) {
        try {
            // Only messages whose type field matches this value start a call. The isvid boolean
            // then picks the ivcall flag. A missing field throws JSONException, which is logged and dropped.
            if(jsonObject.getString(CipherClient.typ()).equals(CipherClient.ofr())) {
                if (jsonObject.getBoolean(CipherClient.isvid()))
                    startVideoCall(jsonObject,true);
                else
                    startVideoCall(jsonObject,false);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Builds the partner URL from the decrypted base URL and sends it through a new Volley queue.
     * The response either starts a call, keeps waiting or closes the screen, and an error returns
     * the views to idle. With no network it only shows an alert and leaves the searching views as
     * they were.
     */
    public final void requestPartner() {
        if(MainApplication.getInstance().isNetworkAvailable()) {
            try {
                String apiUrl = CipherUtils.decrypt(AppConfig.getInstance(this).getBaseUrl());
                requestUrl = apiUrl	+ CipherClient.ncurlg();
                JsonObjectRequest request = new JsonObjectRequest(requestUrl, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            org.json.JSONArray resultArray = response.getJSONArray("data");
                            // An empty data array leaves the searching views and loader visible
                            // and sets awaitingOnlineUser, so leaving the screen triggers the
                            // request in onPause.
                            if(resultArray.length() == 0) {
                                awaitingOnlineUser = true;
                            }else {
                                // Only the first entry of the array is used; any other entries are
                                // ignored.
                                JSONObject userobj = resultArray.getJSONObject(0);
                                String uid = userobj.getString("uid");
                                String uname = userobj.getString("uname");
                                // The server's uid is compared as text with the stored id. For
                                // example, with user_id 42 stored, a uid of "42" means the server
                                // returned this user, and the no-partner dialog is shown instead
                                // of a call.
                                if(!uid.equalsIgnoreCase(String.valueOf(PreferenceManager.getDefaultSharedPreferences(ActivityOpConnection.this).getInt("user_id", 0)))) {
                                    Intent videoCallIntent = new Intent(ActivityOpConnection.this, ActivityVideoCall.class);
                                    videoCallIntent.putExtra(CipherClient.init(), true);
                                    // Integer.parseInt throws on a non-numeric uid; the exception
                                    // is caught by the catch below, so no call starts and the
                                    // views stay in their searching state.
                                    videoCallIntent.putExtra(CipherClient.cuid(), Integer.parseInt(uid));
                                    videoCallIntent.putExtra(CipherClient.cuname(), uname);
                                    // The partner image is always passed as an empty string.
                                    videoCallIntent.putExtra(CipherClient.cuimg(), "");
                                    videoCallIntent.putExtra(CipherClient.ivcall(), true);
                                    // A call is starting, so onPause must not send the no-partner request.
                                    awaitingOnlineUser = false;
                                    startActivity(videoCallIntent);
                                } else {
                                    // Confirming this dialog clears the waiting state and finishes
                                    // the activity, which also runs onPause and onDestroy.
                                    new AlertDialog.Builder(ActivityOpConnection.this)
                                            .setMessage( "Right Now We didn't find any online user please try in sometime.")
                                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                public void onClick( DialogInterface dialog, int whichButton) {
                                                    awaitingOnlineUser = false;
                                                    finish();
                                                }
                                            }) .show();
                                }
                            }
                        } catch (Exception e) {e.printStackTrace();}
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The screen goes back to its idle state so the user can search again.
                        searchingLayout.setVisibility(View.GONE);
                        startButton.setEnabled(true);
                        searchButtonLayout.setVisibility(View.VISIBLE);
                        loader.setVisibility(View.GONE);
                        MainApplication.getInstance().showAlert(ActivityOpConnection.this, "Something went wrong!", "Please try again to get connected");
                    }
                }) {
                    @Override
                    public Map<String, String> getParams() throws com.android.volley.AuthFailureError {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("uid", String.valueOf(PreferenceManager.getDefaultSharedPreferences(ActivityOpConnection.this).getInt("user_id", 0)));
                        params.put("uname", selfUsername);
                        return params;
                    }
                };
                Volley.newRequestQueue(this).add(request);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            // Only an alert is shown here; the start button and the searching views keep the state
            // the caller gave them.
            MainApplication.getInstance().showAlert(ActivityOpConnection.this, "Internet Requires!","Internet requires to get connected..");
        }
    }

    /**
     * A ClickableSpan that ignores its URL and runs the supplied listener when tapped, so a link
     * in the text can open a screen inside the app.
     */
    public static final class ClickableUrlSpan extends ClickableSpan {

        public interface LinkClickListener {
            void onClicked();
        }

        private LinkClickListener listener;
        private String url;

        public ClickableUrlSpan(String url, LinkClickListener listener) {
            this.url = url;
            this.listener = listener;
        }

        /**
         * A null listener makes a tap do nothing.
         */
        public final void onClick(View view) {
            if (listener != null) {
                listener.onClicked();
            }
        }
    }
}
