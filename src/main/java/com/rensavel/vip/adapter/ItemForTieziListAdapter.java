/*
 * Binds TieziModel threads to rows inflated from community_shequpage_item: a title with an
 * optional icon strip on its left, the author, the date and the reply count. initMe has to be
 * called first, because getView and updateView use the stored context and list. Rows are recycled
 * through the ViewHolder kept in the view tag. updateView sets every view it handles on each bind,
 * so state left from an earlier item does not carry over.
 */
package com.rensavel.vip.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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
import com.rensavel.vip.model.TieziModel;
import com.rensavel.vip.util.Tools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ItemForTieziListAdapter extends BaseAdapter implements
		SectionIndexer {
	
	Context context;
	/**
	 * The adapter holds the caller's list by reference after initMe, so its contents decide
	 * getCount and each bound row.
	 */
	private List<TieziModel> vipCells = new ArrayList<TieziModel>();

	ImageLoader imageLoader = null;
	DisplayImageOptions options = null;
	private ImageLoadingListener animateFirstListener = null;

	public void initMe(Context context, List<TieziModel> cells,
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
		// Always null; callers read rows from their own list by position.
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
		TieziModel ssm = vipCells.get(position);
		// A new row is inflated only when convertView is null; otherwise the holder stored in its
		// tag is reused.
		if (convertView == null) {
			view = View.inflate(context, R.layout.community_shequpage_item, null);
			holder = new ViewHolder(view, 0);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

		holder.updateView(ssm);

		return view;
	}

	public final class ViewHolder {
		public final ImageView iv_comm_icon;
		public final TextView tv_comm_title;
		public final TextView brif_introduction;
		public final TextView reply_count;
		public final TextView new_topic_count;
		public final LinearLayout ll_mainbody;
		public final LinearLayout ll_replay_layout;
		

		public ViewHolder(View v, int viewid) {

			iv_comm_icon = (ImageView) v.findViewById(R.id.iv_comm_icon);
			tv_comm_title = (TextView) v.findViewById(R.id.tv_comm_title);
			brif_introduction = (TextView) v
					.findViewById(R.id.brif_introduction);
			new_topic_count = (TextView) v.findViewById(R.id.new_topic_count);
			reply_count = (TextView) v.findViewById(R.id.reply_count);
			ll_mainbody = (LinearLayout) v.findViewById(R.id.ll_mainbody);
			ll_replay_layout = (LinearLayout) v.findViewById(R.id.ll_replay_layout);
		}

		public void updateView(TieziModel vcModel) {
			// Forced visible on every bind, whatever state a recycled row was in.
			ll_mainbody.setVisibility(View.VISIBLE);

			if (tv_comm_title != null)
				tv_comm_title.setText(vcModel.getTitle());
			
			// getIcon() holds comma-separated icon names; for example "a,b" becomes the list [a,
			// b], and the drawable built from it goes left of the title. An empty value clears the
			// drawable so a recycled row drops its old icons.
			if (!TextUtils.isEmpty(vcModel.getIcon())) {
				String[] arr = vcModel.getIcon().split(",");
				List<String> arrDrawable = Arrays.asList(arr);
				Drawable leftDrawable = Tools
						.getDrawable(context,context.getResources(),arrDrawable);
				tv_comm_title.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null,
						null, null);
				leftDrawable.setCallback(null);
			} else {
				tv_comm_title.setCompoundDrawablesWithIntrinsicBounds(null,
						null, null, null);
			}

			if (brif_introduction != null)
				brif_introduction.setText(vcModel.getUsername());
			if (new_topic_count != null) {
				new_topic_count.setText(Tools.getDateStr(vcModel.getTime()));
				// The colour resource is read as text and then parsed, so its value must be in a
				// form Color.parseColor accepts.
				new_topic_count.setTextColor(Color.parseColor(context.getString(R.color.text_dark2)));
			}
			// The reply count is shown exactly as given, even when it is zero or empty, and its
			// visibility is never changed here.
			if (reply_count != null)
				reply_count.setText(vcModel.getReplynum());
			
			if(ll_replay_layout!=null)
				ll_replay_layout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Reports no sections; every position maps to section 0 and section lookups return 0.
	 */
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
}
