// Stand-in for QuickBlox's QBUsers: sign-in, sign-up, delete and get-by-ids, answered from the in-process users.
package com.quickblox.users;

import com.quickblox.core.Backend;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.request.QBPagedRequestBuilder;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;
import java.util.Collection;

public final class QBUsers {
    /** Checks login and password against the in-process users. */
    public static Backend.Call<QBUser> signIn(final QBUser user) {
        return new Backend.Call<QBUser>() {
            @Override
            protected QBUser run() throws QBResponseException {
                QBUser known = user == null ? null : Backend.users.get(user.getLogin());
                if (known == null) {
                    throw new QBResponseException("login: unknown login", 422);
                }
                if (!known.getPassword().equals(user.getPassword())) {
                    throw new QBResponseException("Unauthorized", 401);
                }
                return Backend.copy(known);
            }
        };
    }

    /** Registers the user, or returns it when login and password match. */
    public static Backend.Call<QBUser> signUp(final QBUser user) {
        return new Backend.Call<QBUser>() {
            @Override
            protected QBUser run() throws QBResponseException {
                if (user == null || user.getLogin() == null || user.getPassword() == null) {
                    throw new QBResponseException("login and password are required", 422);
                }
                QBUser known = Backend.users.get(user.getLogin());
                if (known == null) {
                    known = Backend.copy(user);
                    known.setId(Backend.newId());
                    known.setPassword(user.getPassword());
                    Backend.users.put(known.getLogin(), known);
                } else if (!known.getPassword().equals(user.getPassword())) {
                    throw new QBResponseException("login has already been taken", 422);
                }
                return Backend.copy(known);
            }
        };
    }

    /** Removes the user (by id) from the in-process server. */
    public static Backend.Call<Void> deleteUser(final int userId) {
        return new Backend.Call<Void>() {
            @Override
            protected Void run() throws QBResponseException {
                QBUser known = Backend.byId(userId);
                if (known == null) {
                    throw new QBResponseException("Entity you are looking for was not found", 404);
                }
                // Any user can be deleted by id with no session here, unlike QuickBlox, where a
                // session may delete only its own user.
                Backend.users.remove(known.getLogin());
                Backend.online.remove(known.getId());
                Backend.callbacks.remove(known.getId());
                return null;
            }
        };
    }

    /** The users with these ids, in the order asked; the builder's paging is not applied. */
    public static Backend.Call<ArrayList<QBUser>> getUsersByIDs(final Collection<Integer> usersIds, QBPagedRequestBuilder requestBuilder) {
        return new Backend.Call<ArrayList<QBUser>>() {
            @Override
            protected ArrayList<QBUser> run() {
                ArrayList<QBUser> found = new ArrayList<>();
                for (Integer id : usersIds) {
                    QBUser user = Backend.byId(id);
                    if (user != null) {
                        found.add(Backend.copy(user));
                    }
                }
                return found;
            }
        };
    }
}
