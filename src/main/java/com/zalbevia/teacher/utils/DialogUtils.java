/*
 * Builds and shows the app's pickers and dialogs: date and option wheels from the pickerview
 * library, a date-time dialog from a second picker library, confirm/cancel and bottom-sheet
 * dialogs inflated from layouts, a video-source chooser and a privacy consent dialog. Every method
 * is static and keeps no state between calls. Each one assembles its options or views, wires click
 * listeners that call the caller's listener and close the dialog, and then shows it. The
 * view-based dialogs find their host through getTopActivity, so they accept either an Activity or
 * the Application context. They return without showing anything when no activity is found, and
 * most of them also skip show() while the activity is finishing.
 */
package com.zalbevia.teacher.utils;

import com.zalbevia.student.utils.DataUtils;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.util.Consumer;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.Utils;
import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.activity.LexueWebViewActivity;
import com.zalbevia.teacher.activity.RecordActivity;
import com.zalbevia.teacher.manager.GlobalSettingManager;
import com.zalbevia.teacher.manager.HomeworkManager;
import com.zalbevia.teacher.txvideosdk.videochoose.TCVideoChooseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Holds only static methods and no fields, so each call builds a fresh dialog or picker and
 * nothing is shared between calls.
 */
public class DialogUtils {

    /**
     * Callback for showSelectDateHourMinuteDialog; it receives the chosen moment as the
     * milliseconds value passed back by the picker library, on the same scale as
     * System.currentTimeMillis().
     */
    public static interface DateTimeDialogClickListener {
        void onDateTimeDialogClick(long time);
    }


    /**
     * Shows a year-month-day wheel limited to the range from min to max, both given as epoch
     * milliseconds, and reports the choice through listener. Cancel and confirm texts, colors and
     * unit labels come from resources, and the wheels do not wrap around.
     */
    public static void showDatePickerDialog(BaseActivity activity, long min, long max, OnTimeSelectListener listener) {

        //时间选择器
        PickerOptions pvOptions = new PickerOptions(PickerOptions.TYPE_PICKER_TIME);
        pvOptions.context = activity;
        pvOptions.timeSelectListener = listener;
        // Flag order is year, month, day, hour, minute, second, and only the first three are on.
        // The hour, minute and second labels set below only matter if those flags are turned on.
        boolean[] type = {true, true, true, false, false, false};
        pvOptions.type = type;
        pvOptions.textContentCancel = Utils.getApp().getString(R.string.te_string_id40);
        pvOptions.textContentConfirm = Utils.getApp().getString(R.string.te_string_id72);
        pvOptions.textContentTitle = "";
        pvOptions.textSizeContent = 18;
        pvOptions.cancelable = true;
        pvOptions.cyclic = false;
        Calendar calendarStart = Calendar.getInstance();
        Calendar calendarEnd  =  Calendar.getInstance();
        calendarStart.setTime(new Date(min));
        calendarEnd.setTime(new Date(max));
        pvOptions.startDate = calendarStart;
        pvOptions.endDate = calendarEnd;
        pvOptions.textColorConfirm = ContextCompat.getColor(Utils.getApp(), R.color.te_black_e);
        pvOptions.textColorCancel = ContextCompat.getColor(Utils.getApp(), R.color.te_black_e);
        pvOptions.bgColorTitle = ContextCompat.getColor(Utils.getApp(), R.color.te_white);
        pvOptions.label_year = Utils.getApp().getString(R.string.te_string_id2531);
        pvOptions.label_month = Utils.getApp().getString(R.string.te_string_id2532);
        pvOptions.label_day = Utils.getApp().getString(R.string.te_string_id2533);
        pvOptions.label_hours = Utils.getApp().getString(R.string.te_string_id2534);
        pvOptions.label_minutes = Utils.getApp().getString(R.string.te_string_id2535);
        pvOptions.label_seconds = Utils.getApp().getString(R.string.te_string_id2536);
        pvOptions.isCenterLabel = false;
        // The picker is attached to this activity's content view, so the activity must already
        // have its content set.
        pvOptions.decorView = (ViewGroup) activity.findViewById(android.R.id.content);
        TimePickerView pvTime = new TimePickerView(pvOptions);

        //设置默认值
        Calendar selectCalendar;
        // Chooses the wheel's initial position: the start of the range while now is before max,
        // otherwise the end. With min one week ago and max tomorrow the wheel opens on min; with
        // max yesterday it opens on max.
        if(System.currentTimeMillis() < max)
            selectCalendar = calendarStart;
        else
            selectCalendar = calendarEnd;
        pvTime.setDate(selectCalendar);
        pvTime.show();
    }


