/*
 * Runs the screen that finds a random online partner and opens a chat with them. A search click
 * may first show an interstitial ad, then asks a server for a partner uuid and publishes a "new"
 * JSON message to that uuid through Messages_Service. ConnectionReceiver gets the
 * CONNECTION_ESTABLISH and CONNECTION_ACKNOWLEDGE broadcasts, saves the partner, creates their
 * chat table and starts ActivityOpponentChat. onPause and onDestroy cancel pending ad work and
 * reset the search layout; onPause also sends a second request when a search came back empty.
 */
package com.quamelio.randomvideocall.livetalk;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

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
import com.quamelio.randomvideocall.livetalk.messageservice.AppUtils;
import com.quamelio.randomvideocall.livetalk.messageservice.ChatApplication;
import com.quamelio.randomvideocall.livetalk.messageservice.ConnectionConfig;
import com.quamelio.randomvideocall.livetalk.messageservice.FriendsStore;
import com.quamelio.randomvideocall.livetalk.messageservice.Messages_Service;
import com.quamelio.randomvideocall.livetalk.messageservice.UserChatStore;
import com.quamelio.randomvideocall.livetalk.messageservice.model.MessageItem;
import com.tuyenmonkey.mkloader.MKLoader;

import net.idik.lib.cipher.so.CipherClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

// Search Online User Screen
public class ActivityChatConnection extends AppCompatActivity {

    private Button startButton;
    /**
     * Editor for prefs, used only to flip the "adshownpref" flag that makes ad clicks and search
     * clicks alternate.
     */
    SharedPreferences.Editor prefsEditor;
    SharedPreferences prefs = null;
    private LinearLayout searchButtonLayout;
    private LinearLayout searchingLayout;

    TextView infoText;
    /**
     * Rebuilt before each request: decoded base URL plus a CipherClient suffix, cturlg for the
     * lookup and cturld for the onPause request.
     */
    String connectionUrl;
    private ConnectionReceiver connectionReceiver;
    public MKLoader loader;
    /**
     * Set true when the lookup returns an empty "data" array. Set false only by the broadcast
     * handlers and the no-user dialog; onPause does not clear it.
     */
    boolean searchPending = false;

    //  Ads intialization Code
    private InterstitialAd interstitialAd;
    private AdView bannerAd;
    private LinearLayout bannerContainer;

