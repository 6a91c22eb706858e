/*
 * Lets a logged-in user write a forum post with a title, a body and at most one picture, then
 * publishes it through signed POSTs. Pressing the publish label runs validate. With no picture
 * path it calls goToSubmit directly; otherwise goUploadImage sends the file, stores the returned
 * picurl and only then calls goToSubmit, which posts the publish action. Pictures come from the
 * camera or the gallery through onActivityResult and save, which rotate and re-encode them into
 * one fixed file. The static mCurrentPhotoPath and the visibility of iv_del together mark whether
 * a picture is attached.
 */
package com.rensavel.vip.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.rensavel.vip.R;
import com.rensavel.vip.model.StatusModel;
import com.rensavel.vip.template.Template;
import com.rensavel.vip.urltools.ParameterTools;
import com.rensavel.vip.util.ExceptionToastTools;
import com.rensavel.vip.util.PictureUtil;
import com.rensavel.vip.util.StringUtils;
import com.rensavel.vip.util.Tools;
import com.rensavel.vip.view.MyProgressDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class M3_TieziSubmitActivity extends BaseActivity implements OnClickListener{
	TextView top_title;
	ImageView iv_back,iv_search,iv_location;
	TextView tv_findpsw;
	EditText title;
	EditText content;
	TextView content_num,title_num;
	ImageView image;
	ImageView iv_del;
	
	/**
	 * Pixel size of the saved picture as strings. save sets them; deleteImage resets them to
	 * empty, and so does goToSubmit when no picurl exists at publish time.
	 */
	String pwidth="",pheight="";
	
	/**
	 * Set true only after the server returns a positive posts_id, and set back to false by the
	 * back arrow. Being static, it outlives this screen.
	 */
	public static boolean IS_SUBMIT=false; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Template.initMe(this,R.layout.m3_topic_submit,getClass());
		if(savedInstanceState==null)
			mCurrentPhotoPath="";// a screen the system recreates, as after the camera, keeps its shot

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
	public void onResume(){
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
	public void onBackPressed(){
		super.onBackPressed();
	}
	
	/**
	 * Stays empty when the launching intent has no "themeid" extra or an empty one, and is then
	 * signed as an empty value.
	 */
	String themeid="";
	
	void getValues(){
		String tmpthemeid=getIntent().getStringExtra("themeid");
		if (!TextUtils.isEmpty(tmpthemeid)) {
			themeid=tmpthemeid;
		}
		
	}
	
	/**
	 * Binds the top bar, where only the back arrow and the publish label stay visible, the two
	 * text counters, and the picture slot with its context menu.
	 */
	public void init(){

		top_title=(TextView) findViewById(R.id.top_title);

		iv_back=(ImageView) findViewById(R.id.iv_back);
		iv_search=(ImageView) findViewById(R.id.iv_search);
		iv_location=(ImageView) findViewById(R.id.iv_location);
		tv_findpsw=(TextView) findViewById(R.id.tv_findpsw);

		iv_back.setOnClickListener(this);
		iv_search.setOnClickListener(this);
		iv_location.setOnClickListener(this);
		tv_findpsw.setOnClickListener(this);

		tv_findpsw.setText("发布");
		top_title.setText(getString(R.string.m3_tiezi_topbar_title_text));
		
		iv_search.setVisibility(View.GONE);
		iv_location.setVisibility(View.GONE);
		tv_findpsw.setVisibility(View.VISIBLE);
		
		title=(EditText) findViewById(R.id.title);
		content=(EditText) findViewById(R.id.content);
		
		content_num=(TextView) findViewById(R.id.content_num);
		title_num=(TextView) findViewById(R.id.title_num);
		
		title.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				if(s!=null){
					int num=s.toString().length();
					title_num.setText(num+"/40");
					
					// The counter is shown only past 36 characters: 37 characters shows "37/40",
					// and deleting back to 36 hides it again. INVISIBLE keeps its layout space.
					if(num>36){
						title_num.setVisibility(View.VISIBLE);
					}else{
						title_num.setVisibility(View.INVISIBLE);
					}
				}
			}
		});

		content.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				if(s!=null){
					int num=s.toString().length();
					// The body counter always shows, e.g. "120/5000"; neither watcher limits the
					// text itself.
					content_num.setText(num+"/5000");
				}
			}
		});
		
		
		image=(ImageView) findViewById(R.id.image);
		iv_del=(ImageView) findViewById(R.id.iv_del);
		
		// An INVISIBLE iv_del means no picture is attached; the image click and the context menu
		// both test it.
		iv_del.setVisibility(View.INVISIBLE);
		image.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            	// The two items appear only while no picture is attached and the user is logged
            	// in. Their ids 0 and 1 are the ones onContextItemSelected switches on.
            	if(iv_del.getVisibility()==View.INVISIBLE){
            		if(Tools.ifLogin(M3_TieziSubmitActivity.this)){
		                menu.add(0, 0, 0,"拍照");
		                menu.add(0, 1, 0,"选择本地图片");
            		}
            	}
            	
            	
            }
        });
		
	}
	
	
	/**
	 * Checks the title before the body and toasts only the first failure. Each needs at least four
	 * characters, so the title "abc" fails and "abcd" passes.
	 */
	boolean validate(){
		boolean result=false;
		if(TextUtils.isEmpty(title.getEditableText().toString())||title.getEditableText().toString().length()<4){
			Tools.toastStr(this, "标题最少要四个字哦");
			
		}else if(TextUtils.isEmpty(content.getEditableText().toString())||content.getEditableText().toString().length()<4){
			Tools.toastStr(this, "帖子内容最少要四个字哦");
		}else{
			result=true;
		}
		
		return result;
	}
	
	/**
	 * Resets picurl, size and path, and restores the add icon. Hiding iv_del lets a new picture be
	 * picked.
	 */
	void deleteImage(){
		pic_url="";
		pheight="";
		pwidth="";
		mCurrentPhotoPath="";
		image.setImageResource(R.drawable.image_add_selector);
		iv_del.setVisibility(View.INVISIBLE);
	}
	
	public void goUploadImage() {

		// The upload signature covers only the session, which is also sent alongside it with the
		// act name.
		final String signStr=ParameterTools.getSign(new String[]{"session"}, new String[]{Tools.getSession(M3_TieziSubmitActivity.this)});
		
		RequestParams params = ParameterTools.getRequestParams(new String[]{"sign","act","session"}, new String[]{signStr,"user_bbs_upload",Tools.getSession(M3_TieziSubmitActivity.this)});

		try {
			// If the file is missing, the stack trace is printed and the request still goes out
			// without a "file" part.
			params.put("file", new File(mCurrentPhotoPath));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
		requestUpload("http://service.example","/app_user.php", params);
	}
	
	/**
	 * 提交图片
	 * @param urlHead
	 * @param urlBody
	 * @param params
	 */
	public void requestUpload(String urlHead,String urlBody,RequestParams params){
		final MyProgressDialog dialog = new MyProgressDialog(this);
		dialog.setCancelable(true);
		dialog.show();
		String url = urlHead+urlBody;
		// On success with a non-error status, picurl is stored and goToSubmit is chained, so the
		// publish waits for the upload.
		mHttpc.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String jsonStr = new String(responseBody);
				Tools.log("-----responseBody " + jsonStr);
				try {
					JSONObject jObj = new JSONObject(jsonStr);
					StatusModel sm = null;
					if (jObj.has("status")) {
						sm = StatusModel.getStatusFromJson(jObj.getJSONObject("status"),M3_TieziSubmitActivity.this);
					}
					if (!ExceptionToastTools.ifError(sm, M3_TieziSubmitActivity.this)) {
						
						// getJSONObject throws on a missing key. That JSONException is caught
						// below, so a malformed reply only prints a trace and skips the publish.
						JSONObject uploadData=jObj.getJSONObject("data").getJSONObject("user_bbs_upload");
						pic_url=uploadData.optString("picurl");
						
						goToSubmit();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// The dialog is dismissed in finally, on a parse error as well.
					dialog.dismiss();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Tools.toastStr(M3_TieziSubmitActivity.this, getString(R.string.exception_connect_faile));
				dialog.dismiss();
			}
		});
	
	}

	
	String pic_url="";
	public void goToSubmit() {
		String t = title.getText().toString();
		String c = content.getText().toString();

		// URLEncoder.encode uses the platform default charset; StringUtils.replaceSymbol then runs
		// on the encoded text before signing.
		String finalTitle = StringUtils.replaceSymbol(URLEncoder.encode(t));
		String finalContent = StringUtils.replaceSymbol(URLEncoder.encode(c));
		
		
		// With no uploaded picture the size fields are blanked too, so a size is never signed
		// without its picurl.
		if(TextUtils.isEmpty(pic_url)){
			pic_url="";
			pwidth="";
			pheight="";
		}
		
		// Keys and values are paired by position, so both arrays must keep the same order. kahao
		// comes from the stored "account" value.
		String signStr=ParameterTools.getSign(new String[]{"kahao","themeid","title","content","picurl","pwidth","pheight","session"}, new String[]{
				Tools.getValue(this, "account"),
				themeid,
				finalTitle,
				finalContent,
				pic_url,
				pwidth,
				pheight,
				Tools.getSession(M3_TieziSubmitActivity.this)
				});
		
		RequestParams params = ParameterTools.getRequestParams(new String[]{"sign","act","session"}, new String[]{signStr,"user_bbs_publish",Tools.getSession(M3_TieziSubmitActivity.this)});
		
		// Same base URL and script as the upload; only the act differs.
		requestVipList("http://service.example","/app_user.php", params);
	}
	
	
	public void requestVipList(String urlHead,String urlBody,RequestParams params){
		final MyProgressDialog dialog = new MyProgressDialog(this);
		dialog.setCancelable(true);
		dialog.show();
		String url = urlHead+urlBody;
		mHttpc.post(url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String jsonStr = new String(responseBody);
				Tools.log("-----responseBody " + jsonStr);
				try {
					JSONObject jObj = new JSONObject(jsonStr);
					StatusModel sm = null;
					if (jObj.has("status")) {
						sm = StatusModel.getStatusFromJson(jObj.getJSONObject("status"),M3_TieziSubmitActivity.this);
					}
					if (!ExceptionToastTools.ifError(sm, M3_TieziSubmitActivity.this)) {
						
						String postsId=jObj.getJSONObject("data").getJSONObject("user_bbs_publish").optString("posts_id");
						
						// Only a non-empty, all-digit posts_id above zero counts. "57" toasts
						// success and closes the screen, while "0", "" or "-5" toast the failure
						// text and keep the draft open.
						if (!TextUtils.isEmpty(postsId)&&TextUtils.isDigitsOnly(postsId)&&Integer.parseInt(postsId)>0) {
							Tools.toastStr(M3_TieziSubmitActivity.this, "帖子发布成功");
							IS_SUBMIT=true;
							finish();
						}else{
							Tools.toastStr(M3_TieziSubmitActivity.this, "帖子发布失败,请重新发送");
						}
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					dialog.dismiss();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Tools.toastStr(M3_TieziSubmitActivity.this, getString(R.string.exception_connect_faile));
				dialog.dismiss();
			}
		});
	
	}


	/**
	 * Static so a path set before the camera starts survives the activity being recreated;
	 * onCreate clears it only on a fresh start.
	 */
	private static String mCurrentPhotoPath = "";// 定义路径,为调用照相机做准备
	/**
	 * Request codes are told apart in onActivityResult; they only coincide with the menu ids 0 and
	 * 1.
	 */
	private static final int REQUEST_TAKE_PHOTO = 0;// 调用照相机返回图片文件

	public static final File FILE_SDCARD = Environment.getExternalStorageDirectory();
	/**
	 * Camera output and re-encoded pictures both go to tiezitmp.jpg in this folder under external
	 * storage, so each new picture overwrites the last.
	 */
	public static final File FILE_LOCAL = new File(FILE_SDCARD + "/snlianvip/image/images");

	private static final int REQUEST_GET_LOCALPHOTO = 1;
	/**
	 * If the output file cannot be created, the IOException is printed and the camera never
	 * starts.
	 */
	private void takePhoto() {
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(createImageFile()));
			startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private File createImageFile() throws IOException {
		String imageFileName = "tiezitmp.jpg";
		if(!FILE_LOCAL.exists()){
			FILE_LOCAL.mkdirs();
		}
		 File image = new File(FILE_LOCAL, imageFileName);
		// The path is set before the camera runs so onActivityResult can reread it; a cancelled
		// shot clears it again.
		mCurrentPhotoPath = image.getAbsolutePath();
		return image;
	}

	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.iv_back:
			IS_SUBMIT=false;
			finish();
			break;
		
		// The picker opens only while no picture is attached; removal goes through iv_del.
		case R.id.image:
			if(iv_del.getVisibility()==View.INVISIBLE){
				image.showContextMenu();
			}
			break;
		
		case R.id.iv_del:
			deleteImage();
			break;
		
		case R.id.tv_findpsw:
			if(validate()){
				// A non-empty picture path means upload then publish; otherwise publish at once.
				if(TextUtils.isEmpty(mCurrentPhotoPath)){
					goToSubmit();
				}else{//有图片传图片
					goUploadImage();
				}
			}
			break;
		}
	}
	
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:// 拍照
			takePhoto();
			break;
		case 1:// 选择本地
			Intent intent = new Intent();
			/* 开启Pictures画面Type设定为image */
			intent.setAction(Intent.ACTION_PICK);
			intent.setType("image/*");
			startActivityForResult(intent, REQUEST_GET_LOCALPHOTO);
		}
		return super.onContextItemSelected(item);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Loads the picture at mCurrentPhotoPath through PictureUtil.getSmallBitmap and rotates it by
	 * the degree Tools.getBitmapDegree reads. It then writes the result as JPEG at quality 60 to
	 * the fixed file, shows it and reveals iv_del.
	 */
	private void save() {
		if (!TextUtils.isEmpty(mCurrentPhotoPath)) {

			try {
				Bitmap b = PictureUtil.getSmallBitmap(mCurrentPhotoPath);
				int degree = Tools.getBitmapDegree(mCurrentPhotoPath);
				b = Tools.rotateBitmapByDegree(b, degree);

				if(!FILE_LOCAL.exists()){
					FILE_LOCAL.mkdirs();
				}
				File destFile = new File(FILE_LOCAL, "tiezitmp.jpg");

				FileOutputStream out = new FileOutputStream(destFile);
				// 将图片保存到指定文件中
				b.compress(Bitmap.CompressFormat.JPEG, 60, out);
				out.flush();
				out.close();

				// Width and height are those of the rotated bitmap as written, e.g. a 960 by 1280
				// bitmap gives pwidth "960" and pheight "1280".
				pwidth=b.getWidth()+"";
				pheight=b.getHeight()+"";
				
				// After a successful save, the upload reads this copy rather than the picked
				// original.
				mCurrentPhotoPath = destFile.getAbsolutePath();
				image.setImageBitmap(b);
				iv_del.setVisibility(View.VISIBLE);
				Toast.makeText(M3_TieziSubmitActivity.this, "OK", Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				// Any failure only logs; the preview, iv_del and sizes keep their previous values.
				Tools.log("error");
			}
		} else {
			// An empty path also clears picurl before the not-found toast.
			pic_url = "";
			Toast.makeText(M3_TieziSubmitActivity.this, "没有找到图片", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For the camera, RESULT_OK re-encodes the shot already written to the path. Any other
		// result clears the path, so publish skips the upload.
		if (requestCode == REQUEST_TAKE_PHOTO) {
			if (resultCode == Activity.RESULT_OK) {// 获得拍摄的图片
				save();
			} else {
				pic_url = "";
				mCurrentPhotoPath = "";
			}
		} else if (requestCode == REQUEST_GET_LOCALPHOTO && data != null) {// 获得选择的图片
			// Gallery results without data are ignored. A uri with an authority is queried through
			// the content resolver for the MediaStore DATA column; one without is taken as a file
			// path directly.
			Uri uri = data.getData();
			if (!TextUtils.isEmpty(uri.getAuthority())) {
				// 查询选择图片
				Cursor cursor = getContentResolver().query(
						uri,
						new String[] { MediaStore.Images.Media.DATA },
						null,
						null,
						null);
				// 返回 没找到选择图片
				if (null == cursor) {
					Tools.toastStr(this, "图片没找到");
					return;
				}
				// 光标移动至开头 获取图片路径
				cursor.moveToFirst();
				// Only the first row is read; its DATA column holds the file path that save then
				// loads.
				String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
				cursor.close();
				Tools.log("path=1" + path);
				mCurrentPhotoPath = path;
				save();
			} else {
				Tools.log("path=2" + uri.getPath());
				mCurrentPhotoPath = uri.getPath();
				save();
			}
		}
	}

}
