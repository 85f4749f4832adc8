/*
 * Lists VIP price plans and marks one as the chosen plan. The chosen position is kept in
 * checkedIndex, which starts at 0. setCheckedItem changes it and calls notifyDataSetChanged;
 * getView then selects the matching row's container and colours its texts red, while other rows
 * get the default colour. getCheckedItem returns the plan at that index, so callers get the first
 * plan until another is picked.
 */
package com.zalbevia.student.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.student.response.vo.VIPPrice;
import com.zalbevia.teacher.utils.ViewUtils;
import com.zalbevia.view.SlashTextView;

import java.util.List;

public class VIPPayPriceAdapter extends ArrayAdapter<VIPPrice> {

    private LayoutInflater inflater;
    private Context context;
    /**
     * Position of the chosen plan. It must stay between 0 and getCount() - 1, or getItem in
     * getCheckedItem throws IndexOutOfBoundsException.
     */
    private int checkedIndex;

    public VIPPayPriceAdapter(Context context, int resource, List<VIPPrice> objects) {
        super(context, resource, objects);
        this.context = context;
        this.checkedIndex = 0;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_vip_pay_price, null);
            holder = new ViewHolder();
            convertView.setTag(holder);
            holder.container = convertView.findViewById(R.id.root);
            holder.discountImageView = (ImageView) convertView.findViewById(R.id.item_vip_price_discount);
            holder.vipTypeTextView = (TextView) convertView.findViewById(R.id.item_vip_price_type);
            holder.vipPriceTextView = (TextView) convertView.findViewById(R.id.item_vip_price);
            holder.vipTimeTextView = (TextView) convertView.findViewById(R.id.item_vip_price_time);
            holder.vipOriginTextView = (SlashTextView) convertView.findViewById(R.id.item_vip_origin_price);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        VIPPrice item = getItem(position);
        // Both branches set the selection and all three colours, because a recycled row may have
        // been the chosen one before.
        if (this.checkedIndex == position) {
            holder.container.setSelected(true);
            holder.vipTypeTextView.setTextColor(ContextCompat.getColor(context, R.color.red_a));
            holder.vipPriceTextView.setTextColor(ContextCompat.getColor(context, R.color.red_a));
            holder.vipTimeTextView.setTextColor(ContextCompat.getColor(context, R.color.red_a));
        } else {
            holder.container.setSelected(false);
            holder.vipTypeTextView.setTextColor(ContextCompat.getColor(context, R.color.black_d));
            holder.vipPriceTextView.setTextColor(ContextCompat.getColor(context, R.color.black_d));
            holder.vipTimeTextView.setTextColor(ContextCompat.getColor(context, R.color.black_d));
        }

        // GONE collapses the discount badge's space when the plan has no discount.
        if (item.hasDiscount) {
            holder.discountImageView.setVisibility(View.VISIBLE);
        } else {
            holder.discountImageView.setVisibility(View.GONE);
        }

        holder.vipTypeTextView.setText(item.name);
        // intValue drops any fraction, so an actualPrice of 29.9 shows as "¥ 29".
        String strPrice = "¥ " + item.actualPrice.intValue();
        // The range passed is from 1 to the string's length, which leaves out only the "¥" at
        // index 0; for "¥ 29" it covers " 29".
        SpannableString sizeString = ViewUtils.getSizeString(context, strPrice, 22, 1, strPrice.length());
        holder.vipPriceTextView.setText(sizeString);
        // The day count is placed between two string resources read through the application
        // context.
        holder.vipTimeTextView.setText(Utils.getApp().getString(R.string.st_string_id640) + item.VIPDays + Utils.getApp().getString(R.string.st_string_id375));
        // The original price is also cut to a whole number and shown in the SlashTextView.
        holder.vipOriginTextView.setText("¥ " + item.originPrice.intValue());

        return convertView;
    }

    public VIPPrice getCheckedItem() {
        return getItem(checkedIndex);
    }

    /**
     * Redraws the list so both the old and the new chosen rows repaint; the index is not checked
     * here.
     */
    public void setCheckedItem(int index) {
        this.checkedIndex = index;
        notifyDataSetChanged();
    }

    private class ViewHolder {
        View container;
        ImageView discountImageView;
        TextView vipTypeTextView;
        TextView vipPriceTextView;
        TextView vipTimeTextView;
        SlashTextView vipOriginTextView;
    }
}
