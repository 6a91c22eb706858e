/*
 * Lists the branches of one shop, fetched page by page from the user_fendian action. Pulling down
 * resets pageNum to 1 and requests with flag 0, which clears ssCells before adding the new rows.
 * Pulling up requests the next page with flag 1 until an END marker has set isEnd. Each reply goes
 * through requestVipList, then getStoreShopListInfoFromJason, then loadComplete, which redraws
 * FendianAdapter from the shared ssCells list. A page-up that fails or returns an error status
 * rolls pageNum back. The phone button stores the number in phone and opens a confirm dialog with
 * request code 42, which onPositiveButtonClicked answers.
 */
package com.rensavel.vip.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.rensavel.vip.R;
import com.rensavel.vip.model.StatusModel;
import com.rensavel.vip.template.Template;
import com.rensavel.vip.urltools.ParameterTools;
import com.rensavel.vip.util.ExceptionToastTools;
import com.rensavel.vip.util.Tools;

import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The branches of a shop (extras comid, comtype: "1" store shop, "2" discount shop), paged by
 * pulling up. A row opens the branch's detail screen of the same kind; its phone button calls the
 * branch after asking.
 */
public class B4_FendianStoreShopListActivity extends AbsListViewBaseActivity
		implements View.OnClickListener {
	TextView top_title;
	ImageView iv_back, iv_search, iv_location;
	FendianAdapter vipListAdapter;
	List<JSONObject> ssCells = new ArrayList<JSONObject>();
	/**
	 * Last page requested. It is advanced before a pull-up request is sent, so the reply handlers
	 * must undo the step when that page does not arrive.
	 */
	int pageNum = 1;
	/**
	 * Set once a page contains an entry with an "END" key. It blocks further pull-up requests
	 * until a pull-down resets it.
	 */
	boolean isEnd = false;
	/**
	 * comid and comtype keep these defaults when the extras are missing or empty. phone holds the
	 * number of the row whose call button was tapped last, and it is read when the dialog is
	 * confirmed.
	 */
	String comid = "", comtype = "1", phone = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Template.initMe(this, R.layout.b4_fendianshoplist_activity, getClass());
		getValues();
		init();
	}

	void getValues() {
		String temp = getIntent().getStringExtra("comid");
		if (!TextUtils.isEmpty(temp))
			comid = temp;
		temp = getIntent().getStringExtra("comtype");
		if (!TextUtils.isEmpty(temp))
			comtype = temp;
	}

	public void init() {
		top_title = (TextView) findViewById(R.id.top_title);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_search = (ImageView) findViewById(R.id.iv_search);
		iv_location = (ImageView) findViewById(R.id.iv_location);
		iv_back.setOnClickListener(this);
		top_title.setText(getString(R.string.b4_topbar_title_text));
		iv_search.setVisibility(View.GONE);
		iv_location.setVisibility(View.GONE);

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				isEnd = false;
				pageNum = 1;
				goToGetStoreShopList(pageNum, 0);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (!isEnd) {
					// Pre-increment: after page 1 this requests page 2, and the field already
					// holds 2 while the request is running.
					goToGetStoreShopList(++pageNum, 1);
				} else {
					Tools.toastStr(B4_FendianStoreShopListActivity.this, getString(R.string.nomore_tips));
					new CompleteTask().execute();
				}
			}
		});
		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// the list's first row is the pull-to-refresh header
				JSONObject shop = ssCells.get(position - 1);
				Intent intent = new Intent();
				intent.putExtra("comid", shop.optString("id"));
				intent.putExtra("companyname", shop.optString("companyname"));
				intent.putExtra("zhekou", shop.optString("zhekou"));
				intent.setClass(B4_FendianStoreShopListActivity.this, "2".equals(comtype)
						? B3_SaleShopDetailActivity.class : B3_StoreShopDetailActivity.class);
				startActivity(intent);
			}
		});
		vipListAdapter = new FendianAdapter();
		mPullRefreshListView.setAdapter(vipListAdapter);
		// Puts the list into its refreshing state without scrolling, which fires the refresh
		// listener and so loads the first page.
		mPullRefreshListView.setRefreshing(false);
	}

	/**
	 * Runs after each parsed reply so the adapter shows the rows just added and the pull indicator
	 * is reset.
	 */
	public void loadComplete() {
		vipListAdapter.notifyDataSetChanged();
		mPullRefreshListView.onRefreshComplete();
	}

	public void goToGetStoreShopList(int pageNum, int pullFlag) {
		String latitude = Tools.getValue(this, "latitude");
		String longitude = Tools.getValue(this, "longitude");
		// Longitude goes in as x and latitude as y, both taken from the stored location. Only sign
		// and act are passed as separate request parameters.
		String signStr = ParameterTools.getSign(new String[] { "comid", "comtype", "page", "x", "y" },
				new String[] { comid, comtype, pageNum + "", longitude, latitude });
		RequestParams rp = ParameterTools.getRequestParams(new String[] { "sign", "act" },
				new String[] { signStr, "user_fendian" });
		requestVipList("http://api.example", "/app_user.php", rp, pullFlag);
	}

	public void requestVipList(String urlHead, String urlBody, RequestParams rp, final int flag) {
		dialog.setCancelable(true);
		// The blocking progress dialog appears only for the first request. Later loads rely on the
		// list's own pull indicator.
		if (firstLoad) {
			dialog.show();
			firstLoad = false;
		}
		requestNoDataBase(urlHead, urlBody, rp, flag, mHttpc, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String jsonStr = new String(responseBody);
				Tools.log("-----responseBody " + jsonStr);
				try {
					JSONObject jObj = new JSONObject(jsonStr);
					StatusModel sm = null;
					if (jObj.has("status")) {
						sm = StatusModel.getStatusFromJson(jObj.getJSONObject("status"),
								B4_FendianStoreShopListActivity.this);
					}
					if (!ExceptionToastTools.ifError(sm, B4_FendianStoreShopListActivity.this)) {
						JSONArray jsonArr = jObj.getJSONObject("data").getJSONArray("user_fendian");
						// A pull-down clears the old rows only after a valid reply has arrived, so
						// a failed refresh keeps the current list on screen.
						if (flag == 0) {
							ssCells.clear();
						}
						getStoreShopListInfoFromJason(jsonArr);
					} else if (flag == 1) {
						// Undoes the pull-up step. For example, if the field is 3 after ++ and the
						// server reports an error, it returns to 2, so the next pull-up asks for
						// page 3 again.
						pageNum--;
					}
					loadComplete();
				} catch (JSONException e) {
					// A malformed body leaves ssCells and pageNum unchanged.
					e.printStackTrace();
					new CompleteTask().execute();
				} finally {
					// The finally block dismisses the dialog on every path through onSuccess,
					// including parse errors.
					dialog.dismiss();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Tools.toastStr(B4_FendianStoreShopListActivity.this, getString(R.string.exception_connect_faile));
				if (flag == 1) {
					// The same page rollback as for an error status, applied here to a connection
					// failure.
					pageNum--;
				}
				new CompleteTask().execute();
				dialog.dismiss();
			}
		}, ssCells.size());
	}

	/**
	 * Adds every array entry except a marker entry holding "END", which only sets isEnd. For
	 * example, a pull-down reply that contains only the marker leaves ssCells empty and shows the
	 * placeholder text.
	 */
	public void getStoreShopListInfoFromJason(JSONArray jsonArr) {
		for (int i = 0; i < jsonArr.length(); i++) {
			JSONObject json = (JSONObject) jsonArr.opt(i);
			if (json.has("END")) {
				isEnd = true;
			} else {
				ssCells.add(json);
			}
		}
		// The old placeholder is removed first, so repeated empty replies never stack more than
		// one.
		removeNoDataDefalt();
		if (ssCells.size() == 0) {
			addNoDataViewDefalt("这里现在啥都没有......");
		}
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

	@Override
	public void onPositiveButtonClicked(int requestCode) {
		// Code 42 matches the dialog built in getView. Any other code goes straight to the base
		// class.
		if (requestCode == 42) {
			Tools.call(phone, this);
		}
		super.onPositiveButtonClicked(requestCode);
	}

	/** Rows of b4_fendianstoreshoplist_cell: name, address, and the phone button. */
	class FendianAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return ssCells.size();
		}

		@Override
		public Object getItem(int position) {
			return ssCells.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, and the phone listener is set again on every bind, so a
			// recycled row always calls the shop it currently shows.
			View view = convertView != null ? convertView
					: View.inflate(B4_FendianStoreShopListActivity.this, R.layout.b4_fendianstoreshoplist_cell, null);
			final JSONObject shop = ssCells.get(position);
			((TextView) view.findViewById(R.id.tv_name)).setText(shop.optString("companyname"));
			((TextView) view.findViewById(R.id.tv_address)).setText(shop.optString("addr"));
			view.findViewById(R.id.iv_phone).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The number is kept in a field because the dialog's answer arrives later, in
					// onPositiveButtonClicked, which receives only the request code.
					phone = shop.optString("phone");
					SimpleDialogFragment.createBuilder(B4_FendianStoreShopListActivity.this, getSupportFragmentManager())
							.setMessage("确定拨打：" + phone).setPositiveButtonText(R.string.button_ok)
							.setNegativeButtonText(R.string.button_cancel).setRequestCode(42).setTag("custom-tag").show();
				}
			});
			return view;
		}
	}
}
