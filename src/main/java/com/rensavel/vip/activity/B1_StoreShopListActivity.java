/*
 * Shows a paged list of stores that can be filtered by category, by area and by sort order. The
 * category and area trees are read from the local database into static group lists before the tab
 * views are built from them. Picking a filter tab, pulling down, or the first refresh resets to
 * page 1 and replaces the list. Pulling up asks for the next page and adds to the list. Each
 * request folds the filters, the stored location and the page number into a signature, then parses
 * the response into ssCells for the adapter.
 */
package com.rensavel.vip.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.rensavel.vip.StaticValues;
import com.rensavel.vip.adapter.ItemForStoreShopListAdapter;
import com.rensavel.vip.dao.CateInfo;
import com.rensavel.vip.dao.CityInfo;
import com.rensavel.vip.dialog.IFavoriteCharacterDialogListener;
import com.rensavel.vip.expandTabView.ExpandTabView;
import com.rensavel.vip.expandTabView.ViewCate;
import com.rensavel.vip.expandTabView.ViewMiddle;
import com.rensavel.vip.expandTabView.ViewRight;
import com.rensavel.vip.model.StatusModel;
import com.rensavel.vip.model.StoreShopModel;
import com.rensavel.vip.template.Template;
import com.rensavel.vip.urltools.ParameterTools;
import com.rensavel.vip.util.DBService;
import com.rensavel.vip.util.ExceptionToastTools;
import com.rensavel.vip.util.JsonParseUtils;
import com.rensavel.vip.util.Tools;

