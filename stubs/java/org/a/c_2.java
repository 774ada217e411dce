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

    /** getString */
    public String g(String key) throws b_2 {
        try {
            return o.getString(key);
        } catch (JSONException e) {
            throw new b_2(e);
        }
    }

    /** getInt */
    public int c(String key) throws b_2 {
        try {
            return o.getInt(key);
        } catch (JSONException e) {
            throw new b_2(e);
        }
    }

    /** getBoolean */
    public boolean b(String key) throws b_2 {
        try {
            return o.getBoolean(key);
        } catch (JSONException e) {
            throw new b_2(e);
        }
    }

    /** getJSONArray */
    public a_2 d(String key) throws b_2 {
        try {
            return new a_2(o.getJSONArray(key));
        } catch (JSONException e) {
            throw new b_2(e);
        }
    }

    /** getJSONObject */
    public c_2 e(String key) throws b_2 {
        try {
            return new c_2(o.getJSONObject(key));
        } catch (JSONException e) {
            throw new b_2(e);
        }
    }

    /** put; a c_2 or a_2 value is stored as the JSON it holds */
    public c_2 a(String key, Object value) throws b_2 {
        try {
            if (value instanceof c_2) {
                value = ((c_2) value).o;
            } else if (value instanceof a_2) {
                value = new JSONArray(((a_2) value).a);
            }
            o.put(key, value);
            return this;
        } catch (JSONException e) {
            throw new b_2(e);
        }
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
