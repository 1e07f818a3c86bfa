package com.fenvono.testing;

import org.junit.rules.ExternalResource;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;

/** Collects the lines that the Unity stand-in prints for each UnitySendMessage call. */
public class UnityMessages extends ExternalResource
{
	private final ByteArrayOutputStream mOut = new ByteArrayOutputStream();
	private PrintStream mOld;

	@Override
	protected void before()
	{
		mOld = System.out;
		// Autoflush, so each printed line is in the buffer before lines() reads it.
		System.setOut(new PrintStream(mOut, true));
	}

	@Override
	protected void after()
	{
		System.setOut(mOld);
	}

	public List<String> lines()
	{
		// Everything printed since before(), one entry per "\n".
		return Arrays.asList(mOut.toString().split("\n"));
	}

	/** How often Unity heard object.method(text), e.g. "MassPack.NativeAlertDialogOk()". */
	public int count(String call)
	{
		int n = 0;
		for (String line : lines())
		{
			// Exact match only: arguments and the "UnitySendMessage " prefix must match in full.
			if (line.equals("UnitySendMessage " + call))
			{
				n++;
			}
		}
		return n;
	}

	public boolean heard(String call)
	{
		return count(call) > 0;
	}
}
