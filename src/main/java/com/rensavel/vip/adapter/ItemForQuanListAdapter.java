/*
 * Lists a member's vouchers, each with a title, expiry time, a voucher number printed in groups of
 * four, and a status shown as a stamp image or a code icon. getView reuses rows through a
 * ViewHolder kept in the row's tag and calls updateView for the voucher at that position. initMe
 * must be called first, since getView inflates with its context and reads its list.
 */
package com.rensavel.vip.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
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
import com.rensavel.vip.dao.QuanInfo;
import com.rensavel.vip.util.Tools;

import java.util.ArrayList;
import java.util.List;

public class ItemForQuanListAdapter extends BaseAdapter implements SectionIndexer {
	Context context;
	private List<QuanInfo> quanCells =new ArrayList<QuanInfo>();
	ImageLoader imageLoader = null;
	DisplayImageOptions options = null;
	private ImageLoadingListener animateFirstListener = null;

	/**
	 * Keeps the caller's list by reference. The loader arguments are stored, but no image is
	 * loaded in this adapter.
	 */
	public void initMe(Context context, List<QuanInfo> cells,
			ImageLoader imageLoader, DisplayImageOptions options,
			ImageLoadingListener animateFirstListener)
	{
		this.context = context;
		this.quanCells = cells;
		this.imageLoader =imageLoader;
		this.options = options;
		this.animateFirstListener = animateFirstListener;
	}

	@Override
	public int getCount() { 
		// A null list shows zero rows.
		return quanCells != null ? quanCells.size() : 0;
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
		QuanInfo quanInfo = quanCells.get(position);

		// 复用convertView
		if (convertView == null) {
			// 通过LayoutInflater将xml中定义的布局解析到页面上
			convertView = View.inflate(context, R.layout.e7_quanlist_cell, null);
			
			ViewHolder holder = new ViewHolder(convertView, 0);
			// 找到对应控件并且缓存到ViewHolder中
			convertView.setTag(holder);
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();
		// 为ViewHolder中的控件设置数据
		holder.updateView(quanInfo);

		return convertView;
	}
	
	
	/**
	 * Splits the number into groups of four joined by spaces. "123456789012" becomes "1234", then
	 * "1234 5678", and the remaining "9012" is appended after a space, giving "1234 5678 9012". A
	 * null number throws NullPointerException.
	 */
	String getQuanIdFormat(String quanid){
		String result ="";
		String tmp = quanid;
		int num = 0;
		while(tmp.length()>4){
			if (num!=0){
				result +=" ";
			}
			result+=tmp.substring(0,4);
			tmp = tmp.substring(4);
			Tools.log("--------tmp:"+tmp);
			num++;
		}
		
		// The tail always gets a leading space. A number of four or fewer characters, such as
		// "123", comes out as " 123", and "12345678" comes out as "1234 5678".
		result+=" "+tmp;
		return result;
	}

	public final class ViewHolder {
		
	    public final TextView tv_name;
	    public final TextView tv_quan;
	    public final TextView tv_time;
	    public final ImageView iv_code;
	    public final ImageView iv_type;
	    public final LinearLayout ll_date;
	    public final TextView tv_flag;
        
		public ViewHolder(View v, int viewid) {
			tv_name = (TextView) v.findViewById(R.id.tv_name);
			tv_quan = (TextView) v.findViewById(R.id.tv_quan);
			tv_time = (TextView) v.findViewById(R.id.tv_time);
			tv_flag = (TextView) v.findViewById(R.id.tv_flag);
			iv_code = (ImageView) v.findViewById(R.id.iv_code);
			iv_type = (ImageView)v.findViewById(R.id.iv_type);
			ll_date = (LinearLayout)v.findViewById(R.id.ll_date);
			
		}

		/**
		 * Status 1, 2 and 3 hide the code icon and show the matching stamp image in iv_type. Any
		 * other value shows the code icon and hides the stamp.
		 */
		public void updateView(final QuanInfo quanInfo) {
			// isconsume  1:已消费 2:已过期 3:已作废 其他:未消费
				if (tv_flag!=null){
					if ("1".equals(quanInfo.getIsconsume())){
						tv_flag.setTextColor(Color.parseColor(context.getString(R.color.text_red)  ));
						tv_flag.setText("已消费"); 
						// The flag text and color are set in every branch, but the flag itself
						// stays hidden in every branch.
						tv_flag.setVisibility(View.GONE);
						iv_code.setVisibility(View.GONE);
						iv_type.setVisibility(View.VISIBLE);
						iv_type.setImageResource(R.drawable.yixiaofei);
					}else if ("2".equals(quanInfo.getIsconsume())){
						tv_flag.setTextColor(Color.parseColor(context.getString(R.color.text_red) )); 
						tv_flag.setText("已过期");
						iv_code.setVisibility(View.GONE);
						tv_flag.setVisibility(View.GONE);
						iv_type.setVisibility(View.VISIBLE);
						iv_type.setImageResource(R.drawable.yiguoqi);
					}else if ("3".equals(quanInfo.getIsconsume())){
						tv_flag.setTextColor(Color.parseColor(context.getString(R.color.text_red) )); 
						tv_flag.setText("已作废");
						iv_code.setVisibility(View.GONE);
						tv_flag.setVisibility(View.GONE);
						iv_type.setVisibility(View.VISIBLE);
						iv_type.setImageResource(R.drawable.yizuofei);
					}else{
						// Unused vouchers bring the code icon back, which a recycled row may have
						// hidden.
						iv_code.setVisibility(View.VISIBLE);
						tv_flag.setVisibility(View.GONE);	
						tv_flag.setTextColor(Color.parseColor(context.getString(R.color.gray_vip_name)  ));
						tv_flag.setText("未消费");
						iv_type.setVisibility(View.GONE);
					} 
				} 
				 
				if (tv_time != null) {
					tv_time.setText(quanInfo.getExpiretime());
				} 
				if (tv_name != null) {
					tv_name.setText(quanInfo.getTitle());
				}
				if (tv_quan != null) {
					// Each bind reformats the number, so the display always matches the current
					// voucher.
					tv_quan.setText(getQuanIdFormat(quanInfo.getQuanid()));
				} 
				if (ll_date!=null){
					// The date block shows only when isdatevisible is "1".
					if ("1".equals(quanInfo.getIsdatevisible())){
						ll_date.setVisibility(View.VISIBLE);
					}else{
						ll_date.setVisibility(View.GONE);
					}
				}
			 
		}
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
}
