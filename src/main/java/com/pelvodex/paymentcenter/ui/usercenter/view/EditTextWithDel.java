/*
 * An EditText that shows a delete icon as its right compound drawable only while it has focus and
 * holds text, and clears the text when a touch ends over that icon. Every constructor calls init,
 * which loads the icon once. A text watcher and the focus callback both call updateDelIcon, so the
 * icon follows each text or focus change.
 */
package com.pelvodex.paymentcenter.ui.usercenter.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.pelvodex.paymentcenter.util.PaymentResourceFileUtil;

/**
 * 带清除按钮的输入框：有焦点且有内容时右侧显示删除图标，点它清空内容
 */
public class EditTextWithDel extends EditText {

	private Drawable delDrawable;

	public EditTextWithDel(Context context) {
		super(context);
		init(context);
	}

	public EditTextWithDel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public EditTextWithDel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		delDrawable = context.getResources().getDrawable(
				PaymentResourceFileUtil.GetXML(context, "drawable", "pay_edit_delete"));
		// Bounds must be set here because setCompoundDrawables draws with the drawable's own
		// bounds rather than its intrinsic size.
		delDrawable.setBounds(0, 0, delDrawable.getIntrinsicWidth(),
				delDrawable.getIntrinsicHeight());
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				updateDelIcon();
			}
		});
		updateDelIcon();
	}

	private void updateDelIcon() {
		Drawable[] drawables = getCompoundDrawables();
		Drawable right = isFocused() && length() > 0 ? delDrawable : null;
		// Left, top and bottom drawables from the layout are kept; only the right slot is swapped.
		setCompoundDrawables(drawables[0], drawables[1], right, drawables[3]);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		updateDelIcon();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The tap counts only on ACTION_UP, while the icon is showing, with x inside the icon's
		// width left of the right padding; for example, width 400, padding 10 and icon 40 need x >
		// 350.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() > getWidth() - getPaddingRight() - delDrawable.getIntrinsicWidth()) {
			// Clearing the text fires afterTextChanged, which hides the icon again.
			setText("");
		}
		// The event still goes to super, so cursor and focus handling keep working.
		return super.onTouchEvent(event);
	}
}
