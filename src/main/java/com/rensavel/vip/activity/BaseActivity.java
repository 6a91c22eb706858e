/*
 * Base screen that the app's other screens extend. On creation it builds image display options
 * (unless the no-image setting is on), applies the light theme and pushes itself onto the
 * ActivityManager stack; on destruction it cancels its HTTP requests and pops itself off that
 * stack. It also wraps startActivity and finish with transition animations, reports pause and
 * resume to StatService, and handles the login-prompt dialog with request code 1002.
 */
package com.rensavel.vip.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.baidu.mobstat.StatService;
import com.loopj.android.http.AsyncHttpClient;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rensavel.vip.R;
import com.rensavel.vip.dialog.IFavoriteCharacterDialogListener;
import com.rensavel.vip.template.ActivityManager;
import com.rensavel.vip.template.Template;
import com.rensavel.vip.util.Tools;

import eu.inmite.android.lib.dialogs.ISimpleDialogCancelListener;
import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

public class BaseActivity extends FragmentActivity implements ISimpleDialogListener,IFavoriteCharacterDialogListener, ISimpleDialogCancelListener {

	/**
	 * Built only when Template.isNoImage is false; otherwise it stays null and subclasses pass
	 * that null on to their adapters.
	 */
	DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	/**
	 * Subclasses show their progress dialog only while this is true and clear it on the first
	 * request, so later requests run without a visible dialog.
	 */
	protected boolean firstLoad  = true;
	/**
	 * One client per screen, so onDestroy can cancel exactly the requests this screen started.
	 */
	public AsyncHttpClient mHttpc = new AsyncHttpClient();
	
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			if (!Template.isNoImage(this)) {
				options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_fang) // 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.default_fang)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.default_fang) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
		        .considerExifParams(true)
				.build();
			}
			// Set before subclasses inflate their layouts in their own onCreate, so those layouts
			// pick up this theme.
			setTheme(R.style.DefaultLightTheme);

			ActivityManager.getScreenManager().pushActivity(this);
			ActivityManager.getScreenManager().getActivityNumInStack();
		}

		@Override
		public void finish() {
			// The keyboard is closed while the window still exists, before the screen finishes.
			Tools.colseKeyBoard(this);
			super.finish();
			// The exit animation has to come after super.finish so it replaces the default close
			// transition.
			Template.setActivityAnimOut(this);
		}
		
		@Override
		protected void onDestroy() {
			// Passing true also interrupts requests that are already running, not just queued
			// ones.
			if (mHttpc!=null)
				mHttpc.cancelAllRequests(true);
			super.onDestroy();
			ActivityManager.getScreenManager().popActivity(this);
		}
	
		@Override
		protected void onPause() {
			StatService.onPause(this);
			super.onPause();
		}
	
		@Override
		protected void onResume() {
			StatService.onResume(this);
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
		public void startActivity(Intent intent) {
			super.startActivity(intent);
			// The entry animation is applied right after launching, so every startActivity from a
			// subclass gets it.
			Template.setActivityAnimIn(this);
		}

		@Override
		public void onNegativeButtonClicked(int requestCode) {
	
			if (requestCode == 1002) {	//登录提示
				// Declining the login prompt closes every screen on the ActivityManager stack, not
				// just this one.
				ActivityManager.getScreenManager().popAllActivity();
			} 


		}

		@Override
		public void onPositiveButtonClicked(int requestCode) {
			if (requestCode == 1002) {	//登录提示
				// This screen finishes first, and then the login screen is opened in its place.
				finish();
				Template.goToActivity(this, A1_LoginActivity.class);
			} 

		}

		@Override
		public void onCancelled(int requestCode) {
		}
		

		@Override
		public void onListItemSelected(String value, int number) {

		}

}
