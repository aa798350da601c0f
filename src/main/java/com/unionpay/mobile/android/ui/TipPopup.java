/*
 * Shows a tip with a close button in a popup. The constructor measures the initial text with the
 * same styled TextView the content uses. The text's height becomes closeSize, and its width goes
 * to the popup object along with a ContentViewProvider that builds the content. show sets the
 * message on the current text view, if there is one, and hands the anchor view to the popup;
 * dismiss and isShowing reach the popup through popup.a() after null checks.
 */
package com.unionpay.mobile.android.ui;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextPaint;
import android.view.View;
import android.widget.TextView;

public final class TipPopup {
	
	/**
	 * context must be assigned first, because measureTextHeight and createTextView both build
	 * TextViews from it.
	 */
	public TipPopup(Context context , String text){
		
		this.context = context;
		// the close button is twice as large as the text height
		closeSize = measureTextHeight(text)*2;
		
		int width = 0;
		
		d.a factory = new ContentViewProvider(this);
		TextView measureView = createTextView();
		TextPaint paint = measureView.getPaint();
		// A null text leaves width at 0, just as measureTextHeight returns 0, so both closeSize
		// and the popup width end up 0.
		if(paint!=null&&text!=null)
		{
			Rect bounds = new Rect();
			paint.getTextBounds(text, 0, text.length(), bounds);
			width = bounds.width();	
		
		}
		popup = new d( width,factory);
	}
	
	private int measureTextHeight(String text){
		
		int height = 0 ;
		
		TextPaint paint = createTextView().getPaint();
		if(paint!=null&&text!=null)
		{
			Rect bounds = new Rect();
			paint.getTextBounds(text, 0, text.length(), bounds);
			height = bounds.height();	
		
		}
		return height;
	}
	
	Context context = null;
	d popup = null;
	TextView textView = null;
	
	int closeSize ;
	
	
	/**
	 * Measuring and display share this builder, so changing the 14 sp size here changes closeSize
	 * and the popup width as well.
	 */
	final TextView createTextView(){
		TextView textView = new TextView(context);
		textView.setTextColor(0xFF604A0F);
		textView.setTextSize(14f);
		return textView;
	}
	
	
	public final void dismiss(){
		if (popup!=null && popup.a()!=null ){
			if (popup.a().isShowing()){
				popup.a().dismiss();
			}	
		}
	} 
	
	public final void show(View parent , String message){
		// A null message keeps the earlier text, and before the content view exists there is no
		// text view, so the message is dropped.
		if(message!=null&&textView!=null)
			textView.setText(message);
		
		popup.a(parent);
	}
	
	public final boolean isShowing(){
		if(popup!=null&&popup.a()!=null)
		{
			return popup.a().isShowing();
		}
		return false;
	}
	
}
