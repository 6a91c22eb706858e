/*
 * Shows a paged, pull-to-refresh list of discount shops that the user can filter by category, by
 * area and by sort order. On creation it reads the category and area trees from the local database
 * into the shared StaticValues lists, builds the three filter panels from them, and wires the list
 * to an adapter that shares the ssCells list. A pull-down or any filter choice resets paging and
 * asks for page 1, which replaces the list. A pull-up asks for the next page, which is appended.
 * Each response is parsed into ssCells, where an item carrying an "END" key marks the last page,
 * and a failed next-page request rolls pageNum back.
 */
package com.rensavel.vip.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.rensavel.vip.R;
import com.rensavel.vip.StaticValues;
import com.rensavel.vip.adapter.ItemForStoreShopListAdapter;
import com.rensavel.vip.dao.CateInfo;
import com.rensavel.vip.dao.CityInfo;
import com.rensavel.vip.expandTabView.ExpandTabView;
import com.rensavel.vip.expandTabView.ViewCate;
import com.rensavel.vip.expandTabView.ViewMiddle;
import com.rensavel.vip.expandTabView.ViewRight;
import com.rensavel.vip.model.StatusModel;
import com.rensavel.vip.model.StoreShopModel;
import com.rensavel.vip.template.Template;
import com.rensavel.vip.urltools.ParameterTools;
import com.rensavel.vip.util.DBService;
import com.rensavel.vip.util.ExceptionToastTools;
import com.rensavel.vip.util.JsonParseUtils;
import com.rensavel.vip.util.Tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *折扣店铺列表activity 
 *
 */
