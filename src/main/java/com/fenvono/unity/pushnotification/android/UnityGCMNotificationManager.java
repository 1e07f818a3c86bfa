package com.fenvono.unity.pushnotification.android;

/**
 * Placeholder class with no members.
 */
public class UnityGCMNotificationManager
{
}
