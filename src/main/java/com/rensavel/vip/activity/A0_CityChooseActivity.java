/*
 * Shows the list of cities stored in the local database, sorted by pinyin, with a side letter bar
 * that jumps to the first city under the touched letter. When no current city is stored, init
 * first posts a "user_newdata" request. A successful reply hands the city and category lists to
 * saveCityInfo. That method replaces both database tables on a background thread, stores the new
 * version values and then calls setValue to build the list. The fields list_city, mdialog and
 * characterParser are shared across these steps.
 */
package com.rensavel.vip.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.rensavel.vip.R;
import com.rensavel.vip.adapter.ItemForCityListAdapter;
import com.rensavel.vip.dao.CityInfo;
import com.rensavel.vip.model.StatusModel;
import com.rensavel.vip.template.Template;
import com.rensavel.vip.urltools.ParameterTools;
import com.rensavel.vip.util.CharacterParser;
import com.rensavel.vip.util.DBService;
import com.rensavel.vip.util.ExceptionToastTools;
import com.rensavel.vip.util.PinyinComparatorForUser;
import com.rensavel.vip.util.Tools;
import com.rensavel.vip.view.MyProgressDialog;
import com.rensavel.vip.view.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 城市选择页面
 */
public class A0_CityChooseActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Intent extra "index". When it is non-empty, the back button shows a logo and cannot be
	 * clicked. The value is also passed on to the list adapter.
	 */
	String index;
	ItemForCityListAdapter cityListAdapter;
	String currentCity;
	/**
	 * The same list instance is given to the adapter. getCityList clears and refills it on each
	 * setValue call.
	 */
	List<CityInfo> list_city = new ArrayList<CityInfo>();
	// 标题
	TextView top_title;
	// 返回按钮
	ImageView iv_back;
	// 搜索按钮
	ImageView iv_search;
	ImageView iv_location;
	TextView tv_city;
	ListView listview;
	MyProgressDialog mdialog;
	// 汉字转换成拼音的类
	private CharacterParser characterParser;
	// 根据拼音来排列ListView里面的数据类
	private PinyinComparatorForUser pinyinComparatorForUser;

	private SideBar sideBar;
	private TextView dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Template.initMe(this, R.layout.a0_citychoose_activity, getClass());
		// Assigned before init, because init may start the download whose background step passes
		// this parser to Template.getCitylistInfoFromJason.
		characterParser = CharacterParser.getInstance();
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

	void init() {
		top_title = (TextView) findViewById(R.id.top_title);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_search = (ImageView) findViewById(R.id.iv_search);
		iv_location = (ImageView) findViewById(R.id.iv_location);

		iv_back.setOnClickListener(this);
		iv_search.setOnClickListener(this);
		iv_location.setOnClickListener(this);
		top_title.setText(getString(R.string.a0_topbar_title_text));
		iv_search.setVisibility(View.GONE);
		iv_location.setVisibility(View.GONE);

		tv_city = (TextView) findViewById(R.id.tv_city);
		listview = (ListView) findViewById(R.id.listview);
		mdialog = new MyProgressDialog(this);
		index = getIntent().getStringExtra("index");

		if (!TextUtils.isEmpty(index)) {
			iv_back.setImageResource(R.drawable.logo_nomal);
			iv_back.setClickable(false);
		}

		// A missing city, an empty one and the literal text "null" all count as unset. Any of
		// these takes the download path; otherwise the list is built straight from the database.
		currentCity = Tools.getValue(this, "currentCity");

		if ("null".equals(currentCity) || TextUtils.isEmpty(currentCity)) {
			// 取版本信息，更新城市信息及证券品种列表
			getVersionAndNew();
		} else {
			setValue();
		}
	}

	/**
	 * Shows the stored city name, or "-" when it is unset. It then reloads the city rows, sorts
	 * them and binds the adapter and side bar. It is called from init, or from onPostExecute once
	 * new data has been saved.
	 */
	void setValue() {
		String currentCityName = Tools.getValue(this, "currentCityName");
		if ("null".equals(currentCityName) || TextUtils.isEmpty(currentCityName)) {
			tv_city.setText("-");
		} else {
			tv_city.setText(currentCityName);
		}
		getCityList();

		pinyinComparatorForUser = new PinyinComparatorForUser();

		// Sorts in place before the list reaches the adapter, so rows appear in pinyin order
		// rather than the database order.
		Collections.sort(list_city, pinyinComparatorForUser);

		cityListAdapter = new ItemForCityListAdapter();
		cityListAdapter.initMe(A0_CityChooseActivity.this, list_city, index);
		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Returning false leaves the long click unconsumed.
				return false;
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

			}

		});
		listview.setAdapter(cityListAdapter);
		initSideSearchBar();
	}

	/**
	 * 显示搜索条
	 */
	@SuppressWarnings("unused")
	public void initSideSearchBar() {
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		dialog.setGravity(Gravity.CENTER);
		sideBar.setTextView(dialog);
		sideBar.setVisibility(View.VISIBLE);
		// Touching a letter asks the adapter for that letter's first position and scrolls there. A
		// result of -1 means no city starts with that letter, so the list stays where it is.
		sideBar
				.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

					@Override
					public void onTouchingLetterChanged(String s) {
						// 该字母首次出现的位置
						int position = cityListAdapter.getPositionForSection(s
								.charAt(0));
						if (position != -1) {
							listview.setSelection(position);
						}

					}
				});

		characterParser = CharacterParser.getInstance();
		pinyinComparatorForUser = new PinyinComparatorForUser();

	}

	/**
	 * 获取城市列表
	 */
	void getCityList() {
		// Clearing first keeps repeated setValue calls from duplicating rows.
		list_city.clear();
		// Only rows whose pid is "-1" are read, ordered by paixu ascending. The pinyin sort in
		// setValue then reorders them; Collections.sort is stable, so paixu order survives only
		// among entries the comparator treats as equal.
		List<CityInfo> cityF = DBService.getInstance(this).getmDaoSession()
				.getCityInfoDao()
				.queryRaw(" where  pid=? order by  paixu asc", "-1");
		Tools.log("-------------------cityF:size  " + cityF.size());
		list_city.addAll(cityF);
	}

	/**
	 * 网络请求，获取最新城市及证券品种信息
	 */
	void getVersionAndNew() {
		// 组字符串
		String signStr = ParameterTools.getSign(new String[] { "kahao",
				"cityver", "catever", "session" },
				new String[] { Tools.getValue(this, "account"),
						Tools.getValue(this, "cityver"),
						Tools.getValue(this, "catever"),
						Tools.getSession(this) });

		// The request carries only sign, act "user_newdata" and session. The account and the
		// stored city and category version values are used only as input to getSign.
		RequestParams rp = ParameterTools.getRequestParams(new String[] {
				"sign", "act", "session" }, new String[] { signStr,
				"user_newdata", Tools.getSession(this) });

		requestNewData("http://members.example", "/app_user.php", rp);
	}

	/**
	 * 用http获取数据
	 * 
	 * @param urlHead
	 * @param urlBody
	 * @param rp
	 */
	public void requestNewData(String urlHead, String urlBody, RequestParams rp) {
		// Once shown, the dialog is dismissed on a status error, a JSONException, a network
		// failure, or at the end of onPostExecute after saving.
		mdialog.show();

		String url = urlHead + urlBody;
		mHttpc.post(url, rp, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// Decoded with the platform default charset.
				String jsonStr = new String(responseBody);
				Tools.log("-----responseBody " + jsonStr);
				try {
					JSONObject jObj = new JSONObject(jsonStr);

					// 取状态
					StatusModel sm = null;
					// If there is no "status" key, sm stays null and ifError decides with null.
					if (jObj.has("status")) {
						sm = StatusModel.getStatusFromJson(
								jObj.getJSONObject("status"),
								A0_CityChooseActivity.this);
					}
					// 有错误
					if (ExceptionToastTools.ifError(sm,
							A0_CityChooseActivity.this)) {
						mdialog.dismiss();
					} else {

						// 取城市列表及品种列表
						JSONObject jsonObj_Newdata = jObj
								.getJSONObject("data")
								.getJSONObject("user_newdata");
						// optJSONObject yields null when "Version" is absent, and onPostExecute
						// checks for that. A missing "data" or "user_newdata" object throws
						// instead and lands in the catch below.
						JSONObject jsonObj_Version = jsonObj_Newdata
								.optJSONObject("Version");
						saveCityInfo(jsonObj_Newdata, jsonObj_Version);
					}

				} catch (JSONException e) {
					mdialog.dismiss();
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// Only the dialog is closed. setValue is not called, so the list stays empty.
				mdialog.dismiss();

			}
		});
	}

	/**
	 * 保存城市信息
	 * 
	 * @param jsonObj_Newdata
	 * @param jsonObj_Version
	 */
	void saveCityInfo(final JSONObject jsonObj_Newdata,
			final JSONObject jsonObj_Version) {

		/*
		 * 将城市信息及证券品种信息保存到数据库与本地文件
		 */
		AsyncTask as = new AsyncTask() {

			@Override
			protected Object doInBackground(Object... params) {

				try {
					// Times are logged in seconds as nanoTime differences × 1e-09; for example,
					// 250,000,000 ns is logged as 0.25.
					long startTime = System.nanoTime(); // 获取开始时间
					// 取城市列表
					if (jsonObj_Newdata.has("city_list")) {
						// 删除城市列表
						DBService.getInstance(A0_CityChooseActivity.this)
								.getmDaoSession().getCityInfoDao().deleteAll();
						// Each table is emptied just before its list is parsed, so the contents
						// are replaced rather than merged. When a key is absent, the old rows are
						// kept.
						Template.getCitylistInfoFromJason(
								jsonObj_Newdata.getJSONArray("city_list"),
								A0_CityChooseActivity.this, characterParser);
					}
					long consumingTime = System.nanoTime() - startTime; // 消耗的时间

					Tools.log("------usetime0:" + consumingTime
							* 1e-09);
					// 取证券品种列表
					if (jsonObj_Newdata.has("cate_list")) {
						// 删除证券品种列表
						DBService.getInstance(A0_CityChooseActivity.this)
								.getmDaoSession().getCateInfoDao().deleteAll();
						Template.getCatelistInfoFromJason(
								jsonObj_Newdata.getJSONArray("cate_list"),
								A0_CityChooseActivity.this);
					}

					// Subtracting consumingTime leaves only the time spent on the category phase.
					long consumingTime1 = System.nanoTime() - startTime
							- consumingTime; // 消耗的时间
					Tools.log("------usetime1:" + consumingTime1
							* 1e-09);
				} catch (JSONException e) {
					e.printStackTrace();
					mdialog.dismiss();

				}

				return null;
			}

			// Runs on the UI thread. It runs even after a JSONException in doInBackground, because
			// that exception is caught there and null is returned. optString stores "" for any
			// version key that is absent.
			@Override
			protected void onPostExecute(Object result) {
				// 更新版本信息参数
				Tools.setValue(A0_CityChooseActivity.this, "cityver",
						jsonObj_Newdata.optString("city_ver"));
				Tools.setValue(A0_CityChooseActivity.this, "catever",
						jsonObj_Newdata.optString("cate_ver"));
				if (jsonObj_Version != null)
					Tools.setValue(A0_CityChooseActivity.this, "version",
							jsonObj_Version);
				// Reads the freshly written city table and builds the list.
				setValue();

				mdialog.dismiss();
				super.onPostExecute(result);
			}
		};
		// The "" argument is not read by doInBackground.
		as.execute("");// 执行

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Finishes this page and opens it again.
		case R.id.tv_register:
			finish();
			Template.goToActivity(this, A0_CityChooseActivity.class);

			break;
		case R.id.iv_back:
			finish();
			break;
		}
	}

}
