/*
 * Shows a draggable floating logo over an Activity and expands it into a small menu that opens the
 * user center, logs out to switch account, or opens a forum page. showFloat puts up a blank custom
 * Toast and, 5000 ms later on the main looper, createPopWindow inflates the float layout, attaches
 * one shared touch listener and one shared click listener, and shows the layout as a PopupWindow
 * anchored to the toast's view. The touch listener drags the popup by raw screen coordinates and
 * snaps it toward edges on release, while a tap toggles the menu through showMenu, whose chained
 * animations and MyAnimationListener switch the rows' visibility. All handlers share the view
 * fields, the screen size, the touch coordinates and the flags changeBgImage, isShowMenu and
 * isMoving, so createPopWindow must have run before any of them fires.
 */
package com.pelvodex.paymentcenter.ui.usercenter.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvodex.paymentcenter.business.ResponseCallBack;
import com.pelvodex.paymentcenter.business.factory.AccountFactory;
import com.pelvodex.paymentcenter.ui.MiniBrowserActivity;
import com.pelvodex.paymentcenter.ui.usercenter.PaymentCenterLogin;
import com.pelvodex.paymentcenter.ui.usercenter.PaymentCenterMain;
import com.pelvodex.paymentcenter.ui.util.view.MyProgressDialog;
import com.pelvodex.paymentcenter.util.PaymentAnimation;
import com.pelvodex.paymentcenter.util.PaymentConstants;
import com.pelvodex.paymentcenter.util.PaymentListener;
import com.pelvodex.paymentcenter.util.PaymentLog;
import com.pelvodex.paymentcenter.util.PaymentResourceFileUtil;
import com.pelvodex.paymentcenter.util.PaymentScreenUtil;
import com.pelvodex.paymentcenter.util.PaymentToast;
import com.pelvodex.paymentcenter.vo.UserBean;

import org.json.JSONObject;

/**
 * Each instance manages one float; showFloat and createPopWindow cast the Context to Activity, so
 * a non-Activity context makes those calls only log a ClassCastException.
 */
public class PaymentFloat {

    private Context context = null;
    /**
     * Content view of the placeholder toast; it is later passed to createPopWindow as the popup's
     * anchor.
     */
    private View view_show_float = null;
    /**
     * Root container of the float layout; clicks on it reach the final else branch of
     * MyOnClickListener, which only collapses an open menu.
     */
    private View view_float = null;
    /**
     * Outer circle whose layout size switches between the full measured size (menu open) and the
     * collapsed size (menu closed).
     */
    private View view_out_circle = null;
    /**
     * Strip behind the menu rows; it is scaled in when the menu opens, scaled out and made
     * invisible when it closes, and set GONE when a drag starts.
     */
    private View view_long_bg = null;

    private ImageView ra_logo = null;
    private RelativeLayout ra_ucenter = null;                 //个人中心
    private RelativeLayout ra_change_account = null;         //切换账号
    private RelativeLayout ra_luntan = null;

    private TextView tv_ucenter = null;
    private TextView tv_change_account = null;
    private TextView tv_luntan = null;

    /**
     * Full measured size of the outer circle, taken once by initViewValue.
     */
    private double view_out_height = 0;
    private double view_out_width = 0;
    /**
     * Collapsed size, the measured size divided by 1.5 and truncated, e.g. 90 px measured gives 60
     * px; it also sets the bottom drag limit and the edge-snap positions.
     */
    private double view_change_height = 0;
    private double view_change_width = 0;
    /**
     * Filled by showFloat; createPopWindow refreshes only the height, so the width read by edge
     * snapping comes from showFloat.
     */
    private int screen_height = 0;
    private int screen_width = 0;
    private boolean isFisrtShowMenu = true;                //是否第一次显示菜单
    /**
     * Flipped on every showMenu call, so successive calls alternate between expanding and
     * collapsing no matter what isShowMenu holds.
     */
    private boolean changeBgImage = false;                //改变显示的背影图片  true是大  false是小
    /**
     * Reset on each ACTION_DOWN and set only once a move passes 15 px from the down point while
     * the menu is closed.
     */
    private boolean isMoving = false;                    //是否在移动  是在移动动画切换，否在不变
    /**
     * Set true only when the expand animation of the strip ends, and set false as soon as a
     * collapse starts or a click handler closes the menu.
     */
    private boolean isShowMenu = false;            //用来决定你是否在显示菜单
    /**
     * Null until createPopWindow succeeds and again after closeFloat; showFloat only builds a new
     * float while it is null or not showing.
     */
    private PopupWindow pop = null;

