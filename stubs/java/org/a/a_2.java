// Stand-in for the JSON library's array: its values in the public list a, read through org.json.
package org.a;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class a_2 {
    /** The values as org.json holds them (JSONObject, JSONArray, String, Number, Boolean, NULL). */
    public final List<Object> a = new ArrayList<>();

    public a_2(String json) throws b_2 {
        try {
            fill(new JSONArray(json));
        } catch (JSONException | NullPointerException e) {
            throw new b_2(e);
        }
    }

    a_2(JSONArray array) throws JSONException {
        fill(array);
    }

    private void fill(JSONArray array) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            a.add(array.get(i));
        }
    }

    private JSONArray json() {
        return new JSONArray(a);
    }

    /** getJSONObject */
    public c_2 c(int index) throws b_2 {
        return c_2.read(() -> new c_2(json().getJSONObject(index)));
    }

    /** getString */
    public String d(int index) throws b_2 {
        return c_2.read(() -> json().getString(index));
    }

    /** optString: "" when the index holds nothing */
    public String b(int index) {
        return json().optString(index);
    }

    @Override
    public String toString() {
        return json().toString();
    }
}
