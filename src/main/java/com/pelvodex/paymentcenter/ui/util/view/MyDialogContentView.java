/*
 * Builds a dialog body as a LinearLayout: it inflates a frame layout, adds it as its only direct
 * child, then finds the icon, title, content area, three buttons, the button row and the top and
 * bottom sections by id name. Callers fill it through setters; each button stays in whatever state
 * the layout gives it until one of its setters assigns a text and a listener and makes it visible.
 * The single-argument addView is redirected into the content area, so a caller's views land inside
 * the frame rather than beside it. The negative setters share button_1 with setButton_1, and the
 * positive setters share button_3 with setButton_3.
 */
package com.pelvodex.paymentcenter.ui.util.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvodex.paymentcenter.util.PaymentResourceFileUtil;

public class MyDialogContentView extends LinearLayout {
    private View dialogView = null;
    private ImageView icon;
    private TextView title;

    private LinearLayout content_layout;
    private Button button_1;
    private Button button_2;
    private Button button_3;
    /**
     * Top section (holding the title) and bottom section; the top is hidden by setTitleVisible and
     * mangeSet.
     */
    private LinearLayout dialog_top, dialog_bttom = null;

    /**
     * The container of all three buttons, shown or hidden as a whole by setAllButtonVisibility.
     */
    private View button_layout = null;

    public MyDialogContentView(Context context) {
        super(context);
        // Inflated with no parent, then added through the three-argument addView, which this class
        // does not override. That call reaches this LinearLayout itself, and it must, because
        // content_layout is still null until initView runs.
        dialogView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(PaymentResourceFileUtil.GetXML(context,
                "layout", "paycenter_dialog_framework"), null);
        this.addView(dialogView, LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        // initView must follow addView, because findViewById only searches views already attached
        // under this layout.
        initView(context);
    }

    /**
     * The given layout must contain the same id names, since the three buttons are used straight
     * after lookup.
     */
    public MyDialogContentView(Context context, int layoutID) {
        super(context);
        dialogView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                layoutID, null);
        this.addView(dialogView, LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        initView(context);
        // All buttons start hidden here, so only those later set through a setter appear.
        button_1.setVisibility(GONE);
        button_2.setVisibility(GONE);
        button_3.setVisibility(GONE);
    }

    /**
     * Each id is resolved at runtime from its name through PaymentResourceFileUtil.GetXML; a name
     * absent from the layout leaves that field null.
     */
    private void initView(Context context) {
        icon = (ImageView) findViewById(PaymentResourceFileUtil.GetXML(context,
                "id", "iv_paycenter_dialog_icon"));
        title = (TextView) findViewById(PaymentResourceFileUtil.GetXML(context,
                "id", "tv_paycenter_dialog_title"));
        content_layout = (LinearLayout) findViewById(PaymentResourceFileUtil
                .GetXML(context, "id", "la_paycenter_dialog_content"));
        button_1 = (Button) findViewById(PaymentResourceFileUtil.GetXML(
                context, "id", "btn_paycenter_dialog_button_1"));
        button_2 = (Button) findViewById(PaymentResourceFileUtil.GetXML(
                context, "id", "btn_paycenter_dialog_button_2"));
        button_3 = (Button) findViewById(PaymentResourceFileUtil.GetXML(
                context, "id", "btn_paycenter_dialog_button_3"));
        button_layout = findViewById(PaymentResourceFileUtil.GetXML(
                context, "id", "la_paycenter_dialog_button_layout"));
        dialog_top = (LinearLayout) findViewById(PaymentResourceFileUtil
                .GetXML(context, "id", "la_paycenter_dialog_top"));
        dialog_bttom = (LinearLayout) findViewById(PaymentResourceFileUtil
                .GetXML(context, "id", "la_paycenter_dialog_bttom"));
    }

    /**
     * Acts on the row container, so it hides the buttons without changing each button's own
     * visibility.
     */
    public void setAllButtonVisibility(int visibility) {
        button_layout.setVisibility(visibility);
    }

    public void setIcon(int resid) {
        icon.setImageResource(resid);
    }

    public void setIconVisible(int visibility) {
        icon.setVisibility(visibility);
    }

    public void setIcon(Drawable drawable) {
        icon.setImageDrawable(drawable);
    }

    public void setTitle(int resid) {
        title.setText(resid);
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    /**
     * Toggles the whole top section, not only the title text.
     */
    public void setTitleVisible(int visibility) {
        dialog_top.setVisibility(visibility);
    }

    /**
     * Hides the top section and removes the backgrounds of the bottom section and the content
     * area.
     */
    public void mangeSet() {
        dialog_top.setVisibility(View.GONE);
        dialog_bttom.setBackgroundDrawable(null);
        content_layout.setBackgroundDrawable(null);
    }

    /**
     * Uses button_3, so it overwrites whatever setButton_3 set, and the reverse.
     */
    public void setPositiveButton(String btnText, OnClickListener listener) {
        button_3.setText(btnText);
        button_3.setVisibility(View.VISIBLE);
        button_3.setOnClickListener(listener);
    }

    /**
     * Uses button_1, shared with setButton_1.
     */
    public void setNegativeButton(String btnText, OnClickListener listener) {
        button_1.setText(btnText);
        button_1.setVisibility(View.VISIBLE);
        button_1.setOnClickListener(listener);
    }

    public void setPositiveButton(int btnText, OnClickListener listener) {
        button_3.setText(btnText);
        button_3.setVisibility(View.VISIBLE);
        button_3.setOnClickListener(listener);
    }

    public void setNegativeButton(int btnText, OnClickListener listener) {
        button_1.setText(btnText);
        button_1.setVisibility(View.VISIBLE);
        button_1.setOnClickListener(listener);
    }

    public void setButton_1(String btnText, OnClickListener listener) {
        button_1.setText(btnText);
        button_1.setVisibility(View.VISIBLE);
        button_1.setOnClickListener(listener);
    }

    /**
     * The listener is set before the visibility here, unlike the other setters; the end state is
     * the same.
     */
    public void setButton_2(String btnText, OnClickListener listener) {
        button_2.setText(btnText);
        button_2.setOnClickListener(listener);
        button_2.setVisibility(View.VISIBLE);
    }

    public void setButton_3(String btnText, OnClickListener listener) {
        button_3.setText(btnText);
        button_3.setVisibility(View.VISIBLE);
        button_3.setOnClickListener(listener);
    }

    public void setButton_1(int btnText, OnClickListener listener) {
        button_1.setText(btnText);
        button_1.setVisibility(View.VISIBLE);
        button_1.setOnClickListener(listener);
    }

    public void setButton_2(int btnText, OnClickListener listener) {
        button_2.setText(btnText);
        button_2.setOnClickListener(listener);
        button_2.setVisibility(View.VISIBLE);
    }

    public void setButton_3(int btnText, OnClickListener listener) {
        button_3.setText(btnText);
        button_3.setVisibility(View.VISIBLE);
        button_3.setOnClickListener(listener);
    }

    /**
     * Redirects into content_layout. Only this overload is redirected; the other addView forms
     * still add to this layout directly.
     */
    @Override
    public void addView(View view) {
        content_layout.addView(view);
    }

    /**
     * btnId 1, 2 or 3 picks the button, any other value does nothing, and id is a drawable
     * resource used as that button's background.
     */
    public void setButtonStyle(int btnId, int id) {
        switch (btnId) {
            case 1:
                button_1.setBackgroundResource(id);
                break;
            case 2:
                button_2.setBackgroundResource(id);
                break;
            case 3:
                button_3.setBackgroundResource(id);
                break;
            default:
                break;
        }
    }

}
