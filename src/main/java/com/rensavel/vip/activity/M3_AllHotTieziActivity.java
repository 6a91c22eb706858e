/*
 * Shows a paged list of community posts fetched from the server in a pull-to-refresh list, and
 * opens a post's detail screen when a row is tapped. Pulling down resets to page 1 and replaces
 * the rows. Pulling up asks for the next page and appends it, until the server sends an END entry.
 * Each request is signed and sent by requestVipList. Its JSON is parsed into ssCells, the same
 * list the adapter renders, and loadComplete then redraws the list and closes the refresh
 * indicator. pageNum and isEnd are shared between the pull callbacks and the response handler.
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

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.rensavel.vip.R;
import com.rensavel.vip.adapter.ItemForCommunityMainListAdapter;
import com.rensavel.vip.dialog.IFavoriteCharacterDialogListener;
import com.rensavel.vip.model.CommunityMainData;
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

public class M3_AllHotTieziActivity extends AbsListViewBaseActivity implements
		View.OnClickListener, ISimpleDialogListener,
		IFavoriteCharacterDialogListener, ISimpleDialogCancelListener {
	/**
	 * Bound to the ssCells list instance itself, so rows added to or cleared from ssCells show up
	 * after notifyDataSetChanged.
	 */
	ItemForCommunityMainListAdapter communityListAdapter;

	TextView top_title;
	ImageView iv_back, iv_search, iv_location;
	// /当前的页数
	int pageNum = 1;
	// 是否已经到底部了
	boolean isEnd = false;
	/**
	 * One listener instance is passed to the adapter for every row image, so the fade-in rule
	 * below covers all rows.
	 */
	ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	// 分类的sscell
	List<CommunityMainData> ssCells = new ArrayList<CommunityMainData>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Template.initMe(this, R.layout.m1_community_activity, getClass());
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
		// Clearing the static set of shown image URIs lets images fade in again the next time this
		// screen is opened.
		AnimateFirstDisplayListener.displayedImages.clear();
		super.onBackPressed();
	}

	/**
	 * 
	 * 初始化方法把监听放在这里，统计好这里的逻辑
	 */
	public void init() {

		// 标题
		top_title = (TextView) findViewById(R.id.top_title);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_search = (ImageView) findViewById(R.id.iv_search);
		iv_location = (ImageView) findViewById(R.id.iv_location);
		iv_back.setOnClickListener(this);
		iv_search.setOnClickListener(this);
		iv_location.setOnClickListener(this);
		top_title
				.setText(getString(R.string.m3_topbar_title_text));
		iv_search.setVisibility(View.GONE);
		iv_location.setVisibility(View.GONE);

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// Set a listener to be invoked when the list should be refreshed.
		//
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		// Mode BOTH enables both callbacks: flag 0 replaces the list, flag 1 appends to it.
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {

						// Clearing isEnd lets pull-up paging work again after an earlier END
						// marker, since page 1 is reloaded from scratch.
						isEnd = false;
						pageNum = 1;
						goToGetStoreShopList(pageNum,
								0);

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 判断是否已经到了最后一页了
						//
						if (!isEnd) {
							// The page is raised before the request. The response handler lowers
							// it again on a server error, parse error or network failure, so a
							// failed page is asked for again on the next pull-up.
							pageNum++;
							goToGetStoreShopList(pageNum,
									1);
						} else {
							Tools.toastStr(M3_AllHotTieziActivity.this,getString(R.string.nomore_tips));
							// No request is sent here, so nothing else would end the pull-up
							// gesture.
							new CompleteTask().execute();
						}
					}

				});

		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {

			}
		});
		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list's own header sits at position 0, so the first post arrives as position
				// 1 and maps to ssCells index 0.
				int pos = position - 1;
				Intent intent = new Intent();
				intent.putExtra("themeid", "");
				intent.putExtra("tiezi_id", ssCells.get(pos).getId());
				intent.putExtra("tiezi_themename",ssCells.get(pos).getDescription());
				intent.putExtra("tiezi_title",ssCells.get(pos).getTitle());
				intent.putExtra("tiezi_newnotenum",ssCells.get(pos).getReplynum());
				intent.setClass(M3_AllHotTieziActivity.this, M5_tieziDetailActivity.class);
				startActivity(intent);

			}

		});
		// The adapter gets the image loader and options from the base activity along with the
		// shared list.
		communityListAdapter = new ItemForCommunityMainListAdapter();
		communityListAdapter.initMe(this, ssCells, imageLoader, options,
				animateFirstListener);
		mPullRefreshListView.setAdapter(communityListAdapter);
		// Starts the refresh indicator, which fires onPullDownToRefresh and so loads page 1 when
		// the screen opens.
		mPullRefreshListView.setRefreshing(false);

	}

	/**
	 * 加载结束
	 * */
	public void loadComplete() {

		// Must run after ssCells has been changed so the adapter redraws the new rows.
		communityListAdapter.notifyDataSetChanged();
		mPullRefreshListView.onRefreshComplete();

	}

	public void goToGetStoreShopList(int pageNum, int pullFlag) {

		// The sign covers the account value stored under "account" and the page number as text.
		// For example, page 3 is signed as "3".
		String signStr = ParameterTools.getSign(new String[] { "kahao", "page" },
				new String[] { Tools.getValue(this, "account"), pageNum  + ""});

		RequestParams rp = ParameterTools.getRequestParams(new String[] {
				"sign", "act" }, new String[] { signStr, "user_bbs_homelist" });
		// pullFlag is passed through as the request flag, which later decides whether the response
		// replaces or appends rows.
		requestVipList("http://api.example", "/app_user.php", rp,
				pullFlag);

	}

	/**
	 * 从服务器获取数据
	 * 
	 * @param urlHead
	 *            请求头
	 * @param urlBody
	 *            请求体
	 * @param rp
	 *            参数
	 * @param flag
	 *            网络请求标识
	 */
	public void requestVipList(String urlHead, String urlBody, RequestParams rp,
			int flag) {
		// 设置可以取消

		dialog.setCancelable(true);
		// 如果是第一次做网络请求，就显示菊花
		if (firstLoad) {
			// firstLoad is flipped to false after the first request, so the blocking dialog only
			// appears for the initial load. Later loads rely on the pull indicator.
			dialog.show();
			firstLoad = !firstLoad;
		}

		requestNoDataBase(urlHead, urlBody, rp, flag, mHttpc,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {

						String jsonStr = new String(responseBody);
						Tools.log("-----responseBody " + jsonStr);
						try {
							JSONObject jObj = new JSONObject(jsonStr);
							StatusModel sm = null;
							// If the reply has no status object, sm stays null and is handed to
							// ExceptionToastTools.ifError as null.
							if (jObj.has("status"))
									sm = StatusModel.getStatusFromJson(jObj
											.getJSONObject("status"),
											M3_AllHotTieziActivity.this);

							if (!ExceptionToastTools.ifError(sm,
									M3_AllHotTieziActivity.this)) {
								// A missing data object or missing user_bbs_homelist array throws
								// JSONException, which goes to the catch block below.
								JSONArray jsonArr = jObj.getJSONObject("data")
										.getJSONArray("user_bbs_homelist");
								if (flag == 0) {
									getStoreShopListCells(jsonArr);
								} else if (1 == flag) {
									getMoreStoreShopListCells(jsonArr);
								}
							} else {
								// A server-reported error on a load-more rolls the page back. A
								// page-1 reload keeps pageNum at 1.
								if (flag == 1) {
									pageNum--;
								}
							}

							loadComplete();

						} catch (JSONException e) {
							e.printStackTrace();
							// On a parse error, CompleteTask ends the refresh instead of
							// loadComplete, and a failed load-more rolls pageNum back too; the
							// finally block still dismisses the dialog.
							if (flag == 1) {
								pageNum--;
							}
							new CompleteTask().execute();
							return;
						} finally {
							// Runs on every path through the try, including after the return in
							// the catch block.
							dialog.dismiss();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Tools.toastStr(M3_AllHotTieziActivity.this,
								getString(R.string.exception_connect_faile));
						if (flag == 1) {
							pageNum--;
						}
						// A failed load-more restores pageNum, so the next pull-up asks for the
						// same page again.
						new CompleteTask().execute();
						dialog.dismiss();

					}
				}, ssCells.size());

	}

	public void getStoreShopListInfoFromJason(JSONArray jsonArr) {

		if (jsonArr != null) {
			for (int i = 0, length = jsonArr.length(); i < length; i++) {
				// Any entry carrying an END key marks the last page instead of becoming a row.
				// Entries before it in the same array are still added.
				JSONObject json = (JSONObject) jsonArr.opt(i);
				if (json.has("END")) {
					Tools.log("-----end:");
					// Once set, later pull-ups show the no-more toast instead of requesting, until
					// a pull-down clears it.
					isEnd = true;
				} else {
					CommunityMainData info = JsonParseUtils
							.parseCommunityMainDataListInfo(json, this,"MAIN_NOTE");
					ssCells.add(info);
				}
			}
			// The count covers all rows, not just this page. A load-more that adds nothing to a
			// non-empty list keeps the list visible.
			if (ssCells.size() == 0) {
				Tools.log("-------:" + ssCells.size());
				removeNoDataDefalt();
				// The old placeholder is removed first, so repeated empty loads do not stack
				// placeholders.
				addNoDataViewDefalt("这里现在啥都没有......");
			} else {
				removeNoDataDefalt();
			}
		}
	}

	public void getStoreShopListCells(JSONArray jsonArr) {
		// Clearing before parsing means a page-1 response replaces all earlier pages.
		ssCells.clear();

		getStoreShopListInfoFromJason(jsonArr);

	}

	public void getMoreStoreShopListCells(JSONArray jsonArr) {
		getStoreShopListInfoFromJason(jsonArr);
	}

	/**
	 * Listener for view clicks
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_search:
			Template.goToActivity(this, B2_SearchStoreShopListActivity.class);
			break;
		case R.id.iv_location:
			// The location and search icons are hidden in init, so these branches only run if that
			// visibility changes.
			break;
		default:
			break;

		}
	}

	/**
	 * The Class AnimateFirstDisplayListener.
	 * 
	 * @see SimpleImageLoadingListener
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/** The Constant displayedImages. */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		// 设置图片加载完成后效果ImageLoadingListener
		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A failed load (null bitmap) gets no fade and is not recorded, so a later successful
			// load of the same URI still fades in.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// 是否展示过
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// The fade lasts 500 ms and plays only the first time a URI is shown. The
					// static, synchronized list keeps that record across rows and across instances
					// of this screen.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	

	@Override
	public void onListItemSelected(String value, int number) {
		// The dialog callbacks below only delegate to the base activity, which handles them.
		super.onListItemSelected(value, number);
	}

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
}
