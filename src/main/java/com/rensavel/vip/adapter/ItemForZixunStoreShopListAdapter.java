/*
 * Binds ZixunModel entries to rows from c2_zixunstoreshoplist_cell, showing the name, date, level
 * icon, message and reply text, and plays voice messages when they are tapped. For message type
 * "1", getUrlAndTime splits the message content on a colon into a path and a duration. The voice
 * icon's click passes that path to playOrStopSound, which toggles playback through the
 * MediaManager given to setMediaManager. The fields nowPlayUrl, soundAnimation and voiceImage are
 * shared by the whole adapter, so starting one voice first stops the previous row's animation.
 * Playback uses a cached .amr file named by the MD5 of the path if it exists, and otherwise
 * streams from the media host while downloadVoice fetches the file in the background.
 */
package com.rensavel.vip.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.rensavel.vip.R;
import com.rensavel.vip.model.ZixunModel;
import com.rensavel.vip.util.Tools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ItemForZixunStoreShopListAdapter extends BaseAdapter implements
		SectionIndexer {
	
	Context context;
	private List<ZixunModel> vipCells = new ArrayList<ZixunModel>();
	ImageLoader imageLoader = null;
	DisplayImageOptions options = null;
	private ImageLoadingListener animateFirstListener = null;
	private int visibleFlag = 0;
	/**
	 * Supplied through setMediaManager; while it is null, taps still update nowPlayUrl and the
	 * icon, but nothing plays.
	 */
	MediaManager mediaManager = null;
	
	/**
	 * Animation of the row tapped last, shared by all rows so that a new tap can stop it first.
	 */
	AnimationDrawable soundAnimation = null;
	/**
	 * Icon of the row tapped last; resetVoiceImage puts it back to the idle image.
	 */
	ImageView voiceImage;

	
	public void setMediaManager(MediaManager mediaManager){
		this.mediaManager = mediaManager;
	}
	
	public int getVisibleFlag() {
		return visibleFlag;
	}

	public void setVisibleFlag(int visibleFlag) {
		this.visibleFlag = visibleFlag;
	}

	public void initMe(Context context, List<ZixunModel> cells,
			ImageLoader imageLoader, DisplayImageOptions options,
			ImageLoadingListener animateFirstListener) {
		this.context = context;
		vipCells = cells;
		this.imageLoader = imageLoader;
		this.options = options;
		this.animateFirstListener = animateFirstListener;
	}

	@Override
	public int getCount() {
		return vipCells != null ? vipCells.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder holder;
		Tools.log("----getView    --  "+position);
		ZixunModel ssm = vipCells.get(position);
		if (convertView == null) {
			view = View.inflate(context, R.layout.c2_zixunstoreshoplist_cell, null);
			holder = new ViewHolder(view, 0);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

		holder.updateView(ssm);


		String url_head = "";
		// Only an avatar containing the plain http scheme is used as given; anything else gets the
		// media host prefix.
		if (!TextUtils.isEmpty(vipCells.get(position).getAvatar())
				&& vipCells.get(position).getAvatar().contains("http://")) {
			url_head = vipCells.get(position).getAvatar();
		} else {
			url_head = "http://media.example"
					+ vipCells.get(position).getAvatar();
		}

		if (imageLoader != null && options != null
				&& animateFirstListener != null)
			imageLoader.displayImage(url_head, holder.tv_head, options,
					animateFirstListener);
		return view;
	}

	public final class ViewHolder {
		public final ImageView iv_voice;
		public final ImageView iv_level;
		public final TextView tv_name;
		public final TextView tv_date;
		public final TextView tv_time;
		public final TextView tv_question;
		public final TextView tv_answer;
		public final ImageView tv_head;
		
		public ViewHolder(View v, int viewid) {
			tv_time = (TextView) v.findViewById(R.id.tv_time);
			tv_name = (TextView) v.findViewById(R.id.tv_name);
			tv_date = (TextView) v.findViewById(R.id.tv_date);
			tv_question = (TextView) v
					.findViewById(R.id.tv_question);
			tv_answer = (TextView) v
					.findViewById(R.id.tv_answer);
			tv_head = (ImageView) v.findViewById(R.id.tv_head);
			iv_level = (ImageView) v.findViewById(R.id.iv_level);
			iv_voice   = (ImageView) v
					.findViewById(R.id.iv_voice);
		}


		public void updateView(final ZixunModel vcModel) {

			if (tv_name != null)
				tv_name.setText(vcModel.getNickname());
			if (tv_date != null)
				tv_date.setText(vcModel.getDatetime());
			if (tv_question != null)
				tv_question.setText(vcModel.getMsgcontent());
			if (tv_answer != null)
				tv_answer.setText(vcModel.getRecontent());
			if(iv_level!=null)
				iv_level.setImageResource(Tools.getLevelResourceID(vcModel.getUsertype(), vcModel.getLevel()));
			
			//type:1语音
			if("1".equals(vcModel.getMsgtype())){
				tv_question.setVisibility(View.GONE);
				iv_voice.setVisibility(View.VISIBLE);
				tv_time.setVisibility(View.VISIBLE);
				String[] strArr = getUrlAndTime(vcModel);
				// Example: the content "v/a.amr:12" splits into [v/a.amr, 12], so the label shows
				// 12 followed by a double-quote mark; content with no colon leaves the label
				// empty.
				tv_time.setText(strArr != null && strArr.length > 1 ? strArr[1] + "\"" : "");
			}else{
				tv_question.setVisibility(View.VISIBLE);
				iv_voice.setVisibility(View.GONE);
				tv_time.setVisibility(View.GONE);
			}
			
			// Set on every bind, whatever the message type, so the closure always refers to the
			// row's current model.
			iv_voice.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					String[] strArr = getUrlAndTime(vcModel);
					Tools.log("--------onClick:"+vcModel.getMsgcontent()+" len:"+(strArr != null ? strArr.length : 0));
					// Playback starts only with exactly two parts, so content whose path itself
					// holds a colon, such as a full URL, splits into more parts and the tap does
					// nothing.
					if(strArr!=null
							&& strArr.length==2){
						Tools.log("--------strArr[0]: "+strArr[0]);
						// Stops the earlier animation and resets both this icon and the previously
						// tapped icon before this row takes over.
						if(soundAnimation!=null){
							soundAnimation.stop();
							iv_voice.clearAnimation();
							iv_voice.setImageResource(R.drawable.voice3);
							resetVoiceImage();
						}
						
						voiceImage = iv_voice;
						// The animation-list resource becomes the icon's drawable, and that
						// instance is the one playOrStopSound starts and stops.
						iv_voice.setImageResource(R.anim.voice_playing);
						soundAnimation = (AnimationDrawable) iv_voice.getDrawable();
						playOrStopSound(strArr[0],soundAnimation, iv_voice);
						
						
					}
				}
				
			});
		}
	}
	/**
	 * Path of the voice now playing, with empty meaning none; tapping the same path again stops it
	 * rather than restarting it.
	 */
	private String nowPlayUrl = "";
	public void playOrStopSound(String url,AnimationDrawable ad,ImageView iv){
		// A tap on the playing path stops it and clears the marker; a null or empty path returns
		// without changing the marker.
		if((nowPlayUrl!=null
				&& nowPlayUrl.equals(url))){
			nowPlayUrl = "";
			if(mediaManager!=null){
				mediaManager.stopPlay();
				ad.stop();
				iv.clearAnimation();
				iv.setImageResource(R.drawable.voice3);
			}
			return;
		}else{
			if(url==null
					|| "".equals(url)){
				return;
			}
			nowPlayUrl  = url;
		}
		
		// The cache file name is the MD5 of the path, so the same path always maps to the same
		// file.
		String fullPath = android.os.Environment.getExternalStorageDirectory()
				+ "/snlianvip/voice/" + Tools.MD5(url) + ".amr";
		File file = new File(fullPath);
		// On a cache miss, playback does not wait for downloadVoice and streams from the media
		// host straight away.
		if (!file.exists()) {
			if(mediaManager!=null){
				downloadVoice(url);
				mediaManager.startPlay("http://media.example"+url,ad,iv);
				ad.start();
			}
		} else {
			if(mediaManager!=null){
				mediaManager.startPlay(fullPath,ad,iv);
				ad.start();
			}
		}
	}
	
	public void resetVoiceImage(){
		if(this.voiceImage!=null)
			voiceImage.setImageResource(R.drawable.voice3);
	}
	
	/**
	 * Returns null when the content is null, empty or has no colon; otherwise the content is split
	 * at every colon.
	 */
	public String[] getUrlAndTime(ZixunModel qa) {
		String[] strArr = null;
		if (qa.getMsgcontent() != null
				&& !TextUtils.isEmpty(qa.getMsgcontent())
				&& qa.getMsgcontent().contains(":")) {
			strArr = qa.getMsgcontent().split(":");
		}
		return strArr;
	}

	/**
	 * Runs Tools.downloadFileMethod off the main thread, using a different host prefix from the
	 * one playback streams from.
	 */
	public void downloadVoice(final String url) {
		AsyncTask as = new AsyncTask() {
			boolean bool = false;

			@Override
			protected Object doInBackground(Object... params) {
				bool = Tools.downloadFileMethod("http://files.example"
						+ url);
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
			}
		};
		as.execute("");
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}
	
	/**
	 * Implemented by the host; startPlay receives the path together with the animation and icon of
	 * the tapped row.
	 */
	public interface MediaManager{
		boolean isPlaying();
		void startPlay(String path,AnimationDrawable ad,ImageView iv);
		void stopPlay();
		void getFileAndPlay(String path,File file);
	}
}
