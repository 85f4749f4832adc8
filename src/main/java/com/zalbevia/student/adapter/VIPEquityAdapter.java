/*
 * Displays VIP equity entries, each as a single image taken from the item's local drawable
 * resource id. A row is inflated once and its ImageView is kept in a ViewHolder tag. Every bind
 * only swaps the image resource.
 */
package com.zalbevia.student.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.zalbevia.student.R;
import com.zalbevia.student.response.vo.EquityVO;

import java.util.List;

public class VIPEquityAdapter extends ArrayAdapter<EquityVO> {
    Context context;
    LayoutInflater inflater;

    /**
     * The list is raw-typed, so an element that is not an EquityVO fails with ClassCastException
     * only when getView reads it.
     */
    public VIPEquityAdapter(Context context, int resource, List objects) {
        super(context, resource, objects);
        this.context = context;
        inflater = LayoutInflater.from(context);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_vip_equity, null);
            viewHolder = new ViewHolder();
            convertView.setTag(viewHolder);
            viewHolder.equityImage = (ImageView) convertView.findViewById(R.id.item_vip_equity_img);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        EquityVO equityVO = getItem(position);
        // Set on every bind so a recycled row never keeps the previous entry's image.
        viewHolder.equityImage.setImageResource(equityVO.imageResource);
        return convertView;
    }

    private class ViewHolder {
        ImageView equityImage;
    }
}
