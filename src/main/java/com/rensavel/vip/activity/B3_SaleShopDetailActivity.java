/*
 * Shows one shop's detail screen, loaded from a signed POST request keyed by the comid passed in
 * the starting intent. The JSON reply becomes a SaleShopDetail in ssd, and setValues fills the
 * header, rating, phone and address rows, builds collapsible sections that open one at a time, and
 * ends by building a picture carousel. The carousel advances every three seconds: a scheduled
 * executor bumps nowPage on a worker thread and posts to a main-thread Handler that moves the
 * pager and recolours the dots. onStop shuts the executor down and onStart makes a new one,
 * rescheduling only once pictures have been set. Row taps open a call dialog, other screens or a
 * share panel.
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
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.frontia.Frontia;
import com.baidu.frontia.api.FrontiaAuthorization;
import com.baidu.frontia.api.FrontiaSocialShare;
import com.baidu.frontia.api.FrontiaSocialShareContent;
import com.baidu.frontia.api.FrontiaSocialShareListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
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
import com.rensavel.vip.model.SaleShopDetail;
import com.rensavel.vip.model.StatusModel;
import com.rensavel.vip.model.YouhuiBlockModel;
import com.rensavel.vip.model.YouhuiTableModel;
import com.rensavel.vip.template.Template;
import com.rensavel.vip.urltools.ParameterTools;
import com.rensavel.vip.util.ExceptionToastTools;
import com.rensavel.vip.util.Tools;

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

public class B3_SaleShopDetailActivity extends AbsListViewBaseActivity implements View.OnClickListener, ISimpleDialogListener, IFavoriteCharacterDialogListener, ISimpleDialogCancelListener {
    ImageView iv_back, iv_search, iv_location, iv_shoucang,iv_share;
    TextView top_title;

    RelativeLayout img_array_rl;
    ViewPager viewPager;
    LinearLayout ll;

    TextView tv_name,tv_fendian_title;
    RatingBar rb_pingjia;
    ImageView iv_avatar;
    LinearLayout ll_youhui_parent;
    RelativeLayout ll_phone, ll_address, ll_pingjia,ll_fendian;
    TextView tv_tel_value, tv_addr_value, tv_pingjia_value,tv_pingjia_score;
    View v_fendian_line;
    LinearLayout mProgressContainer;
    ScrollView mScrollView;
    /**
     * Tracks which of the spinner or the scroll content is showing; it starts false, so
     * setContentShown(false, ...) does nothing until content has been shown once.
     */
    private boolean mContentShown;

    MyAdapter adapter;
    
    private FrontiaSocialShare mSocialShare;
	private FrontiaSocialShareContent mImageContent = new FrontiaSocialShareContent();

    /**
     * Detaches and clears the dot images before the activity is torn down; the carousel page
     * images are not touched here.
     */
    @Override
    protected void onDestroy() {
        releaseAllImage();
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        // Stops the carousel timer. shutdownNow also interrupts a tick already running.
        // initImgArray never schedules on this executor again; onStart starts a new one.
        if (ses != null)
            ses.shutdownNow();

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
        // The carousel stopped in onStop turns again on return, once its pictures are set.
        if (ses.isShutdown()) {
            ses = Executors.newScheduledThreadPool(2);
            if (!firstSchedule)
                ses.scheduleAtFixedRate(pageRunnable, 3, 3, TimeUnit.SECONDS);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // In no-image mode options stays null, so every displayImage call below is skipped and
        // views keep their placeholder drawables.
        if(!Template.isNoImage(this)){
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.default_chang)
                    .showImageForEmptyUri(R.drawable.default_chang)
                    .showImageOnFail(R.drawable.default_chang)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .build();
        }

        // Must run before init, because every findViewById there reads the layout set by this
        // call.
        Template.initMe(this, R.layout.b3_saleshop_detail, getClass());
        
        getValues();
        init();

        mProgressContainer = (LinearLayout) findViewById(R.id.progress_container);
        // Set by hand because mContentShown is still false, so the setContentShown(false, true)
        // inside requestVipList makes no change on the first load.
        mProgressContainer.setVisibility(View.VISIBLE);
        sv_scroll.setVisibility(View.GONE);

        // Runs after init and the spinner lookup, since the offline path calls setContentShown and
        // touches sv_scroll at once, before any reply arrives.
        goToGetShopDetail();
        
        // Registers a client id for each of the four share media types on the shared social-share
        // object, bound to this activity as context.
        mSocialShare = Frontia.getSocialShare();
        mSocialShare.setContext(this);
        mSocialShare.setClientId(FrontiaAuthorization.MediaType.SINAWEIBO.toString(), "YOUR_WEIBO_APP_ID");
        mSocialShare.setClientId(FrontiaAuthorization.MediaType.QZONE.toString(), "YOUR_QQ_APP_ID");
        mSocialShare.setClientId(FrontiaAuthorization.MediaType.QQFRIEND.toString(), "YOUR_QQ_APP_ID");
        mSocialShare.setClientName(FrontiaAuthorization.MediaType.QQFRIEND.toString(), "示例商城");
        mSocialShare.setClientId(FrontiaAuthorization.MediaType.WEIXIN.toString(), "YOUR_WEIXIN_APP_ID");
        
        // 设置分享的内容
        mImageContent.setTitle(shareTitle);
        // The share text is fixed here from the intent values and is not updated when the shop
        // detail loads later.
        mImageContent.setContent(shareContent);
        mImageContent.setLinkUrl(shareUrl);
        
    }

    /**
     * Swaps the spinner and the pull-to-refresh view only when the state changes; for example,
     * setContentShown(true, true) after a load fades the spinner out and the content in, and a
     * second identical call is ignored.
     */
    public void setContentShown(boolean shown, boolean animate) {
        if (mContentShown != shown) {
            mContentShown = shown;
            if (shown) {
                if (animate) {
                    mProgressContainer.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
                    sv_scroll.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
                } else {
                    mProgressContainer.clearAnimation();
                    sv_scroll.clearAnimation();
                }
                mProgressContainer.setVisibility(View.GONE);
                sv_scroll.setVisibility(View.VISIBLE);
            } else {
                if (animate) {
                    mProgressContainer.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
                    sv_scroll.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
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
     * comid keeps its "" default when the intent carries no comid; shareUrl must start as ""
     * because getValues appends to it.
     */
    String comid="",companyname,zhekou,shareTitle,shareContent,shareUrl="";
    
    /**
     * Reads the intent extras and builds the share title, text and link from them; it runs once,
     * from onCreate.
     */
    void getValues() {
        String intentComid = getIntent().getStringExtra("comid");
        if (!TextUtils.isEmpty(intentComid))
            this.comid = intentComid;
        this.companyname = getIntent().getStringExtra("companyname");
        this.zhekou = getIntent().getStringExtra("zhekou");
        
        shareTitle = getString(R.string.fenxiang_sale_title);
		shareContent = getString(R.string.fenxiang_sale_contnet);
		
		// String.replace throws NullPointerException on a null replacement, so the intent must
		// carry both companyname and zhekou; the "|" and "@" marks in the share template are
		// filled in that order.
		shareContent = shareContent.replace("|", companyname);
		shareContent = shareContent.replace("@", zhekou);
		
		// The share link is a fixed page address with comid appended, so an empty comid yields a
		// link that ends with "id=".
		shareUrl+="http://share.example/shareurl/showshangjia.php?id="+comid;
		
		Tools.log("--------title:"+this.companyname+" "+this.zhekou);
    }

    /**
     * Binds the header and detail views and wires their click listeners; the pager is built in
     * code and put into img_array_rl in place of whatever the layout held there.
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

        top_title.setText(getString(R.string.b12_topbar_title_text));

        // All four top icons start hidden; the share icon is made visible only after a successful
        // load.
        iv_search.setVisibility(View.GONE);
        iv_location.setVisibility(View.GONE);
        iv_shoucang.setVisibility(View.GONE);
        iv_share.setVisibility(View.GONE);
        ll = (LinearLayout) findViewById(R.id.ll);
        img_array_rl = (RelativeLayout) findViewById(R.id.img_array_rl);

        tv_name = (TextView) findViewById(R.id.tv_name);
        iv_avatar = (ImageView) findViewById(R.id.iv_avatar);
        ll_youhui_parent = (LinearLayout) findViewById(R.id.ll_youhui_parent);

        ll_phone = (RelativeLayout) findViewById(R.id.ll_phone);
        tv_tel_value = (TextView) findViewById(R.id.tv_tel_value);
        ll_address = (RelativeLayout) findViewById(R.id.ll_address);
        tv_addr_value = (TextView) findViewById(R.id.tv_addr_value);
        ll_fendian = (RelativeLayout) findViewById(R.id.ll_fendian);
        ll_pingjia = (RelativeLayout) findViewById(R.id.ll_pingjia);
        tv_pingjia_value = (TextView) findViewById(R.id.tv_pingjia_value);
        rb_pingjia = (RatingBar) findViewById(R.id.rb_pingjia);
        tv_pingjia_score = (TextView) findViewById(R.id.tv_pingjia_score);
        tv_fendian_title = (TextView) findViewById(R.id.tv_fendian_title);
        v_fendian_line = findViewById(R.id.v_fendian_line);
        
        ll_scroll_container = (LinearLayout) findViewById(R.id.ll_scroll_container);
        ll_content_container = (LinearLayout) findViewById(R.id.ll_content_container);


        ll_phone.setOnClickListener(this);
        ll_address.setOnClickListener(this);
        ll_fendian.setOnClickListener(this);
        ll_pingjia.setOnClickListener(this);

        viewPager = new ViewPager(this);
        // Keeps a 64:29 width-to-height ratio; for example, a screen width of 1080 gives 1080 / 64
        // * 29 = 489.375, cast to 489 pixels.
        viewPager.setLayoutParams(new ViewGroup.LayoutParams(StaticValues.screenW, (int) (StaticValues.screenW / 64.0f * 29.0f)));
        viewPager.setId(Color.parseColor(getString(R.color.grayEEEEEE)));
        img_array_rl.removeAllViews();
        img_array_rl.addView(viewPager);

        //设置下拉刷新
        sv_scroll = (PullToRefreshScrollView) findViewById(R.id.sv_scroll);
        // A pull from the top sends the same request again; requestVipList then skips the spinner,
        // since firstLoad is no longer set.
        sv_scroll.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                goToGetShopDetail();
            }
        });
        sv_scroll.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mScrollView = sv_scroll.getRefreshableView();

        // Must run before any setValues call, because initImgArray hands the adapter it creates to
        // the pager.
        startLoop();
    }

    /**
     * Starts as a fresh model; the offline branch of requestVipList tests its company name to tell
     * whether anything has loaded yet.
     */
    SaleShopDetail ssd = new SaleShopDetail();

    /**
     * Fills every detail view from ssd and rebuilds the sections and the carousel; it runs on each
     * successful load, refreshes included.
     */
    void setValues() {
        // Reset because the rebuild below opens section 0, and changeArrow relies on nowIndex
        // naming the open section.
        nowIndex = 0;
        tv_name.setText(ssd.getCompanyname());
        tv_tel_value.setText(ssd.getPhone());
        tv_addr_value.setText(ssd.getAddr());
        tv_pingjia_value.setText("(" + ssd.getPingjia_num() + ")");
        // The star value must parse as a float; the bar shows it rounded down while the text keeps
        // the exact value, so "4.7" gives four stars and "4.7分".
        rb_pingjia.setRating((float)Math.floor(Float.parseFloat(ssd.getPingjiaxingjistar())));
        tv_pingjia_score.setText(ssd.getPingjiaxingjistar()+"分");
        String url_head;
        if (!TextUtils.isEmpty(ssd.getLogourl()) && ssd.getLogourl().contains("http://"))
            url_head = ssd.getLogourl();
        else
            url_head = "http://storage.example" + ssd.getLogourl();

        if (imageLoader != null && options != null && animateFirstListener != null)
            imageLoader.displayImage(url_head, iv_avatar, options, animateFirstListener);

        List<YouhuiBlockModel> youhuiList = ssd.getTehuiinfo();
        ll_youhui_parent.removeAllViews();
        if (youhuiList != null && youhuiList.size() != 0) {
            // The arrow and body lists are rebuilt in step with the views, so list index i always
            // matches the tags "title" + i and "body" + i.
            arrowList.clear();
            bodyList.clear();
            int index = 0;
            for (YouhuiBlockModel youHui : youhuiList) {
                View v_title = View.inflate(this, R.layout.saleshop_youhui_title, null);
                LinearLayout v_body = (LinearLayout) View.inflate(this, R.layout.saleshop_youhui_body, null);
                TextView youhui_title = (TextView) v_title.findViewById(R.id.youhui_title);
                youhui_title.setText(youHui.getTitle());
                // changeArrow recovers the section index from this tag by removing "title", so
                // "title2" becomes 2.
                v_title.setTag("title" + index);
                v_body.setTag("body" + index);
                v_body.setPadding(Tools.dip2px(this, 10), Tools.dip2px(this, 10), Tools.dip2px(this, 10), Tools.dip2px(this, 10));
                ImageView iv_arrow = (ImageView) v_title.findViewById(R.id.iv_arrow);
                arrowList.add(iv_arrow);
                bodyList.add(v_body);
                // Only the first section starts open, with the down arrow; the rest start
                // collapsed with the other arrow.
                if (index != 0) {
                    v_body.setVisibility(View.GONE);
                    iv_arrow.setImageResource(R.drawable.arrow_more1);
                } else {
                    v_body.setVisibility(View.VISIBLE);
                    iv_arrow.setImageResource(R.drawable.arrow_down1);
                }
                v_title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        changeArrow((String) v.getTag());
                    }
                });
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                List<YouhuiTableModel> ytmList = youHui.getYtmList();
                for (int i = 0; i < ytmList.size(); i++) {
                    YouhuiTableModel ytm = ytmList.get(i);
                    // The subtype must be an integer string or parseInt throws; a value other than
                    // 1, 2 or 3 adds no row for that entry.
                    switch (Integer.parseInt(ytm.getSubtype())) {
                        case 1:
                            TextView tv = (TextView) TextView.inflate(this, R.layout.center_textview, null);
                            // The first row of a body gets the full border and each later row the
                            // border without a top edge.
                            if(i==0)
                            	tv.setBackgroundResource(R.drawable.border_all);
                            else
                            	tv.setBackgroundResource(R.drawable.border_no_top);
                            
                            tv.setPadding(Tools.dip2px(this, 10), Tools.dip2px(this, 10), Tools.dip2px(this, 10), Tools.dip2px(this, 10));
                            tv.setText(ytm.getContent());
                            v_body.addView(tv);
                            break;
                        case 2:
                            RelativeLayout tb = (RelativeLayout) RelativeLayout.inflate(this, R.layout.table_rl_3_row, null);
                            // A subtype 2 row fills a three-cell row with content, specification
                            // and price, in that order.
                            TextView tv1 = (TextView) tb.findViewById(R.id.tv_span3_1);
                            TextView tv2 = (TextView) tb.findViewById(R.id.tv_span3_2);
                            TextView tv3 = (TextView) tb.findViewById(R.id.tv_span3_3);
                            tv1.setText(ytm.getContent());
                            tv2.setText(ytm.getSpecification());
                            tv3.setText(ytm.getPrice());
                            
                            if(i==0)
                            	tb.setBackgroundResource(R.drawable.border_all);
                            else
                            	tb.setBackgroundResource(R.drawable.border_no_top);
                            v_body.addView(tb);
                            break;
                        case 3:
                            TextView tv3all = (TextView) TextView.inflate(this, R.layout.table_allrow_left_textview, null);
                            // Subtype 3 rows are bulleted text with padding and no border.
                            tv3all.setText("● " + ytm.getContent());
                            tv3all.setPadding(Tools.dip2px(this, 10), Tools.dip2px(this, 10), Tools.dip2px(this, 10), Tools.dip2px(this, 10));
                            v_body.addView(tv3all);
                            break;
                    }
                }

                ll_youhui_parent.addView(v_title);
                ll_youhui_parent.addView(v_body);
                // Adds a 1-pixel separator between sections but not after the last one, so three
                // sections get two lines.
                if (youhuiList.size() - 1 != index) {
                    View line = new View(this);
                    ViewGroup.LayoutParams lp_line = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
                    line.setLayoutParams(lp_line);
                    line.setBackgroundColor(Color.parseColor(getString(R.color.gray_maincell)));
                    ll_youhui_parent.addView(line);
                }

                index++;
            }
        } else {
            // With no sections, one fixed 40 dp text view takes their place and the arrow and body
            // lists are left as they were.
            TextView emptyView = (TextView) TextView.inflate(this, R.layout.youhui_textview, null);
            emptyView.setHeight(Tools.dip2px(this, 40));
            emptyView.setText("暂无优惠信息");
            ll_youhui_parent.addView(emptyView);
        }

        // The extra row and its divider show only when the count is present and not "0"; the count
        // is built into the row's title.
        if (!TextUtils.isEmpty(ssd.getFendian_num()) && !"0".equals(ssd.getFendian_num())) {
        	ll_fendian.setVisibility(View.VISIBLE);
        	tv_fendian_title.setText("查看全部"+ssd.getFendian_num()+"分店");
        	v_fendian_line.setVisibility(View.VISIBLE);
        } else {
        	ll_fendian.setVisibility(View.GONE);
        	v_fendian_line.setVisibility(View.GONE);
        }

        // Runs last, so the carousel is rebuilt only after the detail text and sections are in
        // place.
        initImgArray();
    }

    boolean hasMeasured = false;
    int line_height = 0;

    public void calculateWidthAndHeight(final RelativeLayout rl_parent, final View line1, final View line2) {
        ViewTreeObserver vto = rl_parent.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (!hasMeasured) {
                    int h = rl_parent.getMeasuredHeight();
                    int w = rl_parent.getMeasuredWidth();

                    ViewGroup.LayoutParams lp1 = line1.getLayoutParams();
                    lp1.height = h;
                    line1.setLayoutParams(lp1);
                    ViewGroup.LayoutParams lp2 = line2.getLayoutParams();
                    lp2.height = h;
                    line2.setLayoutParams(lp2);
                    line_height = h;
                    hasMeasured = true;

                    Tools.log("----------h:" + h + "   w:" + w);
                }
                return true;
            }
        });
    }

    /**
     * Parallel lists indexed by section number, filled by setValues and read by changeArrow.
     */
    List<ImageView> arrowList = new ArrayList<>();
    List<View> bodyList = new ArrayList<>();
    int nowIndex = 0;

    /**
     * Keeps at most one section open: tapping a closed section collapses the open one (nowIndex)
     * and opens the tapped one.
     */
    void changeArrow(String index) {
        int i = Integer.parseInt(index.replace("title", ""));
        // Tapping the open section re-applies its open state, so a section never collapses from
        // its own title.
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

    /**
     * Signs comid with the session, then sends the sign, the action name and the session; comid
     * reaches the server only inside the sign.
     */
    public void goToGetShopDetail() {
        String signStr = ParameterTools.getSign(new String[]{"comid", "session"}
                , new String[]{this.comid, Tools.getSession(this)});
        RequestParams rp = ParameterTools.getRequestParams(new String[]{"sign", "act", "session"}
                , new String[]{signStr, "user_sh_wuzhe_page", Tools.getSession(this)});
        requestVipList("http://api.example", "/app_user.php", rp);
    }

    /**
     * Sends the POST when the network is up; otherwise it reports offline at once and shows
     * whatever content is already there.
     */
    public void requestVipList(String urlHead, String urlBody, RequestParams rp) {
        // Only the first request shows the spinner; firstLoad flips from true to false here, so
        // pull refreshes keep the current content visible.
        if (firstLoad) {
            setContentShown(false, true);
            firstLoad = !firstLoad;
        }

        String url = urlHead + urlBody;
        if (Tools.NetIsLive(this))
            mHttpc.post(url, rp, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // The bytes are decoded with the platform default charset.
                    String jsonStr = new String(responseBody);
                    Tools.log("-----responseBody detail  :" + jsonStr);
                    try {
                        JSONObject jObj = new JSONObject(jsonStr);
                        StatusModel sm = null;
                        if (jObj.has("status"))
                            sm = StatusModel.getStatusFromJson(jObj.getJSONObject("status"), B3_SaleShopDetailActivity.this);
                        if (!ExceptionToastTools.ifError(sm, B3_SaleShopDetailActivity.this)) {
                            // A missing "data" or "user_sh_wuzhe_page" key throws JSONException.
                            // The catch below then leaves the loaded data unchanged.
                            JSONObject jsonObj = jObj.getJSONObject("data").getJSONObject("user_sh_wuzhe_page");
                            // The new model replaces ssd before setValues, so every view and later
                            // click reads the freshly loaded data.
                            ssd = SaleShopDetail.getSaleShopDetailInfoFromJson(jsonObj, B3_SaleShopDetailActivity.this);
                            setValues();
                            removeNoDataDefalt();
                            iv_share.setVisibility(View.VISIBLE);
                            setContentShown(true, true);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        // Runs on every exit path so the pull-to-refresh indicator always stops,
                        // and a failed first load leaves the spinner for the page, to pull again.
                        sv_scroll.onRefreshComplete();
                        setContentShown(true, true);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // A failed first load leaves the spinner too.
                    Tools.toastStr(B3_SaleShopDetailActivity.this, getString(R.string.exception_connect_faile));
                    sv_scroll.onRefreshComplete();
                    setContentShown(true, true);
                }
            });
        else {
            Tools.log("----parent request:no connect");
            // With nothing loaded yet, the page shows a no-data view; with data already shown, a
            // toast is raised and the old data stays.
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
     * Asks for confirmation before dialing; request code 42 is what onPositiveButtonClicked
     * matches to place the call.
     */
    void goCall(String number) {
        final SimpleDialogFragment.SimpleDialogBuilder builder = SimpleDialogFragment.createBuilder(this, getSupportFragmentManager());
        builder.setMessage("确定拨打："+ number)
                .setPositiveButtonText(R.string.button_ok)
                .setNegativeButtonText(R.string.button_cancel).setRequestCode(42).setTag("custom-tag").show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_phone:
                goCall(ssd.getPhone());
                break;
            case R.id.iv_back:
                // Stops the carousel timer before finishing rather than waiting for onStop.
                if (ses != null)
                    ses.shutdownNow();
                finish();
                break;
            case R.id.ll_address:
                // xy_x carries getY and xy_y carries getX; any change here must match how the
                // location screen reads these keys.
                Intent intent = new Intent();
                intent.putExtra("type", "shop");
                intent.putExtra("xy_x", ssd.getY());
                intent.putExtra("xy_y", ssd.getX());
                intent.setClass(this, B5_ShopLocationActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_fendian://分店列表
            	// Opens the list screen for this comid with comtype "2".
            	Intent fendian_intent = new Intent();
            	fendian_intent.putExtra("comid", comid);
            	fendian_intent.putExtra("comtype", "2");
            	fendian_intent.setClass(this, B4_FendianStoreShopListActivity.class);
            	startActivity(fendian_intent);
            
                break;
            case R.id.ll_pingjia:
            	// Passes the comid, shop name and star value so the next screen can show them
            	// without loading this shop again.
            	Intent pingjia_intent = new Intent();
            	pingjia_intent.putExtra("comid", comid);
            	pingjia_intent.putExtra("name", ssd.getCompanyname());
            	pingjia_intent.putExtra("pingjia_score", ssd.getPingjiaxingjistar());
            	pingjia_intent.setClass(this, C1_PinagjiaStoreShopListActivity.class);
            	startActivity(pingjia_intent);
                break;
            case R.id.ll_zixun:
            	Intent zixun_intent = new Intent();
            	zixun_intent.putExtra("comid", comid);
            	zixun_intent.setClass(this, C2_ZiXunStoreShopListActivity.class);
            	startActivity(zixun_intent);

                break;
            case R.id.iv_share:
            	 // Opens the share panel over the whole window with the content set in onCreate;
            	 // ShareListener reports the result.
            	 mSocialShare.show(getWindow().getDecorView(), mImageContent,
                         FrontiaSocialShare.FrontiaTheme.LIGHT, new ShareListener());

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

    /**
     * Dials the phone stored in ssd, the same number goCall showed, only for the dialog opened
     * with code 42.
     */
    @Override
    public void onPositiveButtonClicked(int requestCode) {
        if (requestCode == 42) {
            Tools.call(ssd.getPhone(), this);
        }
        super.onPositiveButtonClicked(requestCode);
    }

    @Override
    public void onNegativeButtonClicked(int requestCode) {

        super.onNegativeButtonClicked(requestCode);
    }

    Handler handler;
    HandlerThread ht;
    /**
     * The carousel pages, rebuilt by initImgArray and read by the adapter and by pageRunnable for
     * the page count.
     */
    ArrayList<ImageView> view_list = new ArrayList<>();
    /**
     * Stays true until the first set of pictures schedules the timer; onStart uses it to decide
     * whether a new executor should tick.
     */
    boolean firstSchedule = true;

    /**
     * Creates the pager adapter; it reads view_list directly, so pages rebuilt there appear when
     * the adapter is set again.
     */
    void startLoop() {
        ht = new HandlerThread(System.currentTimeMillis() + "5");
        ht.start();

        handler = new Handler(ht.getLooper());

        adapter = new MyAdapter();
    }

    /**
     * Created live with the activity; onStop shuts it down and onStart replaces it, since a
     * shut-down executor cannot take new tasks.
     */
    ScheduledExecutorService ses = Executors.newScheduledThreadPool(2);
    int nowPage = 0;

	/**
	 * Runs on an executor thread and only moves nowPage in a cycle, so with three pictures it goes
	 * 0, 1, 2, 0; with none, size - 1 is -1 and nowPage stays 0.
	 */
	Runnable pageRunnable = new Runnable() {
        @Override
        public void run() {
            if (nowPage < view_list.size() - 1)
                nowPage++;
            else
                nowPage = 0;
            pageHandler.sendEmptyMessage(0);

        }
    };
    /**
     * Created during activity construction on the main thread, so the view changes triggered from
     * the executor's messages run on the UI thread.
     */
    Handler pageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            viewPager.setCurrentItem(nowPage);
            // Lights only the dot for nowPage; dotary is set before the timer is first scheduled,
            // so it is non-null by the first tick.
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
     * One dot per picture, highlighted to match the current page.
     */
    ImageView[] dotary;

    /**
     * Rebuilds the dots and page images from the picture list; the timer is scheduled only the
     * first time pictures exist, and later refreshes reuse it.
     */
    public void initImgArray() {
        // Clearing both containers keeps a refresh from adding a second set of dots or pages after
        // the first.
        ll.removeAllViews();
        view_list.clear();
        if (ssd.getPiclist() != null && ssd.getPiclist().size() != 0) {
            // Each dot is 20 by 20 pixels and dot 0 starts focused, matching the pager starting on
            // page 0.
            dotary = new ImageView[ssd.getPiclist().size()];
            for (int i = 0; i < ssd.getPiclist().size(); i++) {
                dotary[i] = new ImageView(this);
                dotary[i].setLayoutParams(new ViewGroup.LayoutParams(20, 20));
                if (i == 0) {
                    dotary[i].setBackgroundResource(R.drawable.dot_focused);
                } else {
                    dotary[i].setBackgroundResource(R.drawable.dot_normal);
                }

                ll.addView(dotary[i]);

                // An invisible 20-pixel spacer goes between dots, so three pictures give five
                // children in ll: dot, spacer, dot, spacer, dot.
                if (i != ssd.getPiclist().size() - 1) {
                    ImageView temp = new ImageView(this);
                    temp.setLayoutParams(new ViewGroup.LayoutParams(20, 20));
                    temp.setBackgroundResource(R.drawable.dot_normal);
                    temp.setVisibility(View.INVISIBLE);
                    ll.addView(temp);
                }

                ImageView img_iv = new ImageView(this);
                // Page images are two-thirds of screen width tall using integer division, so a
                // width of 1000 gives 1000 / 3 * 2 = 666.
                img_iv.setLayoutParams(new ViewGroup.LayoutParams(StaticValues.screenW, (StaticValues.screenW / 3 * 2)));
                img_iv.setImageResource(R.drawable.default_chang);
                if (imageLoader != null && options != null && animateFirstListener != null) {
                    String url_head;
                    if (!TextUtils.isEmpty(ssd.getPiclist().get(i)) && ssd.getPiclist().get(i).contains("http://"))
                        url_head = ssd.getPiclist().get(i);
                    else
                        url_head = "http://storage.example" + ssd.getPiclist().get(i);

                    if (imageLoader != null && options != null && animateFirstListener != null)
                        imageLoader.displayImage(url_head, img_iv, options, animateFirstListener);
                }

                view_list.add(img_iv);
            }

            // The listener does nothing, so manual swipes leave nowPage unchanged and the next
            // tick moves on from the last automatic page.
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }

                @Override
                public void onPageScrollStateChanged(int arg0) {
                }
            });

            // Setting the adapter again after view_list is refilled makes the pager show the new
            // pages.
            viewPager.setAdapter(adapter);

            // Skips scheduling if onStop has already shut the executor down; onStart then
            // schedules once firstSchedule is false.
            if (firstSchedule) {
                if (!ses.isShutdown())
                    ses.scheduleAtFixedRate(pageRunnable, 3, 3, TimeUnit.SECONDS);
                firstSchedule = false;
            }
        } else {
            //没有图片的话
            viewPager.setBackgroundResource(R.drawable.default_img_detail);
        }
    }

    /**
     * Releases only the dot images; each is handled by releaseImageView.
     */
    public void releaseAllImage() {
        if (dotary != null) {
            for (int i = 0; i < dotary.length; i++) {
                if (dotary[i] != null) {
                    releaseImageView(dotary[i]);
                }
            }
        }
    }

    /**
     * Clears the drawable's callback and both the image and background so the view no longer holds
     * them.
     */
    private void releaseImageView(ImageView imageView) {
        Drawable d = imageView.getDrawable();
        if (d != null) {
            d.setCallback(null);
        }
        imageView.setImageDrawable(null);
        imageView.setBackgroundDrawable(null);
    }

    /**
     * Serves the prebuilt page views from view_list; each page object is the view itself.
     */
    public class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return view_list.size();
        }

        /**
         * Adds the already built view for this position and returns it as the page key, so no
         * views are created here.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(view_list.get(position));
            return view_list.get(position);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem returns the view itself as the
            // key.
            return view == object;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public void finishUpdate(View container) {
        }
    }
    
    /**
     * Shared by every displayImage call in this screen to fade images in on their first display.
     */
    ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Static and synchronized, so it holds every URI faded in during the process's life,
         * across all instances of this screen.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // A URI already in the list is shown without the 500 ms fade, so reloading the
                // same picture does not flash it again.
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }
    
	/**
	 * Reports share results: a toast for success or failure, and only a log line for cancel.
	 */
	private class ShareListener implements FrontiaSocialShareListener {

		@Override
		public void onSuccess() {
			Log.d("Test", "share success");
			Tools.toastStr(B3_SaleShopDetailActivity.this, "分享成功！");
		}

		@Override
		public void onFailure(int errCode, String errMsg) {
			Log.d("Test", "share errCode " + errCode);
			Tools.toastStr(B3_SaleShopDetailActivity.this, "分享失败！");
		}

		@Override
		public void onCancel() {
			Log.d("Test", "cancel ");
		}
	}

}
