/*
 * Hosts the JungleBike game in a full-screen Android activity and serves the game's requests for
 * ads, store links, sharing and analytics. onCreate stacks the game view under a bottom-centred
 * banner container that starts hidden, then starts loading the banner. The game talks back only
 * through the GameCallback field, sending integer codes that are turned into banner, interstitial,
 * rating or share actions. Interstitials load lazily: interstitialHasInited stops a second load
 * from starting, and it is reset once an ad is shown or fails to load.
 */
package com.melvevio.games.junglebike;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

/**
 * Android activity that runs the libGDX game and owns every ad view and the analytics tracker it
 * uses.
 */
public class JungleBikeActivity extends AndroidApplication
{
	private static final String TAG = "JungleBikeActivity";
	
	private RelativeLayout mainView;
	private ViewGroup bannerContainer;
	private RelativeLayout.LayoutParams bannerParams;
	private InterstitialAd interstitial;
	private AdView bannerView;
	/**
	 * True from the moment an interstitial load starts until that ad is shown or fails, so
	 * repeated show requests don't start overlapping loads.
	 */
	private boolean interstitialHasInited = false;
	private Tracker tracker ;
	
	private boolean useAdbuddiz = false;
	private boolean enableAdbuddiz;
	private boolean enableAdmobInterstitials;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView, so this has to come first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN , 
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		
		mainView = new RelativeLayout(this);
		setContentView(mainView);
		
		// The callback field is already set here, because field initializers run before onCreate.
		View gameView = initializeForView(new JungleBike(callback));
		mainView.addView(gameView);
		
		
		bannerParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		bannerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		bannerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		
		bannerContainer = new LinearLayout(this);
		mainView.addView(bannerContainer,bannerParams);
		// The banner slot starts hidden until the game sends code 2, even if an ad loads before
		// that.
		bannerContainer.setVisibility(View.GONE);
		
		if(!"YOUR_ADMOB_BANNER_ID".equals("") && "YOUR_ADMOB_BANNER_ID" != null)
		{
			// The AdView is built in doInBackground and set up and loaded in onPostExecute, back
			// on the UI thread.
			new AdmobBannerTask().execute();
		}
		
		if(!"".equals("") && "" != null)
		{
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			tracker = analytics.newTracker("");
		}
		
