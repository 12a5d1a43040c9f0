// Stand-in for Google Play services' AdRequest: a load answers on the main looper, loaded when the
// device has a connected network, else with a network error.
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public final class AdRequest {
	public static final String DEVICE_ID_EMULATOR = "emulator";
	public static final int ERROR_CODE_NETWORK_ERROR = 2;

	void load(Context context, AdListener listener, Runnable onLoaded) {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		new Handler(Looper.getMainLooper()).post(() -> {
			NetworkInfo network = connectivity.getActiveNetworkInfo();
			if (network != null && network.isConnected()) {
				onLoaded.run();
				listener.onAdLoaded();
			} else {
				listener.onAdFailedToLoad(ERROR_CODE_NETWORK_ERROR);
			}
		});
	}

	public static final class Builder {
		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
