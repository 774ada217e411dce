/*
 * Shows one conversation with a single chat partner, whose id, name, country code and gender
 * arrive as intent extras. The history lives in a per-conversation UserChatStore, and
 * refreshMessages reads it back into ChatAdapter. Sending, clearing and each
 * CONNECTION_CHAT_REFRESH broadcast for this partner call refreshMessages, so the list follows
 * what is stored. Sending saves the message, updates the friend's last message and then publishes
 * a JSON payload through Messages_Service. The screen also offers an emoji popup over the input,
 * reporting the partner to the server, and an interstitial ad that is shown after a short wait
 * when leaving.
 */
package com.quamelio.randomvideocall.livetalk;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.toolbox.Volley;
import com.android.volley.VolleyError;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.quamelio.randomvideocall.livetalk.application.MainApplication;
import com.quamelio.randomvideocall.livetalk.ads.AdDelayController;
import com.quamelio.randomvideocall.livetalk.i.a.ReasonDialog;
import com.quamelio.randomvideocall.livetalk.i.a.ReasonListener;
import com.quamelio.randomvideocall.livetalk.messageservice.AppUtils;
import com.quamelio.randomvideocall.livetalk.messageservice.ChatApplication;
import com.quamelio.randomvideocall.livetalk.messageservice.ConnectionConfig;
import com.quamelio.randomvideocall.livetalk.messageservice.FriendsStore;
import com.quamelio.randomvideocall.livetalk.messageservice.Messages_Service;
import com.quamelio.randomvideocall.livetalk.messageservice.UserChatStore;
import com.quamelio.randomvideocall.livetalk.messageservice.model.ChatMessage;
import com.quamelio.randomvideocall.livetalk.config.AppConfig;
import com.quamelio.randomvideocall.livetalk.config.CipherUtils;
import com.vanniktech.emoji.EmojiPopup;
import com.vanniktech.emoji.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.idik.lib.cipher.so.CipherClient;

/**
 * Message Chat View
 */

public class ActivityOpponentChat extends AppCompatActivity {

    TextView usernameView;
    ImageView profileImage,sendButton,deleteButton,reportButton,countryFlag,backButton,emojiButton;
    EditText messageInput;
    LinearLayout rootLayout,userInfoLayout;
    /**
     * Filled from the intent extras in onCreate and left null when the intent has none; chatUuid
     * is the key for every store, publish and broadcast check in this class.
     */
    String opponentName, chatUuid, gender,countryCode;
    ActivityOpponentChat.ChatAdapter chatAdapter;
    ListView chatList;
    ScrollView emptyChatView;
    EmojiPopup emojiPopup;
    TextView countryName;
    /**
     * A new builder is made on each report tap; its cancelable flag and listener are read when the
     * reason dialog is assembled by hand in that same tap.
     */
    ReasonDialog.Builder reportDialogHelper;
    /**
     * Registered in onCreate and unregistered in onDestroy, so the receiver lives exactly as long
     * as the activity.
     */
    private ChatRefreshReceiver chatRefreshReceiver;
    private com.facebook.ads.InterstitialAd interstitialAd;
    /**
     * handler and showAdRunnable exist only after back is pressed with a loaded ad; onPause and
     * onDestroy use them to cancel the pending ad.
     */
    private Handler handler;
    private Runnable showAdRunnable;
    private AdDelayController.AdDelayTask interstitialHelper;

