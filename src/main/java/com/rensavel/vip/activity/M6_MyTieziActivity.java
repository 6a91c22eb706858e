/*
 * Shows the signed-in user's own posts in a pull-to-refresh list, loaded page by page from a
 * signed POST request, and lets the user delete a post after a long press and a confirmation
 * dialog. Pulling down reloads page 1 and replaces ssCells; pulling up asks for the next page and
 * appends to it. The adapter renders the same ssCells list, so every change to it is followed by
 * loadComplete. Deletion runs long press, then deleteTiezi, then onPositiveButtonClicked with code
 * 100, then gotoDeleteTiezi, then requestDeleteTiezi, all passing the chosen row through
 * deletePosition. M2_shequMainActivity's static refreshFlag and removeID carry a post id between
 * screens so that onResume can drop a post deleted elsewhere.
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
import com.rensavel.vip.view.MyProgressDialog;

import eu.inmite.android.lib.dialogs.ISimpleDialogCancelListener;
import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class M6_MyTieziActivity extends AbsListViewBaseActivity implements
		View.OnClickListener, ISimpleDialogListener,
		IFavoriteCharacterDialogListener, ISimpleDialogCancelListener {
	TextView top_title;
	ImageView iv_back, iv_search, iv_location;
	/**
	 * Page last asked for. Pull-down resets it to 1, pull-up increments it before the request, and
	 * a failed pull-up decrements it again.
	 */
	int pageNum = 1;
	ItemForCommunityMainListAdapter communityListAdapter;
	/**
	 * Set once the server's array holds an object with an "END" key; after that a pull-up only
	 * shows the no-more toast.
	 */
	boolean isEnd = false;
	/**
	 * Index into ssCells picked by the last long press; -1 until a row has been long-pressed.
	 */
	int deletePosition = -1;
	ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * Backing list shared with communityListAdapter, which is built on this same list in init.
	 */
	List<CommunityMainData> ssCells = new ArrayList<CommunityMainData>();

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
		// When another screen has flagged a removal, the post with that id is dropped here and the
		// flags are reset so the removal runs only once. isEmpty also rejects null, so removeItem
		// never gets a null id.
		if (M2_shequMainActivity.refreshFlag
				&& !TextUtils.isEmpty(M2_shequMainActivity.removeID)) {
			removeItem(M2_shequMainActivity.removeID);
			M2_shequMainActivity.refreshFlag = false;
			M2_shequMainActivity.removeID = "";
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

	public void onBackPressed() {
		// 清除已显示图片的记录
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

		top_title.setText(getString(R.string.m6_topbar_title_text));
		iv_search.setVisibility(View.GONE);
		iv_location.setVisibility(View.GONE);

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {

						// Do work to refresh the list here.
						isEnd = false;
						pageNum = 1;
						// Flag 0 tells requestVipList to clear ssCells before adding the parsed
						// rows.
						goToGetStoreShopList(pageNum, 0);

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						if (!isEnd) {
							// Pre-increment: from page 1 this requests page 2 and keeps pageNum at
							// 2; flag 1 appends the rows.
							goToGetStoreShopList(++pageNum, 1);
						} else {
							Tools.toastStr(M6_MyTieziActivity.this,
									getString(R.string.nomore_tips));
							// No request is made once the end is reached; CompleteTask runs here
							// just as on the failure paths.
							new CompleteTask()
									.execute();
						}

					}

				});

		mPullRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
					}
				});

		// 列表位置要减去头部，第一个item是0
		mPullRefreshListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						int pos = position - 1;
						// Example: position 1 maps to ssCells[0]. The bounds check ignores the
						// header row and any row past the data.
						if (pos < 0 || pos >= ssCells.size()) {
							return;
						}

						Intent intent = new Intent();
						intent.putExtra("tiezi_id", ssCells.get(pos).getId());
						intent.putExtra("tiezi_themename", ssCells.get(pos)
								.getDescription());
						intent.putExtra("tiezi_title", ssCells.get(pos)
								.getTitle());
						intent.putExtra("tiezi_newnotenum", ssCells.get(pos)
								.getReplynum());

						intent.setClass(M6_MyTieziActivity.this,
								M5_tieziDetailActivity.class);
						startActivity(intent);
					}

				});

		// 长按item方法(position - 1)
		mPullRefreshListView.getRefreshableView().setOnItemLongClickListener(
				new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {

						int pos = position - 1;
						// Only the lower bound is checked. Returning true consumes the press, so
						// the short-click handler does not also open the post.
						if (pos >= 0) {
							Tools.log("--------------cacheKey_account"
									+ Tools.getValue(M6_MyTieziActivity.this, "account"));
							deletePosition = pos;
							deleteTiezi();
							Tools.log("---------index:" + position);
						}
						return true;
					}
				});

		communityListAdapter = new ItemForCommunityMainListAdapter();

		// The adapter gets ssCells itself, not a copy made here, so changes to the list show up
		// after notifyDataSetChanged.
		communityListAdapter.initMe(this, ssCells, imageLoader, options,
				animateFirstListener);

		mPullRefreshListView.setAdapter(communityListAdapter);
		// false puts the list into its refreshing state without scrolling the header into view.
		mPullRefreshListView.setRefreshing(false);
	}
	
	/**
	 * Removes only the first post whose id matches, and leaves the list unchanged if none does.
	 * The break is required: removing from ssCells inside the for-each and then going on iterating
	 * would throw ConcurrentModificationException.
	 */
	void removeItem(String id){
		for(CommunityMainData m:ssCells){
			if(id.equals(m.getId())){
				ssCells.remove(m);
				break;
			}
		}
	}
	/**
	 * Redraws the rows from ssCells, then ends the pull indicator; called after each change to the
	 * list.
	 */
	public void loadComplete() {
		communityListAdapter.notifyDataSetChanged();
		mPullRefreshListView.onRefreshComplete();
	}

	/**
	 * 删除选中的帖子
	 * */
	public void gotoDeleteTiezi() {
		// The id is stored in the shared static before the request is sent, so it is set even if
		// the delete later fails.
		M2_shequMainActivity.removeID = ssCells.get(deletePosition).getId();
		String kahao = Tools.getValue(this, "account");
		String ptype = "1";
		String pid = ssCells.get(deletePosition).getId();// 帖子的id
		String session = Tools.getSession(this);

		// The signature covers kahao, ptype, pid and session, but only sign, act and session are
		// sent as parameters. The post id reaches the server only inside the signed value.
		String signStr = ParameterTools.getSign(
				new String[] { "kahao", "ptype", "pid", "session" },
				new String[] { kahao, ptype, pid, session });

		RequestParams rp = ParameterTools.getRequestParams(new String[] {
				"sign", "act", "session" }, new String[] { signStr,
				"user_bbs_del", Tools.getSession(this) });
		requestDeleteTiezi("https://shop-api.example", "/app_user.php", rp);

	}

	public void requestDeleteTiezi(String urlHead, String urlBody,
			RequestParams rp) {

		// Uses its own local progress dialog, separate from the inherited dialog that
		// requestVipList uses.
		final MyProgressDialog dialog = new MyProgressDialog(this);
		dialog.setCancelable(true);
		dialog.show();
		String url = urlHead + urlBody;

		mHttpc.post(url, rp, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String jsonStr = new String(responseBody);
				Tools.log("-----responseBody " + jsonStr);
				try {
					JSONObject jObj = new JSONObject(jsonStr);
					StatusModel sm = null;

					if (jObj.has("status")) {
						sm = StatusModel.getStatusFromJson(
								jObj.getJSONObject("status"), M6_MyTieziActivity.this);
					}
					// The body is acted on only when ExceptionToastTools.ifError reports no error;
					// sm stays null if the response has no "status" object.
					if (!ExceptionToastTools.ifError(sm, M6_MyTieziActivity.this)) {

						JSONObject jsonO = jObj.getJSONObject("data");
						// The row is removed only when data.user_bbs_del contains "OK"; any other
						// answer leaves the list as it is, with no message.
						if (!TextUtils.isEmpty(jsonO
								.optString("user_bbs_del"))
								&& jsonO.optString("user_bbs_del").contains(
										"OK")) {

							// Removal is by index, so it relies on deletePosition still pointing
							// at the same row that was long-pressed.
							ssCells.remove(deletePosition);
							Tools.toastStr(M6_MyTieziActivity.this, "删除成功！");
							loadComplete();

						}
					}
				} catch (JSONException e) {

					e.printStackTrace();
				} finally {
					// Runs after both a parse error and a normal parse, so the dialog is always
					// closed.
					dialog.dismiss();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {

				Tools.toastStr(M6_MyTieziActivity.this,
						M6_MyTieziActivity.this.getString(R.string.exception_connect_faile));
				dialog.dismiss();
			}

		});
	}

	public void goToGetStoreShopList(int pageNum, int pullFlag) {

		// Here the page number goes only into the signature, together with the account and the
		// session read through Tools.getValue. The plain parameters are sign, act and session.
		String sign = ParameterTools.getSign(
				new String[] { "kahao", "page", "session" },
				new String[] {  Tools.getValue(this, "account"),
						pageNum + "", Tools.getValue(this, "session") });
		RequestParams rp = ParameterTools.getRequestParams(new String[] {
				"sign", "act", "session" }, new String[] { sign,
				"user_bbs_publist", Tools.getValue(this, "session") });

		requestVipList("https://shop-api.example", "/app_user.php", rp, pullFlag);

	}

	public void requestVipList(String urlHead, String urlBody,
			final RequestParams rp, final int flag) {

		dialog.setCancelable(true);
		// The inherited dialog is shown only for the first load; later pulls rely on the list's
		// own refresh indicator.
		if (this.firstLoad) {
			dialog.show();
			this.firstLoad = false;
		}

		// The handler goes to the inherited requestNoDataBase along with the flag and the current
		// row count.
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

							if (jObj.has("status")) {
								sm = StatusModel.getStatusFromJson(
										jObj.getJSONObject("status"), M6_MyTieziActivity.this);
							}
							if (!ExceptionToastTools.ifError(sm, M6_MyTieziActivity.this)) {

								JSONObject jsonO;

								jsonO = jObj.getJSONObject("data");
								JSONArray jsonArr = jsonO
										.getJSONArray("user_bbs_publist");

								// Flag 0 replaces the rows and flag 1 appends them; any other flag
								// parses nothing.
								if (flag == 0) {
									getStoreShopListCells(jsonArr);

								} else if (1 == flag) {

									getMoreStoreShopListCells(jsonArr);

								}
							} else {
								// Undoes the pre-increment from the pull-up. For example, pageNum
								// goes 2 to 3, the status reports an error, pageNum is set back to
								// 2, and the next pull-up asks for page 3 again.
								if (flag == 1) {
									pageNum--;
								}
							}
							loadComplete();

						} catch (JSONException e) {

							e.printStackTrace();
							// On a parse error CompleteTask runs in place of loadComplete, so the
							// adapter is not told to refresh.
							new CompleteTask().execute();

						} finally {
							dialog.dismiss();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {

						Tools.toastStr(M6_MyTieziActivity.this,
								M6_MyTieziActivity.this.getString(R.string.exception_connect_faile));
						// Same rollback as for an error status, so a network failure does not skip
						// a page.
						if (flag == 1) {
							pageNum--;
						}
						new CompleteTask().execute();
						dialog.dismiss();
					}

				}, ssCells.size());

	}

	/**
	 * A null array changes nothing. Each element is either an end marker, which sets isEnd and is
	 * not added, or a post parsed with the "MAIN_NOTE" type and appended to ssCells.
	 */
	public void getStoreShopListInfoFromJason(JSONArray jsonArr) {
		if (jsonArr != null) {
			int length = jsonArr.length();
			for (int i = 0; i < length; i++) {
				JSONObject json = (JSONObject) jsonArr.opt(i);
				if (json.has("END")) {
					Tools.log("-----end:");
					isEnd = true;
				} else {
					CommunityMainData item = JsonParseUtils
							.parseCommunityMainDataListInfo(json, this,
									"MAIN_NOTE");
					ssCells.add(item);
				}
			}
			// The no-data view is removed before it is added, so repeated empty loads do not stack
			// copies of it. A non-empty list simply removes it.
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
		// Clearing first makes a pull-down show only the newly fetched page.
		ssCells.clear();
		getStoreShopListInfoFromJason(jsonArr);
	}

	public void getMoreStoreShopListCells(JSONArray jsonArr) {
		getStoreShopListInfoFromJason(jsonArr);
	}

	// 弹出删除帖子的确认对话框
	private void deleteTiezi() {
		// Request code 100 is the value onPositiveButtonClicked checks before it starts the
		// deletion.
		SimpleDialogFragment.createBuilder(this, getSupportFragmentManager())
				.setMessage("确定要删除该帖子吗？")
				.setPositiveButtonText(R.string.button_ok)
				.setNegativeButtonText(R.string.button_cancel)
				.setRequestCode(100)
				.setTag("custom-tag")
				.show();
	}

	/**
	 * Fades each image URI in over 500 ms the first time it loads. The URIs already shown are kept
	 * in a static synchronized list that all instances share; a null bitmap is skipped.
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

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		// iv_search is hidden in init, so this branch runs only if the icon is made visible again.
		case R.id.iv_search:
			// 跳转到门店搜索
			Template.goToActivity(this, B2_SearchStoreShopListActivity.class);
			break;
		default:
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
		switch (requestCode) {
		// Codes 42 and 43 do nothing here; only code 100 starts the deletion, and super is still
		// called for every code.
		case 42:
			break;
		case 43:
			break;
		case 100:
			gotoDeleteTiezi();
			break;
		default:
			break;
		}
		super.onPositiveButtonClicked(requestCode);
	}

	@Override
	public void onNegativeButtonClicked(int requestCode) {
		super.onNegativeButtonClicked(requestCode);
	}

}
