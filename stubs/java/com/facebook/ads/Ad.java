// Stand-in for Facebook Audience Network's Ad: what listeners are told about.
package com.facebook.ads;

public interface Ad {
    // Stops the ad: its listener hears nothing more.
    void destroy();
}
