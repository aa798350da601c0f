/*
 * Abstract activity base that gives subclasses shorthand overloads to fill a Message's arg1, arg2
 * and obj and post it to a given Handler. It also offers an opt-in close: the activity finishes
 * when a touch lands outside its window. Subclasses must implement clear(). The outside-touch
 * close stays off until setCanceledOnTouchOutside(true) is called.
 */
package com.pelvodex.paymentcenter.ui;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public abstract class BaseActivity extends Activity {
	
	private boolean mCanceledOnTouchOutside = false;

	public abstract void clear();
	
	public void sendMessage(Handler handler, int arg1){
		sendMessage(handler, arg1, 0);
	}
	
	public void sendMessage(Handler handler, int arg1, int arg2){
		sendMessage(handler, arg1, arg2, null);
	}
	
	public void sendMessage(Handler handler, int arg1, Object object){
		sendMessage(handler, arg1, 0, object);
	}
	
	/**
	 * The shorter overloads default arg2 to 0 and obj to null. The handler must be non-null, since
	 * obtainMessage is called on it.
	 */
	public void sendMessage(Handler handler, int arg1, int arg2, Object object){
		Message mess = handler.obtainMessage();
		mess.arg1 = arg1;
		mess.arg2 = arg2;
		mess.obj  = object;
		handler.sendMessage(mess);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(mCanceledOnTouchOutside && event.getAction() == MotionEvent.ACTION_DOWN && isOutOfBounds(event)){
			this.finish();
			return true;
		}
		return false;
	}
	
	private boolean isOutOfBounds(MotionEvent event){
		final int x = (int)event.getX();
		final int y = (int)event.getY();
		final int slop = ViewConfiguration.get(this).getScaledWindowTouchSlop();
		final View decor = getWindow().getDecorView();
		// The window touch slop widens the bounds, so a touch up to slop pixels past an edge still
		// counts as inside.
		return (x < -slop) || (y < -slop) || (x > decor.getWidth() + slop) || (y > (decor.getHeight() + slop));
	}
	
	public void setCanceledOnTouchOutside(boolean mCanceledOnTouchOutside) {
		this.mCanceledOnTouchOutside = mCanceledOnTouchOutside;
	}
	
}
