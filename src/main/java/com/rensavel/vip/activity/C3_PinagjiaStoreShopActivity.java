/*
 * Form for posting a review of the store given by comid, with a star rating and text. Submitting
 * checks that the text is not blank, URL-encodes it, signs it together with the account, rating
 * and session, and posts the user_pingjiaadd action. Only an "OK" reply shows a success toast and
 * closes the screen.
 */
package com.rensavel.vip.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.rensavel.vip.R;
import com.rensavel.vip.model.StatusModel;
import com.rensavel.vip.template.Template;
import com.rensavel.vip.urltools.ParameterTools;
import com.rensavel.vip.util.ExceptionToastTools;
import com.rensavel.vip.util.StringUtils;
import com.rensavel.vip.util.Tools;
import com.rensavel.vip.view.MyProgressDialog;

import java.net.URLEncoder;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class C3_PinagjiaStoreShopActivity extends BaseActivity implements View.OnClickListener {

	TextView top_title,tv_submit;
	
	EditText et_pingjia;
	RatingBar  rb_pingjia;
	ImageView iv_back,iv_search,iv_location;
	
	String comid = "";
	/**
	 * The default is 4 stars when the caller passes no score, which is the case when this screen
	 * is opened from the review list.
	 */
	String pingjia_score = "4";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Template.initMe(this, R.layout.c3_pingjia_storeshop_activity, this.getClass());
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

	 	super.onBackPressed();
	}
	
	void getValues(){
		String comidLocal = getIntent().getStringExtra("comid");
		if(!TextUtils.isEmpty(comidLocal)) {
			this.comid = comidLocal;
		}
		String pingjia_scoreLocal = getIntent().getStringExtra("pingjia_score");
		if(!TextUtils.isEmpty(pingjia_scoreLocal)) {
			this.pingjia_score = pingjia_scoreLocal;
		}
	}

	void setValues(){
		// A fractional score is floored before being shown; for example, "3.7" gives 3 stars.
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
		
		et_pingjia = (EditText)findViewById(R.id.et_pingjia);
		tv_submit = (TextView)findViewById(R.id.tv_submit);
		rb_pingjia = (RatingBar)findViewById(R.id.rb_pingjia);
		// Made clickable so the user can change the rating before submitting.
		rb_pingjia.setClickable(true);
		tv_submit.setOnClickListener(this);
	}
	

	public void goToAddPingjia() {
		// The rating is truncated to a whole number; for example, 3.5 is sent as "3".
		String rating = String.valueOf((int)rb_pingjia.getRating());
		final String content = et_pingjia.getText().toString();
		// The trim check also rejects text made only of whitespace, and no request is sent in that
		// case.
		if(TextUtils.isEmpty(content) || TextUtils.isEmpty(content.trim())) {
			Tools.toastStr(this, "请填入评价内容");
			return;
		}
		// The single-argument encode uses the platform's default encoding, and the encoded text is
		// used only inside the signature.
		String finalContent = StringUtils.replaceSymbol(URLEncoder.encode(content));
		// comtype is always "1", and kahao takes the stored account value.
		String signStr = ParameterTools.getSign(new String[]{"comid","comtype","kahao","grade","content","session"},new String[]{this.comid,"1",Tools.getValue(this, "account"),rating,finalContent,Tools.getSession(this)});
		// The session goes both into the signature and into a separate plain field.
		RequestParams rp = ParameterTools.getRequestParams(new String[]{"sign","act","session"},new String[]{signStr, "user_pingjiaadd", Tools.getSession(this)});
		requestVipList("http://api.example", "/app_user.php", rp);
	}
	
    public void requestVipList(final String urlHead,final String urlBody,RequestParams rp) {
        final MyProgressDialog dialog = new MyProgressDialog(this);
        dialog.setCancelable(true);
        // The dialog shows only on the first submission; a retry after a failure posts without it.
        if(firstLoad) {
            dialog.show();
            firstLoad = firstLoad ? false : true;
        }
        String url = urlHead + urlBody;
		mHttpc.post(url, rp, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,	byte[] responseBody) {
				String jsonStr = new String(responseBody);
				Tools.log("-----responseBody "+jsonStr);
				try {
					JSONObject jObj = new JSONObject(jsonStr);
					StatusModel sm = null;
					if(jObj.has("status"))
						sm = StatusModel.getStatusFromJson(jObj.getJSONObject("status"),C3_PinagjiaStoreShopActivity.this);
					if(!ExceptionToastTools.ifError(sm, C3_PinagjiaStoreShopActivity.this)) {
						String okOrNot = jObj.getJSONObject("data").optString("user_pingjiaadd");
						// Any reply other than exactly "OK" keeps the screen open and shows no
						// message here.
						if(!TextUtils.isEmpty(okOrNot) && "OK".equals(okOrNot)){
							Tools.toastStr(C3_PinagjiaStoreShopActivity.this, "评价成功");
							C3_PinagjiaStoreShopActivity.this.finish();
						}

					}
				} catch (JSONException e) {
					// Parse errors are only logged, so the user sees no message, and the dialog is
					// still dismissed in finally.
					e.printStackTrace();
				} finally {
					dialog.dismiss();
				}
				
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,	byte[] responseBody, Throwable error) {
				Tools.toastStr(C3_PinagjiaStoreShopActivity.this, getString(R.string.exception_connect_faile));
				dialog.dismiss();
			}
		});
    }


	
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.tv_submit://添加评价
				goToAddPingjia();
				break;
			default:
				break;		
		}
	
	}
}
