// Stand-in for the JSON library's object: hands each call on to org.json's JSONObject.
package org.a;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class c_2 {
    final JSONObject o;

    public c_2() {
        o = new JSONObject();
    }

    public c_2(String json) throws b_2 {
        try {
            o = new JSONObject(json);
        } catch (JSONException | NullPointerException e) {
            throw new b_2(e);
        }
    }

    c_2(JSONObject o) {
        this.o = o;
    }

    /** A read from org.json, which may fail. */
    interface Read<T> {
        T get() throws JSONException;
    }

    /** The read's result; its JSONException is thrown as a b_2. */
    static <T> T read(Read<T> read) throws b_2 {
        try {
            return read.get();
        } catch (JSONException e) {
            throw new b_2(e);
        }
    }

    /** getString */
    public String g(String key) throws b_2 {
        return read(() -> o.getString(key));
    }

    /** getInt */
    public int c(String key) throws b_2 {
        return read(() -> o.getInt(key));
    }

    /** getBoolean */
    public boolean b(String key) throws b_2 {
        return read(() -> o.getBoolean(key));
    }

    /** getJSONArray */
    public a_2 d(String key) throws b_2 {
        return read(() -> new a_2(o.getJSONArray(key)));
    }

    /** getJSONObject */
    public c_2 e(String key) throws b_2 {
        return read(() -> new c_2(o.getJSONObject(key)));
    }

    /** put; a c_2 or a_2 value is stored as the JSON it holds */
    public c_2 a(String key, Object value) throws b_2 {
        Object json = value instanceof c_2 ? ((c_2) value).o
                : value instanceof a_2 ? new JSONArray(((a_2) value).a) : value;
        return read(() -> {
            o.put(key, json);
            return this;
        });
    }

    /** put of an int */
    public c_2 b(String key, int value) throws b_2 {
        return a(key, (Object) value);
    }

    @Override
    public String toString() {
        return o.toString();
    }
}
