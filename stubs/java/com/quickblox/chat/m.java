// Stand-in for QuickBlox's chat ping manager: b is the id of the chat user it pings for.
package com.quickblox.chat;

public class m {
    public final Integer b;

    public m(Integer userId) {
        b = userId;
    }
}
