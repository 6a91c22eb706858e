/*
 * Shows a member's messages to shops, with each shop's reply, its logo and, for voice messages, a
 * play button with an animated icon. For a voice message, the content holds the audio path and the
 * duration joined by a colon. Tapping the icon calls playOrStopSound, which plays a locally cached
 * copy or streams the file while a background download runs. Playback itself goes through a
 * MediaManager that the host must supply with setMediaManager. The current URL, the animation and
 * the last tapped icon live in adapter fields shared by all rows, so only one message plays at a
 * time. initMe must run before rows are requested.
 */
package com.rensavel.vip.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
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
import com.rensavel.vip.model.MessageModel;
import com.rensavel.vip.util.Tools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ItemForMessageStoreShopListAdapter extends BaseAdapter implements SectionIndexer {
	Context context;
	private List<MessageModel> vipCells =new ArrayList<MessageModel>();
	ImageLoader imageLoader = null;
	DisplayImageOptions options = null;
	private ImageLoadingListener animateFirstListener = null;
	/**
	 * Only stored and returned by its getter and setter.
	 */
	private int visibleFlag = 0;
	//语音播放manager类
	MediaManager mediaManager = null;
	/**
	 * Path of the message now playing, or empty when nothing plays. Tapping the same path again
	 * stops playback.
	 */
	private String nowPlayUrl ="";
	public void setMediaManager(MediaManager mediaManager){
		this.mediaManager = mediaManager;
	}
	/**
	 * The animation and icon of the last tapped row, kept so the next tap can stop them and reset
	 * the icon.
	 */
	AnimationDrawable soundAnimation;
	ImageView voiceImage;
	public int getVisibleFlag(){
		return visibleFlag;
	}
	public void setVisibleFlag(int visibleFlag){
		this.visibleFlag = visibleFlag;
	}
	public void initMe(Context context, List<MessageModel> cells,
			ImageLoader imageLoader, DisplayImageOptions options,
			ImageLoadingListener animateFirstListener)
	{
		this.context = context;
		this.vipCells = cells;
		this.imageLoader =imageLoader;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		Tools.log("----getView    --  "+position);
		// 当前需要显示数据
		MessageModel ssm = vipCells.get(position);
 
		// 复用convertView
		if (convertView == null) {
			// 通过LayoutInflater将xml中定义的布局解析到页面上
			convertView = View.inflate(context, R.layout.d1_messagestoreshoplist_cell, null);
			
			ViewHolder holder = new ViewHolder(convertView, 0);
			// 找到对应控件并且缓存到ViewHolder中
			convertView.setTag(holder);
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();
		// 为ViewHolder中的控件设置数据
		holder.updateView(ssm);
		String url_head ="";
		if (!TextUtils.isEmpty(vipCells.get(position).getLogourl())&&vipCells.get(position).getLogourl().contains("http://")){
			url_head =vipCells.get(position).getLogourl();
		}else{
			url_head =  "http://storage.memberclub.example"+ vipCells.get(position).getLogourl() ;
		}
		// The logo loads only when all three loader parts were passed to initMe.
		if (imageLoader != null && options != null
				&& animateFirstListener != null) {
			 
			imageLoader.displayImage(url_head, holder.tv_head,
					options, animateFirstListener);
		}
		
		return convertView;
	}

	public final class ViewHolder {
		public final TextView tv_time;
		public final TextView tv_name;
		public final TextView tv_date; 
		public final TextView tv_question; 
		public final TextView tv_answer_title;
	    public final TextView tv_answer; 
        public final ImageView tv_head;
	    public final ImageView iv_voice; 
		public ViewHolder(View v, int viewid) { 
			tv_time= (TextView) v.findViewById(R.id.tv_time);
			tv_name = (TextView) v.findViewById(R.id.tv_name);
			tv_date = (TextView) v.findViewById(R.id.tv_date);
			tv_question = (TextView) v.findViewById(R.id.tv_question);
			tv_answer_title = (TextView) v.findViewById(R.id.tv_answer_title);
			tv_answer = (TextView) v.findViewById(R.id.tv_answer);
			tv_head = (ImageView) v.findViewById(R.id.tv_head);
			iv_voice = (ImageView)v.findViewById(R.id.iv_voice);
			
		}

		/**
		 * Every bind writes the name, date, question, answer, visibility, gravity and color. A
		 * recycled row therefore carries nothing over from its previous message.
		 */
		public void updateView(final MessageModel vcModel) {
 
				if (tv_name != null) {
					tv_name.setText(vcModel.getCompanyname());
				} 
				if (tv_date != null) {
				 
					tv_date.setText(vcModel.getDatetime());
				 
				}
				if (tv_question != null) {
					tv_question.setText(vcModel.getMsgcontent());
				}
				if (tv_answer != null) {
					tv_answer.setText(vcModel.getRecontent());
				}
				// Only isreply "1" keeps the shop's answer. Otherwise the answer text set above is
				// replaced by a red placeholder saying the shop has not replied yet, so this must
				// come after setting recontent.
				if ("1".equals(vcModel.getIsreply())){
					tv_answer_title.setVisibility(View.VISIBLE);
					tv_answer.setGravity(Gravity.LEFT);
					tv_answer.setTextColor(Color.BLACK);
				}else{
				 
					tv_answer_title.setVisibility(View.GONE);
					tv_answer.setGravity(Gravity.CENTER_HORIZONTAL);
					tv_answer.setText("商家暂未答复，请耐心等待~");
					tv_answer.setTextColor(Color.parseColor(context.getString(R.color.text_red)));
				}
				//1:语音留言  其他:文本留言
				if ("1".equals(vcModel.getMsgtype())){
					tv_question.setVisibility(View.GONE);
					iv_voice.setVisibility(View.VISIBLE);
					tv_time.setVisibility(View.VISIBLE);
					String[] strArr = getUrlAndTime(vcModel);
					// Content "abc.amr:12" splits into path "abc.amr" and duration "12", shown as
					// 12". Content without a colon gives an empty label.
					tv_time.setText(strArr!=null&&strArr.length>1 ? strArr[1]+"\"" : "");
				}else{
					tv_question.setVisibility(View.VISIBLE); 
					iv_voice.setVisibility(View.GONE);
					tv_time.setVisibility(View.GONE);
				}
				
				 
				
				// The listener is set again on every bind, so a recycled row plays its current
				// message and not the one it first showed.
				iv_voice.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String[] strArr = getUrlAndTime(vcModel);
						Tools.log("--------onClick:"+vcModel.getMsgcontent()+" len:"+strArr.length);
						// Only content with exactly one colon plays. Content such as "a:b:c"
						// splits into three parts, and the tap does nothing.
						if (strArr!=null&&strArr.length==2){
							Tools.log("--------strArr[0]: "+strArr[0]);
							// The previous animation is stopped and its icon reset before this
							// row's animation replaces it.
							if (soundAnimation!=null){
								soundAnimation.stop();
								iv_voice.clearAnimation();
								iv_voice.setImageResource(R.drawable.voice3);
								resetVoiceImage();
							}
							voiceImage = iv_voice;
							iv_voice.setImageResource(R.anim.voice_playing);
							// The cast requires the voice_playing resource to be an animation
							// list.
							soundAnimation=(AnimationDrawable) iv_voice.getDrawable();
							playOrStopSound(strArr[0],soundAnimation,iv_voice);
						}
						 
					}
				});
			 
		}
	}
	
	
	/**
	 * Tapping the same path as nowPlayUrl stops playback and clears the path. Any other non-empty
	 * path becomes the current one and starts playing. A null or empty path returns without
	 * changing the state.
	 */
	public void playOrStopSound(String url,AnimationDrawable ad,ImageView iv ){	
		if (nowPlayUrl!=null&&nowPlayUrl.equals(url)){
			nowPlayUrl ="";
			if (mediaManager!=null){
				mediaManager.stopPlay();
				ad.stop();
				iv.clearAnimation();
				iv.setImageResource(R.drawable.voice3);
			}
		}else{
			if (url == null || "".equals(url)) {
				return;
			} else {
				
				nowPlayUrl = url;
				// Cached audio sits under external storage at snlianvip/voice, named by the MD5 of
				// the path with an .amr ending. The same message therefore always maps to the same
				// file.
				String fullPath =Environment.getExternalStorageDirectory()+"/snlianvip/voice/"+Tools.MD5(url)+".amr";
				 
				File file = new File(fullPath);
				if (!file.exists()){
					if (mediaManager!=null){
						// With no cached file, the download starts in the background while
						// playback streams the remote copy, so this tap does not wait for it. A
						// later tap finds the file once the download has finished.
						downloadVoice(url);
						mediaManager.startPlay( "http://storage.memberclub.example"+url,ad,iv);
						ad.start();
					}
				}else{
					if (mediaManager!=null){
						mediaManager.startPlay(fullPath,ad,iv);
						ad.start();
					}
				}
			}
		} 
	}
	/**
	 * Playback callbacks supplied by the host screen. startPlay receives the animation and icon
	 * together with the source to play.
	 */
	public interface MediaManager {
		public void startPlay(String url, AnimationDrawable ad, ImageView iv_voice);
		public void stopPlay();
		public boolean isPlaying();
		public void getFileAndPlay(String url, File file); 
	}
	
	public void resetVoiceImage(){
		if (voiceImage!=null){
			voiceImage.setImageResource(R.drawable.voice3);
		}
	}
	
	/**
	 * Returns null when the content is null, empty or has no colon. Otherwise it returns every
	 * colon-separated part.
	 */
	public String[] getUrlAndTime(MessageModel qa){
		String strArr[] = null;
		
		if (qa.getMsgcontent()!=null&&!TextUtils.isEmpty(qa.getMsgcontent())){
			if (qa.getMsgcontent().contains(":")){
				strArr = qa.getMsgcontent().split(":");	
			}
		    
		}
		return strArr;
	}
	
	public void downloadVoice(final String url) {
		 
		AsyncTask as = new AsyncTask(){
			boolean bool = false;
			@Override
			protected Object doInBackground(Object... params) {
				// The download uses a different fixed host prefix from the streamed playback path.
				bool = Tools.downloadFileMethod("http://files.memberclub.example"+url);
				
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
		// No sections exist, so fast-scroll indexing maps everything to section 0.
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
}
