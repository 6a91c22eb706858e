/*
 * Shows one floor of a discussion thread as a list header, with the poster's avatar, name, time,
 * floor number, reply count, text and an optional picture, and shows the replies to it in a paged
 * pull-to-refresh list below. Header fields come first from the launching intent, and every page-1
 * load then overwrites them from the server. Pulling down reloads page 1 and replaces the list,
 * while pulling up appends the next page until an END entry sets isEnd. The ssCells list is shared
 * with the adapter, so each change to it is followed by notifyDataSetChanged in loadComplete.
 * Replies are typed in the bottom edit box and appended when the server returns them, and
 * long-press menus copy text, save the picture or delete a reply after a confirmation dialog with
 * request code 100.
 */
package com.rensavel.vip.activity;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.rensavel.vip.R;
import com.rensavel.vip.StaticValues;
import com.rensavel.vip.adapter.ItemForSimpleTieziListAdapter;
import com.rensavel.vip.dialog.IFavoriteCharacterDialogListener;
import com.rensavel.vip.model.SimpleFloorModel;
import com.rensavel.vip.model.StatusModel;
import com.rensavel.vip.template.Template;
import com.rensavel.vip.urltools.ParameterTools;
import com.rensavel.vip.util.ExceptionToastTools;
import com.rensavel.vip.util.JsonParseUtils;
import com.rensavel.vip.util.StringUtils;
import com.rensavel.vip.util.Tools;
import com.rensavel.vip.view.MyProgressDialog;
import com.rensavel.vip.view.ResizeRelativeLayout;

import eu.inmite.android.lib.dialogs.ISimpleDialogCancelListener;
import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the click and dialog listener interfaces itself, so the same instance handles the
 * header picture tap, the send button and the result of the delete confirmation dialog.
 */
