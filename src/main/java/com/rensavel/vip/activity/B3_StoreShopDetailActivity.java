/*
 * Shows one shop's detail page. onCreate reads the shop id and share text from the launching
 * intent, builds the views and posts a signed request. Its JSON reply is parsed into ssd and drawn
 * by setValues, which also builds the collapsible offer blocks and, through initImgArray, the
 * picture carousel. A scheduled task advances nowPage on a pool thread and messages pageHandler to
 * move the ViewPager and recolour the dots. onStop shuts that pool and onStart replaces it, while
 * one onClick switch routes taps and dialog results return by request code.
 */
package com.rensavel.vip.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.baidu.frontia.Frontia;
import com.baidu.frontia.api.FrontiaAuthorization.MediaType;
import com.baidu.frontia.api.FrontiaSocialShare;
import com.baidu.frontia.api.FrontiaSocialShare.FrontiaTheme;
import com.baidu.frontia.api.FrontiaSocialShareContent;
import com.baidu.frontia.api.FrontiaSocialShareListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.rensavel.vip.R;
import com.rensavel.vip.StaticValues;
import com.rensavel.vip.dialog.IFavoriteCharacterDialogListener;
import com.rensavel.vip.model.StatusModel;
import com.rensavel.vip.model.StoreShopDetail;
import com.rensavel.vip.model.YouhuiBlockModel;
import com.rensavel.vip.model.YouhuiTableModel;
import com.rensavel.vip.template.Template;
import com.rensavel.vip.urltools.ParameterTools;
import com.rensavel.vip.util.ExceptionToastTools;
import com.rensavel.vip.util.Tools;
import com.rensavel.vip.view.MyProgressDialog;

import eu.inmite.android.lib.dialogs.ISimpleDialogCancelListener;
import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the dialog listener interfaces so the SimpleDialogFragment prompts from goCall and
 * setPayPsw report their buttons to onPositiveButtonClicked, which tells them apart by request
 * code.
 */
