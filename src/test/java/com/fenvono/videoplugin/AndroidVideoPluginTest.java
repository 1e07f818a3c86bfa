package com.fenvono.videoplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.SurfaceHolder;
import android.widget.RelativeLayout;

import com.fenvono.unity.pushnotification.android.UnityPushNotificationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		activity = Robolectric.buildActivity(UnityPushNotificationActivity.class).setup().get();
		plugin = new AndroidVideoPlugin();
		AndroidVideoPlugin.instance().setContext(activity, "/data/app");
	}

	/** The host's part: the surface comes into being, then the player reports it is prepared. */
	private void surfaceCreatedAndPrepared()
	{
		for (SurfaceHolder.Callback callback : shadowOf(plugin.mSurfaceView).getFakeSurfaceHolder().getCallbacks())
		{
			callback.surfaceCreated(plugin.mSurfaceView.getHolder());
		}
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
		assertNull(plugin.mMediaPlayer);

		surfaceCreatedAndPrepared();
		assertEquals(3, plugin.androidMoviePlayerGetMovieState());
		assertEquals(true, plugin.mMediaPlayer.isPlaying());

		ShadowLooper.idleMainLooper(1500, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertEquals(1.5f, plugin.androidMoviePlayerGetTime(), 0.001f);

		plugin.androidMoviePlayerPause();
		assertEquals(4, plugin.androidMoviePlayerGetMovieState());
		plugin.androidMoviePlayerResume();
		assertEquals(3, plugin.androidMoviePlayerGetMovieState());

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
		plugin.androidMoviePlayerStop();
		assertEquals(0, plugin.androidMoviePlayerGetMovieState());
		assertNull(view.getParent());
		assertEquals(0f, plugin.androidMoviePlayerGetTime(), 0f);

		plugin.androidMoviePlayerPlay("missing.mp4");
		assertEquals(2, plugin.androidMoviePlayerGetMovieState());
	}

	@Test
	public void onlyTheTapToSkipKindStopsOnATap()
	{
		plugin.androidMoviePlayerPlay("clip.mp4");
		surfaceCreatedAndPrepared();
		plugin.mSurfaceView.performClick();
		assertEquals(3, plugin.androidMoviePlayerGetMovieState());

		plugin.androidMoviePlayerPlayTapToSkip("clip.mp4");
		shadowOf(plugin.mMediaPlayer).invokePreparedListener();
		assertEquals(3, plugin.androidMoviePlayerGetMovieState());
		plugin.mSurfaceView.performClick();
		assertEquals(0, plugin.androidMoviePlayerGetMovieState());
	}

	@Test
	public void movieImageIsScaledAndAnchoredOverTheVideo()
	{
		plugin.androidMoviePlayerShowMovieImage("overlay.png", 0.5f, 1000, 1000, 300, 200, 0.5f, 0.5f);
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
		// Bounds 320x414: scale 0.5 * 414/1000 + 0.5 * 320/1000 = 0.367, so 300x200 becomes 110.1x73.4,
		// centred at ((320 - 110.1) / 2, (414 - 73.4) / 2).
		assertEquals(320, parent.getWidth());
		assertEquals(414, parent.getHeight());
		assertEquals(110, lp.width);
		assertEquals(73, lp.height);
		assertEquals(104, lp.leftMargin);
		assertEquals(170, lp.topMargin);

		plugin.androidMoviePlayerHideMovieImage();
		assertEquals(0, plugin.androidMoviePlayerGetMovieImageState());
		assertNull(plugin.mImageView.getParent());
	}
}
