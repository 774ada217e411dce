/*
 * Shows the home screen and keeps itself in MainApplication.mainActivity while alive, so other
 * code can reach it. The start button opens ActivityCallUserInfo and the messages button opens
 * MessagesListActivity.
 */
package com.quamelio.randomvideocall.livetalk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.quamelio.randomvideocall.livetalk.application.MainApplication;

/**
 * Home: the video call starts at the age screen, the text chat at the conversation list.
 */
public class MainActivity extends AppCompatActivity {
    public Button startButton;

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, MainActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activitymain);
        MainApplication.getInstance().mainActivity = this;
        startButton = findViewById(R.id.start);
        startButton.setOnClickListener(v -> ActivityCallUserInfo.open(this));
        findViewById(R.id.messages).setOnClickListener(
                v -> startActivity(new Intent(this, MessagesListActivity.class)));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the reference only if it still points here, so a newer MainActivity that
        // registered afterwards stays registered.
        if (MainApplication.getInstance().mainActivity == this) {
            MainApplication.getInstance().mainActivity = null;
        }
    }
}
