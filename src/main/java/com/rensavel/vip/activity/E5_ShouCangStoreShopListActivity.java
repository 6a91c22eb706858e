/*
 * Shows the signed-in user's favourited stores in a pull-to-refresh list with paging. Pulling down
 * resets to page 1 and replaces the list. Pulling up asks for the next page and appends to it
 * until the server marks the end. Each request is signed in goToGetStoreShopList and sent by
 * requestVipList, whose handler parses the "user_shoucang" array into ssCells, the list the
 * adapter shares, and then refreshes the view. Tapping a row opens the store's detail screen with
 * its id, company name and zhekou value, and images fade in only the first time each URL is shown
 * until the user presses back.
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
import com.loopj.android.http.FileAsyncHttpResponseHandler;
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
import com.rensavel.vip.util.Tools;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class E5_ShouCangStoreShopListActivity extends AbsListViewBaseActivity
        implements View.OnClickListener {
    TextView top_title;

    ImageView iv_back;
    ImageView iv_search;

    ImageView iv_location;

    ItemForStoreShopListAdapter vipListAdapter;

    /**
     * Backing list handed to the adapter in init; it is cleared or appended in place and never
     * replaced, so the adapter always sees the same data object.
     */
    List<StoreShopModel> ssCells = new ArrayList<StoreShopModel>();

    /**
     * Last page requested. It is raised before a pull-up request and lowered again if that request
     * fails, so the next pull-up retries the same page; for example, at page 2 a failed pull-up
     * goes to 3 and back to 2.
     */
    int pageNum = 1;
    /**
     * Set once the server sends an element carrying an "END" key. While true, pull-up only shows a
     * toast and ends the refresh; only pull-down resets it.
     */
    boolean isEnd = false;

    ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();




    /**
     * Store id from the launching intent; it stays "" when the extra is absent or empty.
     */
    String comid = "";

    @Override
    public void queryDataFromDB(int sort) {
        super.queryDataFromDB(sort);
    }

    boolean queryData(String condition, int pageNum, int dbsort) {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Template.initMe(this, R.layout.e5_shoucangstoreshoplist_activity,
                getClass());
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

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // The set of displayed URIs is static, so clearing it here makes images fade in again the
        // next time the list is opened.
        AnimateFirstDisplayListener.displayedImages.clear();
        super.onBackPressed();
    }

    void getValues() {
        String temp = getIntent().getStringExtra("comid");
        if (!TextUtils.isEmpty(temp)) {
            comid = temp;
        }

    }

    public void init() {
        top_title = (TextView) findViewById(R.id.top_title);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_search = (ImageView) findViewById(R.id.iv_search);
        iv_location = (ImageView) this.findViewById(R.id.iv_location);
        iv_back.setOnClickListener(this);
        iv_search.setOnClickListener(this);
        iv_location.setOnClickListener(this);

        top_title.setText(getString(R.string.e5_topbar_title_text));


        iv_search.setVisibility(View.GONE);
        iv_location.setVisibility(View.GONE);
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // BOTH enables pull-down refresh and pull-up paging on the same list.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {

                        // Pull-down starts over: clearing isEnd lets paging resume, and page 1
                        // with flag 0 makes the response handler replace ssCells.
                        isEnd = false;
                        pageNum = 1;
                        goToGetStoreShopList(pageNum, 0);
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {

                        if (!isEnd) {
                            pageNum++;
                            goToGetStoreShopList(pageNum, 1);
                        } else {
                            Tools.toastStr(E5_ShouCangStoreShopListActivity.this, getString(R.string.nomore_tips));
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
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // the list's first row is the pull-to-refresh header
                int index = position - 1;
                // Because the header is counted, the first store arrives as position 1 and is read
                // from ssCells index 0; the extras below are what the detail screen receives.
                Intent intent = new Intent();
                intent.putExtra("comid",
                        ssCells.get(index).getId());
                intent.putExtra("companyname",
                        ssCells.get(index).getCompanyname());
                intent.putExtra("zhekou",
                        ssCells.get(index).getZhekou());
                intent.setClass(
                        E5_ShouCangStoreShopListActivity.this,
                        B3_StoreShopDetailActivity.class);
                startActivity(intent);

            }
        });

        vipListAdapter = new ItemForStoreShopListAdapter();
        // The adapter gets the same ssCells list, along with the image loader and options from the
        // base activity, so changes to ssCells appear after notifyDataSetChanged.
        vipListAdapter.initMe(this, ssCells, imageLoader, options,
                animateFirstListener);
        mPullRefreshListView.setAdapter(vipListAdapter);

        // Puts the list into its refreshing state without scrolling; init makes no other request,
        // so this is what leads the refresh listener to load the first page.
        mPullRefreshListView.setRefreshing(false);
    }

    public void loadCacheList() {

    }

    /**
     * Pushes the updated ssCells to the list before ending the refresh indicator; it is called
     * after a successful response has been parsed.
     */
    public void loadComplete() {

        vipListAdapter.notifyDataSetChanged();
        mPullRefreshListView.onRefreshComplete();
    }

    public void goToGetStoreShopList(int pageNum, int pullFlag) {
        // Coordinates come from stored values; longitude is signed as "x" and latitude as "y".
        String latitude = Tools.getValue(this, "latitude");
        String longitude = Tools.getValue(this, "longitude");

        // The signature covers account, page, coordinates and session, while the request itself
        // carries sign, the action "user_shoucang" and session.
        String signStr = ParameterTools.getSign(new String[]{"kahao", "page", "x", "y", "session"},
                new String[]{Tools.getValue(this, "account"), "" + pageNum, longitude, latitude, Tools.getSession(this)});

        RequestParams rp = ParameterTools.getRequestParams(new String[]{"sign", "act", "session"},
                new String[]{signStr, "user_shoucang", Tools.getSession(this)});

        requestVipList("https://shop-api.example", "/app_user.php", rp, pullFlag);
    }

    public void requestVipList(String urlHead, String urlBody,
                               RequestParams rp, final int flag) {

        // The loading dialog is shown only for the first request of this screen; flipping
        // firstLoad leaves later refreshes to the list's own indicator.
        dialog.setCancelable(true);
        if (firstLoad) {
            dialog.show();
            firstLoad = !firstLoad;
        }

        requestNoDataBase(urlHead, urlBody, rp, flag, mHttpc,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          final byte[] responseBody) {
                        String jsonStr = new String(responseBody);
                        Tools.log("-----responseBody " + jsonStr);
                        StatusModel sm = null;
                        try {
                            JSONObject jObj = new JSONObject(jsonStr);
                            if (jObj.has("status")) {
                                sm = StatusModel.getStatusFromJson(
                                        jObj.getJSONObject("status"),
                                        E5_ShouCangStoreShopListActivity.this);
                            }
                            if (!ExceptionToastTools.ifError(sm,
                                    E5_ShouCangStoreShopListActivity.this)) {
                                JSONObject data_jObj = jObj
                                        .getJSONObject("data");

                                JSONArray jsonArr = data_jObj
                                        .getJSONArray("user_shoucang");

                                // Flag 0 (pull-down) replaces the list and flag 1 (pull-up)
                                // appends to it; any other value parses nothing.
                                if (flag == 0) {
                                    getStoreShopListCells(jsonArr);
                                } else if (1 == flag) {
                                    getMoreStoreShopListCells(jsonArr);
                                }
                            } else {
                                // When the status reports an error, a pull-up's page number is
                                // rolled back so that a later pull-up asks for the same page
                                // again.
                                if (flag == 1) {
                                    pageNum--;
                                }
                            }
                            loadComplete();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (flag == 1) {
                                pageNum--;
                            }
                            new CompleteTask().execute();
                        } finally {
                            // The dialog is dismissed whether the response parsed or not.
                            dialog.dismiss();
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                          Throwable error) {
                        Tools.toastStr(
                                E5_ShouCangStoreShopListActivity.this,
                                getString(R.string.exception_connect_faile));
                        // On a network failure the pull-up page is rolled back, just as on a
                        // server error.
                        if (flag == 1) {
                            pageNum--;
                        }
                        new CompleteTask().execute();
                        dialog.dismiss();
                    }
                }, ssCells.size());

    }

    /**
     * Appends one StoreShopModel per array element, skipping elements that carry "END", which set
     * isEnd instead. Afterwards an empty ssCells shows the no-data placeholder and a non-empty one
     * removes it; a null array changes nothing, placeholder included.
     */
    public void getStoreShopListInfoFromJason(JSONArray jsonArr) {
        if (jsonArr != null) {
            JSONObject json;

            for (int i = 0, len = jsonArr.length(); i < len; i++) {
                json = (JSONObject) jsonArr.opt(i);
                if (json.has("END")) {
                    isEnd = true;
                    continue;
                }
                StoreShopModel storeShop = JsonParseUtils.parseStoreShopListInfo(
                        json, this);
                ssCells.add(storeShop);
            }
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
        // Clearing before parsing makes a pull-down replace the list rather than extend it.
        ssCells.clear();
        getStoreShopListInfoFromJason(jsonArr);
    }

    public void getMoreStoreShopListCells(JSONArray jsonArr) {
        getStoreShopListInfoFromJason(jsonArr);
    }

    void downloadFile(String url, File file) {
        // Posts to url and streams the response into file; both callbacks are empty, so the
        // outcome is not acted on.
        mHttpc.post(url, new FileAsyncHttpResponseHandler(file) {

            @Override
            public void onSuccess(int arg0, Header[] arg1, File arg2) {

            }

            @Override
            public void onFailure(int arg0, Header[] arg1, Throwable arg2,
                                  File arg3) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow acts here; search and location are hidden in init.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Fades each image in over 500 ms the first time its URI finishes loading; later loads of the
     * same URI, for example when rows are reused, appear without animation.
     */
    private static class AnimateFirstDisplayListener extends
            SimpleImageLoadingListener {

        /**
         * Static, so it is shared by every instance; the synchronized wrapper serializes the
         * contains and add calls.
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

}