		// This only sets the flag; no interstitial is requested until the game first sends code 4.
		if(!"YOUR_ADMOB_INTERSTITIAL_ID".equals("") && "YOUR_ADMOB_INTERSTITIAL_ID" != null)
		{
			enableAdmobInterstitials = true;
		}
		else
		{
			enableAdmobInterstitials = false;
		}
	}
	

	/**
	 * Opens the system share chooser with every app that can take plain text, with the store link
	 * as the text.
	 */
	private void shareApp()
	{
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		String shareTitle = "Jungle Bike";
		String shareBody = "Check out this great game : ";
		shareBody += "https://play.google.com/store/apps/details?id=com.cydatra.driving";
					  
		sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareTitle);
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
		startActivity(Intent.createChooser(sharingIntent, "Share via"));
	}
	
	/**
	 * Offers only share targets whose package or activity name, lowercased, contains nameApp; for
	 * example "twitter" keeps any target whose package name has "twitter" in it. If no target
	 * matches, it falls back to the generic chooser, and if the system reports no text/plain
	 * targets at all, nothing happens.
	 */
	private void shareApp(String nameApp)
	{
		List<Intent> targetedShareIntents = new ArrayList<Intent>();
		Intent share = new Intent(android.content.Intent.ACTION_SEND);
		share.setType("text/plain");
		List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(share, 0);
		if (!resInfo.isEmpty())
		{
			for (ResolveInfo info : resInfo) 
			{
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				String shareTitle = "Jungle Bike";
				String shareBody = "Check out this great game : ";
				shareBody += "https://play.google.com/store/apps/details?id=com.cydatra.driving";
							  
				if (info.activityInfo.packageName.toLowerCase().contains(nameApp) ||
					info.activityInfo.name.toLowerCase().contains(nameApp)) 
				{
					sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareTitle);
					sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
					sharingIntent.setPackage(info.activityInfo.packageName);
					targetedShareIntents.add(sharingIntent);
				}
			}
			
			if(targetedShareIntents.size() == 0)
			{
				shareApp();
				return;
			}
			
			// The first matching intent becomes the chooser's base and the rest are added as extra
			// initial choices, so with three matches one is the base and two go into
			// EXTRA_INITIAL_INTENTS.
			Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Select app to share");
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[] {}));
			startActivity(chooserIntent);			
		}
	}
	
	/**
	 * Handles requests from the game by integer code; codes other than 2 to 7 are only logged.
	 * Codes 2 to 4 touch views, so they are posted to the UI thread, while 5 to 7 start activities
	 * straight from the calling thread.
	 */
	private GameCallback callback = new GameCallback()
	{
		@Override
		public void sendMessage(int message)
		{
			Gdx.app.log(TAG, "sendMessage : " + message);
			// 2: show the banner
			if(message == 2)
			{
				runOnUiThread(new Runnable()
				{
					public void run() 
					{
						showBanner();
					}
				});
			}
			// 3: hide the banner
			else if(message == 3)
			{
				runOnUiThread(new Runnable()
				{
					public void run() 
					{
						hideBanner();
					}
				});
			}
			// 4: show full-screen ads
			else if(message == 4)
			{
				runOnUiThread(new Runnable()
				{
					public void run() 
					{
						// The first code 4 usually only starts a load, so showFullAds finds
						// nothing ready and skips; a later code 4 shows the ad that has loaded by
						// then.
						loadFullAds();
						showFullAds();
					}
				});
			}
			// 5: rate the app
			else if(message == 5)
			{
				Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.cydatra.driving");
				Intent intent = new Intent(Intent.ACTION_VIEW,uri);
				startActivity(intent);
			}
			// 6: share on Facebook
			else if(message == 6)
			{
				shareApp("face");
				sendEvent("fb_share");
			}
			// 7: share on Twitter
			else if(message == 7)
			{
				shareApp("twitter");
				sendEvent("twitter_share");
			}
		}
		
		@Override
		public void sendEvent(String label)
		{
			Gdx.app.log("JunhgleBikeActivity", "sendEvent = " + label);
			// Without a tracker, events and screen views are only logged.
			if(tracker != null)
			{
				tracker.send(new HitBuilders.EventBuilder()
						.setCategory("game")
						.setAction("event")
						.setLabel(label)
						.build());
			}
		}
		
		@Override
		public void trackScreen(String name) 
		{
			Gdx.app.log("JunhgleBikeActivity", "trackScreen = " + name);
			if(tracker != null)
			{
				tracker.setScreenName(name);
				tracker.send(new HitBuilders.AppViewBuilder().build());
			}
		}
	};
	
	private void showBanner()
	{
		Gdx.app.log(TAG, "show banner");
		bannerContainer.setVisibility(View.VISIBLE);
	}
	    
	private void hideBanner()
	{
		Gdx.app.log(TAG, "hide banner");
		bannerContainer.setVisibility(View.GONE);
	}
	
	private void loadFullAds()
	{
		Gdx.app.log(TAG, "loadFullAds admob");
		loadAdmobInterstitial();
	}
	
	private void showFullAds()
	{
		showAdmobInterstitial();
	}
	
	//--Admob banner
	private class AdmobBannerTask extends AsyncTask<Void, Void, AdView>
	{
		@Override
		protected AdView doInBackground(Void... params) 
		{
			return new AdView(JungleBikeActivity.this);
		}
		
		@Override
	    protected void onPostExecute(AdView result)
		{
			bannerView = result;
			bannerView.setAdSize(AdSize.BANNER);
			bannerView.setAdUnitId("YOUR_ADMOB_BANNER_ID");
			AdRequest adRequest = new AdRequest.Builder()
					
					.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
					.addTestDevice("YOUR_TEST_DEVICE_ID")
					.build();
			bannerView.setAdListener(bannerListener);
			bannerView.loadAd(adRequest);
			Gdx.app.log(TAG, "load banner");
		}
	}
	
	private AdListener bannerListener = new AdListener()
	{
		@Override
		public void onAdLoaded() 
		{
			Gdx.app.log(TAG, "banner loaded");
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT); 
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			// onAdLoaded can fire again for later ads in the same AdView; adding a view that
			// already has a parent would throw, so it is attached only the first time.
			if(bannerView.getParent() == null)
			{
				bannerContainer.addView(bannerView, params);					
			}		
			super.onAdLoaded();
		}
		
		@Override
		public void onAdFailedToLoad(int errorCode) 
		{			
			Gdx.app.log(TAG, "banner failed : " + errorCode);
			super.onAdFailedToLoad(errorCode);
		}
	};
	
	//--Admob Interstitials
	private class AdmobInterstitialsTask extends AsyncTask<Void, Void, AdRequest>
	{
		@Override
		protected AdRequest doInBackground(Void... params) 
		{
			Gdx.app.log(TAG, "init Interstitial");
			AdRequest adRequest = new AdRequest.Builder()
					.addTestDevice("YOUR_TEST_DEVICE_ID")
					.build();
			
			if(interstitial == null)
			{
				interstitial = new InterstitialAd(JungleBikeActivity.this);
				interstitial.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_ID");
				interstitial.setAdListener(interstitialListener);
			}
			return adRequest;
		}
		
		@Override
	    protected void onPostExecute(AdRequest result)
		{
			if(result != null)
			{
				interstitial.loadAd(result);
			}
		}
	}
	
	/**
	 * Starts a load only when none is pending and interstitials are enabled; the flag is set even
	 * when they are disabled, so later calls do nothing.
	 */
	private void loadAdmobInterstitial()
	{
		if(!interstitialHasInited)
		{
			interstitialHasInited = true;
			if(enableAdmobInterstitials)
			{
				new AdmobInterstitialsTask().execute();
			}	
		}
	}
	
	/**
	 * Shows the interstitial only if it has finished loading. Showing clears the flag, so the next
	 * code 4 loads a fresh ad.
	 */
	private void showAdmobInterstitial()
	{
		if(interstitial != null)
		{
			Gdx.app.log(TAG, "show interstitials");
			if(interstitial.isLoaded())
			{
				interstitial.show();	
				interstitialHasInited = false;
			}
			else
			{
				Gdx.app.log(TAG, "... not loaded yet, skip it");
			}
		}
		
	}
	private AdListener interstitialListener = new AdListener()
	{
		@Override
		public void onAdFailedToLoad(int errorCode) 
		{
			// Clearing the flag after a failure lets the next code 4 try to load again.
			interstitialHasInited = false;
			useAdbuddiz = true;
			Gdx.app.log(TAG, "interstitial failed, code = " + errorCode);
		}

		@Override
		public void onAdLoaded() 
		{
			Gdx.app.log(TAG, "interstitial loaded");
		}
	};
	
}
