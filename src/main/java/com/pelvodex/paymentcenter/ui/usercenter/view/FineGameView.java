/*
 * A frame that inflates the recommended-game list and, during construction, asks the account layer
 * for page "1" of games. The response callback parses the JSON into GameInfoVo objects and passes
 * them, or a failure code, to a main-looper handler. That handler hides the loading view, appends
 * the games to the shared list and refreshes the adapter, or shows a tip instead. Each row binds
 * its game to a progress bar, its position and a download button, and a click on the button starts
 * a DevLoader with the adapter and the list view.
 */
package com.pelvodex.paymentcenter.ui.usercenter.view;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvodex.paymentcenter.business.ResponseCallBack;
import com.pelvodex.paymentcenter.business.factory.AccountFactory;
import com.pelvodex.paymentcenter.ui.util.view.Loading;
import com.pelvodex.paymentcenter.util.Constants;
import com.pelvodex.paymentcenter.util.DevLoader;
import com.pelvodex.paymentcenter.util.PaymentImageUtil;
import com.pelvodex.paymentcenter.util.PaymentLog;
import com.pelvodex.paymentcenter.util.PaymentResourceFileUtil;
import com.pelvodex.paymentcenter.util.PaymentServerInterface;
import com.pelvodex.paymentcenter.util.PaymentThreadPoolManager;
import com.pelvodex.paymentcenter.vo.GameInfoVo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户中心的"精品游戏"页：从服务器取推荐游戏列表，每行的下载按钮通过DevLoader下载安装
 */
public class FineGameView extends FrameLayout {

	/**
	 * These are the what codes sent from the callback to the handler; LOAD_FAIL covers a status
	 * other than "1", a JSON error and onFail alike.
	 */
	private static final int LOAD_SUCCESS = 1;
	private static final int LOAD_FAIL = 2;

	private Context context;
	private MyListView listView;
	private Loading loading;
	private TextView tv_tip;
	private final List<GameInfoVo> games = new ArrayList<GameInfoVo>();
	private FineGameAdapter adapter;
	private Handler handler;

	public FineGameView(Context context) {
		super(context);
		this.context = context;
		// The handler is bound to the main looper because the callback may arrive on another
		// thread, while views and the games list must only change on the UI thread.
		handler = new Handler(context.getMainLooper()) {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				// Loading is hidden on success and on failure alike.
				loading.setVisibility(View.GONE);
				if (msg.what == LOAD_SUCCESS) {
					// Results are appended, not replaced; since the constructor loads once, the
					// list holds that single page.
					games.addAll((List<GameInfoVo>) msg.obj);
					adapter.notifyDataSetChanged();
					// An empty result still counts as success, so the empty-list tip is shown
					// instead of the failure message.
					if (games.isEmpty()) {
						showTip("暂时没有推荐的游戏~");
					}
				} else {
					showTip("数据加载失败!");
				}
			}
		};

		View view = LayoutInflater.from(context).inflate(
				getViewId("layout", "paycenter_layout_fine_game"), null);
		addView(view, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		listView = (MyListView) view.findViewById(getViewId("id", "lv_fine_game_list"));
		loading = (Loading) view.findViewById(getViewId("id", "loading_wait"));
		tv_tip = (TextView) view.findViewById(getViewId("id", "tv_tip"));

		adapter = new FineGameAdapter();
		listView.setAdapter(adapter);
		// The load starts last, after the views and adapter are set, because the handler uses
		// loading, adapter and tv_tip.
		loadGames();
	}

	private void showTip(String tip) {
		tv_tip.setText(tip);
		tv_tip.setVisibility(View.VISIBLE);
	}

	/**
	 * 通过帐号层取推荐游戏第1页(接口名为PELVODEX_PAY_USER_FINE_GAME_URL)，回调得到服务器返回的JSONObject：
	 * {"status":"1","result":[{softID, appName, appUrl, softPack, appIconUrl, appSize, appIntroduction, downCounter}]}
	 */
	private void loadGames() {
		AccountFactory.createFactory(context).getFineGame(
				PaymentServerInterface.PELVODEX_PAY_USER_FINE_GAME_URL, null, "1",
				new ResponseCallBack() {
					@Override
					public void onSuccess(Object obj) {
						try {
							JSONObject json = (JSONObject) obj;
							// A missing status key makes getString throw, which also ends in
							// LOAD_FAIL through the catch.
							if (!"1".equals(json.getString("status"))) {
								handler.sendEmptyMessage(LOAD_FAIL);
								return;
							}
							JSONArray array = json.getJSONArray("result");
							List<GameInfoVo> list = new ArrayList<GameInfoVo>();
							for (int i = 0; i < array.length(); i++) {
								JSONObject item = array.getJSONObject(i);
								GameInfoVo vo = new GameInfoVo();
								// softID, appName, appUrl and softPack are required: if any item
								// lacks one, the whole page fails. The optional fields default to
								// a null icon URL (the icon is then skipped), "" for size and
								// intro, and 0 downloads.
								vo.setSoftID(item.getInt("softID"));
								vo.setAppName(item.getString("appName"));
								vo.setAppUrl(item.getString("appUrl"));
								vo.setSoftPack(item.getString("softPack"));
								vo.setAppIconUrl(item.optString("appIconUrl", null));
								vo.setAppSize(item.optString("appSize", ""));
								vo.setAppIntroduction(item.optString("appIntroduction", ""));
								vo.setDownCounter(item.optInt("downCounter"));
								list.add(vo);
							}
							// The list is built here and handed over as msg.obj, so games itself
							// only changes on the main thread.
							handler.obtainMessage(LOAD_SUCCESS, list).sendToTarget();
						} catch (JSONException e) {
							PaymentLog.getInstance().E("FineGameView", e);
							handler.sendEmptyMessage(LOAD_FAIL);
						}
					}

					@Override
					public void onFail(Object obj) {
						handler.sendEmptyMessage(LOAD_FAIL);
					}
				});
	}

