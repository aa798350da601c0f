/*
 * Shows a loading indicator: it inflates a layout found by name through PaymentResourceFileUtil,
 * sets a logo image and spins a circle image around its centre. From API level FROYO up, the spin
 * repeats through the animation's own infinite repeat count. Below that level, a listener restarts
 * a one-shot spin each time it ends, for as long as the looper flag is true. The setVisibility
 * override restarts the spin when the view is shown and stops it when it is hidden.
 */
package com.pelvodex.paymentcenter.ui.util.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelvodex.paymentcenter.util.PaymentResourceFileUtil;

public class Loading extends RelativeLayout {

	/**
	 * Parsed from the string SDK field and compared with FROYO, both in initView and in
	 * setVisibility, to pick the repeat path.
	 */
	public static final int SDK_VERSION = Integer.parseInt(Build.VERSION.SDK);
	private ImageView circle = null;

	public Loading(Context context) {
		super(context);
		initView(context);
	}

	public Loading(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public Loading(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	/**
	 * The layout is inflated with this view as its root, so the findViewById calls that follow can
	 * only succeed after the inflate.
	 */
	private void initView(Context context) {
		LayoutInflater.from(context).inflate(
				PaymentResourceFileUtil.GetXML(context, "layout",
						"paycenter_loading"), this);
		ImageView logo = (ImageView) findViewById(PaymentResourceFileUtil
				.GetXML(context, "id", "iv_logo"));
		logo.setImageResource(PaymentResourceFileUtil.GetXML(context,
				"drawable", "pay_center_loading_logo"));
		circle = (ImageView) findViewById(PaymentResourceFileUtil.GetXML(
				context, "id", "iv_loading_circle"));
		if (SDK_VERSION >= Build.VERSION_CODES.FROYO) {
			startUpdateAnimation(circle);
		} else {
			startAnimation(circle);
		}
	}

	private void startUpdateAnimation(ImageView imageView) {
		looper = true;
		// The rotation goes from 0 to 3600 degrees, which is ten full turns. Over 6000 ms with a
		// linear interpolator that is one turn every 600 ms at a steady speed. The 0.5f pivots put
		// the turn at the image's middle.
		RotateAnimation animation = new RotateAnimation(0, 3600,
				RotateAnimation.RESTART, 0.5f, RotateAnimation.RESTART, 0.5f);
		animation.setDuration(6000);
		LinearInterpolator linearInterpolator = new LinearInterpolator();
		animation.setInterpolator(linearInterpolator);
		animation.setRepeatCount(Animation.INFINITE);
		imageView.startAnimation(animation);
	}

	/**
	 * Read by the end listener on the pre-FROYO path; setVisibility clears it to stop the
	 * restarts.
	 */
	private boolean looper = true;

	/**
	 * No repeat count is set here, so the animation runs once and onAnimationEnd starts the same
	 * object again while looper holds.
	 */
	private void startAnimation(final ImageView imageView) {
		looper = true;
		final RotateAnimation animation = new RotateAnimation(0, 3600,
				RotateAnimation.RESTART, 0.5f, RotateAnimation.RESTART, 0.5f);
		animation.setDuration(6000);
		LinearInterpolator linearInterpolator = new LinearInterpolator();
		animation.setInterpolator(linearInterpolator);
		imageView.startAnimation(animation);

		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (looper) {
					imageView.startAnimation(animation);
				}
			}
		});
	}

	@Override
	public void setVisibility(int visibility) {
		// When shown, the spin is restarted unless the current animation has fill enabled;
		// startUpdateAnimation also sets looper back to true.
		if (visibility == View.VISIBLE) {
			if (!(circle.getAnimation() != null && circle.getAnimation()
					.isFillEnabled())) {
				startUpdateAnimation(circle);
			}

		} else {
			// When hidden, FROYO and above cancel the running animation. Older levels clear looper
			// so that the next end does not restart it.
			if (SDK_VERSION >= Build.VERSION_CODES.FROYO) {
				Animation animation = circle.getAnimation();
				if (animation != null) {
					animation.cancel();
				}
			} else {
				looper = false;
			}
		}
		// The animation state is adjusted before the framework changes visibility.
		super.setVisibility(visibility);
	}

}
