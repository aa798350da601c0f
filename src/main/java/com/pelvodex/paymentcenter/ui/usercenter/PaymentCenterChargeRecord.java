/*
 * Shows the logged-in user's charge records on two swipeable pages, one for the current week and
 * one for the current month, each a paged list whose rows are grouped under pinned year headers.
 * initData asks AccountFactory for one page and parses the JSON "result" array into
 * SectionListItem rows. It appends them to list or listMonth and posts a flag to myHandler, which
 * on the main thread builds adapters, switches pull-to-load-more and shows the loading, error or
 * empty tips. The first week response starts the first month load, so the two initial requests run
 * one after the other. Tab clicks and page swipes both go through select, which keeps the
 * highlighted tab and the visible page in step.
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
 * The week list's load-more reaches onLoadMore through the ListViewListener interface, while the
 * month list gets its own anonymous listener in the GET_MONTH_DATA_SUCCESS case.
 */
public class PaymentCenterChargeRecord extends Activity implements View.OnClickListener,View.OnTouchListener, PinnedHeaderListView.ListViewListener,ScrollLayout.ZDYOnScreenChangeListener{
    private Context context = null;
    private LinearLayout la_top = null;
    private TextView tv_charge_record_top = null;
    private ScrollLayout scrollLayout = null;

    private TabLayout tb_charge_record = null;
    private List<String> list_tab = null;
    /**
     * The week codes (1 to 4) and month codes (11 to 14) never overlap, so one switch in myHandler
     * can route every response from initData to the right list.
     */
    private static final int GET_WEEK_DATA_SUCCESS = 1;
    private static final int LOAD_MORE_WEEK_DATA_SUC = 2;
    private static final int LOAD_WEEK_DATA_FAIL = 3;
    private static final int WEEK_DATA_NULL_FLAG = 4;

    private static final int GET_MONTH_DATA_SUCCESS = 11;
    private static final int LOAD_MORE_MONTH_DATA_SUC = 12;
    private static final int LOAD_MONTH_DATA_FAIL = 13;
    private static final int MONTH_DATA_NULL_FLAG = 14;

    private RecordAdapter adapter;
    private SectionListAdapter sectionAdapter;
    private RecordAdapter adapterMonth;
    private SectionListAdapter sectionAdapterMonth;
    private PinnedHeaderListView listViewWeek;
    private PinnedHeaderListView listViewMonth;
    private Handler myHandler;
    /**
     * Holds the week rows from every page loaded so far; pages are only appended and nothing here
     * clears the list, so each adapter rebuilt over it sees the full set.
     */
    List<SectionListItem> list = new ArrayList<SectionListItem>();
    /**
     * Offset of the next week page; it starts at 0 and onLoadMore sets it to the number of rows
     * already shown.
     */
    private int startIndex;
    /**
     * Week page size sent with each request, and also the divisor used to decide whether another
     * page can exist.
     */
    private int offset= 10;
    private Loading loadingWeek=null;
    private  TextView tv_tip_week = null;
    private ImageView img_tip_week= null;

