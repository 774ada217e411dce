package com.quamelio.randomvideocall.livetalk;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.github.clans.fab.FloatingActionButton;
import com.quamelio.randomvideocall.livetalk.dialog.DialogAction;
import com.quamelio.randomvideocall.livetalk.dialog.DialogHelper;
import com.quamelio.randomvideocall.livetalk.messageservice.AppUtils;
import com.quamelio.randomvideocall.livetalk.messageservice.ChatApplication;
import com.quamelio.randomvideocall.livetalk.messageservice.FriendsStore;
import com.quamelio.randomvideocall.livetalk.messageservice.Messages_Service;
import com.quamelio.randomvideocall.livetalk.messageservice.UserChatStore;
import com.quamelio.randomvideocall.livetalk.messageservice.model.MessageItem;

import java.util.ArrayList;
import java.util.List;

public class MessagesListActivity extends AppCompatActivity {



    ListView chatList;
    ImageView newChatButton, profileImage;
    MessagesAdapter adapter;
    RelativeLayout emptyLayout;
    private ChatRefreshReceiver refreshReceiver;
    private FloatingActionButton addRemoteFab;

    public final void loadMessages() {
        final List<MessageItem> messages = new ArrayList<>();
        final FriendsStore userStore = new FriendsStore(this);
        final List<MessageItem> friends = userStore.getUsers();
        userStore.close();

        // Get Unread count
        final UserChatStore chatStore = new UserChatStore(this, "user");
        for (MessageItem friend : friends) {
            long count = chatStore.countUnread(friend.uuid);
            friend.unreadCount = (int) count;
        }
        chatStore.close();

        if (adapter == null) {
            adapter = new MessagesAdapter(MessagesListActivity.this, friends);
            chatList.setAdapter(adapter);
        } else {
            adapter.setMessages(friends);
        }
        try{
        if (friends.size() > 0) {
            chatList.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            chatList.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }catch (Exception e){
        e.printStackTrace();
    }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.messageslistactivity);
        chatList = findViewById(R.id.chatListview);
        newChatButton = findViewById(R.id.newChat);
        profileImage = findViewById(R.id.profile);
        emptyLayout = findViewById(R.id.relativelayout);
        addRemoteFab= findViewById(R.id.add_remote_fab);
        newChatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nm = AppUtils.getString(MessagesListActivity.this, "nm", null);
                String gndr = AppUtils.getString(MessagesListActivity.this, "gndr", null);
                String ctr = AppUtils.getString(MessagesListActivity.this, "ctr", null);
                if (TextUtils.isEmpty(nm) || TextUtils.isEmpty
                        (gndr) || TextUtils.isEmpty(ctr)) {
                    DialogHelper.DialogBuilder builder = new DialogHelper
                            .DialogBuilder(MessagesListActivity
                            .this);
                    builder.title = "Create Your Profile";
                    builder.message = "First time you need to create your profile";
                    builder.cancelable = true;
                    builder.iconRes = R.drawable.ic_action_profiledp;
                    builder.action = new DialogAction() {
                        @Override
                        public void onConfirm() {
                            startActivity(new Intent(
                                    MessagesListActivity.this,
                                    ActivityChatUserDetail.class));
                        }
                    };
                    builder.show();
                } else{
                    startActivity(new Intent(
                            MessagesListActivity.this,
                            ActivityChatConnection.class));
                }
            }
        });

        addRemoteFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newChatButton.performClick();
            }
        });

        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(
                        MessagesListActivity.this,
                        ActivityChatUserDetail.class));
            }
        });
        refreshReceiver = new ChatRefreshReceiver();
        registerReceiver(refreshReceiver, new IntentFilter("CONNECTION_CHAT_REFRESH"));
    }

    @Override
    public void onDestroy() {
    super.onDestroy();
       unregisterReceiver(refreshReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
        if(AppUtils.isServiceEnabled(this)){
            if(Messages_Service.client==null||!Messages_Service.client.isConnected()){
                try {
                    ChatApplication.instance.startMessageService();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        loadMessages();
    }

    public final class ChatRefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if (action.equals("CONNECTION_CHAT_REFRESH")) {
                loadMessages();
            }
        }
    }



    final class ViewHolder {
        public TextView title;
        public TextView description;
        public TextView time;
        public TextView unread;
        ImageView avatar,flag;
    }

    final class MessagesAdapter extends BaseAdapter {
        List<MessageItem> messages = new ArrayList<>();
        Context context;

        public MessagesAdapter(final Context context,
                               List<MessageItem> messages) {
            this.context = context;
            this.messages = messages;
        }

        public final void setMessages(List<MessageItem> messages) {
            this.messages = messages;
            notifyDataSetChanged();
        }

        @Override
        public final int getCount() {
            return messages.size();
        }

        @Override
        public final Object getItem(final int position) {
            return messages.get(position);
        }

        @Override
        public final long getItemId(final int position) {
            return position;
        }

        @Override
        public final View getView(final int position, View convertView,
                                  final ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.item_mainmessages, null);
                holder.title = convertView.findViewById(R.id.title);
                holder.description = convertView
                        .findViewById(R.id.description);
                holder.time = convertView.findViewById(R.id.time);
                holder.unread = convertView.findViewById(R.id.unread);
                holder.avatar = convertView.findViewById(R.id.dp);
                holder.flag = convertView.findViewById(R.id.countryIMG);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final MessageItem item = messages.get(position);
            holder.title.setText(item.name);
            holder.description.setText(item.message);
            holder.time.setText(AppUtils.formatDate(item.time));
            int resId = !TextUtils.isEmpty(item.gender) && item.gender.equalsIgnoreCase("1") ? R.drawable.ic_male_siding
                    : R.drawable.ic_female_siding;
            holder.avatar.setImageResource(resId);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent in = new Intent(context, ActivityOpponentChat.class);
                    in.putExtra("uuid", item.uuid);
                    in.putExtra("nm", item.name);
                    in.putExtra("ctr", item.country);
                    in.putExtra("gndr", item.gender);
                    context.startActivity(in);
                }
            });

            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            context);
                    builder.setMessage(
                            "Do you Want to delete Chat with " + item.name
                                    + " ?")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    FriendsStore friendsStore = new FriendsStore(context);
                                    friendsStore.deleteUser(item.uuid);
                                    friendsStore.close();
                                    UserChatStore chatStore = new UserChatStore(
                                            context, item.uuid);
                                    chatStore.dropTable();
                                    chatStore.close();
                                    loadMessages();
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            })
                            .show();
                    // Consume the long press so the row's click does not also fire
                    return true;
                }
            });
                try {
                if (item.unreadCount > 0) {
                    holder.unread.setVisibility(View.VISIBLE);
                    holder.unread.setText("" + item.unreadCount);
                } else {
                    holder.unread.setVisibility(View.INVISIBLE);
                }
                holder.flag.setImageDrawable(null);
                if(!TextUtils.isEmpty(item.country)){
                    for (com.country.picker.CountryInfo cn: com.country.picker.CountryInfo.getAllCountries()) {
                        if(item.country.equalsIgnoreCase(cn.countryCode)){
                            holder.flag.setImageResource(cn.flag);
                        }
                    }
                }
            }catch (Exception e){
                    e.printStackTrace();
            }
            return convertView;
        }
    }
}
