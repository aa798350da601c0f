/*
 * Builds the content view of a TipPopup: a full-width, content-high RelativeLayout with a square
 * close image pinned to the right edge and a scrolling text view filling the space to its left. It
 * reads the owner's context and closeSize and stores the new text view in the owner's textView
 * field, which TipPopup.show writes into; until a() has run that field is null and show sets no
 * text.
 */
package com.unionpay.mobile.android.ui;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

final class ContentViewProvider implements d.a{

	final TipPopup owner;
	ContentViewProvider(TipPopup _owner){
		this.owner = _owner;
		// Id handed to the resource lookup for the close image; when that lookup yields null, the
		// platform delete icon is used instead.
		this.closeImageId = 1000;
	}
	
	final int closeImageId;
	@Override
	public final View a() {
		
		RelativeLayout layout = new RelativeLayout(this.owner.context);
		layout.setBackgroundColor(0xE1FBE9B8);
		layout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT));
		Drawable drawable = com.unionpay.mobile.android.resource.c.a(this.owner.context).a(this.closeImageId);
		
		ImageView closeImg = new ImageView(this.owner.context);
		// The hashCode becomes the view id so the text's LEFT_OF rule can name this view; the id
		// must be set before getId is read below.
		closeImg.setId(closeImg.hashCode());
		if(drawable!=null)
			closeImg.setBackgroundDrawable(drawable);
		else
			closeImg.setBackgroundResource(android.R.drawable.ic_delete);
		
		closeImg.setOnClickListener(new c(this.owner));
		
		// Square button sized by owner.closeSize, which is twice the measured text height; a tip
		// 20 px tall gives a 40 by 40 px button.
		RelativeLayout.LayoutParams closeParam = new RelativeLayout.LayoutParams(
				this.owner.closeSize, 
				this.owner.closeSize);
		
		closeParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		closeParam.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
		layout.addView(closeImg, closeParam);
		
		// Each call replaces owner.textView, so show writes into the view of the most recently
		// built layout.
		this.owner.textView = this.owner.createTextView();
		ScrollView scrollView = new ScrollView(this.owner.context);
		scrollView.addView(this.owner.textView);
		
		RelativeLayout.LayoutParams textParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, 
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		textParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE); 
		textParam.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
		// LEFT_OF together with ALIGN_PARENT_LEFT bounds the scroll view between its left margin
		// and the close image, so text wraps beside the button and scrolls vertically instead of
		// running under it.
		textParam.addRule(RelativeLayout.LEFT_OF,closeImg.getId());
		textParam.leftMargin = com.unionpay.mobile.android.global.a.c_3;
		
		layout.addView(scrollView, textParam);
		return layout;
	}

	
}
