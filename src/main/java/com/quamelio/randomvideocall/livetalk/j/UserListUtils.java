/*
 * Compares lists of user ids with lists of QBUser objects through placeholder users whose full
 * name is the id as text. It also resets the shared session store and chat manager. mergeUsers and
 * getMissingIds both build a placeholder per id and test it with the list's contains.
 */
package com.quamelio.randomvideocall.livetalk.j;

import android.content.Context;

import com.quamelio.randomvideocall.livetalk.core.prefs.SessionStore;
import com.quamelio.randomvideocall.livetalk.h.ChatManager;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;
import java.util.List;

public final class UserListUtils {
    private static ChatManager chatManager;

    private static SessionStore userManager;


    private static QBUser createUser(Integer id) {
        QBUser user = new QBUser(id);
        user.setFullName(String.valueOf(id));
        return user;
	}

    /**
     * Placeholders for new ids come first, then all of contextList; repeated ids in newList each
     * get a placeholder, since only contextList is checked.
     */
    public static ArrayList<QBUser> mergeUsers(ArrayList<QBUser> contextList, List<Integer> newList) {
        ArrayList<QBUser> mergeList = new ArrayList();

        for (Integer userId : newList) {
            QBUser userForSave = createUser(userId);
            if (!contextList.contains(userForSave)) {
                mergeList.add(userForSave);
            }
        }

        mergeList.addAll(contextList);

        return mergeList;
	}

    public static void init(Context context) {
        if (userManager == null) {
            userManager = SessionStore.getInstance();
        }

        // clear runs on every call, not only when the handle is first fetched.
        userManager.clear();

        if (chatManager == null) {
            chatManager = ChatManager.getInstance(context);
        }

        chatManager.clear();
	}

    public static ArrayList<Integer> getMissingIds(ArrayList<QBUser> contextUserList ,
                                                       List<Integer> occupantIdsList) {

        ArrayList<Integer> userIds = new ArrayList();

        // Order and repeats of occupantIdsList are kept in the result.
        for (Integer id : occupantIdsList) {
            QBUser user = createUser(id);
            if (!contextUserList.contains(user)) {
                userIds.add(id);
            }
        }

        return userIds;
    }
}
