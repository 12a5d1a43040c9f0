/*
 * Drives JungleBikeActivity under Robolectric through the GameCallback that the activity hands to
 * its JungleBike, and checks the effects. The effects checked are views, dialogs, started intents
 * and log lines. Background tasks are held in a paused executor, so each test decides when queued
 * ad loads run. runBackground then idles the main looper so that the ad results posted there are
 * delivered. The ad and analytics classes used here answer from the network state that the test
 * sets.
 */
package com.melvevio.games.junglebike;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class JungleBikeActivityTest
{
	/**
	 * Both the rate intent and the share text are expected to carry this page.
	 */
	private static final String STORE = "https://play.google.com/store/apps/details?id=com.cydatra.driving";
	
	/**
	 * AsyncTasks wait here until runAll, which returns how many tasks it ran.
	 */
	private final PausedExecutorService background = new PausedExecutorService();
	private JungleBikeActivity activity;
	private GameCallback callback;
	
	@Before
	public void start()
	{
		// This must come before the activity is built, because setup already queues the banner
		// load.
		ShadowPausedAsyncTask.overrideExecutor(background);
		activity = Robolectric.buildActivity(JungleBikeActivity.class).setup().get();
		// Gdx.app is only set once setup has run, so the callback is read afterwards.
		callback = ((JungleBike) Gdx.app.getApplicationListener()).callback;
	}
	
	/**
	 * Running the queued tasks is not enough on its own, because their results are posted to the
	 * main looper and only take effect when it idles.
	 */
	private void runBackground()
	{
		background.runAll();
		shadowOf(getMainLooper()).idle();
	}
	
	private RelativeLayout mainView()
	{
		// The first child of the content frame is the activity's root RelativeLayout.
		return (RelativeLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}
	
	private boolean logged(String tag, String message)
	{
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.equals(message));
	}
	
	@Test
	public void startsFullScreenWithTheGameViewAndLoadsTheHiddenBanner()
	{
		assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		// Child 0 is the game view and child 1 is the banner container.
		assertEquals(2, mainView().getChildCount());
		assertEquals(((AndroidGraphics) Gdx.graphics).getView(), mainView().getChildAt(0));
		ViewGroup banner = (ViewGroup) mainView().getChildAt(1);
		int[] rules = ((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRules();
		assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);
		assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.CENTER_HORIZONTAL]);
		assertEquals(View.GONE, banner.getVisibility());
		assertEquals(0, banner.getChildCount());
		
		// The AdView is only added to the container once the background task has run.
		runBackground();
		assertTrue(banner.getChildAt(0) instanceof AdView);
	}
	
	@Test
	public void messagesTwoAndThreeShowAndHideTheBannerAddedOnce()
	{
		runBackground();
		ViewGroup banner = (ViewGroup) mainView().getChildAt(1);
		((AdView) banner.getChildAt(0)).loadAd(new AdRequest.Builder().build());
		shadowOf(getMainLooper()).idle();
		// A second successful load still leaves exactly one AdView in the container.
		assertEquals(1, banner.getChildCount());
		
		callback.sendMessage(2);
		assertEquals(View.VISIBLE, banner.getVisibility());
		callback.sendMessage(3);
		assertEquals(View.GONE, banner.getVisibility());
	}
	
	@Test
	public void fullScreenAdLoadsOnTheFirstRequestAndShowsOnALaterOne()
	{
		runBackground();
		callback.sendMessage(4);
		callback.sendMessage(4);
		// Two requests made while the first load is pending queue only one task, and neither
		// request shows a dialog.
		assertEquals(1, background.runAll());
		shadowOf(getMainLooper()).idle();
		assertNull(ShadowDialog.getLatestDialog());
		
		callback.sendMessage(4);
		Dialog ad = ShadowDialog.getLatestDialog();
		assertTrue(ad.isShowing());
		// Showing uses up the loaded ad, so this request queues a fresh load instead of showing a
		// second dialog.
		callback.sendMessage(4);
		assertEquals(1, background.runAll());
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}
	
	@Test
	public void offlineLoadsFailAndALaterFullScreenRequestRetries()
	{
		ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		// With no active network, every ad load answers with a network error.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		callback.sendMessage(4);
		runBackground();
		assertTrue(logged("JungleBikeActivity", "banner failed : " + AdRequest.ERROR_CODE_NETWORK_ERROR));
		// A failed banner load leaves the container empty.
		assertEquals(0, ((ViewGroup) mainView().getChildAt(1)).getChildCount());
		
		shadowOf(connectivity).setActiveNetworkInfo(online);
		callback.sendMessage(4);
		runBackground();
		callback.sendMessage(4);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
	
	@Test
	public void rateOpensTheStorePageAndAnUnknownMessageStartsNothing()
	{
		// Message 9 has no handler, so nothing is started.
		callback.sendMessage(9);
		assertNull(shadowOf(activity).getNextStartedActivity());
		callback.sendMessage(5);
		Intent rate = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals(Uri.parse(STORE), rate.getData());
	}
	
	/**
	 * Each call adds a text/plain ACTION_SEND target, and these targets accumulate within a test.
	 */
	private void installSharer(String packageName)
	{
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = packageName;
		info.activityInfo.name = packageName + ".Share";
		shadowOf(activity.getPackageManager())
				.addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
	}
	
	@Test
	public void sharesAimAtTheMatchingAppOrFallBackToTheGenericChooser()
	{
		callback.sendMessage(6);
		// With no matching app installed, message 6 starts nothing.
		assertNull(shadowOf(activity).getNextStartedActivity());
		
		installSharer("com.example.mail");
		callback.sendMessage(7);
		// An unrelated sharer makes message 7 fall back to a chooser titled "Share via".
		assertEquals("Share via", shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TITLE));
		
		installSharer("com.facebook.katana");
		installSharer("com.facebook.lite");
		installSharer("com.twitter.android");
		callback.sendMessage(6);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Intent facebook = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// Of the two Facebook packages, the chooser's main intent takes the first one and the
		// other becomes the only initial intent, so the Twitter target is left out.
		assertEquals("com.facebook.katana", facebook.getPackage());
		assertEquals("Jungle Bike", facebook.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(facebook.getStringExtra(Intent.EXTRA_TEXT).endsWith(STORE));
		Parcelable[] others = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
		assertEquals("com.facebook.lite", ((Intent) others[0]).getPackage());
		assertEquals(1, others.length);
		
		callback.sendMessage(7);
		Intent twitter = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("com.twitter.android", twitter.getPackage());
		// These log lines use a different tag from the banner failure line, and each must match
		// the activity's tag exactly.
		assertTrue(logged("JunhgleBikeActivity", "sendEvent = fb_share"));
		assertTrue(logged("JunhgleBikeActivity", "sendEvent = twitter_share"));
	}
	
	@Test
	public void analyticsAreOnlyLoggedWithoutATrackingId()
	{
		callback.sendEvent("level_done");
		callback.trackScreen("menu");
		assertTrue(logged("JunhgleBikeActivity", "sendEvent = level_done"));
		assertTrue(logged("JunhgleBikeActivity", "trackScreen = menu"));
		// The Tracker logs every hit it sends under "Tracker", so an empty log shows that no hit
		// was sent.
		assertTrue(ShadowLog.getLogsForTag("Tracker").isEmpty());
	}
}
