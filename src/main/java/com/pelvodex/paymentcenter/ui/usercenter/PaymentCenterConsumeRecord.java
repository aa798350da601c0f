/*
 * Shows the logged-in user's consumption records on two swipeable pages, one for the current week
 * and one for the current month. Each page is a pinned-header list that loads more records when
 * pulled. onCreate builds both pages inside a ScrollLayout tied to a two-entry TabLayout, then
 * requests the week data. Every request goes through initData, whose network callback appends
 * parsed records to that page's list and posts a message code to a main-looper Handler. The
 * Handler binds adapters, switches load-more on or off, shows empty or error tips, and starts the
 * first month request once the first week result arrives. Tab clicks and swipes both go through
 * select, so the tab highlight and the visible page stay in step.
 */
package com.pelvodex.paymentcenter.ui.usercenter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvodex.paymentcenter.business.ResponseCallBack;
import com.pelvodex.paymentcenter.business.factory.AccountFactory;
import com.pelvodex.paymentcenter.ui.usercenter.adapter.RecordAdapter;
import com.pelvodex.paymentcenter.ui.usercenter.adapter.SectionListAdapter;
import com.pelvodex.paymentcenter.ui.usercenter.view.PinnedHeaderListView;
import com.pelvodex.paymentcenter.ui.util.view.Loading;
import com.pelvodex.paymentcenter.ui.util.view.ScrollLayout;
import com.pelvodex.paymentcenter.ui.util.view.TabLayout;
import com.pelvodex.paymentcenter.util.Constants;
import com.pelvodex.paymentcenter.util.PaymentActivityManager;
import com.pelvodex.paymentcenter.util.PaymentConstants;
import com.pelvodex.paymentcenter.util.PaymentLog;
import com.pelvodex.paymentcenter.util.PaymentResourceFileUtil;
import com.pelvodex.paymentcenter.vo.ChargeInfoVo;
import com.pelvodex.paymentcenter.vo.SectionListItem;
import com.pelvodex.paymentcenter.vo.UserBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for the back button, touches on the scroll layout, week-list
 * load-more and page changes; the month list gets its own anonymous load-more listener inside the
 * Handler.
 */
