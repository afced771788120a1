package com.adobe.air;

import android.hardware.input.InputManagerGlobal;
import android.os.Handler;
import android.os.Looper;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.WindowManagerGlobal;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputManagerGlobal;

/**
 * Stand-in for Android's input dispatch under Robolectric, which accepts injected events and drops
 * them: a key event injected by Instrumentation.sendKeySync is handed, on the main thread, to the
 * window on top (the resumed activity's), as the device hands it to the focused window.
 * Registered in robolectric.properties.
 */
@Implements(value = InputManagerGlobal.class, isInAndroidSdk = false, minSdk = 34)
public class ShadowInputDispatch extends ShadowInputManagerGlobal
{
	@Implementation
	protected boolean injectInputEvent(InputEvent event, int mode)
	{
		// Only key events are delivered, unlike Android, which also injects motion events; the
		// mode is ignored, so delivery always happens later.
		if (!(event instanceof KeyEvent))
			return false;
		new Handler(Looper.getMainLooper()).post(() -> {
			WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
			String[] names = windows.getViewRootNames();
			if (names.length > 0)
				windows.getRootView(names[names.length - 1]).dispatchKeyEvent((KeyEvent) event);
		});
		return true;
	}
}
