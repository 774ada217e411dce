// Stand-in for QuickBlox's servers: the in-process users, who is logged in to chat, and the call relay.
package com.quickblox.core;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.quickblox.core.exception.QBResponseException;
import com.quickblox.users.model.QBUser;
import com.quickblox.videochat.webrtc.callbacks.QBRTCClientSessionCallbacks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

/** All state is static and touched on the main thread only; a test may clear it. */
public final class Backend {
    /** Registered users by login, with their passwords. */
    public static final Map<String, QBUser> users = new HashMap<>();
    /** Ids of the users logged in to chat. */
    public static final Set<Integer> online = new HashSet<>();
    /** RTC session callbacks by user id. */
    public static final Map<Integer, List<QBRTCClientSessionCallbacks>> callbacks = new HashMap<>();
    private static int lastId = 1000;

    public static int newId() {
        return ++lastId;
    }

    public static QBUser byId(Integer id) {
        for (QBUser user : users.values()) {
            if (user.getId().equals(id)) {
                return user;
            }
        }
        return null;
    }

    /** What the server answers about a user: everything but the password. */
    public static QBUser copy(QBUser user) {
        QBUser copy = new QBUser(user.getId());
        copy.setLogin(user.getLogin());
        copy.setFullName(user.getFullName());
        copy.setTags(user.getTags() == null ? null : new com.quickblox.core.helper.StringifyArrayList<>(user.getTags()));
        return copy;
    }

    public static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    /** Posts the event to each callback of a user logged in to chat; false when none hears it. */
    public static boolean deliver(Integer userId, Consumer<QBRTCClientSessionCallbacks> event) {
        List<QBRTCClientSessionCallbacks> list = callbacks.get(userId);
        if (!online.contains(userId) || list == null || list.isEmpty()) {
            return false;
        }
        for (QBRTCClientSessionCallbacks callback : new ArrayList<>(list)) {
            post(() -> event.accept(callback));
        }
        return true;
    }

    /** A request answered on the main thread, as the SDK delivers its results. */
    public abstract static class Call<T> {
        protected abstract T run() throws QBResponseException;

        public void performAsync(com.quickblox.core.QBEntityCallback<T> callback) {
            post(() -> {
                T result;
                try {
                    result = run();
                } catch (QBResponseException error) {
                    if (callback != null) {
                        callback.onError(error);
                    }
                    return;
                }
                if (callback != null) {
                    callback.onSuccess(result, new Bundle());
                }
            });
        }
    }
}
