/*
 * Shows the signed-in member's profile page (avatar, nickname, account number, level badge,
 * balance and red-dot hints) and sends taps on its rows to the other member screens. onCreate
 * builds the views and decides whether to show a loading panel. The first onResume then fills the
 * views from the cached MineInfoModel. A signed user_myinfo request, sent on creation and on every
 * pull-to-refresh, replaces mineInfo, redraws the views and saves the result back to the cache.
 * Changing the avatar goes through a context menu that either starts the camera, writing to a
 * timestamped file, or picks a gallery image; both results are passed to CropImageActivity as a
 * file path.
 */
package com.rensavel.vip.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.rensavel.vip.R;
import com.rensavel.vip.clipimage.CropImageActivity;
import com.rensavel.vip.model.MineInfoModel;
import com.rensavel.vip.model.StatusModel;
import com.rensavel.vip.template.Template;
import com.rensavel.vip.urltools.ParameterTools;
import com.rensavel.vip.util.ExceptionToastTools;
import com.rensavel.vip.util.Tools;

import java.io.File;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class E1_MineActivity extends AbsListViewBaseActivity implements
		View.OnClickListener
{

	/**
	 * Inner ScrollView of the pull-to-refresh wrapper, assigned at the end of init().
	 */
	ScrollView mScrollView;

	/**
	 * Request codes for startActivityForResult; onActivityResult matches on 5 and 6, and 7 is the
	 * code used when starting CropImageActivity.
	 */
	private static final int FLAG_CHOOSE_IMG = 5;
	private static final int FLAG_TAKE_PHOTO = 6;
	private static final int FLAG_MODIFY_FINISH = 7;

	public static final String IMAGE_PATH = "cardapp";
	/**
	 * Name of the camera output file, kept between starting the camera and onActivityResult; being
	 * static, it is shared by every instance of this activity.
	 */
	private static String localTempImageFileName = "";

	public static final File FILE_SDCARD = Environment
			.getExternalStorageDirectory();
	public static final File FILE_LOCAL = new File(FILE_SDCARD
			+ "/cardappvip/image");
	/**
	 * Directory that receives camera shots; it is created on demand before each capture.
	 */
	public static final File FILE_PIC_SCREENSHOT = new File(FILE_LOCAL,
			"images/screenshots");

	PullToRefreshScrollView sv_scroll;
	TextView top_title;
	ImageView iv_back, iv_search, iv_location, iv_level;

	TextView tv_name, tv_kahao;
	ImageView iv_avatar, iv_red, iv_message_red;
	TextView tv_balance;
	LinearLayout mProgressContainer;

	/**
	 * Fades in each image URI only the first time it is displayed, using the static list in
	 * AnimateFirstDisplayListener.
	 */
	ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	String comid = "";
	/**
	 * True only when no cached profile existed at creation; it gates showing and hiding the
	 * loading panel around the request.
	 */
	boolean ifProgressVisible = false;

	@Override
	public void queryDataFromDB(int dataSource)
	{
		super.queryDataFromDB(dataSource);
	}

	boolean queryData(String locationName, int sortType, int storeClass)
	{
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Options are built here only when no-image mode is off; setValues skips loading the
		// avatar whenever options is null.
		if (!Template.isNoImage(this))
		{
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.tx_default)
					.showImageForEmptyUri(R.drawable.tx_default)
					.showImageOnFail(R.drawable.tx_default).cacheInMemory(true)
					.cacheOnDisk(true).considerExifParams(true).build();
		}

		// Passes the layout to Template before init(), whose findViewById lookups need that layout
		// in place.
		Template.initMe(this, R.layout.e1_mine_activity, this.getClass());

		init();
		loadCacheData();

		mProgressContainer = (LinearLayout) findViewById(R.id.progress_container);

		// If the cached JSON under "mineInfo_key" has a realname, content is shown at once and the
		// loading panel never appears; otherwise the scroll view is hidden until the first
		// successful reply.
		JSONObject jo = Tools.getJsonObj(E1_MineActivity.this,
				"mineInfo_key");
		if (jo != null && jo.has("realname"))
		{
			ifProgressVisible = false;

			mProgressContainer.setVisibility(View.GONE);
		} else
		{
			ifProgressVisible = true;

			mProgressContainer.setVisibility(View.VISIBLE);
			sv_scroll.setVisibility(View.GONE);
		}

		// The request is sent on every creation, even with a cache, so the cached profile is
		// refreshed.
		goToGetMyInfoList();

		// Cleared here so the onResume that follows onCreate loads the cache and fills the views.
		firstLoad = false;
	}

	private boolean mContentShown;

	/**
	 * Does nothing when the state is unchanged. mContentShown starts false, so the first
	 * setContentShown(false, …) from requestVipList returns early; onCreate has already set that
	 * state directly.
	 */
	public void setContentShown(boolean shown, boolean animate)
	{
		if (mContentShown == shown)
		{
			return;
		}

		mContentShown = shown;
		if (shown)
		{
			if (animate)
			{
				// The animations start before the visibility change below, so the outgoing view
				// fades while it is being hidden.
				mProgressContainer.startAnimation(AnimationUtils
						.loadAnimation(this, android.R.anim.fade_out));

				sv_scroll.startAnimation(AnimationUtils.loadAnimation(this,
						android.R.anim.fade_in));
			} else
			{
				mProgressContainer.clearAnimation();

				sv_scroll.clearAnimation();
			}
			mProgressContainer.setVisibility(View.GONE);
			sv_scroll.setVisibility(View.VISIBLE);
		} else
		{
			if (animate)
			{
				mProgressContainer.startAnimation(AnimationUtils
						.loadAnimation(this, android.R.anim.fade_in));

				sv_scroll.startAnimation(AnimationUtils.loadAnimation(this,
						android.R.anim.fade_out));
			} else
			{
				mProgressContainer.clearAnimation();

				sv_scroll.clearAnimation();
			}

			mProgressContainer.setVisibility(View.VISIBLE);
			sv_scroll.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	public void onResume()
	{
		// Skipped while firstLoad is still true; after onCreate, each resume reloads the cache so
		// edits made on other screens show up.
		if (!firstLoad)
		{
			loadCacheData();
			setValues(mineInfo);
		}

		// Runs on every resume so the message dot follows the stored flag after returning from
		// other screens.
		checkRedDot();

		super.onResume();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	// ----释放内存

	@Override
	public void onBackPressed()
	{
		// Empties the static list so avatars fade in again the next time this screen opens.
		AnimateFirstDisplayListener.displayedImages.clear();
		super.onBackPressed();
	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener
	{

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage)
		{
			if (loadedImage != null)
			{
				ImageView imageView = (ImageView) view;
				// contains() on the synchronized LinkedList is a linear scan, e.g. three URIs seen
				// means up to three comparisons.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay)
				{
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	public void init()
	{
		// Rebuilds options with the same settings only when options is already non-null; a null
		// options stays null.
		if (options != null)
		{
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.tx_default)
					.showImageForEmptyUri(R.drawable.tx_default)
					.showImageOnFail(R.drawable.tx_default).cacheInMemory(true)
					.cacheOnDisk(true).considerExifParams(true).build();
		}

		top_title = (TextView) findViewById(R.id.top_title);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_search = (ImageView) findViewById(R.id.iv_search);
		iv_location = (ImageView) findViewById(R.id.iv_location);

		iv_back.setOnClickListener(this);
		iv_search.setOnClickListener(this);
		iv_location.setOnClickListener(this);

		top_title.setText(this
				.getString(R.string.e1_topbar_title_text));

		iv_search.setVisibility(View.GONE);
		iv_location.setVisibility(View.GONE);

		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_kahao = (TextView) findViewById(R.id.tv_kahao);
		iv_level = (ImageView) findViewById(R.id.iv_level);
		iv_avatar = (ImageView) findViewById(R.id.iv_avatar);
		tv_balance = (TextView) findViewById(R.id.tv_balance);

		iv_red = (ImageView) findViewById(R.id.iv_red);

		iv_message_red = (ImageView) findViewById(R.id.iv_message_red);

		iv_avatar.setOnClickListener(this);
		// The level badge stays INVISIBLE, which keeps its layout space, until setValues finds
		// both usertype and dengji.
		iv_level.setVisibility(View.INVISIBLE);
		iv_avatar.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener()
		{
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo)
			{
				// Menu items are added only when logged in; ids 0 (take photo) and 1 (pick local
				// image) match the cases in onContextItemSelected.
				if (Tools.ifLogin(E1_MineActivity.this))
				{
					menu.add(0, 0, 0, "拍照");
					menu.add(0, 1, 0, "选择本地图片");
				}
			}
		});

		sv_scroll = (PullToRefreshScrollView) findViewById(R.id.sv_scroll);
		// Pulling sends the same request as onCreate; both the success path (in its finally block)
		// and the failure path end the refresh spinner.
		sv_scroll.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>()
		{

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView)
			{
				goToGetMyInfoList();
			}

		});
		sv_scroll.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

		mScrollView = sv_scroll.getRefreshableView();
	}

	MineInfoModel mineInfo = new MineInfoModel();

	void loadCacheData()
	{
		// Replaces mineInfo with whatever the cache returns; setValues ignores a null model.
		mineInfo = MineInfoModel.getMineInfoCache(E1_MineActivity.this);
	}

	void setValues(MineInfoModel mim)
	{
		if (mim != null)
		{
			String url_head = "";
			if (!TextUtils.isEmpty(mim.getAvatar())
					&& mim.getAvatar().contains("http://"))
			{
				url_head = mim.getAvatar();
			} else
			{
				url_head = "http://storage.cardapp.example"
						+ mim.getAvatar();
			}

			// The avatar is loaded only when the loader, options and listener are all set.
			if (imageLoader != null && options != null
					&& animateFirstListener != null)
			{
				imageLoader.displayImage(url_head, iv_avatar, options,
						animateFirstListener);
			}

			tv_name.setText(mim.getNickname());
			// The card number comes from the stored "account" value, not from the model.
			tv_kahao.setText(Tools.getValue(E1_MineActivity.this,
					"account"));

			if (!TextUtils.isEmpty(mim.getUsertype())
					&& !TextUtils.isEmpty(mim.getDengji()))
			{
				iv_level.setImageResource(Tools.getLevelResourceID(
						mim.getUsertype(), mim.getDengji()));
				iv_level.setVisibility(View.VISIBLE);
			} else
			{
				iv_level.setVisibility(View.INVISIBLE);
			}

			tv_balance.setText(mim.getMymoney());

			// 完善资料界面红点
			if (mim.getIspaypsw() != null && "1".equals(mim.getIspaypsw()))
			{
				iv_red.setVisibility(View.INVISIBLE);
			} else
			{
				iv_red.setVisibility(View.VISIBLE);
			}
		}
	}

	public void goToGetMyInfoList()
	{
		// The sign covers kahao (the stored account) and session, but the account itself is not
		// among the posted parameters; only act, session and the sign are sent.
		String sign = ParameterTools.getSign(
				new String[]
				{ "kahao", "session" },
				new String[]
				{ Tools.getValue(this, "account"),
						Tools.getSession(this) });
		RequestParams rp = ParameterTools.getRequestParams(new String[]
		{ "sign", "act", "session" },
				new String[]
				{ sign, "user_myinfo",
						Tools.getSession(this) });

		requestVipList("https://card.cardapp.example",
				"/app_user.php", rp);
	}

	public void requestVipList(String url_head, String url_body,
			RequestParams rp)
	{
		// The loading panel is shown only when no cached profile existed at creation.
		if (ifProgressVisible)
		{
			setContentShown(false, true);
		}

		String trueUrl = url_head + url_body;
		mHttpc.post(trueUrl, rp, new AsyncHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody)
			{
				// Decodes the body with the platform default charset.
				String jsonStr = new String(responseBody);

				Tools.log("-----responseBody " + jsonStr);

				try
				{
					JSONObject jObj = new JSONObject(jsonStr);

					StatusModel sm = null;

					// status is optional; a null sm is passed on to ExceptionToastTools, which
					// decides what counts as an error.
					if (jObj.has("status"))
					{
						sm = StatusModel.getStatusFromJson(
								jObj.getJSONObject("status"),
								E1_MineActivity.this);
					}

					boolean ifError = ExceptionToastTools.ifError(sm,
							E1_MineActivity.this);
					if (!ifError)
					{
						// A missing "data" object throws JSONException, which is caught below; the
						// finally block still ends the refresh.
						JSONObject jo = jObj.getJSONObject("data");

						mineInfo = MineInfoModel.getMineInfoFromJson(jo,
								E1_MineActivity.this);

						// ---------------------------------------------保存JsonObj
						setValues(mineInfo);
						// Saving after display lets the next onCreate find a realname in the cache
						// and skip the loading panel.
						MineInfoModel.saveJson(E1_MineActivity.this, mineInfo);

						// Content is revealed only after a reply without errors; on an error or a
						// failure, the loading panel stays.
						if (ifProgressVisible)
						{
							setContentShown(true, true);
						}
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
				} finally
				{
					sv_scroll.onRefreshComplete();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error)
			{
				// A connection failure shows a toast and stops the spinner without changing the
				// displayed values.
				Tools.toastStr(
						E1_MineActivity.this,
						E1_MineActivity.this
								.getString(R.string.exception_connect_faile));

				sv_scroll.onRefreshComplete();
			}
		});
	}

	public void getStoreShopListInfoFromJason(JSONArray jArr)
	{
		if (jArr != null)
		{
			for (int i = 0, length = jArr.length(); i < length; i++)
			{
				JSONObject jKahao = (JSONObject) jArr.opt(i);

				if (jKahao.has("END"))
				{

				}
			}
		}
	}

	/**
	 * 查看是否有新消息，加以红点提醒
	 */
	void checkRedDot()
	{
		// The dot is visible only when the stored "hasNewSysMessage" equals "1"; any other value,
		// including none, hides it while keeping its space.
		if (!TextUtils.isEmpty(Tools.getValue(E1_MineActivity.this,
				"hasNewSysMessage")) && !"null".equals(Tools.getValue(E1_MineActivity.this,
				"hasNewSysMessage")) && 
				"1".equals(Tools.getValue(E1_MineActivity.this,
						"hasNewSysMessage")))
		{
			iv_message_red.setVisibility(View.VISIBLE);
		} else
		{
			iv_message_red.setVisibility(View.INVISIBLE);
		}

		Tools.log("-----------------::" + Tools.getValue(E1_MineActivity.this,
				"hasNewSysMessage"));
	}

	@Override
	public void onClick(View v)
	{
		Intent i = null;

		switch (v.getId())
		{
		case R.id.iv_back:
		{
			finish();
			break;
		}

		case R.id.iv_avatar:
		{
			// Opens the avatar menu only for a logged-in user, matching the check in the menu
			// builder.
			if (Tools.ifLogin(E1_MineActivity.this))
			{
				iv_avatar.showContextMenu();
			}

			break;
		}

		// 个人详情
		case R.id.rl_top:
		{
			i = new Intent();
			Bundle mBundle = new Bundle();
			// Passes the current mineInfo, cached or fetched, to the account details screen as a
			// Parcelable.
			mBundle.putParcelable("Owner_MineInfo", mineInfo);
			i.putExtras(mBundle);
			i.setClass(E1_MineActivity.this, E2_MineAccountInfoActivity.class);
			startActivity(i);
			break;
		}

		case R.id.ll_balance:
		{
			Template.goToActivity(E1_MineActivity.this,
					E3_BalanceActivity.class);
			break;
		}

		case R.id.ll_bill:
		{
			Template.goToActivity(E1_MineActivity.this, E4_BillListActivity.class);
			break;
		}

		case R.id.ll_shake:
		{
			Template.goToActivity(E1_MineActivity.this, ShakeActivity.class);
			break;
		}

		case R.id.ll_quan:
		{
			Template.goToActivity(E1_MineActivity.this, E7_QuanListActivity.class);
			break;
		}

		case R.id.ll_zixun:
		{
			Tools.log("---------ll:ll_zixun");
			Template.goToActivity(E1_MineActivity.this, D1_MessageStoreShopListActivity.class);
			break;
		}

		case R.id.ll_safe:
		{
			Template.goToActivity(E1_MineActivity.this, E6_SecurityActivity.class);
			break;
		}

		case R.id.ll_shoucang:
		{
			Template.goToActivity(E1_MineActivity.this, E5_ShouCangStoreShopListActivity.class);
			break;
		}

		case R.id.ll_fabiaotiezi:
		{
			Tools.log("---------ll_fabiaotiezi");
			Template.goToActivity(E1_MineActivity.this, M6_MyTieziActivity.class);
			break;
		}

		case R.id.ll_shoucangtiezi:
		{
			Tools.log("---------ll_shoucangtiezi");
			Template.goToActivity(E1_MineActivity.this, M7_ShouCangTieziActivity.class);
			break;
		}
		
		case R.id.ll_message:
		{
			Template.goToActivity(E1_MineActivity.this, E8_SystemMessageActivity.class);
			break;
		}
		default:
			break;
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case 0:
		{
			// The camera is started only when external storage is mounted; otherwise selecting the
			// item does nothing.
			if (Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED))
			{// 检查SD卡是否可用
				try
				{
					localTempImageFileName = "";
					// The file name is the current time in milliseconds, e.g. 1000 gives
					// "1000.png"; onActivityResult rebuilds the same file from this static name.
					localTempImageFileName = String.valueOf(new Date().getTime())
							+ ".png";
					File filePath = FILE_PIC_SCREENSHOT;
					if (!filePath.exists())
					{
						filePath.mkdirs();
					}
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					File f = new File(filePath, localTempImageFileName);

					Uri u = Uri.fromFile(f);
					intent.putExtra(MediaStore.Images.ImageColumns.ORIENTATION, 0);// 设置orientation以保存成横屏或选装照片。
					// EXTRA_OUTPUT makes the camera write the full image to this file, so the
					// result intent's data is not needed later.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
					startActivityForResult(intent, FLAG_TAKE_PHOTO);

				} catch (ActivityNotFoundException e)
				{
				}
			}

			break;
		}
		case 1:
		{
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_PICK);
			intent.setType("image/*");
			startActivityForResult(intent, FLAG_CHOOSE_IMG);
			break;
		}
		default:
			break;
		}

		// Both items fall through to the superclass, whose return value is passed on.
		return super.onContextItemSelected(item);
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}

	/**
	 * onRestoreInstanceState: 数据恢复.
	 */
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{

		Tools.log("------onActivityResult:" + requestCode);

		String path = "";
		if (requestCode == FLAG_CHOOSE_IMG && resultCode == RESULT_OK)
		{

			Uri uri = null;
			if (data != null)
			{
				uri = data.getData();
				// 是有可能为空的
				if (!TextUtils.isEmpty(uri.getAuthority()))
				{
					// 查询选择图片
					Cursor cursor = getContentResolver().query(uri,
							new String[]
							{ MediaStore.Images.Media.DATA }, null, null, null);

					// 返回 没找到选择图片
					if (null == cursor)
					{
						Tools.toastStr(E1_MineActivity.this, "图片没找到");

						return;
					}
					// 游标移动到第一项
					if (!cursor.moveToFirst()
							|| cursor.getColumnIndex(MediaStore.Images.Media.DATA) < 0)
					{
						cursor.close();
						Tools.toastStr(E1_MineActivity.this, "图片没找到");

						return;
					}
					path = cursor.getString(cursor
							.getColumnIndex(MediaStore.Images.Media.DATA));
					cursor.close();
					Tools.log("path=" + path);

					Intent intent = new Intent(E1_MineActivity.this,
							CropImageActivity.class);
					intent.putExtra("path", path);

					// The crop screen receives a plain file path under "path".
					startActivityForResult(intent, FLAG_MODIFY_FINISH);

				} else
				{
					Tools.log("path=" + uri.getPath());
					Intent intent = new Intent(E1_MineActivity.this,
							CropImageActivity.class);
					intent.putExtra("path", uri.getPath());
					startActivityForResult(intent, FLAG_MODIFY_FINISH);
				}
			}

		} 
		else if (requestCode == FLAG_TAKE_PHOTO
				&& resultCode == RESULT_OK)
		{
			// Rebuilds the camera file from the static name set when the camera was started;
			// results with other request codes, including the crop result, are not acted on.
			File f = new File(FILE_PIC_SCREENSHOT, localTempImageFileName);
			Intent intent = new Intent(E1_MineActivity.this,
					CropImageActivity.class);
			intent.putExtra("path", f.getAbsolutePath());
			startActivityForResult(intent, FLAG_MODIFY_FINISH);
		} 
	}
}
