/*
 * Shows shops of one kind on a Baidu map around the user and lets the user tap them for details or
 * open them as a list. The kind comes from the "type" intent extra ("shop", "sale" or "tuangou")
 * and picks both the request and the popup used. The flow runs from a location fix or a finished
 * map move, which set now_x/now_y, to a signed POST. The JSON reply then rebuilds storeShopList,
 * storeShopInfoMap and the marker overlay. A marker tap finds its shop again through the list
 * index kept in the marker's snippet. init() must run before initOverlay(), because the overlay
 * needs the map view that init() looks up.
 */
package com.rensavel.vip.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MKMapViewListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.rensavel.vip.R;
import com.rensavel.vip.StaticValues;
import com.rensavel.vip.adapter.PopupForHalfShopMapItem;
import com.rensavel.vip.adapter.PopupForHalfShopMapItemList;
import com.rensavel.vip.adapter.PopupForStoreShopMapItem;
import com.rensavel.vip.adapter.PopupForStoreShopMapItemList;
import com.rensavel.vip.dao.CateInfo;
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
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the map, location client, current query centre and the shop list that markers and popups
 * index into.
 */
public class ShopMapActivity extends BaseActivity{

	/**
	 * Null until init(); the lifecycle methods check for null before forwarding to it.
	 */
	MapView mMapView = null;
	MapController mMapController;
	
	//定位相关
	LocationClient mLocClient;  //定位类
	/**
	 * Mask view handed to the list popups.
	 */
	public RelativeLayout rl_mask;
	
	/**
	 * Set by the location button and cleared once the next fix has re-centred the map, so only
	 * that one fix triggers a reload.
	 */
	boolean isRequest = false;// 是否手动触发请求定位
	/**
	 * Lets the very first fix re-centre the map and load shops; every later periodic fix only
	 * moves the location marker.
	 */
	boolean isFirstLoc = true;// 是否首次定位
	
	/**
	 * Single LocationData instance that each fix overwrites in place and hands back to the
	 * location overlay.
	 */
	LocationData locData = null;//定位信息类
	public MyLocationListenner myListener = new MyLocationListenner();
	
	/**
	 * Draws the user's position; its tap dispatch is overridden in locationOverlay.
	 */
	locationOverlay myLocationOverlay = null;//定义Overly类
	
	//默认没有选中
	private OverlayItem mCurItem = null;
	private ArrayList<OverlayItem> mItems = null;
	
	/**
	 * Shop marker layer; stays null until initOverlay(), so the JSON handlers and
	 * addOverlayToMapView check it before use.
	 */
	MyOverlay mOverlay = null;
	
	//地图View的经纬度
	double now_x=0;
	/**
	 * Query centre in degrees: now_x is longitude and now_y is latitude. Both are sent as the
	 * request's x and y.
	 */
	double now_y=0;
	
	//商户信息对象列表
	List<StoreShopModel> storeShopList = new ArrayList<StoreShopModel>();
	/**
	 * Keyed by shop id, used only to drop duplicate ids in a reply; storeShopList keeps the reply
	 * order and is what marker snippets index into.
	 */
	Map<String,StoreShopModel> storeShopInfoMap = new HashMap<String,StoreShopModel>();

	/**
	 * One listener shared by all popups, so the fade-in runs only the first time each image URI is
	 * shown.
	 */
	ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	
	PopupForStoreShopMapItem popUpShopItem;
	PopupForStoreShopMapItemList popUpShopItemList;
	
	PopupForHalfShopMapItem popUpSaleItem;
	PopupForHalfShopMapItemList popUpSaleItemList;
	
	/**
	 * Holds the last task from getTuangouMapOverLayInfo so that onPause can cancel it.
	 */
	AsyncTask as = null;
	
	/**
	 * Touch modes for the map's own drag handling; flag stays ONEMOREPOINTER from a second finger
	 * until the next first-finger down.
	 */
	public static int DRAG=0;//拖动
	public static  int ONEMOREPOINTER=1;//多点触碰
	int flag=DRAG;
	
	//shop标示商圈 sale标示折扣 tuangou标示团购
	public String type = "shop";
	
