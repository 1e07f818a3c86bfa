// Stand-in for the Android support library's NotificationCompat (not served in the version the code
// uses): hands each call on to android.app.Notification.Builder.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;

public class NotificationCompat
{
	public static abstract class Style
	{
		abstract Notification.Style toPlatform();
	}

	public static class BigTextStyle extends Style
	{
		private final Notification.BigTextStyle mStyle = new Notification.BigTextStyle();

		public BigTextStyle bigText(CharSequence text)
		{
			mStyle.bigText(text);
			return this;
		}

		@Override
		Notification.Style toPlatform()
		{
			return mStyle;
		}
	}

	public static class Builder
	{
		private final Notification.Builder mBuilder;

		public Builder(Context context)
		{
			mBuilder = new Notification.Builder(context);
		}

		public Builder setSmallIcon(int icon)
		{
			mBuilder.setSmallIcon(icon);
			return this;
		}

		public Builder setContentTitle(CharSequence title)
		{
			mBuilder.setContentTitle(title);
			return this;
		}

		public Builder setContentText(CharSequence text)
		{
			mBuilder.setContentText(text);
			return this;
		}

		/**
		 * A null style throws NullPointerException here through toPlatform, unlike the support
		 * library, whose setStyle accepts null.
		 */
		public Builder setStyle(Style style)
		{
			mBuilder.setStyle(style.toPlatform());
			return this;
		}

		public Builder setAutoCancel(boolean autoCancel)
		{
			mBuilder.setAutoCancel(autoCancel);
			return this;
		}

		public Builder setSound(Uri sound)
		{
			mBuilder.setSound(sound);
			return this;
		}

		public Builder setContentIntent(PendingIntent intent)
		{
			mBuilder.setContentIntent(intent);
			return this;
		}

		public Notification build()
		{
			return mBuilder.build();
		}
	}
}
