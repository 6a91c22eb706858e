/*
 * Shows a paged, pull-to-refresh list of consultation messages for the store id passed in the
 * intent as "comid", and lets a logged-in user post a new consultation as text or as a recorded
 * voice clip. Pulling down reloads page 1 and pulling up requests the next page. Each response is
 * parsed into ssCells, which the adapter renders, and isEnd stops paging once an element with
 * "END" arrives. Voice input runs through dispatchTouchEvent and recordStatus: pressing sendAudio
 * starts recording after a delay, and sliding up switches to cancel. On release the clip is either
 * uploaded and its returned URL posted as a type "1" consultation, or deleted. Typed text goes
 * straight to goAddZixun as type "0", and list rows play audio through the one MediaPlayer held
 * here.
 */
package com.rensavel.vip.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.rensavel.vip.R;
import com.rensavel.vip.StaticValues;
import com.rensavel.vip.adapter.ItemForZixunStoreShopListAdapter;
import com.rensavel.vip.model.StatusModel;
import com.rensavel.vip.model.ZixunModel;
import com.rensavel.vip.template.Template;
import com.rensavel.vip.urltools.ParameterTools;
import com.rensavel.vip.util.ExceptionToastTools;
import com.rensavel.vip.util.SoundMeter;
import com.rensavel.vip.util.StringUtils;
import com.rensavel.vip.util.Tools;
import com.rensavel.vip.view.FaceRelativeLayout;
import com.rensavel.vip.view.MyProgressDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class C2_ZiXunStoreShopListActivity extends AbsListViewBaseActivity
		implements View.OnClickListener {
	TextView top_title;
	ImageView iv_back, iv_search, iv_location;

	/**
	 * Backing list shared with the adapter. It is cleared when page 1 loads and appended to on
	 * later pages.
	 */
	List<ZixunModel> ssCells = new ArrayList<ZixunModel>();
	ItemForZixunStoreShopListAdapter vipListAdapter;
	/**
	 * Current page. The pull-up listener increments it before the request, and a failed or
	 * error-status response decrements it again, so a retry asks for the same page.
	 */
	int pageNum = 1;
	/**
	 * Set once a parsed element carries "END". It is reset only by pull-down, and while set,
	 * pull-up just shows a no-more toast.
	 */
	boolean isEnd = false;
	ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	/**
	 * Stays empty unless the intent extra is non-empty. It is signed into both the list request
	 * and every post.
	 */
	String comid = "";
	EditText editMessage;
	ImageView sendAudio,sendButton,imagePicButton;
	RelativeLayout micLayout;
	FaceRelativeLayout frll;

	private MediaPlayer mMediaPlayer = new MediaPlayer();
	ImageView volume;
	/**
	 * Global bounds of sendAudio, measured on the first voice-mode touch and then reused for every
	 * later touch.
	 */
	Rect rc = null;

	/**
	 * Milliseconds between amplitude reads while recording.
	 */
	private static final int POLL_INTERVAL = 300;
	boolean recordFlag = false;
	/**
	 * 0 means idle, 1 means recording and sending on release, 2 means recording and cancelling on
	 * release.
	 */
	int recordStatus = 0;
	/**
	 * A startVoiceT of 0 means the delayed start in recordDelay never ran for the current press.
	 */
	private long startVoiceT, endVoiceT;
	private SoundMeter mSensor = null;
	private Handler updateVolumeHandler = new Handler();
	private Vibrator mVibrator;
	/**
	 * Cleared on release, so a start still pending in recordDelay does nothing if the finger lifts
	 * within 300 ms.
	 */
	private boolean canStartRecord = false;

	/**
	 * Waits 300 ms before recording so a quick tap never records. When it fires, it stamps the
	 * start time, starts the meter writing "123456.amr" along with the volume polling, then sleeps
	 * 300 ms on the handler's thread before a 50 ms vibration.
	 */
	public void recordDelay() {
		updateVolumeHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (canStartRecord) {
					sendAudio.setImageResource(R.drawable.autio_sentbtn);
					micLayout.setVisibility(View.VISIBLE);
					volume.setVisibility(View.VISIBLE);
					startVoiceT = SystemClock.uptimeMillis();
					Tools.log("获取其实时间：" + startVoiceT);
					start("123456.amr");
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					mVibrator = ((Vibrator) getApplication()
							.getSystemService(Context.VIBRATOR_SERVICE));
					mVibrator.vibrate(50);
				}
			}
		}, 300);
	}

	private Runnable mSleepTask = new Runnable() {
		@Override
		public void run() {
			stop();
		}
	};

	/**
	 * Reads the amplitude, updates the volume icon and reposts itself, so it loops every
	 * POLL_INTERVAL until stop removes it.
	 */
	private Runnable mPollTask = new Runnable() {
		@Override
		public void run() {
			double amp = mSensor.getAmplitude();
			Tools.log("---vol:" + amp);
			updateDisplay(amp);
			updateVolumeHandler.postDelayed(mPollTask, POLL_INTERVAL);
		}
	};

	private void start(String name) {
		mSensor.start(name);
		updateVolumeHandler.postDelayed(mPollTask, POLL_INTERVAL);
	}

	/**
	 * Removes pending callbacks before stopping the meter, so no poll reads a stopped sensor. It
	 * also resets the icon to the lowest level.
	 */
	private void stop() {
		updateVolumeHandler.removeCallbacks(mSleepTask);
		updateVolumeHandler.removeCallbacks(mPollTask);
		mSensor.stop();
		volume.setImageResource(R.drawable.vol1);
	}

	/**
	 * Truncates the amplitude to an int. 0–1 shows vol1, 2–6 show vol2–vol6 and 7–11 show vol7;
	 * anything else, including negatives or values above 11, shows vol1. For example, 3.8 becomes
	 * 3 and shows vol3.
	 */
	private void updateDisplay(double signalEMA) {
		switch ((int) signalEMA) {
		case 0:
		case 1:
			volume.setImageResource(R.drawable.vol1);
			break;
		case 2:
			volume.setImageResource(R.drawable.vol2);
			break;
		case 3:
			volume.setImageResource(R.drawable.vol3);
			break;
		case 4:
			volume.setImageResource(R.drawable.vol4);
			break;
		case 5:
			volume.setImageResource(R.drawable.vol5);
			break;
		case 6:
			volume.setImageResource(R.drawable.vol6);
			break;
		case 7:
			volume.setImageResource(R.drawable.vol7);
			break;
		case 8:
			volume.setImageResource(R.drawable.vol7);
			break;
		case 9:
			volume.setImageResource(R.drawable.vol7);
			break;
		case 10:
			volume.setImageResource(R.drawable.vol7);
			break;
		case 11:
			volume.setImageResource(R.drawable.vol7);
			break;
		default:
			volume.setImageResource(R.drawable.vol1);
			break;
		}
	}

	/**
	 * Creates the SoundMeter on first use (init calls this), restores the idle button and mic
	 * background, and hides the overlay. Setting recordStatus to 0 lets the next press start a new
	 * gesture.
	 */
	public void resetRecord() {
		if (mSensor == null) {
			mSensor = new SoundMeter();
		}
		sendAudio.setImageResource(R.drawable.autio_saybtn);
		micLayout.setBackgroundResource(R.drawable.mic);
		volume.setVisibility(View.VISIBLE);
		recordStatus = 0;

		micLayout.setVisibility(View.GONE);
	}

	/**
	 * Only acts if this press entered a recording state. Durations come from Tools.getSecond;
	 * under 1 second the clip is deleted with a toast, otherwise status 1 uploads it and status 2
	 * deletes it. Both timestamps return to 0, so the next gesture's startVoiceT check starts
	 * fresh.
	 */
	public void dealWithRecord() {
		if (recordStatus != 0) {
			if (startVoiceT == 0) {
				Tools.log("----startVoiceT==0");
				canStartRecord = false;
			} else {
				endVoiceT = SystemClock.uptimeMillis();
				Tools.log("获取结束时间：" + endVoiceT + " 开始时间：" + startVoiceT);
				long totalTime = Tools.getSecond(endVoiceT - startVoiceT);
				Tools.log("-----total time:" + totalTime + "   "
						+ (endVoiceT - startVoiceT));
				if (totalTime >= 1) {// 时间判定！
					if (recordStatus == 1) {// 发送
						Tools.log("发送录音！");
						stop();
						// Same file name that recordDelay passes to start. The measured seconds
						// travel with the upload as text.
						uploadFile(Environment.getExternalStorageDirectory()
								+ "/snlianvip/voice/123456.amr", totalTime + "");
					} else if (recordStatus == 2) {// 取消
						Tools.log("取消录音！");
						stop();
						File file = new File(Environment
								.getExternalStorageDirectory()
								+ "/snlianvip/voice/123456.amr");
						if (file.exists()) {
							file.delete();
						}
					}
				} else {
					Tools.log("录音时间太短！");
					stop();
					File file = new File(Environment
							.getExternalStorageDirectory()
							+ "/snlianvip/voice/123456.amr");
					if (file.exists()) {
						file.delete();
					}
					Tools.toastStr(this, "录音时间过短！");
				}
				startVoiceT = 0;
				endVoiceT = 0;
			}
		}
	}

	/**
	 * Sees every touch before any child view while voice mode is on, then still passes it to
	 * super. A touch inside sendAudio while idle begins a gesture. Afterwards, any y above the
	 * bottom quarter means cancel: with screenH 1600 the threshold is 1200, so y 1100 gives status
	 * 2 and y 1300 gives status 1.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (frll.isVoiceFlag()) {// voice
			if (rc == null) {
				rc = new Rect();
				sendAudio.getGlobalVisibleRect(rc);
			}
			if (rc.contains((int) ev.getX(), (int) ev.getY())
					&& recordStatus == 0) {
				recordFlag = true;
				recordStatus = 1;
				canStartRecord = true;
				recordDelay();
			}
			if (recordStatus == 1 || recordStatus == 2) {
				if (ev.getY() < StaticValues.screenH - StaticValues.screenH / 4) {
					sendAudio.setImageResource(R.drawable.audio_cancelbtn);
					micLayout.setBackgroundResource(R.drawable.record_cancel);
					volume.setVisibility(View.INVISIBLE);
					recordStatus = 2;
				} else {
					sendAudio.setImageResource(R.drawable.autio_sentbtn);
					micLayout.setBackgroundResource(R.drawable.mic);
					volume.setVisibility(View.VISIBLE);
					recordStatus = 1;
				}
			}
			// canStartRecord is cleared before dealWithRecord so a start still waiting in
			// recordDelay is suppressed. The UI reset comes last because dealWithRecord reads
			// recordStatus.
			if (ev.getAction() == MotionEvent.ACTION_UP
					|| ev.getAction() == MotionEvent.ACTION_CANCEL) {
				canStartRecord = false;
				dealWithRecord();
				resetRecord();
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void queryDataFromDB(int flag) {
		super.queryDataFromDB(flag);
	}

	boolean queryData(String shopid, int pageNum, int numPerPage) {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Template.initMe(this, R.layout.c2_zixunshoplist_activity, this
				.getClass());
		// getValues runs before init, so comid is set before init triggers the first list request.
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

	/**
	 * Stops a playing clip so audio does not continue after the screen is hidden.
	 */
	@Override
	protected void onStop() {
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mMediaPlayer.stop();
		}
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		// displayedImages is static, so clearing it lets images fade in again the next time this
		// screen opens.
		AnimateFirstDisplayListener.displayedImages.clear();
		super.onBackPressed();
	}

	void getValues() {
		String intentComid = getIntent().getStringExtra("comid");
		if (!TextUtils.isEmpty(intentComid)) {
			comid = intentComid;
		}
	}

	public void init() {
		// Replaces the inherited options with tx_default for loading, empty and failed images,
		// cached in memory and on disk. This only happens when options is already non-null.
		if (options != null) {
			options = new DisplayImageOptions.Builder().showImageOnLoading(
					R.drawable.tx_default) // resource
											// or
											// drawable
					.showImageForEmptyUri(R.drawable.tx_default) // resource or
																	// drawable
					.showImageOnFail(R.drawable.tx_default) // resource or
															// drawable
					.cacheInMemory(true).cacheOnDisk(true)
					.considerExifParams(true).build();
		}
		top_title = (TextView) findViewById(R.id.top_title);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_search = (ImageView) findViewById(R.id.iv_search);
		iv_location = (ImageView) findViewById(R.id.iv_location);

		iv_back.setOnClickListener(this);
		iv_search.setOnClickListener(this);
		iv_location.setOnClickListener(this);

		top_title.setText(getString(R.string.c2_topbar_title_text));
		iv_search.setVisibility(View.GONE);
		iv_location.setVisibility(View.GONE);

		sendButton = (ImageView) findViewById(R.id.sendBtn);
		sendAudio = (ImageView) findViewById(R.id.sendAudio);
		editMessage = (EditText) findViewById(R.id.sendMsg);
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is URL-encoded and passed through replaceSymbol before signing.
				// validate, however, checks the raw field.
				String content = URLEncoder.encode(editMessage.getText()
						.toString());
				content = StringUtils.replaceSymbol(content);// 替换掉特殊字符
				if (validate()) {
					goAddZixun(content, "0");
				}
			}
		});
		editMessage.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Mirrors the send button on Enter key-down. Returning false lets the EditText
				// still handle the key.
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_DOWN) {// 按下回车事件！
					String content = URLEncoder.encode(editMessage.getText()
							.toString());
					content = StringUtils.replaceSymbol(content);// 替换掉特殊字符
					if (validate()) {
						goAddZixun(content, "0");
					}
				}
				return false;
			}
		});
		frll = (FaceRelativeLayout) findViewById(R.id.FaceRelativeLayout);
		frll.setDoSendMsgListener(new FaceRelativeLayout.DoSendMsg() {
			@Override
			public void doSendMsg(String msg) {
				Tools.log("----emoji:" + msg);
			}
		});
		imagePicButton=(ImageView)findViewById(R.id.btn_image);
		imagePicButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
                /* 开启Pictures画面Type设定为image */
                intent.setAction(Intent.ACTION_PICK);
                intent.setType("image/*");
			}
		});
		micLayout = (RelativeLayout) findViewById(R.id.micLayout);
		volume = (ImageView) findViewById(R.id.volume);
		resetRecord();
		// The whole input panel, voice included, is shown only to logged-in users.
		if (Tools.ifLogin(this)) {
			frll.setVisibility(View.VISIBLE);
		} else {
			frll.setVisibility(View.GONE);
		}

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Flag 0 tells the response handler to replace the list rather than
						// append.
						isEnd = false;
						pageNum = 1;
						goToGetStoreShopList(pageNum, 0);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						if (!isEnd) {
							// Pre-increment, so the request is for the page after the last one
							// loaded. Flag 1 appends.
							goToGetStoreShopList(++pageNum, 1);
						} else {
							Tools.toastStr(
									C2_ZiXunStoreShopListActivity.this,
									getString(R.string.nomore_tips));
							new CompleteTask().execute();// 完成刷新
						}
					}
				});
		mPullRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
					}
				});
		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
		vipListAdapter = new ItemForZixunStoreShopListAdapter();
		// The adapter gets this same ssCells list, so changes made here show after loadComplete
		// calls notifyDataSetChanged.
		vipListAdapter.initMe(this, ssCells, imageLoader, options,
				animateFirstListener);
		// All rows share the activity's single MediaPlayer. getFileAndPlay only starts the
		// download into the given file.
		vipListAdapter
				.setMediaManager(new ItemForZixunStoreShopListAdapter.MediaManager() {
					@Override
					public void stopPlay() {
						Tools.stopPlaySound(mMediaPlayer);
					}

					@Override
					public void startPlay(String path, AnimationDrawable ad,
							ImageView iv) {
						Tools.playSound(mMediaPlayer, path, ad, iv);
					}

					@Override
					public boolean isPlaying() {
						return mMediaPlayer != null ? mMediaPlayer.isPlaying()
								: false;
					}

					@Override
					public void getFileAndPlay(String url, File file) {
						downloadFile(url, file);
					}
				});
		mPullRefreshListView.setAdapter(vipListAdapter);
		// Putting the list into the refreshing state fires the pull-down listener, which loads
		// page 1.
		mPullRefreshListView.setRefreshing(false);
	}

	/**
	 * True only when the trimmed text is non-empty. Otherwise it toasts and returns false.
	 */
	boolean validate() {
		boolean flag = false;
		if (TextUtils.isEmpty(editMessage.getText().toString().trim())) {
			Tools.toastStr(this, "请输入咨询内容！");
		} else {
			flag = true;
		}
		return flag;
	}

	public void loadCacheList() {
	}

	/**
	 * Signs only the session and posts the act "user_imupload" with a "file" part. If the file is
	 * missing, the exception is printed and the request goes out without that part.
	 */
	public void uploadFile(String filename,String totalTime) {
		String signStr = ParameterTools.getSign(new String[] { "session" },
				new String[] { Tools.getSession(this) });
		RequestParams rp = ParameterTools.getRequestParams(new String[] {
				"sign", "act", "session" }, new String[] { signStr,
				"user_imupload", Tools.getSession(this) });
		try {
			rp.put("file", new File(filename));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		requestUpload("http://service.example", "/app_user.php", rp,totalTime);
	}

	/**
	 * On a non-error status it reads data.user_imupload.fileurl and appends ":" plus the duration,
	 * e.g. "…/a.amr" with 3 seconds gives "…/a.amr:3". That string is posted as a type "1"
	 * consultation, and the list is then marked complete.
	 */
	public void requestUpload(final String urlHead, final String urlBody,
			RequestParams rp,final String totalTime) {
		final MyProgressDialog dialog = new MyProgressDialog(this);
		dialog.setCancelable(true);
		dialog.show();
		String url = urlHead + urlBody;
		mHttpc.post(url, rp, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				Tools.toastStr(C2_ZiXunStoreShopListActivity.this,
						getString(R.string.exception_connect_faile));
				dialog.dismiss();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String jsonStr = new String(responseBody);
				Tools.log("-----responseBody " + jsonStr);
				try {
					JSONObject jObj = new JSONObject(jsonStr);
					StatusModel sm = null;
					if (jObj.has("status")) {
						sm = StatusModel.getStatusFromJson(jObj
								.getJSONObject("status"),
								C2_ZiXunStoreShopListActivity.this);
					}
					if (!ExceptionToastTools.ifError(sm,
							C2_ZiXunStoreShopListActivity.this)) {
						JSONObject uploadObj = jObj.getJSONObject("data")
								.getJSONObject("user_imupload");
						String filename=uploadObj.optString("fileurl")+":"+totalTime;
						goAddZixun(filename, "1");
					}
					loadComplete();
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					dialog.dismiss();
				}
			}
		});
	}

	/**
	 * comid, the stored account, the content, the type and the session enter only through getSign.
	 * The posted fields are sign, act "user_zixunadd" and session.
	 */
	public void goAddZixun(String content, String type) {
		String signStr = ParameterTools.getSign(new String[] { "comid",
				"kahao", "content", "msgtype", "session" }, new String[] {
				comid, Tools.getValue(this, "account"), content, type,
				Tools.getSession(this) });
		RequestParams rp = ParameterTools.getRequestParams(new String[] {
				"sign", "act", "session" }, new String[] { signStr,
				"user_zixunadd", Tools.getSession(this) });
		requestZixun("http://service.example", "/app_user.php", rp, type);
	}

	/**
	 * On success it toasts and clears the input only for type "0", so a voice post leaves any
	 * typed draft in place. The list is not reloaded here.
	 */
	public void requestZixun(final String urlHead, final String urlBody,
			RequestParams rp, final String type) {
		final MyProgressDialog dialog = new MyProgressDialog(this);
		dialog.setCancelable(true);
		dialog.show();
		String url = urlHead + urlBody;
		mHttpc.post(url, rp, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				Tools.toastStr(C2_ZiXunStoreShopListActivity.this,
						getString(R.string.exception_connect_faile));
				dialog.dismiss();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String jsonStr = new String(responseBody);
				Tools.log("-----responseBody " + jsonStr);
				try {
					JSONObject jObj = new JSONObject(jsonStr);
					StatusModel sm = null;
					if (jObj.has("status")) {
						sm = StatusModel.getStatusFromJson(jObj
								.getJSONObject("status"),
								C2_ZiXunStoreShopListActivity.this);
					}
					if (!ExceptionToastTools.ifError(sm,
							C2_ZiXunStoreShopListActivity.this)) {
						Tools.toastStr(C2_ZiXunStoreShopListActivity.this,
								"提交咨询成功！(在我的咨询中可查看)");
						if ("0".equals(type)) {
							editMessage.setText("");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					dialog.dismiss();
				}
			}
		});
	}

	/**
	 * Redraws rows from ssCells and ends the pull indicator. It must run after every list response
	 * so the pull gesture is released.
	 */
	public void loadComplete() {
		vipListAdapter.notifyDataSetChanged();
		mPullRefreshListView.onRefreshComplete();// 完成刷新
	}

	/**
	 * comtype is fixed at "1". The pageNum parameter hides the field of the same name.
	 */
	public void goToGetStoreShopList(int pageNum, int pullFlag) {
		String signStr = ParameterTools.getSign(new String[] { "comid",
				"comtype", "page" }, new String[] { comid, "1", pageNum + "" });
		RequestParams rp = ParameterTools.getRequestParams(new String[] {
				"sign", "act" }, new String[] { signStr, "user_msglist" });
		requestVipList("http://service.example", "/app_user.php", rp,
				pullFlag);
	}

	public void requestVipList(final String urlHead, final String urlBody,
			RequestParams rp, final int flag) {
		dialog.setCancelable(true);
		// dialog and firstLoad come from the base activity. The spinner appears only for the first
		// list request made by this activity.
		if (firstLoad) {
			dialog.show();
			firstLoad = firstLoad ? false : firstLoad;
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
							if (jObj.has("status")) {
								sm = StatusModel.getStatusFromJson(jObj
										.getJSONObject("status"),
										C2_ZiXunStoreShopListActivity.this);
							}
							if (!ExceptionToastTools.ifError(sm,
									C2_ZiXunStoreShopListActivity.this)) {
								JSONArray jsonArr = jObj.getJSONObject(
										"data").getJSONArray("user_msglist");
								if (flag == 0) {
									getStoreShopListCells(jsonArr);
								} else if (1 == flag) {
									getMoreStoreShopListCells(jsonArr);
								}
							} else {
								// Rolls back the pull-up increment, e.g. at page 2 a pull-up asks
								// for 3 and an error status returns pageNum to 2.
								if (flag == 1) {
									C2_ZiXunStoreShopListActivity.this.pageNum--;
								}
							}
							loadComplete();
						} catch (JSONException e) {
							e.printStackTrace();
							// Completes the refresh even when the response is not the expected
							// JSON.
							new CompleteTask().execute();
						} finally {
							dialog.dismiss();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Tools.toastStr(C2_ZiXunStoreShopListActivity.this,
								getString(R.string.exception_connect_faile));
						if (flag == 1) {
							C2_ZiXunStoreShopListActivity.this.pageNum--;
						}
						new CompleteTask().execute();
						dialog.dismiss();
					}
				}, ssCells.size());
	}

	/**
	 * Elements with "END" set isEnd; every other element is parsed into a ZixunModel and appended,
	 * and one that fails to parse is skipped. An empty list afterwards shows the placeholder view,
	 * otherwise the placeholder is removed. A null array changes nothing.
	 */
	public void getStoreShopListInfoFromJason(JSONArray jsonArr) {
		if (jsonArr != null) {
			int length = jsonArr.length();
			for (int i = 0; i < length; i++) {
				JSONObject json = (JSONObject) jsonArr.opt(i);
				if (json.has("END")) {
					isEnd = true;
				} else {
					try {
						ZixunModel zixunModel = ZixunModel.getZixunInfoFromJson(json,
								this);
						ssCells.add(zixunModel);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			if (ssCells != null && ssCells.size() == 0) {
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

	/**
	 * Writes the response body into the given file. Both callbacks are empty, so no playback
	 * starts from here.
	 */
	void downloadFile(String url,File file) {
		mHttpc.post(url, new FileAsyncHttpResponseHandler(file) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, File file) {
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, File file) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Only back is handled, since search and location are hidden in init.
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		}
	}

	/**
	 * Fades an image in over 500 ms the first time its URI loads. The static synchronized list
	 * records shown URIs across all instances and loader threads.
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
