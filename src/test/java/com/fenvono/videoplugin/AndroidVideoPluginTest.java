/*
 * Robolectric tests of the video plug-in: playing an asset once its surface exists, pausing,
 * resuming, stopping, running to the end, skipping on a tap, and an overlay image scaled and
 * anchored over the video. Playback is observed through androidMoviePlayerGetMovieState and the
 * plug-in's mSurfaceView, mMediaPlayer and mImageView fields. surfaceCreatedAndPrepared stands in
 * for the host's part and must come after a play call has made the surface view. Time moves only
 * when a test idles the main looper for a given span.
 */
package com.fenvono.videoplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.SurfaceHolder;
import android.widget.RelativeLayout;

import com.fenvono.testing.Host;
import com.fenvono.unity.pushnotification.android.UnityPushNotificationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AndroidVideoPluginTest
{
	private Activity activity;
	private AndroidVideoPlugin plugin;

	@Before
	public void setUp()
	{
		// Every data source gets a 3000 ms duration and no preparation delay, so playback ends
		// once 3 s of looper time have passed.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		// Set before the activity is built, so the activity starts in touch mode for the tap test.
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		activity = Robolectric.buildActivity(UnityPushNotificationActivity.class).setup().get();
		plugin = new AndroidVideoPlugin();
		AndroidVideoPlugin.instance().setContext(activity, "/data/app");
	}

	/** The host's part: the surface comes into being, then the player reports it is prepared. */
	private void surfaceCreatedAndPrepared()
	{
		// Calls every callback the plug-in registered on the surface's holder, as the system would
		// once the surface exists.
		for (SurfaceHolder.Callback callback : shadowOf(plugin.mSurfaceView).getFakeSurfaceHolder().getCallbacks())
		{
			callback.surfaceCreated(plugin.mSurfaceView.getHolder());
		}
		// The player can still be null here, so only an existing one is told it is prepared.
		if (plugin.mMediaPlayer != null)
		{
			shadowOf(plugin.mMediaPlayer).invokePreparedListener();
		}
	}

	@Test
	public void playsAnAssetOnceItsSurfaceExists()
	{
		plugin.androidMoviePlayerPlay("clip.mp4");
		assertSame(activity, plugin.mSurfaceView.getContext());
		assertEquals(1, plugin.androidMoviePlayerGetMovieState());
		// The player is made only once the surface exists; until then the state stays at 1.
		assertNull(plugin.mMediaPlayer);

		surfaceCreatedAndPrepared();
		assertEquals(3, plugin.androidMoviePlayerGetMovieState());
		assertEquals(true, plugin.mMediaPlayer.isPlaying());

		// 1500 ms of looper time reads back as 1.5 seconds.
		ShadowLooper.idleMainLooper(1500, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertEquals(1.5f, plugin.androidMoviePlayerGetTime(), 0.001f);

		plugin.androidMoviePlayerPause();
		assertEquals(4, plugin.androidMoviePlayerGetMovieState());
		plugin.androidMoviePlayerResume();
		assertEquals(3, plugin.androidMoviePlayerGetMovieState());

		// Pause and resume took no time, so 1500 + 2000 = 3500 ms passes the 3000 ms duration;
		// completion must return the state to 0 and drop the player.
		ShadowLooper.idleMainLooper(2000, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertEquals(0, plugin.androidMoviePlayerGetMovieState());
		assertNull(plugin.mMediaPlayer);
	}

	@Test
	public void stopAndAMissingAssetEndPlayback()
	{
		plugin.androidMoviePlayerPlay("clip.mp4");
		surfaceCreatedAndPrepared();
		VideoSurfaceView view = plugin.mSurfaceView;
		// Stop must reset the state and the time and detach the surface view kept above.
		plugin.androidMoviePlayerStop();
		assertEquals(0, plugin.androidMoviePlayerGetMovieState());
		assertNull(view.getParent());
		assertEquals(0f, plugin.androidMoviePlayerGetTime(), 0f);

		plugin.androidMoviePlayerPlay("missing.mp4");
		// A missing asset gives 2 straight away, before any surface is made.
		assertEquals(2, plugin.androidMoviePlayerGetMovieState());
	}

	@Test
	public void onlyTheTapToSkipKindStopsOnATap()
	{
		// Robolectric's player has no picture size, so PlayVideo sizes the surface to 0x0; the taps
		// come before that layout pass, on the surface as it was laid out over the screen.
		plugin.androidMoviePlayerPlay("clip.mp4");
		ShadowLooper.idleMainLooper();
		surfaceCreatedAndPrepared();
		Host.tap(activity, plugin.mSurfaceView);
		// A plain play ignores the tap and keeps playing.
		assertEquals(3, plugin.androidMoviePlayerGetMovieState());

		// The host destroys the surface along with its view, so the next video waits for its own.
		for (SurfaceHolder.Callback callback : shadowOf(plugin.mSurfaceView).getFakeSurfaceHolder().getCallbacks())
		{
			callback.surfaceDestroyed(plugin.mSurfaceView.getHolder());
		}
		plugin.androidMoviePlayerPlayTapToSkip("clip.mp4");
		ShadowLooper.idleMainLooper();
		surfaceCreatedAndPrepared();
		assertEquals(3, plugin.androidMoviePlayerGetMovieState());
		Host.tap(activity, plugin.mSurfaceView);
		// Only the tap-to-skip variant stops on a tap.
		assertEquals(0, plugin.androidMoviePlayerGetMovieState());
	}

	@Test
	public void movieImageIsScaledAndAnchoredOverTheVideo()
	{
		plugin.androidMoviePlayerShowMovieImage("overlay.png", 0.5f, 1000, 1000, 300, 200, 0.5f, 0.5f);
		// Before any video plays, and again before the player is prepared, the image is refused
		// and its state stays 0.
		assertEquals(0, plugin.androidMoviePlayerGetMovieImageState());
		plugin.androidMoviePlayerPlay("clip.mp4");
		plugin.androidMoviePlayerShowMovieImage("overlay.png", 0.5f, 1000, 1000, 300, 200, 0.5f, 0.5f);
		assertEquals(0, plugin.androidMoviePlayerGetMovieImageState());

		surfaceCreatedAndPrepared();
		ShadowLooper.idleMainLooper();
		plugin.androidMoviePlayerShowMovieImage("overlay.png", 0.5f, 1000, 1000, 300, 200, 0.5f, 0.5f);
		assertEquals(1, plugin.androidMoviePlayerGetMovieImageState());
		RelativeLayout parent = (RelativeLayout) plugin.mImageView.getParent();
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) plugin.mImageView.getLayoutParams();
		// Bounds 320x470: scale 0.5 * 470/1000 + 0.5 * 320/1000 = 0.395, so 300x200 becomes 118.5x79,
		// centred at ((320 - 118.5) / 2, (470 - 79) / 2).
		assertEquals(320, parent.getWidth());
		assertEquals(470, parent.getHeight());
		// Layout params hold ints, so 118.5 is cut to 118, and the margins (320 - 118.5) / 2 =
		// 100.75 and (470 - 79) / 2 = 195.5 become 100 and 195.
		assertEquals(118, lp.width);
		assertEquals(79, lp.height);
		assertEquals(100, lp.leftMargin);
		assertEquals(195, lp.topMargin);

		plugin.androidMoviePlayerHideMovieImage();
		assertEquals(0, plugin.androidMoviePlayerGetMovieImageState());
		// Hiding resets the image state and detaches the image view.
		assertNull(plugin.mImageView.getParent());
	}
}
