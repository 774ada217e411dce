/*
 * Static wrappers over QuickBlox user requests: each starts its request asynchronously and returns
 * at once, and the outcome arrives later at the given callback's success or error method.
 */
package com.quamelio.randomvideocall.livetalk.j;

import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;
import java.util.Collection;

public class UserApi {
    private String tag = UserApi.class.getSimpleName();


    /**
     * The Void callback gets no user data on success, only the signal that deletion finished.
     */
    public static void deleteUserById(int userId, com.quickblox.core.QBEntityCallback<Void> callback) {
        QBUsers.deleteUser(userId).performAsync(callback);
    }

    public static void loginUser(QBUser qbUser, com.quickblox.core.QBEntityCallback<QBUser> callback) {
        QBUsers.signIn(qbUser).performAsync(callback);
    }

    public static void getUsersByIds(Collection<Integer> usersIds, com.quickblox.core.QBEntityCallback<ArrayList<QBUser>> callback) {
        // The id collection is passed through unchanged, with no paging builder.
        QBUsers.getUsersByIDs(usersIds, null).performAsync(callback);
    }

    public static void signUpUser(QBUser qbUser, com.quickblox.core.QBEntityCallback<QBUser> callback) {
        QBUsers.signUp(qbUser).performAsync(callback);
    }
}