    /**
     * Progress dialog shared by the click handlers and the logout callbacks; each of them
     * dismisses it only if it is non-null and showing.
     */
    private MyProgressDialog dialog = null;

    /**
     * Target size given to the outer circle when a collapse finishes; computed with the same
     * divide-by-1.5 rule as the collapsed size.
     */
    private int initHeight = 0;                            //初始化设置大小
    private int initWidth = 0;

    /**
     * Raw screen position of the finger at ACTION_DOWN, the origin for the 15 px drag threshold.
     */
    private int lastX;
    private int lastY;
    /**
     * Touch position relative to the logo view at ACTION_DOWN.
     */
    private int orgX;
    private int orgY;
    /**
     * Raw position minus the local touch position, recomputed on DOWN and MOVE and shifted when
     * the circle shrinks; only logged or reassigned in this class.
     */
    private int offsetX;
    private int offsetY;
    /**
     * Last raw finger position from ACTION_MOVE; ACTION_UP reads it for snapping, so a tap with no
     * move events still sees the previous gesture's position.
     */
    private int nowX;
    private int nowY;
    /**
     * Vertical band for dragging: a move is applied only while the raw Y is above topLimit and at
     * most bottomLimit.
     */
    private int bottomLimit;
    private int topLimit;
    private RelativeLayout rl_inner = null;

    /**
     * Kept as a field because the runnable posted from the worker thread in the user-center click
     * reads it about 500 ms later.
     */
    Intent intent = null;
    /**
     * Main-looper handler, so runnables posted to it from the worker thread in onClick run on the
     * UI thread.
     */
    private Handler handler;

    private int alph = 0;

    public static final int CHANGE_ALPHA = 100;

    /**
     * Tells MyAnimationListener whether to make its view VISIBLE when the animation starts (show)
     * or GONE when it ends (hide).
     */
    public static final int SHOW_ANIMATION = 101;

    public static final int HIDE_ANIMATION = 102;

    /**
     * Row codes that select which view MyAnimationListener acts on; VIEW_SAVING_SETTING has no
     * view here and its cases do nothing.
     */
    public static final int VIEW_UCENTER = 1;

    public static final int VIEW_SAVING_SETTING = 2;

    public static final int VIEW_CHANGE_ACCOUNT = 3;

    public static final int VIEW_LUNTAN = 4;

    public PaymentFloat(Context context) {
        this.context = context;
        // Bound to the context's main looper so later posts run on the UI thread regardless of the
        // calling thread.
        handler = new Handler(context.getMainLooper());
    }

