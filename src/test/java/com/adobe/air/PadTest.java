/*
 * Checks Pad's layout and its touch-to-key behaviour on a fresh PadExample.Game, whose onCreate
 * has already shown the pad. The layout tests read the keys' FrameLayout parameters inside the
 * activity's content frame. The touch tests send MotionEvents through PadExample.touch and wait
 * with PadExample.waitForKeys for the key events recorded in game.keys. They also expect a pressed
 * key to grow 4 pixels wider and to shrink back when it is released.
 */
package com.adobe.air;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class PadTest
{
	private PadExample.Game game;
	private Pad pad;

	@Before
	public void setUp()
	{
		game = Robolectric.setupActivity(PadExample.Game.class);
		pad = game.pad;
	}

	@Test
	public void showLaysSixKeysInTwoColumnsOnce()
	{
		// A second ShowKeyPad after the one in onCreate must not add the keys again, so the count
		// stays 7.
		pad.ShowKeyPad();
		ViewGroup content = game.findViewById(android.R.id.content);
		assertEquals(7, content.getChildCount()); // the game's own view and the six keys
		// The key side is a sixth of screen_h and rows are spaced by the key plus a twentieth;
		// screen_h 800 gives 133-pixel keys, a step of 173 and bottom margins of 356, 183 and 10
		// for rows 0 to 2.
		int key = pad.screen_h / 6, step = key + pad.screen_h / 20;
		// From top to bottom, mV5, mV1 and mV2 sit on the left, and mV6, mV3 and mV4 sit on the
		// right.
		Pad.KeyView[][] columns = {{pad.mV5, pad.mV1, pad.mV2}, {pad.mV6, pad.mV3, pad.mV4}};
		for (int row = 0; row < 3; row++)
			for (int side = 0; side < 2; side++)
			{
				Pad.KeyView view = columns[side][row];
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
				assertSame(content, view.getParent());
				assertEquals(key, params.width);
				assertEquals(key, params.height);
				assertEquals(Gravity.BOTTOM | (side == 0 ? Gravity.LEFT : Gravity.RIGHT), params.gravity);
				assertEquals(10, side == 0 ? params.leftMargin : params.rightMargin);
				assertEquals(10 + (2 - row) * step, params.bottomMargin);
				// This also requires layout to have run, with each key's bottom placed
				// bottomMargin above the bottom of the content frame.
				assertEquals(content.getHeight() - params.bottomMargin, view.getBottom());
			}
	}

	@Test
	public void centerBottomParamsSetsItsGravityAndMargin()
	{
		FrameLayout.LayoutParams center = Pad.CenterBottomParams(5, 6, 7, 8);
		// Only width, height and bottom margin come from the arguments here; both side margins
		// stay 0, and gravity centres the view horizontally at the bottom.
		assertEquals(Arrays.asList(5, 6, 0, 0, 8, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL),
				Arrays.asList(center.width, center.height, center.leftMargin, center.rightMargin, center.bottomMargin, center.gravity));
	}

	@Test
	public void pressSendsKeyDownAndGrowsLiftSendsKeyUpAndShrinks() throws InterruptedException
	{
		// The width is read before pressing so that the +4 growth and the exact shrink-back can be
		// compared.
		int size = pad.mV4.getLayoutParams().width;
		PadExample.touch(game, MotionEvent.ACTION_DOWN, pad.mV4);
		PadExample.waitForKeys(game, 1);
		// 22 is KeyEvent.KEYCODE_DPAD_RIGHT, the key mV4 sends.
		assertEquals(Arrays.asList("down 22"), game.keys);
		assertEquals(size + 4, pad.mV4.getLayoutParams().width);
		PadExample.touch(game, MotionEvent.ACTION_UP, pad.mV4);
		PadExample.waitForKeys(game, 2);
		assertEquals(Arrays.asList("down 22", "up 22"), game.keys);
		assertEquals(size, pad.mV4.getLayoutParams().width);
	}

	@Test
	public void touchOnAPadThatIsNotShownSendsNothing()
	{
		// Clearing the flag directly, without HideKeyPad, leaves the keys in place to be touched.
		pad.isEnable = false;
		int size = pad.mV4.getLayoutParams().width;
		PadExample.touch(game, MotionEvent.ACTION_DOWN, pad.mV4);
		// A single looper drain is used instead of waitForKeys, because no event is expected and
		// waiting would take the full five seconds.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(size, pad.mV4.getLayoutParams().width);
		assertTrue(game.keys.isEmpty());
	}

	@Test
	public void showAfterHidePutsTheSixKeysBack() throws InterruptedException
	{
		ViewGroup content = game.findViewById(android.R.id.content);
		// mV6 sends 4, KeyEvent.KEYCODE_BACK.
		PadExample.touch(game, MotionEvent.ACTION_DOWN, pad.mV6); // back is held while the pad hides
		PadExample.waitForKeys(game, 1);
		// Hiding while a key is held must send that key's up event ("up 4"), and it must remove
		// all six keys, leaving only the game's view.
		pad.HideKeyPad();
		PadExample.waitForKeys(game, 2);
		assertEquals(1, content.getChildCount());
		pad.ShowKeyPad();
		assertEquals(7, content.getChildCount());
		// The looper drain lets the re-added keys be laid out before touch reads their window
		// positions.
		shadowOf(Looper.getMainLooper()).idle();
		PadExample.touch(game, MotionEvent.ACTION_DOWN, pad.mV4);
		PadExample.waitForKeys(game, 3);
		PadExample.touch(game, MotionEvent.ACTION_UP, pad.mV4);
		PadExample.waitForKeys(game, 4);
		assertEquals(Arrays.asList("down 4", "up 4", "down 22", "up 22"), game.keys);
	}

	@Test
	@Config(qualifiers = "w1080dp-h1920dp")
	public void showAfterRotationSizesKeysByTheNewHeight()
	{
		// Adding land to the 1080x1920 portrait config gives a height of 1080, so after hide and
		// show each key is 1080/6 = 180, the step is 180 + 54 = 234, and top key mV5 sits at 10 +
		// 2*234 = 478.
		RuntimeEnvironment.setQualifiers("+land");
		pad.HideKeyPad();
		pad.ShowKeyPad();
		FrameLayout.LayoutParams top = (FrameLayout.LayoutParams) pad.mV5.getLayoutParams();
		assertEquals(180, top.width);
		assertEquals(478, top.bottomMargin);
	}

	@Test
	public void eachFingerReleasesItsOwnKeyInEitherOrder() throws InterruptedException
	{
		for (int first = 0; first < 2; first++)
		{
			// A fresh activity each round keeps the key sizes and events of the first order from
			// carrying over.
			game = Robolectric.setupActivity(PadExample.Game.class);
			Pad.KeyView[] keys = first == 0 ? new Pad.KeyView[] {game.pad.mV5, game.pad.mV4} : new Pad.KeyView[] {game.pad.mV4, game.pad.mV5};
			int size = keys[0].getLayoutParams().width;
			PadExample.touch(game, MotionEvent.ACTION_DOWN, keys[0]);
			PadExample.waitForKeys(game, 1);
			// The second finger goes down with pointer index 1 in the action's index bits, and the
			// event still carries finger 0 on keys[0].
			PadExample.touch(game, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, keys);
			PadExample.waitForKeys(game, 2);
			// Pointer index 0 lifts, so only keys[0] sends its up event and shrinks, while keys[1]
			// stays down and grown.
			PadExample.touch(game, MotionEvent.ACTION_POINTER_UP, keys); // the first finger lifts
			PadExample.waitForKeys(game, 3);
			assertEquals(Arrays.asList("down " + keys[0].mKeyCode, "down " + keys[1].mKeyCode, "up " + keys[0].mKeyCode), game.keys);
			assertEquals(size, keys[0].getLayoutParams().width);
			assertEquals(size + 4, keys[1].getLayoutParams().width);
		}
	}

	@Test
	public void touchOnAKeysTopLeftPixelPressesIt() throws InterruptedException
	{
		int[] at = new int[2];
		pad.mV1.getLocationInWindow(at);
		long now = SystemClock.uptimeMillis();
		// A single pointer lands exactly on the key's window origin, so the key's hit area must
		// include its top-left pixel; 19 is KEYCODE_DPAD_UP.
		game.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
		PadExample.waitForKeys(game, 1);
		assertEquals(Arrays.asList("down 19"), game.keys);
	}
}
