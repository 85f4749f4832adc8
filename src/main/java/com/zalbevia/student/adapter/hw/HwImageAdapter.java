/*
 * Shows a list of image file strings, one ImageView per row, loading each through
 * ImageManager.displayLocalImage with the adapter's context. Rows reuse views through a ViewHolder
 * kept in the view tag.
 */
package com.zalbevia.student.adapter.hw;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.zalbevia.student.R;
import com.zalbevia.teacher.manager.ImageManager;

import java.util.List;

public class HwImageAdapter extends ArrayAdapter<String> {

	private Context context;

	public HwImageAdapter(Context context, int resource, List<String> imageList) {
		super(context, resource, imageList);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String imageFile = getItem(position);
		ViewHolder holder = null;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_hwcover_img, null);
			holder = new ViewHolder();
			holder.hwImageView = (ImageView) convertView.findViewById(R.id.item_hwcover_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The image is set on every bind, including recycled rows, so a reused view never keeps an
		// earlier row's picture.
		ImageManager.GetInstance().displayLocalImage(context, imageFile, holder.hwImageView);
		return convertView;
	}

	private class ViewHolder {
		ImageView hwImageView;
	}

}
