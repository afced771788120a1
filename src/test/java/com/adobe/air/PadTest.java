package com.adobe.air;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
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
		pad.ShowKeyPad();
		ViewGroup content = game.findViewById(android.R.id.content);
		assertEquals(7, content.getChildCount()); // the game's own view and the six keys
		int key = pad.screen_h / 6, step = key + pad.screen_h / 20;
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
				assertEquals(content.getHeight() - params.bottomMargin, view.getBottom());
			}
	}

	@Test
	public void bottomParamsSetTheirGravityAndMargins()
	{
		FrameLayout.LayoutParams left = Pad.LeftBottomParams(5, 6, 7, 8);
		FrameLayout.LayoutParams right = Pad.RightBottomParams(5, 6, 7, 8);
		FrameLayout.LayoutParams center = Pad.CenterBottomParams(5, 6, 7, 8);
		assertEquals(Arrays.asList(5, 6, 7, 0, 8, Gravity.BOTTOM | Gravity.LEFT), describe(left));
		assertEquals(Arrays.asList(5, 6, 0, 7, 8, Gravity.BOTTOM | Gravity.RIGHT), describe(right));
		assertEquals(Arrays.asList(5, 6, 0, 0, 8, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL), describe(center));
	}

	private static java.util.List<Integer> describe(FrameLayout.LayoutParams params)
	{
		return Arrays.asList(params.width, params.height, params.leftMargin, params.rightMargin, params.bottomMargin, params.gravity);
	}

	@Test
	public void pressSendsKeyDownAndGrowsLiftSendsKeyUpAndShrinks() throws InterruptedException
	{
		int size = pad.mV4.getLayoutParams().width;
		PadExample.touch(game, pad.mV4, MotionEvent.ACTION_DOWN);
		PadExample.waitForKeys(game, 1);
		assertEquals(Arrays.asList("down 22"), game.keys);
		assertEquals(size + 4, pad.mV4.getLayoutParams().width);
		PadExample.touch(game, pad.mV4, MotionEvent.ACTION_UP);
		PadExample.waitForKeys(game, 2);
		assertEquals(Arrays.asList("down 22", "up 22"), game.keys);
		assertEquals(size, pad.mV4.getLayoutParams().width);
	}

	@Test
	public void touchOnAPadThatIsNotShownSendsNothing()
	{
		pad.isEnable = false;
		int size = pad.mV4.getLayoutParams().width;
		PadExample.touch(game, pad.mV4, MotionEvent.ACTION_DOWN);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(size, pad.mV4.getLayoutParams().width);
		assertTrue(game.keys.isEmpty());
	}
}