	private int getViewId(String type, String name) {
		return PaymentResourceFileUtil.GetXML(context, type, name);
	}

	/**
	 * 推荐游戏列表的适配器。每个位置的行只建一次且不参与复用，
	 * 因为DevLoader一直持有该行的下载按钮和进度条，并按位置找行更新进度。
	 */
	public class FineGameAdapter extends BaseAdapter {

		/**
		 * Rows are added as new positions are first shown and are never removed, so each row keeps
		 * the game and button it was built with.
		 */
		private final SparseArray<View> rows = new SparseArray<View>();

		@Override
		public int getCount() {
			return games.size();
		}

		@Override
		public Object getItem(int position) {
			return games.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			// IGNORE_ITEM_VIEW_TYPE keeps ListView from recycling these rows, so convertView is
			// not used to rebind them.
			return IGNORE_ITEM_VIEW_TYPE;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = rows.get(position);
			if (row == null) {
				row = createRow(position, parent);
				rows.put(position, row);
			}
			return row;
		}

		private View createRow(int position, ViewGroup parent) {
			final GameInfoVo vo = games.get(position);
			View row = LayoutInflater.from(context).inflate(
					getViewId("layout", "paycenter_item_fine_game"), parent, false);
			ImageView iv_icon = (ImageView) row.findViewById(getViewId("id", "iv_fine_game_icon"));
			TextView tv_name = (TextView) row.findViewById(getViewId("id", "tv_fine_game_name"));
			TextView tv_size = (TextView) row.findViewById(getViewId("id", "tv_fine_game_size"));
			TextView tv_intro = (TextView) row.findViewById(getViewId("id", "tv_fine_game_intro"));
			ProgressBar progressBar = (ProgressBar) row.findViewById(getViewId("id", "progressbar"));
			final Button btn_down = (Button) row.findViewById(getViewId("id", "btn_fine_game_down"));

			tv_name.setText(vo.getAppName());
			tv_size.setText(vo.getAppSize());
			tv_intro.setText(vo.getAppIntroduction());
			// The game object keeps its row's progress bar and position, so code holding vo can
			// update this exact row.
			vo.setProgressBar(progressBar);
			vo.setPosition(position);

			// An installed game gets installState 1, is recorded in SOFT_INSTALLED_MAP under its
			// package when that map exists, and gets no click listener.
			if (isInstalled(vo.getSoftPack())) {
				vo.setInstallState(1);
				if (Constants.SOFT_INSTALLED_MAP != null) {
					Constants.SOFT_INSTALLED_MAP.put(vo.getSoftPack(), vo);
				}
				btn_down.setText("已安装");
			} else {
				btn_down.setText("下载");
				btn_down.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new DevLoader(context, vo, btn_down, FineGameAdapter.this, listView).exectue();
					}
				});
			}
			// The icon is fetched in the background; the row is returned without waiting for it.
			loadIcon(vo.getAppIconUrl(), iv_icon);
			return row;
		}

		private boolean isInstalled(String packageName) {
			try {
				// Flags 0 are enough because only whether the package exists matters; an unknown
				// package throws NameNotFoundException.
				context.getPackageManager().getPackageInfo(packageName, 0);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		}

		private void loadIcon(final String url, final ImageView iv_icon) {
			// A null or empty URL leaves the layout's default image in place.
			if (url == null || url.length() == 0) {
				return;
			}
			PaymentThreadPoolManager.getInstance().addTask(new Runnable() {
				@Override
				public void run() {
					try {
						// getBitmap runs the network call on a pool thread and returns null on
						// failure; the result is posted through the main-looper handler to set the
						// view.
						final Bitmap bitmap = PaymentImageUtil.getInstance().getBitmap(url);
						if (bitmap != null) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									iv_icon.setImageBitmap(bitmap);
								}
							});
						}
					} catch (Exception e) {
						PaymentLog.getInstance().E("FineGameView", e);
					}
				}
			});
		}
	}
}
