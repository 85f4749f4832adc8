/*
 * Shows each Student in a list as a row with a portrait and a name. getView inflates a row only
 * when no recycled view is given, and keeps the row's two child views in a Holder stored as the
 * view's tag. Each row is then styled by the student's isActive flag. Active rows get a blue bold
 * name and the student's portrait, or a default image when there is no URL. Inactive rows get a
 * black plain name and a fixed placeholder image.
 */
package com.zalbevia.teacher.live.customview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zalbevia.student.R;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.teacher.response.vo.Student;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class AudienceAdapter extends ArrayAdapter<Student> {

    Context context;

    public AudienceAdapter(Context context, int resource, List<Student> audienceList) {
        super(context, resource, audienceList);
        this.context = context;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        Student student = getItem(position);

        Holder holder;

        if(convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.te_item_push_student, null);
            holder = new Holder();

            // Storing the holder as the tag lets a recycled convertView reach its child views in
            // the else branch without calling findViewById again.
            convertView.setTag(holder);

            holder.portraitImageView = (ImageView) convertView.findViewById((R.id.portrait_img));
            holder.nameTextView = (TextView) convertView.findViewById(R.id.name);
        } else {
            holder = (Holder)convertView.getTag();
        }

        // Each branch sets colour, boldness and image, so a recycled row never keeps styling left
        // over from a student in the other state.
        if(student.isActive) {
            holder.nameTextView.setTextColor(ContextCompat.getColor(context, R.color.te_blue_a));
            holder.nameTextView.getPaint().setFakeBoldText(true);

            // isNotEmpty treats a null URL and an empty URL alike, and both show the default
            // img_boy drawable.
            if(StringUtils.isNotEmpty(student.portraitUrl)) {
                ImageManager.GetInstance(context).displayPortrait(student.portraitUrl, holder.portraitImageView);
            } else {
                holder.portraitImageView.setImageResource(R.drawable.img_boy);
            }

        } else {
            holder.nameTextView.setTextColor(ContextCompat.getColor(context, R.color.te_black_a));
            holder.nameTextView.getPaint().setFakeBoldText(false);
            holder.portraitImageView.setImageResource(R.drawable.img_livehead);
        }

        holder.nameTextView.setText(student.name);
        return convertView;
    }

    class Holder {
        ImageView portraitImageView;
        TextView nameTextView;
    }
}
