/*
 * Searches shops by a typed keyword in a pull-to-refresh list and opens B3_StoreShopDetailActivity
 * for a tapped row. It matches the sale-shop search except that its signed request carries comtype
 * "1". A fresh search (keyboard send or Enter, search icon, pull-down) asks for page 1 and
 * replaces ssCells, and a pull-up asks for pageNum + 1 and appends. Replies pass through
 * requestVipList into getStoreShopListInfoFromJason and then loadComplete. pageNum is rolled back
 * whenever a pull-up fails, and isEnd stops pull-ups once a reply carries an END element.
 */
package com.rensavel.vip.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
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
import com.rensavel.vip.adapter.ItemForStoreShopListAdapter;
import com.rensavel.vip.model.StatusModel;
import com.rensavel.vip.model.StoreShopModel;
import com.rensavel.vip.template.Template;
import com.rensavel.vip.urltools.ParameterTools;
import com.rensavel.vip.util.ExceptionToastTools;
import com.rensavel.vip.util.JsonParseUtils;
import com.rensavel.vip.util.StringUtils;
import com.rensavel.vip.util.Tools;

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
 * 搜索券店商家列表
 * 
 */
public class B2_SearchStoreShopListActivity extends AbsListViewBaseActivity
        implements View.OnClickListener {

    /**
     * Adapter over ssCells; notified in loadComplete.
     */
    ItemForStoreShopListAdapter vipListAdapter;
    /**
     * Rows shown: emptied by each page-1 reply, appended to by later pages; its size travels with
     * each request.
     */
    List<StoreShopModel> ssCells = new ArrayList<StoreShopModel>();
    /**
     * Current page, starting at 1. A failed pull-up returns it to its previous value, so paging
     * resumes at the page that failed.
     */
    int pageNum = 1;
    /**
     * True after an END element arrives; from then on a pull-up only shows the no-more toast,
     * until a fresh search clears it.
     */
    boolean isEnd = false;
    ImageView iv_back,iv_search;
	EditText ev_keyword;
	/**
	 * Shared by every row so each image URI fades in only once.
	 */
	ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	
	/**
	 * Filters placed in every signature; sort starts at "1", the rest start empty.
	 */
	String cateid = "";
	String quid = "";
	String quanid = "";
	String paixuid = "1";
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
        // The layout must be in place before init looks up views.
        Template.initMe(this, R.layout.b2_searchshoplist_activity,
                this.getClass());
        init();

    }

    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    public void onResume() {
        super.onResume();

    }

    protected void onStart() {
        super.onStart();

    }

    protected void onStop() {
        super.onStop();

    }

    @Override
    public void onBackPressed() {
        // Clears the fade-in record so images animate again on the next visit.
        AnimateFirstDisplayListener.displayedImages.clear();
        super.onBackPressed();
    }

    public void init() {
		
		iv_back = (ImageView)findViewById(R.id.iv_back);
	    iv_search = (ImageView)findViewById(R.id.iv_search);
		ev_keyword = (EditText)findViewById(R.id.ev_keyword);
		
		iv_back.setOnClickListener(this);
		iv_search.setOnClickListener(this);
		iv_search.setVisibility(View.VISIBLE);
	   
		// Send or Enter resets paging and starts page 1; true marks the event handled.
		ev_keyword.setOnEditorActionListener(new EditText.OnEditorActionListener() {  
            @Override  
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {    
            	boolean result=false;
            	if(actionId == EditorInfo.IME_ACTION_SEND || (null != event && KeyEvent.KEYCODE_ENTER == event.getKeyCode()))  
                {
                	isEnd = false;
    				pageNum = 1;
    				goToGetStoreShopList(pageNum, 0);
           
                    result=true;  
                }
                return result;  
                  
            }  
        });  

        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // Both pull directions are handled: down for a fresh search, up for the next page.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // 下拉刷新
                        isEnd = false;
                        pageNum = 1;
                        goToGetStoreShopList(pageNum, 0);
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // 上拉加载更多
                        if (!isEnd) {
                            // Incremented first; requestVipList gives it back on any failure.
                            pageNum++;
                            goToGetStoreShopList(pageNum, 1);
                        } else {
                            Tools.toastStr(
                                    B2_SearchStoreShopListActivity.this, getString(R.string.nomore_tips));
                            // The gesture ends through CompleteTask, with no request made.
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

        mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // Example: position 3 maps to ssCells index 2, the third shop.
                int pos = position - 1;//下拉视图的问题index- 1
                
                Intent intent = new Intent();
                // Id, name and zhekou of the tapped shop go to the detail screen.
                intent.putExtra("comid", ssCells.get(pos).getId());
                intent.putExtra("companyname", ssCells.get(pos).getCompanyname());
                intent.putExtra("zhekou", ssCells.get(pos).getZhekou());
                intent.setClass(B2_SearchStoreShopListActivity.this, B3_StoreShopDetailActivity.class);
                startActivity(intent);
 
            }
        });
        
        vipListAdapter = new ItemForStoreShopListAdapter();
        // The adapter is built over ssCells with the shared loader, options and fade-in listener.
        vipListAdapter.initMe(this, ssCells, imageLoader, options,animateFirstListener);
        mPullRefreshListView.setAdapter(vipListAdapter);
    }

    public void loadCacheList() {
    }

    public void loadComplete() {
        // Refreshes rows from ssCells and then stops the refreshing indicator.
        vipListAdapter.notifyDataSetChanged();
        mPullRefreshListView.onRefreshComplete();
    }

	/**
	 * pullFlag 0 replaces the list and 1 appends to it. The trimmed text is URL-encoded and passed
	 * through StringUtils.replaceSymbol; blank input sends nothing.
	 */
	public void goToGetStoreShopList(int pageNum, int pullFlag) {

		String keyword = StringUtils.replaceSymbol(URLEncoder.encode(ev_keyword.getText().toString().trim()));
		
		if (TextUtils.isEmpty(keyword)) {
			Tools.toastStr(this, "请输入搜索条件");
			// a pull on the blank field gives back its page and ends
			if (pullFlag == 1)
				this.pageNum--;
			new CompleteTask().execute();
		} else {
			// Stored coordinates: latitude as y, longitude as x.
			String y = Tools.getValue(this, "latitude");
			String x = Tools.getValue(this, "longitude");
			// Each key pairs by position with a value; comtype "1" is what distinguishes this
			// search from the sale-shop one.
			String signStr = ParameterTools.getSign(new String[] { "kahao", "comtype", "cateid", "quid", "quanid", "paixuid", "x", "y", "page","key"},
					new String[] { Tools.getValue(this, "account"), "1", cateid, quid, quanid, paixuid, x, y, pageNum + "",keyword });

	        // Just the sign and act "user_shlist" go out as parameters.
	        RequestParams rp = ParameterTools.getRequestParams(new String[] { "sign", "act" }, new String[] { signStr, "user_shlist" });

			requestVipList("http://api.service.example", "/app_user.php", rp, pullFlag);
		}
	}

	/**
	 * Dispatches the reply by flag, replacing on 0 and appending on 1; every failure branch undoes
	 * a pull-up's page increment.
	 */
	public void requestVipList(String urlHead, String urlBody, RequestParams rp, final int flag) {
		requestNoDataBase(urlHead, urlBody, rp, flag,mHttpc,new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String str = new String(responseBody);
						Tools.log("-----responseBody " + str);
						try {
							JSONObject jObj = new JSONObject(str);
							StatusModel sm = null;
							// Without a status object, sm stays null and goes to ifError
							// unchanged.
							if (jObj.has("status")) {
								JSONObject jobjStatus = jObj.getJSONObject("status");
								sm = StatusModel.getStatusFromJson(jobjStatus, B2_SearchStoreShopListActivity.this);
							}
							if (!ExceptionToastTools.ifError(sm, B2_SearchStoreShopListActivity.this)) {

								// Absent data or user_shlist raises JSONException, handled below.
								JSONArray jsonArr = jObj.getJSONObject("data").getJSONArray("user_shlist");
								if (flag == 0) {
									getStoreShopListCells(jsonArr);

								} else if (1 == flag) {
									getMoreStoreShopListCells(jsonArr);

								}

							} else {
								// 请求失败数据的逻辑
								if (flag == 1) {
									pageNum--;
								}
							}
							// Reached after both a good and a rejected status, so the indicator
							// always stops here.
							loadComplete();// 数据处理完成后调用
						} catch (JSONException e) {
							e.printStackTrace();
							// Parse failure: a pull-up's page is returned, then CompleteTask runs.
							if (flag == 1) {
								pageNum--;
							}
							new CompleteTask().execute();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						// Connection failure: toast, roll back a pull-up's page, then
						// CompleteTask.
						Tools.toastStr(B2_SearchStoreShopListActivity.this, getString(R.string.exception_connect_faile));
						// 请求失败处理
						if (flag == 1) {
							pageNum--;
						}
						new CompleteTask().execute();

					}
				},ssCells.size());
	}

	/**
	 * Adds one StoreShopModel per element; an END element only sets isEnd and parsing continues.
	 * Nothing happens for a null array.
	 */
	public void getStoreShopListInfoFromJason(JSONArray jsonArr) {
		if (jsonArr != null) {
			int jsonArrLength = jsonArr.length();
			for (int i = 0; i < jsonArrLength; i++) {
				JSONObject json = (JSONObject) jsonArr.opt(i);
				if (json.has("END")) {
					isEnd = true;
				} else {

					StoreShopModel vi = JsonParseUtils.parseStoreShopListInfo(json,this);
					ssCells.add(vi);

				}
			}

			// The check is on the whole list, so the no-data view appears only when no shop has
			// been loaded at all; an appended empty page after earlier shops removes it.
			if (ssCells.size() == 0) {
				Tools.log("-------:" + ssCells.size());
				// 没有数据时显示提示视图
				removeNoDataDefalt();
				addNoDataViewDefalt("没有搜索到相关商家......");
				return;
			}
			removeNoDataDefalt();
			return;
		}
	}

	/**
	 * 下拉刷新解析的数据data数组
	 */
	public void getStoreShopListCells(JSONArray jsonArr) {
		// Emptied first so a page-1 reply replaces the old rows.
		ssCells.clear();
		getStoreShopListInfoFromJason(jsonArr);
	}

	/**
	 * 上拉刷新解析的数据data数组
	 */
	public void getMoreStoreShopListCells(JSONArray jsonArr) {
		getStoreShopListInfoFromJason(jsonArr);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_search:
			if (!TextUtils.isEmpty(ev_keyword.getText().toString().trim())) {
				// Triggers the list's refresh state, letting the registered refresh listener run
				// the search.
				mPullRefreshListView.setRefreshing(false);
			} else {

				Tools.toastStr(this, "请输入搜索条件");

			}
			break;

		}
	}
	

    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Static record of URIs already faded in, kept across screen instances until back is
         * pressed.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // A non-null bitmap fades in over 500 ms the first time its URI is seen; repeat
                // loads get no fade here.
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }
}