    /**
     * Single-column string picker. It returns without showing anything when DataUtils.isListEmpty
     * reports the list empty, so the listener is never called in that case.
     */
    public static void showStringPickerDialog(BaseActivity activity, List<String> source1, OnOptionsSelectListener listener) {
        if(DataUtils.isListEmpty(source1)){
            return;
        }

        PickerOptions pvOptions = new PickerOptions(PickerOptions.TYPE_PICKER_OPTIONS);
        pvOptions.context = activity;
        pvOptions.optionsSelectListener = listener;
        pvOptions.decorView = (ViewGroup) activity.findViewById(android.R.id.content);

        OptionsPickerView<String> pvOptions2 = new OptionsPickerView<String>(pvOptions);
        pvOptions2.setPicker(source1);
        pvOptions2.show();
    }


    /**
     * Three independent, unlinked columns through setNPicker. Only the first two lists are checked
     * for emptiness, and source3 is passed on exactly as given.
     */
    public static <T> void showMultiItemPickerDialog(BaseActivity activity, List<T> source1, List<T> source2, List<T> source3, OnOptionsSelectListener listener) {
        if(DataUtils.isListEmpty(source1) || DataUtils.isListEmpty(source2)){
            return;
        }

        PickerOptions pvOptions = new PickerOptions(PickerOptions.TYPE_PICKER_OPTIONS);
        pvOptions.context = activity;
        pvOptions.optionsSelectListener = listener;
        pvOptions.decorView = (ViewGroup) activity.findViewById(android.R.id.content);

        OptionsPickerView<T> pvOptions2 = new OptionsPickerView<>(pvOptions);
        pvOptions2.setNPicker(source1, source2, source3);
        pvOptions2.show();
    }


    /**
     * Linked two-level picker: source2.get(i) holds the second-column entries shown while the i-th
     * item of source1 is selected, so both lists need matching sizes.
     */
    public static <T> void showMultiItemPickerDialog(BaseActivity activity, List<T> source1, List<List<T>> source2, OnOptionsSelectListener listener) {
        if(DataUtils.isListEmpty(source1) || DataUtils.isListEmpty(source2)){
            return;
        }

        PickerOptions pvOptions = new PickerOptions(PickerOptions.TYPE_PICKER_OPTIONS);
        pvOptions.context = activity;
        pvOptions.optionsSelectListener = listener;
        pvOptions.decorView = (ViewGroup) activity.findViewById(android.R.id.content);

        OptionsPickerView<T> pvOptions2 = new OptionsPickerView<>(pvOptions);
        pvOptions2.setPicker(source1, source2);
        pvOptions2.show();
    }


    /**
     * Three unlinked columns, with the same emptiness checks and setNPicker call as the three-list
     * showMultiItemPickerDialog. It is used by showSelectHourMinuteDialog.
     */
    public static <T> void showAfterNowMultiItemPickerDialog(BaseActivity activity, List<T> source1, List<T> source2, List<T> source3, OnOptionsSelectListener listener) {
        if(DataUtils.isListEmpty(source1) || DataUtils.isListEmpty(source2)){
            return;
        }

        PickerOptions pvOptions = new PickerOptions(PickerOptions.TYPE_PICKER_OPTIONS);
        pvOptions.context = activity;
        pvOptions.optionsSelectListener = listener;
        pvOptions.decorView = (ViewGroup) activity.findViewById(android.R.id.content);

        java.util.Calendar calendarStart = java.util.Calendar.getInstance();
        calendarStart.set(Calendar.HOUR, new Date().getHours());
        calendarStart.set(Calendar.MINUTE, new Date().getMinutes());
        pvOptions.startDate = calendarStart;

        Calendar endCalendar = Calendar.getInstance();
        endCalendar.set(Calendar.HOUR, 23);
        endCalendar.set(Calendar.MINUTE, 59);

        pvOptions.startDate = endCalendar;
        OptionsPickerView<T> pvOptions2 = new OptionsPickerView<>(pvOptions);
        pvOptions2.setNPicker(source1, source2, source3);
        pvOptions2.show();
    }