    /**
     * With a loaded interstitial, back does not close the screen here. A non-cancelable waiting
     * dialog is shown, and after ConnectionConfig.retryDelayMillis the ad is displayed. finish()
     * runs when the user dismisses the ad. Without a loaded ad, the default back handling closes
     * the screen at once.
     */
    @Override
    public void onBackPressed() {

        if (interstitialAd != null && interstitialAd.isAdLoaded()) {

            interstitialHelper = new AdDelayController.AdDelayTask(this);
            // Not cancelable, so the waiting dialog cannot be backed out of while the delayed ad
            // is pending.
            interstitialHelper.cancelable = false;
            interstitialHelper.show();
            handler = new Handler();
            showAdRunnable = new Runnable() {
                public void run() {
                    if (interstitialHelper!= null){
                        interstitialHelper.dismiss();
                    }
                    interstitialAd.show();
                    // This listener replaces the empty one set in onCreate; in this branch the
                    // screen is closed through its onInterstitialDismissed callback.
                    interstitialAd.setAdListener(new InterstitialAdListener() {
                        @Override
                        public void onInterstitialDisplayed(Ad ad) {

                        }

                        @Override
                        public void onInterstitialDismissed(Ad ad) {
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
                }
            };
            // The ad is deferred by ConnectionConfig.retryDelayMillis; keeping handler and
            // runnable in fields lets onPause and onDestroy remove the post before it fires.
            handler.postDelayed(showAdRunnable, ConnectionConfig.retryDelayMillis);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The extras are read before any listener is wired and before the first refreshMessages, since
     * all of them use chatUuid. The last steps load the history and then mark it read.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activityopponentchat);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The keys "uuid", "nm", "ctr" and "gndr" must match the extras put by whoever starts
            // this activity; a missing key yields null.
            chatUuid = bundle.getString("uuid");
            opponentName = bundle.getString("nm");
            countryCode = bundle.getString("ctr");
            gender = bundle.getString("gndr");
        }
        countryFlag = (ImageView) findViewById(R.id.country);
        countryName = (TextView) findViewById(R.id.cname);
        messageInput = (EditText) findViewById(R.id.myEditText);
        sendButton = (ImageView) findViewById(R.id.sendtext);
        chatList = (ListView) findViewById(R.id.chatListview);
        emptyChatView = (ScrollView) findViewById(R.id.whenchatempty);
        usernameView = (TextView) findViewById(R.id.username);
        profileImage = (ImageView) findViewById(R.id.profile);
        deleteButton = (ImageView) findViewById(R.id.delete);
        reportButton = (ImageView) findViewById(R.id.report_user);
        backButton= (ImageView) findViewById(R.id.backnav);
        userInfoLayout = (LinearLayout) findViewById(R.id.infoudser);
        emojiButton = (ImageView) findViewById(R.id.emojiopen);
        rootLayout = (LinearLayout) findViewById(R.id.layout_root);
        // The builder is not built. Its fields are copied one by one into a new EmojiPopup below,
        // so its default settings become the popup's settings.
        EmojiPopup.Builder builder = new EmojiPopup.Builder(rootLayout);

        // build the emoji popup for the message input
        com.vanniktech.emoji.EmojiManager.getInstance().verifyInstalled();
        // Stops at once if the input view was not found in the layout, instead of failing later
        // inside the popup.
        Utils.checkNotNull(messageInput, "EditText can't be null");
        EmojiPopup popup = new EmojiPopup(builder.rootView, messageInput, builder.recentEmoji, builder.variantEmoji, builder.backgroundColor, builder.iconColor, builder.dividerColor, builder.keyboardAnimationStyle, builder.pageTransformer);
        // The listeners are copied from the builder; none is set on it here, so the popup keeps
        // whatever defaults the builder holds.
        popup.onSoftKeyboardCloseListener = builder.onSoftKeyboardCloseListener;
        popup.onEmojiClickListener = builder.onEmojiClickListener;
        popup.onSoftKeyboardOpenListener = builder.onSoftKeyboardOpenListener;
        popup.onEmojiPopupShownListener = builder.onEmojiPopupShownListener;
        popup.onEmojiPopupDismissListener = builder.onEmojiPopupDismissListener;
        popup.onEmojiBackspaceClickListener = builder.onEmojiBackspaceClickListener;
        emojiPopup = popup;

        // Loading starts on open so the ad may be ready by the time the user presses back; the
        // placement id comes from the fanintid string resource.
        interstitialAd = new com.facebook.ads.InterstitialAd(this, getResources().getString(R.string.fanintid));
        interstitialAd.loadAd();
        // All callbacks are empty; onBackPressed installs its own listener just before showing the
        // ad.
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

        // Click listener to trigger emoji popup when user clicks on emoji button
        emojiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap while the popup is showing goes to dismiss() in either branch. Only a closed
                // popup runs the keyboard and focus setup below.
                if (!emojiPopup.popupWindow.isShowing()) {
                    EmojiPopup shownPopup = emojiPopup;
                    if (!shownPopup.popupWindow.isShowing()) {
                        // originalImeOptions holds -1 until the first capture. This stores the IME options once,
                        // before NO_EXTRACT_UI is added, so later openings do not overwrite them
                        // with the modified value.
                        if (Utils.shouldOverrideRegularCondition(shownPopup.context, shownPopup.editText) && shownPopup.originalImeOptions == -1) {
                            shownPopup.originalImeOptions = shownPopup.editText.getImeOptions();
                        }
                        shownPopup.editText.setFocusableInTouchMode(true);
                        shownPopup.editText.requestFocus();
                        // Marks the popup as waiting to open, so it appears when the keyboard's
                        // result arrives rather than immediately.
                        shownPopup.isPendingOpen = true;
                        InputMethodManager inputManager = (InputMethodManager) shownPopup.context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (Utils.shouldOverrideRegularCondition(shownPopup.context, shownPopup.editText)) {
                            // NO_EXTRACT_UI asks the keyboard not to switch to full-screen extract
                            // mode, and restartInput makes the keyboard pick up the changed
                            // options.
                            shownPopup.editText.setImeOptions(shownPopup.editText.getImeOptions() | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
                            if (inputManager != null) {
                                inputManager.restartInput(shownPopup.editText);
                            }
                        }
                        // the popup is shown once the keyboard reports back
                        if (inputManager != null) {
                            // The result receiver is pointed at this popup so the showSoftInput
                            // result reaches the popup that is waiting to open.
                            shownPopup.emojiResultReceiver.receiver = shownPopup;
                            inputManager.showSoftInput(shownPopup.editText, 0, shownPopup.emojiResultReceiver);
                        }
                    } else {
                        shownPopup.dismiss();
                    }
                } else {
                    emojiPopup.dismiss();
                }
            }
        });

        // A touch-down while the emoji popup is open closes it and brings up the keyboard, and
        // returning true consumes that touch. In every other case false lets the EditText handle
        // the touch as usual.
        messageInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (emojiPopup.popupWindow.isShowing()) {
                        emojiPopup.dismiss();
                        messageInput.requestFocus();
                        messageInput.setFocusableInTouchMode(true);
                        InputMethodManager imgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imgr.showSoftInput(messageInput, InputMethodManager.SHOW_IMPLICIT);
                        return true;
                    }
                }
                return false;
            }
        });

        // Routes the on-screen back arrow through onBackPressed, so it follows the same ad path as
        // the system back button.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(ActivityOpponentChat.this)
                        .setMessage("Do you Want to clear Chat with " + opponentName + " ?")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The null where clause deletes every row in this conversation's
                                // table but keeps the table; refreshMessages then finds zero
                                // messages and shows the empty view.
                                UserChatStore chatStore = new UserChatStore(getApplicationContext(), chatUuid);
                                chatStore.db.delete(chatStore.tableName, null, null);
                                chatStore.close();
                                refreshMessages();
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .show();
            }
        });

        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                /**
                 * Abusive Dialog
                 */

                reportDialogHelper = new ReasonDialog.Builder(ActivityOpponentChat.this);

                // Cancelable, so back or an outside tap closes the reason dialog without sending a
                // report.
                reportDialogHelper.cancelable = true;

                reportDialogHelper.listener = new ReasonListener() {
                    @Override
                    public void onReasonSelected(final int reason) {
                        try {
                            // The URL joins the decoded configured server address with a path from
                            // CipherClient. Any exception while building or queuing the request is
                            // printed only, and no report is sent.
                            final String urlio = CipherUtils.decode(AppConfig.getInstance(ActivityOpponentChat.this).getServerUrl()) + CipherClient.ru2();
                            com.android.volley.toolbox.JsonObjectRequest postRequest = new com.android.volley.toolbox.JsonObjectRequest(urlio, new com.android.volley.Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    // The friend and the conversation are deleted, and the screen
                                    // closed, only once the server has taken the report.
                                    FriendsStore friendsStore = new FriendsStore(ActivityOpponentChat.this);
                                    friendsStore.deleteUser(chatUuid);
                                    friendsStore.close();

                                    UserChatStore chatStore = new UserChatStore(ActivityOpponentChat.this, chatUuid);
                                    // dropTable removes the conversation table itself, unlike the
                                    // clear-chat action, which deletes its rows and keeps the
                                    // table.
                                    chatStore.dropTable();
                                    chatStore.close();

                                    Toast.makeText(MainApplication.getAppContext(), "User Reported & Deleted Successfully", Toast.LENGTH_SHORT).show();
                                    finish();
                                }
                            }, new com.android.volley.Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // On failure the friend and the history are kept and the
                                    // screen stays open, so the user can report again.
                                    Toast.makeText(ActivityOpponentChat.this, "User not reported. Try again.", Toast.LENGTH_SHORT).show();
                                }
                            }) {
                                @Override
                                public Map<String, String> getParams() throws com.android.volley.AuthFailureError {
                                    Map<String, String> params = new HashMap<>();
                                    params.put("uuid", chatUuid);
                                    // Reason codes come from the dialog rows: 4 from the first, 5
                                    // from the second, 6 from the third. Code 4 and any other
                                    // value fall to the default. For example, tapping the second
                                    // row sends type Chat_Sexual_Content with this chat's uuid.
                                    switch (reason) {
                                        case 5:
                                            params.put("type", "Chat_Sexual_Content");
                                            break;
                                        case 6:
                                            params.put("type", "Chat_HarrasNRepulsive");
                                            break;
                                        default:
                                            params.put("type", "Chat_Inappropriate");
                                    }
                                    return params;
                                }
                            };

                            // Add the request to the RequestQueue.
                            Volley.newRequestQueue(ActivityOpponentChat.this).add(postRequest);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };

                // The dialog is assembled here from the builder's fields and kept in the static
                // ReasonDialog.dialog field, which the row handlers below use to dismiss it.
                final ReasonDialog.Builder dialogBuilder = reportDialogHelper;
                ReasonDialog.dialog = new Dialog(dialogBuilder.activity);
                ReasonDialog.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // The transparent window background lets only the shape of the inchatblock layout
                // show.
                ReasonDialog.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                ReasonDialog.dialog.setCancelable(dialogBuilder.cancelable);
                ReasonDialog.dialog.setContentView(R.layout.inchatblock);
                RelativeLayout firstReason = (RelativeLayout) ReasonDialog.dialog.findViewById(R.id.report_issue_0);
                RelativeLayout secondReason = (RelativeLayout) ReasonDialog.dialog.findViewById(R.id.report_issue_1);
                RelativeLayout thirdReason = (RelativeLayout) ReasonDialog.dialog.findViewById(R.id.report_issue_2);
                // listener is always set just above, so the three rows always get handlers.
                if (dialogBuilder.listener != null) {
                    firstReason.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Each row dismisses the dialog first and then reports its own fixed
                            // reason code to the listener.
                            ReasonDialog.dialog.dismiss();
                            dialogBuilder.listener.onReasonSelected(4);
                        }
                    });
                    secondReason.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ReasonDialog.dialog.dismiss();
                            dialogBuilder.listener.onReasonSelected(5);
                        }
                    });
                    thirdReason.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ReasonDialog.dialog.dismiss();
                            dialogBuilder.listener.onReasonSelected(6);
                        }
                    });
                }
                ReasonDialog.dialog.show();
                // Constructed after the dialog is already showing; the instance is not kept.
                new ReasonDialog(dialogBuilder, (byte) 0);
            }
        });

        // The female image is the default. Only a gender of "1", in any case, selects the male
        // image, so null, empty and any other value keep the female image.
        int imageResId = R.drawable.ic_female_siding;
        if (!TextUtils.isEmpty(gender)) {
            if (gender.equalsIgnoreCase("1")) {
                imageResId = R.drawable.ic_male_siding;
            }
        }

        profileImage.setImageResource(imageResId);
        usernameView.setText(opponentName);

        // click listeners

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Trimmed so that input made only of whitespace counts as empty and is rejected
                // with a toast.
                String messageText = messageInput.getText().toString().trim();

                if (TextUtils.isEmpty(messageText)) {
                    AppUtils.showToast(ActivityOpponentChat.this, "Enter message.");
                    return;
                }

                // When there is no connection this returns early, and the typed text stays in the
                // input.
                if (!AppUtils.checkInternet(ActivityOpponentChat.this)) return;

                // The message is saved and published only when isConnected() returns true. Otherwise
                // nothing is stored, the typed text stays in the input, and a service restart is
                // attempted.
                if (Messages_Service.client != null && Messages_Service.client.isConnected()) {

                    // save message to db

                    UserChatStore chatStore = new UserChatStore(ActivityOpponentChat.this, chatUuid);
                    long timestamp = System.currentTimeMillis();
                    // Type "1" marks a message this user sent, the value getView tests to place it
                    // on the sent side. The timestamp is stored as a decimal string of epoch
                    // milliseconds.
                    ChatMessage chatMsg = new ChatMessage("1", messageText, "" + timestamp, 1);
                    chatStore.addMessage(chatMsg);
                    chatStore.close();

                    // update message in friends store

                    FriendsStore friendsStore = new FriendsStore(getApplicationContext());
                    // The same text and timestamp are written, so the friends list entry matches
                    // the newest message in the history.
                    friendsStore.updateLastMessage(chatUuid, messageText, "" + timestamp);
                    friendsStore.close();

                    // The input is cleared before publishing, so a failed publish does not put the
                    // text back.
                    messageInput.setText("");
                    // Publishing runs after the local save. If it fails, buildChatJson tells the
                    // user, and the message remains in local history.
                    buildChatJson(messageText);
                    refreshMessages();
                } else {
                    Toast.makeText(ActivityOpponentChat.this, "You are not connected to our server. Try again.", Toast.LENGTH_SHORT).show();
                    try {
                        // A failed restart is only printed, and the user has to tap send again
                        // once the client reconnects.
                        ChatApplication.instance.startMessageService();
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });

        // refresh chats receiver

        chatRefreshReceiver = new ChatRefreshReceiver();
        // Only the CONNECTION_CHAT_REFRESH action reaches the receiver; its extras are filtered by
        // uuid in ChatRefreshReceiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction("CONNECTION_CHAT_REFRESH");

        registerReceiver(chatRefreshReceiver, filter);

        refreshMessages();
        initChatService();

        if (!TextUtils.isEmpty(countryCode)) {
            com.country.picker.CountryInfo[] countryInfoList = com.country.picker.CountryInfo.getAllCountries();
            // Every country is checked, with no break. If none matches, the flag and the name keep
            // what the layout sets, and a blank code skips the loop entirely.
            for (com.country.picker.CountryInfo country : countryInfoList) {
                if (countryCode.equalsIgnoreCase(country.countryCode)) {
                    countryFlag.setImageResource(country.flag);
                    countryName.setText(country.countryName);
                }
            }
        }
    }

    /**
     * Posted to the list so the selection runs after the adapter change has been applied. With 12
     * messages, for example, it selects position 11, the newest message.
     */
    private void scrollToBottom() {
        chatList.post(new Runnable() {
            @Override
            public void run() {
                chatList.setSelection(chatList.getCount() - 1);
            }
        });
    }

    /**
     * Builds {"c":"ch","ms":text,"uuid":own id} and publishes it addressed to chatUuid. The uuid
     * inside the payload is this user's ChatApplication.uniqueId, not the partner's. Publishing
     * that returns false or throws shows a toast. The JSON string is returned either way, and it
     * stays empty if building it threw before toString ran.
     */
    public final String buildChatJson(String text_) {
        String chatJson = "";
        boolean sent = false;
        org.json.JSONObject msgObj = new org.json.JSONObject();
        try {
            msgObj.put("c", "ch");
            msgObj.put("ms", text_);
            msgObj.put("uuid", ChatApplication.uniqueId);
            chatJson = msgObj.toString();
            sent = Messages_Service.publish(chatUuid, chatJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!sent) {
            Toast.makeText(ActivityOpponentChat.this, "Message not sent. You are not connected to our server.", Toast.LENGTH_SHORT).show();
        }
        return chatJson;
    }

    /**
     * Marks every stored message of this conversation as read. It runs on open and on each
     * matching refresh broadcast, so messages that arrive while the chat is visible are not left
     * unread.
     */
    public final void initChatService() {
        UserChatStore chatStore = new UserChatStore(getApplicationContext(), chatUuid);
        chatStore.markAllRead();
        chatStore.close();
    }

    /**
     * Reads the whole history on each call. The adapter is created once and is given the new list
     * on later calls. The empty view and the list are toggled by the message count. Any exception
     * is printed, and the list keeps what it showed before.
     */
    public final void refreshMessages() {

        try {
            UserChatStore chatStore = new UserChatStore(this, chatUuid);
            List<ChatMessage> chatList_ = chatStore.getMessages();
            if (chatAdapter == null) {
                chatAdapter = new ActivityOpponentChat.ChatAdapter(ActivityOpponentChat.this, chatList_);
                chatList.setAdapter(chatAdapter);
            } else {
                chatAdapter.updateMessages(chatList_);
            }
            chatStore.close();
            scrollToBottom();

            if (chatList_.size() == 0) {
                emptyChatView.setVisibility(View.VISIBLE);
                chatList.setVisibility(View.GONE);
            } else {
                emptyChatView.setVisibility(View.GONE);
                chatList.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Unregistering mirrors the registration in onCreate. The pending ad post is removed and the
     * waiting dialog dismissed before the ad object is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(chatRefreshReceiver);
        if (handler != null && showAdRunnable != null) {
            handler.removeCallbacks(showAdRunnable);
        }
        if (interstitialHelper != null) { interstitialHelper.dismiss();
        }
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
    }

    /**
     * Cancels a pending delayed ad so it does not appear after the screen is left. After that,
     * another back press is needed to start the ad path again.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (handler != null && showAdRunnable != null) {
            handler.removeCallbacks(showAdRunnable);
        }
        if (interstitialHelper != null) { interstitialHelper.dismiss();
        }
    }


    /**
     * Holds the list reference it is given, with no copy, and uses positions as item ids.
     * updateMessages swaps in a freshly read list and redraws.
     */
    final class ChatAdapter extends BaseAdapter {
        List<ChatMessage> messages = new ArrayList<ChatMessage>();
        Context context;

        public ChatAdapter(Context context, List<ChatMessage> messages) {
            this.context = context;
            this.messages = messages;
        }

        public void updateMessages(List<ChatMessage> chatList_) {
            this.messages = chatList_;
            notifyDataSetChanged();
        }

        public int getCount() {
            return messages.size();
        }

        public Object getItem(int i) {
            return messages.get(i);
        }

        public long getItemId(int i) {
            return i;
        }

        /**
         * Reuses recycled rows through the ViewHolder stored in the view tag. Each row contains
         * both a sent and a received layout, and one of them is hidden according to the message
         * type.
         */
        public View getView(final int i, View view, ViewGroup viewGroup) {

            ActivityOpponentChat.ViewHolder viewHolder;

            if (view == null) {
                viewHolder = new ActivityOpponentChat.ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.item_chatmessages, null);
                viewHolder.sentLayout = (LinearLayout) view.findViewById(R.id.sentLayout);
                viewHolder.receivedLayout = (LinearLayout) view.findViewById(R.id.receivedLayout);
                viewHolder.messageBody = (TextView) view.findViewById(R.id.message_body);
                viewHolder.timeSent = (TextView) view.findViewById(R.id.time1);
                viewHolder.messageTheir = (TextView) view.findViewById(R.id.message_their);
                viewHolder.timeReceived = (TextView) view.findViewById(R.id.time2);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ActivityOpponentChat.ViewHolder) view.getTag();
            }

            ChatMessage chatMessage = messages.get(i);

            // Only type "1", in any case, is drawn as sent; every other type is drawn as received.
            // Both visibilities are set on every call because a recycled row may have shown the
            // other side.
            if (chatMessage.type.equalsIgnoreCase("1")) {
                // set sent_msg
                viewHolder.sentLayout.setVisibility(View.VISIBLE);
                viewHolder.receivedLayout.setVisibility(View.GONE);
                viewHolder.messageBody.setText(chatMessage.message);
                viewHolder.timeSent.setText(AppUtils.formatShortTime(chatMessage.time));
            } else {
                // set received_msg
                viewHolder.sentLayout.setVisibility(View.GONE);
                viewHolder.receivedLayout.setVisibility(View.VISIBLE);
                viewHolder.messageTheir.setText(chatMessage.message);
                viewHolder.timeReceived.setText(AppUtils.formatShortTime(chatMessage.time));
            }

            return view;
        }
    }

    /**
     * Caches the six views of one row so that getView avoids repeating findViewById when a row is
     * recycled.
     */
    final class ViewHolder {
        public LinearLayout sentLayout;
        public LinearLayout receivedLayout;
        public TextView messageBody;
        public TextView timeSent;
        public TextView messageTheir;
        public TextView timeReceived;
    }

    /**
     * Refreshes the list and marks messages read only when the broadcast's uuid equals this
     * screen's chatUuid, ignoring case; broadcasts for other conversations, or without a uuid,
     * change nothing.
     */
    public final class ChatRefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("CONNECTION_CHAT_REFRESH")) {

                Bundle bundle = intent.getExtras();
                if (bundle != null && bundle.containsKey("uuid")) {
                    String opponentUuid = bundle.getString("uuid");
                    bundle.getString("ms");
                    if (opponentUuid.equalsIgnoreCase(chatUuid)) {
                        refreshMessages();
                        initChatService();
                    }
                }
            }
        }
    }
}
