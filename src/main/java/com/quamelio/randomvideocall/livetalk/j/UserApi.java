package com.quamelio.randomvideocall.livetalk.j;

import com.quickblox.auth.b.q;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Static wrappers that start an asynchronous request. Each call returns at once, and the result or
 * error arrives on the callback.
 */
public class UserApi {
    private String tag = UserApi.class.getSimpleName();


    public static void deleteUserById(int userId, com.quickblox.core.QBEntityCallback<Void> callback) {
        new com.quickblox.auth.b.p(new QBUser(Integer.valueOf(userId))).performAsync(callback);
    }

    public static void loginUser(QBUser qbUser, com.quickblox.core.QBEntityCallback<QBUser> callback) {
        new com.quickblox.auth.b.o(qbUser).performAsync(callback);
    }

    public static void getUsersByIds(Collection<Integer> usersIds, com.quickblox.core.QBEntityCallback<ArrayList<QBUser>> callback) {
        // The id collection and the filter string are passed through unchanged.
        new com.quickblox.users.c.b_2(usersIds, "number id in ").performAsync(callback);
    }

    public static void signUpUser(QBUser qbUser, com.quickblox.core.QBEntityCallback<QBUser> callback) {
        new q(qbUser).performAsync(callback);
    }
}
