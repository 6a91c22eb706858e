/*
 * Shows the user's favourited forum posts in a pull-to-refresh list and opens a post's detail
 * screen when it is tapped. Pulling down resets paging to page 1 and replaces the list. Pulling up
 * requests the next page and appends to it, until the server marks the end. Each signed request is
 * posted with the "user_bbs_shoucang" action. The JSON array it returns is parsed into ssCells,
 * the list that the adapter also renders. The shared pageNum and isEnd fields are rolled back or
 * reset depending on how each response turns out.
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

public class M7_ShouCangTieziActivity
		extends AbsListViewBaseActivity
		implements View.OnClickListener, ISimpleDialogListener,IFavoriteCharacterDialogListener,ISimpleDialogCancelListener{
	TextView top_title; 
	ImageView iv_back; //返回 
	ItemForCommunityMainListAdapter communityListAdapter;
	
	ImageView iv_location ;
	ImageView iv_search ;
	
	/**
	 * Page that was last requested. It is reset to 1 on pull-down, incremented on pull-up, and
	 * decremented again when a pull-up request fails.
	 */
	int pageNum=1;
	/**
	 * Set once a page contains an "END" entry; after that, pull-ups are refused until a pull-down
	 * clears the flag.
	 */
	boolean isEnd = false;

	ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * Backing list shared by reference with the adapter, so every change must be followed by
	 * notifyDataSetChanged in loadComplete.
	 */
	List<CommunityMainData> ssCells=new ArrayList<CommunityMainData>();
		
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Template.initMe(this, R.layout.m1_community_activity, this.getClass());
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
		// The set of URIs that have faded in is static and outlives this screen, so it is cleared
		// here; images then fade in again on the next visit. Closing through iv_back calls
		// finish() directly and does not clear it.
		AnimateFirstDisplayListener.displayedImages.clear();
		super.onBackPressed();
	}

	public  void init(){
		top_title = (TextView) findViewById(R.id.top_title);
		iv_back = (ImageView) findViewById(R.id.iv_back );
		iv_search = (ImageView) findViewById(R.id.iv_search );
		iv_location = (ImageView) findViewById(R.id.iv_location);
		
		// 设置点击事件
		iv_back.setOnClickListener(this);
		iv_search.setOnClickListener(this);
		iv_location.setOnClickListener(this);
	
		top_title.setText(getString(R.string.m7_topbar_title_text));
		iv_search.setVisibility(View.GONE);
		iv_location.setVisibility(View.GONE);
		
	
		
		// 下拉和上拉
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// BOTH enables pull-down (flag 0, replace) and pull-up (flag 1, append).
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
						isEnd = false;
						pageNum = 1;
						goToGetStoreShopList(pageNum,0);//0下拉，
					}

					@Override
					public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
						if(!isEnd){
							pageNum++;
							goToGetStoreShopList(pageNum,1);
						}else{
							Tools.toastStr(M7_ShouCangTieziActivity.this, getString(R.string.nomore_tips));
							// No request is made here, so the pull-up indicator is closed through
							// CompleteTask instead.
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
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The refreshable list counts a header row at position 0, so tapping the first
				// post gives position 1, which maps to ssCells index 0.
				int pos=position-1;
				Intent intent = new Intent();
				intent.putExtra("tiezi_id", ssCells.get(pos).getId());
				intent.putExtra("tiezi_themename", ssCells.get(pos).getDescription());
				intent.putExtra("tiezi_title", ssCells.get(pos).getTitle());
				intent.putExtra("tiezi_newnotenum", ssCells.get(pos).getReplynum());
				intent.setClass(M7_ShouCangTieziActivity.this, M5_tieziDetailActivity.class);
				startActivity(intent);
			}
		});
		communityListAdapter = new ItemForCommunityMainListAdapter();
		communityListAdapter.initMe(this, ssCells,imageLoader,options, animateFirstListener);
		
		mPullRefreshListView.setAdapter(communityListAdapter);
		// Enters the refreshing state without scrolling; this triggers the pull-down listener and
		// loads page 1.
		mPullRefreshListView.setRefreshing(false);
	}

	// 加载完毕
	public void loadComplete() {
		communityListAdapter.notifyDataSetChanged();
		mPullRefreshListView.onRefreshComplete();
	}

	/**
	 * Signs the account, page and session values, then posts the signature, action and session;
	 * pullFlag is passed through so the response handler knows whether to replace or append.
	 */
	public void goToGetStoreShopList(int pageNum,int pullFlag) {
		String signStr = ParameterTools.getSign(new String[] { "kahao", "page","session"},
				new String[] { Tools.getValue(this, "account"), pageNum + "",Tools.getValue(this,"session")});
		RequestParams rp =ParameterTools.getRequestParams(	new String[] { "sign", "act","session" }, 
		new String[] { signStr, "user_bbs_shoucang",Tools.getValue(this,"session")});
		requestVipList("https://shop.example", "/app_user.php", rp,pullFlag);
	}
	
	public void requestVipList(String urlHead,final String urlBody, RequestParams rp,final int flag){
		dialog.setCancelable(true);
		// The progress dialog is shown only for the first request; the ternary always sets
		// firstLoad to false, so later pulls rely on the list's own indicator.
		if (firstLoad) {
			dialog.show();
			firstLoad = firstLoad ? false : true;
		}
		requestNoDataBase(urlHead, urlBody, rp, flag, mHttpc, new AsyncHttpResponseHandler() {
			@Override 
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				String jsonStr = new String(responseBody);
				Tools.log("-----responseBody "+jsonStr);
						try {
							JSONObject jObj = new JSONObject(jsonStr);
							StatusModel sm = null;
							if (jObj.has("status")) {
								sm = StatusModel.getStatusFromJson(jObj.getJSONObject("status"),M7_ShouCangTieziActivity.this);
							}
							if (!ExceptionToastTools.ifError(sm,M7_ShouCangTieziActivity.this)) {
								// A missing "data" object or "user_bbs_shoucang" array throws a
								// JSONException, which is handled in the catch below.
								JSONArray jsonArr = jObj.getJSONObject("data").getJSONArray("user_bbs_shoucang");
								if(flag==0){
									getStoreShopListCells(jsonArr);//下拉
								}else if(1==flag){
									getMoreStoreShopListCells(jsonArr);//上拉
								}
							}else{
								// On a server-reported error after a pull-up, the page counter is
								// rolled back, so the next pull-up asks for the same page again
								// (for example, 3 becomes 2 and the next pull-up requests 3
								// again).
								if(flag==1){
									pageNum--;
								}
							}
							loadComplete();
						} catch (JSONException e) {
							e.printStackTrace();
							// The list is not refreshed on a parse error, but the refresh
							// indicator still has to be closed.
							new CompleteTask().execute();
						} finally {
							// Runs on every path, including after loadComplete, so the dialog
							// never stays open.
							dialog.dismiss();
						}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				Tools.toastStr(M7_ShouCangTieziActivity.this, getString(R.string.exception_connect_faile));
				if(flag==1){
					pageNum--;
				}
				// A network failure leaves ssCells unchanged and closes the indicator without
				// calling loadComplete.
				new CompleteTask().execute();
				dialog.dismiss();
			}
		},ssCells.size());
	}
	

	/**
	 * Fades each image in over 500 ms the first time its URI is shown; the static synchronized
	 * list records the URIs that have already been shown, across all instances.
	 */
	private static class AnimateFirstDisplayListener extends	SimpleImageLoadingListener {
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
	 * Appends parsed posts to ssCells and sets isEnd when any element holds "END". A null array
	 * changes nothing, and not even the no-data view is updated.
	 */
	public void getStoreShopListInfoFromJason(JSONArray jsonArr) {
		if (jsonArr != null) {
			int length = jsonArr.length();
			for (int i = 0; i < length; ++i) {
				JSONObject json = (JSONObject) jsonArr.opt(i);
				// The end marker is not added as a post; other entries in the same page are still
				// parsed.
				if (json.has("END")) {//是否到底
					Tools.log("-----end:");
					isEnd = true;
				} else {
					CommunityMainData cell = JsonParseUtils.parseCommunityMainDataListInfo(json, this,"MAIN_NOTE");
					ssCells.add(cell);
				}
			}
			// Decides on the combined list, not on this page alone. An empty pull-up after earlier
			// pages keeps the posts and removes the placeholder; only an empty list shows the
			// "nothing here" view.
			if(ssCells.size()==0){
				Tools.log("-------:"+ssCells.size());
				removeNoDataDefalt();
				addNoDataViewDefalt("这里现在啥都没有......");
			}else{
				removeNoDataDefalt();
			}
	 		
		}
	} 
 
	public void getStoreShopListCells(JSONArray jsonArr) { 
		// A pull-down must drop the old pages before page 1 is parsed, or its posts would appear
		// twice.
		ssCells.clear();
		getStoreShopListInfoFromJason(jsonArr);
	}

	public void getMoreStoreShopListCells(JSONArray jsonArr) {
		// A pull-up keeps the existing posts and appends the new page after them.
		getStoreShopListInfoFromJason(jsonArr);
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
		}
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

	@Override
	public void onListItemSelected(String value, int number) {
		super.onListItemSelected(value, number);
	}
}
