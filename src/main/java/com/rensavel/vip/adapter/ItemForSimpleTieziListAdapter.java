/*
 * Shows SimpleFloorModel entries as single-text rows, each formatted as coloured HTML with the
 * sender name, message and time. It also builds one drawable from several named icons laid side by
 * side. initMe supplies the list and the context that both getView and getDrawable rely on.
 * getView reuses recycled rows through the ViewHolder tag and passes each entry to
 * ViewHolder.updateView, which shows or hides the text.
 */
package com.rensavel.vip.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.rensavel.vip.R;
import com.rensavel.vip.model.SimpleFloorModel;
import com.rensavel.vip.util.Tools;

import java.util.ArrayList;
import java.util.List;

public class ItemForSimpleTieziListAdapter extends BaseAdapter implements SectionIndexer {
	Context context;
	private List<SimpleFloorModel> vipCells = new ArrayList<SimpleFloorModel>();
	ImageLoader imageLoader = null;
	DisplayImageOptions options = null;
	private ImageLoadingListener animateFirstListener = null;

	/**
	 * Keeps references to the caller's list and loader objects. The image loader and its options
	 * are stored here but not used by this adapter's rows.
	 */
	public void initMe(Context context, List<SimpleFloorModel> cells, ImageLoader imageLoader, DisplayImageOptions options,
			ImageLoadingListener animateFirstListener) {
		this.context = context;
		this.vipCells = cells;
		this.imageLoader = imageLoader;
		this.options = options;
		this.animateFirstListener = animateFirstListener;
	}

	public int getCount() {
		return vipCells != null ? vipCells.size() : 0;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ResourceAsColor")
	public View getView(int position, View convertView, ViewGroup parent) {
		SimpleFloorModel ssm = vipCells.get(position);

		ViewHolder viewHolder = null;
		View v;

		// A fresh row is inflated only when none is passed in for reuse. A reused row must hold
		// this adapter's ViewHolder in its tag.
		if (convertView == null) {
			v = View.inflate(context, R.layout.tiezi_simple_item, null);
			viewHolder = new ViewHolder(v, 0);
			v.setTag(viewHolder);
		} else {
			v = convertView;
			viewHolder = (ViewHolder) v.getTag();
		}

		viewHolder.updateView(ssm);

		return v;
	}

	public final class ViewHolder {
		public final TextView content;

		public ViewHolder(View v, int viewid) {
			content = (TextView) v.findViewById(R.id.content);
		}

		/**
		 * A temporary entry hides the text and leaves the row's previous text in place; a normal
		 * entry shows it again.
		 */
		public void updateView(SimpleFloorModel vcModel) {
			if (vcModel.isTmp()) {
				if (content != null) {
					content.setVisibility(View.GONE);
				}
			} else {
				// The name and the message are HTML-escaped before they go into the font tags, so
				// a message such as "a<b" appears literally instead of being parsed.
				// String.valueOf turns a null name into the text "null". The date string is
				// inserted without escaping.
				String str = "<font color='#3f51b5'>" + TextUtils.htmlEncode(String.valueOf(vcModel.getName_from())) + ": </font>"
						+ "<font color='black'>" + TextUtils.htmlEncode(String.valueOf(vcModel.getMessage()))
						+ "</font>" + " <font color='#999999'>" + Tools.getDateStr(vcModel.getTime()) + "</font>";
				if (content != null) {
					content.setVisibility(View.VISIBLE);
					content.setText(Html.fromHtml(str));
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

	/**
	 * Works in two passes over the names. The first sums the icon widths plus one gap between
	 * neighbours and takes the largest height; the second draws each icon. For example, with
	 * density 2 the gap is 14 px, and icons of width 20, 30 and 20 with heights 20, 40 and 20 give
	 * a 98×40 bitmap. The second icon then sits at x=34, y=0, and the third at x=78, y=10.
	 */
	public Drawable getDrawable(Resources resources, List<String> drawableNames) {

		// Converts a 7 dp gap to pixels, with the fractional part dropped by the int cast.
		int blank_pixels = (int) (7.0f * context.getResources().getDisplayMetrics().density);
		int all_length = 0;
		int all_height = 0;
		if (drawableNames != null) {
			// 得到间隔的长度
			all_length += (drawableNames.size() - 1) * blank_pixels;
			for (int i = 0; i < drawableNames.size(); i++) {

				all_length += Tools.getLeftDrawableFromStr(context, drawableNames.get(i)).getIntrinsicWidth();

				// The first icon sets the height and later icons raise it only if they are taller,
				// so the result is the maximum intrinsic height.
				if (all_height == 0) {
					all_height = Tools.getLeftDrawableFromStr(context, drawableNames.get(i)).getIntrinsicHeight();
				} else if (all_height < Tools.getLeftDrawableFromStr(context, drawableNames.get(i)).getIntrinsicHeight()) {
					all_height = Tools.getLeftDrawableFromStr(context, drawableNames.get(i)).getIntrinsicHeight();
				}
			}

		}

		// ARGB_8888 keeps the gaps and the space above and below shorter icons transparent.
		final Bitmap localBitmap = Bitmap.createBitmap(all_length, all_height, Bitmap.Config.ARGB_8888);
		final Canvas localCanvas = new Canvas(localBitmap);

		int tmp_length = 0;

		// Draw the bitmaps side by side, vertically centred, separated by blank_pixels
		for (int i = 0; i < drawableNames.size(); i++) {

			int tmp_h = Tools.getLeftDrawableFromStr(context, drawableNames.get(i)).getIntrinsicHeight();

			if (i == 0) {

				// Each looked-up drawable is cast to BitmapDrawable, so any other drawable type
				// throws ClassCastException here.
				localCanvas.drawBitmap(
						((BitmapDrawable) Tools.getLeftDrawableFromStr(context, drawableNames.get(i))).getBitmap(), 0,
						(all_height - tmp_h) / 2, null);

				tmp_length += Tools.getLeftDrawableFromStr(context, drawableNames.get(i)).getIntrinsicWidth();

			} else {
				// A gap comes before every icon except the first, matching the size-1 gaps counted
				// in the first pass.
				tmp_length += blank_pixels;

				localCanvas.drawBitmap(
						((BitmapDrawable) Tools.getLeftDrawableFromStr(context, drawableNames.get(i))).getBitmap(), tmp_length,
						(all_height - tmp_h) / 2, null);

				tmp_length += Tools.getLeftDrawableFromStr(context, drawableNames.get(i)).getIntrinsicWidth();
			}
		}

		// Passing resources lets the drawable take its density from those resources.
		return new BitmapDrawable(resources, localBitmap);
	}

}
