// Stand-in for QuickBlox's login request: checks login and password against the in-process users.
package com.quickblox.auth.b;

import com.quickblox.core.Backend;
import com.quickblox.core.a.a_2;
import com.quickblox.users.model.QBUser;

public class o extends Backend.Call<QBUser> {
    private final QBUser user;

    public o(QBUser user) {
        this.user = user;
    }

    @Override
    protected QBUser run() throws a_2 {
        QBUser known = user == null ? null : Backend.users.get(user.getLogin());
        if (known == null) {
            throw new a_2("login: unknown login", 422);
        }
        if (!known.getPassword().equals(user.getPassword())) {
            throw new a_2("Unauthorized", 401);
        }
        return Backend.copy(known);
    }
}
