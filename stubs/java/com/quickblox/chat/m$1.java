// Stand-in for one ping of QuickBlox's chat ping manager: it succeeds while the user is still online.
package com.quickblox.chat;

import com.quickblox.core.Backend;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.QBEntityCallback;

public class m$1 {
    /** Sends the ping at once; the answer arrives on the callback. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public m$1(m manager, final Integer userId, QBEntityCallback callback) {
        new Backend.Call<Object>() {
            @Override
            protected Object run() throws QBResponseException {
                if (!Backend.online.contains(userId)) {
                    throw new QBResponseException("ping timed out", 408);
                }
                return null;
            }
        }.performAsync(callback);
    }
}
