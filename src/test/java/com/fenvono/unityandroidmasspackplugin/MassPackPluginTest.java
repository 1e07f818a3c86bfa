/*
 * Robolectric tests that drive the plug-in's Unity-facing calls on a freshly built activity and
 * check the results: the tablet answer for two screen sizes, the Crashlytics start and forced
 * crash, and native alert dialogs whose button presses must each reach Unity exactly once. The
 * UnityMessages rule records the messages sent to Unity so the tests can count them. setUp hands
 * the activity to the shared instance, and each test then calls methods on its own plug-in object.
 * Dialog tests go through show, which returns the latest dialog, and click, which also runs the
 * main looper so posted work completes.
 */
package com.fenvono.unityandroidmasspackplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.fenvono.testing.UnityMessages;
import com.fenvono.unity.pushnotification.android.UnityPushNotificationActivity;

import io.fabric.sdk.android.Fabric;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MassPackPluginTest
{
	@Rule
	public UnityMessages unity = new UnityMessages();

	private Activity activity;
	private MassPackPlugin plugin;

	@Before
	public void setUp()
	{
		activity = Robolectric.buildActivity(UnityPushNotificationActivity.class).setup().get();
		plugin = new MassPackPlugin();
		// Only the shared instance gets this context, yet the Crashlytics test expects Fabric to
		// see this same activity when its own plug-in object starts Crashlytics.
		MassPackPlugin.instance().setContext(activity);
	}

	@Test
	public void tabletsHaveADiagonalOfSixInchesOrMore()
	{
		// No context has been set on this object, and the answer must still be false.
		assertFalse(new MassPackPlugin().isTablet());

		plugin = new MassPackPlugin();
		// At mdpi one dp is 1/160 inch, so 320x470 dp is 2 by about 2.94 inches, roughly 3.6
		// inches across, below the six-inch line.
		RuntimeEnvironment.setQualifiers("w320dp-h470dp-mdpi");
		plugin.setContext(Robolectric.buildActivity(UnityPushNotificationActivity.class).setup().get());
		assertFalse(plugin.isTablet());

		// 1280x800 dp is 8 by 5 inches, about 9.4 across. A new activity is built after each
		// qualifier change so its resources carry the new size.
		RuntimeEnvironment.setQualifiers("w1280dp-h800dp-mdpi");
		plugin.setContext(Robolectric.buildActivity(UnityPushNotificationActivity.class).setup().get());
		assertTrue(plugin.isTablet());
	}

	@Test
	public void crashlyticsStartsThroughFabricAndCrashes()
	{
		plugin._InitializeCrashlytics();
		assertSame(activity, Fabric.getContext());
		assertNotNull(Fabric.getKit(Crashlytics.class));

		try
		{
			// The crash must surface as a RuntimeException with exactly this message; reaching
			// fail means nothing was thrown.
			plugin._CrashlyticsCrash();
			fail();
		} catch (RuntimeException e)
		{
			assertEquals("This is a crash", e.getMessage());
		}
	}

	private AlertDialog show(String title, String text, String ok, String cancel)
	{
		plugin.AndroidShowNativeAlertDialog(title, text, ok, cancel);
		// Robolectric keeps the most recently shown dialog, which is the one just created.
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	private void click(AlertDialog dialog, int which)
	{
		// Checked first, so a button hidden for an empty label fails here rather than being
		// clicked.
		assertEquals(View.VISIBLE, dialog.getButton(which).getVisibility());
		dialog.getButton(which).performClick();
		// Runs the main looper's pending tasks so that anything the click posts reaches Unity
		// before the count is read.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void nativeDialogButtonsReachUnity()
	{
		AlertDialog dialog = show("Quit?", "Progress is saved.", "Yes", "No");
		assertTrue(dialog.isShowing());
		assertEquals("Quit?", shadowOf(dialog).getTitle().toString());
		assertEquals("Progress is saved.", shadowOf(dialog).getMessage().toString());
		assertEquals("Yes", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, unity.count("MassPack.NativeAlertDialogOk()"));

		// A second dialog, with an empty message; its negative button must produce exactly one
		// cancel message.
		click(show("Quit?", "", "Yes", "No"), DialogInterface.BUTTON_NEGATIVE);
		assertEquals(1, unity.count("MassPack.NativeAlertDialogCancel()"));
	}

	@Test
	public void emptyLabelsLeaveButtonsOutAndNothingCarriesOver()
	{
		show("First", "First text", "OK", "Cancel");
		// Shown right after a dialog with every field filled, so any title or button left over
		// from that dialog would show up here.
		AlertDialog second = show("", "Second text", "", "Close");

		assertEquals("", shadowOf(second).getTitle().toString());
		assertEquals("Second text", shadowOf(second).getMessage().toString());
		// An empty label leaves its button GONE rather than shown blank.
		assertEquals(View.GONE, second.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
		assertEquals("Close", second.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

		AlertDialog third = show("Third", "", "OK", "");
		assertEquals("", shadowOf(third).getMessage().toString());
		assertEquals(View.GONE, third.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
	}
}
