/*
 * Base class for pull-to-refresh list or scroll screens. A subclass assigns mPullRefreshListView,
 * or sv_scroll together with the two containers, and this class works with whichever is set.
 * onCreate builds the progress dialog and the no-data view, and every onResume re-attaches a
 * PauseOnScrollListener using the two pause flags, which survive state save and restore. request
 * and requestNoDataBase post only when the network is live. Otherwise request falls back to
 * queryDataFromDB, while requestNoDataBase shows the no-data view for an empty list and ends the
 * refresh animation through CompleteTask.
 */
package com.rensavel.vip.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.rensavel.vip.R;
import com.rensavel.vip.StaticValues;
import com.rensavel.vip.util.Tools;
import com.rensavel.vip.view.MyProgressDialog;

public class AbsListViewBaseActivity extends BaseActivity {

	protected static final String STATE_PAUSE_ON_SCROLL = "STATE_PAUSE_ON_SCROLL";
	protected static final String STATE_PAUSE_ON_FLING = "STATE_PAUSE_ON_FLING";

	/**
	 * These defaults let images keep loading during a slow scroll but pause them during a fling.
	 * onRestoreInstanceState uses the same values as fallbacks.
	 */
	protected boolean pauseOnScroll = false;
	protected boolean pauseOnFling = true;
	
	protected PullToRefreshListView mPullRefreshListView;
	protected PullToRefreshScrollView sv_scroll;
	protected LinearLayout ll_scroll_container,ll_content_container;
	MyProgressDialog dialog;
	/**
	 * One inflated instance serves both the list-header path and the scroll-container path.
	 * Because an Android view can have only one parent, each add is preceded by a remove.
	 */
	RelativeLayout noDataView;
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		pauseOnScroll = savedInstanceState.getBoolean(STATE_PAUSE_ON_SCROLL, false);
		pauseOnFling = savedInstanceState.getBoolean(STATE_PAUSE_ON_FLING, true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dialog = new MyProgressDialog(this);
		noDataView = (RelativeLayout) RelativeLayout.inflate(this, R.layout.no_data_layout, null);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		applyScrollListener();

	}

	/**
	 * This runs on every resume, so the listener picks up flags restored after a recreate. It does
	 * nothing if the subclass has not set the list by then.
	 */
	private void applyScrollListener() {
		if(mPullRefreshListView!=null)mPullRefreshListView.setOnScrollListener(new PauseOnScrollListener(imageLoader, pauseOnScroll, pauseOnFling));
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(STATE_PAUSE_ON_SCROLL, pauseOnScroll);
		outState.putBoolean(STATE_PAUSE_ON_FLING, pauseOnFling);
	}
	void addNoDataView(View v){
		if(mPullRefreshListView!=null)mPullRefreshListView.getRefreshableView().addHeaderView(v);
	}
	void removeNoDataView(View v){
		if(mPullRefreshListView!=null)mPullRefreshListView.getRefreshableView().removeHeaderView(v);
	}
	/**
	 * Removing before adding keeps repeated calls from stacking duplicate headers, and the header
	 * is added as non-selectable. Its height is the screen height minus 50dp: with screenH 1920
	 * and dip2px returning 150, it is 1770 px.
	 */
	void addNoDataViewDefalt(String tips){
		if(mPullRefreshListView!=null){
			mPullRefreshListView.getRefreshableView().removeHeaderView(noDataView);
			mPullRefreshListView.getRefreshableView().addHeaderView(noDataView, null, false);
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (StaticValues.screenH-Tools.dip2px(this, 50.0f)));
			noDataView.setLayoutParams(lp);
			((TextView)noDataView.findViewById(R.id.tv_tips)).setText(tips);
		}
		// Both containers must be set for this path. The real content is hidden and the no-data
		// view is appended last in the scroll container.
		if(ll_scroll_container!=null && ll_content_container!=null){
			ll_content_container.setVisibility(View.GONE);
			ll_scroll_container.removeView(noDataView);
			ll_scroll_container.addView(noDataView);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (StaticValues.screenH-Tools.dip2px(this, 50.0f)));
			noDataView.setLayoutParams(lp);
			((TextView)noDataView.findViewById(R.id.tv_tips)).setText(tips);
		}
	}
	/**
	 * Undoes addNoDataViewDefalt for whichever path is set, and shows the content container again.
	 */
	void removeNoDataDefalt(){
		if(mPullRefreshListView!=null)mPullRefreshListView.getRefreshableView().removeHeaderView(noDataView);
		if(ll_scroll_container!=null && ll_content_container!=null){
			ll_scroll_container.removeView(noDataView);
			ll_content_container.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Sleeps 500 ms off the UI thread, then ends the refresh animation of whichever
	 * pull-to-refresh view is set, back on the UI thread.
	 */
	class CompleteTask extends AsyncTask<Void, Void, String[]>{
		@Override
		protected String[] doInBackground(Void... params) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
			return null;
		}
		@Override
		protected void onPostExecute(String[] result) {
			if(mPullRefreshListView!=null)mPullRefreshListView.onRefreshComplete();
			if(sv_scroll!=null)sv_scroll.onRefreshComplete();
			super.onPostExecute(result); 
		}
	}
	
	/**
	 * flag is used only when offline, where it is passed to queryDataFromDB.
	 */
	public void request(String urlHead, String urlBody,RequestParams rp,int flag,AsyncHttpClient mHttpc,AsyncHttpResponseHandler arh) {
		Tools.log("----parent request:");
		if(Tools.NetIsLive(this)){
			String url = urlHead + urlBody;
			mHttpc.post(url, rp, arh);
		}else{
			Tools.log("----parent request:no connect");
			queryDataFromDB(flag);
		}
	}
	public void requestNoDataBase(String urlHead, String urlBody,RequestParams rp,int flag,AsyncHttpClient mHttpc,AsyncHttpResponseHandler arh,int listSize) {
		Tools.log("----parent request:");
		if(Tools.NetIsLive(this)){
			String url = urlHead + urlBody;
			mHttpc.post(url, rp, arh);
		}else{
			Tools.log("----parent request:no connect");
			// The no-data view appears only when listSize is below 1, so items already on screen
			// stay visible when offline.
			if(listSize<1){
				addNoDataViewDefalt("亲,请检查网络设置~");
			}
			if(dialog!=null)dialog.dismiss();
			new CompleteTask().execute();
		}
	}
	/**
	 * The base body is empty, so an offline request from a subclass that does not override this
	 * gets no response at all.
	 */
	public void queryDataFromDB(int flag){
		
	}
}
