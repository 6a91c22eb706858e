/*
 * Shows a paged, pull-to-refresh list of the user's messages fetched from the server, with voice
 * items played through one MediaPlayer owned by the activity. Pull-down resets pageNum to 1 and
 * replaces ssCells. Pull-up requests the next page and appends it. If that request fails, the
 * server reports an error, or the JSON cannot be parsed, pageNum is rolled back. The adapter reads
 * the same ssCells list, so every change to it is followed by notifyDataSetChanged in
 * loadComplete. An "END" item in a response marks the last page, after which pull-up only shows a
 * toast.
 */
package com.rensavel.vip.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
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
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.rensavel.vip.R;
import com.rensavel.vip.adapter.ItemForMessageStoreShopListAdapter;
import com.rensavel.vip.model.MessageModel;
import com.rensavel.vip.model.StatusModel;
import com.rensavel.vip.template.Template;
import com.rensavel.vip.urltools.ParameterTools;
import com.rensavel.vip.util.ExceptionToastTools;
import com.rensavel.vip.util.Tools;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class D1_MessageStoreShopListActivity extends AbsListViewBaseActivity implements View.OnClickListener{
	TextView top_title;
	ImageView iv_back,iv_search,iv_location;

	ItemForMessageStoreShopListAdapter vipListAdapter;

	/**
	 * Shared with the adapter by reference: cleared on pull-down, appended to on pull-up.
	 */
	List<MessageModel> ssCells = new ArrayList<MessageModel>();

	/**
	 * The page most recently requested. Pull-up increments it before sending, and a failure
	 * decrements it so the next pull asks for the same page again. For example, with page 2
	 * loaded, pull-up asks for 3; if that fails, pageNum returns to 2 and the next pull-up asks
	 * for 3 again.
	 */
	int pageNum = 1;
	/**
	 * Set when a response contains an "END" item; only a pull-down clears it.
	 */
	boolean isEnd = false;

	ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	
	/**
	 * Stays empty unless the launching intent carries a non-empty "comid" extra.
	 */
	String comid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Template.initMe(this, R.layout.d1_messagestoreshoplist_activity, getClass());
		getValues();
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
		// Stops any voice message still playing once the screen is no longer visible.
		if(mMediaPlayer != null && mMediaPlayer.isPlaying()){
    		mMediaPlayer.stop();
    	}
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		// The set of displayed URIs is static, so it outlives this activity; clearing it makes
		// images fade in again the next time the list is opened.
		AnimateFirstDisplayListener.displayedImages.clear();
		super.onBackPressed();
	}

	void getValues() {
		String intentComid = getIntent().getStringExtra("comid");
		if(!TextUtils.isEmpty(intentComid)){
			comid = intentComid;
		}
	}
	
	public void init() {
		top_title = (TextView)findViewById(R.id.top_title);
		iv_back = (ImageView)findViewById(R.id.iv_back);
		iv_search = (ImageView) findViewById(R.id.iv_search);
		iv_location = (ImageView) findViewById(R.id.iv_location);
		
		iv_back.setOnClickListener(this);
		iv_search.setOnClickListener(this);
		iv_location.setOnClickListener(this);
		top_title.setText(getString(R.string.d1_topbar_title_text));
		
		iv_search.setVisibility(View.GONE);
		iv_location.setVisibility(View.GONE);

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// BOTH enables both gestures, which map to the two callbacks of OnRefreshListener2 below.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {// 下拉
				isEnd = false;
				pageNum = 1;
				goToGetStoreShopList(pageNum,0);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {// 上拉
				if (!isEnd) {
					goToGetStoreShopList(++pageNum,1);
				} else {
					Tools.toastStr(D1_MessageStoreShopListActivity.this, getString(R.string.nomore_tips));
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

		// 为listview的每一个item设置事件监听
		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				return;
			}
		});

		vipListAdapter = new ItemForMessageStoreShopListAdapter();
		vipListAdapter.initMe(this, ssCells, imageLoader, options, animateFirstListener);
		// Lets every row drive the activity's single MediaPlayer, so starting or stopping audio in
		// one row affects the one shared player.
		vipListAdapter.setMediaManager(new ItemForMessageStoreShopListAdapter.MediaManager() {
			
			@Override
			public void stopPlay() {
				Tools.stopPlaySound(mMediaPlayer);				
			}
			
			@Override
			public void startPlay(String path, AnimationDrawable ad, ImageView iv) {
				Tools.playSound(mMediaPlayer, path, ad, iv);				
			}
			
			@Override
			public boolean isPlaying() {
				if(mMediaPlayer != null)
				{
					return mMediaPlayer.isPlaying();
				}
				return false;
			}
			
			@Override
			public void getFileAndPlay(String url, File file) {
				downloadFile(url, file);				
			}
		});
		mPullRefreshListView.setAdapter(vipListAdapter);

		// Enters the refreshing state without scrolling, which calls the pull-down callback and
		// loads page 1 as the first fetch.
		mPullRefreshListView.setRefreshing(false);
	}

	public void loadCacheList() {
	}

	public void loadComplete() {
		// The adapter holds ssCells directly, so it must be told after each parse; then the pull
		// indicator is reset.
		vipListAdapter.notifyDataSetChanged();
		mPullRefreshListView.onRefreshComplete();
	}

	//根据上拉刷新和下拉刷新，请求消息列表
	public void goToGetStoreShopList(int page,int tag) {
		// The sign is built over the account number, page and session. The tag selects the
		// outcome: 0 replaces the list and 1 appends to it.
		String sign = ParameterTools.getSign(new String[] { "kahao", "page","session"}, new String[] {
				Tools.getValue(D1_MessageStoreShopListActivity.this, "account"), page + "",Tools.getSession(this) });
		RequestParams rp = ParameterTools.getRequestParams(new String[] { "sign", "act","session" }, new String[] { sign,
				"user_message",Tools.getSession(this) });
		requestVipList("http://server.example", "/app_user.php", rp, tag);
	}

	public void requestVipList(String urlHead, String urlBody, RequestParams rp, int tag) {
		dialog.setCancelable(true);
		// The dialog appears only for the first request in this activity; inside this branch the
		// ternary always sets firstLoad to false.
		if (firstLoad) {
			dialog.show();
			firstLoad = firstLoad ? false : true;
		}
		requestNoDataBase(urlHead, urlBody, rp, tag, mHttpc, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseData) {
				String responseBody = new String(responseData);
				Tools.log("-----responseBody " + responseBody);
				JSONObject jObj;
				try {
					jObj = new JSONObject(responseBody);
					StatusModel sm = null;
					if (jObj.has("status")) {
						sm = StatusModel.getStatusFromJson(jObj.getJSONObject("status"), D1_MessageStoreShopListActivity.this);
					}
					// sm stays null when the response has no "status" object, and that null is
					// passed to ifError as-is.
					if (!ExceptionToastTools.ifError(sm, D1_MessageStoreShopListActivity.this)) {
						JSONArray jsonArr = jObj.getJSONObject("data").getJSONArray("user_message");
						if (tag == 0) {
							getStoreShopListCells(jsonArr);
						} else if (1 == tag) {
							getMoreStoreShopListCells(jsonArr);
						}

					} else {
						// A server-reported error on pull-up gives the page number back, just as a
						// network failure does.
						if (tag == 1) {
							pageNum--;
						}
					}
					loadComplete();
				} catch (JSONException e) {
					e.printStackTrace();
					if (tag == 1) {
						pageNum--;
					}
					new CompleteTask().execute();
				} finally {
					// Dismisses the dialog whether parsing succeeded or threw.
					dialog.dismiss();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseData, Throwable error) {
				Tools.toastStr(D1_MessageStoreShopListActivity.this, getString(R.string.exception_connect_faile));
				if (tag == 1) {
					pageNum--;
				}
				new CompleteTask().execute();
				dialog.dismiss();
			}
		}, ssCells.size());
	}

	public void getStoreShopListInfoFromJason(JSONArray jsonArr) {
		if (jsonArr != null) {
			int len = jsonArr.length();
			for (int i = 0; i < len; i++) {
				JSONObject json = (JSONObject) jsonArr.opt(i);
				// The "END" marker is not added as a message, but the other items in the same
				// array still are.
				if(json.has("END")){
					isEnd = true;
				}else{
					try {
						// An item that fails to parse is skipped, and the loop goes on with the
						// rest.
						MessageModel messageModel = MessageModel.getMessageInfoFromJson(json, this);
						ssCells.add(messageModel);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			// Checks the whole accumulated list, so the empty placeholder appears only when
			// nothing has been loaded at all, not merely when one appended page was empty.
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

	// 下载文件到指定路径
	void downloadFile(String url, File file) {
		// Posts to the url and streams the response body into the given file. Both callbacks are
		// empty, so the caller gets no signal when the download finishes or fails.
		mHttpc.post(url, new FileAsyncHttpResponseHandler(file) {

			@Override
			public void onSuccess(int statusCode, Header[] headers, File downloadedFile) {
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, File downloadedFile) {
			}
		});
	}

	/**
	 * Fades an image in only the first time its URI loads. The static list is shared by every
	 * instance and is cleared on back press.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
		
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// 500 ms fade, applied once per URI.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	@Override
	public	void onClick(View v) {
	    switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void queryDataFromDB(final int flag) {
		super.queryDataFromDB(flag);
	}

	boolean queryData(String hour_pre_str, int pageNum, int flag) {
		return false;
	}
	
	/**
	 * Created together with the activity, shared with the adapter through MediaManager, and
	 * stopped in onStop.
	 */
	private MediaPlayer mMediaPlayer = new MediaPlayer();

}
