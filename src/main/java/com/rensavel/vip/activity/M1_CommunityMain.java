/*
 * Shows a pull-to-refresh list of community posts and communities, filled from a signed request to
 * the community API. A pull-down calls goToGetStoreShopList with flag 0, requestVipList sends it,
 * and a successful response is parsed into ssCells, which replaces the list (flag 0) or appends to
 * it (flag 1); loadComplete then redraws the adapter, which holds the same ssCells list. pageNum
 * and isEnd hold paging state between calls. alreadyDelTieziPos remembers a tapped post so
 * onResume can drop it if the detail screen flagged it as deleted.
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

public class M1_CommunityMain extends AbsListViewBaseActivity implements
		View.OnClickListener, ISimpleDialogListener,
		IFavoriteCharacterDialogListener, ISimpleDialogCancelListener {

	ItemForCommunityMainListAdapter communityListAdapter;
	TextView top_title;
	ImageView iv_back, iv_search, iv_location, iv_fatie, iv_message;

	/**
	 * Index in ssCells of the last post opened; -1 means none has been opened yet.
	 */
	int alreadyDelTieziPos = -1;
	/**
	 * Starts at 1, is reset to 1 on pull-down, rises on pull-up, and is stepped back when a
	 * load-more request fails or returns an error status.
	 */
	int pageNum = 1;
	/**
	 * Set once any parsed array item has an "END" key; pull-up then shows a no-more toast instead
	 * of sending a request.
	 */
	boolean isEnd = false;
	/**
	 * Handed to the adapter so that each image fades in only the first time its URI is shown.
	 */
	ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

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

	/**
	 * Backing list shared with the adapter; each row's getType string picks its role, and the
	 * NEW_NOTE, All_HOT_NOTE and ALL_COMMUNITY rows are section markers with no content of their
	 * own.
	 */
	List<CommunityMainData> ssCells = new ArrayList<CommunityMainData>();

	@Override
	public void onResume() {
		checkRedDot();
		// Removes the opened post by its stored index, then clears the detail screen's flag so a
		// later resume does not remove a second row.
		if (alreadyDelTieziPos != -1 && M5_tieziDetailActivity.isDel) {
			ssCells.remove(alreadyDelTieziPos);
			loadComplete();
			M5_tieziDetailActivity.isDel = false;
		}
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
		// displayedImages is static, so clearing it here makes the images fade in again when this
		// screen is next opened.
		AnimateFirstDisplayListener.displayedImages.clear();
		super.onBackPressed();
	}

	public void init() {
		top_title = (TextView) findViewById(R.id.top_title);

		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_search = (ImageView) findViewById(R.id.iv_search);
		iv_location = (ImageView) findViewById(R.id.iv_location);
		iv_fatie = (ImageView) findViewById(R.id.iv_fatie);

		iv_message = (ImageView) findViewById(R.id.iv_message);

		iv_back.setOnClickListener(this);
		iv_search.setOnClickListener(this);
		iv_location.setOnClickListener(this);
		iv_fatie.setOnClickListener(this);

		iv_message.setOnClickListener(this);

		top_title.setText(getString(R.string.m1_topbar_title_text));

		// Only the message button stays visible in the top bar; the search, location and post
		// buttons are hidden.
		iv_search.setVisibility(View.GONE);
		iv_location.setVisibility(View.GONE);
		iv_fatie.setVisibility(View.GONE);
		iv_message.setVisibility(View.VISIBLE);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);

		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// A pull-down starts over from page 1 with flag 0, which clears ssCells
						// before parsing.
						isEnd = false;
						pageNum = 1;
						goToGetStoreShopList(pageNum, 0);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						if (isEnd) {
							Tools.toastStr(M1_CommunityMain.this,
									getString(R.string.nomore_tips));
							new CompleteTask().execute();
							return;
						}
						// The page counter goes up before the request; the failure paths in
						// requestVipList step it back down.
						pageNum++;
						goToGetStoreShopList(pageNum, 1);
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
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is treated as not a data row, so list position 1 maps to ssCells
				// index 0.
				int pos = position - 1;
				// Taps on the NEW_NOTE and ALL_COMMUNITY marker rows do nothing; All_HOT_NOTE
				// opens the hot-posts screen, MAIN_COMMUNITY opens that community, and MAIN_NOTE
				// opens the post detail.
				if (!"NEW_NOTE".equals(ssCells.get(pos)
						.getType())
						&& !"ALL_COMMUNITY".equals(ssCells
								.get(pos).getType())) {
					if ("All_HOT_NOTE".equals(ssCells.get(pos)
							.getType())) {
						Template.goToActivity(M1_CommunityMain.this,
								M3_AllHotTieziActivity.class);
						Tools.log("------All_HOT_NOTE");
					} else {
						Intent intent = new Intent();
						if ("MAIN_COMMUNITY".equals(ssCells
								.get(pos).getType())) {
							intent.putExtra("themeid", ssCells.get(pos).getId());
							intent.putExtra("theme_title", ssCells.get(pos)
									.getTitle());
							intent.putExtra("theme_description", ssCells
									.get(pos).getDescription());
							intent.putExtra("theme_avatar", ssCells.get(pos)
									.getAvatar());
							intent.putExtra("theme_newnotenum", ssCells.get(pos)
									.getNewnotenum());
							intent.setClass(M1_CommunityMain.this,
									M2_shequMainActivity.class);
						} else if ("MAIN_NOTE"
								.equals(ssCells.get(pos).getType())) {
							// 点击直接进帖子详细
							alreadyDelTieziPos = pos;
							// A post opened from this list has no theme id; its description field
							// is passed on as the theme name.
							intent.putExtra("themeid", "");
							intent.putExtra("tiezi_id", ssCells.get(pos)
									.getId());
							intent.putExtra("tiezi_themename", ssCells.get(pos)
									.getDescription());
							intent.putExtra("tiezi_title", ssCells.get(pos)
									.getTitle());
							intent.putExtra("tiezi_newnotenum",
									ssCells.get(pos).getReplynum());

							intent.setClass(M1_CommunityMain.this,
									M5_tieziDetailActivity.class);
						}
						startActivity(intent);
					}
				}
			}

		});
		communityListAdapter = new ItemForCommunityMainListAdapter();
		// The adapter gets the same ssCells instance, so changes to the list show after
		// notifyDataSetChanged.
		communityListAdapter.initMe(this, ssCells, imageLoader, options,
				animateFirstListener);

		mPullRefreshListView.setAdapter(communityListAdapter);
		// Puts the list into the refreshing state on open without scrolling; the first page load
		// comes through the refresh listener.
		mPullRefreshListView.setRefreshing(false);
	}

	void checkRedDot() {
		Tools.log("-----------cacheKey_hasNewShequMessage:"
				+ Tools.getValue(this, "hasNewShequMessage"));
		// Only the stored value "1" shows the new-message icon; empty, the text "null" and any
		// other value show the plain icon.
		if (TextUtils.isEmpty(Tools.getValue(this,
				"hasNewShequMessage"))
				|| "null".equals(Tools.getValue(this,
						"hasNewShequMessage"))) {
			iv_message.setImageResource(R.drawable.btn_topbar_message_style);
		} else if ("1".equals(Tools.getValue(this,
				"hasNewShequMessage"))) {
			iv_message.setImageResource(R.drawable.btn_topbar_messagenew_style);
		} else {
			iv_message.setImageResource(R.drawable.btn_topbar_message_style);
		}
	}

	/**
	 * Called after every parsed response, including error statuses, so the refresh spinner always
	 * stops.
	 */
	public void loadComplete() {
		communityListAdapter.notifyDataSetChanged();
		mPullRefreshListView.onRefreshComplete();
	}

	public void goToGetStoreShopList(int pageNum, int getDataMethod) {
		// The sign covers the stored account under "kahao" and a fixed "t" value; getDataMethod is
		// passed through as the replace-or-append flag.
		String signStr = ParameterTools.getSign(
				new String[] { "kahao", "t" },
				new String[] { Tools.getValue(M1_CommunityMain.this, "account"),
						"2134" });
		RequestParams rp = ParameterTools.getRequestParams(new String[] {
				"sign", "act" }, new String[] { signStr, "user_bbs_indexlist" });

		requestVipList("http://api.community.example",
				"/app_user.php", rp, getDataMethod);
	}

	public void requestVipList(String urlHead, String urlBody,
			RequestParams rp, final int flag) {
		dialog.setCancelable(true);
		// The blocking dialog appears only on the first load; firstLoad is then false, so later
		// loads show only the pull spinner.
		if (firstLoad) {
			dialog.show();
			firstLoad = firstLoad ? false : true;
		}

		AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String responseS = new String(responseBody);
				Tools.log("-----responseBody " + responseS);
				JSONObject jsonObj;
				try {
					jsonObj = new JSONObject(responseS);
					StatusModel sm = null;
					// The status block is optional; when it is missing, sm stays null.
					if (jsonObj.has("status")) {
						sm = StatusModel.getStatusFromJson(
								jsonObj.getJSONObject("status"),
								M1_CommunityMain.this);
					}

					if (!ExceptionToastTools.ifError(sm, M1_CommunityMain.this)) {
						// A response without data.user_bbs_indexlist throws JSONException, which
						// lands in the catch below.
						JSONObject listData = jsonObj.getJSONObject("data")
								.getJSONObject("user_bbs_indexlist");
						if (flag == 0) {
							getStoreShopListCells(listData);
						} else if (1 == flag) {
							getMoreStoreShopListCells(listData);
						}
					} else {
						// On an error status during load-more, the page counter is stepped back so
						// the same page is asked for next time.
						if (flag == 1) {
							pageNum--;
						}
					}
					loadComplete();
				} catch (JSONException e) {
					e.printStackTrace();
					new CompleteTask().execute();
				} finally {
					// Runs on every success path, parsing failures included, so the dialog never
					// stays up.
					dialog.dismiss();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				Tools.toastStr(M1_CommunityMain.this,
						getString(R.string.exception_connect_faile));
				if (flag == 1) {
					// The page counter is rolled back on a network failure too, as in the
					// error-status branch.
					pageNum--;
				}
				new CompleteTask().execute();
				dialog.dismiss();
			}

		};
		requestNoDataBase(urlHead, urlBody, rp, flag, mHttpc, responseHandler,
				ssCells.size());
	}

	/**
	 * postslist adds a NEW_NOTE marker, one MAIN_NOTE row per post and an All_HOT_NOTE marker;
	 * themelist adds an ALL_COMMUNITY marker and MAIN_COMMUNITY rows. For example, 2 posts and 3
	 * themes give 1+2+1+1+3 = 8 rows. A key whose value is not an array returns early, which also
	 * skips the later sections and the empty-view update.
	 */
	public void getStoreShopListInfoFromJason(JSONObject jsonObj) {

		if (jsonObj.has("postslist")) {
			JSONArray jsonArr = jsonObj.optJSONArray("postslist");
			if (jsonArr == null) {
				return;
			}
			CommunityMainData newNoteCell = new CommunityMainData();
			newNoteCell.setType("NEW_NOTE");
			// 最新帖子
			ssCells.add(newNoteCell);
			for (int i = 0, length = jsonArr.length(); i < length; i++) {
				JSONObject json = (JSONObject) jsonArr.opt(i);
				// An "END" item only marks the last page and is not added as a row.
				if (json.has("END")) {
					Tools.log("-----end:");
					isEnd = true;
				} else {
					CommunityMainData cell = JsonParseUtils
							.parseCommunityMainDataListInfo(json,
									M1_CommunityMain.this,
									"MAIN_NOTE");
					ssCells.add(cell);
				}
			}
			CommunityMainData moreCell = new CommunityMainData();
			moreCell.setType("All_HOT_NOTE");
			ssCells.add(moreCell);
		}

		if (jsonObj.has("themelist")) {
			JSONArray jsonArr = jsonObj.optJSONArray("themelist");
			if (jsonArr == null) {
				return;
			}
			CommunityMainData newCommunityCell = new CommunityMainData();
			newCommunityCell.setType("ALL_COMMUNITY");
			ssCells.add(newCommunityCell);
			for (int i = 0, length = jsonArr.length(); i < length; i++) {
				JSONObject json = (JSONObject) jsonArr.opt(i);
				if (json.has("END")) {
					Tools.log("-----end:");
					isEnd = true;
				} else {
					CommunityMainData cell = JsonParseUtils
							.parseCommunityMainDataListInfo(json,
									M1_CommunityMain.this,
									"MAIN_COMMUNITY");
					ssCells.add(cell);
				}
			}

		}

		// An empty list shows the placeholder text; otherwise any placeholder is removed.
		if (ssCells.size() == 0) {
			Tools.log("-------:" + ssCells.size());
			removeNoDataDefalt();
			addNoDataViewDefalt("这里现在啥都没有......");
		} else {
			removeNoDataDefalt();
		}
	}

	public void getStoreShopListCells(JSONObject jsonObj) {
		// Clearing first means a flag-0 response replaces every row, marker rows included.
		ssCells.clear();
		getStoreShopListInfoFromJason(jsonObj);
	}

	public void getMoreStoreShopListCells(JSONObject jsonObj) {
		// Appends without clearing, so each page adds its own marker rows after the existing ones.
		getStoreShopListInfoFromJason(jsonObj);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_search:
			Template.goToActivity(this, B2_SearchStoreShopListActivity.class);
			break;
		case R.id.iv_message:
			// The message screen needs a logged-in user; otherwise the login screen opens.
			if (Tools.ifLogin(M1_CommunityMain.this)) {
				Template.goToActivity(this, M9_ShequMessageActivity.class);
			} else {
				Template.goToActivity(this, A1_LoginActivity.class);
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onListItemSelected(String value, int number) {
		// The dialog callbacks only pass through to the base activity.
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

	/**
	 * Keeps a static, synchronized list of image URIs that have already faded in; a URI gets the
	 * 500 ms fade only while it is absent from the list, and the list grows until the back button
	 * clears it.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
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
