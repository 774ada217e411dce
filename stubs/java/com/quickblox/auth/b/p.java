// Stand-in for QuickBlox's delete-user request: removes the user (by id) from the in-process server.
package com.quickblox.auth.b;

import com.quickblox.core.Backend;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.users.model.QBUser;

public class p extends Backend.Call<Void> {
    private final QBUser user;

    public p(QBUser user) {
        this.user = user;
    }

    @Override
    protected Void run() throws QBResponseException {
        QBUser known = Backend.byId(user.getId());
        if (known == null) {
            throw new QBResponseException("Entity you are looking for was not found", 404);
        }
        Backend.users.remove(known.getLogin());
        Backend.online.remove(known.getId());
        Backend.callbacks.remove(known.getId());
        return null;
    }
}
