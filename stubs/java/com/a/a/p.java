// Stand-in for Volley's Response: its listener (b_2) and error listener (a_2) interfaces.
package com.a.a;

public class p {
    public interface b_2<T> {
        void onResponse(T response);
    }

    public interface a_2 {
        void onErrorResponse(u error);
    }
}
