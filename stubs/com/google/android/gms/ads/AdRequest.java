// Stand-in for Google Mobile Ads' AdRequest: ad services are not rebuilt here, and this one
// carries nothing.
package com.google.android.gms.ads;

public class AdRequest {
}
