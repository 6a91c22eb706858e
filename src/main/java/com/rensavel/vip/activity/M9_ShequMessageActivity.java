/*
 * Shows a paged list of community system messages fetched from the shop server. Pulling down
 * reloads the first page and pulling up appends the next one. init wires the views, the
 * pull-to-refresh list and an adapter that is handed the same ssCells list. The refresh callbacks
 * call goToGetStoreShopList, which signs the parameters and passes them to requestVipList, whose
 * handler parses the returned array, either replacing or appending to ssCells, and then calls
 * loadComplete to redraw. pageNum and isEnd are shared between the refresh callbacks and the
 * parser, and tapping a row opens a post or a floor detail screen depending on its content type.
 */
package com.rensavel.vip.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.rensavel.vip.R;
import com.rensavel.vip.adapter.ItemForShequMessageListAdapter;
import com.rensavel.vip.dialog.IFavoriteCharacterDialogListener;
import com.rensavel.vip.model.ShequMessage;
import com.rensavel.vip.model.StatusModel;
import com.rensavel.vip.template.Template;
import com.rensavel.vip.urltools.ParameterTools;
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

/**
 * The dialog listener interfaces are implemented only by passing each callback on to the base
 * activity.
 */
public class M9_ShequMessageActivity extends AbsListViewBaseActivity implements
		View.OnClickListener, ISimpleDialogListener,
		IFavoriteCharacterDialogListener,ISimpleDialogCancelListener {

	ImageView iv_back, iv_search, iv_location;
	TextView top_title;
	ItemForShequMessageListAdapter communityListAdapter;
	/**
	 * One-based number of the last page requested; it is raised before an append request and
	 * lowered again if that request fails.
	 */
	int pageNum = 1;
	/**
	 * Set once a response contains an END object; only a pull-down resets it, which lets pull-up
	 * requests resume.
	 */
	boolean isEnd = false;
	/**
	 * A single listener instance is given to the adapter, so each image URI fades in only the
	 * first time it is shown.
	 */
	ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	/**
	 * Backing list for the rows; row click positions are mapped onto it.
	 */
	List<ShequMessage> ssCells = new ArrayList<ShequMessage>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Template.initMe(M9_ShequMessageActivity.this,
				R.layout.m1_community_activity, getClass());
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
		// Clears the static record of shown images so they fade in again next time; leaving
		// through iv_back calls finish and skips this.
		AnimateFirstDisplayListener.displayedImages.clear();
		super.onBackPressed();
	}

	public void init() {
		top_title = (TextView) findViewById(R.id.top_title);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_search = (ImageView) findViewById(R.id.iv_search);
		iv_location = (ImageView) findViewById(R.id.iv_location);

		iv_back.setOnClickListener(this);
		iv_search.setOnClickListener(this);
		iv_location.setOnClickListener(this);

		top_title.setText(getString(R.string.m9_topbar_title_text));

		// Search and location are hidden, although onClick still handles them.
		iv_search.setVisibility(View.GONE);
		iv_location.setVisibility(View.GONE);
		// listview begin
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshListView
				.setMode(PullToRefreshBase.Mode.BOTH);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// A pull-down restarts paging and clears the end flag, and flag 0 makes
						// the response replace the list.
						isEnd = false;
						pageNum = 1;
						goToGetStoreShopList(pageNum, 0);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						if (!isEnd) {
							// Pre-increment: the first pull-up after a reload requests page 2, and
							// flag 1 makes the response append.
							goToGetStoreShopList(++pageNum, 1);
						} else {
							Tools.toastStr(M9_ShequMessageActivity.this,
									getString(R.string.nomore_tips));
							// No request is made here, so CompleteTask runs instead of a response
							// handler.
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
		mPullRefreshListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// 若带了多个头标的话，需要减去该个数
						int pos = position - 1;
						String type = ssCells.get(pos).getMycontenttype();
						Intent intent = new Intent();
						// Type "1" opens the post detail with its id, title and floor; type "2"
						// passes the floor as the post id to the floor detail screen.
						if ("1".equals(type)) {
							intent.putExtra("tiezi_id", ssCells.get(pos)
									.getTiezi_id());
							intent.putExtra("tiezi_title", ssCells.get(pos)
									.getMycontent());
							intent.putExtra("pn", ssCells.get(pos).getFloor());
							intent.setClass(
									M9_ShequMessageActivity.this,
									M5_tieziDetailActivity.class);
						}else if("2".equals(type)){
							intent.putExtra("lz_tiezi_id", ssCells.get(pos).getFloor());
							intent.putExtra("lz_kahao", ssCells.get(pos).getLz_kahao());
							intent.setClass(
									M9_ShequMessageActivity.this,
									M8_TieziFloorDetailActivity.class);
						}

						startActivity(intent);
					}
				});
		communityListAdapter = new ItemForShequMessageListAdapter();
		// imageLoader and options come from the base activity.
		communityListAdapter.initMe(this, ssCells, imageLoader, options,
				animateFirstListener);
		mPullRefreshListView.setAdapter(communityListAdapter);
		// 已经开始刷新
		mPullRefreshListView.setRefreshing(false);

		// listview end

	}

	/**
	 * Runs on a successful response and on a status error alike, redrawing the list and ending the
	 * refresh indicator.
	 */
	public void loadComplete() {
		communityListAdapter.notifyDataSetChanged();
		mPullRefreshListView.onRefreshComplete();
	}

	
	

	public void goToGetStoreShopList(int pageNum, int pullFlag) {
		// The sign covers the account number, page and session, while the request carries the
		// sign, the action name and the session.
		String signStr = ParameterTools.getSign(
				new String[] { "kahao", "page", "session" },
				new String[] { Tools.getValue(this, "account"),
						pageNum + "", Tools.getValue(this, "session") });

		RequestParams rp = ParameterTools
				.getRequestParams(new String[] { "sign", "act", "session" },
						new String[] { signStr, "user_bbs_sysmsg",
								Tools.getValue(this, "session") });

		requestVipList("http://shop.example", "/app_user.php", rp, pullFlag);
	}

	public void requestVipList(String urlHead, String urlBody,
			RequestParams rp, final int flag) {
		dialog.setCancelable(true);
		// The progress dialog appears only for the first request; this line always clears
		// firstLoad, so later refreshes rely on the list's own indicator.
		if (firstLoad) {
			dialog.show();
			firstLoad = firstLoad ? false : true;
		}
		requestNoDataBase(urlHead, urlBody, rp, flag, mHttpc,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// Decodes the body with the platform default charset.
						String jsonStr = new String(responseBody);
						Tools.log("-----responseBody " + jsonStr);
						try {
							JSONObject jObj = new JSONObject(jsonStr);
							StatusModel sm = null;
							// Without a status key, sm stays null and ExceptionToastTools decides
							// how to treat that.
							if (jObj.has("status")) {
								sm = StatusModel.getStatusFromJson(
										jObj.getJSONObject("status"),
										M9_ShequMessageActivity.this);
							}
							if (!ExceptionToastTools.ifError(sm,
									M9_ShequMessageActivity.this)) {
								JSONArray jsonArr = jObj
										.getJSONObject("data").getJSONArray(
												"user_bbs_sysmsg");
								if (flag == 0) {
									getStoreShopListCells(jsonArr);
								} else if (1 == flag) {
									getMoreStoreShopListCells(jsonArr);
								}
							} else {
								// Rolls back a failed append so the next pull-up asks for the same
								// page again. Example: a request for page 3 fails, pageNum returns
								// to 2, and the next pull-up requests 3 again.
								if (flag == 1) {
									pageNum--;
								}
							}

							loadComplete();
						} catch (JSONException e) {
							e.printStackTrace();
							// On malformed JSON the list is not redrawn; CompleteTask runs
							// instead.
							new CompleteTask().execute();
						} finally {
							// Runs on every path through the success handler, including a parse
							// error.
							dialog.dismiss();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Tools.toastStr(M9_ShequMessageActivity.this,
								getString(R.string.exception_connect_faile));
						// Same rollback as for a status error, so a network failure does not skip
						// a page.
						if (flag == 1) {
							pageNum--;
						}
						new CompleteTask().execute();
						dialog.dismiss();
					}
				}, ssCells.size());
	}

	public void getStoreShopListInfoFromJason(JSONArray jsonArr) {
		// A null array leaves the list and the empty view as they were.
		if (jsonArr != null) {

			int length = jsonArr.length();
			for (int i = 0; i < length; i++) {
				JSONObject json = (JSONObject) jsonArr.opt(i);
				// An object holding END is only a marker: it sets isEnd and is not added as a row.
				if (json.has("END")) {
					Tools.log("-----end:");
					isEnd = true;
				} else {
					ShequMessage shequMessage = JsonParseUtils
							.parseShequMessageListInfo(json,
									M9_ShequMessageActivity.this,"MAIN_NOTE");
					ssCells.add(shequMessage);
				}

			}
			//记录当前版本号
			if(ssCells.size()>0){
				// When a version is already stored, the first row's id replaces it and
				// hasNewShequMessage is reset to "0"; otherwise only the version is stored. After
				// an append, index 0 is still the first row of the first page.
				if(!TextUtils.isEmpty(Tools.getValue(this, "shequmessage_ver"))&&!"null".equals(Tools.getValue(this, "shequmessage_ver"))){
					try {
						Double. parseDouble(ssCells.get(0).getId());
						Double. parseDouble(Tools.getValue(this, "shequmessage_ver"));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					Tools.setValue(this, "shequmessage_ver", ssCells.get(0).getId());
					Tools.setValue(this, "hasNewShequMessage", "0");
					Tools.log("-----------------cacheKey_shequMessageVersion q "+ssCells.get(0).getId());
				}else{
					Tools.setValue(this, "shequmessage_ver", ssCells.get(0).getId());
					Tools.log("-----------------cacheKey_shequMessageVersion "+ssCells.get(0).getId());
				}
				
			}
			// 如果没有数据
			if (ssCells.size() == 0) {
				Tools.log("-------:" + ssCells.size());

				// The placeholder is removed before it is added again, and it is shown only when
				// the list ends up empty, with the text "there is nothing here right now".
				removeNoDataDefalt();
				addNoDataViewDefalt("这里现在啥都没有......");

			} else {
				removeNoDataDefalt();
			}

		}

	}

	public void getStoreShopListCells(JSONArray jsonArr) {
		// Clearing first is what makes a pull-down replace the rows instead of appending to them.
		ssCells.clear();
		getStoreShopListInfoFromJason(jsonArr);

	}

	public void getMoreStoreShopListCells(JSONArray jsonArr) {
		// Appends after the existing rows without clearing them.
		getStoreShopListInfoFromJason(jsonArr);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_search:
			Template.goToActivity(
					M9_ShequMessageActivity.this,
					B2_SearchStoreShopListActivity.class);

			break;
		// The location button has no action, and it is hidden anyway.
		case R.id.iv_location:

			break;

		}
	}

	
	
	
	
	
	
	
	//private dialog begin

	@Override
	public void onListItemSelected(String value, int number) {
		super.onListItemSelected(value, number);
	}

	@Override
	public void onCancelled(int requestCode) {
		super.onCancelled(requestCode);
	}

	// private dialog end

	@Override
	public void onPositiveButtonClicked(int requestCode) {
		super.onPositiveButtonClicked(requestCode);

	}

	@Override
	public void onNegativeButtonClicked(int requestCode) {
		super.onNegativeButtonClicked(requestCode);
	}

	/* set image */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {
		/**
		 * Static, so the record outlives any single activity instance until onBackPressed clears
		 * it; the list is wrapped for synchronized access.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// contains scans the linked list, so the cost grows with the number of distinct
				// images shown.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// The 500 ms fade runs only when this URI was not recorded before, and the URI
					// is added straight after.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

}