    private int startIndexMonth;
    private List<SectionListItem> listMonth = new ArrayList<SectionListItem>();
    private int offsetMonth= 10;
    private Loading loadingMonth=null;
    private  TextView tv_tip_month = null;
    private ImageView img_tip_month= null;
    /**
     * Counts handled week responses; the failure and empty cases start the month load only while
     * it is still 0, that is, for the first week response.
     */
    private int isFirst;
    LinearLayout btnChargeRecordBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        context=this;
        // Layouts and ids are resolved by name at runtime through PaymentResourceFileUtil rather
        // than through generated R constants.
        setContentView(getViewId("layout", "paycenter_activity_charge_record"));
        // Registered with PaymentActivityManager so the back button in onClick can pop this
        // activity from the same manager.
        PaymentActivityManager.getActivityManager().pushActivity(this);
        // initUtil must run before initview, since initTabView hands list_tab to the TabLayout.
        initUtil();
        initview();
        // Bound to the main looper, so whatever thread the getChargeRecord callback runs on, every
        // view change below happens on the UI thread.
        myHandler = new Handler(getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {
                    case GET_WEEK_DATA_SUCCESS:
                        adapter = new RecordAdapter(list);
                        sectionAdapter = new SectionListAdapter(PaymentCenterChargeRecord.this.getLayoutInflater(),
                                adapter, Constants.CHARGE_RECORD_FLAG);
                        listViewWeek.setAdapter(sectionAdapter, 1);
                        listViewWeek.setOnScrollListener(sectionAdapter);
                        int listWeekId = getViewId("layout","paycenter_list_section");
                        listViewWeek.setPinnedHeaderView(getLayoutInflater().inflate(listWeekId,
                                listViewWeek, false));
                        listViewWeek.setListViewListener(PaymentCenterChargeRecord.this);
                        // A first page shorter than 10 rows means the server has nothing more; for
                        // example, 7 rows turn pull-up loading off.
                        if(adapter.getCount()<10)
                            listViewWeek.setPullLoadEnable(false);
                        loadingWeek.setVisibility(View.GONE);
                        // Starts the first month request only after the week list is set up, which
                        // chains the two initial loads.
                        initData(GET_MONTH_DATA_SUCCESS,"2");
                        isFirst++;
                        break;
                    case LOAD_MORE_WEEK_DATA_SUC:
                        adapter = new RecordAdapter(list);
                        sectionAdapter = new SectionListAdapter(getLayoutInflater(),
                                adapter, Constants.CHARGE_RECORD_FLAG);
                        adapter.notifyDataSetChanged();
                        listViewWeek.stopLoadMore();
                        // A partial last page ends paging: 23 loaded rows give 23 % 10 = 3, so
                        // loading is disabled, while 20 rows give 0 and loading stays on until a
                        // later empty page arrives as WEEK_DATA_NULL_FLAG.
                        if(list.size()>0&&adapter.getCount() % offset!=0){
                            listViewWeek.setPullLoadEnable(false);
                        }
                        break;
                    case LOAD_WEEK_DATA_FAIL:
                        tv_tip_week.setVisibility(View.VISIBLE);
                        img_tip_week.setVisibility(View.VISIBLE);
                        tv_tip_week.setText("数据加载错误!");
                        listViewWeek.stopLoadMore();
                        loadingWeek.setVisibility(View.GONE);
                        // A failed first week load must still start the month load, otherwise the
                        // month page would keep its loading view forever.
                        if(isFirst == 0)
                            initData(GET_MONTH_DATA_SUCCESS,"2");
                        isFirst++;
                        break;
                    case WEEK_DATA_NULL_FLAG:
                        loadingWeek.setVisibility(View.GONE);
                        listViewWeek.stopLoadMore();
                        // The tip appears only when no week row has ever loaded; an empty later
                        // page leaves the rows already shown in place.
                        if(list==null||list.size()<=0){
                            tv_tip_week.setVisibility(View.VISIBLE);
                            img_tip_week.setVisibility(View.VISIBLE);
                            tv_tip_week.setText("这段时间还没有冲过值哦~");
                        }
                        // After loaded rows, an empty page means there is nothing more to pull.
                        if(list.size()>0){
                            listViewWeek.setPullLoadEnable(false);
                        }
                        if(isFirst == 0)
                            initData(GET_MONTH_DATA_SUCCESS,"2");
                        isFirst++;
                        break;
                    case GET_MONTH_DATA_SUCCESS:
                        adapterMonth = new RecordAdapter(listMonth);
                        sectionAdapterMonth = new SectionListAdapter(PaymentCenterChargeRecord.this.getLayoutInflater(),
                                adapterMonth, Constants.CHARGE_RECORD_FLAG);
                        listViewMonth.setAdapter(sectionAdapterMonth, 1);
                        listViewMonth.setOnScrollListener(sectionAdapterMonth);
                        int listMonthId = getViewId("layout","paycenter_list_section");
                        listViewMonth.setPinnedHeaderView(getLayoutInflater().inflate(listMonthId,
                                listViewMonth, false));

                        // The month list gets its own listener because the activity's onLoadMore
                        // is tied to the week fields.
                        listViewMonth.setListViewListener(new PinnedHeaderListView.ListViewListener() {
                            @Override
                            public void onLoadMore() {
                                // The next month page starts after the rows already shown; for
                                // example, 10 loaded rows make the next request start at 10.
                                startIndexMonth=adapterMonth.getCount();
                                /**
                                 * 1本周，2本月
                                 */
                                initData(LOAD_MORE_MONTH_DATA_SUC, "2");
                            }
                        });

                        // Unlike the week case, loading is also switched on explicitly when a full
                        // first page arrives.
                        if(adapterMonth.getCount()<offsetMonth)
                            listViewMonth.setPullLoadEnable(false);
                        else
                            listViewMonth.setPullLoadEnable(true);
                        loadingMonth.setVisibility(View.GONE);
                        break;
                    case LOAD_MORE_MONTH_DATA_SUC:
                        adapterMonth = new RecordAdapter(listMonth);
                        adapterMonth.notifyDataSetChanged();
                        sectionAdapterMonth = new SectionListAdapter(getLayoutInflater(),
                                adapterMonth,  Constants.CHARGE_RECORD_FLAG);
                        // Uses the same partial-page rule as the week list, with offsetMonth as
                        // the page size.
                        if(listMonth.size()>0&&adapterMonth.getCount() % offsetMonth!=0){
                            listViewMonth.setPullLoadEnable(false);
                        }
                        listViewMonth.stopLoadMore();
                        break;
                    case LOAD_MONTH_DATA_FAIL:
                        tv_tip_month.setVisibility(View.VISIBLE);
                        img_tip_month.setVisibility(View.VISIBLE);
                        tv_tip_month.setText("数据加载错误!");
                        listViewMonth.stopLoadMore();
                        loadingMonth.setVisibility(View.GONE);
                        // A month failure ends the chain; no further request is started from here.
                        break;
                    case MONTH_DATA_NULL_FLAG:
                        loadingMonth.setVisibility(View.GONE);
                        listViewMonth.stopLoadMore();
                        if(listMonth==null||listMonth.size()<=0){
                            tv_tip_month.setVisibility(View.VISIBLE);
                            img_tip_month.setVisibility(View.VISIBLE);
                            tv_tip_month.setText("这段时间还没有冲过值哦~");
                        }
                        if(listMonth.size()>0){
                            listViewMonth.setPullLoadEnable(false);
                        }
                        break;
                    default:
                        super.handleMessage(msg);
                        break;
                }
            }
        };
        // The first request uses flag GET_WEEK_DATA_SUCCESS. Only the week list is
        // requested here. The month request is started from the week handler cases, so the two
        // first loads run one after the other.
        initData(GET_WEEK_DATA_SUCCESS,"1");
    }

    /**
     * The label order must match the page order: index 0 is the week page and index 1 the month
     * page.
     */
    private void initUtil(){
        list_tab = new ArrayList<String>();
        list_tab.add("本周内");
        list_tab.add("本月内");
    }

    private void  initview(){

        initTopView();
        initTabView();

        btnChargeRecordBack = (LinearLayout) this.findViewById(getViewId("id", "la_top_title"));
        btnChargeRecordBack.setOnClickListener(this);
        // The pages are inflated without a parent and then added to scrollLayout, which takes
        // ownership of them.
        LayoutInflater inflater = (LayoutInflater) context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        scrollLayout = (ScrollLayout) this.findViewById(getViewId("id", "sl_charge_record"));

        int layoutChargeWeekId = getViewId("layout","paycenter_charge_record_week");
        View v_charge_week = inflater.inflate(layoutChargeWeekId, null);
        // The order of addView sets the screen index: week is screen 0 and month is screen 1,
        // matching the tab positions used by select.
        scrollLayout.addView(v_charge_week);
        listViewWeek = (PinnedHeaderListView) v_charge_week.findViewById(getViewId("id","section_list_view"));
        int loadWeekId = getViewId("id","loading_wait");
        loadingWeek = (Loading) v_charge_week.findViewById(loadWeekId);
        int tv_tip_id = getViewId("id","tv_tip");
        tv_tip_week = (TextView) v_charge_week.findViewById(tv_tip_id);
        img_tip_week = (ImageView) v_charge_week.findViewById(getViewId("id","img_no_data"));

        int layoutChargeMonthId = getViewId("layout","paycenter_charge_record_month");
        View v_charge_month =inflater.inflate(layoutChargeMonthId, null);
        scrollLayout.addView(v_charge_month);
        int listViewMonthId = getViewId("id","section_list_view_month");
        listViewMonth = (PinnedHeaderListView) v_charge_month.findViewById(listViewMonthId);
        // Both page layouts use the same id names, but each lookup runs inside its own inflated
        // view, so week and month get separate widgets.
        int loadMonthId = getViewId("id","loading_wait");
        loadingMonth = (Loading) v_charge_month.findViewById(loadMonthId);
        int tv_tip_month_id = getViewId("id","tv_tip");
        tv_tip_month = (TextView) v_charge_month.findViewById(tv_tip_month_id);
        img_tip_month = (ImageView) v_charge_month.findViewById(getViewId("id","img_no_data"));
        // Runs last because it needs both tb_charge_record and scrollLayout to exist already.
        setListener();
    }

    private void initTopView(){
        la_top = (LinearLayout) findViewById(PaymentResourceFileUtil.GetXML(context,"id","la_usercenter_title"));
        tv_charge_record_top = (TextView) la_top.findViewById(PaymentResourceFileUtil.GetXML(context,"id","tv_top_title"));
        tv_charge_record_top.setText("充值记录");
    }

    private void initTabView(){
        View view = this.findViewById(getViewId("id", "tab_charge_record"));

        int selectedTextColor = context.getResources().
                getColor(PaymentResourceFileUtil.GetXML(context,"color","paycenter_big_black"));

        int selectedBackground = PaymentResourceFileUtil.getIdentifier(context,"drawable","pay_tab_pressed");
        int defaultTextColor = context.getResources().
                getColor(PaymentResourceFileUtil.GetXML(context,"color","paycenter_dark_gray_text"));

        tb_charge_record = new TabLayout(
                context, view, list_tab, defaultTextColor,
                selectedTextColor, selectedBackground, Constants.TAB_NO_PAY_FLAG);

        // Highlights the week tab to match screen 0, which scrollLayout shows first.
        tb_charge_record.setSeletc(0);
    }

    /**
     * 给页卡添加监听滑动监听
     */
    private void setListener() {
        tb_charge_record.setOnClickListener(new MyTabOnClickListener());
        scrollLayout.setOnScreenChangeListener(this);
        scrollLayout.setOnTouchListener(this);
    }

    /**
     * Tab clicks and screen changes both land here; the tab highlight is always updated, but
     * snapToScreen is skipped when the requested page is already current.
     */
    public void select(int position) {
        tb_charge_record.setSeletc(position);
        if (position != scrollLayout.getCurScreen()) {
            scrollLayout.snapToScreen(position);
            PaymentLog.getInstance().d("position : " + position);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the touch unconsumed, so ScrollLayout still handles its own
        // swipe.
        return false;
    }

    @Override
    public void OnScreenChange(int curScreen, int direction, Boolean fullScreen, int lastScreen) {
        select(curScreen);
    }

    private final class MyTabOnClickListener implements TabLayout.OnClickListener{
        @Override
        public void onClick(int position,View v) {
            select(position);
        }
    }

    /**
     * 加载更多
     */
    @Override
    public void onLoadMore() {
        // The next week page starts after the rows already shown; for example, 20 loaded rows give
        // startIndex 20 with a page size of 10.
        startIndex=adapter.getCount();
        offset = 10;
        /**
         * 1本周，2本月
         */
        initData(LOAD_MORE_WEEK_DATA_SUC, "1");
    }

    /**
     * monthFlag "1" picks the week index, page size and list; any other value picks the month
     * ones. The local offset hides the field of the same name. flag is sent only after a response
     * parses; a null response sends the matching NULL flag, and a JSONException or onFail sends
     * the matching FAIL flag.
     */
    private synchronized void initData(final int flag, final String monthFlag){
        // The current user is read once per request, and its uid identifies whose records are
        // fetched.
        final UserBean user = PaymentConstants.NOW_LOGIN_USER;
        String start = String.valueOf(startIndex);
        String offset = String.valueOf(this.offset);
        if(!monthFlag.equals("1")){
            start = String.valueOf(startIndexMonth);
            offset = String.valueOf(offsetMonth);
        }
        AccountFactory.createFactory(context).getChargeRecord(user.getUid(),monthFlag,start,offset, new ResponseCallBack() {
                    @Override
                    public void onSuccess(Object obj) {
                        // A null result is treated as "no rows", not as an error, so the handler
                        // shows the empty tip instead of the error tip.
                        if(obj == null){
                            if(monthFlag.equals("1")){
                                myHandler.sendEmptyMessage(WEEK_DATA_NULL_FLAG);
                            }else{
                                myHandler.sendEmptyMessage(MONTH_DATA_NULL_FLAG);
                            }
                        }else
                        {
                            JSONObject object = (JSONObject) obj;
                            try {
                                JSONArray jsonArray = object.getJSONArray("result");
                                int count = jsonArray.length();
                                // Each item must carry YEAR, money, MONTH, DAY, orderid, payname
                                // and TIME. A missing key throws JSONException and the FAIL flag
                                // is sent, but rows appended before that item stay in the list.
                                for (int i = 0; i < count; i++) {

                                    JSONObject jsonItem = (JSONObject)jsonArray.get(i);
                                    String year =  jsonItem.getString("YEAR");
                                    ChargeInfoVo tmpVo = new ChargeInfoVo();

                                    tmpVo.setSummary(jsonItem.getString("money"));
                                    // The displayed date is built as month, dash, day; the year is
                                    // kept apart as the header.
                                    tmpVo.setChargeDate(jsonItem.getString("MONTH")+"-"+jsonItem.getString("DAY"));
                                    tmpVo.setHeaderText(year);
                                    tmpVo.setOrderNo(jsonItem.getString("orderid"));
                                    tmpVo.setChargeMode(jsonItem.getString("payname"));
                                    tmpVo.setTime(jsonItem.getString("TIME"));
                                    // The year is the section key, so rows are grouped under
                                    // pinned year headers.
                                    SectionListItem vo = new SectionListItem(tmpVo, year);

                                    if(monthFlag.equals("1")){
                                        list.add(vo);
                                    }else{
                                        listMonth.add(vo);
                                    }
                                }

                                // Also sent for an empty array; a first load then builds an
                                // adapter with 0 rows, and 0 < 10 turns pull-up loading off.
                                myHandler.sendEmptyMessage(flag);
                            } catch (JSONException e) {
                                if(monthFlag.equals("1")){
                                    myHandler.sendEmptyMessage(LOAD_WEEK_DATA_FAIL);
                                }else{
                                    myHandler.sendEmptyMessage(LOAD_MONTH_DATA_FAIL);
                                }
                                // The error is only printed; the user sees the FAIL tip sent just
                                // above.
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFail(Object obj) {
                        if(monthFlag.equals("1")){
                            myHandler.sendEmptyMessage(LOAD_WEEK_DATA_FAIL);
                        }else{
                            myHandler.sendEmptyMessage(LOAD_MONTH_DATA_FAIL);
                        }
                    }
                }
        );
    }

    /**
     * 获取资源id
     *
     * @param fileType   资源文件夹
     * @param fileName   资源文件名
     * @return 资源id
     */
    private int getViewId(String fileType, String fileName){
        // Every layout and id lookup in this activity resolves through here by resource type and
        // name.
        return PaymentResourceFileUtil.GetXML(context, fileType, fileName);
    }

    public void onClick(View v) {
        // Only the title area registered in initview is handled; popActivity removes this activity
        // through the same manager it was pushed to in onCreate.
        if (v == btnChargeRecordBack) {
            PaymentActivityManager.getActivityManager().popActivity(this);
        }
    }
}
