/*
 * Shows the signed-in account's coupon list, using a local database as a cache and the server as
 * the source of fresh data. loadData fills quanCells from the first cached page, then asks the
 * server for page 1. Pull-down resets paging and replaces the list. Pull-up requests the next page
 * and appends it. Each server item is merged into the database by account and quanid, so later
 * cache reads include it. Tapping a row opens a popup with a QR code, whose side length comes from
 * the list's measured size.
 */
package com.rensavel.vip.activity;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.rensavel.vip.R;
import com.rensavel.vip.adapter.ItemForQuanListAdapter;
import com.rensavel.vip.dao.QuanInfo;
import com.rensavel.vip.expandTabView.ExpandTabViewNoIcon;
import com.rensavel.vip.expandTabView.ViewSingle;
import com.rensavel.vip.model.StatusModel;
import com.rensavel.vip.template.Template;
import com.rensavel.vip.urltools.ParameterTools;
import com.rensavel.vip.util.DBService;
import com.rensavel.vip.util.ExceptionToastTools;
import com.rensavel.vip.util.JsonParseUtils;
import com.rensavel.vip.util.Tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class E7_QuanListActivity extends AbsListViewBaseActivity implements OnClickListener{
	TextView top_title;
	ImageView iv_back,iv_search,iv_location;
	
	private ExpandTabViewNoIcon expandTabView;
	private ViewSingle viewRight;
	private ArrayList<View> mViewArray = new ArrayList<View>();
	
	ItemForQuanListAdapter quanListAdapter;
	List<QuanInfo> quanCells = new ArrayList<QuanInfo>();
	
	
	/**
	 * 1-based page number of the last page requested. It is incremented before a load-more request
	 * and decremented again when that request fails or returns an error status, so the next
	 * pull-up retries the same page.
	 */
	int pageNum  = 1;
	/**
	 * Set when the server array contains an object with an "END" key and cleared by pull-down.
	 * While it is set, pull-up only shows the no-more toast and ends the refresh.
	 */
	boolean isEnd = false;
	
	//图片首次显示的渐显动画监听
	ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	String paixuid = "0";
	@Override
	public void queryDataFromDB(int flag) {
		
		// Flag 0 reloads the first cached page from scratch; any other flag appends the page
		// numbered pageNum.
		if(0 == flag){
			//从数据库加载第一页数据
			quanCells.clear();
			queryData(Tools.getValue(this, "account"), 1,20);
			new CompleteTask().execute();
			
			quanListAdapter.notifyDataSetChanged(); 
		    
		}else{
			// Another page is read only while every loaded page was full. pageNum is already the
			// page asked for: with pageNum 3 and 40 rows, page 3 is read starting at row 40.
			if((pageNum - 1) * 20  == quanCells.size()){
				boolean b =queryData(Tools.getValue(this, "account"), pageNum, 20);
				if(!b){
					// The requested page was empty, so the increment is undone and the next
					// attempt asks for the same page.
					pageNum--;
					
					Tools.toastStr(this, getString(R.string.nomore_tips));
				}
				loadComplete();
			}else{
				// A short total means the last cached page is already loaded, so the page number
				// is rolled back instead of querying.
				pageNum--;
				new CompleteTask().execute();
				Tools.toastStr(this, getString(R.string.nomore_tips));
			}
			
		}
		
		super.queryDataFromDB(flag);
	}
	
	
	
	/**
	 * 从数据读取数据
	 * @param account
	 * @param pageNum
	 * @param limit
	 */
	boolean queryData(String account,int pageNum,int limit){
		// Rows are ordered newest first, and the offset is (pageNum-1)*20 whatever the limit is;
		// pageNum 2 with limit 20 reads rows 20 to 39. Returns true only when at least one row was
		// appended.
		List<QuanInfo> l =DBService.getInstance(this).getmDaoSession().getQuanInfoDao()
		.queryRaw("where account=? " +
				" order by timestamp desc " +
				" limit ?,?",account,
				(pageNum-1)*20+"",
				limit+"");
		boolean b = false;
		
		if(l != null && l.size() != 0){
			quanCells.addAll(l);
			
			b = true;
		}

		return b;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Template.initMe(this,R.layout.e7_quanlist_activity,getClass());
		
		getValues();
		// init must run before loadData, because loadCacheList calls notifyDataSetChanged on the
		// adapter that init creates.
		init();
		
		loadData();
		// Until the list is first drawn, the QR code size stays at its 200 default.
		calculateWidthAndHeight();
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
		// Clearing the static set makes images fade in again the next time this screen loads them.
		AnimateFirstDisplayListener.displayedImages.clear();
		
		// Back closes an open QR popup first and only leaves the screen when no popup is showing.
		if(popupWindow != null && popupWindow.isShowing()){
			popupWindow.dismiss();
		}else{
			super.onBackPressed();
		}
	}

	public void loadData() {
		//从数据库里面加载数据
		loadCacheList();
		
		//从服务器加载最新数据
		goToGetQuanList(pageNum,0);
	}

	void getValues(){
		
	}
	
	public void init() {
		top_title =(TextView)findViewById(R.id.top_title);
		iv_back=(ImageView)findViewById(R.id.iv_back);
		iv_search=(ImageView)findViewById(R.id.iv_search);
		iv_location=(ImageView)findViewById(R.id.iv_location);
		
		iv_back.setOnClickListener(this);
		iv_search.setOnClickListener(this);
		iv_location.setOnClickListener(this);
		
		top_title.setText(getString(R.string.e7_topbar_title_text));
		iv_search.setVisibility(View.GONE);
		iv_location.setVisibility(View.GONE);
		top_title.setVisibility(View.VISIBLE);
		
		
		//---------------------初始化pullrefreshlistview---------------------
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// BOTH enables pull-down for refresh and pull-up for loading more.
		mPullRefreshListView.setMode(Mode.BOTH);
		mPullRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				
				E7_QuanListActivity.this.isEnd = false;
				E7_QuanListActivity.this.pageNum = 1;
				goToGetQuanList(pageNum,0);
			}
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				if(!isEnd){
					// Pre-increment, so the request is for the next page; the failure paths
					// decrement it back.
					goToGetQuanList(++pageNum,1);
				}else{
					Tools.toastStr(E7_QuanListActivity.this, getString(R.string.nomore_tips));
					
					new CompleteTask().execute();
				}
			}
		});
		
		mPullRefreshListView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
			}
		});
		
		//点击条目显示券号二维码
		mPullRefreshListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Subtracting one maps the clicked row to its index in quanCells.
				int pos = position -1;
				
				// Rows without a coupon number show a toast instead of a QR code.
				if(!TextUtils.isEmpty(quanCells.get(pos).getQuanid())){
					showQuanQrCode(quanCells.get(pos));
				}else{
					Tools.toastStr(E7_QuanListActivity.this, "券号不存在");
				}
			}
		});
		
		quanListAdapter = new ItemForQuanListAdapter();
		// The activity only changes quanCells in place (clear, add, addAll) and never replaces the
		// list reference, so notifyDataSetChanged is enough to show its changes.
		quanListAdapter.initMe(this,quanCells,imageLoader,options, animateFirstListener);
		mPullRefreshListView.setAdapter(quanListAdapter);
		
		loadComplete();
		
		RelativeLayout layout = (RelativeLayout)findViewById(R.id.top_bar);
		
	}
	
    public void loadCacheList(){
		//从数据库加载缓存
		quanCells.clear();
		queryData(Tools.getValue(this, "account"), 1,20);
		
		new CompleteTask().execute();
		quanListAdapter.notifyDataSetChanged(); 
	}
	
	/**
	 * Called after each database or server load to redraw the rows and end the pull indicator.
	 */
	public void loadComplete() {
		quanListAdapter.notifyDataSetChanged(); 
	    mPullRefreshListView.onRefreshComplete();
	} 
	
	/**
	 * json操作
	 * 
	 * @param jsonArr  json中的data数组
	 */
	public void getQuanCells(JSONArray jsonArr) {
		// A refresh discards the cached rows first. If jsonArr is null, the parse does nothing and
		// the list stays empty.
		quanCells.clear();
		getQuanListInfoFromJason(jsonArr);
	}
	
	
	public void getMoreQuanCells(JSONArray jsonArr) {
		if (jsonArr != null) {
			getQuanListInfoFromJason(jsonArr);
		}
	}

	/**
	 * json中的data数组
	 */
	public void getQuanListInfoFromJason(JSONArray jsonArr) {
		if (jsonArr != null) {
			int length = jsonArr.length();
			for (int i = 0; i < length; i++) {
				JSONObject json = (JSONObject) jsonArr.opt(i);
				// The "END" marker only sets isEnd and is not added as a coupon.
				if (json.has("END")) {
					isEnd = true;
				}else{
					QuanInfo vbm = JsonParseUtils.parseQuanInfo(json,this);
					vbm.setAccount(Tools.getValue(this, "account"));
					
					quanCells.add(vbm);
					
					
					// Reusing the id of an existing row with the same account and quanid makes
					// insertOrReplace overwrite that row instead of adding a duplicate.
					List<QuanInfo> l = DBService.getInstance(this).getmDaoSession().getQuanInfoDao()
					.queryRaw("where account=? and quanid=?" ,Tools.getValue(this, "account"),vbm.getQuanid()
							);
					
					if(l.size() != 0){
						vbm.setId(l.get(0).getId());
					}
					
					DBService.getInstance(this).getmDaoSession().getQuanInfoDao().insertOrReplace(vbm);
				}
			}
			
			// On load-more, quanCells still holds the earlier rows, so the empty-state text
			// appears only when the whole list is empty.
			if (quanCells.size() == 0) {
				Tools.log("-------:"+quanCells.size());
				removeNoDataDefalt();
				addNoDataViewDefalt("这里现在啥都没有......");
			} else {
				removeNoDataDefalt();
			}
		}
	}

	public void goToGetQuanList(int pageNum,int pullFlag) {
		// The account and page number go into getSign rather than being sent as separate request
		// parameters.
		String signStr = ParameterTools.getSign(
				new String[] { "kahao", "page" ,"session"},
				new String[] { Tools.getValue(this, "account"), pageNum+"",Tools.getSession(this)});
		
		RequestParams rp = ParameterTools.getRequestParams(new String[] {
				"sign", "act" ,"session"},
				new String[] { signStr, "user_coupon" ,Tools.getSession(E7_QuanListActivity.this)});
		
		requestVipList("https://coupon.example", "/app_user.php", rp,pullFlag);
	}

	/**
	 * 优惠券列表请求
	 * 
	 * @param urlHead url的域名
	 * @param urlBody  url路径
	 * @param rp 请求参数
	 * @param flag 0为刷新，1为加载更多
	 */
	public void requestVipList(String urlHead, String urlBody,RequestParams rp, final int flag) {
		// flag is final so the callbacks below can use it to choose between replacing and
		// appending.
		request(urlHead, urlBody, rp, flag, mHttpc,new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				// Decoded with the platform default charset.
				String jsonStr = new String(responseBody);
				Tools.log("-----responseBody " + jsonStr);
				JSONObject jObj;
				try {
					jObj = new JSONObject(jsonStr);
					StatusModel sm = null;
					if (jObj.has("status")) {
						sm = StatusModel.getStatusFromJson(jObj.getJSONObject("status"), E7_QuanListActivity.this);
					}
					if(!ExceptionToastTools.ifError(sm,E7_QuanListActivity.this)){
						JSONArray jsonArr = jObj.getJSONObject("data").getJSONArray("user_coupon");
						// Flag 0 replaces the list and flag 1 appends to it; any other flag leaves
						// the list unchanged.
						if ( 0==flag ) {// 主动刷新
							getQuanCells(jsonArr);
						}else if (1==flag) {
							getMoreQuanCells(jsonArr);
						}
					}else{
						// An error status on load-more rolls the page back so the next pull-up
						// asks for the same page.
						if(flag == 1)
							pageNum--;
					}

					Tools.log("--------num" + quanCells.size());
					loadComplete();
				} catch (JSONException e) {
					e.printStackTrace();
					// On a malformed body the list is left as it was, and only the refresh is
					// ended.
					new CompleteTask().execute();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
		        Tools.toastStr(E7_QuanListActivity.this, E7_QuanListActivity.this.getString(R.string.exception_connect_faile));
				// Only load-more rolls the page back, because a refresh always asks for page 1.
				if(flag == 1)
					pageNum--;
				new CompleteTask().execute();
			}
		});
	}

	
	RelativeLayout popupLayout;
	private PopupWindow popupWindow;
	
	private void showQuanQrCode(QuanInfo qInfo) {
		// The popup is created once and reused, so its full-screen size is fixed at the first tap.
		if (popupWindow == null) {
    		int displayWidth = getWindowManager().getDefaultDisplay().getWidth();
    		int displayHeight = getWindowManager().getDefaultDisplay().getHeight();
			
			popupLayout = (RelativeLayout) RelativeLayout.inflate(this,R.layout.e7_qr_popview, null);
			popupWindow = new PopupWindow(popupLayout, displayWidth, displayHeight);
			popupWindow.setAnimationStyle(R.style.PopupWindowFadeInOutAnimation);
			popupWindow.setFocusable(false);
			popupWindow.setOutsideTouchable(true);

			popupLayout.setClickable(true);
			// A tap anywhere on the popup layout dismisses it.
			popupLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
				}
			});
		}

		ImageView iv = (ImageView)popupLayout.findViewById(R.id.iv_qrcode);
		TextView tv_quan = (TextView)popupLayout.findViewById(R.id.tv_quan);

		String finalInfo = qInfo.getTitle()+"\n"
				+"券号:"+getQuanIdFormat(qInfo.getQuanid())+"\n"+
				"有效期:"+qInfo.getExpiretime();
		
		tv_quan.setText(finalInfo);
		
		// The QR payload is the fixed prefix followed by the coupon number. It is drawn at the
		// QR_WIDTH and QR_HEIGHT current at the time of the tap.
		createQRImage("snliancode:"+qInfo.getQuanid(),iv);
		
		
		showPopup();
	}

	/**
	 * Groups the number in blocks of four separated by spaces. "1234567890" gives "1234 5678 90"
	 * and "12345678" gives "1234 5678", but a number of four or fewer characters, such as "123",
	 * gives " 123" with a leading space.
	 */
	String getQuanIdFormat(String quanid){
		String result = "";
		String tmp = quanid;
		
		int num = 0;
		while(tmp.length() > 4){
			if(num != 0)
				result += " ";
			result += tmp.substring(0,4);
			
			tmp = tmp.substring(4);
			Tools.log("--------tmp:"+tmp);
			num++;
		}
		
		result += " "+tmp;
		return result;
	}
	
	private void showPopup() {
		popupWindow.showAtLocation((View)findViewById(R.id.ll_top_bar), Gravity.CENTER, 0, 0);
		
	}
	
	boolean hasMeasured = false;
	int h = 200;
	int w = 200; 
	private int QR_WIDTH = 200, QR_HEIGHT = 200;
	
	/**
	 * 测量列表尺寸，据此确定二维码的边长
	 */
    public void calculateWidthAndHeight(){
        ViewTreeObserver vto = mPullRefreshListView.getViewTreeObserver();    
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                if(!hasMeasured){
                	h = mPullRefreshListView.getMeasuredHeight();
                    w = mPullRefreshListView.getMeasuredWidth();
                    hasMeasured = true;
                    
                    // The side is ten thirteenths of the shorter dimension. A 1080 by 1500 list
                    // gives 1080/13*10 = 830.77, which rounds to 831.
                    double len = (h>w?w:h)/(double)13 * 10;
                	QR_HEIGHT = (int)Math.round(len);
                	QR_WIDTH = (int)Math.round(len);
                    
                    Tools.log("----------h:"+h+"   w:"+w);
                }    
                // Returning true lets drawing go ahead. The listener stays registered, but
                // hasMeasured limits the measuring to the first pass.
                return true;
            }
        });
    }
	
	public void createQRImage(String url,ImageView iv){  
        try {  
            //判断URL合法性  
            if (url == null || "".equals(url) || url.length() < 1) {  
                return;  
            }
            Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();  
            // Text is encoded as UTF-8 with a quiet-zone margin of one module.
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");  
            hints.put(EncodeHintType.MARGIN, new Integer(1));
            
            // The writer scales the matrix to the requested pixel size, so each matrix cell maps
            // to one pixel below.
            BitMatrix bitMatrix = new QRCodeWriter().encode(url,  
                    BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);  
            int[] pixels = new int[QR_WIDTH * QR_HEIGHT];  
            // Pixels are stored row by row at y*QR_WIDTH+x: opaque black for a set module and
            // opaque white otherwise.
            for (int y = 0; y < QR_HEIGHT; y++) {  
                for (int x = 0; x < QR_WIDTH; x++) {  
                    if (bitMatrix.get(x, y)) {  
                        pixels[y * QR_WIDTH + x] = 0xff000000;  
                    } else {  
                        pixels[y * QR_WIDTH + x] = 0xffffffff;  
                    }  
                }  
            }  
  
            Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT,  
                    Config.ARGB_8888);  
            bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);  
            iv.setImageBitmap(bitmap);  
        } catch (WriterException e) {  
            e.printStackTrace();  
        }  
    }  
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		
		default:
			break;
		}
	}
	
	/**
	 * Fades an image in only the first time its URI finishes loading. The URI set is static and
	 * synchronized, so it is shared by every instance until onBackPressed clears it.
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
}
