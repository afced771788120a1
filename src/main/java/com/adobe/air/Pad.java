/*
 * Overlays six square touch keys on an activity and turns touches on them into key events sent
 * through Instrumentation: up, down and space sit in a bottom-left column, and left, right and
 * back in a bottom-right column. ShowKeyPad sizes the keys from the screen height, adds them to
 * the activity's content and lists them in mKeyList. Each key forwards its touches to
 * TouchEvent_Process, which hit-tests mKeyList and records which pointer holds which key.
 * HideKeyPad releases any held key and detaches the views. The isEnable flag gates all three.
 */
package com.adobe.air;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

 public class Pad
{
	/**
	 * True only between ShowKeyPad and HideKeyPad; while false, KeyView.onTouchEvent passes
	 * touches to the default FrameLayout handling.
	 */
	public boolean isEnable = false; // 是否可用的
	public Activity mLayout;
	/**
	 * Holds the keys that are currently added, in the order they were added; TouchEvent_Process
	 * searches them in this order, and ShowKeyPad and HideKeyPad both empty it.
	 */
	public List<KeyView> mKeyList=new ArrayList<KeyView>();
    
	public KeyView mV1;
	public KeyView mV2;
	public KeyView mV3;
	public KeyView mV4;
	public KeyView mV5;
	public KeyView mV6;
	
	/**
	 * Set here and read again on every ShowKeyPad.
	 */
	public int screen_h;
	
