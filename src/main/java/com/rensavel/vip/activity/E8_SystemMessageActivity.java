/*
 * Shows a paged list of system messages that the user can pull down to reload or pull up to
 * extend, and opens a target screen when an item is tapped. Pull gestures call
 * goToGetSystemMessageList with a page number and a flag (0 replaces the list, 1 appends). That
 * builds signed parameters and hands them to requestVipList. The response handler parses the JSON
 * into ssCells, the list also given to the adapter, and then refreshes the view. The newest
 * message id is saved in stored values so other code can compare it against later results.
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
import com.rensavel.vip.adapter.ItemForSystemMessageListAdapter;
import com.rensavel.vip.dialog.IFavoriteCharacterDialogListener;
import com.rensavel.vip.model.StatusModel;
import com.rensavel.vip.model.SystemMessageModel;
import com.rensavel.vip.template.Template;
import com.rensavel.vip.urltools.ParameterTools;
import com.rensavel.vip.util.ExceptionToastTools;
import com.rensavel.vip.util.JsonParseUtils;
import com.rensavel.vip.util.Tools;

import eu.inmite.android.lib.dialogs.ISimpleDialogCancelListener;
import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class E8_SystemMessageActivity extends AbsListViewBaseActivity implements View.OnClickListener,ISimpleDialogListener,IFavoriteCharacterDialogListener,ISimpleDialogCancelListener{

	/**
	 * Title bar views, looked up in init after Template.initMe has set the layout.
	 */
	TextView top_title;
	ImageView iv_back,iv_search,iv_location;

	ItemForSystemMessageListAdapter messageListAdapter;

	/**
	 * Last page requested. Pull-up raises it before the request, and a failed append lowers it
	 * again so the next pull-up asks for the same page.
	 */
	int pageNum = 1;

	/**
	 * Set when a response item carries an "END" key. Pull-up then stops requesting, and pull-down
	 * clears it.
	 */
	boolean isEnd = false;
	
	ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    /**
     * Backing list for the adapter. It is cleared and refilled in place, so it must stay the same
     * object that init passes to the adapter.
     */
    List<SystemMessageModel> ssCells = new ArrayList<SystemMessageModel>();
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 初始化顶部模板，按需使用
		Template.initMe(this, R.layout.m1_community_activity,this.getClass());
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
		super.onStop();
	}

	public void onBackPressed() {
		// Clears the static record of faded-in image URIs, so images fade in again the next time
		// this screen opens.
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

		top_title.setText(getString(R.string.e8_topbar_title_text));
		iv_search.setVisibility(View.GONE);
		iv_location.setVisibility(View.GONE);



        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // BOTH enables both gestures: pull-down from the top for onPullDownToRefresh and pull-up
        // from the bottom for onPullUpToRefresh.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        isEnd = false;
                        pageNum = 1;

                        goToGetSystemMessageList(pageNum, 0);
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        if (!isEnd) {
                            pageNum++;
                            goToGetSystemMessageList(pageNum, 1);
                        } else {
                            // With no more pages, no request is made, but the refresh state still
                            // has to be ended.
                            Tools.toastStr(E8_SystemMessageActivity.this,getString(R.string.nomore_tips));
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
                        // The code treats the view position as one past the ssCells index, so a
                        // tap at position 3 reads ssCells.get(2).
                        position = position -1;
                        if(!TextUtils.isEmpty(ssCells.get(position).getUrl())){
                        	String type = ssCells.get(position).getUtype();
                        	Intent intent = new Intent();
                        	// The utype value picks the destination, and the item's url field
                        	// supplies the payload. Types 1 and 2 open web views under different
                        	// extra keys, type 3 passes it as a theme id, and type 4 as a post id.
                        	// Any other type returns without navigating.
                        	if("1".equals(type)){
                        		intent.putExtra("index", "100");
                        		intent.putExtra("fullurl", ssCells.get(position).getUrl());
                        		intent.setClass(E8_SystemMessageActivity.this, WebViewActivity.class);
                        	}else if("2".equals(type)){
                        		intent.putExtra("index", "100");
                        		intent.putExtra("url", ssCells.get(position).getUrl());
                        		
                        		Tools.log("-------url:"+ssCells.get(position).getUrl());
                        		
                        		intent.setClass(E8_SystemMessageActivity.this, L1_WebViewActivity.class);
                        	}else if("3".equals(type)){
                        		intent.putExtra("themeid",ssCells.get(position).getUrl());
                				intent.putExtra("theme_newnotenum", "");
                				intent.setClass(E8_SystemMessageActivity.this, M2_shequMainActivity.class);
                        	}else if("4".equals(type)){
                        		intent.putExtra("tiezi_id",ssCells.get(position).getUrl());
                				intent.setClass(E8_SystemMessageActivity.this, M5_tieziDetailActivity.class);
                        	}else{
                        		return;
                        	}
                			startActivity(intent);
						}
                    }
                });
        messageListAdapter = new ItemForSystemMessageListAdapter();
        // The adapter receives the same ssCells list and the image loader settings, including the
        // fade-in listener above.
        messageListAdapter.initMe(this, ssCells, imageLoader, options, animateFirstListener);
        mPullRefreshListView.setAdapter(messageListAdapter);
        // Starts a refresh without scrolling the header into view. This is the first load, and it
        // goes through the pull-down handler for page 1.
        mPullRefreshListView.setRefreshing(false);
    }

    /**
     * Redraws the rows from ssCells and ends the pull-to-refresh animation. It runs after every
     * successfully parsed response, including one whose status reports an error.
     */
    public void loadComplete() {
        messageListAdapter.notifyDataSetChanged();
        mPullRefreshListView.onRefreshComplete();

    }


    /**
     * Signs the account number, page number and session together. It then sends the signature, the
     * fixed action name "user_sysmsg" and the session. The flag is passed through unchanged to the
     * response handler.
     */
    public void goToGetSystemMessageList(int pageNum, int flag){
        String signStr = ParameterTools.getSign(new String[] { "kahao","page", "session"},
                new String[] { Tools.getValue(this, "account"), pageNum + "", Tools.getValue(this,"session")});
        RequestParams rp = ParameterTools.getRequestParams(new String[] {"sign", "act","session" }, new String[] {signStr, "user_sysmsg",Tools.getValue(this, "session")});

        requestVipList("http://server.example", "/app_user.php", rp, flag);
    }

    public void requestVipList(String urlHead, String urlBody, RequestParams rp,int flag) {
        dialog.setCancelable(true);
        // firstLoad is inverted after the first show, so the progress dialog appears only for the
        // first request.
        if (firstLoad) {
            dialog.show();
            firstLoad = !firstLoad;
        }
        requestNoDataBase(urlHead, urlBody, rp, flag, mHttpc, new AsyncHttpResponseHandler() {


            @Override
            public void onSuccess(int statusCode, Header[] headers,
			byte[] responseBody) {
                String jsonStr = new String(responseBody);
                Tools.log("-----responseBody "+ jsonStr);
                try {
                    JSONObject jObj = new JSONObject(jsonStr);
                    StatusModel sm = null;
                    // If the response has no "status" object, sm stays null and is passed to
                    // ifError as null.
                    if (jObj.has("status")) {
                        JSONObject statusObj = jObj.getJSONObject("status");
                        sm = StatusModel.getStatusFromJson(statusObj,
                                E8_SystemMessageActivity.this);
                    }

                    if (ExceptionToastTools.ifError(sm,E8_SystemMessageActivity.this)) {
                        // Undoes the pull-up increment so the failed page can be requested again.
                        // A flag-0 request always resets to page 1 anyway.
                        if (flag == 1) {
                            pageNum--;
                        }
                    } else {
                        JSONObject messageObj = jObj.getJSONObject("data");

                        JSONArray systemMessageJson = messageObj.getJSONArray("user_sysmsg");
                        if (flag == 0) {
                            // Flag 0 clears ssCells before parsing, while flag 1 keeps the
                            // existing rows and appends.
                            getSystemMessageCells(systemMessageJson);
                        } else if (1 == flag) {
                            getMoreSystemMessageCells(systemMessageJson);
                        }
                   
                    }
                    loadComplete();
                } catch (JSONException e) {


                    e.printStackTrace();
                    // A malformed response skips loadComplete, so the adapter is not notified.
                    if (flag == 1) {
                        pageNum--;
                    }
                    new CompleteTask().execute();
                } finally {
                    // Dismisses the dialog whether parsing succeeded or threw.
                    dialog.dismiss();
                }
            }

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
                // Network failure follows the same rollback as a parse error, plus a
                // connection-error toast.
                Tools.toastStr(E8_SystemMessageActivity.this,getString(R.string.exception_connect_faile));
                if (flag == 1) {
                    pageNum--;
                }

                new CompleteTask().execute();
                dialog.dismiss();
				
			}
        },ssCells.size());
    }

    
    /**
     * Appends each parsed item to ssCells and skips any item with an "END" marker, which also sets
     * isEnd. It then records the first item's id as the message version and shows or removes the
     * empty-list placeholder. A null array changes nothing.
     */
    public void getSystemMessageListInfoFromJason(JSONArray jsonArr) {
        if (jsonArr != null) {
            int length = jsonArr.length();
            for (int i = 0; i < length; i++) {
                JSONObject json = (JSONObject) jsonArr.opt(i);
                if (json.has("END")) {
                    Tools.log("-----end:");
                    isEnd = true;
                    continue;
                }

                // Each JSON object is turned into a SystemMessageModel by JsonParseUtils with the
                // "MAIN_NOTE" tag.
                SystemMessageModel model = JsonParseUtils.parseSystemDataListInfo(json, E8_SystemMessageActivity.this, "MAIN_NOTE");
                ssCells.add(model);
            }
            if(ssCells.size()>0){
            	// A stored version counts as usable only if it is non-empty and not the text
            	// "null".
            	if(!TextUtils.isEmpty(Tools.getValue(this, "systemmessage_ver")) &&!"null".equals(Tools.getValue(this, "systemmessage_ver"))){
            		// Ids are compared as numbers, and only the first item in ssCells is checked.
            		// With a stored "12" and a first id "15", the code stores "15" and sets
            		// hasNewSysMessage to "0". With a first id of "10", both values are left as
            		// they are.
            		if(Double.parseDouble(ssCells.get(0).getId()) >= Double.parseDouble(Tools.getValue(this, "systemmessage_ver"))){
            			Tools.setValue(this, "systemmessage_ver", ssCells.get(0).getId());
            			Tools.setValue(this, "hasNewSysMessage", "0");
            		}
            		Tools.log("-----------------::q "+Tools.getValue(this, "systemmessage_ver"));

            	}else{

            		// With no usable stored version, the first id is saved without touching
            		// hasNewSysMessage.
            		Tools.setValue(this, "systemmessage_ver", ssCells.get(0).getId());

            		Tools.log("-----------------::"+Tools.getValue(this, "systemmessage_ver"));
            	}
            	
            }
            	
            if (ssCells.size() == 0) {
            	Tools.log("-------:"+ssCells.size());
                // The old placeholder is removed before a new one is added, so repeated empty
                // results show only one.
                removeNoDataDefalt();
                addNoDataViewDefalt("这里现在啥都没有......");
            } else {
                removeNoDataDefalt();
            }
        }
    }
    /**
     * Used for pull-down results: drops all current rows, then parses the new page.
     */
    public void getSystemMessageCells(JSONArray jsonArr) {
        ssCells.clear();
        getSystemMessageListInfoFromJason(jsonArr);
    }

    /**
     * Used for pull-up results: parses onto the end of the existing rows.
     */
    public void getMoreSystemMessageCells(JSONArray jsonArr) {
        getSystemMessageListInfoFromJason(jsonArr);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            // Opens the store search screen. The search icon is hidden in init.
            case R.id.iv_search:
                Template.goToActivity(this, B2_SearchStoreShopListActivity.class);
                break;
            default:
                break;
        }
    }

    /**
     * Fades each image in for 500 ms, but only the first time its URI finishes loading. Later
     * loads of the same URI are shown without the animation.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so the record is shared by all instances of this screen and by
		 * the loader threads. It grows until onBackPressed clears it.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A null bitmap means nothing was loaded, so the URI is not recorded and can still
			// fade in on a later load.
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
 	 * The dialog callbacks below pass straight through to the base activity's handling.
 	 */
 	@Override
	public void onListItemSelected(String tag, int index) {
		super.onListItemSelected(tag, index);
	}

	@Override
	public void onCancelled(int id) {
		super.onCancelled(id);
	}

	@Override
	public void onPositiveButtonClicked(int requestCode) {
		super.onPositiveButtonClicked(requestCode);
	}

	@Override
	public void onNegativeButtonClicked(int requestCode) {
		super.onNegativeButtonClicked(requestCode);
	}

}
