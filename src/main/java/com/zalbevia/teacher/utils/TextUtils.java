/*
 * Formats counts and text for display and parses numbers without throwing. getStudyCountStr picks
 * one of three formats by the size of the count. setMaxEcplise shows the full text first, then
 * trims it on later layout passes until it fits the line limit. setHintSize puts a dip-sized span
 * on an EditText hint. The parse helpers return null, or drop entries, instead of propagating
 * parse errors.
 */
package com.zalbevia.teacher.utils;

import com.zalbevia.student.utils.DataUtils;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 处理TextView的辅助类
 */
public class TextUtils {
    /**
     * 根据学习人数生成需要显示的字符串
     * 1W以内显示实际数值,1W到100W以内与100W以外分别使用不同格式以"万"为单位显示
     */
    public static String getStudyCountStr(int count){
        String countStr = "";
        // Counts below 10000 are shown as the plain number, for example 9876 becomes "9876".
        if(count < 10000){
            countStr = count + "";
        }else if(count < 1000000){
            // The count is scaled to units of ten thousand before formatting, for example 25000
            // gives 2.5; counts of 1000000 and above use the second format string below.
            float wans = count/10000.0f;
            countStr = String.format(Locale.CHINESE
                    ,Utils.getApp().getString(R.string.te_string_id1664),wans);
        }else{
            float wans = count/10000.0f;
            countStr = String.format(Locale.CHINESE
                    ,Utils.getApp().getString(R.string.te_string_id1665),wans);
        }
        return countStr;
    }

    public static void setMaxEcplise(final TextView mTextView, final int maxLines, final String content){
        // The listener runs on every layout pass while it stays registered. Each pass that still
        // exceeds maxLines shortens the text, and the setText call triggers another pass. It
        // removes itself once the text fits. It is registered before setText(content) so that the
        // first pass measures the full content.
        mTextView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private int mEnd = content.length();

            @Override
            public void onGlobalLayout() {
                int lineCount = mTextView.getLineCount();
                if (lineCount > maxLines) {
                    // 说明行数超过最大行数，获取最后允许行结束的字符串位置
                    int endPosition = mTextView.getLayout().getLineEnd(maxLines - 1);
                    // Taking the minimum with the previous end and subtracting one makes each pass
                    // at least one character shorter, leaving room for "...". For example, with
                    // 100 characters and the allowed lines ending at 60, 59 characters plus "..."
                    // are shown.
                    mEnd = Math.min(endPosition, mEnd) - 1;
                    String showContent = content.substring(0, mEnd) + "...";
                    mTextView.setText(showContent);
                } else {
                    ViewTreeObserver vto = mTextView.getViewTreeObserver();
                    if (vto == null) {
                        return;
                    }
                    // Removing the listener once the text fits stops later layouts from trimming
                    // it again.
                    vto.removeOnGlobalLayoutListener(this);
                }
            }
        });
        mTextView.setText(content);
    }

    public static void setHintSize(EditText editText,String string,int size){
        SpannableString ss = new SpannableString(string);
        // The true flag makes size a dip value, not pixels.
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(size,true);
        ss.setSpan(ass,0,ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        editText.setHint(new SpannedString(ss));

    }

    public static Integer parseInteger(String strNumber) {

        Integer result = null;
        try {
            // Integer.valueOf throws on null, non-numeric or out-of-range text; the exception is
            // swallowed and null is returned.
            result = Integer.valueOf(strNumber);
        } catch (Exception e) {

        }
        return result;
    }

    public static List<Integer> parseIntegers(List<String> listNumber) {
        // A null or empty list gives null, not an empty list. Unparsable entries are skipped, so
        // ["1","x","3"] gives [1, 3].
        if (DataUtils.isListEmpty(listNumber)) {
            return null;
        }
        List<Integer> result = new ArrayList<>();
        for (int i = 0; i < listNumber.size(); i++) {
            try {
                result.add(Integer.valueOf(listNumber.get(i)));
            } catch (Exception e) {

            }
        }
        return result;
    }

    public static Long parseLong(String strNumber) {

        Long result = null;
        try {
            // Same as parseInteger but with the long range; null is returned on any parse failure.
            result = Long.valueOf(strNumber);
        } catch (Exception e) {

        }

        return result;
    }
}
