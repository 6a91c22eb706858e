/*
 * Binds a list of TieziDetailItemModel replies to rows inflated from community_item for a
 * ListView. initMe has to run before the list asks for rows, because getView reads the context,
 * list and image-loading objects it stores. getView reuses each row's ViewHolder through the view
 * tag and has updateView fill the texts, badge and picture click. It then loads the avatar and the
 * optional picture, scaling the picture to the screen width less 15dp on each side. getDrawable is
 * a separate helper that joins several icons into one horizontal bitmap.
 */
package com.rensavel.vip.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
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
import com.rensavel.vip.StaticValues;
import com.rensavel.vip.activity.ImageScanActivity;
import com.rensavel.vip.model.TieziDetailItemModel;
import com.rensavel.vip.util.Tools;

import java.util.ArrayList;
import java.util.List;

public class ItemForTieziDetailListAdapter extends BaseAdapter implements
		SectionIndexer {
	
	Context context;
	/**
	 * The adapter holds the caller's list by reference after initMe, so changes made through that
	 * reference show on the next getView.
	 */
	private List<TieziDetailItemModel> vipCells = new ArrayList<TieziDetailItemModel>();

	ImageLoader imageLoader = null;
	DisplayImageOptions options = null;
	private ImageLoadingListener animateFirstListener = null;

	/**
	 * All three image-loading arguments must be non-null for any image to load; otherwise getView
	 * skips displayImage and a recycled row keeps whatever images it last showed.
	 */
	public void initMe(Context context, List<TieziDetailItemModel> cells,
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
		// Always null; rows are read straight from the list by position instead.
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
		TieziDetailItemModel ssm = vipCells.get(position);

		// A row is inflated only when nothing can be recycled; the holder rides on the view tag so
		// later binds skip the findViewById lookups.
		if (convertView == null) {
			view = View.inflate(context, R.layout.community_item, null);
			holder = new ViewHolder(view, 0);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

		holder.updateView(ssm);

		String url_head = "";
		// An avatar that already holds a scheme separator is used as given; anything else, empty
		// included, is treated as a path on the media host and gets that prefix.
		if (!TextUtils.isEmpty(vipCells.get(position).getAvatar())
				&& vipCells.get(position).getAvatar().contains("://")) {
			url_head = vipCells.get(position).getAvatar();
		} else {
			url_head = "http://media.example"
					+ vipCells.get(position).getAvatar();
		}

		if (imageLoader != null && options != null
				&& animateFirstListener != null)
			imageLoader.displayImage(url_head, holder.iv_comm_icon, options,
					animateFirstListener);

		String pic_url_head = "";
		if (!TextUtils.isEmpty(vipCells.get(position).getPicUrl())
				&& vipCells.get(position).getPicUrl().contains("://")) {
			pic_url_head = vipCells.get(position).getPicUrl();
		} else {
			pic_url_head = "http://media.example"
					+ vipCells.get(position).getPicUrl();
		}
		Tools.log("---------------getPicUrl:"+vipCells.get(position).getPicUrl());
		// With no picUrl the picture is hidden and pic_url_head goes unused.
		if (TextUtils.isEmpty(vipCells.get(position).getPicUrl())) {
			holder.iv_image.setVisibility(View.GONE);
		} else {
			holder.iv_image.setVisibility(View.VISIBLE);
			// Resized when both sizes are present. Otherwise the view takes the layout's own size
			// back, as a recycled row may have been resized for an earlier item.
			if (!TextUtils.isEmpty(vipCells.get(position).getPicW()) && 
					!TextUtils.isEmpty(vipCells.get(position).getPicH())){
				// Both sizes must parse as numbers, or parseFloat throws here.
				Float w = Float.parseFloat(vipCells.get(position).getPicW());
				Float h = Float.parseFloat(vipCells.get(position).getPicH());
				
				// Example: with a 1080px screen and 30dp of margins at density 3 (90px), the
				// target width is 990; a 500x300 picture scales by 1.98 to 990x594 after rounding.
				float scale = ((float)StaticValues.screenW-Tools.dip2px(context, 15*2) )/w;
				h = h*scale;
				ViewGroup.LayoutParams layoutParams = holder.iv_image.getLayoutParams();
				layoutParams.height = Math.round(h);
				layoutParams.width = StaticValues.screenW-Tools.dip2px(context, 15*2);
				holder.iv_image.setLayoutParams(layoutParams); //注意：重新设置参数
			} else {
				ViewGroup.LayoutParams layoutParams = holder.iv_image.getLayoutParams();
				layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
				holder.iv_image.setLayoutParams(layoutParams);
			}
			
			// Runs after the layout size is set, and only for rows that show a picture.
			if (imageLoader != null && options != null
					&& animateFirstListener != null)
			imageLoader.displayImage(pic_url_head, holder.iv_image, options,
					animateFirstListener);
		}

		return view;
	}

	/**
	 * Caches one row's child views once per inflated row; updateView guards most of them with null
	 * checks, since findViewById gives null for an id the layout lacks.
	 */
	public final class ViewHolder {
		public final ImageView iv_comm_icon;
		public final TextView tv_comm_title;
		public final TextView tv_content;
		public final TextView brif_introduction;
		public final TextView tv_floor;
		public final TextView reply_count;
		public final ImageView iv_image;

		public ViewHolder(View v, int viewid) {

			iv_comm_icon = (ImageView) v.findViewById(R.id.iv_comm_icon);
			tv_comm_title = (TextView) v.findViewById(R.id.tv_comm_title);
			brif_introduction = (TextView) v
					.findViewById(R.id.brif_introduction);
			tv_floor = (TextView) v.findViewById(R.id.tv_floor);
			tv_content = (TextView) v.findViewById(R.id.tv_content);
			reply_count = (TextView) v.findViewById(R.id.reply_count);
			iv_image = (ImageView) v.findViewById(R.id.iv_image);
		}

		public void updateView(final TieziDetailItemModel vcModel) {

			// The listener is replaced on every bind so a recycled row opens the picture of its
			// current item, passing getPicUrl() unchanged to ImageScanActivity.
			if(iv_image!=null)
				iv_image.setOnClickListener(new View.OnClickListener(){
	
					@Override
					public void onClick(View view) {
						Intent intent = new Intent();
						intent.putExtra("url", vcModel.getPicUrl());
						intent.setClass(context, ImageScanActivity.class);
						context.startActivity(intent);
					}

				});
			if (tv_comm_title != null)
				tv_comm_title.setText(vcModel.getUsername());
			
			// The badge is shown only when getLz_kahao() is non-empty and equals getKahao(); the
			// else branch clears it because a recycled row may still carry it.
			if (!TextUtils.isEmpty(vcModel.getLz_kahao())
					&& vcModel.getLz_kahao().equals(vcModel.getKahao())) {
				Drawable lzDrawable = context.getResources().getDrawable(R.drawable.ic_lz);
				tv_comm_title.setCompoundDrawablesWithIntrinsicBounds(
						null,
						null,
						lzDrawable, null);
				lzDrawable.setCallback(null);
			} else {
				tv_comm_title.setCompoundDrawablesWithIntrinsicBounds(null,
						null, null, null);
			}

			if (brif_introduction != null)
				brif_introduction
						.setText(Tools.getDateStr(vcModel.getTime()));
			if (tv_floor != null)
				tv_floor.setText(vcModel.getPosition() + "楼");
			if (reply_count != null) {
				// The count is visible only for a digit-only value above zero, while the text is
				// set in every case; a digit string beyond int range makes parseInt throw.
				if (!TextUtils.isEmpty(vcModel.getReplynum())
						&& TextUtils.isDigitsOnly(vcModel.getReplynum())) {
					int replyCount = Integer.parseInt(vcModel.getReplynum());
					if (replyCount > 0) {
						reply_count.setVisibility(View.VISIBLE);
					} else {
						reply_count.setVisibility(View.GONE);
					}
				} else {
					reply_count.setVisibility(View.GONE);
				}
				reply_count.setText(vcModel.getReplynum() );
			}
			if(tv_content!=null){
				tv_content.setText(vcModel.getMessage());
			}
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

	/**
	 * Lays icons left to right with 7dp gaps, each one vertically centred in a bitmap as tall as
	 * the tallest icon. Example at density 2: icons of 40x30 and 50x40 give a 14px gap, width
	 * 40+14+50=104 and height 40, with the first drawn at (0,5) and the second at (54,0). Each
	 * icon must come back as a BitmapDrawable, and an empty list gives zero width, which
	 * createBitmap rejects.
	 */
	public Drawable getDrawable(Resources resources, List<String> icons) {
		float density = context.getResources().getDisplayMetrics().density;
		int iconMargin = (int) (7f * density);
		
		int allLength = 0;
		int h = 0;
		if (icons != null) {
			int extraLen = (icons.size() - 1) * iconMargin;
			allLength = allLength + extraLen;
			for (int i = 0; i < icons.size(); i++) {
				allLength = allLength
						+ Tools.getLeftDrawableFromStr(context, icons.get(i))
								.getIntrinsicWidth();
				if (h == 0) {
					h = Tools.getLeftDrawableFromStr(context, icons.get(i))
							.getIntrinsicHeight();
				} else if (h < Tools.getLeftDrawableFromStr(context,
						icons.get(i)).getIntrinsicHeight())
					h = Tools.getLeftDrawableFromStr(context, icons.get(i))
							.getIntrinsicHeight();
			}
		}

		Bitmap localBitmap = Bitmap.createBitmap(allLength, h,
				Bitmap.Config.ARGB_8888);
		Canvas localCanvas = new Canvas(localBitmap);
		int tmpLen = 0;
		for (int i = 0; i < icons.size(); i++) {
			int tmp_h = Tools.getLeftDrawableFromStr(context, icons.get(i))
					.getIntrinsicHeight();
			if (i == 0) {
				localCanvas.drawBitmap(
						((BitmapDrawable) Tools.getLeftDrawableFromStr(context,
								icons.get(i))).getBitmap(), 0,
						(h - tmp_h) / 2, null);
				tmpLen += Tools.getLeftDrawableFromStr(context, icons.get(i))
						.getIntrinsicWidth();
			} else {
				// The gap goes before every icon except the first, matching the (size-1) gaps
				// counted into allLength.
				tmpLen += iconMargin;
				localCanvas.drawBitmap(
						((BitmapDrawable) Tools.getLeftDrawableFromStr(context,
								icons.get(i))).getBitmap(), tmpLen,
						(h - tmp_h) / 2, null);
				tmpLen += Tools.getLeftDrawableFromStr(context, icons.get(i))
						.getIntrinsicWidth();
			}
		}
		return new BitmapDrawable(resources, localBitmap);
	}
}
