// Stand-in for QuickBlox's sign-up request: registers the user, or returns it when login and password match.
package com.quickblox.auth.b;

import com.quickblox.core.Backend;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.users.model.QBUser;

public class q extends Backend.Call<QBUser> {
    private final QBUser user;

    public q(QBUser user) {
        this.user = user;
    }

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
}
