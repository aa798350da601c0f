/*
 * Draws a percentage label that moves along a progress bar, on top of a gray circle. Each
 * setProgress call rewrites the label first, and the superclass update then causes a redraw.
 * onDraw places the label at the filled fraction of the width and holds it inside the bar near the
 * end.
 */
package com.pelvodex.paymentcenter.ui.usercenter.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.pelvodex.paymentcenter.util.PaymentResourceFileUtil;

public class ProgressBarWithTextGame extends ProgressBar {
	/**
	 * One paint is shared by the circle and the text, so onDraw sets the text color again after
	 * drawing the circle.
	 */
	private Paint mPaint;
	private String text="";

	public ProgressBarWithTextGame(Context context) {
		super(context);
		initText(context);
	}

	public ProgressBarWithTextGame(Context context, AttributeSet attrs) {
		super(context, attrs);
		initText(context);
	}

	public ProgressBarWithTextGame(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initText(context);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Rect rect = new Rect();
		this.mPaint.getTextBounds(this.text, 0, this.text.length(), rect);
		// This is the fraction filled. For example, progress 30 of max 120 gives 0.25, so on a 400
		// px bar the label starts at x 100.
		float percent=getProgress()*1.0f/getMax();
		int x =  (int) (getWidth()* 1.0
				* percent);
		// Text bounds are measured from the baseline, so subtracting their center puts the text's
		// middle on the bar's middle. The circle's y, which is y plus that center, equals
		// height/2.
		int y = getHeight() / 2 - rect.centerY();
		// keep the label inside the bar near the end
		if(percent>=0.92){
			// From 92% on, x is pinned. A 500 px bar gives 460 - 18 = 442, which keeps a label
			// such as "100%" away from the right edge.
			x =  (int) (getWidth()* 1.0*0.92-18);
		}
		int colorgrayId=PaymentResourceFileUtil.GetXML(context, "color","paycenter_little_gray");
		int colorgray=context.getResources().getColor(colorgrayId);
		mPaint.setColor(colorgray);
		mPaint.setStyle(Paint.Style.FILL);
		// The radius is half the text width plus 5 px. With an empty label a 5 px circle is still
		// drawn.
		canvas.drawCircle( rect.centerX()+x, y+rect.centerY(), rect.width()/2+5,mPaint);
		mPaint.setColor(color);
		canvas.drawText(this.text, x, y, mPaint);
	}
    private Context context;
	private int colorId;
	private int color;
	private void initText(Context context) {
		this.context=context;
		colorId=PaymentResourceFileUtil.GetXML(context, "color","paycenter_down_load_tip_color");
		color=context.getResources().getColor(colorId);
		this.mPaint = new Paint();
		this.mPaint.setAntiAlias(true);
		this.mPaint.setColor(color);
		// This converts 16 dip to pixels. At density 2.0 it is 32.5, truncated to 32.
		this.mPaint.setTextSize(dip2px(context, 16));
	}

	private void setText(int progress) {
		// The value is truncated, not rounded: 45 of 200 gives 22.5, shown as "22%".
		int i = (int) ((progress * 1.0f / this.getMax()) * 100);
		this.text = String.valueOf(i) + "%";
		if (progress <= 0) {
			this.text = "";
		}
	}

	@Override
	public void setProgress(int progress) {
		// The label is set before super so the redraw that super requests sees the new text.
		setText(progress);
		super.setProgress(progress);
	}

	private int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	private int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

}