	/**
	 * 构造方法
	 * 
	 */
	@SuppressLint("NewApi")
	public Pad(Activity activity)
	{	    
	    mLayout = activity;
	    // All six keys take the same drawable, named "icon", as their background and differ only
	    // in the key code they send.
	    mV1 = new KeyView(activity, KeyEvent.KEYCODE_DPAD_UP,activity.getApplicationContext().getResources().getIdentifier("icon", "drawable", activity.getApplicationContext().getPackageName()));
		mV2 = new KeyView(activity,KeyEvent.KEYCODE_DPAD_DOWN,activity.getApplicationContext().getResources().getIdentifier("icon", "drawable", activity.getApplicationContext().getPackageName()));
		mV3 = new KeyView(activity,KeyEvent.KEYCODE_DPAD_LEFT,activity.getApplicationContext().getResources().getIdentifier("icon", "drawable", activity.getApplicationContext().getPackageName()));
		mV4 = new KeyView(activity,KeyEvent.KEYCODE_DPAD_RIGHT,activity.getApplicationContext().getResources().getIdentifier("icon", "drawable", activity.getApplicationContext().getPackageName()));
		mV5 = new KeyView(activity,KeyEvent.KEYCODE_SPACE,activity.getApplicationContext().getResources().getIdentifier("icon", "drawable", activity.getApplicationContext().getPackageName()));
		mV6 = new KeyView(activity,KeyEvent.KEYCODE_BACK,activity.getApplicationContext().getResources().getIdentifier("icon", "drawable", activity.getApplicationContext().getPackageName()));
		
		WindowManager wManager = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE );
		DisplayMetrics  dm = new DisplayMetrics();	
		wManager.getDefaultDisplay().getMetrics(dm);
		screen_h = dm.heightPixels;
	}
	
	/**
	 * 显示虚拟按键控制面板，解锁控制虚拟按键，
	 * 
	 */
    public void ShowKeyPad()
    {
    	// A second call while the pad is shown does nothing, so no view is added twice.
    	if(!isEnable)
    	{    		
        	mKeyList.clear();
        	// The height is read at each call, so that the sizes follow rotation.
        	DisplayMetrics dm = new DisplayMetrics();
        	((WindowManager)mLayout.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        	screen_h = dm.heightPixels;
        	// Example with screen_h = 1080: key_w = key_h = 180, key_gap = 54, so each column has
        	// bottom margins 10, 244 and 478.
        	int key_w = screen_h/6;
        	int key_h = key_w;
        	int key_gap = screen_h/20;
        	int coordinate_x = 10,coordinate_y = 10;
        	
        	// Left column from top to bottom: space, up, down; the right column below is back,
        	// left, right, with the same margins measured from the right edge.
        	mLayout.addContentView(mV5, LeftBottomParams(key_w,key_h,coordinate_x,coordinate_y + (key_h+key_gap)*2));
        	mKeyList.add(mV5);
			
			mLayout.addContentView(mV1, LeftBottomParams(key_w,key_h,coordinate_x,coordinate_y + (key_h+key_gap)*1));
			mKeyList.add(mV1);
			
			mLayout.addContentView(mV2, LeftBottomParams(key_w,key_h, coordinate_x,coordinate_y));
			mKeyList.add(mV2);
			
			mLayout.addContentView(mV6, RightBottomParams(key_w,key_h, coordinate_x,coordinate_y + (key_h+key_gap)*2));
			mKeyList.add(mV6);

			mLayout.addContentView(mV3,RightBottomParams(key_w,key_h,coordinate_x,coordinate_y + (key_h+key_gap)*1));
			mKeyList.add(mV3);
			
		    mLayout.addContentView(mV4,RightBottomParams(key_w,key_h,coordinate_x,coordinate_y));
		    mKeyList.add(mV4);
		       
			isEnable = true;
    	}
    }
    
    /**
     * 隐藏虚拟按键
     * 
     */
    public void HideKeyPad()
    {
    	if(isEnable)
    	{
    		isEnable= false;
    		int i;
    		for(i=0;i<mKeyList.size(); i++)
    		{
    			// A key still held is released, so the game gets its key up and no id is left behind.
    			if (mKeyList.get(i).point_Id != -1)
    			{
    				mKeyList.get(i).setClick(false);
    				mKeyList.get(i).updateView();
    				mKeyList.get(i).point_Id = -1;
    			}
    			// Keys are taken off the activity's content, so that ShowKeyPad can add them again.
    			((ViewGroup)mKeyList.get(i).getParent()).removeView(mKeyList.get(i));
    		}
    		// Emptied so that a stale key can't be hit-tested before ShowKeyPad adds the keys
    		// again.
    		mKeyList.clear();
    	}
    }
    
	/**
	 * 中下方按键
	 */
    public static FrameLayout.LayoutParams CenterBottomParams(int w, int h, int coordinateX , int coordinateY) {
    	// coordinateX is not read; the gravity alone centres the view horizontally.
    	FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h);
        params.bottomMargin = coordinateY;
        params.gravity = Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL;
        return params;
    }
    
    
	/**
	 * 左下角按键
	 */
    public static FrameLayout.LayoutParams LeftBottomParams(int w, int h, int coordinateX , int coordinateY) {
    	FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h);
        params.leftMargin = coordinateX;
        params.bottomMargin = coordinateY;
        params.gravity = Gravity.BOTTOM|Gravity.LEFT;
        return params;
    }
    
	/**
	 * 右下角按键
	 */
    public static FrameLayout.LayoutParams RightBottomParams(int w, int h, int coordinateX , int coordinateY) {
    	FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h);
        params.rightMargin = coordinateX;
        params.bottomMargin = coordinateY;
        params.gravity = Gravity.BOTTOM|Gravity.RIGHT;
        return params;
    }

	/**
	 * Returns true when the event pressed or released a key, or was a move, telling the caller
	 * that the event is consumed.
	 */
	public boolean TouchEvent_Process(KeyView keyview,MotionEvent ev)
	{
		int action= ev.getAction();
		boolean ret_flg=false;
		
		// The finger that went down or up: its index in this event, and its id, which stays the
		// same while the finger is down.
		int key_point_index = ev.getActionIndex();
		int key_point_id = ev.getPointerId(key_point_index);
		if(key_point_id <0)
			return ret_flg;
		
		switch (ev.getAction() & MotionEvent.ACTION_MASK)
		{
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				
				int _key_x = (int)(ev.getX(key_point_index));
				int _key_y = (int)(ev.getY(key_point_index));
				// Event coordinates are relative to the touched key, while getLeft and getTop are
				// in the parent's coordinates; adding them lets the point be tested against every
				// key. For example, x = 30 on a key whose left is 10 becomes 40.
				_key_x += keyview.getLeft();// add the view's position
				_key_y += keyview.getTop();
				
				Log.d("onTouchEvent", "x "+_key_x+"--y "+_key_y+"--action "+action);
				
				int i;		
				KeyView tmp;
				for(i=0; i<mKeyList.size(); i++)
				{
					tmp=mKeyList.get(i);
					// A key covers [left, right) x [top, bottom); the first match in mKeyList wins.
					if(_key_x>=tmp.getLeft() && _key_x<tmp.getRight() && _key_y>=tmp.getTop() && _key_y<tmp.getBottom())
					{
						// updateView runs the press branch and then clears isClick itself.
						tmp.setClick(true);
						tmp.touchpart_x= _key_x;
						tmp.touchpart_y= _key_y;
						// The pointer id binds the key to this finger, so only that finger's lift
						// releases it.
						tmp.point_Id = key_point_id;
						tmp.updateView();
						ret_flg = true;
						break;
					}
				}
				
				break;
				
			// A finger that lifts releases the key that its pointer id holds.
			case MotionEvent.ACTION_UP: // 1
				for(i=0; i<mKeyList.size(); i++)
				{
					tmp=mKeyList.get(i);
					if (tmp.point_Id == key_point_id)
					{
						tmp.setClick(false);
						tmp.updateView();
						tmp.point_Id = -1;
						ret_flg = true;
						break;
					}
				}
				
				break;
				
			// Same release as ACTION_UP, for a finger lifted while others stay down.
			case MotionEvent.ACTION_POINTER_UP:  // 6
				for(i=0; i<mKeyList.size(); i++)
				{
					tmp=mKeyList.get(i);
					if (tmp.point_Id == key_point_id)
					{
						tmp.setClick(false);
						tmp.updateView();
						tmp.point_Id = -1;
						ret_flg = true;
						break;
					}
				}					
				
				break;
			case MotionEvent.ACTION_MOVE: // 2, 一旦按下了某个键，便会产生move事件
				// Moves are only consumed: a key stays pressed even when the finger slides off it,
				// until that finger lifts.
				ret_flg = true;
				// 比如从一个键滑动到另外一个键上，或者滑出键的区域
				break;
			default:
				break;
		}
		
		return ret_flg;
	}
    
	public class KeyView extends FrameLayout
	{
		/**
		 * Set by setClick and read by updateView to choose between the press and release branches.
		 */
		private boolean isClick = false;
		public int mKeyCode = -1; 
		public int mKeyIcon = -1;
		public float touchpart_x;
		public float touchpart_y;
		
		/**
		 * -1 means no finger holds this key; HideKeyPad and the release cases reset it to -1.
		 */
		public int point_Id = -1;
		
		public KeyView(Activity context, int iKeyCode, int iKeyIcon) {
			super(context);
			this.mKeyCode = iKeyCode;
			this.mKeyIcon = iKeyIcon;
			this.setBackgroundResource(mKeyIcon);
		}
	
		/**
		 * Without handling here, a touch while the pad is hidden, or one that TouchEvent_Process
		 * does not consume, goes to FrameLayout's default handling.
		 */
		public boolean onTouchEvent(MotionEvent event)
		{
			if (isEnable)
			{
				if (TouchEvent_Process(this,event))
				{
					return true;
				}
			}
			
			return super.onTouchEvent(event);
		}
	
		public void setClick(boolean isClick) {
			this.isClick = isClick;
		}
	
		/**
		 * A press grows the key by 4 pixels in each dimension and sends key down; a release
		 * shrinks it back by 4 and sends key up, so the size stays the same across each press and
		 * release pair.
		 */
		public void updateView() {
			final int Inflate_pixels = 4;
			if (isClick) { // 按下事件
				// 修改按下时的效果
				final ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
				layoutParams.width = layoutParams.width + Inflate_pixels;
				layoutParams.height = layoutParams.height + Inflate_pixels;
				this.setLayoutParams(layoutParams);
				// Instrumentation.sendKeySync blocks and may not be called on the main thread, so
				// each key event is sent from a new thread.
				new Thread() {
					public void run() {
						Instrumentation mInst = new Instrumentation();
						KeyEvent keyDown = new KeyEvent(KeyEvent.ACTION_DOWN, mKeyCode);
						mInst.sendKeySync(keyDown);
	
						Log.i("key event ", "mKeyCode: KEYDOWN " + mKeyCode);
					}
				}.start();
				// Because the flag is cleared here, a later updateView call made without
				// setClick(true) takes the release branch.
				isClick = false; // 执行完成后，isClick 不再为真
			} else {// 松开时的效果
				final ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
				layoutParams.width = layoutParams.width - Inflate_pixels;
				layoutParams.height = layoutParams.height - Inflate_pixels;
				this.setLayoutParams(layoutParams);
				new Thread() {
					public void run() {
						Instrumentation mInst = new Instrumentation();
						KeyEvent keyUp = new KeyEvent(KeyEvent.ACTION_UP, mKeyCode);
						mInst.sendKeySync(keyUp);
	
						Log.i("key event ", "mKeyCode: KEYUP " + mKeyCode);
					}
				}.start();
			}
		}
	}
}
