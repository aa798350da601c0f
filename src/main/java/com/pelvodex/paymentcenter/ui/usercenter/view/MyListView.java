/*
 * A ListView subclass that adds only constructors; FineGameView casts its list to this type and
 * passes it to DevLoader.
 */
package com.pelvodex.paymentcenter.ui.usercenter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 精品游戏列表，DevLoader按行位置更新其中的下载进度
 */
public class MyListView extends ListView {

	public MyListView(Context context) {
		super(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
