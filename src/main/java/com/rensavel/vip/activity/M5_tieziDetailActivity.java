/*
 * Shows one forum thread as a list of floors, loads it in pages around a floor number, and lets a
 * signed-in user reply with text and an optional photo, favorite, share, jump to a floor, copy
 * text, save images and delete. Paging goes through goToGetStoreShopList and the four-argument
 * requestVipList: its "pre" flag puts an earlier page at the front of ssCells and its "next" flag
 * appends a later one. Each page response may also refresh the thread header fields that
 * setThemeData shows. A reply with a photo runs save, then goUploadImage, requestUpload and
 * goToSubmit, and finally the three-argument requestVipList, which appends the new floor. Static
 * fields carry deletion state to and from the floor detail and theme list screens.
 */
package com.rensavel.vip.activity;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnCreateContextMenuListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.frontia.Frontia;
import com.baidu.frontia.api.FrontiaAuthorization.MediaType;
import com.baidu.frontia.api.FrontiaSocialShare;
import com.baidu.frontia.api.FrontiaSocialShareContent;
import com.baidu.frontia.api.FrontiaSocialShareListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.rensavel.vip.R;
import com.rensavel.vip.adapter.ActionItem;
import com.rensavel.vip.adapter.ItemForTieziDetailListAdapter;
import com.rensavel.vip.dialog.IFavoriteCharacterDialogListener;
import com.rensavel.vip.model.StatusModel;
import com.rensavel.vip.model.TieziDetailItemModel;
import com.rensavel.vip.template.ActivityManager;
import com.rensavel.vip.template.Template;
import com.rensavel.vip.urltools.ParameterTools;
import com.rensavel.vip.util.ExceptionToastTools;
import com.rensavel.vip.util.JsonParseUtils;
import com.rensavel.vip.util.PictureUtil;
import com.rensavel.vip.util.StringUtils;
import com.rensavel.vip.util.Tools;
import com.rensavel.vip.view.MyProgressDialog;
import com.rensavel.vip.view.ResizeLinearLayout;
import com.rensavel.vip.view.ResizeLinearLayout.OnResizeListener;
import com.rensavel.vip.view.TitlePopupView;
import com.rensavel.vip.view.TitlePopupView.OnItemOnClickListener;

import eu.inmite.android.lib.dialogs.ISimpleDialogCancelListener;
import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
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
 * Screen for one thread; list clicks, context menus, dialogs and network callbacks all read and
 * write the shared ssCells list and the tiezi_* header fields.
 */
@SuppressLint("NewApi")
public class M5_tieziDetailActivity extends AbsListViewBaseActivity implements OnClickListener,ISimpleDialogListener,IFavoriteCharacterDialogListener,ISimpleDialogCancelListener {

	/**
	 * Request codes given to startActivityForResult and matched again in onActivityResult; they
	 * only need to differ from each other.
	 */
	private static final int REQUEST_TAKE_PHOTO = 0;
	private static final int REQUEST_GET_LOCALPHOTO = 1;
	/**
	 * Path of the image to attach. It is static so it outlives an activity instance that the
	 * system rebuilds while the camera is open. An empty string means no image, and send_btn uses
	 * that to choose between submitting at once and uploading first.
	 */
	private static String mCurrentPhotoPath = "";

	/**
	 * Set true only after the whole thread is deleted, just before finish; onCreate resets it, so
	 * each opened thread starts false.
	 */
	public static boolean isDel = false;

	public static final File FILE_SDCARD = Environment
			.getExternalStorageDirectory();
	/**
	 * Folder for the single working copy of the image to attach. createImageFile and save both
	 * write tiezitmp.jpg here, so each new image replaces the last one.
	 */
	public static final File FILE_LOCAL = new File(FILE_SDCARD + "/examplevip/image/images");
	/**
	 * Folder where images saved from a floor's context menu are written.
	 */
	public static final File FILE_DOWNLOAD=new File(FILE_SDCARD+"/Pictures/example/");
    
    /**
     * ssCells index of the floor last opened in the floor detail screen; onResume removes that
     * index when the detail screen reports a deletion. -1 means none is recorded.
     */
    public static int alreadyDelTieziPos=-1;
	/**
	 * Floor-jump popup; startAnimation inflates it once and reuses it after that.
	 */
	RelativeLayout popupLayout;
	private PopupWindow popupWindow;
	TitlePopupView titlePopup;

	ImageView iv_back;
	ImageView iv_search;
	ImageView iv_location;
	ImageView iv_fatie;
	ImageView iv_share;
	ImageView iv_shoucang;
	ImageView iv_tiao;
	ImageView iv_del;
	ImageView iv_more;
	ResizeLinearLayout resize_layout;
	/**
	 * True while the window has shrunk under the soft keyboard; dispatchTouchEvent reads it to
	 * close the keyboard on a tap outside the input area.
	 */
	boolean keyboardIsShow=false;
	TextView top_title;

	ImageView image;

	TextView tv_comm_title;
	TextView brif_introduction;
	TextView tv_tiezi_count;
	TextView tv_tiezi_del;
	Button send_btn;
	EditText edit;
	private FrontiaSocialShare mSocialShare; // 分享
	private FrontiaSocialShareContent mImageContent = new FrontiaSocialShareContent();// 分享内容


	/**
	 * Goes up by 20 on each pull-up and back down by 20 when that load fails or returns an error
	 * status, never below 0; page requests use pn, not this counter.
	 */
	int pageNum = 0;

	/**
	 * Direction and floor of the next page request. "pre" asks for floors before pn and puts them
	 * in front; "next" asks from pn on and appends.
	 */
	String prenext="pre";
	String pn="1";
	/**
	 * Start floor from the intent extra "pn"; when it is set, the first load begins there instead
	 * of at floor 1.
	 */
	String pnFromMessage="";
	private String themeid;
	/**
	 * Floor typed in the jump popup; a lone "0" is cleared as soon as it is typed, so it never
	 * reaches this field.
	 */
	String tiao_num="";
	/**
	 * List position restored after a "pre" page is put in front, so the rows already on screen
	 * don't jump away; -1 means no restore is pending.
	 */
	int nowPosition=-1;

	/**
	 * Index of the reply picked for deletion. It is kept while the confirm dialog is open and read
	 * again on confirm and on the success response.
	 */
	int deletePosition=-1;
	/**
	 * Set when a page holds an "END" entry: isEnd after a "next" page, isBegin after a "pre" page.
	 * isBegin makes the next pull-down clear the list and restart from floor 1.
	 */
	boolean isEnd=false;
	boolean isBegin=false;
	String postsid="";



	// 图片上传内容
	String pwidth = "";
	/**
	 * pwidth and pheight hold the size of the prepared image (set by save); pic_url holds the
	 * server URL of the uploaded image (set by requestUpload). All three are sent with a reply and
	 * cleared by resetEdit and deleteImage.
	 */
	String pheight = "";
	String pic_url = "";
	// 链接
	String share_url="";

	/**
	 * One listener shared by every row, so the fade-in memory covers the whole list.
	 */
	ImageLoadingListener animateFirstListener=new AnimateFirstDisplayListener();

