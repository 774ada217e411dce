// Stand-in for QuickBlox's get-users-by-ids request, answered from the in-process users.
package com.quickblox.users.c;

import com.quickblox.core.Backend;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;
import java.util.Collection;

public class b_2 extends Backend.Call<ArrayList<QBUser>> {
    private final Collection<Integer> ids;

    /** The filter names the field matched; here it is always the id. */
    public b_2(Collection<Integer> ids, String filter) {
        this.ids = ids;
    }

    @Override
    protected ArrayList<QBUser> run() {
        ArrayList<QBUser> found = new ArrayList<>();
        for (Integer id : ids) {
            QBUser user = Backend.byId(id);
            if (user != null) {
                found.add(Backend.copy(user));
            }
        }
        return found;
    }
}
