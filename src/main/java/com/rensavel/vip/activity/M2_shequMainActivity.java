/*
 * Shows one forum theme: a header with the theme's icon, title, description and post count, and
 * below it a paged list of posts fetched by POST requests. The theme fields are first filled from
 * intent extras, then replaced by the server's themeinfo whenever page 1 is loaded. A pull down
 * resets paging and reloads page 1 with flag 0, which replaces the list and the header; a pull up
 * asks for the next page with flag 1, which appends. On resume, static flags set by the
 * post-submit and post-detail screens are read to reload the list or drop a post from it.
 */
package com.rensavel.vip.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.rensavel.vip.adapter.ItemForTieziListAdapter;
import com.rensavel.vip.dialog.IFavoriteCharacterDialogListener;
import com.rensavel.vip.model.StatusModel;
import com.rensavel.vip.model.TieziModel;
import com.rensavel.vip.template.Template;
import com.rensavel.vip.urltools.ParameterTools;
import com.rensavel.vip.util.ExceptionToastTools;
import com.rensavel.vip.util.JsonParseUtils;
import com.rensavel.vip.util.Tools;
import com.rensavel.vip.view.MyProgressDialog;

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

public class M2_shequMainActivity extends AbsListViewBaseActivity implements View.OnClickListener, ISimpleDialogListener,IFavoriteCharacterDialogListener, ISimpleDialogCancelListener {

	ImageView iv_back;
	TextView top_title;

	ImageView iv_search;
	ImageView iv_location;
	ImageView iv_fatie;

	ImageView iv_comm_icon;
	TextView tv_comm_title;
	TextView brif_introduction;
	TextView tv_tiezi_count;

	/**
	 * Set by other screens and read once in onResume, which removes the post whose id is in
	 * removeID and then resets both, so a later resume does not remove anything again.
	 */
	public static boolean refreshFlag = false;
	public static String removeID = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Template.initMe(this, R.layout.m1_community_activity, this.getClass());
		getValues();
		init();
		setThemeData();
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
		// 判断发帖页面返回后 是否刷新数据
		if (M3_TieziSubmitActivity.IS_SUBMIT) {
			isEnd = false;
			pageNum = 1;
			goToGetStoreShopList(pageNum, 0);
			M3_TieziSubmitActivity.IS_SUBMIT = false;
		}
		// Removes by the index saved at click time, so this relies on ssCells still being in the
		// same order as when the post was opened.
		if(alreadyDelTieziPos!=-1 && M5_tieziDetailActivity.isDel){
			ssCells.remove(alreadyDelTieziPos);
			loadComplete();
			M5_tieziDetailActivity.isDel = false;
		}
		if(refreshFlag && !TextUtils.isEmpty(removeID)){
			removeItem(removeID);
			refreshFlag = false;
			removeID = "";
			loadComplete();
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
		// displayedImages is static and shared, so clearing it makes images fade in again the next
		// time this screen is opened.
		AnimateFirstDisplayListener.displayedImages.clear();
		super.onBackPressed();
	}

	/**
	 * Each field is overwritten only when its extra is non-empty, so a missing extra leaves the
	 * field at its "" default.
	 */
	void getValues() {
		String temp_id = getIntent().getStringExtra("themeid");
		if (!TextUtils.isEmpty(temp_id)) {
			themeid = temp_id;
		}
		String themetitle = getIntent().getStringExtra("theme_title");
		if (!TextUtils.isEmpty(themetitle)) {
			theme_title = themetitle;
		}

		String theme_description_ = getIntent().getStringExtra("theme_description");
		if (!TextUtils.isEmpty(theme_description_)) {
			theme_description = theme_description_;
		}

		String theme_avatar_ = getIntent().getStringExtra("theme_avatar");
		if (!TextUtils.isEmpty(theme_avatar_)) {
			theme_avatar = theme_avatar_;
		}

		String theme_newnotenum_ = getIntent().getStringExtra("theme_newnotenum");
		if (!TextUtils.isEmpty(theme_newnotenum_)) {
			theme_newnotenum = theme_newnotenum_;
		}
	}