	ItemForTieziDetailListAdapter communityListAdapter;
	/**
	 * Floors in display order. The adapter holds this same list, so notifyDataSetChanged shows any
	 * change. Index 0 is never opened in detail and never offered for deletion.
	 */
	List<TieziDetailItemModel> ssCells=new ArrayList<TieziDetailItemModel>();
	/**
	 * Thread header fields. They come first from intent extras and are then replaced from each
	 * "postsinfo" block; most hold "" rather than null, so equals and setText need no null checks.
	 */
	private String tiezi_id="";
	private String tiezi_title="";
	private String tiezi_kahao="";
	private String tiezi_themeid="";
	private String tiezi_themename="";
	private String tiezi_newnotenum="";
	private String tiezi_maxfloor="";
	private String tiezi_issc="";
	private String tiezi_shareurl="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		isDel=false;
		if(savedInstanceState==null)
			mCurrentPhotoPath="";// a screen the system recreates, as after the camera, keeps its shot
		//load option
		if(!Template.isNoImage(this)){
			// Image options are built only when image display is on; otherwise the options from
			// the base class stay as they are.
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.default_download)
					.showImageForEmptyUri(R.drawable.default_download)
					.showImageOnFail(R.drawable.default_download).cacheInMemory(true)
					.cacheOnDisk(true).considerExifParams(true).build();
		}
		// Sets the layout before init, because init looks up every view by id from it.
		Template.initMe(this, R.layout.m5_tiezidetail_activity,getClass());
		getValues();
		init();
		// Fills the header from the intent extras at once; the favorite and delete controls wait
		// for the server's postsinfo, which calls this again with true.
		setThemeData(false);
		//init share
		mSocialShare = Frontia.getSocialShare();
		mSocialShare.setContext(this);
		mSocialShare.setClientId(MediaType.SINAWEIBO.toString(), "YOUR_SINAWEIBO_CLIENT_ID");
		mSocialShare.setClientId(MediaType.QZONE.toString(), "YOUR_QQ_CLIENT_ID");
		mSocialShare.setClientId(MediaType.QQFRIEND.toString(), "YOUR_QQ_CLIENT_ID");
		mSocialShare.setClientName(MediaType.QQFRIEND.toString(), "Example App");
		mSocialShare.setClientId(MediaType.WEIXIN.toString(), "YOUR_WEIXIN_APP_ID");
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

		// Removes the floor only when the detail screen reports a deletion, then clears that
		// screen's flag, so each report removes one row. Example: open the floor at index 5,
		// delete it there, come back, and ssCells[5] is removed.
		if(alreadyDelTieziPos!=-1){
			if(M8_TieziFloorDetailActivity.isDel){
				ssCells.remove(alreadyDelTieziPos);
				loadComplete();
				M8_TieziFloorDetailActivity.isDel=false;
			}

		}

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
		Tools.log("-----------onBackPressed");
		// Back first closes the jump popup. Only a second back leaves the screen, and it clears
		// the fade-in memory so the next opened thread fades its images in again.
		if(popupWindow!=null&&popupWindow.isShowing()){
			popupWindow.dismiss();
		}else{
			AnimateFirstDisplayListener.displayedImages.clear();
			super.onBackPressed();
		}
	}

	/**
	 * Copies only non-empty extras, so a missing extra leaves the field's default: "" for most
	 * fields, null for themeid.
	 */
	void getValues(){
		String pnValue = getIntent().getStringExtra("pn");
		if (!TextUtils.isEmpty(pnValue)) {
			pnFromMessage = pnValue;
		} 
		String themeidValue = getIntent().getStringExtra("themeid");
		if (!TextUtils.isEmpty(themeidValue)) {
			themeid = themeidValue;
		} 
		String titleValue = getIntent().getStringExtra("tiezi_title");
		if (!TextUtils.isEmpty(titleValue)) {
			tiezi_title = titleValue;
		} 
		String themenameValue = getIntent().getStringExtra("tiezi_themename");
		if (!TextUtils.isEmpty(themenameValue)) {
			tiezi_themename = themenameValue;
		} 
		String newnotenumValue = getIntent().getStringExtra("tiezi_newnotenum");
		if (!TextUtils.isEmpty(newnotenumValue)) {
			tiezi_newnotenum = newnotenumValue;
		}
		String tieziIdValue = getIntent().getStringExtra("tiezi_id");
		if (!TextUtils.isEmpty(tieziIdValue)) {
			tiezi_id = tieziIdValue;
		}
	}

	public void init(){
		resize_layout=(ResizeLinearLayout)findViewById(R.id.resize_layout);
		resize_layout.setOnResizeListener(new OnResizeListener() {
			
			@Override
			public void OnResize(int w, int h, int oldw, int oldh) {
				
				keyboardIsShow=false;
				// A drop in height is read as the keyboard opening; growth or the same height as
				// closed. Example: 1800 to 1100 sets true, and 1100 back to 1800 sets false.
				if(h<oldh){
					keyboardIsShow=true;
				}
			}
		});
		top_title=(TextView)findViewById(R.id.top_title);

		iv_back=(ImageView)findViewById(R.id.iv_back);
		iv_search=(ImageView)findViewById(R.id.iv_search);
		iv_location=(ImageView) findViewById(R.id.iv_location);
		iv_fatie=(ImageView) findViewById(R.id.iv_fatie);
		iv_share=(ImageView) findViewById(R.id.iv_share);
		iv_shoucang=(ImageView) findViewById(R.id.iv_shoucang);
		iv_tiao=(ImageView) findViewById(R.id.iv_tiao);
		iv_more=(ImageView) findViewById(R.id.iv_more);
		iv_back.setOnClickListener(this);
		iv_search.setOnClickListener(this);
		iv_location.setOnClickListener(this);
		iv_fatie.setOnClickListener(this);
		iv_tiao.setOnClickListener(this);
		iv_more.setOnClickListener(this);

		top_title.setText(getString(R.string.m5_topbar_title_text));
		// Most title-bar buttons start hidden; setThemeData shows iv_more once the server's thread
		// data arrives.
		iv_search.setVisibility(View.GONE);
		iv_location.setVisibility(View.GONE);
		iv_fatie.setVisibility(View.GONE);
		iv_share.setVisibility(View.GONE);
		iv_shoucang.setVisibility(View.GONE);
		iv_tiao.setVisibility(View.GONE);
		iv_more.setVisibility(View.GONE);

		iv_del=(ImageView)findViewById(R.id.iv_del);
		// iv_del visible means an image is attached; INVISIBLE means none, and that gates the
		// image's context menu and the image click.
		iv_del.setVisibility(View.INVISIBLE);

		image=(ImageView)findViewById(R.id.image);
		image.setOnCreateContextMenuListener(new OnCreateContextMenuListener() {
			
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
				// Offers the camera (id 0) and the gallery (id 1) only when no image is attached
				// and the user is signed in; onContextItemSelected handles both ids.
				if(iv_del.getVisibility()==View.INVISIBLE){
					if(Tools.ifLogin(M5_tieziDetailActivity.this)){
						menu.add(0,0,0,"拍照");
						menu.add(0,1,0,"选择本地图片");
					}
				}
				
			}
		});
		
	

		edit=(EditText)findViewById(R.id.edit);
		send_btn=(Button)findViewById(R.id.send_btn);
		// Caps a reply at 500 characters.
		edit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(500) });
		edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString();
				// Send is enabled only when the text holds a non-blank character, so input made
				// only of spaces leaves it disabled.
				if(str != null && str.trim().length() > 0){
					send_btn.setEnabled(true);
					send_btn.setTextColor(Color.parseColor(getString(android.R.color.white)));
				} else {
					send_btn.setEnabled(false);
					send_btn.setTextColor(Color.parseColor(getString(android.R.color.black)));
				}
			}
		});

		mPullRefreshListView=(PullToRefreshListView)findViewById(R.id.pull_refresh_list);
		// Both pull directions: pulling down loads earlier floors, pulling up loads later ones.
		mPullRefreshListView.setMode(Mode.BOTH);
		LinearLayout headerView = (LinearLayout)LinearLayout.inflate(this, R.layout.community_tiezi_header_item, null);
		// The header row with the title, theme link, reply count and delete label sits above the
		// floors. It is one of the rows that offset list positions from ssCells indexes.
		mPullRefreshListView.getRefreshableView().addHeaderView(headerView); 
		tv_comm_title=(TextView)headerView.findViewById(R.id.tv_comm_title);
		brif_introduction=(TextView)headerView.findViewById(R.id.brif_introduction);
		tv_tiezi_count=(TextView)headerView.findViewById(R.id.tv_tiezi_count);
		tv_tiezi_del=(TextView)headerView.findViewById(R.id.tv_tiezi_del);
		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Do work to refresh the list here.
			
				isEnd=false;
				
				// With nothing loaded, start from the intent floor or floor 1. Otherwise ask for
				// the floor before the first shown one, never below 0. Example: first position
				// "15" gives pn "14"; "0" gives -1, clamped to 0. A non-numeric position leaves pn
				// at its last value.
				if(ssCells.size()==0){
					if(TextUtils.isEmpty(pnFromMessage)){
						pn="1";
					}else{
						pn=pnFromMessage;
					}
	
				}else{
					if(TextUtils.isDigitsOnly(ssCells.get(0).getPosition())){
						int prevFloor=Integer.parseInt(ssCells.get(0).getPosition())-1;
						if(prevFloor<0){
							prevFloor=0;
						}
						pn=prevFloor+"";
					}
				}
				

				// The first load and a load after the start was reached both go forward instead.
				// The first load starts from the intent floor or 1; after isBegin it starts from
				// floor 1 with the list emptied. Every other pull-down sends a "pre" request.
				if(firstLoad==true||isBegin){
					prenext="next";
					pn=(firstLoad&&!TextUtils.isEmpty(pnFromMessage))?pnFromMessage:"1";
					if(isBegin){
						ssCells.clear();
						communityListAdapter.notifyDataSetChanged();
					}
				}else{
					prenext="pre";
				}
				
				goToGetStoreShopList(pn,prenext);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Asks for the floor after the last shown one; example: last position "34" gives
				// pn "35". An empty list restarts at "1".
				pageNum += 20;
			
				if(ssCells.size()==0){
					pn="1";
		
				}else{
					if(TextUtils.isDigitsOnly(ssCells.get(ssCells.size()-1).getPosition())){

						pn=(Integer.parseInt(ssCells.get(ssCells.size()-1).getPosition())+1)+"";
					}
				}
				prenext="next";


				goToGetStoreShopList(pn,prenext);
			
			}
		});
		// Add an end-of-list listener
		mPullRefreshListView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
			}
		});

		mPullRefreshListView.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List positions 0 and 1 come before the floors, so subtracting 2 gives the
				// ssCells index; index 0 and the header rows are not opened. Example: tapping list
				// position 5 opens ssCells[3].
				int pos=position-2;
				if(pos<0||pos==0){
					return;
				}else{
					// Kept so onResume can drop this floor if it is deleted in the detail screen.
					alreadyDelTieziPos=pos;
					Intent intent=new Intent();
					if(!TextUtils.isEmpty(ssCells.get(pos).getLz_kahao())){
						intent.putExtra("lz_is_lz_kahao", ssCells.get(pos).getLz_kahao());
					}else{
						intent.putExtra("lz_is_lz_kahao", "");
					}
					// lz_is_lz is "1" only when this floor's kahao matches the non-empty
					// thread-owner kahao stored on the floor.
					if(!TextUtils.isEmpty(ssCells.get(pos).getLz_kahao())&&ssCells.get(pos).getLz_kahao().equals(ssCells.get(pos).getKahao())){
						intent.putExtra("lz_is_lz", "1");
					}else{
						intent.putExtra("lz_is_lz", "0");
					}
					intent.putExtra("lz_tiezi_id", ssCells.get(pos).getId());
					intent.putExtra("lz_kahao", ssCells.get(pos).getKahao());
					intent.putExtra("lz_avastar", ssCells.get(pos).getAvatar());
					intent.putExtra("lz_picurl", ssCells.get(pos).getPicUrl());
					intent.putExtra("lz_pic_w", ssCells.get(pos).getPicW());
					intent.putExtra("lz_pic_h", ssCells.get(pos).getPicH());
					intent.putExtra("lz_username", ssCells.get(pos).getUsername());
					intent.putExtra("lz_time", ssCells.get(pos).getTime());
					intent.putExtra("lz_floor", ssCells.get(pos).getPosition());
					intent.putExtra("lz_replynum", ssCells.get(pos).getReplynum());
					intent.putExtra("lz_message", ssCells.get(pos).getMessage());
					intent.setClass(M5_tieziDetailActivity.this, M8_TieziFloorDetailActivity.class);
					startActivity(intent);
				}



			}

		});
		mPullRefreshListView.getRefreshableView().setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				return false;
			}

		});
		mPullRefreshListView.getRefreshableView().setOnCreateContextMenuListener(new OnCreateContextMenuListener() {

			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenuInfo menuInfo) {

				AdapterView.AdapterContextMenuInfo contextMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;

				// Same two-row offset as item clicks; header rows get no menu.
				int position = contextMenuInfo.position - 2;
				if(position<0){
					return;
				}
				// Menu ids 2 (copy), 3 (save image) and 4 (delete) are handled in
				// onContextItemSelected with the same offset.
				menu.add(0, 2, 0, "复制");
				if(!TextUtils.isEmpty(ssCells.get(position).getPicUrl())){
					menu.add(0, 3, 0, "保存图片");
				}
				// 判断用户是否有删除权限
				if (position!=0&&Tools.ifLogin(M5_tieziDetailActivity.this)) {
					if(tiezi_kahao.equals(Tools.getValue(M5_tieziDetailActivity.this,"account"))||ssCells.get(position).getKahao().equals(Tools.getValue(M5_tieziDetailActivity.this,"account"))){
						menu.add(0, 4, 0, "删除");
					}
				}
			
			}
		});

		communityListAdapter=new ItemForTieziDetailListAdapter();
		// The adapter shares ssCells itself, so list changes need only notifyDataSetChanged.
		communityListAdapter.initMe(this,ssCells,imageLoader, options, animateFirstListener);
		mPullRefreshListView.setAdapter(communityListAdapter);
		// Starts the first load: the refreshing state runs the pull-down callback above while
		// firstLoad is still set.
		mPullRefreshListView.setRefreshing(false);
	}



	void initPopUpMenu(boolean shoucangVisible,boolean isShoucang){
		// The view is created once; each later call only resets its listener and actions.
		if(titlePopup==null)
			titlePopup = new TitlePopupView(this, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		titlePopup.setItemOnClickListener(new OnItemOnClickListener() {
			@Override
			public void onItemClick(ActionItem item, int position) {
				// Positions follow the add order below: 0 opens the floor jump, 1 toggles the
				// favorite, 2 shares.
				switch (position) {
				case 0:
					startAnimation();
					break;
				case 1:
					if(Tools.ifLogin(M5_tieziDetailActivity.this)){
						shouCange();
					}else{
						Template.goToActivity(M5_tieziDetailActivity.this, A1_LoginActivity.class);
					}
					break;
				case 2:
					// A share uses the first loaded floor's text as its body and the server's
					// share URL as its link; with no floors there is nothing to share.
					if(ssCells.size()>0){
						mImageContent.setTitle(tiezi_title);
						mImageContent.setContent(ssCells.get(0).getMessage());
						mImageContent.setLinkUrl(tiezi_shareurl);
						mSocialShare.show(getWindow().getDecorView(),
								mImageContent, FrontiaSocialShare.FrontiaTheme.LIGHT,
								new ShareListener());
					}else{
						Tools.toastStr(M5_tieziDetailActivity.this, "分享失败，无分享内容");
					}
					break;
				default:
					break;
				}
			}
		});
		// Clears the old actions first, so repeated calls don't stack duplicate items; the second
		// label follows isShoucang.
		titlePopup.cleanAction();
		titlePopup.addAction(new ActionItem(this, "跳转至",0));
		if(isShoucang){
			titlePopup.addAction(new ActionItem(this, "取消收藏",0));
		
		}else{
			titlePopup.addAction(new ActionItem(this, "收藏帖子",0));
		}
		
		titlePopup.addAction(new ActionItem(this, "分享帖子",0));

	}

	/**
	 * Redraws the list from ssCells and ends the pull indicator; it runs after every change to
	 * ssCells and after each page response.
	 */
	public void loadComplete() { 
		communityListAdapter.notifyDataSetChanged();
		mPullRefreshListView.onRefreshComplete();
	} 


	/**
	 * pageNum here is the floor string pn, not the page counter field. Account, thread id, floor
	 * and direction go into the signature, which is passed on with the act name.
	 */
	public void goToGetStoreShopList(String pageNum, String prenext) {
		String signStr = ParameterTools.getSign(
				new String[] { "kahao","postsid","pn","prenext"},
				new String[] { Tools.getValue(this,"account"),tiezi_id,pageNum+"",prenext});
		RequestParams rp = ParameterTools.getRequestParams(
				new String[] {"sign", "act"}, new String[] {signStr, "user_bbs_posts"});
		requestVipList("http://czk.example", "/app_user.php", rp,prenext);
	}

	
	/**
	 * flag is "pre" or "next" and decides where the page lands. The progress dialog shows only
	 * while firstLoad is set, and that flag is then cleared, so later pulls rely on the list's own
	 * indicator.
	 */
	public void requestVipList(String urlHead,String urlBody,
			RequestParams rp,final String flag){

		final MyProgressDialog dialog = new MyProgressDialog(M5_tieziDetailActivity.this);
		dialog.setCancelable(true);
		if(firstLoad==true){
			dialog.show();
			firstLoad=false;
		}
	
		String url = urlHead + urlBody;
		mHttpc.post(url, rp, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String jsonStr = new String(responseBody);
				Tools.log("-----responseBody "+jsonStr);

				try {
					JSONObject jObj = new JSONObject(jsonStr);
					StatusModel sm = null;
					if (jObj.has("status")) {
						sm = StatusModel.getStatusFromJson(jObj
								.getJSONObject("status"),M5_tieziDetailActivity.this);
					}
					if (!ExceptionToastTools.ifError(sm, M5_tieziDetailActivity.this)) {
						JSONObject postsData = jObj.getJSONObject("data")
								.getJSONObject("user_bbs_posts");
						//判断boolean 是否被删除
						if(postsData.has("del")){
							String del=postsData.optString("del");
							if("1".equals(del)){
								//finish this page
								Tools.toastStr(M5_tieziDetailActivity.this, "亲,该帖子已被删除了哦!");
								M5_tieziDetailActivity.this.finish();
								return;
							}
						}
						// Both directions refresh the header when postsinfo is present, which also
						// brings the favorite state and the delete label. "pre" rows go to the
						// front, "next" rows to the back.
						if("pre".equals(flag)){
							if(postsData.has("postsinfo")){
								JSONObject jsonO=postsData.getJSONObject("postsinfo");
								getThemeData(jsonO);
								setThemeData(true);
							}
							getStoreShopListCells(postsData.getJSONArray("refloorinfo"),tiezi_kahao);
						}else if("next".equals(flag)){
							if(postsData.has("postsinfo")){
								JSONObject jsonO=postsData.getJSONObject("postsinfo");
								getThemeData(jsonO);
								setThemeData(true);
							}
							getMoreStoreShopListCells(postsData.getJSONArray("refloorinfo"),tiezi_kahao);
						}
					}else{
						// An error status undoes the pull-up's counter step, just as a network
						// failure does.
						if("next".equals(flag)){
							pageNum-=20;
							if(pageNum<0){
								pageNum=0;
							}
						} 
					}
					
					loadComplete();
					// After rows are put in front, jumps back to the row that was on top. Example:
					// 10 floors put in front give nowPosition 9, which is selected at offset 0.
					if("pre".equals(flag)&&nowPosition!=-1){
						mPullRefreshListView.getRefreshableView().setSelectionFromTop(nowPosition, 0);
						nowPosition=-1;
					}

				} catch (JSONException e) {
					e.printStackTrace();
					new CompleteTask().execute();
				} finally {
					// Runs on success, error status, parse failure and early return alike.
					dialog.dismiss();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				Tools.toastStr(M5_tieziDetailActivity.this, getString(R.string.exception_connect_faile));
				// A failed pull-up gives back its 20 on the counter, not going below 0.
				if("next".equals(flag)){
					pageNum-=20;
					if(pageNum<0){
						pageNum=0;
					}
				} 
				new CompleteTask().execute();
				dialog.dismiss();
			}

		});
	}
	/**
	 * With false it only writes the header text. With true it also shows the more button, sets the
	 * favorite icon ("0" means not favorited, any other value favorited), shows the delete label
	 * only to the signed-in owner, and rebuilds the popup menu.
	 */
	void setThemeData(boolean flushShoucang){
		tv_comm_title.setText(tiezi_title);
		brif_introduction.setText(tiezi_themename+" >");
		tv_tiezi_count.setText(tiezi_newnotenum);
		if(flushShoucang){
			iv_more.setVisibility(View.VISIBLE);
			boolean is_sc=false;
			if("0".equals(tiezi_issc)){
				is_sc=false;
				iv_shoucang.setBackgroundResource(R.drawable.btn_shoucang_style);
			}else{
				is_sc=true;
				iv_shoucang.setBackgroundResource(R.drawable.btn_cancel_shoucang_style);
			}
			if(Tools.ifLogin(this)){
				if(tiezi_kahao.equals(Tools.getValue(this, "account"))){
					Tools.log("----------asdfsadf");
					tv_tiezi_del.setVisibility(View.VISIBLE);
				}else{
					tv_tiezi_del.setVisibility(View.GONE);
				}
			}else{
				tv_tiezi_del.setVisibility(View.GONE);
			}
			initPopUpMenu(true,is_sc);
		}

	}

		
	/**
	 * A null object changes nothing. Otherwise every field is overwritten, so a key missing from
	 * the response clears what the intent supplied.
	 */
	public void getThemeData(JSONObject jsonO){
		if(jsonO!=null){
				tiezi_id = jsonO.optString("id");
				tiezi_title = jsonO.optString("title");
				tiezi_kahao=jsonO.optString("kahao");
				tiezi_themeid = jsonO.optString("themeid");
				tiezi_themename = jsonO.optString("themename");
				tiezi_newnotenum=jsonO.optString("newnotenum");//;帖子当前回复数量
				tiezi_maxfloor=jsonO.optString("maxfloor");
				tiezi_issc=jsonO.optString("issc");//是否收藏 1-是 0-否
				tiezi_shareurl=jsonO.optString("shareurl");
				
				if(TextUtils.isEmpty(tiezi_id)){
					tiezi_id="";
				}
				if(TextUtils.isEmpty(tiezi_title)){
					tiezi_title="";
				}
				if(TextUtils.isEmpty(tiezi_kahao)){
					tiezi_kahao="";
				}
				if(TextUtils.isEmpty(tiezi_themeid)){
					tiezi_themeid="";
				}
				if(TextUtils.isEmpty(tiezi_themename)){
					tiezi_themename="";
				}
				if(TextUtils.isEmpty(tiezi_newnotenum)){
					tiezi_newnotenum="";
				}

				if(TextUtils.isEmpty(tiezi_issc)){
					tiezi_issc="";
				}
				if(TextUtils.isEmpty(tiezi_shareurl)){
					tiezi_shareurl="";
				}
		
		}

	}

	/**
	 * Runs after a reply is posted: empties the text box and drops any attached image, putting the
	 * add-image picture back.
	 */
	void resetEdit(){
		edit.setText("");
		pic_url = "";
		pheight = "";
		pwidth = "";
		mCurrentPhotoPath = "";
		image.setImageResource(R.drawable.image_add_selector1);
		iv_del.setVisibility(View.INVISIBLE);
	}
	/**
	 * Same as resetEdit but keeps the typed text; it runs when the attached image is removed.
	 */
	void deleteImage(){
		pic_url = "";
		pheight = "";
		pwidth = "";
		mCurrentPhotoPath = "";
		image.setImageResource(R.drawable.image_add_selector1);
		iv_del.setVisibility(View.INVISIBLE);
	}
	void setPopUpValues(){
		if(popupLayout!=null){
			((TextView)popupLayout.findViewById(R.id.tv_end)).setText("/"+tiezi_maxfloor+"楼");
		}
	}

	// 弹出
	private void startAnimation() {
		// The full-screen popup is built on first use. A tap on its background dismisses it; its
		// cancel and confirm ids are handled in onClick.
		if (popupWindow == null) {

			int displayWidth = getWindowManager().getDefaultDisplay()
					.getWidth();
			int displayHeight = getWindowManager().getDefaultDisplay()
					.getHeight();

			popupLayout = (RelativeLayout) RelativeLayout.inflate(
					M5_tieziDetailActivity.this, R.layout.m5_goto_floor_view, null);
			popupWindow = new PopupWindow(popupLayout, displayWidth,
					displayHeight);
			popupWindow.setAnimationStyle(R.style.PopupWindowAnimationTranslate);
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			popupLayout.setClickable(true);
			popupLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
				}

			});
			// This is the popup's floor field; the local name hides the reply box field of the
			// same name.
			EditText edit=(EditText) popupLayout.findViewById(R.id.edit);
			edit.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {	
					
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {	
					if("0".equals(s.toString())){
						s.clear();
					}
					tiao_num=s.toString();
				}
			});
		}
		
		setPopUpValues();
		showPopup();
	}
	/**
	 * Accepts a floor only when maxfloor is all digits and the typed number is not above it.
	 * Example: maxfloor "120" accepts "87" and "120" but rejects "130".
	 */
	boolean checkFloor(String num){
		boolean b=false;
		if(TextUtils.isDigitsOnly(tiezi_maxfloor)){
			double n=Double.parseDouble(tiezi_maxfloor);
			if(Double.parseDouble(num)<=n){
				b=true;
			}
		}
		return b;
	}

	private void showPopup() {
		// The window spans the display size, so any blank tap lands on popupLayout and closes it.
		popupWindow.showAtLocation((View)findViewById(R.id.ll_top_bar), Gravity.CENTER, 0, 0);
	}
	/**
	 * The same act serves both adding and removing a favorite; the request carries no direction,
	 * and the local flag flips only when the server answers OK.
	 */
	void shouCange(){
		String signStr = ParameterTools.getSign(
				new String[] { "kahao","postsid","session"},
				new String[] { Tools.getValue(this,"account"),tiezi_id,Tools.getSession(this)});
		RequestParams rp = ParameterTools.getRequestParams(
				new String[] {"sign", "act","session"}, new String[] {signStr, "user_bbs_shoucang_add",Tools.getSession(this)});
		requestShouCang("http://czk.example", "/app_user.php",rp);
	}
	public void requestShouCang(String urlHead,String urlBody,
			RequestParams rp){


		String url = urlHead + urlBody;
		mHttpc.post(url, rp, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String jsonStr = new String(responseBody);
				Tools.log("-----responseBody detail  :"+jsonStr);

				try {
					JSONObject jObj = new JSONObject(jsonStr);
					StatusModel sm = null;
					if (jObj.has("status")) {
						sm = StatusModel.getStatusFromJson(jObj
								.getJSONObject("status"),M5_tieziDetailActivity.this);
					}
					if (!ExceptionToastTools.ifError(sm, M5_tieziDetailActivity.this)) {
						JSONObject jsonObj = jObj.getJSONObject("data");
						if(jsonObj.has("user_bbs_shoucang_add")){
							String isOk=jsonObj.optString("user_bbs_shoucang_add");
							// On "OK" the local flag flips, "1" to "0" and anything else to "1",
							// before the icon, toast and popup label are updated.
							if("OK".equals(isOk)){
								if("1".equals(tiezi_issc)){
									tiezi_issc="0";
								}else{
									tiezi_issc="1";
								}
								getRightShouCangStatus();
							}
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
			
				Tools.toastStr(M5_tieziDetailActivity.this, getString(R.string.exception_connect_faile));

			}

		});
	}
	/**
	 * Shows the result of a toggle: icon, toast and popup label all follow the new tiezi_issc.
	 */
	void getRightShouCangStatus(){
		boolean is_sc=false;
		if("0".equals(tiezi_issc)){
			is_sc=false;
			iv_shoucang.setBackgroundResource(R.drawable.btn_shoucang_style);
			Tools.toastStr(this, "取消收藏成功");
		}else{
			is_sc=true;
			iv_shoucang.setBackgroundResource(R.drawable.btn_cancel_shoucang_style);
			Tools.toastStr(this, "收藏成功");
		}
		initPopUpMenu(true,is_sc);
	}
	/**
	 * prenext 1 appends the page and 0 puts it in front, keeping the server's order inside the
	 * page. Entries with an "END" key are markers, not floors, and are not added.
	 */
	public void getStoreShopListInfoFromJason(JSONArray jsonArr,String tiezi_kahao,int prenext) {
		if (jsonArr != null) {
			int length = jsonArr.length();
			List<TieziDetailItemModel> pageItems=new ArrayList<TieziDetailItemModel>();
			for (int i = 0; i < length; i++) {
				JSONObject json = (JSONObject) jsonArr.opt(i);
				// An end marker after "next" means no later floors; after "pre" it means the start
				// was reached.
				if(json.has("END")){
					Tools.log("-----end:");
					if(1==prenext){
						isEnd=true;
					}else{
						isBegin=true;
					}
				}else{
					TieziDetailItemModel detailItem = JsonParseUtils.parseTieziDetailListInfo(json, M5_tieziDetailActivity.this, "MAIN_NOTE");
					// Each floor is stamped with the thread owner's kahao, which the item click
					// compares with the floor's own kahao.
					detailItem.setLz_kahao(tiezi_kahao);
					pageItems.add(detailItem);
				}
			}
			if(1==prenext){
				ssCells.addAll(pageItems);
			}else{
				// The pageItems.size()-1 row is kept as nowPosition; an empty page gives -1, so
				// nothing is restored.
				ssCells.addAll(0,pageItems);
				nowPosition=pageItems.size()-1;
			}
		}

	}
	
	/**
	 * Earlier page: rows go to the front of ssCells.
	 */
	public void getStoreShopListCells(JSONArray jsonArr,String tiezi_kahao) {
		   getStoreShopListInfoFromJason(jsonArr,tiezi_kahao, 0);
	}

	/**
	 * Later page: rows go to the end of ssCells.
	 */
	public void getMoreStoreShopListCells(JSONArray jsonArr,String tiezi_kahao) {
		getStoreShopListInfoFromJason(jsonArr,tiezi_kahao, 1);
	}
	/**
	 * First step of a reply with an image: uploads mCurrentPhotoPath, and the upload response then
	 * submits the reply.
	 */
	public  void goUploadImage(){
	    Tools.log("-----------mCurrentPhotoPath:"+mCurrentPhotoPath);
		String signStr = ParameterTools.getSign(
				new String[] { "session" },
				new String[] { Tools.getSession(this)});
		RequestParams rp = ParameterTools.getRequestParams(
				new String[] {"sign", "act","session"}, new String[] {signStr, "user_bbs_upload",Tools.getSession(this)});
		try {
			// A missing file is only logged; the request is still sent without it.
			rp.put("file", new File(mCurrentPhotoPath));
		} catch (FileNotFoundException e) {

			e.printStackTrace();
		}
		requestUpload("http://czk.example", "/app_user.php",rp);
	}
	/**
	 * On success the returned picurl is stored and goToSubmit runs, so the reply carries the
	 * uploaded URL; a failure stops here and submits no reply.
	 */
	public void requestUpload(String urlHead,String urlBody,
			RequestParams rp){

		final MyProgressDialog dialog = new MyProgressDialog(M5_tieziDetailActivity.this);
		dialog.setCancelable(true);
		dialog.show();
		String url = urlHead + urlBody;
		mHttpc.post(url, rp, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String jsonStr = new String(responseBody);
				Tools.log("-----responseBody "+jsonStr);

				try {
					JSONObject jObj = new JSONObject(jsonStr);
					StatusModel sm = null;
					if (jObj.has("status")) {
						sm = StatusModel.getStatusFromJson(jObj
								.getJSONObject("status"),M5_tieziDetailActivity.this);
					}
					if (!ExceptionToastTools.ifError(sm, M5_tieziDetailActivity.this)) {
						JSONObject uploadData = jObj.getJSONObject("data")
								.getJSONObject("user_bbs_upload");
						pic_url=uploadData.optString("picurl");
						Tools.log("--------pic_url1:"+pic_url);
						goToSubmit();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					dialog.dismiss();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
			
				Tools.toastStr(M5_tieziDetailActivity.this, getString(R.string.exception_connect_faile));
				dialog.dismiss();
			}

		});
	}
	/**
	 * pt "1" deletes the whole thread (tieziid is the thread id); pt "2" deletes the reply at
	 * deletePosition.
	 */
	public void gotoDeleteReply(final String pt, String tieziid) {
		// The theme list's removeID is set before the request is sent, whatever its outcome.
		M2_shequMainActivity.removeID=tieziid;
		String signStr = ParameterTools.getSign(
				new String[] { "kahao","ptype","pid","session"},
				new String[] { Tools.getValue(this,"account"),pt,tieziid,Tools.getSession(this)});

		RequestParams rp = ParameterTools.getRequestParams(
				new String[] {"sign", "act","session"}, new String[] {signStr, "user_bbs_del",Tools.getSession(this)});
		requestDeleteTiezi("http://czk.example", "/app_user.php",rp,pt);
	}

	public void requestDeleteTiezi(String urlHead, String urlBody,
			RequestParams rp,final String pt) {
	
		final MyProgressDialog dialog = new MyProgressDialog(M5_tieziDetailActivity.this);
		dialog.setCancelable(true);
		dialog.show();
		String url = urlHead + urlBody;
		mHttpc.post(url, rp, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {

				Tools.toastStr(M5_tieziDetailActivity.this, getString(R.string.exception_connect_faile));
				dialog.dismiss();

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String jsonStr = new String(responseBody);
				Tools.log("-----responseBody "+jsonStr);

				try {
					JSONObject jObj = new JSONObject(jsonStr);
					StatusModel sm = null;
					if (jObj.has("status")) {
						sm = StatusModel.getStatusFromJson(jObj
								.getJSONObject("status"),M5_tieziDetailActivity.this);
					}
					if (!ExceptionToastTools.ifError(sm, M5_tieziDetailActivity.this)) {

						JSONObject jsonO = jObj.getJSONObject("data");
						// Success means the "user_bbs_del" value contains "OK".
						if(!TextUtils.isEmpty(jsonO.optString("user_bbs_del"))&&jsonO.optString("user_bbs_del").contains("OK")){
							// A deleted thread sets the theme list's refresh flag and isDel, then
							// closes this screen.
							if("1".equals(pt)){
								Tools.toastStr(M5_tieziDetailActivity.this, "删除成功！");
								M2_shequMainActivity.refreshFlag=true;
								isDel=true;
								M5_tieziDetailActivity.this.finish();
							}else if("2".equals(pt)){
								// A deleted reply leaves ssCells, and the reply count drops by
								// one, never below 0. Example: "5" becomes "4", "1" becomes "0",
								// and "0" stays "0".
								ssCells.remove(deletePosition);
								Tools.toastStr(M5_tieziDetailActivity.this, "删除成功！");
								loadComplete();
								if(TextUtils.isDigitsOnly(tiezi_newnotenum)){
									int num=Integer.parseInt(tiezi_newnotenum);
									num--;
									if(num<1){
										tiezi_newnotenum="0";
									}else{
										tiezi_newnotenum=""+num;
									}
								}
								setThemeData(false);
							}
						}

					}

				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					dialog.dismiss();
				}

			}

		});
	}
	/**
	 * Sends the reply text with the image URL and size, which are empty when no image was
	 * uploaded.
	 */
	public void goToSubmit(){
		 
		Tools.log("--------pic_url:"+pic_url);
		// The one-argument encode uses the platform default charset; the encoded text is then
		// passed through replaceSymbol before signing.
		String finalContent=URLEncoder.encode(edit.getText().toString());
		finalContent=StringUtils.replaceSymbol(finalContent);
		// With no uploaded URL the size fields are cleared too, so a removed image sends no stale
		// width or height.
		if(TextUtils.isEmpty(pic_url)){
			pic_url="";
			pwidth="";
			pheight="";
		}
		String signStr = ParameterTools.getSign(
				new String[] { "kahao","postsid","content","picurl","pwidth","pheight","session"},
				new String[] { Tools.getValue(this,"account"),tiezi_id,finalContent,pic_url,pwidth,pheight,Tools.getSession(this)});
		RequestParams rp = ParameterTools.getRequestParams(
				new String[] {"sign", "act","session"}, new String[] {signStr, "user_bbs_publish_re",Tools.getSession(this)});
		requestVipList("http://czk.example", "/app_user.php", rp);
	}
	/**
	 * Takes three parameters, unlike the four-parameter paging method of the same name; it always
	 * shows the dialog and handles only the new-reply response.
	 */
	public void requestVipList(String urlHead,String urlBody,
			RequestParams rp){


		final MyProgressDialog dialog = new MyProgressDialog(M5_tieziDetailActivity.this);
		dialog.setCancelable(true);
		dialog.show();
		String url = urlHead + urlBody;
		mHttpc.post(url, rp, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String jsonStr = new String(responseBody);
				Tools.log("-----responseBody "+jsonStr);

				try {
					JSONObject jObj = new JSONObject(jsonStr);
					StatusModel sm = null;
					if (jObj.has("status")) {
						sm = StatusModel.getStatusFromJson(jObj
								.getJSONObject("status"),M5_tieziDetailActivity.this);
					}
					if (!ExceptionToastTools.ifError(sm, M5_tieziDetailActivity.this)) {

						JSONObject jsonO = jObj.getJSONObject("data")
								.getJSONObject("user_bbs_publish_re");
						TieziDetailItemModel detailItem = JsonParseUtils.parseTieziDetailListInfo(jsonO, M5_tieziDetailActivity.this, "MAIN_NOTE");
						detailItem.setLz_kahao(tiezi_kahao);
						// The new reply is appended at the end whatever pages are loaded, then the
						// editor is reset and the count is raised.
						ssCells.add(detailItem);
						Tools.toastStr(M5_tieziDetailActivity.this, "帖子回复成功");
						loadComplete();
						mPullRefreshListView.getRefreshableView().setSelection(mPullRefreshListView.getRefreshableView().getBottom());
						resetEdit();
						// Example: a count of "7" becomes "8"; a non-numeric count is left as it
						// is.
						if(TextUtils.isDigitsOnly(tiezi_newnotenum)){
							int num=Integer.parseInt(tiezi_newnotenum);
							num++;
							if(num<1){
								tiezi_newnotenum="0";
							}else{
								tiezi_newnotenum=""+num;
							}
						}
						setThemeData(false);
						
					}

				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					dialog.dismiss();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				
				Tools.toastStr(M5_tieziDetailActivity.this, getString(R.string.exception_connect_faile));
				dialog.dismiss();

			}

		});
	}
	



	/**
	 * The camera writes straight to the file from createImageFile. An IOException from that step
	 * skips launching the camera.
	 */
	private void takePhoto() {
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(createImageFile()));  
			startActivityForResult(takePictureIntent,REQUEST_TAKE_PHOTO);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Records the target path before the camera starts; onActivityResult relies on
	 * mCurrentPhotoPath, not on any returned data.
	 */
	private File createImageFile() throws IOException {
		String imageFileName = "tiezitmp.jpg";
		if(!FILE_LOCAL.exists()){
			FILE_LOCAL.mkdirs();
		}
		File image = new File(FILE_LOCAL, imageFileName);
		mCurrentPhotoPath = image.getAbsolutePath();
		return image;
	}


	/**
	 * Turns mCurrentPhotoPath into a smaller, upright JPEG at FILE_LOCAL/tiezitmp.jpg, shows it as
	 * the preview and marks an image as attached.
	 */
	private void save(){
		
		if (!TextUtils.isEmpty(mCurrentPhotoPath)) {
			try {
				Bitmap bm = PictureUtil.getSmallBitmap(mCurrentPhotoPath);
				int degree = Tools.getBitmapDegree(mCurrentPhotoPath);
				// Turns the bitmap by the angle read from the source file, so the preview and
				// upload are upright.
				bm = Tools.rotateBitmapByDegree(bm, degree);
				if(!FILE_LOCAL.exists()){
					FILE_LOCAL.mkdirs();
				}
				File destFile = new File(FILE_LOCAL, "tiezitmp.jpg");
				FileOutputStream fos = new FileOutputStream(destFile);
				// JPEG quality 60 out of 100 keeps the upload small; a camera shot is overwritten
				// by its own smaller copy.
				bm.compress(CompressFormat.JPEG, 60, fos);
				fos.flush();
				fos.close();
				// Sizes are taken after rotation, so a photo turned by 90 degrees reports its
				// width and height swapped.
				pwidth = bm.getWidth()+"";
				pheight = bm.getHeight()+"";

				mCurrentPhotoPath = destFile.getAbsolutePath();
				image.setImageBitmap(bm);
				iv_del.setVisibility(View.VISIBLE);
				Toast.makeText(M5_tieziDetailActivity.this, "OK",Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				Tools.log("error");
			}

			
		} else {
			// No path means no image: pic_url is cleared and the user is told.
			pic_url = "";
			Toast.makeText(M5_tieziDetailActivity.this, "没有找到图片", Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The image's own menu carries no adapter item, so position stays 0 for ids 0 and 1; list
		// menus use the same two-row offset as elsewhere.
		AdapterView.AdapterContextMenuInfo contextMenuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		int position=0;
		if(contextMenuInfo!=null){
			position=contextMenuInfo.position-2;
		}
		Tools.log("-------------position:"+position);
		switch (item.getItemId()) {
		case 0:
			takePhoto();
			break;
		case 1:
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_GET_LOCALPHOTO);
			break;
		case 2:
			ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData mClipData = ClipData.newPlainText("Label", ssCells.get(position).getMessage());
			cmb.setPrimaryClip(mClipData);
			break;
		case 3:
			final String url_head;
			// A picture path without "://" is treated as relative and gets the storage host
			// prefix.
			if (!TextUtils.isEmpty(ssCells.get(position).getPicUrl()) && ssCells.get(position).getPicUrl().contains("://")) {
				url_head = ssCells.get(position).getPicUrl();
			} else {
				url_head = "http://storage.example"+ssCells.get(position).getPicUrl();
			}
			// Saving is skipped when the loader, options or listener is null, as when images are
			// turned off and no options were built.
			if (imageLoader != null && options != null && animateFirstListener != null) {
				imageLoader.loadImage(url_head, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap b) {
						// The file is named by the URL's MD5, so saving the same image again gives
						// the same name.
						String fPath=Tools.saveImage(M5_tieziDetailActivity.this, FILE_DOWNLOAD, Tools.MD5(url_head), b);
						Tools.addImageToGallery(M5_tieziDetailActivity.this, fPath, Tools.MD5(url_head));//添加通知Gallery更新数据
					}
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						Tools.toastStr(M5_tieziDetailActivity.this, "图片保存失败");
					}
				});
			}

			break;
		case 4:
			// The index is kept for the confirm dialog, whose positive button sends the delete.
			deletePosition=position;
			deleteTiezi();
			break;
			
		default:
			break;
		}

		return super.onContextItemSelected(item);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		
		
		// A finished shot is processed; a cancelled one drops the path, so send won't upload an
		// old file.
		if(requestCode==REQUEST_TAKE_PHOTO){
			if(resultCode==RESULT_OK){
				save();
			}else{
				pic_url="";
				mCurrentPhotoPath="";
			}
		}else if(requestCode==REQUEST_GET_LOCALPHOTO){
			// A gallery pick with no data, as when it is cancelled, leaves the current image
			// unchanged.
			if (data == null) {    
	            return;    
	        }    
			Uri uri = data.getData();
			// A URI with an authority is resolved to a file path through the media DATA column;
			// one without is used as a plain file path.
			if(!TextUtils.isEmpty(uri.getAuthority())){
				 //查询选择图片　　
	            Cursor cursor = getContentResolver().query(    
	                    uri,     
	                    new String[] { MediaStore.Images.Media.DATA },     
	                    null,     
	                    null,     
	                    null);    
				 //返回 没找到选择图片　
		        if (null == cursor) {    
		       
		        	Tools.toastStr(M5_tieziDetailActivity.this, "图片没找到");  
		            return;     
		        }    
		        //光标移动至开头　获取图片路径　
		        cursor.moveToFirst();    
		        String path = cursor.getString(cursor     
		                .getColumnIndex(MediaStore.Images.Media.DATA));    
		        cursor.close();    
		        Tools.log("path=1"+path);
		        mCurrentPhotoPath= path;
				save();					
			}else{
				Tools.log("path=2"+uri.getPath());
				mCurrentPhotoPath=  uri.getPath();
				save();	
			}
			   
		}
		
		
		
	}
	/**
	 * Only an empty box is rejected; the send button's own blank check already blocks text made
	 * only of spaces.
	 */
	boolean validate(){
		boolean b=false;
		if(TextUtils.isEmpty(edit.getEditableText().toString())||edit.getEditableText().toString().length()<1){
			Tools.toastStr(this, "回复内容最少要一个字哦");
		}else{
			b=true;
		}
		return b;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		// While the keyboard is up, a touch-down outside the send button, the text box and the
		// image moves focus away and closes the keyboard. That touch is then not passed on to any
		// view.
		if(ev.getAction()== MotionEvent.ACTION_DOWN && keyboardIsShow){
			 View v = this.getCurrentFocus();  
			 Tools.log("-------------id:"+R.id.image);
			if(v!=null && isShouldHideInput(send_btn,ev)&&isShouldHideInput(edit,ev)&&isShouldHideInput(image, ev)){  
				resize_layout.requestFocus();
				Tools.log("-------------id:"+v.getId());
	            Tools.colseKeyBoard(this); 
				return false;
			}else{
				return super.dispatchTouchEvent(ev);
			}
		}
		// Any other event goes through the window first and then onTouchEvent, the same order the
		// default Activity dispatch uses.
		if(getWindow().superDispatchTouchEvent(ev)){
			return true;
		}
		return onTouchEvent(ev);
	}

	/**
	 * Returns true when the touch is outside v in window coordinates; edges count as outside.
	 * Example: a view at left 100, top 500, width 200, height 80 holds touches with 100<x<300 and
	 * 500<y<580.
	 */
	public  boolean isShouldHideInput(View v, MotionEvent event) {   
	 
        int[] leftTop = {0, 0};   
        //获取输入框当前的location位置   
        v.getLocationInWindow(leftTop);   
        int left = leftTop[0];   
        int top = leftTop[1];   
        int bottom = top + v.getHeight();   
        int right = left + v.getWidth();   
        if (event.getX() > left && event.getX() < right   
                && event.getY() > top && event.getY() < bottom) {   
            return false;   
        } else {   
            return true;   
        }   

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_search:
			Template.goToActivity(this, B2_SearchStoreShopListActivity.class);
			break;
		case R.id.brif_introduction:
			// When the theme list is the screen below, finishing returns to it; otherwise a theme
			// list for this thread's theme is opened.
			if(ActivityManager.getScreenManager().previousActivity()!=null&&M2_shequMainActivity.class.equals(ActivityManager.getScreenManager().previousActivity())){
				finish();
			}else{
				Intent i=new Intent();
				i.putExtra("themeid", tiezi_themeid);
				i.putExtra("theme_title", tiezi_themename);
				i.setClass(this, M2_shequMainActivity.class);
				startActivity(i);
			}
			
			break;
		case R.id.tv_tiezi_del:
			deleteTieziMain();
			break;
		case R.id.image:
			if(Tools.ifLogin(this)){
				// Tapping the image opens the add-image menu only when nothing is attached; to
				// replace an image, it must be removed first.
				if(iv_del.getVisibility()==View.INVISIBLE||iv_del.getVisibility()==View.GONE){
					image.showContextMenu();
				}
			}
			else{
				Template.goToActivity(this, A1_LoginActivity.class);
			}
			break;
		case R.id.iv_del:
			deleteImage();
			break;
		case R.id.tv_cancel:
			if(popupWindow!=null&&popupWindow.isShowing()){
				popupWindow.dismiss();
			}
			break;
		case R.id.tv_concern:
			// A confirmed jump empties the list and loads forward from the typed floor. firstLoad
			// shows the dialog again and clears isBegin, so later pulls page from there.
			if(TextUtils.isEmpty(tiao_num)){
				Tools.toastStr(M5_tieziDetailActivity.this, "亲,要输入楼层号哦");
			}else{
				if(checkFloor(tiao_num)){
					if(popupWindow!=null&&popupWindow.isShowing()){
						popupWindow.dismiss();
					}
					firstLoad=true;
					isBegin=false;
					pn=tiao_num;
					ssCells.clear();
					loadComplete();
					
					goToGetStoreShopList(pn,"next");
				}else{
					Tools.toastStr(M5_tieziDetailActivity.this, "超过最大楼层号了哦");
				}
			}
			break;
		case R.id.iv_more:
			titlePopup.show(v);
			break;
		case R.id.iv_tiao:
			 startAnimation();
			break;
		case R.id.send_btn:
			if(Tools.ifLogin(this)){
				if(validate()){
					// With an attached image the upload runs first and submits when it is done;
					// without one the reply is sent at once.
					if(TextUtils.isEmpty(mCurrentPhotoPath)){
						goToSubmit();
					}else{
						goUploadImage();
					}
				}
			}
			else{
				Template.goToActivity(this, A1_LoginActivity.class);
			}
			break;
		default:
			break;
		}

	}
	/**
	 * Reports the share result with a toast; a cancel is only logged.
	 */
	private   class ShareListener implements FrontiaSocialShareListener {
		@Override
		public void onSuccess() {
			Log.d("Test", "share success");
			Tools.toastStr(M5_tieziDetailActivity.this, "分享成功！");
		}

		/**
		 * @param errCode 分享错误返回码
		 * @param errMsg 错误描述信息
		 */
		@Override
		public void onFailure(int errCode, String errMsg) {
		
			Log.d("Test", "share errCode " + errCode);
			Tools.toastStr(M5_tieziDetailActivity.this, "分享失败！");
		}

		@Override
		public void onCancel() {
			Log.d("Test", "cancel ");
		}

	}
	/**
	 * Fades each image in over 500 ms only the first time its URI is shown; later binds show it at
	 * once. The static list is a synchronized wrapper and lives across screens until onBackPressed
	 * clears it.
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
	/**
	 * Request code 100 marks a reply deletion in onPositiveButtonClicked.
	 */
	private void deleteTiezi() {

		SimpleDialogFragment.createBuilder(this, getSupportFragmentManager()).setMessage("确定要删除该回复吗？")
		.setPositiveButtonText(R.string.button_ok)
		.setNegativeButtonText(R.string.button_cancel)
		.setRequestCode(100).setTag("custom-tag").show();
	}
	/**
	 * Request code 101 marks a deletion of the whole thread.
	 */
	private void deleteTieziMain() {

		SimpleDialogFragment.createBuilder(this, getSupportFragmentManager()).setMessage("确定要删除该帖子吗？")
		.setPositiveButtonText(R.string.button_ok)
		.setNegativeButtonText(R.string.button_cancel)
		.setRequestCode(101).setTag("custom-tag").show();
	}
	@Override
	public void onListItemSelected(String value, int number) {
		super.onListItemSelected(value, number);
	}
	@Override
	public void onCancelled(int requestCode) {
		super.onCancelled(requestCode);
	}
	/**
	 * Codes 42 and 43 do nothing here; 100 and 101 send a deletion only when the user is signed
	 * in, otherwise the login screen opens.
	 */
	@Override
	public void onPositiveButtonClicked(int requestCode) {
		switch (requestCode) {
		case 42:
			
			break;
		case 43:
			
			break;
		case 100:
			if(Tools.ifLogin(this)){
				gotoDeleteReply("2",ssCells.get(deletePosition).getId());
			}
			else{
				Template.goToActivity(this, A1_LoginActivity.class);
			}
			break;
		case 101:
			if(Tools.ifLogin(this)){
				gotoDeleteReply("1",tiezi_id);
			}
			else{
				Template.goToActivity(this, A1_LoginActivity.class);
			}
			break;
		}
		super.onPositiveButtonClicked(requestCode);
	}
	@Override
	public void onNegativeButtonClicked(int requestCode) {
		super.onNegativeButtonClicked(requestCode);
	}

}
