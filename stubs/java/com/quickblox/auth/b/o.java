// Stand-in for QuickBlox's login request: checks login and password against the in-process users.
package com.quickblox.auth.b;

import com.quickblox.core.Backend;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.users.model.QBUser;

public class o extends Backend.Call<QBUser> {
    private final QBUser user;

    public o(QBUser user) {
        this.user = user;
    }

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
}