	/**
	 * Top-left and bottom-right corners saved by onMapLoadFinish and later replaced by
	 * isChangeAllArea; they are stored as E6 integers.
	 */
	private E_BUTTON_TYPE mCurBtnType;
	/*当前地图范围的左上角和右下角*/
	GeoPoint ltPoint;
	GeoPoint rbPoint;
	/**
	 * Reads any saved position first, so requests made before the first fix still carry a centre.
	 * The map engine is set up before the layout is inflated, then views, location and overlay
	 * follow in that order.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Stored values are parsed only when non-empty; otherwise the centre stays 0,0 until a fix
		// arrives.
		if(!TextUtils.isEmpty(Tools.getValue(this, "longitude")))
			now_x = Double.parseDouble(Tools.getValue(this, "longitude"));
		if(!TextUtils.isEmpty(Tools.getValue(this, "latitude")))
			now_y = Double.parseDouble(Tools.getValue(this, "latitude"));
		
		//使用地图sdk前需先初始化BMapManager,这里必须放在setContentView前加载
		/**
		 *使用百度地图SDK初始化引擎
		 */
		MyApplication app=(MyApplication)this.getApplication();
		// The engine lives on the application object and is reused across activities; it is
		// created only when missing.
		if(app.mBMapManager==null){
			Tools.log("--------mBMapManager == null");
			app.initEngineManager(getApplicationContext());
		}
		
		Template.initMe(this, R.layout.map_shop_activity, this.getClass());
		Template.setActivityAnimIn(this);
		
		// May be null if the extra is absent; the "literal".equals(type) checks then match
		// nothing, so no request or popup is made.
		type=this.getIntent().getStringExtra("type");
		