public class B3_StoreShopDetailActivity extends AbsListViewBaseActivity
		implements OnClickListener, ISimpleDialogListener,
		IFavoriteCharacterDialogListener, ISimpleDialogCancelListener {
	RelativeLayout ll_address, ll_fendian, ll_zixun, ll_pingjia, ll_phone;
	LinearLayout ll_youhui, ll_bottom;
	RatingBar rb_pingjia;
	TextView top_title, tv_shopname, tv_yixiaofei, tv_yixiaofei_title,
			tv_balance, tv_tel_value, tv_addr_value, tv_zixun_value,
			tv_pingjia_value, tv_pingjia_score, tv_xiaofei;
	ImageView iv_back, iv_search, iv_location, iv_shoucang, iv_share;
	LinearLayout mProgressContainer;
	ScrollView mScrollView;
	/**
	 * Starts false to match onCreate, which shows the progress container and hides the scroll view
	 * by hand. The first setContentShown(false, ...) therefore changes nothing.
	 */
	private boolean mContentShown;
	MyAdapter adapter;
	LinearLayout ll;
	/**
	 * One dot per carousel picture, indexed like view_list and nowPage. It stays null until a
	 * reply arrives that has pictures.
	 */
	ImageView[] dotary;
	TextView tv_fendian_title;
	View v_fendian_line;
	RelativeLayout img_array_rl;
	RelativeLayout rl_allxiaofei;
	ViewPager viewPager;
	// 分享用
	private FrontiaSocialShare mSocialShare;
	/**
	 * Filled once in onCreate from the strings getValues built. The share button always sends this
	 * object.
	 */
	private FrontiaSocialShareContent mImageContent = new FrontiaSocialShareContent();
	/**
	 * companyname starts as the intent extra and is overwritten by the consume reply. The payment
	 * fields are only filled from that reply and are passed on to the consume screen.
	 */
	String companyname, zhekou, SecurityCode, money, yidou, yidou_diqian,
			yidou_bili, yidou_Ladder, ispaypsw, shareTitle, shareContent;
	/**
	 * One listener shared by every carousel image, so a fade-in runs only the first time a given
	 * URL is shown.
	 */
	ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * Pages of the carousel, rebuilt by initImgArray. MyAdapter serves pages from this list and
	 * pageSwitchTask wraps around at its size.
	 */
	ArrayList<ImageView> view_list = new ArrayList<ImageView>();
	int nowIndex = 0; // 现在显示的优惠信息体
	/**
	 * arrowList and bodyList are parallel and indexed by offer-block position, so index i in one
	 * matches index i in the other.
	 */
	List<ImageView> arrowList = new ArrayList<ImageView>();
	List<View> bodyList = new ArrayList<View>();
	/**
	 * An empty model until the first successful reply. requestVipList's offline branch uses an
	 * empty company name to tell whether anything has been shown yet.
	 */
	StoreShopDetail ssd = new StoreShopDetail();
	/**
	 * comid keeps "" when the intent gives no id. shareUrl starts empty because getValues appends
	 * to it.
	 */
	String comid = "", shareUrl = "";

	@Override
	protected void onDestroy() {
		// Releases the dot images before the base class tears the activity down.
		releaseAllImage();
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		// Stops the carousel task while the page is not visible. A shut-down executor cannot take
		// new tasks, so onStart builds a fresh pool.
		if (scheduler != null)
			scheduler.shutdown();
		super.onStop();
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
		// the carousel stopped in onStop turns again on return, once its pictures are set
		if (scheduler.isShutdown()) {
			// firstSchedule is false only after initImgArray has already scheduled the task once,
			// so only then is it rescheduled here. Before any pictures arrive, initImgArray does
			// the scheduling itself.
			scheduler = Executors.newScheduledThreadPool(2);
			if (!firstSchedule)
				scheduler.scheduleAtFixedRate(pageSwitchTask, 3, 3,
						TimeUnit.SECONDS);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The image options are built here only when the no-image setting is off. initImgArray
		// calls the loader only when options is non-null.
		if (!Template.isNoImage(this)) {
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.default_chang)
					.showImageForEmptyUri(R.drawable.default_chang)
					.showImageOnFail(R.drawable.default_chang)
					.cacheInMemory(true).cacheOnDisk(true)
					.considerExifParams(true).build();
		}
		Template.initMe(this, R.layout.b3_storeshop_detail,
				getClass());
		// getValues must run first: goToGetShopDetail reads comid, and the share content below
		// reads the share strings.
		getValues();
		// init creates the ViewPager, the adapter and the refresh view that the request callback
		// and setValues use, so it has to precede the request.
		init();
		mProgressContainer = (LinearLayout) findViewById(R.id.progress_container);
		// Hides the content by hand to match mContentShown being false. The reply handler later
		// reveals it through setContentShown.
		mProgressContainer.setVisibility(View.VISIBLE);
		sv_scroll.setVisibility(View.GONE);
		// The request is asynchronous, so the page stays on the progress view until a callback
		// runs.
		goToGetShopDetail();
		// 分享相关
		mSocialShare = Frontia.getSocialShare();
		mSocialShare.setContext(this);
		mSocialShare.setClientId(MediaType.SINAWEIBO.toString(), "YOUR_SINAWEIBO_APP_ID");
		mSocialShare.setClientId(MediaType.QZONE.toString(), "YOUR_QQ_APP_ID");
		mSocialShare.setClientId(MediaType.QQFRIEND.toString(), "YOUR_QQ_APP_ID");
		mSocialShare.setClientName(MediaType.QQFRIEND.toString(), "示例应用");
		// 接入微信
		mSocialShare.setClientId(MediaType.WEIXIN.toString(),
				"YOUR_WEIXIN_APP_ID");
		// 设置默认分享内容
		mImageContent.setTitle(shareTitle);
		mImageContent.setContent(shareContent);
		mImageContent.setLinkUrl(shareUrl);
	}

	/**
	 * Swaps the progress container and the scroll view, cross-fading them when animate is true. A
	 * call asking for the state already shown does nothing, so the success path and the finally
	 * block can both call it safely.
	 */
	public void setContentShown(boolean shown, boolean animate) {
		if (mContentShown != shown) {
			mContentShown = shown;
			if (shown) {
				if (animate) {
					mProgressContainer.startAnimation(AnimationUtils
							.loadAnimation(this, android.R.anim.fade_out));
					sv_scroll.startAnimation(AnimationUtils.loadAnimation(this,
							android.R.anim.fade_in));
				} else {
					mProgressContainer.clearAnimation();
					sv_scroll.clearAnimation();
				}
				mProgressContainer.setVisibility(View.GONE);
				sv_scroll.setVisibility(View.VISIBLE);
			} else {
				if (animate) {
					mProgressContainer.startAnimation(AnimationUtils
							.loadAnimation(this, android.R.anim.fade_in));
					sv_scroll.startAnimation(AnimationUtils.loadAnimation(this,
							android.R.anim.fade_out));
				} else {
					mProgressContainer.clearAnimation();
					sv_scroll.clearAnimation();
				}
				mProgressContainer.setVisibility(View.VISIBLE);
				sv_scroll.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The share text template gets "|" replaced by the shop name and "@" by the discount. For
	 * example, a template "| now @" with name "A" and discount "8" becomes "A now 8".
	 */
	void getValues() {
		String intentComid = getIntent().getStringExtra("comid");
		// An empty or absent extra leaves comid at its "" default.
		if (!TextUtils.isEmpty(intentComid))
			comid = intentComid;
		companyname = getIntent().getStringExtra("companyname");
		zhekou = getIntent().getStringExtra("zhekou");
		shareTitle = getString(R.string.fenxiang_store_title);
		shareContent = getString(R.string.fenxiang_store_content);
		shareContent = shareContent.replace("|", companyname);
		shareContent = shareContent.replace("@", zhekou);
		// The URL ends with the id, or with nothing when comid stayed "".
		shareUrl += "http://share.example/shareurl/showshangjia.php?id="
				+ comid;
	}

	/**
	 * Looks up the views and wires the listeners. Every header icon except back starts hidden, and
	 * the favourite and share icons appear only after a successful load.
	 */
	void init() {
		top_title = (TextView) findViewById(R.id.top_title);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_search = (ImageView) findViewById(R.id.iv_search);
		iv_location = (ImageView) findViewById(R.id.iv_location);
		iv_shoucang = (ImageView) findViewById(R.id.iv_shoucang);
		iv_share = (ImageView) findViewById(R.id.iv_share);

		iv_back.setOnClickListener(this);
		iv_search.setOnClickListener(this);
		iv_location.setOnClickListener(this);
		iv_shoucang.setOnClickListener(this);
		iv_share.setOnClickListener(this);

		top_title.setText(getString(R.string.b1_topbar_title_text));
		iv_search.setVisibility(View.GONE);
		iv_location.setVisibility(View.GONE);
		iv_shoucang.setVisibility(View.GONE);
		iv_share.setVisibility(View.GONE);

		ll = (LinearLayout) findViewById(R.id.ll);
		img_array_rl = (RelativeLayout) findViewById(R.id.img_array_rl);
		tv_shopname = (TextView) findViewById(R.id.tv_shopname);
		tv_yixiaofei = (TextView) findViewById(R.id.tv_yixiaofei);
		rl_allxiaofei = (RelativeLayout) findViewById(R.id.rl_allxiaofei);
		tv_yixiaofei_title = (TextView) findViewById(R.id.tv_yixiaofei_title);
		tv_balance = (TextView) findViewById(R.id.tv_balance);
		ll_youhui = (LinearLayout) findViewById(R.id.ll_youhui);
		ll_phone = (RelativeLayout) findViewById(R.id.ll_phone);
		tv_tel_value = (TextView) findViewById(R.id.tv_tel_value);
		ll_address = (RelativeLayout) findViewById(R.id.ll_address);
		tv_addr_value = (TextView) findViewById(R.id.tv_addr_value);
		ll_fendian = (RelativeLayout) findViewById(R.id.ll_fendian);
		ll_zixun = (RelativeLayout) findViewById(R.id.ll_zixun);
		tv_zixun_value = (TextView) findViewById(R.id.tv_zixun_value);
		ll_pingjia = (RelativeLayout) findViewById(R.id.ll_pingjia);
		tv_pingjia_value = (TextView) findViewById(R.id.tv_pingjia_value);
		rb_pingjia = (RatingBar) findViewById(R.id.rb_pingjia);
		tv_pingjia_score = (TextView) findViewById(R.id.tv_pingjia_score);
		tv_xiaofei = (TextView) findViewById(R.id.tv_xiaofei);
		tv_fendian_title = (TextView) findViewById(R.id.tv_fendian_title);
		v_fendian_line = findViewById(R.id.v_fendian_line);

		ll_scroll_container = (LinearLayout) findViewById(R.id.ll_scroll_container);
		ll_content_container = (LinearLayout) findViewById(R.id.ll_content_container);
		ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
		// INVISIBLE rather than GONE keeps the bottom bar's space reserved until the data arrives.
		ll_bottom.setVisibility(View.INVISIBLE);

		ll_phone.setOnClickListener(this);
		ll_address.setOnClickListener(this);
		ll_fendian.setOnClickListener(this);
		ll_zixun.setOnClickListener(this);
		ll_pingjia.setOnClickListener(this);

		viewPager = new ViewPager(this);
		// The pager is sized to the screen width with a 64:29 ratio. For example, width 1080 gives
		// 1080 / 64 * 29 = 489.375, cast to 489 pixels.
		viewPager.setLayoutParams(new LayoutParams(StaticValues.screenW,
				(int) (StaticValues.screenW / 64f * 29f)));
		viewPager
				.setId(Color.parseColor(getString(R.color.grayEEEEEE)));

		// Clears whatever the layout put in the holder so only the code-built pager remains.
		img_array_rl.removeAllViews();
		img_array_rl.addView(viewPager);
		sv_scroll = (PullToRefreshScrollView) findViewById(R.id.sv_scroll);
		sv_scroll.setOnRefreshListener(new OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// A pull repeats the same detail request. Its callbacks call onRefreshComplete to
				// end the gesture.
				goToGetShopDetail();
			}
		});
		// Only pulling from the top triggers a refresh.
		sv_scroll.setMode(Mode.PULL_FROM_START);
		mScrollView = sv_scroll.getRefreshableView();
		// startLoop creates the adapter that initImgArray later attaches to the pager.
		startLoop();
	}

	/**
	 * Draws ssd into the page after each successful reply. The offer blocks and the carousel are
	 * rebuilt from scratch, so a refresh never duplicates rows.
	 */
	void setValues() {
		nowIndex = 0;
		tv_shopname.setText(ssd.getCompanyname());
		// An empty total hides the whole spending row. Otherwise the value is shown with "元"
		// appended.
		if (!TextUtils.isEmpty(ssd.getAllXiaoFei())) {
			tv_yixiaofei_title.setVisibility(View.VISIBLE);
			tv_yixiaofei.setVisibility(View.VISIBLE);
			tv_yixiaofei.setText(ssd.getAllXiaoFei() + "元");
			rl_allxiaofei.setVisibility(View.VISIBLE);
		} else {
			tv_yixiaofei_title.setVisibility(View.GONE);
			tv_yixiaofei.setVisibility(View.GONE);
			rl_allxiaofei.setVisibility(View.GONE);
		}
		tv_balance.setText(ssd.getMoney());
		tv_tel_value.setText(ssd.getPhone());
		tv_addr_value.setText(ssd.getAddr());
		tv_zixun_value.setText("(" + ssd.getZixun_num() + ")");
		tv_pingjia_value.setText("(" + ssd.getPingjia_num() + ")");
		// The star bar shows the floored score and the text shows the raw value. For example,
		// "4.6" gives 4 stars and the text "4.6分".
		rb_pingjia.setRating((float) Math.floor(Float.parseFloat(ssd
				.getPingjiaxingjistar())));
		tv_pingjia_score.setText(ssd.getPingjiaxingjistar() + "分");

		List<YouhuiBlockModel> youhuiList = ssd.getYouhui_list();
		ll_youhui.removeAllViews();
		// Each offer block becomes a title row plus a body. Only block 0 starts open, which
		// matches nowIndex being reset to 0 above.
		if (youhuiList != null && youhuiList.size() != 0) {
			arrowList.clear();
			bodyList.clear();
			int index = 0;
			for (YouhuiBlockModel youHui : youhuiList) {
				View v_title = View
						.inflate(this, R.layout.saleshop_youhui_title, null);
				LinearLayout v_body = (LinearLayout) View.inflate(this,
						R.layout.saleshop_youhui_body, null);
				TextView youhui_title = (TextView) v_title
						.findViewById(R.id.youhui_title);
				youhui_title.setText(youHui.getTitle());
				// The tags are "title0", "title1" and so on. changeArrow strips "title" to get the
				// block index back.
				v_title.setTag("title" + index);
				v_body.setTag("body" + index);
				v_body.setPadding(Tools.dip2px(this, 10),
						Tools.dip2px(this, 10), Tools.dip2px(this, 10),
						Tools.dip2px(this, 10));
				ImageView iv_arrow = (ImageView) v_title
						.findViewById(R.id.iv_arrow);
				arrowList.add(iv_arrow);
				bodyList.add(v_body);
				if (index != 0) {
					v_body.setVisibility(View.GONE);
					iv_arrow.setImageResource(R.drawable.arrow_more1);
				} else {
					v_body.setVisibility(View.VISIBLE);
					iv_arrow.setImageResource(R.drawable.arrow_down1);
				}
				v_title.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						changeArrow((String) v.getTag());
					}
				});
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
				// Column 0 may shrink while columns 1 and 2 keep their width.
				TableLayout table = new TableLayout(this);
				table.setColumnShrinkable(0, true);
				table.setColumnShrinkable(1, false);
				table.setColumnShrinkable(2, false);
				v_body.addView(table, params);
				TableLayout.LayoutParams tableLparams = new TableLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				tableLparams.setMargins(0, 0, 0, 0);
				List<YouhuiTableModel> ytmList = youHui.getYtmList();
				for (int i = 0; i < ytmList.size(); i++) {
					YouhuiTableModel ytm = ytmList.get(i);
					// subtype picks the row kind. 1 is a single padded text row. 2 is a three-cell
					// row of content, specification and price. 3 is a bulleted line. Any other
					// value adds nothing.
					switch (Integer.parseInt(ytm.getSubtype())) {
					case 1:/* 单行文字布局 */
						TextView tv = (TextView) TextView.inflate(this,
								R.layout.center_textview, null);
						// Only the first row gets border_all; every later row uses border_no_top.
						if (i == 0)
							tv.setBackgroundResource(R.drawable.border_all);
						else
							tv.setBackgroundResource(R.drawable.border_no_top);
						tv.setPadding(Tools.dip2px(this, 10),
								Tools.dip2px(this, 10),
								Tools.dip2px(this, 10),
								Tools.dip2px(this, 10));
						tv.setText(ytm.getContent());
						table.addView(tv);
						break;
					case 2:/* 三行表格 */
						RelativeLayout tb = (RelativeLayout) RelativeLayout
								.inflate(this, R.layout.table_rl_3_row, null);
						TextView tv1 = (TextView) tb
								.findViewById(R.id.tv_span3_1);
						TextView tv2 = (TextView) tb
								.findViewById(R.id.tv_span3_2);
						TextView tv3 = (TextView) tb
								.findViewById(R.id.tv_span3_3);
						tv1.setText(ytm.getContent());
						tv2.setText(ytm.getSpecification());
						tv3.setText(ytm.getPrice());
						if (i == 0)
							tb.setBackgroundResource(R.drawable.border_all);
						else
							tb.setBackgroundResource(R.drawable.border_no_top);
						table.addView(tb);
						break;
					case 3:
						TextView tv_crossrow = (TextView) TextView.inflate(
								this, R.layout.table_allrow_left_textview, null);
						tv_crossrow.setText(" ● " + ytm.getContent());
						tv_crossrow.setPadding(Tools.dip2px(this, 10),
								Tools.dip2px(this, 10),
								Tools.dip2px(this, 10),
								Tools.dip2px(this, 10));
						// Subtype 3 lines go into the body after the table, not into the table
						// itself.
						v_body.addView(tv_crossrow);
						break;
					default:
						break;
					}
				}
				ll_youhui.addView(v_title);
				ll_youhui.addView(v_body);
				// Dividers go between blocks only, so three blocks get two one-pixel lines.
				if (youhuiList.size() - 1 != index) {
					View line = new View(this);
					ViewGroup.LayoutParams lp_line = new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT, 1);
					line.setLayoutParams(lp_line);
					line.setBackgroundColor(Color.parseColor(getString(R.color.gray_maincell)));
					ll_youhui.addView(line);
				}
				index++;
			}
		} else {
			// A null or empty offer list shows a single placeholder text instead of blocks.
			TextView v = (TextView) TextView.inflate(this,
					R.layout.youhui_textview, null);
			v.setText("暂无优惠信息");
			ll_youhui.addView(v);
		}
		// An issc of "0" shows the add-favourite style. Any other value, null included, shows the
		// cancel style.
		if ("0".equals(ssd.getIssc())) {
			iv_shoucang.setBackgroundResource(R.drawable.btn_shoucang_style);
		} else {
			iv_shoucang
					.setBackgroundResource(R.drawable.btn_cancel_shoucang_style);
		}
		// The branch row appears only for a non-empty count other than "0". For example, "3" is
		// shown inside the "查看全部3分店" title.
		if (!TextUtils.isEmpty(ssd.getFendian_num())
				&& !"0".equals(ssd.getFendian_num())) {
			ll_fendian.setVisibility(View.VISIBLE);
			tv_fendian_title.setText("查看全部" + ssd.getFendian_num() + "分店");
			v_fendian_line.setVisibility(View.VISIBLE);
		} else {
			ll_fendian.setVisibility(View.GONE);
			v_fendian_line.setVisibility(View.GONE);
		}
		initImgArray();
	}

	/**
	 * Opens block i and closes the one that was open. Tapping the open block leaves it open rather
	 * than collapsing it. For example, with nowIndex 0, tapping "title2" closes block 0, opens
	 * block 2 and sets nowIndex to 2.
	 */
	void changeArrow(String index) {
		int i = Integer.parseInt(index.replace("title", ""));
		if (i == nowIndex) {
			arrowList.get(i).setImageResource(R.drawable.arrow_down1);
			bodyList.get(i).setVisibility(View.VISIBLE);
		} else {
			arrowList.get(nowIndex).setImageResource(R.drawable.arrow_more1);
			bodyList.get(nowIndex).setVisibility(View.GONE);
			arrowList.get(i).setImageResource(R.drawable.arrow_down1);
			bodyList.get(i).setVisibility(View.VISIBLE);
		}
		nowIndex = i;
	}

	public void goToGetShopDetail() {
		// The signature covers the account, comid and session. comid itself is not sent as a
		// separate parameter, only inside the signature.
		String signStr = ParameterTools
				.getSign(new String[] { "kahao", "comid", "session" },
						new String[] { Tools.getValue(this, "account"), comid,
								Tools.getSession(this) });
		RequestParams rp = ParameterTools.getRequestParams(new String[] {
				"sign", "act", "session" }, new String[] { signStr,
				"user_sh_chu_page", Tools.getSession(this) });
		// onCreate and the pull-to-refresh listener both come through here.
		requestVipList("https://api.example", "/app_user.php", rp);
	}

	public void requestVipList(String urlHead, String urlBody, RequestParams rp) {
		// firstLoad is flipped so that later refreshes keep the current content visible instead of
		// going back to the progress view.
		if (firstLoad) {
			setContentShown(false, true);
			firstLoad = !firstLoad;
		}
		String url = urlHead + urlBody;
		// With no network, no request is made. A page that has never shown data gets a placeholder
		// view, and a page that already shows data only gets a toast.
		if (Tools.NetIsLive(this)) {
			mHttpc.post(url, rp, new AsyncHttpResponseHandler() {
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					String jsonStr = new String(responseBody);
					Tools.log("-----responseBody detail  :" + jsonStr);
					try {
						JSONObject jObj = new JSONObject(jsonStr);
						StatusModel sm = null;
						if (jObj.has("status")) {
							sm = StatusModel
									.getStatusFromJson(
											jObj.getJSONObject("status"),
											B3_StoreShopDetailActivity.this);
						}
						if (!ExceptionToastTools.ifError(sm,
								B3_StoreShopDetailActivity.this)) {
							// A missing "data" or "user_sh_chu_page" object throws JSONException.
							// It is caught below, and the finally block still reveals the page.
							JSONObject jsonObj = jObj.getJSONObject("data")
									.getJSONObject("user_sh_chu_page");
							ssd = StoreShopDetail
									.getStoreShopDetailInfoFromJson(jsonObj,
											B3_StoreShopDetailActivity.this);
							setValues();
							removeNoDataDefalt();
							// The favourite, share and bottom controls first become visible here,
							// after a successful parse.
							iv_shoucang.setVisibility(View.VISIBLE);
							iv_share.setVisibility(View.VISIBLE);
							ll_bottom.setVisibility(View.VISIBLE);
							setContentShown(true, true);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} finally {
						// Runs on success, error status and parse failure alike, so the refresh
						// spinner always stops and the progress view never stays up.
						sv_scroll.onRefreshComplete();
						setContentShown(true, true);
					}
				}

				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					Tools.toastStr(
							B3_StoreShopDetailActivity.this,
							getString(R.string.exception_connect_faile));
					sv_scroll.onRefreshComplete();
					setContentShown(true, true);
				}
			});
		} else {
			Tools.log("----parent request:no connect");
			if (TextUtils.isEmpty(ssd.getCompanyname())) {
				addNoDataViewDefalt("亲,请检查网络设置~");
			} else {
				Tools.toastStr(this, "亲,请检查网络设置~");
			}
			setContentShown(true, true);
			new CompleteTask().execute();
		}
	}

	/**
	 * Signs the same fields as the detail request but with act user_addshoucang. The same call is
	 * made whether adding or removing the favourite.
	 */
	void shouCange() {
		String signStr = ParameterTools
				.getSign(new String[] { "kahao", "comid", "session" },
						new String[] { Tools.getValue(this, "account"), comid,
								Tools.getSession(this) });
		RequestParams rp = ParameterTools.getRequestParams(new String[] {
				"sign", "act", "session" }, new String[] { signStr,
				"user_addshoucang", Tools.getSession(this) });
		requestShouCang("https://api.example", "/app_user.php", rp);
	}

	public void requestShouCang(String urlHead, String urlBody, RequestParams rp) {
		String url = urlHead + urlBody;
		mHttpc.post(url, rp, new AsyncHttpResponseHandler() {
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String jsonStr = new String(responseBody);
				Tools.log("-----responseBody detail  :" + jsonStr);
				try {
					JSONObject jObj = new JSONObject(jsonStr);
					StatusModel sm = null;
					if (jObj.has("status")) {
						sm = StatusModel
								.getStatusFromJson(
										jObj.getJSONObject("status"),
										B3_StoreShopDetailActivity.this);
					}
					if (!ExceptionToastTools.ifError(sm,
							B3_StoreShopDetailActivity.this)) {
						JSONObject jsonObj = jObj.getJSONObject("data");
						if (jsonObj.has("user_addshoucang")) {
							String isOk = jsonObj.optString("user_addshoucang");
							// On "OK" the local flag is flipped: "1" becomes "0", and any other
							// value becomes "1". The icon and toast then follow the new value.
							if ("OK".equals(isOk)) {
								if ("1".equals(ssd.getIssc())) {
									ssd.setIssc("0");
								} else {
									ssd.setIssc("1");
								}
								getRightShouCangStatus();
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				Tools.toastStr(B3_StoreShopDetailActivity.this,
						getString(R.string.exception_connect_faile));
			}
		});
	}

	/**
	 * Reads the already flipped flag, so "0" means the favourite was just removed.
	 */
	void getRightShouCangStatus() {
		if ("0".equals(ssd.getIssc())) {
			iv_shoucang.setBackgroundResource(R.drawable.btn_shoucang_style);
			Tools.toastStr(B3_StoreShopDetailActivity.this, "取消收藏成功");
		} else {
			iv_shoucang
					.setBackgroundResource(R.drawable.btn_cancel_shoucang_style);
			Tools.toastStr(B3_StoreShopDetailActivity.this, "收藏成功");
		}
	}

	/**
	 * The signature covers the account, the shop's paycode and the session.
	 */
	void goToConsume() {
		String signStr = ParameterTools
				.getSign(new String[] { "kahao", "paycode", "session" },
						new String[] { Tools.getValue(this, "account"),
								ssd.getPaycode(), Tools.getSession(this) });
		RequestParams rp = ParameterTools.getRequestParams(new String[] {
				"sign", "act", "session" }, new String[] { signStr,
				"user_consumer", Tools.getSession(this) });
		requestGetConsume("https://api.example", "/app_user.php", rp);
	}

	public void requestGetConsume(String urlHead, String urlBody,
			RequestParams rp) {
		// The dialog can be cancelled by the user. It is dismissed in the finally block or in
		// onFailure, whichever path runs.
		final MyProgressDialog dialog = new MyProgressDialog(this);
		dialog.setCancelable(true);
		dialog.show();
		String url = urlHead + urlBody;
		mHttpc.post(url, rp, new AsyncHttpResponseHandler() {
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String jsonStr = new String(responseBody);
				// 响应含支付安全码，不写入日志
				Tools.log("-----responseBody detail  received");
				try {
					JSONObject jObj = new JSONObject(jsonStr);
					StatusModel sm = null;
					if (jObj.has("status")) {
						sm = StatusModel
								.getStatusFromJson(
										jObj.getJSONObject("status"),
										B3_StoreShopDetailActivity.this);
					}
					if (!ExceptionToastTools.ifError(sm,
							B3_StoreShopDetailActivity.this)) {
						JSONObject jsonObj = jObj.getJSONObject("data");
						if (jsonObj.has("user_consumer")) {
							JSONObject jj = jsonObj
									.getJSONObject("user_consumer");
							// This overwrites the name taken from the intent. Share text built
							// earlier keeps the old value.
							companyname = jj.optString("companyname");
							money = jj.optString("money");
							ispaypsw = jj.optString("ispaypsw");
							SecurityCode = jj.optString("SecurityCode");
							yidou = jj.optString("yidou");
							yidou_diqian = jj.optString("yidou_diqian");
							yidou_bili = jj.optString("yidou_bili");
							yidou_Ladder = jj.optString("yidou_Ladder");
							// An ispaypsw of "1" forwards every reply field to the consume screen.
							// Any other value opens the set-password prompt.
							if ("1".equals(ispaypsw)) {
								Intent intent = new Intent();
								intent.putExtra("name", companyname);
								intent.putExtra("paycode", ssd.getPaycode());
								intent.putExtra("money", money);
								intent.putExtra("SecurityCode", SecurityCode);
								intent.putExtra("yidou", yidou);
								intent.putExtra("yidou_diqian", yidou_diqian);
								intent.putExtra("yidou_bili", yidou_bili);
								intent.putExtra("yidou_Ladder", yidou_Ladder);
								intent.setClass(B3_StoreShopDetailActivity.this,
										F1_ConsumeActivity.class);
								startActivity(intent);
							} else {
								setPayPsw();
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					dialog.dismiss();
				}
			}

			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				dialog.dismiss();
				Tools.toastStr(B3_StoreShopDetailActivity.this,
						getString(R.string.exception_connect_faile));
			}
		});
	}

	/**
	 * Request code 44 makes onPositiveButtonClicked open the password setup screen.
	 */
	void setPayPsw() {
		SimpleDialogFragment
				.createBuilder(this, getSupportFragmentManager())
				.setTitle("提示")
				.setMessage("您还没有设置支付密码")
				.setPositiveButtonText(R.string.button_ok_setpay)
				.setNegativeButtonText(R.string.button_cancel)
				.setRequestCode(44).setTag("custom-tag").show();
	}

	/**
	 * Request code 42 makes onPositiveButtonClicked dial the number, which it reads again from ssd
	 * at that moment.
	 */
	void goCall(String number) {
		SimpleDialogFragment
				.createBuilder(this, getSupportFragmentManager())
				.setMessage("确定拨打：" + number)
				.setPositiveButtonText(R.string.button_ok)
				.setNegativeButtonText(R.string.button_cancel).setRequestCode(42)
				.setTag("custom-tag").show();
	}

	/**
	 * Routes every clickable view registered with this listener by its id. The login-gated actions
	 * send a logged-out user to the login screen instead.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_phone:
			goCall(ssd.getPhone());
			break;
		case R.id.iv_back:
			finish();
			break;
		case R.id.ll_address: {
			// Opens the map screen with type "shop" and the coordinates taken from ssd.
			Intent intent = new Intent();
			intent.putExtra("type", "shop");
			intent.putExtra("xy_x", ssd.getY());
			intent.putExtra("xy_y", ssd.getX());
			intent.setClass(this, B5_ShopLocationActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.ll_fendian: {
			Intent intent = new Intent();
			intent.putExtra("comid", comid);
			intent.putExtra("comtype", "1");
			intent.setClass(this, B4_FendianStoreShopListActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.ll_pingjia: {
			Intent intent = new Intent();
			intent.putExtra("comid", comid);
			intent.putExtra("name", ssd.getCompanyname());
			intent.putExtra("pingjia_score", ssd.getPingjiaxingjistar());
			intent.setClass(this, C1_PinagjiaStoreShopListActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.ll_zixun: {
			Intent intent = new Intent();
			intent.putExtra("comid", comid);
			intent.setClass(this, C2_ZiXunStoreShopListActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.tv_xiaofei:
			// Consuming needs both a login and a non-empty paycode. Otherwise only a toast or the
			// login screen follows.
			if (Tools.ifLogin(this)) {
				if (TextUtils.isEmpty(ssd.getPaycode())) {
					Tools.toastStr(this, "消费码不存在");
				} else {
					goToConsume();
				}
			} else {
				Template.goToActivity(this, A1_LoginActivity.class);
			}
			break;
		case R.id.iv_shoucang:
			if (Tools.ifLogin(this)) {
				shouCange();
			} else {
				Template.goToActivity(B3_StoreShopDetailActivity.this,
						A1_LoginActivity.class);
			}
			break;
		case R.id.iv_share:
			// Shares the content prepared in onCreate using the light theme.
			mSocialShare.show(getWindow().getDecorView(), mImageContent,
					FrontiaTheme.LIGHT, new ShareListener());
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
		if (requestCode == 42) {
			Tools.call(ssd.getPhone(), this);
		} else if (requestCode == 44) {
			Template.goToActivity(this, E6_SetPayPswActivity1.class);
		}
		super.onPositiveButtonClicked(requestCode);
	}

	@Override
	public void onNegativeButtonClicked(int requestCode) {
		super.onNegativeButtonClicked(requestCode);
	}

	/**
	 * Reports share success and failure with toasts. A cancel only writes a log entry.
	 */
	private class ShareListener implements FrontiaSocialShareListener {
		@Override
		public void onSuccess() {
			Log.d("Test", "share success");
			Tools.toastStr(B3_StoreShopDetailActivity.this, "分享成功！");
		}

		@Override
		public void onFailure(int errCode, String errMsg) {
			Log.d("Test", "share errCode " + errCode);
			Tools.toastStr(B3_StoreShopDetailActivity.this, "分享失败！");
		}

		@Override
		public void onCancel() {
			Log.d("Test", "cancel ");
		}
	}

	HandlerThread loopThread;
	Handler handler;
	/**
	 * Created with the activity. onStop shuts it down and onStart replaces it.
	 */
	ScheduledExecutorService scheduler = Executors
			.newScheduledThreadPool(2);
	/**
	 * Stays true until initImgArray first schedules the carousel, so later refreshes do not add a
	 * second task.
	 */
	boolean firstSchedule = true;
	int nowPage = 0; // 定时器滚动显示的页数
	/**
	 * Runs on a pool thread every 3 seconds. It only advances the index and leaves view changes to
	 * pageHandler on the main thread. With 3 pictures the index goes 0, 1, 2, 0. With none it
	 * stays 0.
	 */
	Runnable pageSwitchTask = new Runnable() {
		@Override
		public void run() {
			if (nowPage < view_list.size() - 1) {
				nowPage++;
			} else {
				nowPage = 0;
			}
			pageHandler.sendEmptyMessage(0);
		}
	};

	/**
	 * Built without a looper argument, so it is bound to the thread that constructs the activity,
	 * the main thread. The pager and dots are therefore only touched there.
	 */
	Handler pageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			viewPager.setCurrentItem(nowPage);
			// dotary has one entry per picture, so exactly one dot is focused: the one matching
			// nowPage.
			for (int i = 0; i < dotary.length; i++) {
				if (i == nowPage) {
					dotary[i].setBackgroundResource(R.drawable.dot_focused);
				} else {
					dotary[i].setBackgroundResource(R.drawable.dot_normal);
				}
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Starts a background looper thread with a handler bound to it, and creates the pager adapter
	 * that initImgArray attaches.
	 */
	void startLoop() {
		loopThread = new HandlerThread(System.currentTimeMillis() + "5");
		loopThread.start();
		handler = new Handler(loopThread.getLooper());
		adapter = new MyAdapter();
	}

	/**
	 * Rebuilds the dot row and the carousel pages from ssd's picture list.
	 */
	public void initImgArray() {
		ll.removeAllViews();
		view_list.clear();
		if (ssd.getPiclist() != null && ssd.getPiclist().size() != 0) {
			dotary = new ImageView[ssd.getPiclist().size()];
			for (int i = 0; i < ssd.getPiclist().size(); i++) {
				dotary[i] = new ImageView(this);
				dotary[i].setLayoutParams(new LayoutParams(20, 20));
				if (i == 0) {
					dotary[i].setBackgroundResource(R.drawable.dot_focused);
				} else {
					dotary[i].setBackgroundResource(R.drawable.dot_normal);
				}
				ll.addView(dotary[i]);
				// Invisible spacers go between dots, so n pictures give n dots plus n - 1 spacers.
				// For example, 3 pictures give 5 children.
				if (i != ssd.getPiclist().size() - 1) {
					ImageView temp = new ImageView(this);
					temp.setLayoutParams(new LayoutParams(20, 20));
					temp.setBackgroundResource(R.drawable.dot_normal);
					temp.setVisibility(View.INVISIBLE);
					ll.addView(temp);
				}

				ImageView img_iv = new ImageView(this);
				// Integer division happens first: width 1080 gives 1080 / 3 * 2 = 720, and width
				// 1000 gives 333 * 2 = 666.
				img_iv.setLayoutParams(new LayoutParams(StaticValues.screenW,
						StaticValues.screenW / 3 * 2));
				img_iv.setImageResource(R.drawable.default_chang);
				String url_head;
				if (!TextUtils.isEmpty(ssd.getPiclist().get(i))
						&& ssd.getPiclist().get(i).contains("http://"))
					url_head = ssd.getPiclist().get(i);
				else
					url_head = "http://img.example"
							+ ssd.getPiclist().get(i);
				if (imageLoader != null && options != null
						&& animateFirstListener != null)
					imageLoader.displayImage(url_head, img_iv, options,
							animateFirstListener);
				view_list.add(img_iv);
			}
			viewPager
					.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
						@Override
						public void onPageSelected(int position) {
						}

						@Override
						public void onPageScrollStateChanged(int arg0) {
						}

						@Override
						public void onPageScrolled(int arg0, float arg1,
								int arg2) {
						}
					});
			// The adapter is reattached on each rebuild so the pager reads the refilled view_list.
			viewPager.setAdapter(adapter);
			// The first set of pictures schedules the carousel with a 3-second delay and a
			// 3-second period. If the pool is already shut down, nothing is scheduled here and
			// onStart takes over.
			if (firstSchedule) {
				if (!scheduler.isShutdown())
					scheduler.scheduleAtFixedRate(pageSwitchTask, 3, 3,
							TimeUnit.SECONDS);
				firstSchedule = !firstSchedule;
			}
		} else {
			// With no pictures the pager shows only a default background.
			viewPager.setBackgroundResource(R.drawable.default_img_detail);
		}
	}

	/**
	 * Releases only the dot views. It skips null entries and does nothing before the first picture
	 * list.
	 */
	public void releaseAllImage() {
		if (dotary != null) {
			for (int i = 0; i < dotary.length; i++) {
				if (dotary[i] != null)
					releaseImageView(dotary[i]);
			}
		}
	}

	/**
	 * Detaches the drawable's callback so it no longer refers to the view, then clears both the
	 * image and the background.
	 */
	private void releaseImageView(ImageView imageView) {
		Drawable d = imageView.getDrawable();
		if (d != null)
			d.setCallback(null);
		imageView.setImageDrawable(null);
		imageView.setBackgroundDrawable(null);
	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {
		/**
		 * Static and synchronized, so the set of faded-in URLs is shared by every instance of this
		 * activity. A given URL fades in for 500 ms only the first time it loads.
		 */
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

	/**
	 * Serves view_list directly: each page object is the ImageView itself, which is why
	 * isViewFromObject compares identity.
	 */
	public class MyAdapter extends PagerAdapter {

		public int getCount() {
			return view_list.size();
		}

		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(view_list.get(position));
			return view_list.get(position);
		}

		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		public void finishUpdate(View container) {
		}

		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		/**
		 * Returns no state, so the pager position is not saved by the adapter.
		 */
		public Parcelable saveState() {
			return null;
		}

		public void startUpdate(View container) {
		}
	}
}