	public void init() {
		top_title = (TextView) findViewById(R.id.top_title);
		iv_back = (ImageView) findViewById(R.id.iv_back);

		iv_search = (ImageView) findViewById(R.id.iv_search);
		iv_location = (ImageView) findViewById(R.id.iv_location);
		iv_fatie = (ImageView) findViewById(R.id.iv_fatie);

		iv_back.setOnClickListener(this);
		iv_search.setOnClickListener(this);
		iv_location.setOnClickListener(this);
		iv_fatie.setOnClickListener(this);

		iv_search.setVisibility(View.GONE);
		iv_location.setVisibility(View.GONE);
		iv_fatie.setVisibility(View.VISIBLE);

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);

		// BOTH enables pull down for a full reload and pull up for the next page.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		// Adding this header row shifts every post down by one row in the list view's click
		// positions.
		LinearLayout headerView = (LinearLayout) LinearLayout.inflate(this, R.layout.community_shequ_header_item, null);
		mPullRefreshListView.getRefreshableView().addHeaderView(headerView);
		iv_comm_icon = (ImageView) headerView.findViewById(R.id.iv_comm_icon);
		tv_comm_title = (TextView) headerView.findViewById(R.id.tv_comm_title);
		brif_introduction = (TextView) headerView.findViewById(R.id.brif_introduction);
		tv_tiezi_count = (TextView) headerView.findViewById(R.id.tv_tiezi_count);
		
		
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				isEnd = false;
				pageNum = 1;
				goToGetStoreShopList(pageNum, 0);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// pageNum is raised before the request, and every failure path for flag 1 lowers
				// it again. For example, from page 3 a pull up asks for page 4, and if that
				// request fails, pageNum goes back to 3.
				if (!isEnd) {
					pageNum++;
					goToGetStoreShopList(pageNum, 1);
				} else {
					Tools.toastStr(M2_shequMainActivity.this, getString(R.string.nomore_tips));
					// No request is made here, so CompleteTask is run only to end the pull-up
					// refresh state.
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
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// skip the refresh header and the theme header
				int pos = position - 2;
				if (pos >= 0) {
					// Saved so that onResume can remove this row if the detail screen reports the
					// post as deleted.
					alreadyDelTieziPos = pos;
					Intent intent = new Intent();
					// theme_id comes from the server's themeinfo, not from the intent's themeid,
					// so it stays "" until a flag-0 response has been parsed.
					intent.putExtra("themeid", theme_id);
					intent.putExtra("tiezi_id", ssCells.get(pos).getId());
					intent.putExtra("tiezi_themename", theme_title);
					intent.putExtra("tiezi_title", ssCells.get(pos).getTitle());
					intent.putExtra("tiezi_newnotenum", ssCells.get(pos).getReplynum());
					intent.setClass(M2_shequMainActivity.this, M5_tieziDetailActivity.class);
					M2_shequMainActivity.this.startActivity(intent);
				}
			}
		});

		communityListAdapter = new ItemForTieziListAdapter();
		// The adapter is given this same ssCells list, so every add or remove shows only after
		// loadComplete calls notifyDataSetChanged.
		communityListAdapter.initMe(M2_shequMainActivity.this, ssCells, imageLoader, options, animateFirstListener);
		mPullRefreshListView.setAdapter(communityListAdapter);
		// Nothing else in this class requests page 1 when the screen is created, so the first load
		// starts from this refresh.
		mPullRefreshListView.setRefreshing(false);

	}
	ItemForTieziListAdapter communityListAdapter;
	
	/**
	 * The loop stops right after the first match, so it never keeps iterating over a list it has
	 * just changed. Any duplicate ids after the first are kept.
	 */
	void removeItem(String id){
		for (TieziModel item : ssCells) {
			if(id.equals(item.getId())){
				ssCells.remove(item);
				break;
			}
		}
	}

	public void loadComplete() {
		communityListAdapter.notifyDataSetChanged();
		mPullRefreshListView.onRefreshComplete();
	}

	// 请求条件*******************************************************************//
	String themeid = "";
	int pageNum = 1;
	boolean isEnd = false;

	/**
	 * Both themeid and the page number go only into the signed string. The request itself sends
	 * just sign and the action name, and the pageNum parameter shadows the field.
	 */
	public void goToGetStoreShopList(int pageNum, int pullFlag) {
		String signStr = ParameterTools.getSign(new String[] { "themeid", "page" },
				new String[] { themeid, "" + pageNum });
		RequestParams rp = ParameterTools.getRequestParams(new String[] { "sign", "act" },
				new String[] { signStr, "user_bbs_theme" });
		requestVipList("http://api.example", "/app_user.php", rp, pullFlag);
	}

	ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	/**
	 * flag 0 replaces the theme header and the list, and flag 1 appends the next page. Any other
	 * value only ends the refresh.
	 */
	public void requestVipList(String urlHead, String urlBody, RequestParams rp, final int flag) {
		final MyProgressDialog dialog = new MyProgressDialog(this);
		dialog.setCancelable(true);
		// The progress dialog is shown only on the first request, which also sets firstLoad to
		// false. Later requests create a dialog but never show it.
		if (firstLoad) {
			dialog.show();
			firstLoad = firstLoad ? false : true;
		}
		String url = urlHead + urlBody;
		mHttpc.post(url, rp, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String jsonStr = new String(responseBody);
					Tools.log("-----responseBody " + jsonStr);
					JSONObject jObj = new JSONObject(jsonStr);
					StatusModel sm = null;
					// If there is no status object, sm stays null and is passed to ifError as is.
					if (jObj.has("status")) {
						sm = StatusModel.getStatusFromJson(jObj.getJSONObject("status"), M2_shequMainActivity.this);
					}
					if (!ExceptionToastTools.ifError(sm, M2_shequMainActivity.this)) {
						// A missing data or user_bbs_theme key throws JSONException, which rolls
						// back the page and ends the refresh in the catch below.
						JSONObject themeData = jObj.getJSONObject("data").getJSONObject("user_bbs_theme");
						if (flag == 0) {
							JSONObject jsonO = themeData.getJSONObject("themeinfo");
							M2_shequMainActivity.this.getThemeData(jsonO);
							M2_shequMainActivity.this.setThemeData();
							M2_shequMainActivity.this.getStoreShopListCells(themeData.getJSONArray("postsinfo"));
						} else if (1 == flag) {
							M2_shequMainActivity.this.getMoreStoreShopListCells(themeData.getJSONArray("postsinfo"));
						}
					} else {
						if (flag == 1) {
							pageNum--;
						}
					}
					// Runs after an error status too, so the pull indicator always stops once a
					// parseable response arrives.
					loadComplete();
				} catch (JSONException e) {
					e.printStackTrace();
					if (flag == 1) {
						pageNum--;
					}
					new CompleteTask().execute();
					// The finally block still runs after this return, so the dialog is dismissed
					// on the parse-error path as well.
					return;
				} finally {
					dialog.dismiss();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Tools.toastStr(M2_shequMainActivity.this, M2_shequMainActivity.this.getString(R.string.exception_connect_faile));
				if (flag == 1) {
					pageNum--;
				}
				// A network failure shows a toast and, for flag 1, rolls back the page just as a
				// parse error does.
				new CompleteTask().execute();
				dialog.dismiss();
			}
		});

	}

	void setThemeData() {
		String url_head = "";
		if (!TextUtils.isEmpty(theme_avatar) && theme_avatar.startsWith("http://")) {
			url_head = theme_avatar;
		} else {
			url_head = "http://images.example" + theme_avatar;
		}
		// Display is skipped if the inherited loader or its options have not been set up yet.
		if (null != imageLoader && null != options && null != animateFirstListener) {
			imageLoader.displayImage(url_head, iv_comm_icon, options, animateFirstListener);
		}
		top_title.setText(theme_title);
		tv_comm_title.setText(theme_title);
		brif_introduction.setText(theme_description);
		tv_tiezi_count.setText("帖子数 : " + theme_newnotenum);
	}

	private String theme_id = ""; // 主题id
	private String theme_title = ""; // 主题名称
	private String theme_description = ""; // 主题简介
	private String theme_avatar = ""; // 主题图标
	private String theme_newnotenum = ""; // 帖子数

	/**
	 * optString gives "" for absent keys. A null argument leaves all fields unchanged, so the
	 * header keeps its earlier values.
	 */
	public void getThemeData(JSONObject jsonO) {
		if (null != jsonO) {
			theme_id = jsonO.optString("id");
			theme_title = jsonO.optString("title");
			theme_description = jsonO.optString("description");
			theme_avatar = jsonO.optString("avatar");
			theme_newnotenum = jsonO.optString("newnotenum");
			if (TextUtils.isEmpty(theme_id)) {
				theme_id = "";
			}
			if (TextUtils.isEmpty(theme_title)) {
				theme_title = "";
			}
			if (TextUtils.isEmpty(theme_description)) {
				theme_description = "";
			}
			if (TextUtils.isEmpty(theme_newnotenum)) {
				theme_newnotenum = "";
			}
		}
	}

	List<TieziModel> ssCells = new ArrayList<TieziModel>();

	/**
	 * A page's array may hold an entry with an END key instead of a post. That entry sets isEnd,
	 * so later pull-ups show the no-more tip rather than sending a request.
	 */
	public void getStoreShopListInfoFromJason(JSONArray jsonArr) {
		if (null != jsonArr) {
			for (int i = 0, length = jsonArr.length(); i < length; i++) {
				JSONObject json = (JSONObject) jsonArr.opt(i);
				if (json.has("END")) {
					Tools.log("-----end:" );
					isEnd = true;
				} else {
					TieziModel tiezi = JsonParseUtils.parseTieziListInfo(json , this ,"MAIN_NOTE");
					ssCells.add(tiezi);
				}
			}
		}
	}


	/**
	 * Clearing before parsing makes a page-1 response replace the list instead of adding to it.
	 */
	public void getStoreShopListCells(JSONArray jsonArr) {
		ssCells.clear();
		getStoreShopListInfoFromJason(jsonArr);
	}

	public void getMoreStoreShopListCells(JSONArray jsonArr) {
		getStoreShopListInfoFromJason(jsonArr);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			this.finish();
			break;
		case R.id.iv_search:
			Template.goToActivity(M2_shequMainActivity.this, B2_SearchStoreShopListActivity.class);
			break;
		case R.id.iv_fatie:
			// Posting requires login, and a user who is not logged in is sent to the login screen
			// instead.
			if (Tools.ifLogin(this)) {
				Intent intent = new Intent();
				// This sends the themeid from the intent, unlike the list-click handler, which
				// sends the server's theme_id.
				intent.putExtra("themeid", themeid);
				intent.setClass(M2_shequMainActivity.this, M3_TieziSubmitActivity.class);
				this.startActivity(intent);
			} else {
				Template.goToActivity(this, A1_LoginActivity.class);
			}
			break;
		}
	}

	@Override
	public void onListItemSelected(String value, int number) {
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
	 * Fades each image in only the first time its URI loads. The static list remembers URIs across
	 * every instance until onBackPressed clears it.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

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

	/**
	 * -1 means no post has been opened yet, so the position-based removal in onResume is skipped.
	 */
	int alreadyDelTieziPos = -1;
	
}
