/*
 * Shows the signed-in account's bills in a pull-to-refresh list. It first fills the list from the
 * local database cache, then replaces it with pages fetched from the server. Pulling down resets
 * to page 1 and replaces the rows; pulling up asks for the next page and appends it. Each server
 * row is tagged with the account and written back into the database, so the cache follows what was
 * last shown. A single-choice tab in the top bar sets the bill type filter, which both the
 * database query and the request use, and every change to billCells is followed by
 * setDateVisibleIntoModel before the adapter is notified.
 */
package com.rensavel.vip.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.rensavel.vip.R;
import com.rensavel.vip.adapter.ItemForBilListAdapter;
import com.rensavel.vip.dao.BillInfo;
import com.rensavel.vip.expandTabView.ExpandTabViewNoIcon;
import com.rensavel.vip.expandTabView.ViewSingle;
import com.rensavel.vip.model.StatusModel;
import com.rensavel.vip.template.Template;
import com.rensavel.vip.urltools.ParameterTools;
import com.rensavel.vip.util.DBService;
import com.rensavel.vip.util.ExceptionToastTools;
import com.rensavel.vip.util.JsonParseUtils;
import com.rensavel.vip.util.Tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class E4_BillListActivity extends AbsListViewBaseActivity implements
		View.OnClickListener {

	TextView top_title;
	ImageView iv_back;
	ImageView iv_search;
	ImageView iv_location;

	ItemForBilListAdapter billListAdapter;
	/**
	 * Handed to the adapter in init; the code here only clears and appends to this list and never
	 * reassigns it.
	 */
	List<BillInfo> billCells = new ArrayList<BillInfo>();
	/**
	 * One-based page counter, raised before a pull-up load and lowered again when that page fails
	 * or comes back empty, so it stays on the last page actually held.
	 */
	int pageNum = 1;

	/**
	 * Set when the server sends an element with an "END" key; it blocks pull-up loads until a
	 * pull-down resets it.
	 */
	boolean isEnd = false;// 是否到末尾
	ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	String comid = "";

	/**
	 * Bill type filter: "0" adds no billtype condition, while any other value is matched against
	 * the billtype column and sent as the "billtype" parameter.
	 */
	String paixuid = "0";

	@Override
	public void queryDataFromDB(int state) {
		// 刷新操作: 重新从数据库读取第一页
		if (state == 0) {
			billCells.clear();
			queryData(Tools.getValue(this, "account"), 1, 20);
			setDateVisibleIntoModel();
			new CompleteTask().execute();
			billListAdapter.notifyDataSetChanged();
		}
		// 加载更多
		else {

			// 如果已取得的条数不是20的倍数,说明已经没有更多数据
			if ((pageNum - 1) * 20 == billCells.size()) {
				boolean isOK = queryData(
						Tools.getValue(this, "account"),
						pageNum, 20);
				if (!isOK) {
					// An empty page means the end was reached, so the counter goes back to the
					// last page that had rows.
					--pageNum;
					Tools.toastStr(this, getString(R.string.nomore_tips));
				}
				setDateVisibleIntoModel();
				loadComplete();
			} else {
				--pageNum;
				new CompleteTask().execute();
				Tools.toastStr(this, getString(R.string.nomore_tips));
			}
		}

		super.queryDataFromDB(state);
	}

	/**
	 * Appends one page to billCells without clearing it; the offset is (pageNum - 1) * 20, so page
	 * 3 becomes "limit 40,20". It returns false on a null or empty result so that callers can roll
	 * back pageNum.
	 */
	boolean queryData(String account, int pageNum, int numPerPage) {
		List<BillInfo> queryList;
		if ("0".equals(paixuid)) {
			queryList = DBService
					.getInstance(this)
					.getmDaoSession()
					.getBillInfoDao()
					.queryRaw(
							"where account=?  order by billid desc  limit ?,?",
							account, (pageNum - 1) * 20 + "", numPerPage + "");
		} else {
			queryList = DBService
					.getInstance(this)
					.getmDaoSession()
					.getBillInfoDao()
					.queryRaw(
							"where account=? and billtype=?  order by billid desc  limit ?,?",
							account, paixuid, (pageNum - 1) * 20 + "",
							numPerPage + "");
		}
		if (queryList == null || queryList.size() == 0) {
			return false;
		} else {
			billCells.addAll(queryList);
			return true;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init looks up views in the layout passed here, so this call must come before it.
		Template.initMe(this, R.layout.e4_billlist_activity, this.getClass());
		getValues();
		init();
		// Cached rows appear at once, then the first server page replaces them.
		loadData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		// The set is static, so clearing it lets images fade in again the next time this screen
		// opens.
		AnimateFirstDisplayListener.displayedImages.clear();
		super.onBackPressed();
	}

	public void loadData() {
		loadCacheList();
		goToGetAllVipsBillList(pageNum, 0);
	}

	void getValues() {
		// The field keeps its "" default unless the extra is non-empty.
		String comid = getIntent().getStringExtra("comid");
		if (!TextUtils.isEmpty(comid)) {
			this.comid = comid;
		}

	}

	public void init() {
		top_title = (TextView) findViewById(R.id.top_title);

		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_search = (ImageView) findViewById(R.id.iv_search);
		iv_location = (ImageView) findViewById(R.id.iv_location);
		iv_back.setOnClickListener(this);
		iv_search.setOnClickListener(this);
		iv_location.setOnClickListener(this);

		top_title.setText(getString(R.string.e4_topbar_title_text));

		iv_search.setVisibility(View.GONE);
		iv_location.setVisibility(View.GONE);
		top_title.setVisibility(View.GONE);

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);// 查找列表控件
		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// 重置末尾标记以及分页记录
				isEnd = false;
				pageNum = 1;
				goToGetAllVipsBillList(pageNum, 0);

			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				if (!isEnd) {
					// The page is raised before the request; failure paths in requestVipList lower
					// it again.
					goToGetAllVipsBillList(++pageNum, 1);
				} else {
					Tools.toastStr(E4_BillListActivity.this,
							getString(R.string.nomore_tips));
					new CompleteTask().execute();
				}

			}

		});

		mPullRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {

					}

				});
		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				int index = position - 1;
			}
		});
		billListAdapter = new ItemForBilListAdapter();
		// The adapter receives billCells itself, so later in-place changes only need
		// notifyDataSetChanged.
		billListAdapter.initMe(this, billCells, imageLoader, options,
				animateFirstListener);
		mPullRefreshListView.setAdapter(billListAdapter);

		loadComplete();
		RelativeLayout top_bar = (RelativeLayout) findViewById(R.id.top_bar);

		// The title is hidden above, and this tab view is centered in the top bar in its place.
		expandTabView = new ExpandTabViewNoIcon(this);
		viewRight = new ViewSingle(this);

		RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		l.addRule(RelativeLayout.CENTER_IN_PARENT);
		expandTabView.setLayoutParams(l);
		top_bar.addView(expandTabView);
		expandTabView.setGravity(Gravity.CENTER);

		initTabView();
		initListener();

	}

	void initTabView() {
		// One tab at index 0; getPosition depends on viewRight being in mViewArray.
		mViewArray.add(viewRight);
		ArrayList<String> mTextArray = new ArrayList<String>();
		mTextArray.add("全部");
		expandTabView.setValue(mTextArray, mViewArray);
		expandTabView.setTitle(viewRight.getShowText(), 0);
	}

	private void initListener() {

		viewRight.setOnSelectListener(new ViewSingle.OnSelectListener() {

			@Override
			public void getValue(String paixuid, String showText) {
				// The filter is stored before the refresh so that the next query and request use
				// it.
				E4_BillListActivity.this.paixuid = paixuid;
				mPullRefreshListView.setmCurrentMode(PullToRefreshBase.Mode.PULL_FROM_START);
				mPullRefreshListView.setRefreshing(false);
				onRefresh(viewRight, showText);
			}
		});

	}

	private ViewSingle viewRight;
	private ArrayList<View> mViewArray = new ArrayList<View>();
	private ExpandTabViewNoIcon expandTabView;

	/**
	 * Closes the dropdown, puts the chosen text on the tab if it differs, and shows it in a toast.
	 */
	private void onRefresh(View view, String showText) {
		expandTabView.onPressBack();
		int position = getPosition(view);
		if (position >= 0 && !expandTabView.getTitle(position).equals(showText)) {
			expandTabView.setTitle(showText, position);
		}
		Toast.makeText(E4_BillListActivity.this, showText, Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * Compares by identity and returns -1 when the view is absent, a case onRefresh guards
	 * against.
	 */
	private int getPosition(View tView) {
		for (int i = 0; i < mViewArray.size(); i++) {
			if (mViewArray.get(i) == tView) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Reloads the first cached page from scratch, the same steps as state 0 in queryDataFromDB.
	 */
	public void loadCacheList() {
		billCells.clear();
		queryData(Tools.getValue(this, "account"), 1, 20);
		setDateVisibleIntoModel();
		new CompleteTask().execute();
		billListAdapter.notifyDataSetChanged();
	}

	/**
	 * 设置日期的显示
	 */
	public void setDateVisibleIntoModel() {
		// Only the first row of each run of equal consecutive pdate values gets "1"; dates A, A, B
		// give 1, 0, 1, and a date that comes back after a different one gets "1" again.
		if (null != billCells) {
			String date = "";
			for (BillInfo ab : billCells) {
				if (!date.equals(ab.getPdate())) {
					date = ab.getPdate();
					ab.setIsdatevisible("1");
				} else {
					ab.setIsdatevisible("0");
				}
			}
		}
	}

	public void loadComplete() {
		billListAdapter.notifyDataSetChanged();
		mPullRefreshListView.onRefreshComplete();
	}

	/**
	 * Used for pull-down results: the rows held so far are replaced, not extended.
	 */
	public void getBillCells(JSONArray jsonArr) {
		billCells.clear();// 如果是刷新..清空之前账单列表.
		getAllVipsBillListInfoFromJason(jsonArr);
		setDateVisibleIntoModel();
	}

	public void getMoreBillCells(JSONArray jsonArr) {
		getAllVipsBillListInfoFromJason(jsonArr);
		setDateVisibleIntoModel();
	}

	/**
	 * 将数据传入实体类
	 * 
	 * @param jsonArr
	 */
	public void getAllVipsBillListInfoFromJason(JSONArray jsonArr) {
		// A null array leaves the rows and the empty-state view unchanged.
		if (jsonArr != null) {
			int count = jsonArr.length();
			for (int i = 0; i < count; i++) {
				JSONObject json = (JSONObject) jsonArr.opt(i);
				// The END marker only sets the flag and is not added as a row.
				if (json.has("END")) {
					isEnd = true;
				} else {
					BillInfo vbm = JsonParseUtils.parseBillInfo(json,
							E4_BillListActivity.this);
					vbm.setAccount(Tools.getValue(this,
							"account"));
					billCells.add(vbm);
					// Looks for a stored row with the same account and billid; copying its primary
					// key makes insertOrReplace overwrite that row instead of adding a duplicate.
					List<BillInfo> queryList = DBService
							.getInstance(this)
							.getmDaoSession()
							.getBillInfoDao()
							.queryRaw(
									"where account=? and billid=?",
									Tools.getValue(this,
											"account"),
									vbm.getBillid());
					if (queryList.size() != 0) {
						vbm.setId(queryList.get(0).getId());
					}
					DBService.getInstance(this).getmDaoSession()
							.getBillInfoDao().insertOrReplace(vbm);

				}
			}
			// The empty-state view is removed first in both branches, so repeated loads never
			// stack it.
			if (billCells.size() == 0) {
				Tools.log("-------:" + billCells.size());
				removeNoDataDefalt();
				addNoDataViewDefalt("这里现在啥都没有......");
			} else {
				removeNoDataDefalt();
			}
		}
	}

	/**
	 * 通过网络获取账单列表数据
	 * 
	 * @param pageNum
	 * @param pullFlag
	 *            下拉刷新0,上拉加载更多1
	 */
	public void goToGetAllVipsBillList(int pageNum, int pullFlag) {
		// The signature covers these four values, but only sign, act and session are sent as
		// parameters.
		String[] paraNames = new String[] { "kahao", "page", "billtype","session" };
		String[] paraValues = new String[] {
				Tools.getValue(this, "account"), pageNum + "",
				paixuid,Tools.getSession(this) };
		String signStr = ParameterTools.getSign(paraNames, paraValues);
		RequestParams rp = ParameterTools.getRequestParams(new String[] {
				"sign", "act","session" }, new String[] { signStr, "user_bill",Tools.getSession(this) });
		requestVipList("http://api.example",
				"/app_user.php", rp, pullFlag);
	}

	public void requestVipList(String urlHead, String urlBody, RequestParams rp,
			final int flag) {
		request(urlHead, urlBody, rp, flag, mHttpc,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {

						// Decoded with the platform default charset.
						String jsonStr = new String(responseBody);
						Tools.log("-----responseBody " + jsonStr);
						JSONObject jObj;
						try {
							jObj = new JSONObject(jsonStr);
							StatusModel sm = null;
							if (jObj.has("status")) {
								sm = StatusModel.getStatusFromJson(
										jObj.getJSONObject("status"),
										E4_BillListActivity.this);
							}

							if (!ExceptionToastTools.ifError(sm,
									E4_BillListActivity.this)) {
								JSONArray jsonArr = jObj
										.getJSONObject("data").getJSONArray(
												"user_bill");
								// A flag of 0 replaces the list and 1 appends to it, matching the
								// pullFlag passed by goToGetAllVipsBillList.
								if (flag == 0) {
									getBillCells(jsonArr);
								} else if (1 == flag) {
									getMoreBillCells(jsonArr);
								}
							} else {
								// A rejected load-more keeps the counter on the last page held.
								if (flag == 1)
									--pageNum;
							}
							Tools.log("--------num" + billCells.size());
							loadComplete();

						} catch (JSONException e) {
							e.printStackTrace();
							// On malformed JSON the rows stay as they were and only the refresh
							// state is wound down.
							new CompleteTask().execute();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Tools.toastStr(E4_BillListActivity.this,
								getString(R.string.exception_connect_faile));
						// Same rollback as for a rejected response, so a retry asks for the same
						// page.
						if (flag == 1) {
							--pageNum;
						}
						new CompleteTask().execute();
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;

		default:
			break;
		}
	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static, so it is shared by all instances and outlives one screen; onBackPressed empties
		 * it.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// The 500 ms fade runs only the first time a URI loads; later loads of the same
				// URI show without animation.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