@SuppressLint("NewApi")
public class M8_TieziFloorDetailActivity extends AbsListViewBaseActivity
		implements View.OnClickListener, ISimpleDialogListener,
		IFavoriteCharacterDialogListener, ISimpleDialogCancelListener {
	public static final File FILE_SDCARD = Environment.getExternalStorageDirectory();

	/**
	 * Folder under external storage where the context menu's save-picture action writes bitmaps.
	 */
	public static final File FILE_DOWNLOAD = new File(FILE_SDCARD
			+ "/Pictures/vipapp/");

	/**
	 * Fades an image in only the first time its URI finishes loading; the URI list is static, so
	 * every instance shares it until onBackPressed clears it.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A null bitmap leaves the URI unrecorded, so a later successful load of the same URI
			// still fades in.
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
	 * Static, so it can be read without an instance after this screen finishes; set only when the
	 * server marks the floor as deleted.
	 */
	public static boolean isDel = false;
	/**
	 * Kept current by the resize listener in init; it stops the keyboard from being opened twice
	 * and turns on the drag-to-close logic in dispatchTouchEvent.
	 */
	boolean keyboardIsShow = false;
	/**
	 * Current reply page: reset to 1 on pull-down, incremented before a pull-up request and
	 * decremented again when that request fails.
	 */
	int pageNum = 1;
	/**
	 * Set when a page contains an END entry and cleared on every pull-down; while set, pull-up
	 * sends no request.
	 */
	boolean isEnd = false;
	EditText edit;
	Button send_btn;
	ImageView image;
	RelativeLayout image_layout;
	ItemForSimpleTieziListAdapter communityListAdapter;
	ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	/**
	 * The same list object is passed to the adapter in init, so rows change only by mutating this
	 * list in place; list index i is list view position i + 2.
	 */
	List<SimpleFloorModel> ssCells = new ArrayList<SimpleFloorModel>();

	/**
	 * Account number the next reply is addressed to: starts as the floor poster's number from the
	 * intent and becomes a reply's sender when that reply row is tapped.
	 */
	String kahao_selected = "";

	/**
	 * The lz_* fields describe the floor shown in the header. They default to "" so missing data
	 * shows as blank, except lz_username, which stays null when the intent has no username.
	 */
	String lz_kahao = "";
	String lz_tiezi_id = "";
	String lz_avastar = "";
	String lz_picurl = "";
	String lz_pic_w = "";
	String lz_pic_h = "";
	String lz_username;
	String lz_is_lz = "";
	String lz_is_lz_kahao = "";
	String lz_time = "";
	String lz_floor = "";
	String lz_replynum = "";
	String lz_message = "";
	/**
	 * Index into ssCells picked from the context menu, -1 until then; gotoDeleteReply signs with
	 * it and the delete success handler removes that row.
	 */
	int deletePosition = -1;

	public TextView tv_content;
	public ImageView iv_comm_icon;
	public TextView tv_comm_title;
	public ImageView iv_image;
	public TextView brif_introduction;
	public TextView tv_floor;
	public TextView reply_count;

	TextView top_title;
	ImageView iv_back;
	ImageView iv_search;
	ImageView iv_location;
	ImageView iv_fatie;

	ResizeRelativeLayout resize_layout;
	/**
	 * Y of the first move event of the current drag while the keyboard is shown; 0 means no
	 * baseline yet.
	 */
	float y = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// In no-image mode options is not built here, and every displayImage and loadImage call
		// below first checks options for null. getValues must run before init because init reads
		// lz_username for the hint, and setThemeData must run after init because it fills views
		// that init looks up.
		if (!Template.isNoImage(M8_TieziFloorDetailActivity.this)) {
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.default_download)
					.showImageForEmptyUri(R.drawable.default_download)
					.showImageOnFail(R.drawable.default_download)
					.cacheInMemory(true).cacheOnDisk(true)
					.considerExifParams(true).build();
		}
		Template.initMe(M8_TieziFloorDetailActivity.this,
				R.layout.m8_tiezifloor_activity, M8_TieziFloorDetailActivity.this.getClass());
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
		// Clearing the shared URI list makes images fade in again the next time this screen is
		// opened.
		AnimateFirstDisplayListener.displayedImages.clear();
		super.onBackPressed();
	}

	/**
	 * Copies each intent extra only when it is non-empty, so an absent extra leaves the field at
	 * its default instead of storing null.
	 */
	void getValues() {
		String lz_avastar_temp = getIntent().getStringExtra("lz_avastar");
		if (!TextUtils.isEmpty(lz_avastar_temp))
			lz_avastar = lz_avastar_temp;
		String lz_picurl_temp = getIntent().getStringExtra("lz_picurl");
		if (!TextUtils.isEmpty(lz_picurl_temp))
			lz_picurl = lz_picurl_temp;
		String lz_pic_w_temp = getIntent().getStringExtra("lz_pic_w");
		if (!TextUtils.isEmpty(lz_pic_w_temp))
			lz_pic_w = lz_pic_w_temp;
		String lz_pic_h_temp = getIntent().getStringExtra("lz_pic_h");
		if (!TextUtils.isEmpty(lz_pic_h_temp))
			lz_pic_h = lz_pic_h_temp;
		String lz_username_temp = getIntent().getStringExtra("lz_username");
		if (!TextUtils.isEmpty(lz_username_temp))
			lz_username = lz_username_temp;
		String lz_is_lz_temp = getIntent().getStringExtra("lz_is_lz");
		if (!TextUtils.isEmpty(lz_is_lz_temp))
			lz_is_lz = lz_is_lz_temp;
		String lz_time_temp = getIntent().getStringExtra("lz_time");
		if (!TextUtils.isEmpty(lz_time_temp))
			lz_time = lz_time_temp;
		String lz_floor_temp = getIntent().getStringExtra("lz_floor");
		if (!TextUtils.isEmpty(lz_floor_temp))
			lz_floor = lz_floor_temp;
		String lz_replynum_temp = getIntent().getStringExtra("lz_replynum");
		if (!TextUtils.isEmpty(lz_replynum_temp))
			lz_replynum = lz_replynum_temp;
		String lz_message_temp = getIntent().getStringExtra("lz_message");
		if (!TextUtils.isEmpty(lz_message_temp))
			lz_message = lz_message_temp;
		String lz_kahao_temp = getIntent().getStringExtra("lz_kahao");
		if (!TextUtils.isEmpty(lz_kahao_temp)) {
			lz_kahao = lz_kahao_temp;
			// Seeding the recipient with the poster's number means a reply sent without tapping a
			// row is addressed to the floor poster.
			kahao_selected = lz_kahao;
		}
		String lz_tiezi_id_temp = getIntent().getStringExtra("lz_tiezi_id");
		if (!TextUtils.isEmpty(lz_tiezi_id_temp))
			lz_tiezi_id = lz_tiezi_id_temp;
		String lz_is_lz_kahao_temp = getIntent()
				.getStringExtra("lz_is_lz_kahao");
		if (!TextUtils.isEmpty(lz_is_lz_kahao_temp))
			lz_is_lz_kahao = lz_is_lz_kahao_temp;
	}

	public void init() {
		resize_layout = (ResizeRelativeLayout) findViewById(R.id.resize_layout);
		resize_layout
				.setOnResizeListener(new ResizeRelativeLayout.OnResizeListener() {

					@Override
					public void OnResize(int w, int h, int oldw, int oldh) {
						// A shrinking height is taken as the soft keyboard opening, and any other
						// resize clears the flag. For example, 1800 to 1100 px gives true, and
						// 1100 back to 1800 gives false.
						keyboardIsShow = false;
						if (h < oldh) {
							keyboardIsShow = true;
						}
					}
				});
		top_title = (TextView) findViewById(R.id.top_title);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_search = (ImageView) findViewById(R.id.iv_search);
		iv_location = (ImageView) findViewById(R.id.iv_location);
		iv_fatie = (ImageView) findViewById(R.id.iv_fatie);
		iv_back.setOnClickListener(this);
		iv_search.setOnClickListener(this);
		iv_location.setOnClickListener(this);
		iv_fatie.setOnClickListener(this);
		top_title.setText(getString(R.string.m5_topbar_title_text));
		iv_search.setVisibility(View.GONE);
		iv_location.setVisibility(View.GONE);
		iv_fatie.setVisibility(View.GONE);

		image_layout = (RelativeLayout) findViewById(R.id.image_layout);
		image = (ImageView) findViewById(R.id.image);
		image_layout.setVisibility(View.GONE);

		edit = (EditText) findViewById(R.id.edit);
		// goToSubmit puts the hint in front of the typed text unless the hint is the default one,
		// so an empty hint adds nothing to the reply.
		if (TextUtils.isEmpty(lz_username)) {
			edit.setHint("");
		} else {
			edit.setHint("我来说一句...");
		}
		send_btn = (Button) findViewById(R.id.send_btn);
		// Caps the reply at 100 characters at input time.
		edit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(100) });
		edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			// Send is enabled only when the trimmed text is non-empty, so text made only of spaces
			// keeps it disabled.
			@Override
			public void afterTextChanged(Editable s) {
				String tempStr = s.toString();
				if (tempStr != null && tempStr.trim().length() > 0) {
					send_btn.setEnabled(true);
					send_btn.setTextColor(Color
							.parseColor(getString(android.R.color.white)));
				} else {
					send_btn.setEnabled(false);
					send_btn.setTextColor(Color
							.parseColor(getString(android.R.color.black)));
				}
			}
		});

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// BOTH lets pull-down reload page 1 and pull-up fetch the next page.
		mPullRefreshListView
				.setMode(PullToRefreshBase.Mode.BOTH);

		LinearLayout headerView = (LinearLayout) LinearLayout.inflate(this,
				R.layout.tiezifloor_detail_item, null);
		// This header holds the floor itself and is filled by setThemeData; it sits after the
		// pull-to-refresh view's own header, which is why the handlers below subtract 2 from
		// positions.
		mPullRefreshListView.getRefreshableView().addHeaderView(headerView);

		iv_comm_icon = (ImageView) headerView.findViewById(R.id.iv_comm_icon);
		tv_comm_title = (TextView) headerView.findViewById(R.id.tv_comm_title);
		brif_introduction = (TextView) headerView.findViewById(R.id.brif_introduction);
		tv_floor = (TextView) headerView.findViewById(R.id.tv_floor);
		tv_content = (TextView) headerView.findViewById(R.id.tv_content);
		reply_count = (TextView) headerView.findViewById(R.id.reply_count);

		iv_image = (ImageView) headerView.findViewById(R.id.iv_image);
		iv_image.setClickable(true);
		iv_image.setOnClickListener(M8_TieziFloorDetailActivity.this);

		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-down restarts paging, and flag 0 makes the response replace both
						// the header data and the reply list.
						isEnd = false;
						pageNum = 1;
						goToGetStoreShopList(pageNum, 0);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						if (!isEnd) {
							// The pre-increment asks for the next page at once; the response
							// handlers decrement pageNum again if the request fails.
							goToGetStoreShopList(++pageNum, 1);
						} else {
							Tools.toastStr(M8_TieziFloorDetailActivity.this,
									getString(R.string.nomore_tips));
							// At the end no request is sent, so CompleteTask is run to end the
							// pull-up gesture.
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
						// the pull-to-refresh header and the floor header come before the replies
						int pos = position - 2;
						// A negative index means a header was tapped, so the reply box goes back
						// to the default hint for replying to the floor.
						if (pos < 0) {
							edit.setHint("我来说一句...");
							edit.requestFocus();
							if (!keyboardIsShow) {
								Tools.openKeyBoard(M8_TieziFloorDetailActivity.this);
							}
						} else {
							// The hint becomes a prefix naming the tapped reply's sender, which
							// goToSubmit puts in front of the typed text, and that sender becomes
							// the recipient. Tapping position 3 uses ssCells.get(1).
							edit.setHint("回复 " + ssCells.get(pos).getName_from()
									+ ": ");
							Tools.log("------------kahao_selected:"
									+ ssCells.get(pos).getMessage());
							kahao_selected = ssCells.get(pos).getKahao_from();
							edit.requestFocus();
							if (!keyboardIsShow) {
								Tools.openKeyBoard(M8_TieziFloorDetailActivity.this);
							}
						}
					}
				});
		// 长按Item
		mPullRefreshListView.getRefreshableView().setOnItemLongClickListener(
				new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						// Returning false leaves the long press unhandled, so the list goes on to
						// build the context menu below.
						return false;
					}
				});
		// 添加相应的contextmenu item
		mPullRefreshListView.getRefreshableView().setOnCreateContextMenuListener(
				new View.OnCreateContextMenuListener() {

					@Override
					public void onCreateContextMenu(ContextMenu menu,
							View v, ContextMenu.ContextMenuInfo menuInfo) {
						AdapterView.AdapterContextMenuInfo contextMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
						// Index -1 is the floor header: Copy, plus Save picture only when the
						// floor has a picture URL. Index -2 is the refresh header and gets no
						// items. A reply row gets Copy, plus Delete when a logged-in account
						// equals the floor poster's number or the reply's sender. Item ids
						// FIRST+1, +2 and +3 are matched in onContextItemSelected.
						int position = contextMenuInfo.position - 2;
						Tools.log("------position:" + position + "  " + lz_picurl);
						if(position < 0) {
							if(position == -1) {
								menu.add(Menu.NONE, Menu.FIRST + 1, Menu.NONE,
										"复制");
								if(!TextUtils.isEmpty(lz_picurl)) {
									menu.add(Menu.NONE, Menu.FIRST + 2, Menu.NONE,
											"保存图片");
								}
							}
						} else {
							menu.add(Menu.NONE, Menu.FIRST + 1, Menu.NONE,
									"复制");
							if  (Tools.ifLogin(M8_TieziFloorDetailActivity.this)
									&& (lz_is_lz_kahao
											.equals(Tools.getValue(
													M8_TieziFloorDetailActivity.this, "account")) || ssCells
											.get(position).getKahao_from()
											.equals(Tools.getValue(M8_TieziFloorDetailActivity.this, "account")))) {
								menu.add(Menu.NONE, Menu.FIRST + 3, Menu.NONE, "删除");
							}
						}
					}
				});

		communityListAdapter = new ItemForSimpleTieziListAdapter();
		// The adapter gets the shared ssCells list and the image settings, so it renders whatever
		// the loaders put into that list.
		communityListAdapter.initMe(this, ssCells, imageLoader, options,
				animateFirstListener);
		mPullRefreshListView.setAdapter(communityListAdapter);
		// With the list in its start-side mode, this calls onPullDownToRefresh at once without
		// scrolling, so the first page-1 load starts here.
		mPullRefreshListView.setRefreshing(false);
	}

	/**
	 * Needed after every in-place change to ssCells; it also ends any running refresh animation.
	 */
	public void loadComplete() {
		communityListAdapter.notifyDataSetChanged();
		mPullRefreshListView.onRefreshComplete();
	}

	/**
	 * The signature covers the floor owner's number, floor id, page and session in this order. The
	 * page number is passed only to getSign and is not listed among the request params. pullFlag 0
	 * replaces the list, and 1 appends to it.
	 */
	public void goToGetStoreShopList(int pageNum, int pullFlag) {
		String signStr = ParameterTools.getSign(new String[] { "kahao",
				"floorid", "page", "session" }, new String[] { lz_kahao,
				lz_tiezi_id, pageNum + "", Tools.getValue(this, "session") });
		RequestParams rp = ParameterTools.getRequestParams(new String[] {
				"sign", "act", "session" }, new String[] { signStr,
				"user_bbs_postsfloor", Tools.getValue(M8_TieziFloorDetailActivity.this, "session") });
		requestVipList("http://api.example", "/app_user.php", rp, pullFlag);
	}

	public void requestVipList(String urlHead, String urlBody, RequestParams rp,
			int flag) {
		final MyProgressDialog dialog = new MyProgressDialog(this);
		dialog.setCancelable(true);
		// Only the first load shows the spinner and clears the inherited firstLoad flag; later
		// calls create a dialog that is never shown but is still dismissed.
		if (firstLoad) {
			dialog.show();
			firstLoad = firstLoad ? false : true;
		}
		String url = urlHead + urlBody;
		mHttpc.post(url, rp, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// Decoded with the platform default charset.
				String jsonStr = new String(responseBody);
				Tools.log("-----responseBody " + jsonStr);
				try {
					JSONObject jObj = new JSONObject(jsonStr);
					StatusModel sm = null;
					// Without a status object, sm stays null and ExceptionToastTools.ifError alone
					// decides whether the response counts as an error.
					if (jObj.has("status")) {
						sm = StatusModel.getStatusFromJson(jObj.getJSONObject("status"),
								M8_TieziFloorDetailActivity.this);
					}
					if (!ExceptionToastTools
							.ifError(sm, M8_TieziFloorDetailActivity.this)) {
						JSONObject floorData = jObj.getJSONObject("data")
								.getJSONObject("user_bbs_postsfloor");
						if (floorData.has("del")) {
							// A deleted floor sets isDel, shows a toast and closes the screen. The
							// return skips loadComplete, but the finally block still dismisses the
							// dialog.
							if ("1".equals(floorData.optString("del"))) {
								isDel = true;
								Tools.toastStr(
										M8_TieziFloorDetailActivity.this, "亲,该帖子已被删除了哦!");
								finish();
								return;
							}
						}
						// Flag 0 refreshes the header fields from postsfloorinfo, redraws them and
						// replaces the replies; flag 1 only appends floorreinfo.
						if (flag == 0) {
							JSONObject jsonO = floorData
									.getJSONObject("postsfloorinfo");
							getThemeData(jsonO);
							setThemeData();
							getStoreShopListCells(floorData
									.getJSONArray("floorreinfo"));
						} else if (1 == flag) {
							getMoreStoreShopListCells(floorData
									.getJSONArray("floorreinfo"));
						}
					} else if (flag == 1) {
						// Here pageNum is the field, not the caller's parameter. Rolling it back
						// after an error status on a pull-up means the same page is asked for next
						// time; for example, a failed page 3 leaves 2, so the next pull-up asks
						// for 3 again.
						pageNum = pageNum - 1;
					}
					loadComplete();
				} catch (JSONException e) {
					e.printStackTrace();
					// Malformed JSON ends the gesture through CompleteTask instead of refreshing
					// the adapter.
					new CompleteTask().execute();
				} finally {
					dialog.dismiss();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				Tools.toastStr(M8_TieziFloorDetailActivity.this,
						getString(R.string.exception_connect_faile));
				if (flag == 1) {
					// Same rollback as for an error status, so a failed pull-up page is retried on
					// the next pull-up.
					pageNum = pageNum - 1;
				}
				new CompleteTask().execute();
				dialog.dismiss();
			}
		});
	}

	/**
	 * Redraws the whole header from the lz_* fields; it is called after each page-1 load, delete
	 * and reply so the reply count stays current.
	 */
	void setThemeData() {
		String url_head = "";
		// A value containing "://" is used as a full URL; anything else, including "", is appended
		// to the storage host.
		if (!TextUtils.isEmpty(lz_avastar) && lz_avastar.contains("://")) {
			url_head = lz_avastar;
		} else {
			url_head = "http://storage.example" + lz_avastar;
		}
		if (imageLoader != null && options != null && animateFirstListener != null)
			imageLoader.displayImage(url_head, iv_comm_icon, options, animateFirstListener);
		if (!TextUtils.isEmpty(lz_picurl) && lz_picurl.contains("://")) {
			url_head = lz_picurl;
		} else {
			url_head = "http://storage.example" + lz_picurl;
		}
		Tools.log("---------------getPicUrl:" + lz_picurl);
		if (TextUtils.isEmpty(lz_picurl)) {
			iv_image.setVisibility(View.GONE);
		} else {
			iv_image.setVisibility(View.VISIBLE);
			// Scales the picture to the screen width minus 30 dp, keeping its aspect ratio. With
			// screenW 1080, 30 dp = 90 px, w 660 and h 440: scale = 990 / 660 = 1.5, so the view
			// becomes 990 × 660.
			if(!TextUtils.isEmpty(lz_pic_w) && !TextUtils.isEmpty(lz_pic_h)) {
				Float w = Float.parseFloat(lz_pic_w);
				Float h = Float.parseFloat(lz_pic_h);
				float scale = (StaticValues.screenW - Tools.dip2px
						(M8_TieziFloorDetailActivity.this, 30))
						/w;
				h = h * scale;
				ViewGroup.LayoutParams layoutParams = iv_image.getLayoutParams();
				layoutParams.height = Math.round(h);
				layoutParams.width = StaticValues.screenW - Tools.dip2px
						(M8_TieziFloorDetailActivity.this, 30);
				iv_image.setLayoutParams(layoutParams);
			}

			if (imageLoader != null && options != null && animateFirstListener != null)
				imageLoader.displayImage(url_head, iv_image, options, animateFirstListener);
		}
		tv_comm_title.setText(lz_username);
		// && binds tighter than ||, so the poster badge shows when lz_is_lz is "1" or when
		// lz_is_lz_kahao equals lz_kahao.
		if(!TextUtils.isEmpty(lz_is_lz) && lz_is_lz.equals("1")
				|| !TextUtils.isEmpty(lz_is_lz_kahao) && lz_is_lz_kahao.equals(lz_kahao)) {
			Drawable dr_lz = getResources().getDrawable(R.drawable.ic_lz);
			tv_comm_title.setCompoundDrawablesWithIntrinsicBounds(null, null, dr_lz, null);
			dr_lz.setCallback(null);
		} else {
			tv_comm_title.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}
		if(!TextUtils.isEmpty(lz_time)) {
			brif_introduction.setText(Tools.getDateStr(lz_time));
		}
		tv_floor.setText(lz_floor+"楼");
		if(reply_count != null) {
			// The count is hidden when it is empty, not all digits, or 0, but its text is set
			// either way.
			if(TextUtils.isEmpty(lz_replynum) || !TextUtils.isDigitsOnly(lz_replynum)) {
				reply_count.setVisibility(View.GONE);
			} else {
				int replyCount = Integer.parseInt(lz_replynum);
				if(replyCount > 0) {
					reply_count.setVisibility(View.VISIBLE);
				} else {
					reply_count.setVisibility(View.GONE);
				}
			}
			reply_count.setText(lz_replynum);
		}
		tv_content.setText(lz_message);
	}

	/**
	 * optString gives "" for absent keys, so server data without a field blanks the value that
	 * came from the intent. A missing or non-object picarray throws, and the three picture fields
	 * then keep their earlier values.
	 */
	public void getThemeData(JSONObject jObj) {
		if (jObj != null) {
			lz_tiezi_id = jObj.optString("id");
			lz_kahao = jObj.optString("kahao");
			lz_avastar = jObj.optString("avatar");
			lz_username = jObj.optString("username");
			lz_time = jObj.optString("time");
			lz_floor = jObj.optString("position");
			lz_replynum = jObj.optString("replynum");
			lz_message = jObj.optString("message");
			JSONObject picO;
			try {
				picO = jObj.getJSONObject("picarray");
				lz_picurl = picO.optString("url");
				lz_pic_w = picO.optString("w");
				lz_pic_h = picO.optString("h");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Each entry becomes a model parsed with the "MAIN_NOTE" tag. An entry with an END key only
	 * sets isEnd and is not added, and entries after it are still parsed.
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
					SimpleFloorModel floorModel = JsonParseUtils
							.parseSimpleFloorListInfo(json,
									M8_TieziFloorDetailActivity.this, "MAIN_NOTE");
					ssCells.add(floorModel);
				}
			}
		}
	}

	public void getStoreShopListCells(JSONArray jsonArr) {
		ssCells.clear();
		getStoreShopListInfoFromJason(jsonArr);

		// An empty page 1 gets one model flagged with setTmp(true), so the list never holds zero
		// rows after a page-1 load.
		if (ssCells.size() == 0) {
			SimpleFloorModel floorModel = new SimpleFloorModel();
			floorModel.setTmp(true);
			ssCells.add(floorModel);
		}
	}

	public void getMoreStoreShopListCells(JSONArray jsonArr) {
		getStoreShopListInfoFromJason(jsonArr);
	}

	/**
	 * Fails only for a completely empty field; a string of spaces passes this check.
	 */
	boolean validate() {
		boolean valid = true;
		if (TextUtils.isEmpty(edit.getEditableText().toString())
				|| edit.getEditableText().toString().length() < 1) {
			Tools.toastStr(M8_TieziFloorDetailActivity.this, "回复内容最少要一个字哦");
			valid = false;
		}
		return valid;
	}

	void resetEdit() {
		// Clearing the text fires afterTextChanged, which disables the send button again.
		edit.setText("");
	}

	/**
	 * Reads deletePosition, so it must run only after a Delete menu choice has set it. Signs with
	 * the logged-in account, type "3", the reply's id and the session.
	 */
	public void gotoDeleteReply() {
		String signStr = ParameterTools.getSign(new String[] { "kahao",
				"ptype", "pid", "session" }, new String[] {
				Tools.getValue(M8_TieziFloorDetailActivity.this, "account"), "3",
				ssCells.get(deletePosition).getId(),
				Tools.getSession(M8_TieziFloorDetailActivity.this) });

		RequestParams rp = ParameterTools.getRequestParams(new String[] {
				"sign", "act", "session" }, new String[] { signStr,
				"user_bbs_del", Tools.getSession(M8_TieziFloorDetailActivity.this) });

		requestDeleteTiezi("http://api.example", "/app_user.php", rp);
	}

	/**
	 * Always shows its spinner. The row is removed only when data.user_bbs_del contains "OK"; any
	 * other reply leaves the list as it is.
	 */
	public void requestDeleteTiezi(String urlHead, String urlBody,
			RequestParams rp) {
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
						sm = StatusModel.getStatusFromJson(jObj.getJSONObject("status"),
								M8_TieziFloorDetailActivity.this);
					}
					if (!ExceptionToastTools
							.ifError(sm, M8_TieziFloorDetailActivity.this)) {
						JSONObject jsonO = jObj.getJSONObject("data");
						if (!TextUtils.isEmpty(jsonO
								.optString("user_bbs_del"))
								&& jsonO.optString("user_bbs_del").contains(
										"OK")) {
							ssCells.remove(deletePosition);
							Tools.toastStr(M8_TieziFloorDetailActivity.this,
									"删除成功！");
							loadComplete();
							// Lowers the reply count and stops it at 0: "5" becomes "4", and "1"
							// or "0" becomes "0".
							if(TextUtils.isDigitsOnly(lz_replynum)) {
								int num = Integer.parseInt(lz_replynum);
								if((num - 1) < 1) {
									lz_replynum = "0";
								} else {
									lz_replynum = "" + (num - 1);
								}
							}
							setThemeData();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					dialog.dismiss();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				Tools.toastStr(M8_TieziFloorDetailActivity.this,
						getString(R.string.exception_connect_faile));
				dialog.dismiss();
			}
		});
	}

	public void goToSubmit() {
		// When a reply row was tapped, the hint prefix is sent as part of the content; with the
		// default hint only the typed text is sent. The content is URL-encoded with the platform
		// default charset, then passed through replaceSymbol before it is signed.
		String content = edit.getHint() + edit.getText().toString();
		if ("我来说一句...".equals(edit.getHint())) {
			content = edit.getText().toString();
		}
		String finalContent = StringUtils.replaceSymbol(URLEncoder.encode(content));
		String signStr = ParameterTools.getSign(new String[] { "kahao",
				"floorid", "kahao_to", "content", "session" }, new String[] {
				Tools.getValue(M8_TieziFloorDetailActivity.this, "account"),
				lz_tiezi_id, kahao_selected, finalContent,
				Tools.getSession(M8_TieziFloorDetailActivity.this) });

		RequestParams rp = ParameterTools.getRequestParams(new String[] {
				"sign", "act", "session" }, new String[] { signStr,
				"user_bbs_publish_refloor", Tools.getSession(M8_TieziFloorDetailActivity.this) });

		// The three-argument overload posts a reply, unlike the four-argument overload used for
		// paging.
		requestVipList("http://api.example", "/app_user.php", rp);
	}

	/**
	 * Always shows its spinner. On success the returned reply is parsed like a list entry and
	 * appended, the list scrolls to it, the edit box is cleared and the header count goes up.
	 */
	public void requestVipList(String urlHead, String urlBody, RequestParams rp) {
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
						sm = StatusModel.getStatusFromJson(jObj.getJSONObject("status"),
								M8_TieziFloorDetailActivity.this);
					}
					if (!ExceptionToastTools
							.ifError(sm, M8_TieziFloorDetailActivity.this)) {
						JSONObject jsonO = jObj.getJSONObject("data")
								.getJSONObject("user_bbs_publish_refloor");
						Tools.toastStr(M8_TieziFloorDetailActivity.this,
								"帖子回复成功");
						SimpleFloorModel floorModel = JsonParseUtils
								.parseSimpleFloorListInfo(jsonO,
										M8_TieziFloorDetailActivity.this, "MAIN_NOTE");
						ssCells.add(floorModel);

						loadComplete();
						// getCount includes both headers, so count − 1 is the last row, which is
						// the reply just added.
						mPullRefreshListView.getRefreshableView().setSelection(
								mPullRefreshListView.getRefreshableView()
										.getCount() - 1);
						loadComplete();
						resetEdit();
						if(TextUtils.isDigitsOnly(lz_replynum)) {
							int num = Integer.parseInt(lz_replynum);
							// Raises the reply count by one: "4" becomes "5".
							if((num + 1) < 1) {
								lz_replynum = "0";
							} else {
								lz_replynum = "" + (num + 1);
							}
						}
						setThemeData();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					dialog.dismiss();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				Tools.toastStr(M8_TieziFloorDetailActivity.this,
						getString(R.string.exception_connect_faile));
				dialog.dismiss();
			}
		});
	}

	/**
	 * Only asks for confirmation; the delete request is sent from onPositiveButtonClicked when
	 * request code 100 comes back.
	 */
	private void deleteTiezi() {
		SimpleDialogFragment.createBuilder(M8_TieziFloorDetailActivity.this, getSupportFragmentManager())
				.setMessage("确定要删除该回复吗？")
				.setPositiveButtonText(R.string.button_ok)
				.setNegativeButtonText(R.string.button_cancel)
				.setRequestCode(100).setTag("custom-tag").show();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean result = true;
		if ((ev.getAction() == MotionEvent.ACTION_MOVE)
				&& keyboardIsShow) {
			if (y == 0) {
				y = ev.getY();
			}
			if (ev.getY() - y < 50) {
			} else {
				resize_layout.requestFocus();
				Tools.colseKeyBoard(M8_TieziFloorDetailActivity.this);
			}
			result = super.dispatchTouchEvent(ev);
		} else {
			if (ev.getAction() == MotionEvent.ACTION_UP
					|| ev.getAction() == MotionEvent.ACTION_CANCEL)
				y = 0;
			// Up or cancel resets the drag baseline. Other events go to the window first and fall
			// back to onTouchEvent, as in the framework's default dispatch, except that
			// onUserInteraction is not called.
			if (!getWindow().superDispatchTouchEvent(ev)) {
				result = onTouchEvent(ev);
			}
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_search:
			Template.goToActivity(M8_TieziFloorDetailActivity.this,
					B2_SearchStoreShopListActivity.class);
			break;
		// Passes lz_picurl as stored, without the storage-host prefix used for display.
		case R.id.iv_image:
			Intent intent = new Intent();
			intent.putExtra("url", lz_picurl);
			intent.setClass(M8_TieziFloorDetailActivity.this, ImageScanActivity.class);
			startActivity(intent);
			break;
		case R.id.send_btn:
			// Login is checked before validation, so a logged-out user is sent to the login screen
			// even with text typed.
			if (Tools.ifLogin(M8_TieziFloorDetailActivity.this)) {
				if (validate()) {
					goToSubmit();
				}
			} else {
				Template.goToActivity(M8_TieziFloorDetailActivity.this,
						A1_LoginActivity.class);
			}
			break;
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo contextMenuInfo = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		// Same offset as when the menu was built: -1 is the floor header and 0 or more index
		// ssCells.
		int position = contextMenuInfo.position-2;
		Tools.log("-------------position:"+position);
		switch (item.getItemId()) {
		case Menu.FIRST + 1:
			ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			String msg = ""; 
			if(position == -1) {
				msg = lz_message;
			} else {
				msg = ssCells.get(position).getMessage();
			}
			ClipData mClipData = ClipData.newPlainText("Label", msg);
			cmb.setPrimaryClip(mClipData);
			break;
		case Menu.FIRST + 2:
			// Resolves the picture URL the same way setThemeData does, then saves the loaded
			// bitmap under the MD5 of that URL, so saving the same picture twice reuses one file
			// name.
			final String url_head;
			if (!TextUtils.isEmpty(lz_picurl)
					&& lz_picurl.contains("://")) {
				url_head = lz_picurl;
			} else {
				url_head = "http://storage.example" + lz_picurl;
			}
			if(imageLoader != null && options != null && animateFirstListener != null) {
				// Loading is asynchronous, so the file is written and added to the gallery only
				// when the bitmap arrives; a failure only shows a toast.
				imageLoader.loadImage(url_head, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
						String fPath = Tools.saveImage
								(M8_TieziFloorDetailActivity.this, FILE_DOWNLOAD, Tools.MD5(url_head), bitmap);
						Tools.addImageToGallery(M8_TieziFloorDetailActivity.this, fPath, Tools.MD5(url_head));
					}
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						Tools.toastStr(M8_TieziFloorDetailActivity.this, "图片保存失败");
					}
				});
			}
			break;
		case Menu.FIRST + 3:
			// Stores the index for gotoDeleteReply, which runs only after the confirmation
			// dialog's positive button.
			deletePosition = position;
			deleteTiezi();
			break;
		default:
			break;
		}
		return super.onContextItemSelected(item);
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
		// Only request code 100, the delete confirmation, triggers any action here. Login is
		// checked again, and when logged out the login screen opens instead of sending the delete.
		if (requestCode == 42) {

		} else if (requestCode == 43) {

		} else if (requestCode == 100) {
			if (Tools.ifLogin(M8_TieziFloorDetailActivity.this)) {
				gotoDeleteReply();
			} else {
				Template.goToActivity(M8_TieziFloorDetailActivity.this,
						A1_LoginActivity.class);
			}
		}
		super.onPositiveButtonClicked(requestCode);
	}

	@Override
	public void onNegativeButtonClicked(int requestCode) {
		super.onNegativeButtonClicked(requestCode);
	}
}