    /**
     * Offers 24 hour labels (0 to 23) and 60 minute labels (0 to 59), each an index followed by a
     * unit suffix string. The picked indices are turned into a duration in milliseconds, not a
     * clock time. Picking 2 and 30 gives 2*3600000 + 30*60000 = 9000000 ms.
     */
    public static void showSelectHourMinuteDialog(BaseActivity activity, Consumer<Long> callback){
        List hours = new ArrayList();
        for(int i = 0;i<24;i++){
            hours.add(i+ Utils.getApp().getString(R.string.te_string_id76));
        }

        List minutes = new ArrayList();
        for(int i = 0;i<60;i++){
            minutes.add(i+ Utils.getApp().getString(R.string.te_string_id77));
        }

        DialogUtils.showAfterNowMultiItemPickerDialog(activity, hours, minutes, null, (options1, option2, options3, v) -> {
            // Casting each index to long first keeps both products in long arithmetic. The third
            // column index is ignored because no third list is passed.
            callback.accept((long)options1*3600000 + (long)option2*60000);
        });
    }


    /**
     * Shows a date, hour and minute dialog that opens on the current moment and cannot go earlier
     * than now or later than thirty days ahead. The chosen value is forwarded unchanged to
     * callback.
     */
    public static void showSelectDateHourMinuteDialog(BaseActivity activity, DateTimeDialogClickListener callback){
        TimePickerDialog mDialogAll = new TimePickerDialog.Builder()
                .setCallBack((c, millseconds) -> {
                    callback.onDateTimeDialogClick(millseconds);
                })
                .setCancelStringId(Utils.getApp().getString(R.string.te_string_id40))
                .setSureStringId(Utils.getApp().getString(R.string.te_string_id72))
                .setTitleStringId("")
                .setYearText(Utils.getApp().getString(R.string.te_string_id2531))
                .setMonthText(Utils.getApp().getString(R.string.te_string_id2532))
                .setDayText(Utils.getApp().getString(R.string.te_string_id2533))
                .setHourText(Utils.getApp().getString(R.string.te_string_id2534))
                .setMinuteText(Utils.getApp().getString(R.string.te_string_id2535))
                .setCyclic(false)
                .setMinMillseconds(System.currentTimeMillis())
                .setMaxMillseconds(System.currentTimeMillis() + 30 * 24 * 60 * 60 * 1000L)
                .setCurrentMillseconds(System.currentTimeMillis())
                .setThemeColor(Utils.getApp().getColor(R.color.te_blue_c))
                .setType(Type.ALL)
                .setWheelItemTextSelectorColor(Utils.getApp().getColor(R.color.te_blue_c))
                .setWheelItemTextSize(12)
                .build();
        // The dialog is shown through the activity's support fragment manager under the tag "all".
        mDialogAll.show(activity.getSupportFragmentManager(), "all");
    }


    /**
     * Title-only variant: it passes a null detail so the detail line stays hidden, and it keeps
     * the layout's button texts and colors.
     */
    public static void showConfirmCancelDialog(Context context, String title, final View.OnClickListener leftClickListener, final View.OnClickListener rightClickListener) {
        showConfirmCancelDialog(context, title, null, leftClickListener, rightClickListener);
    }


    /**
     * Adds custom button texts but passes null colors, so the layout's text colors stay.
     */
    public static void showConfirmCancelDialog(Context context, String title, String detail, final View.OnClickListener leftClickListener, final View.OnClickListener rightClickListener, String... buttonStrs) {
        showConfirmCancelDialog(context, title, detail, leftClickListener, rightClickListener, null, buttonStrs);
    }


