/*
 * setValue counts the text up from 0 to the value in STEPS frames, STEP_DELAY ms apart, on a
 * main-looper handler. Each call cancels any count in progress and starts again. Numbers show up
 * to two decimals, with no trailing zeros.
 */
package com.pelvodex.paymentcenter.ui.util.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.DecimalFormat;

/**
 * 数字从0滚动到设定值的TextView(如蚂蚁币余额)
 */
public class ScrollTextView extends TextView {

	private static final int STEPS = 20;
	private static final long STEP_DELAY = 40;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private double value;
	private int step;

	private final Runnable scroller = new Runnable() {
		@Override
		public void run() {
			// For value 100, steps 1 to 19 show 5, 10 … 95, and step 20 shows exactly 100 and
			// stops, about 760 ms after the first frame.
			step++;
			if (step >= STEPS) {
				setText(format(value));
				return;
			}
			setText(format(value * step / STEPS));
			handler.postDelayed(this, STEP_DELAY);
		}
	};

	public ScrollTextView(Context context) {
		super(context);
	}

	public ScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setValue(double value) {
		// The pending frame is removed first so two counts never interleave on the same text.
		handler.removeCallbacks(scroller);
		this.value = value;
		step = 0;
		setText(format(0));
		handler.post(scroller);
	}

	private static String format(double number) {
		return new DecimalFormat("0.##").format(number);
	}
}