public class PaymentCenterConsumeRecord extends Activity implements  View.OnClickListener,
        View.OnTouchListener, PinnedHeaderListView.ListViewListener,ScrollLayout.ZDYOnScreenChangeListener {
    /**
     * 周
     */
    private static final int GET_WEEK_DATA_SUCCESS=1;
    /**
     * Week codes 1 to 4 and month codes 11 to 14 go to the same Handler switch, so the two ranges
     * must not overlap.
     */
    private static final int LOAD_MORE_WEEK_DATA_SUC=2;
    private static final int LOAD_WEEK_DATA_FAIL=3;
    private static final int WEEK_DATA_NULL_FLAG=4;

    /**
     * 月
     */
    private static final int GET_MONTH_DATA_SUCCESS=11;
    private static final int LOAD_MORE_MONTH_DATA_SUC=12;
    private static final int LOAD_MONTH_DATA_FAIL=13;
    private static final int MONTH_DATA_NULL_FLAG=14;
    private Context context = null;
    private LinearLayout la_top = null;//顶部
    private TextView tv_charge_record_top = null;
    LinearLayout btnChargeRecordBack;
    private ScrollLayout scrollLayout = null;
    private TabLayout tb_charge_record = null;
    private List<String> list_tab = null;

    // 消费记录数据
    private RecordAdapter adapter;
    private SectionListAdapter sectionAdapter;
    private PinnedHeaderListView listViewWeek;
    /**
     * Week records pile up here across the first load and every load-more; each week adapter is
     * built over this same list.
     */
    List<SectionListItem> list = new ArrayList<SectionListItem>();
    /**
     * Starts at 0, so the first week request asks for records from index 0.
     */
    private int startIndex; //周数据开始下标
    private int offset=10; //周数据每次加载偏移量


    //handler处理
    private Handler myHandler;
    private Loading loadingWeek=null; //数据加载正在加载

    private TextView tv_tip_week=null; //无数据提示
    private ImageView img_tip_week=null;

    //月数据
    private RecordAdapter adapterMonth;
    private SectionListAdapter sectionAdapterMonth;
    private PinnedHeaderListView listViewMonth;
    /**
     * Month records pile up here the same way, kept apart from the week list so the two pages
     * never mix.
     */
    private List<SectionListItem> listMonth=new ArrayList<SectionListItem>();
    private int startIndexMonth; //月数据开始下标
    private int offsetMonth=10; //月数据每次加载偏移量
    private Loading loadingMonth=null; //数据加载正在加载

    private TextView tv_tip_month=null; //无数据提示
    private ImageView img_tip_month=null;
    /**
     * The count goes up on every week result. Only the value 0 triggers the month load.
     */
    private int isFirst; //周数据首次加载结束后只加载一次月数据

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView is called.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Must be set before setContentView below, because getViewId resolves layouts and ids
        // through this context.
        context = this;
        setContentView(getViewId("layout","paycenter_activity_charge_record"));
        // Registers the activity with the shared manager; onClick pops it from the same manager.
        PaymentActivityManager.getActivityManager().pushActivity(this);
        initUtil(); //初始化固定数据
        initview(); //初始化控件
        // Bound to the main looper, so a network callback can post from any thread while all view
        // changes run on the UI thread. It must exist before the initData call at the end of
        // onCreate, because the callback sends through myHandler.
        myHandler=new Handler(getMainLooper()){
            @Override
            public void handleMessage(final Message msg) {
                switch (msg.what) {
                    case GET_WEEK_DATA_SUCCESS:
                        adapter = new RecordAdapter(list);
                        sectionAdapter = new SectionListAdapter(getLayoutInflater(), adapter, Constants.CONSUME_RECORD_FLAG);
                        listViewWeek.setAdapter(sectionAdapter, 1);
                        listViewWeek.setOnScrollListener(sectionAdapter);
                        int listWeekId = getViewId("layout", "paycenter_list_section");
                        listViewWeek.setPinnedHeaderView(getLayoutInflater().inflate(listWeekId, listViewWeek,
                                false));
                        listViewWeek.setListViewListener(PaymentCenterConsumeRecord.this); // 监听
                        // The threshold of 10 matches the page size sent in the request: a first
                        // page of 7 records means nothing more to fetch, so pull-to-load stays
                        // off; a full page of 10 turns it on.
                        if (adapter.getCount() < 10) {
                            listViewWeek.setPullLoadEnable(false);
                        } else {
                            listViewWeek.setPullLoadEnable(true);
                        }
                        loadingWeek.setVisibility(View.GONE);

                        //加载月数据
                        initData(GET_MONTH_DATA_SUCCESS,"2");
                        isFirst++;
                        break;
                    case LOAD_MORE_WEEK_DATA_SUC:
                        adapter = new RecordAdapter(list);
                        // The adapter is rebuilt over the grown list so that adapter.getCount(),
                        // used in the check below and by onLoadMore for the next start index,
                        // counts every record loaded so far.
                        adapter.notifyDataSetChanged();
                        sectionAdapter = new SectionListAdapter(getLayoutInflater(), adapter, Constants.CONSUME_RECORD_FLAG);
                        listViewWeek.stopLoadMore();
                        loadingWeek.setVisibility(View.GONE);
                        // A count that is not a multiple of the page size means the last page came
                        // back short: 10 plus 5 gives 15, 15 % 10 is 5, so loading stops; 20 % 10
                        // is 0, so pulling can ask again.
                        if (list.size() > 0 && (adapter.getCount() % offset != 0)) {
                            listViewWeek.setPullLoadEnable(false);
                        }
                        break;
                    case LOAD_WEEK_DATA_FAIL:
                        tv_tip_week.setVisibility(View.VISIBLE);
                        img_tip_week.setVisibility(View.VISIBLE);
                        tv_tip_week.setText("数据加载错误!");
                        listViewWeek.stopLoadMore();
                        loadingWeek.setVisibility(View.GONE);
                        // isFirst counts week results. A failed or empty first week load never
                        // reaches GET_WEEK_DATA_SUCCESS, which is what normally chains the month
                        // request, so the month data is requested here, but only if no week result
                        // came before.
                        if (isFirst == 0) {
                            initData(GET_MONTH_DATA_SUCCESS,"2");
                        }
                        isFirst++;
                        break;
                    // Posted when the service hands the callback a null object, whether from the
                    // first request or from a load-more.
                    case WEEK_DATA_NULL_FLAG:
                        loadingWeek.setVisibility(View.GONE);
                        listViewWeek.stopLoadMore();
                        if (list == null || list.size() <= 0) { //无数据提示没消费过
                            tv_tip_week.setVisibility(View.VISIBLE);
                            img_tip_week.setVisibility(View.VISIBLE);
                            tv_tip_week.setText("这段时间还没有消费过哦~");
                        }
                        //已有数据时空页表示没有更多数据了
                        if (list.size() > 0) {
                            //停止加载
                            listViewWeek.setPullLoadEnable(false);
                        }
                        if (isFirst == 0) {
                            initData(GET_MONTH_DATA_SUCCESS,"2");
                        }
                        isFirst++;
                        break;
                    case GET_MONTH_DATA_SUCCESS:
                        //绑定适配器
                        adapterMonth=new RecordAdapter(listMonth);
                        sectionAdapterMonth=new SectionListAdapter(getLayoutInflater(), adapterMonth,Constants.CONSUME_RECORD_FLAG);
                        listViewMonth.setAdapter(sectionAdapterMonth,1);
                        listViewMonth.setOnScrollListener(sectionAdapterMonth);
                        int listMonthId = getViewId("layout", "paycenter_list_section");
                        listViewMonth.setPinnedHeaderView(getLayoutInflater().inflate(listMonthId, listViewMonth,
                                false));
                        // Month paging works like the week onLoadMore: with 10 records shown, the
                        // next request asks for start "10" and offset "10".
                        listViewMonth.setListViewListener(new PinnedHeaderListView.ListViewListener() {
                            @Override
                            public void onLoadMore() {
                                startIndexMonth = adapterMonth.getCount();
                                offsetMonth = 10;
                                initData(LOAD_MORE_MONTH_DATA_SUC,"2");
                            }
                        }); // 监听
                        // Same full-page rule as the week list: fewer than 10 month records on the
                        // first load switches pull-to-load off.
                        if (adapterMonth.getCount() < 10) {
                            listViewMonth.setPullLoadEnable(false);
                        } else {
                            listViewMonth.setPullLoadEnable(true);
                        }
                        loadingMonth.setVisibility(View.GONE);
                        break;
                    case LOAD_MORE_MONTH_DATA_SUC:
                        //绑定适配器
                        adapterMonth=new RecordAdapter(listMonth);
                        adapterMonth.notifyDataSetChanged();
                        sectionAdapterMonth=new SectionListAdapter(getLayoutInflater(), adapterMonth,Constants.CONSUME_RECORD_FLAG);
                        listViewMonth.stopLoadMore();
                        loadingMonth.setVisibility(View.GONE);
                        // Same short-page rule as the week list, using offsetMonth as the page
                        // size.
                        if (listMonth.size() > 0 && (adapterMonth.getCount() % offsetMonth != 0)) {
                            //停止加载
                            listViewMonth.setPullLoadEnable(false);
                        }
                        break;
                    // A month failure only shows the tip; it does not change isFirst and does not
                    // retry.
                    case LOAD_MONTH_DATA_FAIL:
                        tv_tip_month.setVisibility(View.VISIBLE);
                        img_tip_month.setVisibility(View.VISIBLE);
                        tv_tip_month.setText("数据加载错误!");
                        listViewMonth.stopLoadMore();
                        loadingMonth.setVisibility(View.GONE);
                        break;
                    case MONTH_DATA_NULL_FLAG:
                        //本月内没有消费
                        loadingMonth.setVisibility(View.GONE);
                        listViewMonth.stopLoadMore();
                        if (listMonth == null || listMonth.size() <= 0) { //无数据提示没消费过
                            tv_tip_month.setVisibility(View.VISIBLE);
                            img_tip_month.setVisibility(View.VISIBLE);
                            tv_tip_month.setText("这段时间还没有消费过哦~");
                        }
                        //已有数据时空页表示没有更多数据了
                        if (listMonth.size() > 0) {
                            //停止加载
                            listViewMonth.setPullLoadEnable(false);
                        }
                        break;
                    default:
                        super.handleMessage(msg);
                        break;
                }
            }
        };
        initData(GET_WEEK_DATA_SUCCESS,"1");//加载周数据
    }
    /**
     * 数据源
     */
    private void initUtil(){
        // The label order must match the order pages are added to scrollLayout in initview: index
        // 0 is the week page, index 1 the month page.
        list_tab = new ArrayList<String>();
        list_tab.add("本周内");
        list_tab.add("本月内");
    }

    /**
     * Depends on setContentView having run, since every view here is found in the inflated layout;
     * setListener at the end needs the tab layout from initTabView and the scroll layout found
     * here.
     */
    private synchronized void initview() {
        //顶部
        initTopView();
        //tab
        initTabView();
        //关闭按钮
        btnChargeRecordBack=(LinearLayout)findViewById(getViewId("id","la_top_title"));
        btnChargeRecordBack.setOnClickListener(this);
        //内容
        LayoutInflater inflater = (LayoutInflater) context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        scrollLayout = (ScrollLayout) findViewById(getViewId("id", "sl_charge_record"));

        //周
        int layoutChargeWeekId = getViewId("layout","paycenter_charge_record_week");
        // Inflated without a parent and then added, so this page becomes screen 0 of scrollLayout;
        // the month page added next becomes screen 1.
        View v_charge_week = inflater.inflate(layoutChargeWeekId, null);
        scrollLayout.addView(v_charge_week);
        listViewWeek = (PinnedHeaderListView)v_charge_week.findViewById(getViewId("id", "section_list_view"));
        //数据加载时
        int loadWeekId = getViewId("id","loading_wait");
        // Both pages use the same id names for loading, tip text and no-data image, but each
        // lookup runs inside its own inflated page, so week and month get separate widgets.
        loadingWeek = (Loading)v_charge_week.findViewById(loadWeekId);
        //数据提示
        int tv_tip_id = getViewId("id","tv_tip");
        tv_tip_week = (TextView)v_charge_week.findViewById(tv_tip_id);
        img_tip_week = (ImageView)v_charge_week.findViewById(getViewId("id","img_no_data"));

        //月
        int layoutChargeMonthId = getViewId("layout","paycenter_charge_record_month");
        View v_charge_month = inflater.inflate(layoutChargeMonthId, null);
        scrollLayout.addView(v_charge_month);
        int listViewMonthId = getViewId("id", "section_list_view_month");
        listViewMonth = (PinnedHeaderListView)v_charge_month.findViewById(listViewMonthId);
        //数据加载时
        int loadMonthId = getViewId("id","loading_wait");
        loadingMonth = (Loading)v_charge_month.findViewById(loadMonthId);
        //数据提示
        int tv_tip_month_id = getViewId("id","tv_tip");
        tv_tip_month = (TextView)v_charge_month.findViewById(tv_tip_month_id);
        img_tip_month = (ImageView)v_charge_month.findViewById(getViewId("id","img_no_data"));

        //事件监听
        setListener();

    }

    /**
     * 顶部
     */
    private void initTopView() {
        // The title bar is looked up first because the title text view is searched inside it.
        la_top = (LinearLayout)findViewById(PaymentResourceFileUtil.GetXML(context, "id",
                "la_usercenter_title"));
        tv_charge_record_top = (TextView)la_top.findViewById(PaymentResourceFileUtil.GetXML(context,
                "id", "tv_top_title"));
        tv_charge_record_top.setText("消费记录");
    }

    /**
     * 初始化tab
     */
    private void initTabView() {
        View view = findViewById(getViewId("id","tab_charge_record"));
        int selectedTextColor =context.getResources()
                .getColor(PaymentResourceFileUtil.GetXML(context,"color", "paycenter_big_black"));
        // The selected background is resolved with getIdentifier, while the colors go through
        // GetXML and then Resources.getColor.
        int selectedBackground = PaymentResourceFileUtil.getIdentifier(context,"drawable",
                "pay_tab_pressed");
        int defaultTextColor = context.getResources().
                getColor(PaymentResourceFileUtil.GetXML(context,"color", "paycenter_dark_gray_text"));
        tb_charge_record=new TabLayout(context,view,list_tab,defaultTextColor,
                selectedTextColor, selectedBackground, Constants.TAB_NO_PAY_FLAG);
        // Tab 0, the week page, is highlighted at start.
        tb_charge_record.setSeletc(0);
    }

    /**
     * 设置监听
     */
    private void setListener(){
        //tab点击
        tb_charge_record.setOnClickListener(new MyTabOnClickListener());
        //滑动手势切换页面
        scrollLayout.setOnScreenChangeListener(this);
        scrollLayout.setOnTouchListener(this);
    }
    //tab监听事件
    private final class MyTabOnClickListener implements TabLayout.OnClickListener {
        @Override
        public void onClick(final int position, View v) {
            select(position);
        }
    }

    /**
     * tab选择事件处理
     *
     * @param position
     */
    public void select(int position) {
        tb_charge_record.setSeletc(position);
        // Snaps only when the requested position differs from the current screen, so a tab click
        // moves the page, while a position that already matches only updates the highlight.
        if (position != scrollLayout.getCurScreen()) {
            scrollLayout.snapToScreen(position);
            PaymentLog.getInstance().d("position : "+position);
        }
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the touch unconsumed, so ScrollLayout still handles swipes
        // itself.
        return false;
    }

    @Override
    public void OnScreenChange(int curScreen, int direction, Boolean fullScreen, int lastScreen) {
        // A swipe to another page is routed through select so the tab highlight follows the page.
        this.select(curScreen);
    }

    /**
     * 加载更多
     */
    @Override
    public void onLoadMore() {
        // The next week page starts where the loaded records end: with 10 records shown, the
        // request carries start "10" and offset "10".
        startIndex = adapter.getCount();
        offset=10;
        initData(LOAD_MORE_WEEK_DATA_SUC,"1");
    }

    /**
     * 获得消费记录数据，monthFlag为"1"时加载周数据，否则加载月数据
     */
    private void initData(final int flag,final String monthFlag) {
        // NOW_LOGIN_USER must be set before any request; if it is null, user.getUid() throws a
        // NullPointerException.
        UserBean user= PaymentConstants.NOW_LOGIN_USER;
        String start = String.valueOf(startIndex);
        // This local String hides the int field of the same name; only the field holds the week
        // page size.
        String offset = String.valueOf(this.offset);
        // Any monthFlag other than "1" uses the month paging fields and the month list.
        if (!monthFlag.equals("1")) {
            start = String.valueOf(startIndexMonth);
            offset = String.valueOf(offsetMonth);
        }
        AccountFactory.createFactory(context).getPayRecord(user.getUid(),monthFlag,start,offset,
                new ResponseCallBack() {
            @Override
            public void onSuccess(final Object obj) {
                // A null object counts as no data, not as an error, so the page shows the empty
                // tip instead of the error tip.
                if (obj == null) {
                    if(monthFlag.equals("1")){
                        myHandler.sendEmptyMessage(WEEK_DATA_NULL_FLAG);
                    }else{
                        myHandler.sendEmptyMessage(MONTH_DATA_NULL_FLAG);
                    }
                } else {
                    JSONObject object = (JSONObject) obj;
                    try {
                        // Expects a "result" array whose items hold YEAR, MONTH, DAY, TIME and
                        // orderid, plus a nested "mobileinfo" object with "money" and an optional
                        // "productName".
                        JSONArray jsonArray = object.getJSONArray("result");
                        int count = jsonArray.length();
                        for (int i = 0; i < count; i++) {
                            JSONObject jsonItem = (JSONObject)jsonArray.get(i);
                            JSONObject jsonMobile = jsonItem.getJSONObject("mobileinfo");
                            String year = jsonItem.getString("YEAR");
                            ChargeInfoVo tmpVo= new ChargeInfoVo();
                            tmpVo.setSummary(jsonMobile.getString("money"));
                            // The date is built as MONTH plus "-" plus DAY, so MONTH "3" and DAY
                            // "7" give "3-7"; the year goes into the header instead.
                            tmpVo.setChargeDate(jsonItem.getString("MONTH")+"-"+jsonItem.getString("DAY"));
                            tmpVo.setHeaderText(year);
                            tmpVo.setOrderNo(jsonItem.getString("orderid"));
                            if (jsonMobile.has("productName")) {
                                tmpVo.setChargeMode(jsonMobile.getString("productName"));
                            }
                            tmpVo.setTime(jsonItem.getString("TIME"));
                            // Each item is keyed by its YEAR string, which the section adapter
                            // uses to group rows under pinned year headers.
                            SectionListItem vo=new SectionListItem(tmpVo, year);
                            if(monthFlag.equals("1")){
                                list.add(vo);
                            }else{
                                listMonth.add(vo);
                            }
                        }
                        // The caller's message code is posted only after every item in the array
                        // has been parsed and added.
                        myHandler.sendEmptyMessage(flag);
                    } catch (JSONException e) {
                        // Items added before the entry that failed to parse stay in the list; only
                        // the failure code is posted.
                        if(monthFlag.equals("1")){
                            myHandler.sendEmptyMessage(LOAD_WEEK_DATA_FAIL);
                        }else{
                            myHandler.sendEmptyMessage(LOAD_MONTH_DATA_FAIL);
                        }
                        e.printStackTrace();
                    }
                }
            }
            @Override
            public void onFail(final Object obj) {
                // A failed request posts the failure code for whichever page made it, which for
                // the week page may also start the first month load.
                if(monthFlag.equals("1")){
                    myHandler.sendEmptyMessage(LOAD_WEEK_DATA_FAIL);
                }else{
                    myHandler.sendEmptyMessage(LOAD_MONTH_DATA_FAIL);
                }
            }
        });
    }

    /**
     * Resources are resolved by type and name at runtime through PaymentResourceFileUtil rather
     * than through generated constants.
     */
    private int getViewId(final String fileType, final String fileName) {
        return PaymentResourceFileUtil.GetXML(context, fileType, fileName);
    }

    @Override
    public void onClick(View v) {
        // Only the title-bar back layout is handled; popping the activity from the manager matches
        // the push in onCreate.
        if (v == btnChargeRecordBack) {
            PaymentActivityManager.getActivityManager().popActivity(this);
        }
    }
}