    /**
     * Builds the two-button dialog from te_dialog_confirmcancel. The buttonStrs and btnColors
     * entries are positional: index 0 styles the confirm button and index 1 the cancel button.
     * Extra entries are ignored, and missing ones leave the layout defaults. leftClickListener is
     * bound to confirm and rightClickListener to cancel, and either may be null.
     */
    public static void showConfirmCancelDialog(Context context, String title, String detail, final View.OnClickListener leftClickListener, final View.OnClickListener rightClickListener, int[] btnColors, String... buttonStrs) {

        final Activity act = getTopActivity(context);
        if (act == null)
            return;

        final Dialog dialog = new Dialog(act, R.style.dialog);
        View dialoglayout = (View) act.getLayoutInflater()
                .inflate(R.layout.te_dialog_confirmcancel, null);

        // 设置标题
        ((TextView) dialoglayout.findViewById(R.id.dialog_confirmcancel_title)).setText(title);
        TextView confirmBtn = dialoglayout.findViewById(R.id.dialog_confirmcancel_confirm);
        TextView cancelBtn = dialoglayout.findViewById(R.id.dialog_confirmcancel_cancel);

        if (buttonStrs != null) {
            if (buttonStrs.length > 0) {
                confirmBtn.setText(buttonStrs[0]);
            }

            if (buttonStrs.length > 1) {
                cancelBtn.setText(buttonStrs[1]);
            }
        }

        if (btnColors != null) {
            if (btnColors.length > 0) {
                confirmBtn.setTextColor(btnColors[0]);
            }

            if (btnColors.length > 1) {
                cancelBtn.setTextColor(btnColors[1]);
            }
        }


        // The detail view is made visible only for non-empty text; null or "" leaves it as the
        // layout defines it.
        if (StringUtils.isNotEmpty(detail)) {
            TextView tvDetail = ((TextView) dialoglayout.findViewById(R.id.dialog_confirmcancel_detail));
            tvDetail.setVisibility(View.VISIBLE);
            tvDetail.setText(detail);
        }

        dialoglayout.findViewById(R.id.dialog_confirmcancel_confirm)
                .setOnClickListener(v -> {
                    if (null != leftClickListener) {
                        leftClickListener.onClick(v);
                    }
                    // Confirm calls dismiss() while cancel calls cancel(). Dialog.cancel() also
                    // fires any cancel listener registered on the dialog before dismissing it.
                    dialog.dismiss();
                });

        dialoglayout.findViewById(R.id.dialog_confirmcancel_cancel)
                .setOnClickListener(v -> {
                    if (null != rightClickListener) {
                        rightClickListener.onClick(v);
                    }
                    dialog.cancel();
                });

        // Back presses and outside taps do not close the dialog, so it ends only through one of
        // its buttons.
        dialog.setCancelable(false);
        dialog.setContentView(dialoglayout);

        // When the activity is finishing the dialog is never shown, so neither listener will ever
        // fire.
        if (!act.isFinishing()) {
            dialog.show();
        }
    }


    /**
     * Single-button variant of the same layout. The cancel container is hidden, and since the
     * dialog is not cancelable, confirm is the only way out.
     */
    public static void showConfirmDialog(Context context, String title, final View.OnClickListener clickListener) {
        final Activity act = getTopActivity(context);
        if (act == null)
            return;

        final Dialog dialog = new Dialog(act, R.style.dialog);
        View dialoglayout = (View) act.getLayoutInflater()
                .inflate(R.layout.te_dialog_confirmcancel, null);

        // 设置标题
        ((TextView) dialoglayout.findViewById(R.id.dialog_confirmcancel_title)).setText(title);
        dialoglayout.findViewById(R.id.dialog_confirmcancel_confirm)
                .setOnClickListener(v -> {
                    if (null != clickListener) {
                        clickListener.onClick(v);
                    }
                    dialog.dismiss();
                });

        dialoglayout.findViewById(R.id.dialog_confirmcancel_cancelcontainer).setVisibility(View.GONE);
        dialog.setCancelable(false);
        dialog.setContentView(dialoglayout);

        if (!act.isFinishing()) {
            dialog.show();
        }
    }


    /**
     * Returns the dialog so the caller can dismiss it later, or null when no activity is found. It
     * returns the dialog even when show() was skipped because the activity is finishing.
     */
    public static Dialog show4GDialog(Context context, boolean from4GToLive, final View.OnClickListener leftClickListener, final View.OnClickListener rightClickListener) {
        final Activity act = getTopActivity(context);
        if (act == null)
            return null;

        final Dialog dialog = new Dialog(act, R.style.dialog);
        View customView = act.getLayoutInflater().inflate(R.layout.te_dialog_live4g, null);
        dialog.setContentView(customView);

        TextView tvTitle = customView.findViewById(R.id.dialog_live4g_content);
        TextView tvConfirm = customView.findViewById(R.id.dialog_live4g_confirm);
        TextView tvLeave = customView.findViewById(R.id.dialog_live4g_cancel);

        // With from4GToLive false the layout's own message and button texts stay. True replaces
        // the message, built from two strings joined together, and both button labels.
        if (from4GToLive) {
            tvTitle.setText(Utils.getApp().getString(R.string.te_string_id1629) + Utils.getApp().getString(R.string.te_string_id1630));
            tvConfirm.setText(Utils.getApp().getString(R.string.te_string_id1242));
            tvLeave.setText(Utils.getApp().getString(R.string.te_string_id1632));
        }

        // Both buttons call their listener if one is set and then dismiss the dialog.
        tvConfirm.setOnClickListener(v -> {
            if (null != leftClickListener) {
                leftClickListener.onClick(v);
            }
            dialog.dismiss();
        });

        tvLeave.setOnClickListener(v -> {
            if (null != rightClickListener) {
                rightClickListener.onClick(v);
            }
            dialog.dismiss();
        });

        dialog.setCancelable(false);
        dialog.getWindow().setGravity(Gravity.CENTER);

        if (!act.isFinishing()) {
            dialog.show();
        }

        return dialog;
    }


