/*
 * String helpers that format a study count, set a sized EditText hint, and test or parse numbers,
 * with the parsers returning null instead of throwing.
 */
package com.zalbevia.student.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
import android.widget.EditText;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;

import java.util.Locale;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class TextUtils {

    public static String getStudyCountStr(int bookCount){
        // Below 10000 the plain number is shown; otherwise the count is divided by 10000 and fed
        // to one of two resource formats, so 25000 passes 2.5 and 1500000 passes 150.0.
        if(bookCount<10000) return "" + bookCount;
        else if(bookCount<1000000) {
            return String.format(Locale.CHINESE, Utils.getApp().getString(R.string.st_string_id1561), (float)bookCount/10000f);
        }else{
            return String.format(Locale.CHINESE, Utils.getApp().getString(R.string.st_string_id1562), (float)bookCount/10000f);
        }
    }

    public static void setHintSize(EditText editText, String str, int size){
        SpannableString ss = new SpannableString(str);

        // The true flag makes size a dp value, and the span covers the whole hint string.
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(size,true);

        ss.setSpan(ass, 0 ,ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        editText.setHint(new SpannedString(ss));
    }

    public static boolean isInteger(String str) {

        if(StringUtils.isBlank(str)){
            return false;
        }

        // The digits are optional, so a lone "+" or "-" also returns true, while "12a" and " 1"
        // fail.
        Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");
        return pattern.matcher(str).matches();
    }
    public static Integer parseInteger(String str){
        try{
            return Integer.valueOf(str);
        }catch (Exception e){
            return null;
        }
    }
    public static Long parseLong(String str){
        try{
            return Long.valueOf(str);
        }catch (Exception e){
            return null;
        }
    }
}