		init();
		initOverlay();
	}
	
	@Override
	protected void onDestroy() {
		// Location updates are stopped before the map view is torn down, because the listener
		// refreshes mMapView on each fix.
		if(mLocClient!=null)
			mLocClient.stop();
		if(mMapView!=null)
			mMapView.destroy();
		mOverlay = null;
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Forwards the lifecycle to the map view, as the Baidu SDK needs.
		if(mMapView!=null)
			mMapView.onResume();
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		// Cancels any pending tuangou task so that its onPostExecute does not run after the
		// activity leaves the foreground.
		if(as!=null)
			as.cancel(true);
		if(mMapView!=null)
			mMapView.onPause();
		super.onPause();
	}
	
	private enum E_BUTTON_TYPE {
		LOC, COMPASS, FOLLOW
	}
	/**
	 * 初始化
	 */
	public void init(){
		// Looks up views, wires touch dragging, sets the camera, starts periodic location and
		// registers the map listener.
		rl_mask = (RelativeLayout) findViewById(R.id.rl_mask);
		mMapView = (MapView) findViewById(R.id.bmapsView);
		mMapView.setBuiltInZoomControls(false); //不启用内置的缩放控件
		
		// Built-in scroll gestures are turned off below, so this listener pans the map itself. It
		// returns false so the event still reaches the map, for example for pinch zoom.
		mMapView.setOnTouchListener(new View.OnTouchListener(){
			int x,y;	
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();   
		        switch(action){  
		            case MotionEvent.ACTION_DOWN:    
		            	// Saves the touch point as the base for the next move delta.
		            	x=Math.round(event.getX());
		        		y=Math.round(event.getY());   
		                flag=DRAG;  
		                break;  
		            case MotionEvent.ACTION_MOVE:  
		               if (flag==DRAG)  
		               {
		                   // Scrolls by the finger's travel since the last event: moving from
		                   // x=100 to x=90 scrolls by +10 pixels, then the base moves to 90.
		                   mMapController.scrollBy(x-Math.round(event.getX()),y-Math.round(event.getY()));  
		                   x=Math.round(event.getX());  
		                   y=Math.round(event.getY());  
		               }   
		               break;  
		            // A second finger switches to multi-touch mode, which stops drag scrolling and
		            // makes onMapMoveFinish skip the reload until the next ACTION_DOWN.
		            case MotionEvent.ACTION_POINTER_2_DOWN: {//第二个手指按下
		            	flag=ONEMOREPOINTER;  
		            	break;}  
		            default:
		            	break;
		             }  
				return false;
			}
		});
		mMapController=mMapView.getController();
		// Fixed starting centre in E6 units (degrees × 1,000,000) at zoom 15; the first location
		// fix then animates away from it.
		GeoPoint point =new GeoPoint(41800000,123380000);
		mMapController.setCenter(point);//设置地图中心点
		mMapController.setZoom(15);//设置地图zoom级别
		mMapController.setScrollGesturesEnabled(false);//不开启地图拖动事件, 拖动由触摸监听处理
		// Places the compass 97dp in from the right screen edge and 37dp from the top.
		mMapController.setCompassMargin(StaticValues.screenW-Tools.dip2px(this, 97),Tools.dip2px(this, 37));
		
		//定位初始化
		mLocClient = new LocationClient(this);
		locData = new LocationData();
		// The listener must be registered before start(), so that the first fix reaches
		// onReceiveLocation.
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Asks for a fix every 1000 ms in bd09ll coordinates, which are the same degrees later
		// scaled by 1E6 for GeoPoint.
		option.setScanSpan(1000);//设置发起定位请求的间隔时间ms
		
		mLocClient.setLocOption(option);
		mLocClient.start();
		
		// 定位图层初始化
		myLocationOverlay = new locationOverlay(mMapView);
		//设置定位数据
		myLocationOverlay.setData(locData);
		//添加定位图层
		mMapView.getOverlays().add(myLocationOverlay);
		// Registers mapViewListener so that onMapLoadFinish and onMapMoveFinish drive the corner
		// and reload logic.
		myLocationOverlay.enableCompass();
		
		//注册地图监听
		mMapView.regMapViewListener(((MyApplication)getApplication()).mBMapManager, mapViewListener);
		//修改定位数据后刷新图层生效
		mMapView.refresh();
		
		// Back closes the screen, location asks for a fix, refresh reloads for the current centre,
		// and list opens the list popup for the current kind.
		initFunctionButton();
	}
	
	/**
	 * 初始化功能按钮
	 */
	public void initFunctionButton(){
		ImageView backButton = (ImageView) findViewById(R.id.backButton);
		ImageView locationButton = (ImageView) findViewById(R.id.locationButton);
		ImageView refreshButton = (ImageView) findViewById(R.id.refreshButton);
		ImageView listButton = (ImageView) findViewById(R.id.listButton);
				
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		locationButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				requestLocClick();
			}
		});
		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getWhichMapOverLayInfo();
			}
		});
		listButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				popUpWhichItemListInfo();
			}
		});
		
	}
	
	/**
	 * 初始化OverLay
	 */
	public void initOverlay(){
		// Uses the "other" marker as the default drawable; addOverlayToMapView then sets a
		// category-specific marker on each item.
		mOverlay = new MyOverlay(getResources().getDrawable(R.drawable.other_marker), mMapView);
		//向地图窗口添加自定义覆盖物
		mMapView.getOverlays().add(mOverlay);
		//刷新地图使生效
		mMapView.refresh();
	}
	
	/**
	 * 当前地点击点击时,弹出POP
	 */
	public class MyOverlay extends ItemizedOverlay{
		public MyOverlay(Drawable defaultMarker, MapView mapView) {
			super(defaultMarker, mapView);
		}
		/**
		 * Finds the tapped shop through the item's snippet, which holds the item's position in
		 * storeShopList, then centres on it and shows its popup. Returns false when the overlay
		 * index is outside the current list.
		 */
		@Override
		public boolean onTap(int index) {
			OverlayItem item = getItem(index);
			mCurItem = item;
			Tools.log("item title:"+item.getTitle()+"  Snippet:"+item.getSnippet());
			if(storeShopList.size()<=index)
				return false;
			
			// Uses the snippet rather than the overlay index, because shops without coordinates
			// are in the list but have no marker, so the two positions can differ.
			StoreShopModel ssm = storeShopList.get(Integer.parseInt(item.getSnippet()));
			
			double x = Double.parseDouble(ssm.getX());
			double y = Double.parseDouble(ssm.getY());
			
			// Shop y is latitude and x is longitude; 30.5 becomes 30500000 in E6 units.
			GeoPoint p = new GeoPoint((int)(y * 1E6), (int)(x * 1E6));
			mMapController.animateTo(p);
			//弹出商户信息
			popUpWhichItemInfo(ssm);
			
			return true;
		}
		/**
		 * Taps on empty map are not consumed.
		 */
		@Override
		public boolean onTap(GeoPoint pt, MapView mapView) {
			return false;
		}
	}
	
	/**
	 * 地图移动监听
	 */
	MKMapViewListener mapViewListener = new MKMapViewListener() {
		@Override
		public void onClickMapPoi(MapPoi mapPoiInfo) {
		}

		@Override
		public void onGetCurrentMap(Bitmap b) {
		}

		@Override
		public void onMapAnimationFinish() {
		}

		// Sets ltPoint/rbPoint from the centre plus or minus half the visible span, and only once.
		// For example, centre lat 30000000 with span 20000 gives lt 29990000 and rb 30010000.
		@Override
		public void onMapLoadFinish() {
			// 在此处理地图载入完成事件
			Tools.log("onMapLoadFinish");
			GeoPoint centerPoint = mMapView.getMapCenter();
			int tbSpan = mMapView.getLatitudeSpan();   // 获取当前地图纵向地理范围
			int lrSpan = mMapView.getLongitudeSpan();  // 获取当前地图横向地理范围
			
			if(ltPoint==null && rbPoint==null){//左上角========得到的是中心点 需要减半
				ltPoint = new GeoPoint(centerPoint.getLatitudeE6() - (tbSpan / 2) , centerPoint.getLongitudeE6()-(lrSpan / 2));
				rbPoint = new GeoPoint(centerPoint.getLatitudeE6() + (tbSpan / 2), centerPoint.getLongitudeE6()+ (lrSpan / 2));
			}
			Tools.log("左上角 ltPoint x:"+(ltPoint.getLatitudeE6()/1E6)+" y:"+(ltPoint.getLongitudeE6()/1E6));
			Tools.log("右下角 rbPoint x:"+(rbPoint.getLatitudeE6()/1E6)+" y:"+(rbPoint.getLongitudeE6()/1E6));
		}
		// Reloads shops for the new centre after a drag, unless the gesture was multi-touch.
		@Override//地图移动监听
		public void onMapMoveFinish() {
			if(flag==ONEMOREPOINTER)
				return;
			now_y = mMapView.getMapCenter().getLatitudeE6()/1E6;
			now_x = mMapView.getMapCenter().getLongitudeE6()/1E6;
			
			// Asks the client to cancel requests tied to this activity before posting a new one.
			if(mHttpc != null)
				mHttpc.cancelRequests(ShopMapActivity.this, true);//取消正在进行的请求
			
			getWhichMapOverLayInfo();
		}
	};
	
	
	/**
	 * 百度地图定位监听
	 */
	public class MyLocationListenner implements BDLocationListener {
		/**
		 * Every fix updates the location marker; only the first fix or a manual request also
		 * re-centres the map and reloads shops.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null)
				return;
			locData.latitude = location.getLatitude();
			locData.longitude = location.getLongitude();
			// 如果不显示定位精度圈，将accuracy赋值为0即可
			locData.accuracy = location.getRadius();
			// 此处可以设置 locData的方向信息, 如果定位 SDK 未返回方向信息，用户可以自己实现罗盘效果
			locData.direction = location.getDerect();
			// 更新定位数据
			myLocationOverlay.setData(locData);
			// 更新图层数据执行刷新后生效
			mMapView.refresh();
			// 是手动请求或首次定位时，移动到定位点
			if (isRequest || isFirstLoc) {
				// 移动地图到定位点
				Log.d("LocationOverlay", "receive location, animate to it");
				// Converts the degree fix to E6 units for the animation target.
				mMapController.animateTo(new GeoPoint((int) (locData.latitude * 1e6), (int) (locData.longitude * 1e6)));
				isRequest = false;
				
				// The query centre becomes the fix itself rather than the map centre, because the
				// animation may not have finished yet.
				now_y = locData.latitude;
				now_x = locData.longitude;
				getWhichMapOverLayInfo();
			}
			// 首次定位完成
			isFirstLoc = false;
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
			
		}
	}
	
	/**
	 * 定位图层
	 */
	public class locationOverlay extends MyLocationOverlay{

		public locationOverlay(MapView mapView) {
			super(mapView);
		}

		/**
		 * Returning true claims taps on the location marker.
		 */
		@Override
		protected boolean dispatchTap() {
			return true;
		}
	}
	
	/**
	 * 根据当前的营业范围,获取商户列表信息
	 */
	public void getWhichMapOverLayInfo(){
		// Chooses the loader from type; an unknown or null type does nothing.
		if("shop".equals(type))
			goToGetStoreShopList(0);
		else if("sale".equals(type))
			goToGetSaleShopList(0);
		else if("tuangou".equals(type))
			getTuangouMapOverLayInfo();
	}
	
	
	public void goToGetStoreShopList(int pullFlag) {
		String y = String.valueOf(now_y);
		String x = String.valueOf(now_x);
		// Only the sign is sent with act; the shop kind is chosen inside the signed fields, where
		// comtype "1" means shops and the sale loader uses "2".
		final String signStr = ParameterTools.getSign(new String[] {"kahao","comtype","x","y"},new String[]{Tools.getValue(this, "account"),"1",x,y});
        RequestParams rp = ParameterTools.getRequestParams(
				new String[]{"sign","act"}, 
				new String[]{signStr,"user_maplist"});
		// pullFlag goes through as the handler's flag; responses are turned into markers only when
		// it is 0.
		requestStoreShopList("http://members.example", "/app_user.php", rp, pullFlag);
	}
	
	/**
	 * 请求商户列表方法 翻页是model传入参数
	 * 
	 * @param urlHead
	 * @param urlBody
	 * @param rp
	 */
	public void requestStoreShopList(String urlHead, String urlBody,RequestParams rp, final int flag) {
		// Posts the request and, on a reply without error, rebuilds the shop list and markers from
		// data.user_maplist.
		String url = urlHead + urlBody;
		mHttpc.post(url, rp, new AsyncHttpResponseHandler() {
			// 请求成功，onSuccess方法将被执行回调
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Decodes the body with the platform default charset.
				String str = new String(responseBody);
				Tools.log("-----responseBody map "+str);
				try {
					JSONObject jObj = new JSONObject(str);
					StatusModel sm = null;
					// A reply without "status" leaves sm null, and ExceptionToastTools.ifError
					// decides how to treat that.
					if(jObj.has("status"))
						sm =  StatusModel.getStatusFromJson(jObj.getJSONObject("status"),ShopMapActivity.this);
					if(!ExceptionToastTools.ifError(sm, ShopMapActivity.this)){
						// A missing "data" or "user_maplist" throws JSONException, which is caught
						// below, so the previous markers stay.
						JSONArray jsonArr = jObj.getJSONObject("data").getJSONArray("user_maplist");
						if(flag==0)
							getStoreShopListInfoFromJason(jsonArr);
					}
				} catch (JSONException e) {
					// Parse errors are only logged; the user gets no toast here, unlike connection
					// failures.
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Tools.toastStr(ShopMapActivity.this, getString(R.string.exception_connect_faile));
			}
		});
	}
	
	/**
	 * 商户列表发送请求,成功得到结果,转化结果到List
	 * 
	 * @param jsonArr
	 */
	public void getStoreShopListInfoFromJason(JSONArray jsonArr) {
		
		// Each reply fully replaces the previous shops and markers; a null array changes nothing.
		if (jsonArr != null) {
			storeShopList.clear();
			storeShopInfoMap.clear();
			
			if(mOverlay != null)
				mOverlay.removeAll();
			
			// For each entry, skips "END" markers and repeated ids, looks up the category's parent
			// id and adds a marker when the entry has coordinates.
			int length = jsonArr.length();
			for (int i = 0; i < length; i++) {
				JSONObject json = (JSONObject) jsonArr.opt(i);
				if(json.has("END"))
					continue;
				StoreShopModel vi = JsonParseUtils.parseStoreShopListInfo(json, ShopMapActivity.this);
				// The first entry with a given id wins; later duplicates are skipped before any
				// marker is made.
				if(!storeShopInfoMap.containsKey(vi.getId())){
					storeShopInfoMap.put(vi.getId(), vi);
					storeShopList.add(vi);
				}else{
					continue;
				}
				// Maps the shop's cid to its parent category in the local database; the parent id
				// picks the marker icon.
				List<CateInfo> l = DBService.getInstance(this).getmDaoSession().getCateInfoDao().queryRaw("where cid=?", vi.getCate());
				String type = "";
				if(l.size() != 0)
					type = l.get(0).getPid();
				// The fallback keeps the value numeric for the Integer.parseInt in
				// addOverlayToMapView.
				if(TextUtils.isEmpty(type) || type.equals("0"))
					type = "5";
				//地址经纬度转化地图坐标 打上标示, 没有坐标的商户不打标示
				if(TextUtils.isEmpty(vi.getY()) || TextUtils.isEmpty(vi.getX()))
					continue;
				
				Tools.log("------:"+vi.getY()+"   "+vi.getX());
				Tools.log("------y:"+(int)(Float.parseFloat(vi.getY())*1E6)+"  x:"+(int)(Float.parseFloat(vi.getX())*1E6));

				// Parsed as float, then scaled by 1E6 and cut to int: y=30.5, x=120.25 gives
				// GeoPoint(30500000, 120250000).
				GeoPoint p = new GeoPoint((int)(Float.parseFloat(vi.getY())* 1E6), (int)(Float.parseFloat(vi.getX())* 1E6));
				
				//地址转化地图坐标
				addOverlayToMapView(p,vi.getId(),type,storeShopList.size()-1+"");
				
			}
		}
	}
	
	
	/**
	 * Same as goToGetStoreShopList but with comtype "2", and the reply goes to the sale parser.
	 */
	public void goToGetSaleShopList(int pullFlag) {
		String y = String.valueOf(now_y);
		String x = String.valueOf(now_x);
		final String signStr = ParameterTools.getSign(new String[] {"kahao","comtype","x","y"},new String[]{Tools.getValue(this, "account"),"2",x,y});
        RequestParams rp = ParameterTools.getRequestParams(
				new String[]{"sign","act"}, 
				new String[]{signStr,"user_maplist"});
        requestSaleShopList("http://members.example", "/app_user.php", rp, pullFlag);
	}
	
	/**
	 * 请求折扣列表方法 翻页是model传入参数
	 * 
	 * @param urlHead
	 * @param urlBody
	 * @param rp
	 */
	public void requestSaleShopList(String urlHead, String urlBody,RequestParams rp, final int flag) {
		// Same reply handling as requestStoreShopList, feeding getStoreSaleListInfoFromJason.
		String url = urlHead + urlBody;
		mHttpc.post(url, rp, new AsyncHttpResponseHandler() {
			// 请求成功，onSuccess方法将被执行回调
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String str = new String(responseBody);
				Tools.log("-----responseBody map "+str);
				try {
					JSONObject jObj = new JSONObject(str);
					StatusModel sm = null;
					if(jObj.has("status"))
						sm =  StatusModel.getStatusFromJson(jObj.getJSONObject("status"),ShopMapActivity.this);
					if(!ExceptionToastTools.ifError(sm, ShopMapActivity.this)){
						JSONArray jsonArr = jObj.getJSONObject("data").getJSONArray("user_maplist");
						if(flag==0)
							getStoreSaleListInfoFromJason(jsonArr);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Tools.toastStr(ShopMapActivity.this, getString(R.string.exception_connect_faile));
			}
		});
	}
	/**
	 * 折扣列表发送请求,成功得到结果,转化结果到List
	 * 
	 * @param jsonArr
	 */
	public void getStoreSaleListInfoFromJason(JSONArray jsonArr) {
		
		// Builds the list and markers the same way as the shop parser, including the "5" fallback
		// category and the skip for entries without coordinates.
		if (jsonArr != null) {
			storeShopList.clear();
			storeShopInfoMap.clear();
			
			if(mOverlay != null)
				mOverlay.removeAll();
			int length = jsonArr.length();
			for (int i = 0; i < length; i++) {
				JSONObject json = (JSONObject) jsonArr.opt(i);
				if(json.has("END"))
					continue;
				StoreShopModel vi = JsonParseUtils.parseStoreShopListInfo(json, ShopMapActivity.this);
				if(!storeShopInfoMap.containsKey(vi.getId())){
					storeShopInfoMap.put(vi.getId(), vi);
					storeShopList.add(vi);
				}else{
					continue;
				}
				List<CateInfo> l = DBService.getInstance(this).getmDaoSession().getCateInfoDao().queryRaw("where cid=?", vi.getCate());
				String type = "";
				if(l.size() != 0)
					type = l.get(0).getPid();
				if(TextUtils.isEmpty(type) || type.equals("0"))
					type = "5";
				//没有坐标的商户不打标示
				if(TextUtils.isEmpty(vi.getY()) || TextUtils.isEmpty(vi.getX()))
					continue;
				
				Tools.log("------:"+vi.getY()+"   "+vi.getX());
				Tools.log("------y:"+(int)(Float.parseFloat(vi.getY())*1E6)+"  x:"+(int)(Float.parseFloat(vi.getX())*1E6));

				GeoPoint p = new GeoPoint((int)(Float.parseFloat(vi.getY())* 1E6), (int)(Float.parseFloat(vi.getX())* 1E6));
				
				//地址转化地图坐标
				addOverlayToMapView(p,vi.getId(),type,storeShopList.size()-1+"");
			}
		}
	}
	
	/**
	 * 团购列表获取
	 */
	public void getTuangouMapOverLayInfo(){
		as = new AsyncTask(){
			String cresult="";
			@Override
			protected Object doInBackground(Object... params) {
				return null;
			}
			
			@Override//在UI线程执行
			protected void onPostExecute(Object result) {
				if(!cresult.contains("END") || cresult.length()>20)
					refreshTuangouMapOverLayInfo(cresult);
				super.onPostExecute(result);
			}
		};
		as.execute("");
	}
	/**
	 * 刷新列表
	 */
	public void refreshTuangouMapOverLayInfo(String infos){
	}
	
	/**
	 * 把条目添加到地图
	 * type为商户分类, 决定标记的图标
	 */
	public void addOverlayToMapView(GeoPoint point,String id,String type,String index){
    	
    	// Title holds the shop id and snippet holds the list index that MyOverlay.onTap parses
    	// back.
    	OverlayItem item = new OverlayItem(point,id,index);
    	int r = R.drawable.other_marker;
    	// type must be numeric; parent ids 1, 2, 3, 4, 5 and 29 get their own icons and any other
    	// number keeps the "other" icon.
    	switch (Integer.parseInt(type)) {
    	case 1://购物
    		r = R.drawable.shopping_marker;
    		break;
    	case 2://休闲娱乐
    		r = R.drawable.leisure_marcker;
    		break;
    	case 3://饮食
    		r = R.drawable.food_marker;
    		break;
    	case 4://便民服务
    		r = R.drawable.live_marker;
    		break;
    	case 5://其他
    		r = R.drawable.other_marker;
    		break;
    	case 29://汽车服务
    		r = R.drawable.car_marker;
    		break;
		default:
			break;
		}
    	item.setMarker(this.getResources().getDrawable(r));
    	if(mOverlay != null)
    		mOverlay.addItem(item);
		// Refreshes after every added item, so a reply with n markers triggers n redraws.
		mMapView.refresh();
	}
	
	/**
	 * Shows the detail popup that matches the current kind; other kinds show nothing.
	 */
	public void popUpWhichItemInfo(Object shop){
		if("shop".equals(type))
			popUpShopItemInfo((StoreShopModel)shop);
		else if("sale".equals(type))
			popUpSaleItemInfo((StoreShopModel)shop);
		else{
			
		}
	}
	
	/**
	 * The popup is built once, with the first shop tapped, and reused; each later tap passes the
	 * new shop to show().
	 */
	public void popUpShopItemInfo(StoreShopModel ssm) {
		if(popUpShopItem == null){
			//只在第一次看见的时候实例化
			popUpShopItem = new PopupForStoreShopMapItem(ShopMapActivity.this, mMapView, 0, 0, Tools.dip2px(this, 300), Tools.dip2px(this, 130), ssm,
					imageLoader, options, animateFirstListener);
			popUpShopItem.setOnPopupForClickItemListener(new PopupForStoreShopMapItem.onPopupForMapItem() {
				@Override
				public void onPopupForSearch(String keyword) {
					
				}
			});
		}
		popUpShopItem.show(ssm);
	}
	
	/**
	 * Sale counterpart of popUpShopItemInfo, with the same build-once, show-many pattern.
	 */
	public void popUpSaleItemInfo(StoreShopModel ssm) {
		if(popUpSaleItem == null){
			//只在第一次看见的时候实例化
			popUpSaleItem = new PopupForHalfShopMapItem(ShopMapActivity.this, mMapView, 0, 0, Tools.dip2px(this, 300), Tools.dip2px(this, 130), ssm,
					imageLoader, options, animateFirstListener);
			popUpSaleItem.setOnPopupForClickItemListener(new PopupForHalfShopMapItem.onPopupForShopMapItem() {
				@Override
				public void onPopupForSearch(String keyword) {
					
				}
			});
		}
		popUpSaleItem.show(ssm);
	}
	
	public void popUpWhichItemListInfo(){
		if("shop".equals(type))
			popUpShopItemListInfo(storeShopList);
		else if("sale".equals(type))
			popUpSaleItemListInfo(storeShopList);
		else{
			
		}
	}
	
	public void popUpWhichItemMore(List<Map<String, String>> list){
		if("shop".equals(type))
		;
		else if("sale".equals(type))
		;
		else{
			
		}
	}
	
	/**
	 * Built once with a 300×406dp size and the mask view; each open passes the current list.
	 */
	public void popUpShopItemListInfo(List<StoreShopModel> list) {
		if(popUpShopItemList == null){
			//只在第一次看见的时候实例化
			popUpShopItemList = new PopupForStoreShopMapItemList(ShopMapActivity.this, mMapView, 0, 0, Tools.dip2px(this, 300), Tools.dip2px(this, 406), storeShopList,
					rl_mask, imageLoader, options, animateFirstListener);
			popUpShopItemList.setOnPopupForClickItemListListener(new PopupForStoreShopMapItemList.onPopupForMapItemList() {
				@Override
				public void onPopupForSearch(String keyword) {


				}
			});
		}
		popUpShopItemList.show(list);
	}
	
	
	/**
	 * Sale counterpart of popUpShopItemListInfo.
	 */
	public void popUpSaleItemListInfo(List<StoreShopModel> list) {
		if(popUpSaleItemList == null){
			//只在第一次看见的时候实例化
			popUpSaleItemList = new PopupForHalfShopMapItemList(ShopMapActivity.this, mMapView, 0, 0, Tools.dip2px(this, 300), Tools.dip2px(this, 406), storeShopList,
					rl_mask, imageLoader, options, animateFirstListener);
			popUpSaleItemList.setOnPopupForClickItemListListener(new PopupForHalfShopMapItemList.onPopupForSaleMapItemList() {
				@Override
				public void onPopupForSearch(String keyword) {


				}
			});
		}
		popUpSaleItemList.show(list);
	}

	/**
	* 手动触发一次定位请求
	*/
	public void requestLocClick() {
		// The flag must be set before the request, so that the resulting fix re-centres and
		// reloads.
		isRequest = true;
		mLocClient.requestLocation();
	}
	
	/**
	 * 判断是否换了新的区域
	 */
	public boolean isChangeAllArea(){
		// Compares the visible box now with the saved one. It needs ltPoint/rbPoint set by
		// onMapLoadFinish first.
		boolean b = false;
		
		GeoPoint centerPoint = mMapView.getMapCenter();
		int tbSpan = mMapView.getLatitudeSpan();   // 获取当前地图纵向地理范围
		int lrSpan = mMapView.getLongitudeSpan();  // 获取当前地图横向地理范围
		GeoPoint ltPointTmp = new GeoPoint(centerPoint.getLatitudeE6() - (tbSpan / 2) , centerPoint.getLongitudeE6()-(lrSpan / 2));
		GeoPoint rbPointTmp = new GeoPoint(centerPoint.getLatitudeE6() + (tbSpan / 2), centerPoint.getLongitudeE6()+ (lrSpan / 2));
		Tools.log("lx:"+ltPointTmp.getLatitudeE6()+" ly:"+ltPointTmp.getLongitudeE6()+" Rx:"+rbPointTmp.getLatitudeE6()+" Ry:"+rbPointTmp.getLongitudeE6());
		
		// Counts as the same area when a corner of the new box lies strictly inside the saved box
		// in latitude and a corner lies strictly inside it in longitude. Touching edges or no
		// overlap counts as a new area.
		if(((ltPointTmp.getLatitudeE6()>ltPoint.getLatitudeE6() && ltPointTmp.getLatitudeE6()<rbPoint.getLatitudeE6()) || 
				(rbPointTmp.getLatitudeE6()>ltPoint.getLatitudeE6() && rbPointTmp.getLatitudeE6()<rbPoint.getLatitudeE6()))&&
				((ltPointTmp.getLongitudeE6()>ltPoint.getLongitudeE6() && ltPointTmp.getLongitudeE6()<rbPoint.getLongitudeE6()) || 
						(rbPointTmp.getLongitudeE6()>ltPoint.getLongitudeE6() && rbPointTmp.getLongitudeE6()<rbPoint.getLongitudeE6())
						));
		else{
			// A new area replaces the saved corners, so the next call compares against this box.
			b = true;
			ltPoint = ltPointTmp;
			rbPoint = rbPointTmp;
		}
		return b;
	}
	
	/**
	 * Fades an image in over 500 ms the first time its URI finishes loading; later loads show it
	 * at once.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so all instances share the record of shown URIs for the whole
		 * process, and loader callbacks may add to it from any thread.
		 */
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
