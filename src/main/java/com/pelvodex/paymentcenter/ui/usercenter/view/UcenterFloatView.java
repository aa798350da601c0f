/*
 * Puts a small button in its own overlay window through the WindowManager, lets the user drag it,
 * and opens a PaymentFloat popup when it is tapped without moving. The touch listener moves the
 * window by changing mWMParams x and y, and it uses tag to tell a drag from a tap. close removes
 * the window only after show has added it.
 */
package com.pelvodex.paymentcenter.ui.usercenter.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.pelvodex.paymentcenter.util.PaymentResourceFileUtil;

public class UcenterFloatView extends View {
	int oldOffsetX;
	int oldOffsetY;
	Context context = null;
	WindowManager mWM = null;
	WindowManager.LayoutParams mWMParams = null;
	View view_float = null;
	/**
	 * This is 0 between gestures and 1 once a move has happened. While it is 0, every touch event
	 * takes a new snapshot of the window position as the start point.
	 */
	int tag = 0;

	public UcenterFloatView(Context context) {
		super(context);
		this.context = context;
	}

	public void show() {
		mWM = (WindowManager) context.getSystemService("window");
		view_float = LayoutInflater.from(context).inflate(PaymentResourceFileUtil.GetXML(context, "layout", "paycenter_layout_float" ), null);
		view_float.setBackgroundColor(0);
		view_float.setOnTouchListener(new View.OnTouchListener()
		{
			float lastX;
			float lastY;

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				int action = event.getAction();
				float x = event.getX();
				float y = event.getY();
				if(tag == 0)
				{
					oldOffsetX = mWMParams.x;
					oldOffsetY = mWMParams.y;
				}
				if(action == MotionEvent.ACTION_DOWN)
				{
					lastX = x;
					lastY = y;
				} else
				if(action == MotionEvent.ACTION_MOVE)
				{
					// The window moves by the offset between the current touch point and the down
					// point, both relative to the view. lastX and lastY stay fixed for the whole
					// gesture.
					mWMParams.x += (int)(x - lastX);
					mWMParams.y += (int)(y - lastY);
					// This freezes the snapshot in oldOffsetX/Y until the finger lifts.
					tag = 1;
					mWM.updateViewLayout(view_float, mWMParams);
				} else
				if(action == MotionEvent.ACTION_UP)
				{
					int newOffsetX = mWMParams.x;
					int newOffsetY = mWMParams.y;
					// not moved: treat as a click and show the popup
					if(oldOffsetX == newOffsetX && oldOffsetY == newOffsetY)
					{
						PaymentFloat popup = new PaymentFloat(context);
						popup.createPopWindow(context, view_float);
					} else
					{
						// Reset after a drag so the next gesture takes the new resting position as
						// its start.
						tag = 0;
					}
				}
				return true;
			}
		}
		);
		// The listener reads mWMParams, but touches can only arrive after addView below, and by
		// then the params exist.
		mWMParams = new WindowManager.LayoutParams();
		mWMParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		// FLAG_NOT_TOUCH_MODAL lets touches outside the square reach the windows beneath.
		// FLAG_NOT_FOCUSABLE keeps key input away from the overlay.
		mWMParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		mWMParams.width = 50;
		mWMParams.height = 50;
		mWMParams.format = PixelFormat.TRANSLUCENT;
		mWM.addView(view_float, mWMParams);
	}

	public void close()
	{
		// Nulling mWM makes a second close, or a close before show, do nothing.
		if(mWM != null)
		{
			mWM.removeView(view_float);
			mWM = null;
		}
	}
}