    /**
     * 显示悬浮框
     */
    public void showFloat() {
        try {
            PaymentLog.getInstance().d("pop:" + pop);
            // Reduces to "no popup, or popup not showing", so a second call while the float is
            // visible does nothing.
            if (pop == null || (pop != null && !pop.isShowing())) {
                // Screen size comes from the Activity's default display in pixels; screen_width is
                // set only here and is later used for right-edge snapping.
                Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
                screen_height = display.getHeight();
                screen_width = display.getWidth();
                LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // The inflated view becomes the toast's content and, later, the popup's anchor.
                view_show_float = inflate.inflate(PaymentResourceFileUtil.GetXML(context, "layout", "paycenter_layout_float_tv"), null);
                TextView tv_float = (TextView) view_show_float.findViewById(PaymentResourceFileUtil.GetXML(context, "id", "tv_float"));
                // A single space keeps the toast visually blank.
                tv_float.setText(" ");
                int screenHeight = PaymentScreenUtil.getScreenHeight(context);
                Toast t = new Toast(context);
                t.setView(view_show_float);
                // Vertical offset is half the screen height below the centre, e.g. 960 px on a
                // 1920 px screen, with no horizontal offset.
                t.setGravity(Gravity.CENTER_VERTICAL, 0, (screenHeight / 2));
                t.setDuration(10000);
                t.show();
                // The runnable is posted to the main looper 5000 ms after the toast is shown, so
                // createPopWindow runs on the UI thread with the toast's view as anchor.
                new Handler(context.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PaymentLog.getInstance().d("显示浮动图标:" + context.getClass().getName());
                        // The popup is anchored to the toast's view, which may have left the
                        // screen by now: the popup then goes through this activity's window
                        // manager, which gives it the activity window's token.
                        createPopWindow(context, view_show_float);
                    }
                }, 5000);
            }
        } catch (Exception e) {
            // Any failure is only logged, so the float simply does not appear and pop keeps its
            // previous value.
            PaymentLog.getInstance().E("PaymentUsercenterControl", e);
        }
    }

    /**
     * True only while a popup exists and is showing; exceptions are logged and yield false.
     */
    public boolean isShow() {
        boolean isShow = false;
        try {
            if (pop != null && pop.isShowing()) {
                isShow = true;
            }
        } catch (Exception e) {
            PaymentLog.getInstance().E("PaymentUsercenterControl", e);
        }
        return isShow;
    }

    /**
     * Dismisses and clears pop so the next showFloat builds a fresh float; if the popup exists but
     * is hidden, pop is left as it is.
     */
    public void closeFloat() {
        try {
            if (pop != null && pop.isShowing()) {
                pop.dismiss();
                pop = null;
            }
        } catch (Exception e) {
            PaymentLog.getInstance().E("PaymentUsercenterControl", e);
        }
    }

    /**
     * 创建悬浮框PopWindow
     */
    public void createPopWindow(Context context, View anchor_view) {
        try {
            Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
            // Refreshed before initViewValue, which derives bottomLimit from it.
            screen_height = display.getHeight();

            LayoutInflater flater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = flater.inflate(getViewId("layout", "paycenter_layout_float"), null);

            view_float = view.findViewById(getViewId("id", "ra_ucenter_float"));
            view_out_circle = view.findViewById(getViewId("id", "ra_ucenter_float_circle"));
            rl_inner = (RelativeLayout) view.findViewById(getViewId("id", "ra_ucenter_float_inner"));
            view_long_bg = view.findViewById(getViewId("id", "ra_ucenter_float_long"));
            ra_logo = (ImageView) view.findViewById(getViewId("id", "iv_ucenter_float_logo"));
            ra_ucenter = (RelativeLayout) view.findViewById(getViewId("id", "ra_ucenter_float_ucenter"));
            ra_change_account = (RelativeLayout) view.findViewById(getViewId("id", "ra_ucenter_float_change_account"));

            tv_ucenter = (TextView) view.findViewById(getViewId("id", "tv_ucenter_float_ucenter"));
            tv_change_account = (TextView) view.findViewById(getViewId("id", "tv_ucenter_float_change_account"));

            // Forum views are looked up only when the forum flag is on; otherwise ra_luntan and
            // tv_luntan stay null, and every use that dereferences them is reached only under the
            // same flag.
            if (PaymentConstants.MMY_FORUM_IS_CAN_USE) {
                ra_luntan = (RelativeLayout) view.findViewById(getViewId("id", "ra_ucenter_float_luntan"));
                tv_luntan = (TextView) view.findViewById(getViewId("id", "tv_ucenter_float_luntan"));
                // Starts invisible; the forum row's show listener makes it visible when its
                // animation starts.
                ra_luntan.setVisibility(View.INVISIBLE);
            }
            // Needs view_out_circle found and screen_height set, so it must stay after the lookups
            // and the display read above.
            initViewValue();

            // Drawable alpha 255 is fully opaque; the same three backgrounds are reset to 255 on
            // every touch-down and by both logo helpers.
            view_out_circle.getBackground().setAlpha(255);
            ra_logo.getBackground().setAlpha(255);
            rl_inner.getBackground().setAlpha(255);

            // One listener of each kind is shared; each branches on which view sent the event.
            View.OnClickListener onClickListener = new MyOnClickListener();
            View.OnTouchListener onTouchListener = new MyOnTouchListener();

            // Only the logo receives touch events, so dragging starts only from the logo; its
            // touch listener returns false, which leaves the logo's click handling running as
            // well.
            ra_logo.setOnTouchListener(onTouchListener);
            view_float.setOnClickListener(onClickListener);
            ra_ucenter.setOnClickListener(onClickListener);
            ra_change_account.setOnClickListener(onClickListener);
            ra_logo.setOnClickListener(onClickListener);
            if (PaymentConstants.MMY_FORUM_IS_CAN_USE) {
                ra_luntan.setOnClickListener(onClickListener);
            }
            // Wraps its content; not focusable, so the Activity underneath keeps input focus while
            // touches on the popup still arrive.
            pop = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            pop.setFocusable(false);
            pop.setTouchable(true);
            pop.setOutsideTouchable(true);
            // Placed below the anchor view and shifted 50 px to the right.
            pop.showAsDropDown(anchor_view, 50, 0);
        } catch (Exception e) {
            PaymentLog.getInstance().E("PaymentUsercenterControl", e);
        }
    }

    /**
     * 主要是方便资源的获取
     */
    private int getViewId(String fileType, String fileId) {
        // Looks up a resource id by type and name (for example "layout" or "id") through
        // PaymentResourceFileUtil, using the context field.
        return PaymentResourceFileUtil.GetXML(context, fileType, fileId);
    }

    /**
     * 初始化一些参数值
     */
    private void initViewValue() {
        // Measuring with UNSPECIFIED specs gives the circle's natural size before any layout pass
        // has run.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view_out_circle.measure(w, h);
        view_out_height = view_out_circle.getMeasuredHeight();
        view_out_width = view_out_circle.getMeasuredWidth();
        // Example: a 90 x 90 px circle collapses to 60 x 60 px, and on a 1920 px screen
        // bottomLimit becomes 1920 - 60 = 1860.
        view_change_height = (int) (view_out_height / 1.5);
        view_change_width = (int) (view_out_width / 1.5);
        bottomLimit = (int) (screen_height - view_change_height);
        topLimit = (int) (0 + view_change_height);

        // Top drag bound is zero, so any positive raw Y passes the upper check in ACTION_MOVE.
        topLimit = 0;
        // Shrinks the circle to the collapsed size and keeps it vertically centred; the cast
        // requires the circle's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams out_params = (RelativeLayout.LayoutParams) view_out_circle.getLayoutParams();
        out_params.height = (int) view_change_height;
        out_params.width = (int) view_change_width;
        out_params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        view_out_circle.setLayoutParams(out_params);
    }


    /**
     * 显示或隐藏菜单
     */
    private void showMenu() {
        changeBgImage = !changeBgImage;
        if (changeBgImage) {
            RelativeLayout.LayoutParams out_params = (RelativeLayout.LayoutParams) view_out_circle.getLayoutParams();
            out_params.height = (int) view_out_height;
            out_params.width = (int) (view_out_width);
            out_params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            view_out_circle.setLayoutParams(out_params);
            // The strip is made visible in onAnimationStart, so it stays hidden until the scale
            // animation actually begins.
            view_long_bg.startAnimation(PaymentAnimation.getScaleShowAnimation(0f, 1.05f, 0.5f, 1.0f, 0.1f, 0.5f, 250, new AnimationListener() {
                @Override
                public void onAnimationStart(Animation arg0) {
                    view_long_bg.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {

                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    // Because isShowMenu turns true only here, the click that the opening tap
                    // delivers to the logo afterwards still finds it false and does nothing.
                    isShowMenu = true;
                    ra_ucenter.startAnimation(PaymentAnimation.getAlphaShowAnimation(0f, 1f, 300, 0, new MyAnimationListener(VIEW_UCENTER, SHOW_ANIMATION)));
                    ra_change_account.startAnimation(PaymentAnimation.getAlphaShowAnimation(0f, 1f, 300, 100, new MyAnimationListener(VIEW_CHANGE_ACCOUNT, SHOW_ANIMATION)));
                    if (PaymentConstants.MMY_FORUM_IS_CAN_USE) {
                        ra_luntan.startAnimation(PaymentAnimation.getAlphaShowAnimation(0f, 1f, 300, 300, new MyAnimationListener(VIEW_LUNTAN, SHOW_ANIMATION)));
                    }
                }
            }));

        } else {
            isShowMenu = false;
            // With the forum row present it is hidden first, then change account, then user
            // center; without it only the latter two run, with user center still last.
            if (PaymentConstants.MMY_FORUM_IS_CAN_USE) {
                ra_luntan.startAnimation(PaymentAnimation.getAlphaHideAnimation(1f, 0f, 50, 0, new MyAnimationListener(VIEW_LUNTAN, HIDE_ANIMATION)));
                ra_change_account.startAnimation(PaymentAnimation.getAlphaHideAnimation(1f, 0f, 50, 50, new MyAnimationListener(VIEW_CHANGE_ACCOUNT, HIDE_ANIMATION)));
                ra_ucenter.startAnimation(PaymentAnimation.getAlphaHideAnimation(1f, 0f, 50, 150, new MyAnimationListener(VIEW_UCENTER, HIDE_ANIMATION)));
            } else {
                ra_change_account.startAnimation(PaymentAnimation.getAlphaHideAnimation(1f, 0f, 50, 0, new MyAnimationListener(VIEW_CHANGE_ACCOUNT, HIDE_ANIMATION)));
                ra_ucenter.startAnimation(PaymentAnimation.getAlphaHideAnimation(1f, 0f, 50, 50, new MyAnimationListener(VIEW_UCENTER, HIDE_ANIMATION)));

            }
        }
    }

    /**
     * Applies visibility for one row: VISIBLE when a show animation starts, GONE when a hide
     * animation ends; the user-center hide listener also chains the strip collapse and circle
     * shrink.
     */
    class MyAnimationListener implements AnimationListener {
        private int viewType = 0;
        private int animationType = 0;

        public MyAnimationListener(int viewType, int animationType) {
            this.viewType = viewType;
            this.animationType = animationType;
        }

        @Override
        public void onAnimationStart(Animation arg0) {
            switch (viewType) {
                case VIEW_UCENTER:
                    if (animationType == SHOW_ANIMATION) {
                        ra_ucenter.setVisibility(View.VISIBLE);
                    }
                    break;
                case VIEW_SAVING_SETTING:

                    break;
                case VIEW_CHANGE_ACCOUNT:
                    if (animationType == SHOW_ANIMATION) {
                        ra_change_account.setVisibility(View.VISIBLE);
                    }
                    break;
                case VIEW_LUNTAN:
                    if (animationType == SHOW_ANIMATION) {
                        ra_luntan.setVisibility(View.VISIBLE);
                    }
                default:

                    break;
            }

        }

        @Override
        public void onAnimationEnd(Animation arg0) {
            switch (viewType) {
                case VIEW_UCENTER:
                    if (animationType == HIDE_ANIMATION) {
                        ra_ucenter.setVisibility(View.GONE);
                        // Runs only after the user-center row, the last one hidden, so the strip
                        // shrinks once every row is gone.
                        view_long_bg.startAnimation(PaymentAnimation.getScaleHideAnimation(1f, 0.01f, 1f, 0.8f, 0.12f, 0.5f, 350, new AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // After the strip animation: hide the strip, shrink the circle
                                // back to the collapsed size (e.g. 90 to 60 px) and shift the
                                // offsets by a third of the collapsed size (e.g. 20 px).
                                view_long_bg.setVisibility(View.INVISIBLE);
                                initHeight = (int) (view_out_height / 1.5);
                                initWidth = (int) (view_out_width / 1.5);
                                PaymentLog.getInstance().d("orgx:" + orgX + "     orgy:" + orgY);
                                offsetX = (int) (offsetX - (view_change_width / 3));
                                offsetY = (int) (offsetY - (view_change_height / 3));

                                RelativeLayout.LayoutParams out_params = (RelativeLayout.LayoutParams) view_out_circle.getLayoutParams();
                                out_params.height = initHeight;
                                out_params.width = initWidth;
                                out_params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                                view_out_circle.setLayoutParams(out_params);
                            }
                        }));
                    }
                    break;
                case VIEW_SAVING_SETTING:

                    break;
                case VIEW_CHANGE_ACCOUNT:
                    if (animationType == HIDE_ANIMATION) {
                        ra_change_account.setVisibility(View.GONE);
                    }
                    break;
                case VIEW_LUNTAN:
                    if (animationType == HIDE_ANIMATION) {
                        ra_luntan.setVisibility(View.GONE);
                    }
                default:
                    break;
            }
        }

        @Override
        public void onAnimationRepeat(Animation arg0) {

        }

    }

    /**
     * A drag moves the popup to the raw finger position; a tap without a drag opens the menu.
     * While the menu is open, release does nothing here and the click listener handles closing.
     */
    class MyOnTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            try {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        Log.d("TestFloat", "ACTION_DOWN");
                        // getX/getY are relative to the logo, getRawX/getRawY to the screen; the
                        // raw point is the origin for the 15 px drag threshold.
                        orgX = (int) event.getX();
                        orgY = (int) event.getY();
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        offsetX = (int) event.getRawX() - orgX;
                        offsetY = (int) event.getRawY() - orgY;
                        // Each gesture starts as a tap until the threshold is passed.
                        isMoving = false;
                        view_out_circle.getBackground().setAlpha(255);
                        ra_logo.getBackground().setAlpha(255);
                        rl_inner.getBackground().setAlpha(255);
                        break;
                    case MotionEvent.ACTION_UP:
                        Log.d("TestFloat", "ACTION_UP");
                        if (isShowMenu) {
                            Log.d("TestFloat", "to_onclick");
                        } else {
                            // Snapping after a drag: within 100 px of the left edge x becomes 0;
                            // within 100 px of the bottom y becomes screen_height -
                            // view_change_height (1920 - 60 = 1860); within 100 px of the right
                            // edge x becomes screen_width - view_change_height (1080 - 60 = 1020).
                            // The checks run in sequence, each with its own update call.
                            if (isMoving) {
                                logoFade();
                                if (nowX <= 100) {
                                    pop.update(0, nowY, -1, -1, true);
                                }
                                if (nowY >= screen_height - 100) {
                                    int y = (int) (screen_height - view_change_height);
                                    pop.update(nowX, y, -1, -1, true);
                                }
                                if (nowX >= screen_width - 100) {
                                    int x = (int) (screen_width - view_change_height);
                                    pop.update(x, nowY, -1, -1, true);
                                }
                            } else {
                                // Tap near the bottom: if the last move position lies below
                                // screen_height - collapsed size, the popup rises to screen_height
                                // - 1.5 x collapsed, e.g. 1920 - 90 = 1830, before the menu opens.
                                int ny = (int) (screen_height - view_change_height * 1.5);
                                if (nowY > (screen_height - view_change_height)) {
                                    pop.update(nowX, ny, -1, -1, true);
                                }
                                showMenu();
                                rl_inner.getBackground().setAlpha(255);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        Log.d("TestFloat", "orgX:" + orgX + " rowX:" + event.getRawX());
                        Log.d("TestFloat", "orgY:" + orgY + " rowY:" + event.getRawY());
                        offsetX = (int) event.getRawX() - orgX;
                        offsetY = (int) event.getRawY() - orgY;
                        nowX = (int) event.getRawX();
                        nowY = (int) event.getRawY();
                        int moveX = Math.abs(nowX - lastX);
                        int moveY = Math.abs(nowY - lastY);
                        // The first event past 15 px in either axis only flags the drag and hides
                        // the strip; the popup starts following from the next move event.
                        if (!isMoving && (moveX > 15 || moveY > 15) && !isShowMenu) {
                            isMoving = true;
                            view_long_bg.setVisibility(View.GONE);
                        } else if (isMoving) {

                            // Moves are applied only while raw Y stays inside the drag band and
                            // the menu is closed; events outside the band leave the popup where it
                            // is.
                            if (event.getRawY() > topLimit && event.getRawY() <= bottomLimit && !isShowMenu) {
                                pop.update(nowX, nowY, -1, -1, true);
                                isMoving = true;
                            }
                            rl_inner.getBackground().setAlpha(255);
                        }
                        break;
                    default:
                        break;
                }

            } catch (Exception e) {
                PaymentLog.getInstance().E("PaymentUsercenterControl", e);
            }
            // Returning false leaves the event unconsumed, so the logo's own click handling still
            // runs after this listener.
            return false;
        }

    }

    /**
     * Does nothing without a logged-in user; callers only reach it after checking the user's name
     * and password are non-blank.
     */
    private void loginOut() {
        final UserBean user = PaymentConstants.NOW_LOGIN_USER;
        if (user != null) {
            // UI work in both callbacks is posted to the main looper, so it runs on the UI thread
            // whichever thread delivers the result.
            AccountFactory.createFactory(context).loginOut(user.getName(), new ResponseCallBack() {

                @Override
                public void onSuccess(Object obj) {
                    try {
                        JSONObject loginoutJson = (JSONObject) obj;
                        String loginOutCode = loginoutJson.getString("loginOutCode");
                        // Only the exact code "success" counts; any other value shows the failure
                        // toast and restores the logo's opacity.
                        if (loginOutCode.equals("success")) {
                            // The global flag is set before the login screen is started.
                            PaymentConstants.MMY_IS_FLOAT_OPREATE = true;
                            Intent login_intent = new Intent(context, PaymentCenterLogin.class);
                            context.startActivity(login_intent);
                            new Handler(context.getMainLooper()).post(new Runnable() {

                                @Override
                                public void run() {
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                    logoFadeRightnow();
                                    Toast.makeText(context, "注销成功", Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            new Handler(context.getMainLooper()).post(new Runnable() {

                                @Override
                                public void run() {
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                    Toast.makeText(context, "注销失败,请检查网络稍后重试", Toast.LENGTH_SHORT).show();
                                    logoFade();
                                }
                            });

                        }
                        // The raw result JSON is passed to a registered PaymentListener for
                        // success and non-success codes alike; if parsing throws first, or onFail
                        // runs, no listener is notified.
                        if (PaymentListener.getListener() != null) {
                            PaymentListener.getListener().pushLoginOutListener(loginoutJson.toString());
                        }
                    } catch (Exception e) {
                        // A missing "loginOutCode" key or a result that is not a JSONObject ends
                        // here with the failure toast.
                        PaymentLog.getInstance().E("PaymentCenter", e);
                        new Handler(context.getMainLooper()).post(new Runnable() {

                            @Override
                            public void run() {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                Toast.makeText(context, "注销失败,请检查网络稍后重试", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }

                @Override
                public void onFail(Object obj) {
                    // Network or server failure: only the dialog and a toast are handled; the
                    // float state is left as it is.
                    new Handler(context.getMainLooper()).post(new Runnable() {

                        @Override
                        public void run() {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            Toast.makeText(context, "注销失败,请检查网络稍后重试", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
        }
    }

    /**
     * Dispatches by view identity; every branch that acts also closes the menu through showMenu,
     * which collapses it because changeBgImage is still true while the menu is open.
     */
    class MyOnClickListener implements View.OnClickListener {
        public void onClick(View v) {
            try {
                Log.d("TestFloat", "onClick");
                if (v == ra_ucenter) {
                    ra_ucenter.setPressed(true);
                    tv_ucenter.setClickable(true);
                    Log.d("TestFloat", "進入用戶中心");
                    UserBean user = PaymentConstants.NOW_LOGIN_USER;
                    // A user counts as logged in only with a non-null, non-blank name and
                    // password; otherwise the login screen opens with the "isFloatLogin" extra
                    // set.
                    if (user != null && user.getName() != null && user.getName().trim().length() > 0 && user.getPass() != null && user.getPass().trim().length() > 0) {
                        intent = new Intent(context, PaymentCenterMain.class);
                    } else {
                        intent = new Intent(context, PaymentCenterLogin.class);
                        intent.putExtra("isFloatLogin", true);
                    }
                    if (handler == null) {
                        handler = new Handler(context.getMainLooper());
                    }
                    dialog = new MyProgressDialog(context);
                    dialog.setMessage("跳转到个人中心...");
                    dialog.show();
                    // The worker thread waits 500 ms and then posts the activity start to the
                    // main-looper handler, so the progress dialog is visible meanwhile and
                    // dismissed and cleared afterwards.
                    new Thread() {
                        public void run() {
                            try {
                                Thread.sleep(500);
                                handler.post(new Runnable() {
                                    public void run() {
                                        logoFadeRightnow();
                                        context.startActivity(intent);
                                        tv_ucenter.setClickable(false);
                                        if (dialog != null) {
                                            dialog.dismiss();
                                            dialog = null;
                                        }
                                    }
                                });
                            } catch (InterruptedException e) {

                            }
                        }

                    }.start();

                    // Runs right away, before the posted start, so the menu collapses while the
                    // dialog is up.
                    isShowMenu = false;
                    showMenu();
                } else if (v == ra_change_account) {
                    ra_change_account.setPressed(true);
                    tv_change_account.setClickable(true);
                    Log.d("TestFloat", "去切换账号");
                    UserBean user = PaymentConstants.NOW_LOGIN_USER;
                    // With credentials, the dialog shows until loginOut's callbacks dismiss it;
                    // without them the login screen opens directly.
                    if (user != null && user.getName() != null && user.getName().trim().length() > 0 && user.getPass() != null && user.getPass().trim().length() > 0) {
                        dialog = new MyProgressDialog(context);
                        dialog.setMessage("正在注销。。");
                        dialog.show();
                        loginOut();
                    } else {
                        Intent intent = new Intent(context, PaymentCenterLogin.class);
                        intent.putExtra("isFloatLogin", true);
                        context.startActivity(intent);
                    }

                    tv_change_account.setClickable(false);
                    isShowMenu = false;
                    showMenu();
                } else if (v == ra_logo) {
                    // Logo clicks act only while the menu is open; on a closed menu the touch
                    // listener's ACTION_UP has already started the expand.
                    if (isShowMenu) {
                        Log.d("TestFloat", "关闭选项");
                        isShowMenu = false;
                        showMenu();
                        logoFade();
                    }
                } else if (v == ra_luntan) {
                    PaymentLog.getInstance().d("暂时木有论坛相关");
                    isShowMenu = false;
                    showMenu();
                    logoFade();
                    gotoUrl(context, PaymentConstants.MMY_FORUM_URL);
                } else {
                    if (isShowMenu) {
                        isShowMenu = false;
                        showMenu();
                    }
                }
            } catch (Exception e) {
                PaymentLog.getInstance().E("PaymentUsercenterControl", e);
            }
        }
    }

    /**
     * 在内置浏览器中打开论坛网页
     */
    private void gotoUrl(Context ctx, String url) {
        try {
            // A null or blank URL shows a toast instead of starting the browser screen.
            if (url != null && url.trim().length() > 0) {
                Intent intent = new Intent(ctx, MiniBrowserActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("title", "游戏论坛");
                // The URL and a fixed title go to MiniBrowserActivity as extras; an exception from
                // starting it is logged and a toast is shown.
                ctx.startActivity(intent);
            } else {
                PaymentToast.ToastShort(ctx, "论坛链接为空.");
            }
        } catch (Exception e) {
            PaymentLog.getInstance().E("PaymentUsercenterContro", e);
            PaymentToast.ToastShort(ctx, "请检查是否已安装过浏览器app");
        }
    }

    /**
     * Sets all three backgrounds to full opacity, 255; logoFadeRightnow below does exactly the
     * same.
     */
    private void logoFade() {
        view_out_circle.getBackground().setAlpha(255);
        ra_logo.getBackground().setAlpha(255);
        rl_inner.getBackground().setAlpha(255);

    }

    private void logoFadeRightnow() {
        view_out_circle.getBackground().setAlpha(255);
        ra_logo.getBackground().setAlpha(255);
        rl_inner.getBackground().setAlpha(255);
    }

    private void changeBgScale(final boolean toBiger) {
        float fromX = -1;
        float toX = -1;
        float fromY = -1;
        float toY = -1;
        initHeight = 0;
        initWidth = 0;
        int duration = 0;
        if (toBiger) {
            initHeight = (int) (view_out_height * 1.15);
            initWidth = (int) (view_out_width * 1.15);
            fromX = 1.0f;
            toX = 1.15f;
            fromY = 1.0f;
            toY = 1.15f;
            duration = 50;
        } else {
            initHeight = (int) (view_out_height / 1.5);
            initWidth = (int) (view_out_width / 1.5);
            fromX = 1.0f;
            toX = 0.7f;
            fromY = 1.0f;
            toY = 0.7f;
            duration = 100;
        }
        view_out_circle.startAnimation(PaymentAnimation.getScaleShowAnimation(fromX, toX, fromY, toY, 0.5f, 0.5f, duration, new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                PaymentLog.getInstance().d("orgx:" + orgX + "     orgy:" + orgY);
                if (!toBiger) {
                    offsetX = (int) (offsetX - (view_change_width / 3));
                    offsetY = (int) (offsetY - (view_change_height / 3));
                } else {
                    offsetX = (int) (offsetX - (view_change_width * 2));
                    offsetY = (int) (offsetY - (view_change_height * 2));
                }
                RelativeLayout.LayoutParams out_params = (RelativeLayout.LayoutParams) view_out_circle.getLayoutParams();
                out_params.height = initHeight;
                out_params.width = initWidth;
                out_params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                view_out_circle.setLayoutParams(out_params);
            }
        }));


    }

}
