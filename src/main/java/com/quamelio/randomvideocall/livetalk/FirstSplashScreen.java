package com.quamelio.randomvideocall.livetalk;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quamelio.randomvideocall.livetalk.config.AppConfig;
import com.quamelio.randomvideocall.livetalk.config.CipherUtils;
import com.quamelio.randomvideocall.livetalk.j.UserListUtils;
import com.quamelio.randomvideocall.livetalk.j.WidthAnimation;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import net.idik.lib.cipher.so.CipherClient;

import org.json.JSONArray;
import org.json.JSONObject;

public class FirstSplashScreen extends BaseActivity {
    private String url;
    private RelativeLayout lineAnim;
    TextView longText;
    private final Handler splashHandler = new Handler();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activityfirstscreen);

        UserListUtils.init(getApplicationContext());
        lineAnim = (RelativeLayout)findViewById(R.id.lineanim);
        longText = (TextView) findViewById(R.id.longtext);

        splashHandler.postDelayed(new Runnable() {
            public void run() {
                MainActivity.launch(com.quamelio.randomvideocall.livetalk.FirstSplashScreen.this);
                finish();
            }
        }, 2500);

        longText.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        longText.getViewTreeObserver()
                                .removeOnPreDrawListener(this);
                        WidthAnimation animation = new WidthAnimation(lineAnim,
                                longText.getMeasuredWidth());
                        animation.setInterpolator(new AccelerateDecelerateInterpolator());
                        animation.setDuration(1500);
                        lineAnim.startAnimation(animation);
                        return true;
                    }
                });

        try {
            url = CipherUtils.decrypt(CipherClient.adtype());
        } catch (Exception e) {
            e.printStackTrace();
        }
        JsonArrayRequest configRequest = new JsonArrayRequest(url,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object result) {
                        JSONArray response = (JSONArray) result;
                        try {
                            for (int i = 0; i < response.length(); i++) {
                                JSONObject Obj = response.getJSONObject(i);
                                if (!Obj.getString("value").equals("")) {
                                    JSONObject dataobjs = new JSONObject(CipherUtils.decrypt(Obj.getString("value")));
                                    if (String.valueOf(dataobjs.getInt(CipherClient.flag_which())).equals("1")) {
                                        AppConfig.getInstance(FirstSplashScreen.this).setFlag(true);
                                    } else {
                                        AppConfig.getInstance(FirstSplashScreen.this).setFlag(false);
                                    }
                                    JSONArray chatijson = dataobjs.getJSONArray(CipherClient.info_chat());

                                    Random random = new Random();
                                    int index = random.nextInt(chatijson.length());
                                    AppConfig.getInstance(FirstSplashScreen.this)
                                            .setChatInfo(CipherUtils.decode(chatijson.getString(index)));

                                    JSONArray rtcjson = dataobjs.getJSONArray(CipherClient.info_rtc());
                                    random = new Random();
                                    index = random.nextInt(rtcjson.length());
                                    AppConfig.getInstance(FirstSplashScreen.this)
                                            .setRtcInfo(CipherUtils.decode(rtcjson.getString(index)));

                                    JSONObject qbobj = dataobjs.getJSONObject(CipherClient.info_qb());
                                    AppConfig.getInstance(FirstSplashScreen.this)
                                            .setQbAppId(CipherUtils.decode(qbobj.getString(CipherClient.qu_app_id_key()))
                                            );
                                    AppConfig.getInstance(FirstSplashScreen.this)
                                            .setQbAuthorizationKey(CipherUtils.decode(qbobj
                                                    .getString(CipherClient.qu_authorization_key_key())));
                                    AppConfig.getInstance(FirstSplashScreen.this)
                                            .setQbAuthorizationSecret(CipherUtils.decode(qbobj
                                                    .getString(CipherClient.qu_authorization_secret_key())));
                                    AppConfig.getInstance(FirstSplashScreen.this)
                                            .setQbAccountKey(CipherUtils.decode(qbobj
                                                    .getString(CipherClient.qu_account_key_key()))
                                            );
                                    JSONArray upinfo=dataobjs.getJSONArray(CipherClient.up_info());
                                    AppConfig.getInstance(FirstSplashScreen.this)
                                            .setFirstUpInfo(upinfo.optString(0));
                                    AppConfig.getInstance(FirstSplashScreen.this)
                                            .setSecondUpInfo(upinfo.optString(1));
                                    AppConfig.getInstance(FirstSplashScreen.this)
                                            .setThirdUpInfo(upinfo.optString(2));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            url = CipherUtils.decrypt(CipherClient.adtypeold());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        JsonArrayRequest fallbackConfigRequest = new JsonArrayRequest(url,
                                new Response.Listener() {
                                    @Override
                                    public void onResponse(Object result) {
                                        JSONArray response = (JSONArray) result;
                                        try {
                                            for (int i = 0; i < response.length(); i++) {
                                                JSONObject Obj = response.getJSONObject(i);
                                                if (!Obj.getString("value").equals("")) {
                                                    JSONObject dataobjs = new JSONObject(CipherUtils.decrypt(Obj.getString("value")));
                                                    if (String.valueOf(dataobjs.getInt(CipherClient.flag_which())).equals("1")) {
                                                        AppConfig.getInstance(FirstSplashScreen.this).setFlag(true);
                                                    } else {
                                                        AppConfig.getInstance(FirstSplashScreen.this).setFlag(false);
                                                    }
                                                    JSONArray chatijson = dataobjs.getJSONArray(CipherClient.info_chat());

                                                    Random random = new Random();
                                                    int index = random.nextInt(chatijson.length());
                                                    AppConfig.getInstance(FirstSplashScreen.this)
                                                            .setChatInfo(CipherUtils.decode(chatijson.getString(index)));

                                                    JSONArray rtcjson = dataobjs.getJSONArray(CipherClient.info_rtc());
                                                    random = new Random();
                                                    index = random.nextInt(rtcjson.length());

                                                    AppConfig.getInstance(FirstSplashScreen.this)
                                                            .setRtcInfo(CipherUtils.decode(rtcjson.getString(index)));

                                                    JSONObject qbobj = dataobjs.getJSONObject(CipherClient.info_qb());
                                                    AppConfig.getInstance(FirstSplashScreen.this)
                                                            .setQbAppId(CipherUtils.decode(qbobj.getString(CipherClient.qu_app_id_key()))
                                                            );
                                                    AppConfig.getInstance(FirstSplashScreen.this)
                                                            .setQbAuthorizationKey(CipherUtils.decode(qbobj
                                                                    .getString(CipherClient.qu_authorization_key_key())));
                                                    AppConfig.getInstance(FirstSplashScreen.this)
                                                            .setQbAuthorizationSecret(CipherUtils.decode(qbobj
                                                                    .getString(CipherClient.qu_authorization_secret_key())));
                                                    AppConfig.getInstance(FirstSplashScreen.this)
                                                            .setQbAccountKey(CipherUtils.decode(qbobj
                                                                    .getString(CipherClient.qu_account_key_key()))
                                                            );
                                                    JSONArray upinfo=dataobjs.getJSONArray(CipherClient.up_info());
                                                    AppConfig.getInstance(FirstSplashScreen.this)
                                                            .setFirstUpInfo(upinfo.optString(0));
                                                    AppConfig.getInstance(FirstSplashScreen.this)
                                                            .setSecondUpInfo(upinfo.optString(1));
                                                    AppConfig.getInstance(FirstSplashScreen.this)
                                                            .setThirdUpInfo(upinfo.optString(2));
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                    }
                                }) {

                            @Override
                            public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
                                Map<String, String> headers = new HashMap<>();
                                headers.put("key",
                                        CipherClient.app_name());
                                return headers;
                            }
                        };
                        Volley.newRequestQueue(FirstSplashScreen.this)
                                .add(fallbackConfigRequest);
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("key",
                        CipherClient.app_name());
                return headers;
            }
        };
        Volley.newRequestQueue(FirstSplashScreen.this)
                .add(configRequest);
    }

    @Override
    public void onDestroy() {
        // Leaving the splash (back) drops the pending move to the home screen.
        splashHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
