/*
 * Binds a list of community-page entries to rows of one shared layout, where each entry's type
 * string picks what the row shows. Types NEW_NOTE and ALL_COMMUNITY show a section heading,
 * All_HOT_NOTE shows only the "more" link, and every other type shows the main body.
 * MAIN_COMMUNITY rows also get a title, description, today's new-post count and an icon loaded
 * through the image loader. MAIN_NOTE rows get a post time and reply count instead. initMe must be
 * called before the list asks for rows, because getView needs its context and list.
 */
package com.rensavel.vip.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.rensavel.vip.R;
import com.rensavel.vip.model.CommunityMainData;
import com.rensavel.vip.util.Tools;

import java.util.ArrayList;
import java.util.List;

//社区列表
public class ItemForCommunityMainListAdapter extends BaseAdapter implements SectionIndexer {
	Context context;
	private List<CommunityMainData> vipCells =new ArrayList<CommunityMainData>();
	ImageLoader imageLoader = null;
	DisplayImageOptions options = null;
	private ImageLoadingListener animateFirstListener = null;
	/**
	 * Stores references only, so later changes to the caller's list reach the adapter after
	 * notifyDataSetChanged. The loader, options and listener may be null, and then no icon is
	 * loaded.
	 */
	public void initMe(Context context, List<CommunityMainData> cells,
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
		// A null list gives zero rows, so the list can be attached before initMe without getView
		// running.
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
		// 当前需要显示数据
		// The position must be inside the list, or get throws IndexOutOfBoundsException.
		CommunityMainData ssm = vipCells.get(position);
		 

		// 复用convertView
		if (convertView == null) {
			// 通过LayoutInflater将xml中定义的布局解析到页面上
			convertView = View.inflate(context, R.layout.community_mainpage_item, null);
			// Each newly inflated row looks up its child views once and keeps them in the tag. A
			// recycled convertView reuses that holder and skips findViewById.
			ViewHolder holder = new ViewHolder(convertView, 0);
			// 找到对应控件并且缓存到ViewHolder中
			convertView.setTag(holder);
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();
		// 为ViewHolder中的控件设置数据
		holder.updateView(ssm);
		String url_head = "";
		if (!TextUtils.isEmpty(vipCells.get(position).getAvatar())&&vipCells.get(position).getAvatar().contains("http://")){
			url_head =vipCells.get(position).getAvatar();
		}else{
			url_head =  "http://storage.memberclub.example"+ vipCells.get(position).getAvatar() ;
		}
		
		 // Only MAIN_COMMUNITY rows start an image load, and only when all three loader parts were
		 // passed to initMe. Other types leave the icon view alone, and the holder hides it.
		 if ("MAIN_COMMUNITY".equals(ssm.getType())){
			 if (imageLoader!=null&&options!=null&&animateFirstListener!=null){
				 imageLoader.displayImage(url_head, holder.iv_comm_icon , options, animateFirstListener);
			 }
		 }
		 
		 
		return convertView;
	}

	public final class ViewHolder {
		public final TextView tv_comm_title;
		public final TextView brif_introduction;
		public final TextView new_topic_count;
		public final TextView reply_count;
		public final ImageView iv_comm_icon;
		public final TextView tv_tag;
		public final LinearLayout ll_mainbody;
		public final LinearLayout ll_replay_layout;
		public final TextView tv_more;
		 
		public ViewHolder(View v, int viewid) {
			iv_comm_icon= (ImageView) v.findViewById(R.id.iv_comm_icon);
			tv_comm_title = (TextView) v.findViewById(R.id.tv_comm_title);
			brif_introduction = (TextView) v.findViewById(R.id.brif_introduction);
			new_topic_count = (TextView) v.findViewById(R.id.new_topic_count);
			reply_count = (TextView) v.findViewById(R.id.reply_count);
			tv_tag = (TextView) v.findViewById(R.id.tv_tag);
			ll_mainbody = (LinearLayout)v.findViewById(R.id.ll_mainbody);
			ll_replay_layout = (LinearLayout)v.findViewById(R.id.ll_replay_layout);
			tv_more = (TextView)v.findViewById(R.id.tv_more);
		}

		/**
		 * Each branch sets the visibility of the body, the heading tag and the more link. A
		 * recycled row therefore never keeps the layout of its previous type.
		 */
		public void updateView(final CommunityMainData vcModel) {
			Tools.log("-----------updateView:"+vcModel.getType());
			if ("NEW_NOTE".equals(vcModel.getType())){
				//热门帖子标签
				ll_mainbody.setVisibility(View.GONE);
				tv_more.setVisibility(View.GONE);
				tv_tag.setVisibility(View.VISIBLE);
				tv_tag.setText("热门帖子");
			}else if ("ALL_COMMUNITY".equals(vcModel.getType())){
				//全部社区标签
				
				ll_mainbody.setVisibility(View.GONE);
				tv_more.setVisibility(View.GONE);
				tv_tag.setVisibility(View.VISIBLE); 
				tv_tag.setText("全部社区");
			}else if ("All_HOT_NOTE".equals(vcModel.getType())){
			//查看全部热门帖子
				tv_more.setVisibility(View.VISIBLE);
				ll_mainbody.setVisibility(View.GONE);
				tv_tag.setVisibility(View.GONE);
			}else{ 
				// Body rows hide the heading and the more link. The icon stays visible only for
				// MAIN_COMMUNITY. Types other than MAIN_COMMUNITY and MAIN_NOTE leave the texts a
				// recycled row already had.
				ll_mainbody.setVisibility(View.VISIBLE);
				tv_tag.setVisibility(View.GONE);
				tv_more.setVisibility(View.GONE);
				
				 if (iv_comm_icon!=null){
					 if ("MAIN_COMMUNITY".equals(vcModel.getType())){
						 iv_comm_icon.setVisibility(View.VISIBLE);
					 }else{
						 iv_comm_icon.setVisibility(View.GONE); 
					 }
				 } 
				 
				 if ("MAIN_COMMUNITY".equals(vcModel.getType())){
						if (tv_comm_title != null) {
							tv_comm_title.setText(vcModel.getTitle() );
						} 
						if (brif_introduction != null) {
							brif_introduction.setText(vcModel.getDescription() );
						}
						//新帖数量
						if (new_topic_count != null) {
							// The prefix reads "today's new posts", followed by the entry's count.
							// The color resource is read as text and parsed, so its value must be
							// in a form Color.parseColor accepts.
							new_topic_count.setText("今日新帖"+vcModel.getNewnotenum());
							new_topic_count.setTextColor(Color.parseColor(context.getString(R.color.text_orange)));
						}  
						// Community rows hide the reply block, which MAIN_NOTE rows show, so each
						// branch must set it explicitly.
						if (ll_replay_layout!=null){
							ll_replay_layout.setVisibility(View.GONE);
						} 
				 }else if ("MAIN_NOTE".equals(vcModel.getType())){
						if (tv_comm_title != null) {
							tv_comm_title.setText(vcModel.getTitle());
						} 
						if (brif_introduction != null) {
							brif_introduction.setText( vcModel.getDescription());
						}
						//发帖时间
						if (new_topic_count != null) {
							// For note rows the same view shows the post time, formatted by
							// Tools.getDateStr, in a darker color.
							new_topic_count.setText(Tools.getDateStr(vcModel.getTime()));
							new_topic_count.setTextColor(Color.parseColor(context.getString(R.color.text_dark2)));
						}  
						
						//回复数量
						if (reply_count!=null){
							reply_count.setText(vcModel.getReplynum());
						}
						
						if (ll_replay_layout!=null){
							ll_replay_layout.setVisibility(View.VISIBLE);
						} 
				 }
			}

		}
	}

	@Override
	public Object[] getSections() {
		// No sections exist, so fast-scroll indexing maps every position and section to 0.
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
