/*
 * Runs an activity that shows Pad over a plain content view and records each key event that
 * reaches it, then taps every key through the activity's window as a finger would. touch builds
 * one MotionEvent with one pointer per given view, aimed at each view's centre, and dispatches it
 * through the activity, so the pad receives it like any touch. The key events that result can
 * reach the game after the dispatch returns, so waitForKeys sleeps and drains the main looper
 * until Game.keys has grown. Game.keys is the record that this example and PadTest both read.
 */
package com.adobe.air;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The example start: a game shows the pad over its content, and each of the six keys is tapped
 * once through the game's window. The game prints each key event that reaches it.
 */
@RunWith(RobolectricTestRunner.class)
public class PadExample
{
	public static class Game extends Activity
	{
		/**
		 * Created and shown in onCreate after the content view is set; tests reach its key views
		 * through this field.
		 */
		public Pad pad;
		/**
		 * Holds every key event in arrival order as "down N" or "up N", with N the key code;
		 * waitForKeys polls its size.
		 */
		public final List<String> keys = new ArrayList<String>();

		@Override
		protected void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			setContentView(new View(this));
			pad = new Pad(this);
			pad.ShowKeyPad();
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event)
		{
			return received("down " + keyCode);
		}

		@Override
		public boolean onKeyUp(int keyCode, KeyEvent event)
		{
			return received("up " + keyCode);
		}

		private boolean received(String key)
		{
			System.out.println("game: key " + key);
			keys.add(key);
			// Returning true consumes every key, so the activity's default key handling never runs
			// for them.
			return true;
		}
	}

	/** Sends a touch through the activity's window, finger i (pointer id i) in the middle of view i. */
	public static void touch(Activity activity, int action, View... views)
	{
		MotionEvent.PointerProperties[] fingers = new MotionEvent.PointerProperties[views.length];
		MotionEvent.PointerCoords[] points = new MotionEvent.PointerCoords[views.length];
		for (int i = 0; i < views.length; i++)
		{
			int[] at = new int[2];
			views[i].getLocationInWindow(at);
			fingers[i] = new MotionEvent.PointerProperties();
			// Pointer ids follow argument order, so an ACTION_POINTER_UP with no index bits lifts
			// the finger on the first view.
			fingers[i].id = i;
			points[i] = new MotionEvent.PointerCoords();
			// A 100-pixel key at window x 10 is touched at x 60; odd sizes round the half down.
			points[i].x = at[0] + views[i].getWidth() / 2;
			points[i].y = at[1] + views[i].getHeight() / 2;
		}
		long now = SystemClock.uptimeMillis();
		// The down time and event time are the same, the metaState and buttonState are 0, the
		// precision is 1 and the device, edge flags, source and flags are 0.
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, views.length, fingers, points, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	/** Runs the main looper until the game has received this many key events, for five seconds at most. */
	public static void waitForKeys(Game game, int count) throws InterruptedException
	{
		// 500 rounds of 10 ms give the five-second cap; running out simply returns, so a missing
		// event shows up only in the caller's asserts.
		for (int i = 0; i < 500 && game.keys.size() < count; i++)
		{
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void tapEachKey() throws InterruptedException
	{
		Game game = Robolectric.setupActivity(Game.class);
		// Iterates a copy, so the loop is unaffected if the pad changes mKeyList while it handles
		// a tap.
		for (Pad.KeyView key : new ArrayList<Pad.KeyView>(game.pad.mKeyList))
		{
			touch(game, MotionEvent.ACTION_DOWN, key);
			// Each wait targets one more event than already recorded, so every press and every
			// lift must yield its own key event before the next touch.
			waitForKeys(game, game.keys.size() + 1);
			touch(game, MotionEvent.ACTION_UP, key);
			waitForKeys(game, game.keys.size() + 1);
		}
	}
}