import eu.inmite.android.lib.dialogs.ISimpleDialogCancelListener;
import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class B1_StoreShopListActivity extends AbsListViewBaseActivity implements View.OnClickListener,
		ISimpleDialogListener, IFavoriteCharacterDialogListener, ISimpleDialogCancelListener {
	ImageView iv_back, iv_search, iv_location;
	TextView top_title;
	ItemForStoreShopListAdapter vipListAdapter;
	/**
	 * Rows shown by the list; this same list is handed to the adapter in init, so changes to it
	 * appear once notifyDataSetChanged is called.
	 */
	List<StoreShopModel> ssCells = new ArrayList<StoreShopModel>();
	/**
	 * Page of the last requested batch; pull-up raises it before the request, and a failed pull-up
	 * lowers it again so the next pull retries the same page.
	 */
	int pageNum = 1;
	/**
	 * Set once a response holds an END marker; while true, pull-up sends no request. Pull-down and
	 * every filter change set it back to false.
	 */
	boolean isEnd = false;
	ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	private ExpandTabView expandTabView;
	private ViewCate viewLeft;
	private ViewMiddle viewMiddle;
	private ViewRight viewRight;
	private ArrayList<View> mViewArray = new ArrayList<View>();
	private ArrayList<Integer> viewIcon = new ArrayList<Integer>();
	/**
	 * Filter values sent with each request; after an area pick, at most one of cityid, quid and
	 * quanid holds an id.
	 */
	String cateid = "";
	String cityid = "";
	String quid = "";
	String quanid = "";
	/**
	 * Sort id sent as paixuid; "1" until the sort tab is used.
	 */
	String paixuid = "1";

	@Override
	public void queryDataFromDB(int flag) {
		super.queryDataFromDB(flag);
	}

	boolean queryData(String shopid, int pageNum, int numPerPage) {
		return false;
	}

	// ------------------life
	// cycle-----------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Template.initMe(this, R.layout.b1_shoplist_activity, getClass());
		// Default city filter from the stored current city; later area picks overwrite or clear
		// it.
		cityid = Tools.getValue(this, "currentCity");
		// Must run before init, because init builds the category and area tab views from the
		// static groups this fills.
		getTypeList();
		init();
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
		AnimateFirstDisplayListener.displayedImages.clear();
		super.onBackPressed();
	}

	/**
	 * Rebuilds two trees from the database: cities and categories. Each tree has a top level
	 * (level 0) and, for each top entry, its children (level 1), both ordered by paixu. Index i of
	 * fGroups/fCateGroups lines up with index i of cGroups/cCateGroups, which the tab views depend
	 * on.
	 */
	void getTypeList() {
		StaticValues.fGroups.clear();
		StaticValues.cGroups.clear();
		StaticValues.fCateGroups.clear();
		StaticValues.cCateGroups.clear();
		// Top-level areas are those whose parent is the stored current city; top-level categories
		// use parent "-1" instead.
		String currentCity = Tools.getValue(this, "currentCity");
		List<CityInfo> cityF = DBService.getInstance(this).getmDaoSession().getCityInfoDao()
				.queryRaw(" where level=? and pid=? order by  paixu asc", "0", currentCity);
		Tools.log("-------------------cityF:size  " + cityF.size());
		// The group field is replaced with a fresh list after the clear above, so the clear only
		// matters for the cGroups side, which is appended to below.
		StaticValues.fGroups = new ArrayList<CityInfo>(cityF);
		for (CityInfo cityInfo : cityF) {
			List<CityInfo> cityC = DBService.getInstance(this).getmDaoSession().getCityInfoDao()
					.queryRaw(" where level=? and pid=? order by paixu asc", "1", cityInfo.getCid());
			for (CityInfo cityInfo2 : cityC) {
				Tools.log("-------------------cityInfo2:name:  " + cityInfo2.getName());
			}
			LinkedList<CityInfo> llCity = new LinkedList<CityInfo>(cityC);
			StaticValues.cGroups.add(llCity);
		}

		List<CateInfo> cateF = DBService.getInstance(this).getmDaoSession().getCateInfoDao()
				.queryRaw(" where level=? and pid=? order by  paixu asc", "0", "-1");
		Tools.log("-------------------cateF:size  " + cateF.size());
		StaticValues.fCateGroups = new ArrayList<CateInfo>(cateF);
		for (CateInfo cateInfo : cateF) {
			List<CateInfo> cateC = DBService.getInstance(this).getmDaoSession().getCateInfoDao()
					.queryRaw(" where level=? and pid=? order by paixu asc", "1", cateInfo.getCid());
			for (CateInfo cateInfo2 : cateC) {
				Tools.log("-------------------cityInfo2:name:  " + cateInfo2.getName());
			}
			LinkedList<CateInfo> llCate = new LinkedList<CateInfo>(cateC);
			StaticValues.cCateGroups.add(llCate);
		}
	}

	/**
	 * 初始化控件
	 */
	public void init() {
		top_title = (TextView) findViewById(R.id.top_title);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_search = (ImageView) findViewById(R.id.iv_search);
		iv_location = (ImageView) findViewById(R.id.iv_location);
		iv_back.setOnClickListener(this);
		iv_search.setOnClickListener(this);
		iv_location.setOnClickListener(this);
		top_title.setText(getString(R.string.b1_topbar_title_text));
		iv_search.setVisibility(View.VISIBLE);
		iv_location.setVisibility(View.VISIBLE);

		expandTabView = (ExpandTabView) findViewById(R.id.expandtab_view);
		// Category tree goes to the left tab and the area tree to the middle tab; the right tab
		// needs no data.
		viewLeft = new ViewCate(this, StaticValues.fCateGroups, StaticValues.cCateGroups);
		viewMiddle = new ViewMiddle(this, StaticValues.fGroups, StaticValues.cGroups);
		viewRight = new ViewRight(this);
		initTabView();
		initListener();
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down restarts from page 1 and allows paging again, as a new filter does.
				isEnd = false;
				pageNum = 1;
				goToGetStoreShopList(pageNum, 0);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// pageNum is raised before the call, so a request for page 3 leaves the field at 3
				// until it succeeds or is rolled back.
				if (!isEnd) {
					goToGetStoreShopList(++pageNum, 1);
				} else {
					// With no more pages, no request is sent and CompleteTask runs in place of
					// one.
					Tools.toastStr(B1_StoreShopListActivity.this, getString(R.string.nomore_tips));
					new CompleteTask().execute();
				}
			}
		});
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
			}
		});

		/**
		 * 点击条目进入详情
		 */
		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions are one ahead of ssCells indices here; tapping position 1 opens
				// ssCells.get(0).
				int pos = position - 1;
				Intent intent = new Intent();
				intent.putExtra("comid", ssCells.get(pos).getId());
				intent.putExtra("companyname", ssCells.get(pos).getCompanyname());
				intent.putExtra("zhekou", ssCells.get(pos).getZhekou());
				intent.setClass(B1_StoreShopListActivity.this, B3_StoreShopDetailActivity.class);
				startActivity(intent);
			}
		});
		vipListAdapter = new ItemForStoreShopListAdapter();
		vipListAdapter.initMe(this, ssCells, imageLoader, options, animateFirstListener);
		mPullRefreshListView.setAdapter(vipListAdapter);
		// Puts the list into the refreshing state without scrolling, which reaches
		// onPullDownToRefresh and loads page 1 when the screen opens.
		mPullRefreshListView.setRefreshing(false);
	}

	/**
	 * mViewArray order sets tab indices: 0 category, 1 area, 2 sort. The labels and icons are
	 * added in that same order. getPosition relies on this order to find which tab title to
	 * update.
	 */
	void initTabView() {

		mViewArray.add(viewLeft);
		mViewArray.add(viewMiddle);
		mViewArray.add(viewRight);
		viewIcon.add(R.drawable.type);
		viewIcon.add(R.drawable.nearby);
		viewIcon.add(R.drawable.orderby);
		ArrayList<String> mTextArray = new ArrayList<String>();
		mTextArray.add("全部分类");
		mTextArray.add("全城");
		mTextArray.add("离我最近");
		expandTabView.setValue(mTextArray, mViewArray, viewIcon);
		expandTabView.setTitle(viewLeft.getShowText(), 0);
		expandTabView.setTitle(viewMiddle.getShowText(), 1);
		expandTabView.setTitle(viewRight.getShowText(), 2);
	}

	private void initListener() {

		viewLeft.setOnSelectListener(new ViewCate.OnSelectListener() {

			// A new category restarts paging. It empties the shown list at once and sets firstLoad
			// so this request shows the loading dialog.
			@Override
			public void getValue(CateInfo cateInfo) {
				onRefresh(viewLeft, cateInfo.getName());
				cateid = cateInfo.getCid();
				isEnd = false;
				pageNum = 1;
				ssCells.clear();
				vipListAdapter.notifyDataSetChanged();
				firstLoad = true;
				goToGetStoreShopList(pageNum, 0);
			}
		});

		viewMiddle.setOnSelectListener(new ViewMiddle.OnSelectListener() {

			@Override
			public void getValue(CityInfo cityInfo) {
				onRefresh(viewMiddle, cityInfo.getName());
				// The length of the picked id decides which area field it fills; the other two are
				// cleared. An id whose length is not 15, 12 or 9 leaves all three as they were but
				// still reloads.
				if (cityInfo.getCid().length() == 15) {
					quanid = cityInfo.getCid();
					quid = "";
					cityid = "";
				} else if (cityInfo.getCid().length() == 12) {
					quanid = "";
					quid = cityInfo.getCid();
					cityid = "";
				} else if (cityInfo.getCid().length() == 9) {
					quanid = "";
					quid = "";
					cityid = cityInfo.getCid();
				}
				isEnd = false;
				pageNum = 1;
				ssCells.clear();
				vipListAdapter.notifyDataSetChanged();
				firstLoad = true;
				goToGetStoreShopList(pageNum, 0);
			}
		});

		viewRight.setOnSelectListener(new ViewRight.OnSelectListener() {

			@Override
			public void getValue(String paixuid, String showText) {
				// The parameter shadows the field, hence the qualified this to store the chosen
				// sort id.
				B1_StoreShopListActivity.this.paixuid = paixuid;
				isEnd = false;
				pageNum = 1;
				ssCells.clear();
				vipListAdapter.notifyDataSetChanged();
				firstLoad = true;
				goToGetStoreShopList(pageNum, 0);
				onRefresh(viewRight, showText);

			}
		});
	}

	/**
	 * Closes the open tab panel, updates the tab's title only when the text changed, and shows the
	 * chosen text as a toast. A view not in mViewArray gives -1 and leaves every title as is.
	 */
	private void onRefresh(View view, String showText) {
		expandTabView.onPressBack();
		int position = getPosition(view);
		if (position >= 0 && !expandTabView.getTitle(position).equals(showText)) {
			expandTabView.setTitle(showText, position);
		}
		Toast.makeText(this, showText, Toast.LENGTH_SHORT).show();
	}

	private int getPosition(View tView) {
		for (int i = 0; i < mViewArray.size(); i++) {
			// Compares by reference, so only the exact view objects added in initTabView match.
			if (mViewArray.get(i) == tView) {
				return i;
			}
		}
		return -1;
	}

	public void loadCacheList() {
		ssCells.clear();

		queryData(Tools.getValue(this, "account"), 1, 20);
		new CompleteTask().execute();
		vipListAdapter.notifyDataSetChanged();
	}

	/**
	 * Redraws the rows and ends the pull-to-refresh state; called after each parsed response,
	 * including error-status ones.
	 */
	public void loadComplete() {
		vipListAdapter.notifyDataSetChanged();
		mPullRefreshListView.onRefreshComplete();
	}

	/**
	 * Every parameter is passed through ParameterTools.getSign, and only the resulting sign plus
	 * the act name are sent. The keys and values arrays must stay the same length and in matching
	 * order. pullFlag 0 replaces the list and 1 adds to it.
	 */
	public void goToGetStoreShopList(int pageNum, int pullFlag) {
		// 加密参数,获得签名
		String latitude = Tools.getValue(this, "latitude");
		String longitude = Tools.getValue(this, "longitude");
		// x takes the stored longitude and y the stored latitude, both read fresh on each call.
		String signStr = ParameterTools.getSign(new String[] { "kahao", "comtype", "cityid",
				"cateid", "quid", "quanid", "paixuid", "x", "y", "page", "key" },
				new String[] { Tools.getValue(this, "account"), "1", cityid, cateid, quid, quanid,
						paixuid, longitude, latitude, pageNum + "", "" });
		RequestParams rp = ParameterTools.getRequestParams(new String[] { "sign", "act" },
				new String[] { signStr, "user_shlist" });

		requestVipList("http://shop-api.example", "/app_user.php", rp, pullFlag);
	}

	public void requestVipList(String urlHead, String urlBody, RequestParams rp, final int flag) {
		dialog.setCancelable(true);
		// The loading dialog appears only for a request made while firstLoad is true, and
		// firstLoad then goes false, so later page loads run without it.
		if (firstLoad) {
			dialog.show();
			firstLoad = firstLoad ? false : true;
		}

		requestNoDataBase(urlHead, urlBody, rp, flag, mHttpc, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				JSONObject jObj;
				String jsonStr = new String(responseBody);
				Tools.log("-----responseBody " + jsonStr);
				try {
					jObj = new JSONObject(jsonStr);
					StatusModel sm = null;
					if (jObj.has("status")) {
						sm = StatusModel.getStatusFromJson(jObj.getJSONObject("status"),
								B1_StoreShopListActivity.this);
					}
					// Rows are parsed only when the status check reports no error; an error on a
					// pull-up undoes the page increment.
					boolean error = ExceptionToastTools.ifError(sm, B1_StoreShopListActivity.this);
					if (!error) {
						// Uses flag to choose: 0 clears ssCells before adding the parsed rows, 1
						// adds to what is already shown.
						JSONArray jsonArr = jObj.getJSONObject("data").getJSONArray("user_shlist");
						if (flag == 0) {
							getStoreShopListCells(jsonArr);
						} else if (1 == flag) {
							getMoreStoreShopListCells(jsonArr);

						}
					} else {
						if (flag == 1) {
							pageNum--;
						}
					}
					loadComplete();
				} catch (JSONException e) {
					e.printStackTrace();
					if (flag == 1) {
						pageNum--;
					}
					new CompleteTask().execute();
				} finally {
					// Runs whether parsing succeeded or threw, so the dialog shown at the start of
					// the request is always closed.
					dialog.dismiss();
				}
			}

			// Network failure shows a connection toast and, for pull-up, lowers pageNum so the
			// same page is asked for next time.
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				Tools.toastStr(B1_StoreShopListActivity.this,
						getString(R.string.exception_connect_faile));
				if (flag == 1) {
					pageNum--;
				}
				new CompleteTask().execute();
				dialog.dismiss();
			}
		}, ssCells.size());
	}

	/**
	 * Walks the array in order. An object with an END key only sets isEnd and adds no row; every
	 * other object is parsed into a row. Afterwards the no-data placeholder is shown if ssCells is
	 * empty and removed otherwise. A null array changes nothing, not even the placeholder.
	 */
	public void getStoreShopListInfoFromJason(JSONArray jsonArr) {
		if (jsonArr != null) {
			int len = jsonArr.length();
			for (int i = 0; i < len; i++) {
				JSONObject json = (JSONObject) jsonArr.opt(i);
				if (json.has("END")) {
					Tools.log("-----end:");
					isEnd = true;
				} else {
					StoreShopModel storeShop = JsonParseUtils.parseStoreShopListInfo(json, this);
					ssCells.add(storeShop);
				}
			}
			// Checks the whole list, not just this batch, so an empty later page keeps rows
			// already shown and hides the placeholder.
			if (ssCells.size() == 0) {
				Tools.log("-------:" + ssCells.size());
				removeNoDataDefalt();
				addNoDataViewDefalt("这里现在啥都没有......");

			} else {
				removeNoDataDefalt();
			}
		}
	}

	public void getStoreShopListCells(JSONArray jsonArr) {
		ssCells.clear();
		getStoreShopListInfoFromJason(jsonArr);

	}

	public void getMoreStoreShopListCells(JSONArray jsonArr) {
		getStoreShopListInfoFromJason(jsonArr);
	}

	// ------------------UI listener for
	// client-----------------------------

	@Override
	public void onClick(View v) {
		// Back closes the screen, search opens the store search, and location opens the map with
		// type "shop".
		switch (v.getId()) {
		case R.id.iv_back:
			B1_StoreShopListActivity.this.finish();
			break;
		case R.id.iv_search:
			Template.goToActivity(this, B2_SearchStoreShopListActivity.class);
			break;
		case R.id.iv_location:
			Intent intent = new Intent();
			intent.putExtra("type", "shop");
			intent.setClass(B1_StoreShopListActivity.this, ShopMapActivity.class);
			startActivity(intent);
			break;
		}

	}

	// -------------------IFavoriteCharacterDialogListener implement-----------------
	@Override
	public void onListItemSelected(String buttonText, int radioButtonID) {
		super.onListItemSelected(buttonText, radioButtonID);
	}

	// ------------------ISimpleDialogListener interface for
	// client------------
	@Override
	public void onCancelled(int requestCode) {
		super.onCancelled(requestCode);
	}

	@Override
	public void onPositiveButtonClicked(int requestCode) {
		super.onPositiveButtonClicked(requestCode);
	}

	@Override
	public void onNegativeButtonClicked(int requestCode) {
		super.onNegativeButtonClicked(requestCode);
	}

	/**
	 * Fades an image in over 500 ms only the first time its URI finishes loading. Later loads of
	 * the same URI show it without animation.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		/**
		 * Static and synchronized, so one record of shown URIs is shared by every instance and by
		 * callbacks from loader threads. onBackPressed clears it, so images fade in again on the
		 * next visit.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
