/*
 * Lists a store's reviews in a pull-to-refresh list, with the store name and average score in a
 * header and a button to add a review. Pulling down resets to page 1 and replaces the list;
 * pulling up requests the next page and appends to it. Both go through requestVipList, which posts
 * signed parameters, parses data.user_pingjialist into ssCells and then calls loadComplete to
 * refresh the adapter and end the refresh. On an error status, bad JSON or a network failure, a
 * pull-up rolls pageNum back so the same page is requested again next time. A row with the key END
 * marks the last page.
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
import android.widget.RatingBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.rensavel.vip.R;
import com.rensavel.vip.adapter.ItemForPingjiaStoreShopListAdapter;
import com.rensavel.vip.model.PingjiaModel;
import com.rensavel.vip.model.StatusModel;
import com.rensavel.vip.template.Template;
import com.rensavel.vip.urltools.ParameterTools;
import com.rensavel.vip.util.ExceptionToastTools;
import com.rensavel.vip.util.Tools;
import com.rensavel.vip.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class C1_PinagjiaStoreShopListActivity extends AbsListViewBaseActivity implements View.OnClickListener {

	TextView tv_name,top_title,tv_addpingjia,tv_pingjia_score;
	RatingBar  rb_pingjia;
	ImageView iv_back,iv_search,iv_location;
	
	/**
	 * The adapter holds this same list, so it is cleared and filled in place and never reassigned.
	 */
	List<PingjiaModel> ssCells = new ArrayList<PingjiaModel>();
	ItemForPingjiaStoreShopListAdapter vipListAdapter;
	/**
	 * A 1-based page counter, incremented before a pull-up request and decremented if that request
	 * fails; for example, with page 1 shown, a pull-up asks for 2, and a failure sets it back to
	 * 1.
	 */
	int pageNum = 1;
	/**
	 * Set once a row containing END arrives; after that, pull-up only shows the no-more tip until
	 * a pull-down resets it.
	 */
	boolean isEnd = false;
	ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();	
	
	String comid = "";
	String name = "";
	/**
	 * Kept as text because it is shown as-is and also parsed as a float for the rating bar.
	 */
	String pingjia_score = "0";
	
    @Override
    public void queryDataFromDB(int flag) {
    	super.queryDataFromDB(flag);
    }

	boolean queryData(String cat,int pageNum,int numPerPage) {
		return false;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Template.initMe(this, R.layout.c1_pingjia_storeshop_list_activity, this.getClass());
		getValues();
		init();
		setValues();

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
		// Enters the refreshing state on every resume without scrolling; the library then calls
		// the refresh listener's pull-down method, so page 1 is reloaded each time the screen
		// comes back.
		mPullRefreshListView.setRefreshing(false);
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
		// The fade-in record is static, so clearing it here makes images fade in again the next
		// time a list is opened.
		AnimateFirstDisplayListener.displayedImages.clear();//清楚所有缓存图片
	 	super.onBackPressed();
	}
	
	/**
	 * Only non-empty extras replace the defaults, so a missing or empty extra keeps comid and name
	 * empty and the score at "0".
	 */
	void getValues(){
		String comidLocal = getIntent().getStringExtra("comid");
		if(!TextUtils.isEmpty(comidLocal)) {
			this.comid = comidLocal;
		}
		String nameLocal = getIntent().getStringExtra("name");
		if(!TextUtils.isEmpty(nameLocal)) {
			this.name = nameLocal;
		}
		String pingjia_scoreLocal = getIntent().getStringExtra("pingjia_score");
		if(!TextUtils.isEmpty(pingjia_scoreLocal)) {
			this.pingjia_score = pingjia_scoreLocal;
		}
	}

	void setValues(){
		tv_name.setText(name);
		tv_pingjia_score.setText(pingjia_score+"分");
		// The text shows the exact score, but the stars are floored; for example, "4.6" shows as
		// "4.6分" with 4 stars, and a non-numeric extra makes parseFloat throw.
		rb_pingjia.setRating((float) Math.floor(Float.parseFloat(pingjia_score)));
	}
	
	public void init() {
		
		top_title = (TextView)findViewById(R.id.top_title);
		
		iv_back = (ImageView)findViewById(R.id.iv_back);
		iv_search = (ImageView)findViewById(R.id.iv_search);
		iv_location = (ImageView)findViewById(R.id.iv_location);
		
		iv_back.setOnClickListener(this);
		iv_search.setOnClickListener(this);
		iv_location.setOnClickListener(this);
		
		top_title.setText(getString(R.string.c1_topbar_title_text));
		iv_search.setVisibility(View.GONE);
		iv_location.setVisibility(View.GONE);
		
		tv_name = (TextView)findViewById(R.id.tv_name);
		tv_addpingjia = (TextView)findViewById(R.id.tv_addpingjia);
		tv_pingjia_score = (TextView)findViewById(R.id.tv_pingjia_score);
		rb_pingjia = (RatingBar)findViewById(R.id.rb_pingjia);
		
		tv_addpingjia.setOnClickListener(this);
		
		
		//未登录 隐藏底部栏
		LinearLayout ll_bottom = (LinearLayout)findViewById(R.id.ll_bottom);
		// The bottom bar holding the add-review button is shown only to logged-in users.
		if(Tools.ifLogin(this)){
			ll_bottom.setVisibility(View.VISIBLE);
		}else{
			ll_bottom.setVisibility(View.GONE);
		}
		
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // BOTH enables pulling from either end, so the listener below receives both down and up
        // pulls.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                isEnd = false;
                pageNum = 1;
                goToGetStoreShopList(pageNum, 0);

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if(! isEnd) {
                	// The pre-increment means the request already carries the new page number,
                	// which the failure paths undo.
                	goToGetStoreShopList(++pageNum, 1);
                } else {
                	Tools.toastStr(C1_PinagjiaStoreShopListActivity.this, getString(R.string.nomore_tips));
        			// No request is made here; CompleteTask is run instead.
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
            }
        });

        vipListAdapter = new ItemForPingjiaStoreShopListAdapter();
        // The adapter receives options even when BaseActivity left it null under the no-image
        // setting.
        vipListAdapter.initMe(this, ssCells, imageLoader, options, animateFirstListener);
        mPullRefreshListView.setAdapter(vipListAdapter);
	}
	
	public void loadCacheList(){
		
	}
	
    /**
     * 加载完毕
     */
    public void loadComplete(){
    	// Called only after ssCells has been changed, so the adapter redraws with the new rows
    	// before the refresh indicator is released.
    	vipListAdapter.notifyDataSetChanged();
		mPullRefreshListView.onRefreshComplete();
    }
    
	public void goToGetStoreShopList(int pageNum, final int pullFlag) {
		String latitude = Tools.getValue(this, "latitude");
		String longitude = Tools.getValue(this, "longitude");	
		// The page number and location go only into the signature; x is the stored longitude and y
		// the latitude, as strings.
		String signStr = ParameterTools.getSign(new String[]{"comid","page","x","y"},new String[]{this.comid,pageNum+"",longitude,latitude});
		// Only the signature and the action name are sent as plain fields.
		RequestParams rp = ParameterTools.getRequestParams(new String[]{"sign","act"},new String[]{signStr, "user_pingjialist"});
		requestVipList("http://api.example", "/app_user.php", rp, pullFlag);
	}
	
    public void requestVipList(final String urlHead,final String urlBody,RequestParams rp, final int parFlag) {
        final MyProgressDialog dialog = new MyProgressDialog(this);
        dialog.setCancelable(true);
        // Only the first request of this screen shows the dialog; later calls still create and
        // dismiss one that was never shown.
        if(firstLoad) {
            dialog.show();
            firstLoad = firstLoad ? false : true;
        }
        String url = urlHead + urlBody;
		mHttpc.post(url, rp, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,	byte[] responseBody) {
				// Decoded with the platform's default charset.
				String jsonStr = new String(responseBody);
				Tools.log("-----responseBody "+jsonStr);
				try {
					JSONObject jObj = new JSONObject(jsonStr);
					StatusModel sm = null;
					// If status is absent, sm stays null and is passed to ifError as null.
					if(jObj.has("status"))
						sm = StatusModel.getStatusFromJson(jObj.getJSONObject("status"),C1_PinagjiaStoreShopListActivity.this);
					if(!ExceptionToastTools.ifError(sm, C1_PinagjiaStoreShopListActivity.this)) {
						// A missing data object or array throws JSONException, which lands in the
						// catch below rather than the error-status branch.
						JSONArray jsonArr = jObj.getJSONObject("data").getJSONArray("user_pingjialist");
						// Flag 0 comes from pull-down and replaces the list; flag 1 comes from
						// pull-up and appends to it.
						if(parFlag == 0) {													//刷新
							getStoreShopListCells(jsonArr);
						} else if(1 == parFlag) {											//加载更多
							getMoreStoreShopListCells(jsonArr);
						}
					} else {
        				if(parFlag == 1){//undo the page increment
	                   		pageNum--;
	                   	}
					}
					// Runs for both a good status and an error status; only the JSON exception
					// path uses CompleteTask instead.
					loadComplete();
				} catch (JSONException e) {
					e.printStackTrace();
					if(parFlag == 1){//undo the page increment
						pageNum--;
					}
                	new CompleteTask().execute();
				} finally {
					// The finally block dismisses the dialog whether parsing succeeds or throws.
					dialog.dismiss();
				}
				
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,	byte[] responseBody, Throwable error) {
				Tools.toastStr(C1_PinagjiaStoreShopListActivity.this, getString(R.string.exception_connect_faile));
				if(parFlag == 1){//undo the page increment
					pageNum--;
				}	
            	new CompleteTask().execute();
				dialog.dismiss();
			}
		});
    }

    /**
     * Each element is either the END marker, which sets isEnd and adds no row, or a review; a
     * review that fails to parse is skipped while the rest are still added. A null array adds
     * nothing.
     */
    public void  getStoreShopListInfoFromJason(JSONArray jsonArr){
        if(null != jsonArr ) {
            for (int i = 0; i < jsonArr.length(); i++) {
                JSONObject jtmp = (JSONObject) jsonArr.opt(i);
                if(jtmp.has("END")){
                	isEnd = true;
                }else{
	                try {
	                	PingjiaModel pingjiaModel = PingjiaModel.getPingjiaInfoFromJson(jtmp,this);
	                    ssCells.add(pingjiaModel);
	                } catch (JSONException e) {
	                    e.printStackTrace();
	                }
                }
            }
        }
    }

    public void getStoreShopListCells(JSONArray jsonArr) {
        // Clearing in place keeps the adapter bound to the same list; on refresh the old rows are
        // dropped before page 1 is added.
        ssCells.clear();
        getStoreShopListInfoFromJason(jsonArr);
    }

    public void getMoreStoreShopListCells(JSONArray jsonArr) {
        getStoreShopListInfoFromJason(jsonArr);
    }	

	
	@Override
	public void onClick(View v) {
		Intent i;
		switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.tv_addpingjia://添加评价
				i = new Intent();
				i.setClass(this, C3_PinagjiaStoreShopActivity.class);
				// Only the store id is passed, so the add screen starts from its own default
				// rating.
				i.putExtra("comid", comid);
				startActivity(i);
				break;
			default:
				break;		
		}
	
	}

	    /**
	     * Fades an image in the first time its URI loads; later loads of the same URI, even in
	     * another instance of this screen, appear without animation until the list is cleared on
	     * back.
	     */
	    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

	        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

	        @Override
	        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
	            if (loadedImage != null) {
	                ImageView imageView = (ImageView) view;
	                boolean firstDisplay = !displayedImages.contains(imageUri);
	                if (firstDisplay) {
	                    // The fade lasts 500 milliseconds.
	                    FadeInBitmapDisplayer.animate(imageView, 500);
	                    displayedImages.add(imageUri);
	                }
	            }
	        }
    	} 
}