public class B1_SaleShopListActivity extends  AbsListViewBaseActivity  implements View.OnClickListener{
	TextView top_title;
	ImageView iv_back,iv_search,iv_location;
	ItemForStoreShopListAdapter vipListAdapter;
	/**
	 * The adapter is handed this same list instance in init, so the list is cleared or appended in
	 * place and then notifyDataSetChanged is called, instead of the list being replaced.
	 */
	List<StoreShopModel> ssCells=new ArrayList<StoreShopModel>();
	/**
	 * Page last asked for. A pull-up raises it before the request, and any failure on that request
	 * lowers it again, so the next pull-up asks for the same page.
	 */
	int pageNum=1;
	/**
	 * Set once a response contains an "END" item. While true, pull-ups make no request. Every
	 * reset clears it.
	 */
	boolean isEnd=false;
	ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	@Override
	public void queryDataFromDB(int flag) {
		super.queryDataFromDB(flag);
	}
	boolean queryData(String ac, int pageNum, int numPerPage) {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getTypeList must run before init, because init builds the filter panels from the
		// StaticValues lists that getTypeList fills. cityid starts as the saved current city, so
		// the first request is limited to that city.
		Template.initMe(this,R.layout.b1_shoplist_activity,this.getClass());
		cityid=Tools.getValue(this,"currentCity");
		getTypeList();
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
		// The set of shown image URIs is static, so clearing it here lets images fade in again the
		// next time this screen opens.
		AnimateFirstDisplayListener.displayedImages.clear();
		super.onBackPressed();
	}
	/** 
	 * 获得分类
	 */
	void getTypeList() {
		// cGroups and cCateGroups are only appended to below, so they must be emptied first or a
		// second visit would add duplicate child groups.
		StaticValues.fGroups.clear();
		StaticValues.cGroups.clear();
		StaticValues.fCateGroups.clear();
		StaticValues.cCateGroups.clear();
		String pid=Tools.getValue(this,"currentCity");
		// Top-level areas are the level-0 rows whose pid is the current city id, kept in the
		// stored paixu order.
		List<CityInfo> cityF=DBService.getInstance(this).getmDaoSession().getCityInfoDao().queryRaw(" where level=? and pid=? order by  paixu asc", "0",pid);
		Tools.log("-------------------cityF:size  "+cityF.size());
		StaticValues.fGroups=new ArrayList<CityInfo>(cityF);
		for (CityInfo cityInfo : cityF) {
			// Children are added in the same order as their parents, so entry i of cGroups holds
			// the level-1 children of entry i of fGroups. cCateGroups is built the same way below.
			List<CityInfo> cityC=DBService.getInstance(this).getmDaoSession().getCityInfoDao().queryRaw(" where level=? and pid=? order by paixu asc", "1",cityInfo.getCid());
			for (CityInfo cityInfo2 : cityC) {
				Tools.log("-------------------cityInfo2:name:  "+cityInfo2.getName());
			}
			LinkedList<CityInfo> llCity = new LinkedList<CityInfo>(cityC);
			StaticValues.cGroups.add(llCity);
		}

		// Top-level categories are the level-0 rows with pid "-1".
		List<CateInfo> cateF=DBService.getInstance(this).getmDaoSession().getCateInfoDao().queryRaw(" where level=? and pid=? order by  paixu asc","0","-1");
		Tools.log("-------------------cateF:size  "+cateF.size());
		StaticValues.fCateGroups=new ArrayList<CateInfo>(cateF);
		for (CateInfo cateInfo : cateF) {
			List<CateInfo> cateC=DBService.getInstance(this).getmDaoSession().getCateInfoDao().queryRaw(" where level=? and pid=? order by paixu asc", "1",cateInfo.getCid());
			for (CateInfo cateInfo2 : cateC) {
				Tools.log("-------------------cityInfo2:name:  "+cateInfo2.getName());
			}
			LinkedList<CateInfo> llCate = new LinkedList<CateInfo>(cateC);
			StaticValues.cCateGroups.add(llCate);
		}
	}
	/**
	 * 初始化标题栏控件
	 */
	public void init() {
		top_title=(TextView)findViewById(R.id.top_title);
		iv_back=(ImageView)findViewById(R.id.iv_back);
		iv_search=(ImageView)findViewById(R.id.iv_search);
		iv_location=(ImageView)findViewById(R.id.iv_location);
		iv_back.setOnClickListener(this);
		iv_search.setOnClickListener(this);
		iv_location.setOnClickListener(this);
		top_title.setText(getString(R.string.b12_topbar_title_text));
		iv_search.setVisibility(View.VISIBLE);
		iv_location.setVisibility(View.VISIBLE);
		//分类
		expandTabView = (ExpandTabView) findViewById(R.id.expandtab_view);
		viewLeft=new ViewCate(this, StaticValues.fCateGroups, StaticValues.cCateGroups);
		viewMiddle = new ViewMiddle(this, StaticValues.fGroups, StaticValues.cGroups);
		viewRight = new ViewRight(this);

		initTabView();
		initListener();


		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullRefreshListView
		.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				isEnd=false;
				pageNum=1;
				// Flag 0 makes the response replace the list, not extend it.
				goToGetStoreShopList(pageNum, 0);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// At the end of the data, CompleteTask runs in place of a request.
				if(isEnd)
				{
					Tools.toastStr(B1_SaleShopListActivity.this, getString(R.string.nomore_tips));
					new CompleteTask().execute();
				}else
				{
					pageNum++;
					goToGetStoreShopList(pageNum, 1);
				}

			}

		});
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener()
		{
			@Override
			public void onLastItemVisible() {
			}
		});
		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The pull-to-refresh list puts a header before the rows, so positions start at 1.
				// For example, a tap on the first shop gives position 1, which maps to ssCells
				// index 0.
				int pos=position-1;
				Intent intent = new Intent();
				intent.putExtra("comid",ssCells.get(pos).getId());
				intent.putExtra("companyname",ssCells.get(pos).getCompanyname());
				intent.putExtra("zhekou",ssCells.get(pos).getZhekou());
				intent.setClass(B1_SaleShopListActivity.this, B3_SaleShopDetailActivity.class);
				startActivity(intent);

			}
		});
		vipListAdapter=new ItemForStoreShopListAdapter();
		vipListAdapter.initMe(this, ssCells, imageLoader, options, animateFirstListener);
		mPullRefreshListView.setAdapter(vipListAdapter);
		// Putting the list into the refreshing state from code triggers the refresh listener,
		// which loads the first page when the screen opens.
		mPullRefreshListView.setRefreshing(false);


	}
	// 顶部下拉 布局监听
	private ExpandTabView expandTabView;

	private ViewCate viewLeft;
	private ViewMiddle viewMiddle;
	private ViewRight viewRight;

	private ArrayList<View> mViewArray = new ArrayList<View>();
	private ArrayList<Integer> viewIcon= new ArrayList<Integer>();

	String cateid="";  //如果为空表示所有分类

	/**
	 * 初始化分类栏目
	 */
	void initTabView() {
		mViewArray.add(viewLeft);
		mViewArray.add(viewMiddle);
		mViewArray.add(viewRight);

		viewIcon.add(R.drawable.type);
		viewIcon.add(R.drawable.nearby);
		viewIcon.add(R.drawable.orderby);

		ArrayList<String> mTextArray = new ArrayList<String>();
		mTextArray.add("全部分类");
		mTextArray.add("全城");
		mTextArray.add("默认排序");
		expandTabView.setValue(mTextArray, mViewArray,viewIcon);
		expandTabView.setTitle(viewLeft.getShowText(), 0);
		expandTabView.setTitle(viewMiddle.getShowText(), 1);
		expandTabView.setTitle(viewRight.getShowText(), 2);
	}
	/**
	 * Filters sent with every request. After a choice in the middle panel, at most one of cityid,
	 * quid and quanid is non-empty. paixuid starts at sort order "1".
	 */
	String cityid="";
	String quid="";
	String quanid="";
	String paixuid="1";
	/**
	 * 分类栏目点击监听
	 */
	private void initListener(){
		viewLeft.setOnSelectListener(new ViewCate.OnSelectListener() {

			@Override
			public void getValue(CateInfo cateInfo) {
				// Each panel listener closes the panel and updates its tab title, then resets
				// paging and the list and asks for page 1.
				onRefresh(viewLeft, cateInfo.getName());
				cateid=cateInfo.getCid();
				isEnd=false;
				pageNum=1;
				ssCells.clear();
				vipListAdapter.notifyDataSetChanged();
				// Setting firstLoad makes requestVipList show the progress dialog for a filter
				// change, which a plain pull does not do.
				firstLoad=true;
				goToGetStoreShopList(pageNum, 0);
			}
		});

		viewMiddle.setOnSelectListener(new ViewMiddle.OnSelectListener() {

			@Override
			public void getValue(CityInfo cityInfo) {
				onRefresh(viewMiddle, cityInfo.getName());
				// 按编号长度区分商圈、区、城市
				if(cityInfo.getCid().length()==15)
				{
					// A 15-character id selects a business district, 12 selects a district and 9
					// selects a city. Any other length leaves all three ids as they were, but the
					// list is still reset and reloaded.
					quanid=cityInfo.getCid();
					quid="";
					cityid="";
				}else if(cityInfo.getCid().length()==12)
				{
					quanid="";
					quid=cityInfo.getCid();
					cityid="";
				}else if(cityInfo.getCid().length()==9)
				{
					quanid="";
					quid="";
					cityid=cityInfo.getCid();
				}
				isEnd=false;
				pageNum=1;
				ssCells.clear();
				vipListAdapter.notifyDataSetChanged();
				firstLoad=true;
				goToGetStoreShopList(pageNum, 0);
			}
		});

		viewRight.setOnSelectListener(new ViewRight.OnSelectListener() {
			@Override
			public void getValue(String newPaixuid, String showText) {
				paixuid=newPaixuid;
				isEnd=false;
				pageNum=1;
				ssCells.clear();
				vipListAdapter.notifyDataSetChanged();
				firstLoad=true;
				goToGetStoreShopList(pageNum, 0);
				onRefresh(viewRight, showText);
			}
		});

	}
	private void onRefresh(View view, String showText) {
		expandTabView.onPressBack();
		int position = getPosition(view);
		// position is -1 for a view that is not one of the three panels. In that case, and when
		// the title already matches, the title is left as it is.
		if (position >= 0 && !expandTabView.getTitle(position).equals(showText)) {
			expandTabView.setTitle(showText, position);
		}
		Toast.makeText(B1_SaleShopListActivity.this, showText, Toast.LENGTH_SHORT).show();
	}
	private int getPosition(View tView) {
		for (int i = 0; i < mViewArray.size(); i++) {
			// Panels are matched by reference, not by equals.
			if (mViewArray.get(i) == tView) {
				return i;
			}
		}
		return -1;
	}
	public void loadCacheList() {
		ssCells.clear();
		queryData(Tools.getValue(this,"account"), 1, 20);
		new CompleteTask().execute();
		vipListAdapter.notifyDataSetChanged();
	}
	/**
	 * Called after every parsed response, including one with an error status, so the adapter is
	 * refreshed and the pull indicator is closed.
	 */
	public void loadComplete() {
		vipListAdapter.notifyDataSetChanged();
		mPullRefreshListView.onRefreshComplete();
	}
	/**
	 * 获取店铺列表  
	 */
	public void goToGetStoreShopList( int pageNum,int pullFlag) {
		// latitude is sent as y and longitude as x.
		String y=Tools.getValue(this,"latitude");
		String x=Tools.getValue(this,"longitude");
		// para and value are parallel arrays signed together. Only the signature and the act name
		// go into the request parameters, so every filter value reaches the server through the
		// sign string. The page number is sent as text, for example "3".
		String para[]={ "kahao","comtype", "cateid", "cityid", "quid","quanid","paixuid","x","y","page","key"};
		String value[]={ Tools.getValue(this,"account"),"2",cateid,cityid, quid,quanid,paixuid,x,y,pageNum+"",""};
		String signStr=ParameterTools.getSign(para,value);
		String para1[]={"sign","act"};
		String value1[]={signStr, "user_shlist"};
		RequestParams rp=ParameterTools.getRequestParams(para1, value1);
		requestVipList("http://api.example","/app_user.php",rp,pullFlag);
	}
	public void requestVipList( String urlHead,String urlBody,RequestParams rp,final int flag) {
		// The dialog is shown only while firstLoad is true, and the ternary then sets firstLoad to
		// false, so later pulls load without it.
		dialog.setCancelable(true);
		if(firstLoad)
		{
			dialog.show();
			firstLoad=(firstLoad==true)?false:true;
		}
		requestNoDataBase(urlHead, urlBody, rp, flag, mHttpc,
				new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// The body is decoded with the platform default charset.
				String jsonStr=new String(responseBody);
				Tools.log("-----responseBody "+jsonStr);
				try {
					JSONObject jObj=new JSONObject(jsonStr);
					StatusModel sm=null;
					// If there is no "status" object, sm stays null and is passed to ifError as it
					// is.
					if(jObj.has("status"))
						sm=StatusModel.getStatusFromJson(jObj.getJSONObject("status"),B1_SaleShopListActivity.this);
					if(ExceptionToastTools.ifError(sm, B1_SaleShopListActivity.this ))
					{
						// pageNum here is the field, not the parameter of goToGetStoreShopList. An
						// error status on a next-page request undoes the increment made in
						// onPullUpToRefresh.
						if(flag==1)
						{
							pageNum--;
						}
						
					}
					else{
						// Shops are read from data.user_shlist. Flag 0 replaces the list and flag
						// 1 appends to it. Any other flag parses nothing.
						JSONArray jsonArr=jObj.getJSONObject("data").getJSONArray("user_shlist");
						if(flag==0)
						{
							getStoreShopListCells(jsonArr);
						}else if(1==flag)
						{
							getMoreStoreShopListCells(jsonArr);
						}
					}
					loadComplete();
				} catch (JSONException e) {
					e.printStackTrace();
					if(flag==1)
					{
						pageNum--;
					}
					// A malformed response skips loadComplete and runs CompleteTask instead, after
					// rolling back a next-page increment.
					new CompleteTask().execute();
				}finally
				{
					// The dialog is dismissed on success, on an error status and on a parse
					// failure.
					dialog.dismiss();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				
				// On a network failure the user is told, a next-page increment is undone and the
				// dialog is closed.
				Tools.toastStr(B1_SaleShopListActivity.this, getString(R.string.exception_connect_faile));
				if(flag==1)
				{
					pageNum--;
				}
				new CompleteTask().execute();
				dialog.dismiss();
			}
		},ssCells.size());		
	}
	/**
	 * Each item with an "END" key only sets isEnd, and every other item is parsed and appended.
	 * For example, a page of 3 shops followed by an END item adds 3 rows and stops further
	 * pull-ups. A null array changes nothing, not even the empty-list placeholder.
	 */
	public void getStoreShopListInfoFromJason(JSONArray jsonArr)
	{
		if(jsonArr!=null)
		{
			int len=jsonArr.length();
			StoreShopModel vi=null;
			JSONObject json=null;
			for (int i = 0; i < len; i++) {
				json=(JSONObject)jsonArr.opt(i);
				if(json.has("END"))
				{
					isEnd=true;
				}else
				{
					vi=JsonParseUtils.parseStoreShopListInfo(json,this);
					ssCells.add(vi);
				}
			}
			// The placeholder depends on the whole list, so a later page that adds nothing keeps
			// the earlier rows on screen. Any existing placeholder is removed before a new one is
			// added.
			if(ssCells.size()==0)
			{
				Tools.log("-------:"+ssCells.size());
				removeNoDataDefalt();
				addNoDataViewDefalt("这里现在啥都没有......");
			}else
				removeNoDataDefalt();
		}
	}
	public void getStoreShopListCells(JSONArray jsonArr)
	{
		// Clearing first makes a page-1 response replace the old rows instead of joining them.
		ssCells.clear();
		getStoreShopListInfoFromJason(jsonArr);
	}
	public void getMoreStoreShopListCells(JSONArray jsonArr)
	{
		getStoreShopListInfoFromJason(jsonArr);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.iv_back:
			this.finish();
			break;
		case R.id.iv_search:
			Template.goToActivity(this,B2_SearchSaleShopListActivity.class);
			break;
		case R.id.iv_location:
			Intent intent = new Intent();                
			// The map screen is told that it was opened from the sale list.
			intent.putExtra("type", "sale");
			intent.setClass(B1_SaleShopListActivity.this, ShopMapActivity.class);
			startActivity(intent);
			break;

		}
	}
	/**
	 * Fades each image in over 500 ms the first time its URI loads. Later loads of the same URI
	 * show it without animation. The URI list is static and synchronized, so it is shared across
	 * instances and kept until onBackPressed clears it.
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
