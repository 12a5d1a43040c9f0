// Stand-in for Google Play services' AdListener: the ad callbacks the activity overrides.
package com.google.android.gms.ads;

public class AdListener {
	public void onAdLoaded() {}

	public void onAdFailedToLoad(int errorCode) {}
}
