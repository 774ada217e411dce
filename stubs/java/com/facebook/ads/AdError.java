// Stand-in for Facebook Audience Network's AdError (never raised: the stand-in always fills).
package com.facebook.ads;

public class AdError {
}
