// Stand-in for the JSON library's checked exception (org.json's JSONException under its shrunken name).
package org.a;

public class b_2 extends Exception {
    public b_2(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