    /**
     * 底部对话框 titles 和 onClicks 要一一对应
     */
    public static void showBottomDialog(final Context context,
                                        final List<String> titles, final List<View.OnClickListener> onClicks) {
        // Cancelable by default, so back presses and outside taps close the sheet without calling
        // any listener.
        showBottomDialog(context, true, titles, onClicks);
    }


    /**
     * 底部对话框 titles 和 onClicks 要一一对应
     */
    public static void showBottomDialog(final Context context,
                                        boolean cancelable,
                                        final List<String> titles, final List<View.OnClickListener> onClicks) {

        // Returns without showing anything when either list is null or empty or when their sizes
        // differ. This guarantees every title has exactly one listener at the same index.
        if (null == titles || titles.size() == 0)
            return;

        if (null == onClicks || onClicks.size() == 0)
            return;

        if (onClicks.size() != titles.size()) {
            return;
        }

        final Activity act = getTopActivity(context);
        if (act == null)
            return;

        // Builds the sheet in code as a vertical white LinearLayout. It holds one inflated row per
        // title, a 2-pixel gray divider before every row except the first, and a cancel row at the
        // end.
        final Dialog dialog = new Dialog(act, R.style.ActionSheetDialogStyle);
        // 创建对话框布局
        LinearLayout ll = new LinearLayout(act);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ll.setBackgroundColor(act.getResources().getColor(R.color.te_white));

        // 动态添加按钮
        for (int i = 0; i < titles.size(); i++) {
            // 加载按钮布局
            final View itemView = LayoutInflater.from(act).inflate(R.layout.te_dialog_bottom_item1, null);

            View line = null;
            // For three titles the children are added in this order: row0, divider, row1, divider,
            // row2, and then the cancel row.
            if (i != 0) {
                line = new View(act);
                ViewGroup.LayoutParams lineLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2);
                line.setLayoutParams(lineLayoutParams);
                line.setBackgroundColor(act.getResources().getColor(R.color.te_gray_a));
            }

            // 设置文字
            final TextView textTxt = (TextView) itemView.findViewById(R.id.dialog_bottom_text);
            textTxt.setText(titles.get(i));

            // Each row captures its own listener from the same index. Entries of onClicks must be
            // non-null, because the row calls the listener without a check before dismissing.
            final View.OnClickListener onClick = onClicks.get(i);
            textTxt.setOnClickListener(v -> {
                onClick.onClick(v);
                dialog.dismiss();
            });

            if (line != null) {
                ll.addView(line);
            }

            // 添加按钮入对话框
            ll.addView(itemView);

        }

        // 创建取消按钮
        final View itemView = LayoutInflater.from(act).inflate(R.layout.te_dialog_bottom_item2, null);
        // The cancel row only dismisses the sheet; it calls no listener.
        itemView.findViewById(R.id.dialog_bottom_cancel).setOnClickListener(v -> dialog.dismiss());

        // 添加按钮入对话框
        ll.addView(itemView);