    /**
     * Wait dialog shown while the interstitial is delayed; dismissed through the static
     * AdDelayTask.dismiss().
     */
    private AdDelayController.AdDelayTask adHelperTask;
    private Handler handler;
    /**
     * Shows the interstitial after the delay. Kept as a field so onPause and onDestroy can remove
     * it from handler before it runs.
     */
    private Runnable delayedAdRunnable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activitychatconnection);
        loader = (MKLoader) findViewById(R.id.mkloader);

        searchButtonLayout = (LinearLayout) findViewById(R.id.searchbutt);
        searchingLayout = (LinearLayout) findViewById(R.id.searching);
        startButton = (Button) findViewById(R.id.splashimage);

        infoText = (TextView) findViewById(R.id.info);
        prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // Each new creation of the screen starts with the flag false, so the first search click
        // shows the interstitial if one has loaded.
        prefsEditor.putBoolean("adshownpref", false);
        prefsEditor.apply();

        // Gender falls back to "1" and name and country to empty when nothing has been saved under
        // these keys.
        ChatApplication.userName = AppUtils.getString(getApplicationContext(), "nm", "");
        ChatApplication.gender = AppUtils.getString(getApplicationContext(), "gndr", "1");
        ChatApplication.country = AppUtils.getString(getApplicationContext(), "ctr", "");


        // ads code...
        bannerContainer = (LinearLayout) findViewById(R.id.fabbancontainer);
        // Loaded at once so it can be ready by the first click; the click only uses it when
        // isAdLoaded() is true.
        interstitialAd = new InterstitialAd(ActivityChatConnection.this, getResources().getString(R.string.fanintid));
        interstitialAd.loadAd();

        // No-op listener; the click handler swaps in a listener that reloads the ad after it is
        // dismissed.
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

        // Banner stays out of the layout until it loads; a failed load leaves bannerContainer as
        // it was.
        bannerAd = new AdView(ActivityChatConnection.this, getResources().getString(R.string.fanbanid), AdSize.BANNER_HEIGHT_90);
        bannerAd.loadAd();

        bannerAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Clearing first means a later load does not add the same view twice, since
                // addView on a view that already has a parent throws.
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
        });
        //   End....

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // No search and no service start without a connection; AppUtils.checkInternet
                // decides what it tells the user.
                if (!AppUtils.checkInternet(ActivityChatConnection.this))
                    return;

                // The service is restarted here as well as in onCreate, so a connection dropped
                // since the screen opened is retried. Start failures are only logged and the
                // search still goes on.
                if (Messages_Service.client == null || !Messages_Service.client.isConnected()) {
                    try {
                        ChatApplication.instance.startMessageService();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Worked case with a loaded ad: the flag is false, so click 1 shows the ad and
                // returns without searching, and the runnable sets the flag true. Click 2 finds it
                // true, resets it to false and searches. Click 3 shows the ad again. If no ad has
                // loaded, the flag stays false and every click searches.
                if (!prefs.getBoolean("adshownpref", false)) {
                    if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                        adHelperTask = new AdDelayController.AdDelayTask(ActivityChatConnection.this);
                        // Not cancelable, so the user cannot dismiss the wait dialog before the
                        // delayed ad appears.
                        adHelperTask.cancelable = false;
                        adHelperTask.show();
                        handler = new Handler();
                        delayedAdRunnable = new Runnable() {
                            public void run() {
                                if (adHelperTask != null) {
                                    AdDelayController.AdDelayTask.dismiss();
                                }
                                // The ad is shown after the wait dialog is dismissed. The listener
                                // set just after it replaces the empty one from onCreate.
                                interstitialAd.show();
                                interstitialAd.setAdListener(new InterstitialAdListener() {
                                    @Override
                                    public void onInterstitialDisplayed(Ad ad) {

                                    }

                                    @Override
                                    public void onInterstitialDismissed(Ad ad) {
                                        // Reloading on dismiss makes an ad ready for the next ad
                                        // turn in the alternation.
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

                                // Set only once the ad has really been shown, so removing the
                                // runnable in onPause leaves the flag false and the next click
                                // tries the ad again. commit writes synchronously, before the next
                                // click reads the flag.
                                prefsEditor.putBoolean("adshownpref", true);
                                prefsEditor.commit();
                            }
                        };

                        // The delay length comes from ConnectionConfig.retryDelayMillis.
                        handler.postDelayed(delayedAdRunnable, ConnectionConfig.retryDelayMillis);
                        // This click ends here with no search. The user must click again to
                        // search.
                        return;
                    }
                } else {
                    // The ad turn was used on the previous click, so this one searches and the
                    // next one gets the ad again.
                    prefsEditor.putBoolean("adshownpref", false);
                    prefsEditor.commit();
                }

                // Checked after the ad step, so a flagged user can still see the ad but gets only
                // the alert and no search.
                if (AppConfig.getInstance(ActivityChatConnection.this).hasViolation()) {
                    MainApplication.getInstance().showAlert(ActivityChatConnection.this, getResources().getString(R.string.violation_title), getResources().getString(R.string.violation_description));
                    return;
                }

                // The button stays disabled until onPause or a request error, so one click sends
                // only one lookup request.
                startButton.setEnabled(false);
                searchingLayout.setVisibility(View.VISIBLE);
                searchButtonLayout.setVisibility(View.GONE);
                loader.setVisibility(View.VISIBLE);


                try {

                    // Any failure building the URL or queueing the request lands in the outer
                    // catch, which only logs it. The button then stays disabled and the searching
                    // layout stays on screen until onPause.
                    connectionUrl = CipherUtils.decode(AppConfig.getInstance(ActivityChatConnection.this).getEncodedUrl()) + CipherClient.cturlg();

                    // Making a request to url and getting response
                    Volley.newRequestQueue(ActivityChatConnection.this).add(new JsonObjectRequest(connectionUrl,
                            new Response.Listener() {
                                @Override
                                public void onResponse(Object result) {
                                    // The listener is raw-typed, so the JSONObject delivered by
                                    // JsonObjectRequest is cast back here.
                                    JSONObject response = (JSONObject) result;
                                    try {
                                        JSONArray jsonArray = response.getJSONArray("data");
                                        // An empty result leaves the loader running and the button
                                        // disabled; the info text is shown and searchPending tells
                                        // onPause to send its follow-up request.
                                        if (jsonArray.length() == 0) {
                                            infoText.setVisibility(View.VISIBLE);
                                            searchPending = true;
                                            return; // nothing to use
                                        }
                                        // Only the first entry is used. A missing "uuid" throws
                                        // and is only logged, which leaves the screen in its
                                        // searching state.
                                        String uniqueid = jsonArray.getJSONObject(0).getString("uuid");
                                        // The comparison ignores case. If the first entry is this
                                        // device's own uuid, the dialog ends the screen instead of
                                        // trying again.
                                        if (!uniqueid.equalsIgnoreCase(ChatApplication.uniqueId)) { //Got opponent
                                            sendEstablish(uniqueid);
                                        } else {
                                            new AlertDialog.Builder(ActivityChatConnection.this).setMessage("Right Now We didn't find any online user please try in sometime.").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    searchPending = false;
                                                    finish();
                                                }
                                            }).show();
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            },
                            new Response.ErrorListener() {
                                // A request error puts the search button back and tells the user.
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    searchingLayout.setVisibility(View.GONE);
                                    startButton.setEnabled(true);
                                    searchButtonLayout.setVisibility(View.VISIBLE);
                                    loader.setVisibility(View.GONE);
                                    MainApplication.getInstance().showAlert(ActivityChatConnection.this, "Something went wrong!", "Please try again to get connected");
                                }
                            }) {

                        @Override
                        public Map<String, String> getParams() throws com.android.volley.AuthFailureError {
                            Map<String, String> params = new HashMap<>();
                            params.put("uuid", ChatApplication.uniqueId);
                            return params;
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
        // register the connection receiver
        connectionReceiver = new ConnectionReceiver();
        // One receiver instance is registered for both actions. Not exported, so only this app can
        // deliver these broadcasts. It is unregistered once in onDestroy.
        ContextCompat.registerReceiver(this, connectionReceiver, new IntentFilter("CONNECTION_ESTABLISH"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, connectionReceiver, new IntentFilter("CONNECTION_ACKNOWLEDGE"), ContextCompat.RECEIVER_NOT_EXPORTED);
        // Start the message service if it is not connected
        if (AppUtils.checkInternet(ActivityChatConnection.this)) {
            // The service is started again if there is no client or isConnected() returns false. The
            // same check runs on every search click.
            if (Messages_Service.client == null || !Messages_Service.client.isConnected()) {
                try {
                    ChatApplication.instance.startMessageService();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends a "new" handshake to withUUID and returns the JSON it sent, or an empty string if
     * building it failed. The profile is reread from storage first, so an edit made since onCreate
     * is sent. Example payload: {"c":"new","uuid":own id,"nm":name,"ctr":country,"gndr":"1"}.
     */
    public final String sendEstablish(String withUUID) {
        String message = "";
        ChatApplication.userName = AppUtils.getString(getApplicationContext(), "nm", "");
        ChatApplication.gender = AppUtils.getString(getApplicationContext(), "gndr", "1");
        ChatApplication.country = AppUtils.getString(getApplicationContext(), "ctr", "");

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("c", "new");
            jsonObject.put("uuid", ChatApplication.uniqueId);
            jsonObject.put("nm", ChatApplication.userName);
            jsonObject.put("ctr", ChatApplication.country);
            jsonObject.put("gndr", ChatApplication.gender);
            message = jsonObject.toString();

            // If publish throws, message is already set, so the caller still gets the JSON even
            // though nothing was sent.
            Messages_Service.publish(withUUID, message);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return message;
    }

    /**
     * Same as sendEstablish with "c" set to "ack". It is called only from the CONNECTION_ESTABLISH
     * branch of ConnectionReceiver, to reply to the sender.
     */
    public final String sendAcknowledge(String withUUID) {
        String message = "";
        ChatApplication.userName = AppUtils.getString(getApplicationContext(), "nm", "");
        ChatApplication.gender = AppUtils.getString(getApplicationContext(), "gndr", "1");
        ChatApplication.country = AppUtils.getString(getApplicationContext(), "ctr", "");

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("c", "ack");
            jsonObject.put("uuid", ChatApplication.uniqueId);
            jsonObject.put("nm", ChatApplication.userName);
            jsonObject.put("ctr", ChatApplication.country);
            jsonObject.put("gndr", ChatApplication.gender);
            message = jsonObject.toString();

            Messages_Service.publish(withUUID, message);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return message;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver lives from onCreate to onDestroy, so broadcasts still arrive while the
        // screen is paused or behind the chat screen.
        unregisterReceiver(connectionReceiver);
        // Removing the runnable stops interstitialAd.show() from running on an ad that is
        // destroyed just below.
        if (handler != null && delayedAdRunnable != null) {
            handler.removeCallbacks(delayedAdRunnable);
        }
        if (adHelperTask != null) {
            AdDelayController.AdDelayTask.dismiss();
        }
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        if (bannerAd != null) {
            bannerAd.destroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only a search that returned an empty list sends this request, with the same uuid
        // parameter. Its response and errors are ignored.
        if (searchPending) {
            try {
                connectionUrl = CipherUtils.decode(AppConfig.getInstance(ActivityChatConnection.this).getEncodedUrl()) + CipherClient.cturld();
                Volley.newRequestQueue(this).add(new JsonObjectRequest(connectionUrl,
                        new Response.Listener() {
                            @Override
                            public void onResponse(Object response) {
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                            }
                        }
                ) {
                    @Override
                    public Map<String, String> getParams()
                            throws com.android.volley.AuthFailureError {
                        Map<String, String> params = new HashMap<>();
                        params.put("uuid", ChatApplication.uniqueId);

                        return params;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Pausing always returns the screen to its idle state, which re-enables the button the
        // search click disabled.
        searchingLayout.setVisibility(View.GONE);
        startButton.setEnabled(true);
        searchButtonLayout.setVisibility(View.VISIBLE);
        loader.setVisibility(View.GONE);
        infoText.setVisibility(View.INVISIBLE);
        // Leaving during the ad delay cancels the ad. The flag stays false, so the next click
        // starts the ad step again.
        if (handler != null && delayedAdRunnable != null) {
            handler.removeCallbacks(delayedAdRunnable);
        }
        if (adHelperTask != null) {
            AdDelayController.AdDelayTask.dismiss();
        }
    }

    /* This class receives the connection broadcasts */
        /* new : sent to the opponent found by the search */
        /* ack : sent back on getting "new" */
    public final class ConnectionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both branches parse the same fields from the "data" extra. Only this branch replies
            // with sendAcknowledge.
            if (intent.getAction().equals("CONNECTION_ESTABLISH")) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    if (extras.containsKey("data")) {
                        String uId, username, gender, country;
                        String data = extras.getString("data");
                        try {
                            JSONObject jsonData = new JSONObject(data);
                            // getString throws on any missing key, so a partial payload is only
                            // logged and no chat is opened.
                            uId = jsonData.getString("uuid");

                            username = jsonData.getString("nm");
                            country = jsonData.getString("ctr");
                            gender = jsonData.getString("gndr");
                            // The time the partner is saved is stored as a decimal string of epoch
                            // milliseconds.
                            String time_stamp = "" + System.currentTimeMillis();
                            MessageItem item = new MessageItem(uId, username, gender, country, time_stamp, "");

                            // Each store is opened and closed within one broadcast, so no database
                            // handle outlives the handler.
                            FriendsStore store = new FriendsStore(context);
                            store.saveUser(item);
                            store.close();

                            // The acknowledgement is published before the chat table is created
                            // and the chat screen started. It goes to the uuid taken from the
                            // incoming payload.
                            sendAcknowledge(uId);

                            // The partner's own chat table is created before ActivityOpponentChat
                            // opens, so the chat screen finds it ready.
                            UserChatStore chatStore = new UserChatStore(getApplicationContext(), uId);
                            chatStore.createTable();
                            chatStore.close();


                            // Cleared so that the onPause caused by starting the chat screen does
                            // not send the empty-search request.
                            searchPending = false;
                            Intent intent1 = new Intent(ActivityChatConnection.this, ActivityOpponentChat.class);
                            intent1.putExtra("uuid", uId);
                            intent1.putExtra("nm", username);
                            intent1.putExtra("ctr", country);
                            intent1.putExtra("gndr", gender);
                            startActivity(intent1);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }

            } else if (intent.getAction().equals("CONNECTION_ACKNOWLEDGE")) {
                // Same as the establish branch but sends no reply, so receiving an acknowledgement
                // only saves the partner and opens the chat.
                Bundle extras = intent.getExtras();
                if (extras != null && extras.containsKey("data")) {
                    String uId, username, gender, country;
                    String data = extras.getString("data");
                    try {
                        JSONObject jsonData = new JSONObject(data);
                        uId = jsonData.getString("uuid");
                        username = jsonData.getString("nm");
                        country = jsonData.getString("ctr");
                        gender = jsonData.getString("gndr");
                        String time_stamp = "" + System.currentTimeMillis();

                        MessageItem item = new MessageItem(uId, username, gender, country, time_stamp, "");
                        FriendsStore store = new FriendsStore(context);
                        store.saveUser(item);
                        store.close();

                        UserChatStore chatStore = new UserChatStore(getApplicationContext(), uId);
                        chatStore.createTable();
                        chatStore.close();

                        // Cleared before startActivity for the same reason as in the establish
                        // branch.
                        searchPending = false;
                        Intent intent1 = new Intent(ActivityChatConnection.this, ActivityOpponentChat.class);
                        intent1.putExtra("uuid", uId);
                        intent1.putExtra("nm", username);
                        intent1.putExtra("ctr", country);
                        intent1.putExtra("gndr", gender);
                        startActivity(intent1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

        }
    }
}