        // The cancelable argument controls both back-press and outside-tap closing.
        dialog.setCancelable(cancelable);
        dialog.setContentView(ll);
        Window dialogWindow = dialog.getWindow();
        // Bottom gravity together with a MATCH_PARENT window width makes the sheet span the full
        // screen width along the bottom edge.
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度为屏幕宽度
        dialogWindow.setAttributes(lp);

        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.show();
    }


    /**
     * Shows a two-item list: index 0 records a new video with RecordActivity, and index 1 picks an
     * existing one with TCVideoChooseActivity. Both write to the homework topic video path from
     * HomeworkManager.
     */
    public static void showVideoDialog(BaseActivity act) {
        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setItems(new String[]{Utils.getApp().getString(R.string.te_string_id1633), Utils.getApp().getString(R.string.te_string_id1634)}, (di, which) -> {

            act.getCameraPermission(new PermissionUtils.PermissionGrant() {
                @Override
                public void onPermissionGranted(int requestCode) {
                    // Any existing file at the target path is deleted only after permission is
                    // granted. A denial therefore leaves the previous video in place.
                    File v = new File(HomeworkManager.GetInstance().getHwTopicVideoPath());
                    if (v.exists()) {
                        v.delete();
                    }

                    if (which == 0) {
                        // Recording goes through a second camera permission request before the
                        // recorder opens. A denial at either step does nothing.
                        act.getCameraPermission(new PermissionUtils.PermissionGrant() {
                            @Override
                            public void onPermissionGranted(int requestCode) {
                                RecordActivity.Start(act, HomeworkManager.GetInstance().getHwTopicVideoPath());
                            }

                            @Override
                            public void onPermissionFailed(int requestCode) {

                            }
                        });
                    } else if (which == 1) {
                        TCVideoChooseActivity.Start(act, HomeworkManager.GetInstance().getHwTopicVideoPath(), true);
                    }

                }

                @Override
                public void onPermissionFailed(int requestCode) {

                }
            });

        });
        builder.create().show();
    }


    /**
     * Consent dialog whose detail text has two clickable spans, each opening a web page in
     * LexueWebViewActivity. The decline button calls onLeftClickListener and the agree button
     * calls onRightClickListener. The dialog cannot be cancelled and fills the screen.
     */
    public static void showPrivacyDialog(Context context, final View.OnClickListener onLeftClickListener, final View.OnClickListener onRightClickListener) {

        final Activity act = getTopActivity(context);
        if (act == null)
            return;

        final Dialog dialog = new Dialog(act, R.style.dialog);
        View customView = act.getLayoutInflater().inflate(R.layout.te_dialog_privacy, null);
        dialog.setContentView(customView);

        TextView dialogTitleTv = (TextView) customView.findViewById(R.id.dialog_title_tv);
        TextView dialogDetailTv = (TextView) customView.findViewById(R.id.dialog_detail_tv);
        TextView dontUseRtv = (TextView) customView.findViewById(R.id.dont_use_rtv);
        TextView agreeRtv = (TextView) customView.findViewById(R.id.agree_rtv);

        // isNotCustom is true when the stored custom config id equals "custom_config_id_1". It
        // picks which page variant and title each link opens; when false, a custom flag is added
        // as a query parameter.
        boolean isNotCustom = StringUtils.equals("custom_config_id_1", GlobalSettingManager.GetCustomConfigId(act));
        String textTips = Utils.getApp().getString(R.string.te_string_id1639) + Utils.getApp().getString(R.string.te_string_id1640) + Utils.getApp().getString(R.string.te_string_id1637) + Utils.getApp().getString(R.string.te_string_id1638);

        // Each search starts from the previous match, so the privacy pair is found after the
        // service pair. For "a《b》c《d》" the indices are 1, 3, 5 and 7, and the spans cover [1,4)
        // and [5,8), marks included. The joined strings must contain two pairs of marks, otherwise
        // setSpan receives -1 and throws.
        int serviceStart = textTips.indexOf("《");

        int serviceEnd = textTips.indexOf("》", serviceStart);
        int privacyStart = textTips.indexOf("《", serviceEnd);

        int privacyEnd = textTips.indexOf("》", privacyStart);


        SpannableString spannableString = new SpannableString(textTips);
        ClickableSpan clickableSpanService = new ClickableSpan() {
            @Override
            public void onClick(View view) {

                if (isNotCustom) {
                    // The base URL with its "/api/" segment removed serves as the site root, and
                    // the page path is appended to it.
                    LexueWebViewActivity.Start(act, GlobalSettingManager.GetBaseUrl(act).replace("/api/", "") + "/web/student/service_agreement.vhtml", Utils.getApp().getString(R.string.te_string_id19));
                } else {
                    LexueWebViewActivity.Start(act, GlobalSettingManager.GetBaseUrl(act).replace("/api/", "") + "/web/student/service_agreement.vhtml?custom=true", Utils.getApp().getString(R.string.te_string_id18));
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ContextCompat.getColor(act, R.color.te_blue_u));
                ds.setUnderlineText(false);
            }
        };

        ClickableSpan clickableSpanPri = new ClickableSpan() {
            @Override
            public void onClick(View view) {

                if (isNotCustom) {
                    LexueWebViewActivity.Start(act, GlobalSettingManager.GetBaseUrl(act).replace("/api/", "") + "/web/student/privacy_policy.vhtml", Utils.getApp().getString(R.string.te_string_id22));
                } else {
                    LexueWebViewActivity.Start(act, GlobalSettingManager.GetBaseUrl(act).replace("/api/", "") + "/web/student/privacy_policy.vhtml?custom=true", Utils.getApp().getString(R.string.te_string_id21));
                }

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ContextCompat.getColor(act, R.color.te_blue_u));
                ds.setUnderlineText(false);
            }
        };

        spannableString.setSpan(clickableSpanService, serviceStart, serviceEnd + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(clickableSpanPri, privacyStart, privacyEnd + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        // The transparent highlight hides the press background on the spans. LinkMovementMethod is
        // what routes taps on the text to the ClickableSpans; without it the links do nothing.
        dialogDetailTv.setHighlightColor(Color.TRANSPARENT);
        dialogDetailTv.setText(spannableString);
        dialogDetailTv.setMovementMethod(LinkMovementMethod.getInstance());

        // Both buttons dismiss before calling back, the reverse of the order used by the other
        // dialogs here.
        dontUseRtv.setOnClickListener(v -> {
            dialog.dismiss();
            if (null != onLeftClickListener) {
                onLeftClickListener.onClick(v);
            }
        });

        agreeRtv.setOnClickListener(v -> {
            dialog.dismiss();
            if (null != onRightClickListener) {
                onRightClickListener.onClick(v);
            }
        });

        dialog.setCancelable(false);
        Window dialogWindow = dialog.getWindow();
        dialog.getWindow().setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // -1 is MATCH_PARENT, so the window fills the screen in both directions.
        lp.width = -1;//宽高可设置具体大小
        lp.height = -1;//宽高可设置具体大小
        dialogWindow.setAttributes(lp);

        if (!act.isFinishing()) {
            dialog.show();
        }
    }


    /**
     * Linked two-level picker with styled buttons, unit labels and both wheels starting at index
     * 0. Back presses and outside taps do not close it. It has no emptiness check and no
     * decorView, unlike the other pickers here.
     */
    public static <T> void showSelectHourMinuteTimeDialog(BaseActivity activity, List<T> source1, List<List<T>> source2, OnOptionsSelectListener listener) {

        PickerOptions pvOptions = new PickerOptions(PickerOptions.TYPE_PICKER_OPTIONS);
        pvOptions.context = activity;
        pvOptions.textContentConfirm = Utils.getApp().getString(R.string.te_string_id72);
        pvOptions.textContentCancel = Utils.getApp().getString(R.string.te_string_id40);
        pvOptions.textSizeSubmitCancel = 18;
        pvOptions.textColorConfirm = ContextCompat.getColor(Utils.getApp(), R.color.te_black_e);
        pvOptions.textColorCancel = ContextCompat.getColor(Utils.getApp(), R.color.te_black_e);
        pvOptions.bgColorTitle = ContextCompat.getColor(Utils.getApp(), R.color.te_white);
        pvOptions.textSizeContent = 18;
        pvOptions.label1 = Utils.getApp().getString(R.string.te_string_id2534);
        pvOptions.label2 = Utils.getApp().getString(R.string.te_string_id2535);
        pvOptions.label3 = Utils.getApp().getString(R.string.te_string_id2536);
        pvOptions.isCenterLabel =false;
        pvOptions.cyclic = false;
        pvOptions.option1 = 0;
        pvOptions.option2 = 0;
        pvOptions.option3 = 0;
        pvOptions.cancelable = false;
        pvOptions.optionsSelectListener = listener;

        OptionsPickerView<T> pvOptions2 = new OptionsPickerView<>(pvOptions);
        pvOptions2.setPicker(source1, source2);
        pvOptions2.show();
    }


    /**
     * Returns the context itself when it is an Activity, and the foreground activity tracked by
     * ActivityUtils when it is the Application. Null and any other Context type, including a
     * wrapper around an activity, give null.
     */
    public static Activity getTopActivity(Context context) {
        if (context != null) {
            if (context instanceof Activity) {
                return (Activity) context;
            } else if (context instanceof Application) {
                return ActivityUtils.getTopActivity();
            }
        }
        return null;
    }

}
