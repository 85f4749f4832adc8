/*
 * Builds and shows the app's prompts: confirm and cancel boxes, error and notice boxes, a bottom
 * action sheet, update, permission, privacy and onboarding screens, and an in-page overlay for PK
 * prompts. Nearly every public method first asks getTopActivity for the foreground BaseActivity
 * and returns early (or returns null) when there is none. It then inflates a layout, fills in
 * texts and wires each button so that the caller's listener runs first and the dialog closes
 * afterwards. Most variants are Dialog instances that cannot be cancelled, so only their buttons
 * close them. The PK variants instead add a view into the activity's content FrameLayout under one
 * shared id, so a new one replaces the old. Callers should be on the main thread, because views
 * are touched directly and new Handler() binds to the calling thread's Looper.
 */
package com.zalbevia.student.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.Utils;
import com.bumptech.glide.Glide;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.BaseActivity;
import com.zalbevia.student.activity.LexueWebViewActivity;
import com.zalbevia.student.activity.hw.HwJumpCoverActivity;
import com.zalbevia.student.activity.hw.HwRecordVideoActivity;
import com.zalbevia.student.live.play.LivePlayerActivity;
import com.zalbevia.student.manager.GlobalSettingManager;
import com.zalbevia.student.manager.NetworkManager;
import com.zalbevia.student.manager.SoundManager;
import com.zalbevia.student.network.BaseException;
import com.zalbevia.student.network.RequestListener;
import com.zalbevia.student.receiver.vo.BasePushResponse;
import com.zalbevia.student.response.LiveroomDetailResponse;
import com.zalbevia.student.response.vo.Book;
import com.zalbevia.student.response.vo.Homework;
import com.zalbevia.student.response.vo.Question;
import com.zalbevia.student.response.vo.StudentHomework;
import com.zalbevia.student.txvideosdk.videochoose.TCVideoChooseActivity;
import com.zalbevia.student.view.ActiveCodeDialog;
import com.zalbevia.student.view.IconFontTextView;

import java.io.File;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Holds only static helpers and no fields, so no state is kept between calls; each call builds a
 * fresh dialog and hands back at most a reference to it.
 */
public class DialogUtils
{

	/**
	 * Shows the title with one button labelled from a string resource. The null listener means the
	 * button only closes the dialog.
	 */
	public static void showKDXFForbidDialog(Context context, String title)
	{
		showConfirmErrorDialog(context, title, Utils.getApp().getString(R.string.st_string_id437), null);
	}

	public static void showRetryDialog(Context context, Question question, String message)
	{
		// The message becomes the dialog title, the first resource string labels confirm and the
		// second labels cancel. The confirm listener is empty, so confirming only closes the
		// dialog.
		showErrorDialog(context, message, Utils.getApp().getString(R.string.st_string_id436), Utils.getApp().getString(R.string.st_string_id437), new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
			}
		}, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Cancelling clears the flag on the captured question before the dialog is
				// cancelled, so question must not be null.
				question.canActuallyUseKDXF = false;
			}
		});
	}

	/**
	 * Null confirm or cancel strings keep the labels defined in the dialog_error layout. Null
	 * listeners are allowed, and then a button only closes the dialog.
	 */
	public static void showErrorDialog(Context context, String title, String confirm, String cancel, final View.OnClickListener confirmListener, final View.OnClickListener cancelListener)
	{

		// Returns with nothing shown when no live BaseActivity is on top; the caller gets no
		// signal that the dialog was skipped.
		Activity activity = getTopActivity(context);
		if (activity == null)
		{
			return;
		}

		final Dialog dialog = new Dialog(activity, R.style.dialog);

		View contentView = activity.getLayoutInflater().inflate(R.layout.dialog_error, null);
		TextView titleText = (TextView) contentView.findViewById(R.id.dialog_error_title);
		titleText.setText(title);

		TextView confirmText = (TextView) contentView.findViewById(R.id.dialog_error_confirm);
		TextView cancelText = (TextView) contentView.findViewById(R.id.dialog_error_cancel);
		if (cancel != null)
		{
			cancelText.setText(cancel);
		}
		if (confirm != null)
		{
			confirmText.setText(confirm);
		}

		confirmText.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The listener runs before dismiss, so it still sees the dialog as showing and can
				// start other UI first.
				if (confirmListener != null)
				{
					confirmListener.onClick(v);
				}
				dialog.dismiss();
			}
		});
		cancelText.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (cancelListener != null)
				{
					cancelListener.onClick(v);
				}
				// cancel() rather than dismiss(): no cancel listener is registered here, so the
				// visible result is the same and the dialog closes.
				dialog.cancel();
			}
		});

		// Not cancelable, so the back key and outside touches are ignored and only the two buttons
		// can close the dialog.
		dialog.setCancelable(false);
		dialog.setContentView(contentView);
		dialog.show();
	}

	/**
	 * Passing a bare null as the third argument can only match the String detail overload, because
	 * a boolean cannot be null. The varargs then arrive as an empty array, so the layout's own
	 * button labels stay.
	 */
	public static Dialog showConfirmCancelDialog(Context context, String title, final View.OnClickListener confirmListener, final View.OnClickListener cancelListener)
	{
		return showConfirmCancelDialog(context, title, null, confirmListener, cancelListener);
	}

	/**
	 * Adds only the reverse flag: no detail, default colours, and an empty varargs array so the
	 * labels are left untouched.
	 */
	public static Dialog showConfirmCancelDialog(Context context, String title, boolean reverse, final View.OnClickListener confirmListener, final View.OnClickListener cancelListener)
	{
		return showConfirmCancelDialog(context, title, null, reverse, confirmListener, cancelListener, null);
	}

	/**
	 * Up to two button labels may follow the listeners: the first for confirm, the second for
	 * cancel. Further values are ignored.
	 */
	public static Dialog showConfirmCancelDialog(Context context, String title, String detail, final View.OnClickListener confirmListener, final View.OnClickListener cancelListener, String... btnString)
	{
		return showConfirmCancelDialog(context, title, detail, false, confirmListener, cancelListener, null, btnString);
	}

	/**
	 * Core confirm and cancel builder that the overloads above delegate to. It returns the shown
	 * dialog, or null when no activity is available.
	 */
	public static Dialog showConfirmCancelDialog(Context context, String title, String detail, boolean reverse, final View.OnClickListener confirmListener, final View.OnClickListener cancelListener, int[] textColorArray, String... btnString)
	{
		Activity activity = getTopActivity(context);
		if (activity == null)
		{
			return null;
		}

		final Dialog dialog = new Dialog(activity, R.style.dialog);

		View contentView = activity.getLayoutInflater().inflate(R.layout.dialog_confirmcancel, null);
		TextView titleText = (TextView) contentView.findViewById(R.id.dialog_confirmcancel_title);
		titleText.setText(title);

		// The detail row stays hidden for a null or empty string and is shown only when there is
		// text.
		if (StringUtils.isNotEmpty(detail))
		{
			TextView detailText = (TextView) contentView.findViewById(R.id.dialog_confirmcancel_detail);
			detailText.setVisibility(View.VISIBLE);
			detailText.setText(detail);
		}

		TextView confirmText = (TextView) contentView.findViewById(R.id.dialog_confirmcancel_confirm);
		TextView cancelText = (TextView) contentView.findViewById(R.id.dialog_confirmcancel_cancel);

		// Both buttons are detached first and then re-added: confirm at index 0 of cancel's former
		// parent, cancel at index 1 of confirm's former parent. Both parents must be LinearLayouts
		// or the casts throw.
		if (reverse)
		{
			ViewParent confirmParent = confirmText.getParent();
			ViewParent cancelParent = cancelText.getParent();

			((LinearLayout) confirmParent).removeView(confirmText);
			((LinearLayout) cancelParent).removeView(cancelText);

			((LinearLayout) cancelParent).addView(confirmText, 0);
			((LinearLayout) confirmParent).addView(cancelText, 1);
		}

		// Example: btnString {"Yes"} relabels only confirm; {"Yes", "No"} relabels both; an empty
		// array changes nothing.
		if (btnString != null)
		{
			if (btnString.length > 0)
			{
				confirmText.setText(btnString[0]);
			}
			if (btnString.length > 1)
			{
				cancelText.setText(btnString[1]);
			}
		}

		// Entries are passed straight to setTextColor, so they must be resolved ARGB colour ints
		// such as those from ContextCompat.getColor, not R.color ids. Index 0 colours confirm and
		// index 1 colours cancel.
		if (textColorArray != null)
		{
			if (textColorArray.length > 0)
			{
				confirmText.setTextColor(textColorArray[0]);
			}
			if (textColorArray.length > 1)
			{
				cancelText.setTextColor(textColorArray[1]);
			}
		}

		confirmText.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (confirmListener != null)
				{
					confirmListener.onClick(v);
				}
				dialog.dismiss();
			}
		});

		cancelText.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (cancelListener != null)
				{
					cancelListener.onClick(v);
				}
				dialog.cancel();
			}
		});

		dialog.setCancelable(false);
		dialog.setContentView(contentView);
		dialog.show();

		// The returned reference lets the caller dismiss the dialog later from code.
		return dialog;
	}

	/**
	 * Reuses the confirm and cancel layout but hides the cancel container, leaving a single
	 * button. A null listener makes the button only close the dialog.
	 */
	public static void showConfirmDialog(Context context, String title, final View.OnClickListener confirmListener)
	{
		Activity activity = getTopActivity(context);
		if (activity == null)
		{
			return;
		}

		final Dialog dialog = new Dialog(activity, R.style.dialog);

		View contentView = activity.getLayoutInflater().inflate(R.layout.dialog_confirmcancel, null);
		TextView titleText = (TextView) contentView.findViewById(R.id.dialog_confirmcancel_title);
		titleText.setText(title);

		View confirmBtn = contentView.findViewById(R.id.dialog_confirmcancel_confirm);
		confirmBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (confirmListener != null)
				{
					confirmListener.onClick(v);
				}
				dialog.dismiss();
			}
		});

		// The whole container is set to GONE rather than just the button, so the confirm button
		// gets the freed row space as the layout allows.
		View cancelLayout = (View) contentView.findViewById(R.id.dialog_confirmcancel_cancelcontainer);
		cancelLayout.setVisibility(View.GONE);

		dialog.setCancelable(false);
		dialog.setContentView(contentView);
		dialog.show();
	}

	/**
	 * Single-button variant with an optional detail line and an optional confirm label. A null
	 * label keeps the layout default.
	 */
	public static void showConfirmDialog(Context context, String title, String detail, String confirmBtnText, final View.OnClickListener confirmListener)
	{
		Activity activity = getTopActivity(context);
		if (activity == null)
		{
			return;
		}

		final Dialog dialog = new Dialog(activity, R.style.dialog);

		View contentView = activity.getLayoutInflater().inflate(R.layout.dialog_confirmcancel, null);
		TextView titleText = (TextView) contentView.findViewById(R.id.dialog_confirmcancel_title);
		titleText.setText(title);

		TextView confirmButtonText = (TextView) contentView.findViewById(R.id.dialog_confirmcancel_confirm);
		if (confirmBtnText != null)
		{
			confirmButtonText.setText(confirmBtnText);
		}

		// The check is for null only, so an empty string still makes the detail row visible with
		// no text in it.
		if (detail != null)
		{
			TextView detailText = (TextView) contentView.findViewById(R.id.dialog_confirmcancel_detail);
			detailText.setVisibility(View.VISIBLE);
			detailText.setText(detail);
		}

		// Looks up the same view as confirmButtonText again; the label set above and this click
		// handler apply to one widget.
		View confirmBtn = contentView.findViewById(R.id.dialog_confirmcancel_confirm);
		confirmBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (confirmListener != null)
				{
					confirmListener.onClick(v);
				}
				dialog.dismiss();
			}
		});

		View cancelLayout = (View) contentView.findViewById(R.id.dialog_confirmcancel_cancelcontainer);
		cancelLayout.setVisibility(View.GONE);

		dialog.setCancelable(false);
		dialog.setContentView(contentView);
		dialog.show();
	}

	/**
	 * Uses its own layout and fills every empty argument with a default: the title and both button
	 * labels come from string resources, and the detail and tip become "".
	 */
	public static void showNewConfirmCancelDialog(Context context, String title, String detail, String tipContent, String confirmBtnText, String cancelBtnText,
	                                              final View.OnClickListener confirmListener, final View.OnClickListener cancelListener)
	{

		Activity activity = getTopActivity(context);
		if (activity == null)
		{
			return;
		}

		final Dialog dialog = new Dialog(activity, R.style.dialog);

		View contentView = activity.getLayoutInflater().inflate(R.layout.dialog_new_confirm_cancel, null);
		TextView titleText = (TextView) contentView.findViewById(R.id.dialog_title);
		titleText.setText(StringUtils.isNotEmpty(title) ? title : Utils.getApp().getString(R.string.st_string_id1522));

		TextView contentText = (TextView) contentView.findViewById(R.id.dialog_detail);
		// The detail can scroll inside its TextView, so long text does not stretch the dialog
		// beyond what the layout allows.
		contentText.setMovementMethod(ScrollingMovementMethod.getInstance());
		contentText.setText(StringUtils.isNotEmpty(detail) ? detail : "");

		TextView tipText = (TextView) contentView.findViewById(R.id.dialog_tip);
		tipText.setText(StringUtils.isNotEmpty(tipContent) ? tipContent : "");

		TextView confirmText = (TextView) contentView.findViewById(R.id.dialog_confirm);
		confirmText.setText(StringUtils.isNotEmpty(confirmBtnText) ? confirmBtnText : Utils.getApp().getString(R.string.st_string_id1523));
		confirmText.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (confirmListener != null)
				{
					confirmListener.onClick(v);
				}
				dialog.dismiss();
			}
		});

		TextView cancelText = (TextView) contentView.findViewById(R.id.dialog_cancel);
		cancelText.setText(StringUtils.isNotEmpty(cancelBtnText) ? cancelBtnText : Utils.getApp().getString(R.string.st_string_id64));
		cancelText.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (cancelListener != null)
				{
					cancelListener.onClick(v);
				}
				// Unlike the older confirm and cancel builders, cancel here calls dismiss(), not
				// cancel().
				dialog.dismiss();
			}
		});

		dialog.setCancelable(false);
		dialog.setContentView(contentView);
		// The window exists once setContentView has run, and the gravity is set before show() so
		// the dialog opens centred.
		dialog.getWindow().setGravity(android.view.Gravity.CENTER);
		dialog.show();
	}

	/**
	 * Error-style box with one button: the cancel container of dialog_error is hidden. A null
	 * confirmBtnText keeps the layout label.
	 */
	public static void showConfirmErrorDialog(Context context, String title, String confirmBtnText, final View.OnClickListener confirmListener)
	{

		Activity activity = getTopActivity(context);
		if (activity == null)
		{
			return;
		}

		final Dialog dialog = new Dialog(activity, R.style.dialog);

		View contentView = activity.getLayoutInflater().inflate(R.layout.dialog_error, null);
		TextView titleText = (TextView) contentView.findViewById(R.id.dialog_error_title);
		titleText.setText(title);

		TextView confirmText = (TextView) contentView.findViewById(R.id.dialog_error_confirm);
		confirmText.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (confirmListener != null)
				{
					confirmListener.onClick(v);
				}
				dialog.dismiss();
			}
		});

		// Setting the label after the listener makes no difference; the text and the click handler
		// are independent.
		if (confirmBtnText != null)
		{
			confirmText.setText(confirmBtnText);
		}

		View cancelLayout = (View) contentView.findViewById(R.id.dialog_error_cancelcontainer);
		cancelLayout.setVisibility(View.GONE);

		dialog.setCancelable(false);
		dialog.setContentView(contentView);
		dialog.show();
	}

	/**
	 * Builds an in-page overlay rather than a Dialog window: the view is added into the activity's
	 * content frame and removed again when either button is clicked.
	 */
	public static void showPKConfirmCancelDialog(Context context, String title, String info, final String positiveText, final String negativeText, final View.OnClickListener confirmListener, final View.OnClickListener cancelListener)
	{
		Activity activity = getTopActivity(context);
		if (activity == null)
		{
			return;
		}

		// android.R.id.content is the frame that holds the activity's layout. Casting it to
		// FrameLayout lets the overlay be stacked over the whole page.
		final FrameLayout decorView = (FrameLayout) activity.findViewById(android.R.id.content);

		// Drops any PK overlay already present, so at most one exists per activity at a time.
		View view = decorView.findViewById(R.id.pk_commen_dialog);

		if (view != null)
		{
			decorView.removeView(view);
		}

		final View contentView = LayoutInflater.from(activity).inflate(R.layout.pk_confirm_cancel_dialog, null);
		// This shared id is how later calls, including hidePKDialog and the prompt variant, find
		// and replace the overlay.
		contentView.setId(R.id.pk_commen_dialog);
		final TextView confirmTv = contentView.findViewById(R.id.confirm_tv);
		final TextView cancelTv = contentView.findViewById(R.id.cancel_tv);
		TextView infoTv = contentView.findViewById(R.id.message_tv);
		TextView titleTv = contentView.findViewById(R.id.title_tv);
		View blankView = contentView.findViewById(R.id.blank_view);
		final RelativeLayout warningLayout = contentView.findViewById(R.id.pk_exit_warning_rl);

		if (StringUtils.isNotEmpty(info))
		{
			infoTv.setText(info);
			infoTv.setVisibility(View.VISIBLE);
		} else
		{
			infoTv.setVisibility(View.GONE);
		}

		if (StringUtils.isNotEmpty(title))
		{
			titleTv.setVisibility(View.VISIBLE);
			titleTv.setText(title);
		} else
		{
			titleTv.setVisibility(View.GONE);
		}

		if (StringUtils.isNotEmpty(positiveText))
		{
			confirmTv.setText(positiveText);
		}

		if (StringUtils.isNotEmpty(negativeText))
		{
			cancelTv.setText(negativeText);
		}

		// The spacer between title and message appears only when both are non-empty. Example:
		// title "A" with an empty info hides the message and the spacer together.
		if (StringUtils.isNotEmpty(title) && StringUtils.isNotEmpty(info))
		{
			blankView.setVisibility(View.VISIBLE);
		} else
		{
			blankView.setVisibility(View.GONE);
		}

		confirmTv.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Each button plays sound 2, then runs the caller's listener, then removes the
				// overlay, so the listener still runs while the overlay is attached.
				SoundManager.getInstance(context).playSound(2);
				if (confirmListener != null)
				{
					confirmListener.onClick(v);
				}
				decorView.removeView(contentView);
			}
		});

		cancelTv.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				SoundManager.getInstance(context).playSound(2);
				if (cancelListener != null)
				{
					cancelListener.onClick(v);
				}
				decorView.removeView(contentView);
			}
		});

		// Added as the last child of the content frame, so it is drawn above the page and receives
		// touches over the covered area.
		decorView.addView(contentView);

		// The warning box pops in: it scales from 0 to 1 around its centre over 300 ms, and the
		// overshoot interpolator briefly passes full size before settling.
		warningLayout.setVisibility(View.VISIBLE);
		ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setDuration(300);
		scaleAnimation.setInterpolator(new OvershootInterpolator());
		warningLayout.startAnimation(scaleAnimation);
	}

	/**
	 * Single-button version of the PK overlay. It uses the same replace-then-add flow and the same
	 * pop-in animation as the confirm and cancel overlay.
	 */
	public static void showPKPromptDialog(Context context, String title, String info, final String positiveText, final View.OnClickListener confirmListener)
	{
		Activity activity = getTopActivity(context);
		if (activity == null)
		{
			return;
		}
		final FrameLayout decorView = (FrameLayout) activity.findViewById(android.R.id.content);

		View view = decorView.findViewById(R.id.pk_commen_dialog);

		if (view != null)
		{
			decorView.removeView(view);
		}

		final View contentView = LayoutInflater.from(activity).inflate(R.layout.pk_prompt_dialog, null);
		// The same id as the confirm and cancel overlay means a prompt replaces a showing confirm
		// overlay and the other way round.
		contentView.setId(R.id.pk_commen_dialog);

		final TextView confirmTv = contentView.findViewById(R.id.confirm_tv);
		TextView infoTv = contentView.findViewById(R.id.message_tv);
		TextView titleTv = contentView.findViewById(R.id.title_tv);
		View blankView = contentView.findViewById(R.id.blank_view);

		final RelativeLayout promptLayout = contentView.findViewById(R.id.pk_prompt_rl);

		if (StringUtils.isNotEmpty(info))
		{
			infoTv.setText(info);
			infoTv.setVisibility(View.VISIBLE);
		} else
		{
			infoTv.setVisibility(View.GONE);
		}

		if (StringUtils.isNotEmpty(title))
		{
			titleTv.setVisibility(View.VISIBLE);
			titleTv.setText(title);
		} else
		{
			titleTv.setVisibility(View.GONE);
		}

		if (StringUtils.isNotEmpty(positiveText))
		{
			confirmTv.setText(positiveText);
		}

		if (StringUtils.isNotEmpty(title) && StringUtils.isNotEmpty(info))
		{
			blankView.setVisibility(View.VISIBLE);
		} else
		{
			blankView.setVisibility(View.GONE);
		}

		confirmTv.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				SoundManager.getInstance(context).playSound(2);
				if (confirmListener != null)
				{
					confirmListener.onClick(v);
				}
				decorView.removeView(contentView);
			}
		});

		decorView.addView(contentView);

		promptLayout.setVisibility(View.VISIBLE);
		ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setDuration(300);
		scaleAnimation.setInterpolator(new OvershootInterpolator());
		promptLayout.startAnimation(scaleAnimation);
	}

	/**
	 * Removes whichever PK overlay is attached. It does nothing when no activity qualifies or no
	 * overlay is present.
	 */
	public static void hidePKDialog(Context context)
	{
		Activity activity = getTopActivity(context);
		if (activity == null)
		{
			return;
		}
		final FrameLayout decorView = (FrameLayout) activity.findViewById(android.R.id.content);
		// activity.findViewById searches the whole window. The removal goes through the content
		// frame, which is where both PK builders attach the overlay.
		View view = activity.findViewById(R.id.pk_commen_dialog);
		if (view != null)
		{
			decorView.removeView(view);
		}
	}

	/**
	 * Default form of the action sheet, which can be closed with the back key or an outside touch.
	 */
	public static void showBottomDialog(Context context, List<String> itemTextList, List<View.OnClickListener> itemClickListenerList)
	{
		showBottomDialog(context, true, itemTextList, itemClickListenerList);
	}

	public static void showBottomDialog(Context context, boolean cancelable, List<String> itemTextList, List<View.OnClickListener> itemClickListenerList)
	{
		// Both lists must be non-empty and of equal size, since item i is paired with listener i.
		// Any mismatch returns silently with nothing shown.
		if (itemTextList == null || itemTextList.size() == 0)
		{
			return;
		}

		if (itemClickListenerList == null || itemClickListenerList.size() == 0)
		{
			return;
		}

		if (itemClickListenerList.size() != itemTextList.size())
		{
			return;
		}

		Activity activity = getTopActivity(context);
		if (activity == null)
		{
			return;
		}

		// The action sheet style is applied to a vertical LinearLayout built in code with a white
		// background.
		final Dialog dialog = new Dialog(activity, R.style.ActionSheetDialogStyle);

		LinearLayout contentView = new LinearLayout(activity);
		contentView.setOrientation(LinearLayout.VERTICAL);
		contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		contentView.setBackgroundColor(activity.getResources().getColor(R.color.white));

		for (int index = 0; index < itemTextList.size(); index++)
		{
			String itemText = itemTextList.get(index);
			final View.OnClickListener itemClickListener = itemClickListenerList.get(index);

			View itemView = LayoutInflater.from(activity).inflate(R.layout.dialog_bottom_item1, null);

			View divideView = null;
			// A 2-pixel divider goes before every item except the first. Example: three items give
			// item, divider, item, divider, item, followed by the cancel row.
			if (index != 0)
			{
				divideView = new View(activity);
				ViewGroup.LayoutParams divideLayoutParams = new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
				divideView.setLayoutParams(divideLayoutParams);
				divideView.setBackgroundColor(activity.getResources().getColor(R.color.gray_a));
			}

			TextView itemTextView = (TextView) itemView.findViewById(R.id.dialog_bottom_text);
			itemTextView.setText(itemText);
			itemTextView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Every listener in the list must be non-null, because it is called without a
					// check. It runs before the sheet closes.
					itemClickListener.onClick(v);
					dialog.dismiss();
				}
			});

			if (divideView != null)
			{
				contentView.addView(divideView);
			}

			contentView.addView(itemView);
		}

		// A fixed cancel row is always appended last, and it only dismisses the sheet.
		View lastView = LayoutInflater.from(activity).inflate(R.layout.dialog_bottom_item2, null);
		View lastViewCancel = lastView.findViewById(R.id.dialog_bottom_cancel);
		lastViewCancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		contentView.addView(lastView);

		// The single cancelable flag decides both whether the back key closes the sheet and,
		// further down, whether an outside touch does.
		dialog.setCancelable(cancelable);
		dialog.setContentView(contentView);

		// Anchoring the window to the bottom and widening it to MATCH_PARENT makes the content sit
		// as a full-width sheet along the screen's lower edge.
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(android.view.Gravity.BOTTOM);

		WindowManager.LayoutParams positionParams = dialogWindow.getAttributes();
		positionParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		dialogWindow.setAttributes(positionParams);

		dialog.setCanceledOnTouchOutside(cancelable);
		dialog.show();
	}

	/**
	 * Same chooser with shouldSubmit set to true.
	 */
	public static void showVideoDialog(final BaseActivity context, final StudentHomework studentHomework, final Homework homework, final String outPath)
	{
		showVideoDialog(context, studentHomework, homework, outPath, true);
	}

	public static void showVideoDialog(final BaseActivity context, final StudentHomework studentHomework, final Homework homework, final String outPath, final boolean shouldSubmit)
	{
		// Built directly on the given BaseActivity without the getTopActivity check. It offers two
		// items labelled from string resources.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setItems(new String[]{Utils.getApp().getString(R.string.st_string_id489), Utils.getApp().getString(R.string.st_string_id1526)}, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, final int which)
			{
				// Nothing happens until camera permission is granted; the choice index is captured
				// and acted on inside the grant callback.
				context.getCameraPermission(new PermissionUtils.PermissionGrant()
				{
					@Override
					public void onPermissionGranted(int requestCode)
					{
						// Any file already at outPath is deleted first, so each recording or pick
						// starts from an empty output path.
						FileUtils.delete(new File(outPath));
						// Item 0 opens the recording screen and item 1 opens the video picker.
						// Both receive the same outPath and submit flag.
						switch (which)
						{
							case 0:
								HwRecordVideoActivity.Start(context, outPath, studentHomework, homework, shouldSubmit);
								break;
							case 1:
								TCVideoChooseActivity.Start(context, homework, studentHomework, outPath, shouldSubmit, true);
								break;
						}
					}

					// A denied permission is swallowed: nothing opens and no message is shown.
					@Override
					public void onPermissionFailed(int requestCode)
					{

					}
				});

			}
		});
		builder.create().show();
	}

	/**
	 * Update prompt with an image confirm button and an icon close button. Each runs its optional
	 * listener and then dismisses.
	 */
	public static void showUpdateApkConfirmCancelDialog(Context context, String title, String details, final View.OnClickListener confirmListener, final View.OnClickListener cancelListener)
	{
		Activity activity = getTopActivity(context);
		if (activity == null)
		{
			return;
		}

		final Dialog dialog = new Dialog(activity, R.style.dialog);

		View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_update_apk, null);
		TextView titleTv = contentView.findViewById(R.id.dialog_title);
		if (StringUtils.isNotEmpty(title))
		{
			titleTv.setText(title);
		} else
		{
			// An empty title or detail is made INVISIBLE, not GONE, so its space stays reserved
			// and the layout does not shift.
			titleTv.setVisibility(View.INVISIBLE);
		}
		TextView contentTv = contentView.findViewById(R.id.dialog_detail);
		contentTv.setMovementMethod(ScrollingMovementMethod.getInstance());
		if (StringUtils.isNotEmpty(details))
		{
			contentTv.setText(details);
		} else
		{
			contentTv.setVisibility(View.INVISIBLE);
		}

		final ImageView confirmIv = contentView.findViewById(R.id.update_now_iv);
		final IconFontTextView cancelIftv = contentView.findViewById(R.id.close_iftv);

		confirmIv.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (confirmListener != null)
				{
					confirmListener.onClick(v);
				}
				dialog.dismiss();
			}
		});

		cancelIftv.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (cancelListener != null)
				{
					cancelListener.onClick(v);
				}
				dialog.dismiss();
			}
		});

		dialog.setCancelable(false);
		dialog.setContentView(contentView);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(android.view.Gravity.CENTER);
		dialog.show();
	}

	/**
	 * Asks the user for an invite code for the live room with id liveroomId. A valid code opens
	 * the player, and a rejected one shows the inline error text.
	 */
	public static void showInviteDialog(Context context, int liveroomId, NetworkManager networkManager)
	{

		final Activity topActivity = getTopActivity(context);
		if (topActivity == null)
		{
			return;
		}

		final Dialog dialog = new Dialog(topActivity, R.style.dialog);
		// Runs PeriodTaskHelper.invokeDone on every way the dialog closes: success, the close
		// button, the back key or an outside touch.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				PeriodTaskHelper.invokeDone();
			}
		});
		View contentView = LayoutInflater.from(topActivity).inflate(R.layout.dialog_invite, null);
		final EditText inviteEdittext = contentView.findViewById(R.id.dialog_invite_edittext);
		final View errText = contentView.findViewById(R.id.dialog_invite_errText);
		final View confirmBtn = contentView.findViewById(R.id.dialog_invite_confirmBtn);
		final View loadingLayout = contentView.findViewById(R.id.dialog_invite_loadingLayout);
		final ImageView loadingImg = contentView.findViewById(R.id.dialog_invite_loadingImg);

		// Pressing the keyboard's Done action sends the same request as the confirm button.
		inviteEdittext.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				if (actionId == EditorInfo.IME_ACTION_DONE)
				{
					// Shows the loading layer and starts its frame animation. The image's drawable
					// must be an AnimationDrawable or the cast throws.
					loadingLayout.setVisibility(View.VISIBLE);
					((AnimationDrawable) loadingImg.getDrawable()).start();
					// The typed text goes to the server as-is, with no trimming or empty check.
					networkManager.getLiveroomDetail(liveroomId, inviteEdittext.getText().toString(), new RequestListener<LiveroomDetailResponse>()
					{

						@Override
						public void onSuccess(LiveroomDetailResponse res)
						{
							loadingLayout.setVisibility(View.GONE);
							((AnimationDrawable) loadingImg.getDrawable()).stop();
							// The dismissal, and so invokeDone, happens before the player activity
							// is started with the returned live room.
							dialog.dismiss();
							LivePlayerActivity.Start(topActivity, res.liveroom);

						}

						@Override
						public void onFailure(BaseException exception, Throwable t)
						{
							loadingLayout.setVisibility(View.GONE);
							((AnimationDrawable) loadingImg.getDrawable()).stop();
							// A failure with code 102205 reveals the inline error view and keeps
							// the dialog open; any other failure goes to the network manager's
							// generic handler.
							if (exception.code == 102205)
							{
								errText.setVisibility(View.VISIBLE);
							} else
							{
								networkManager.handleNetworkFailure(exception, t);
							}
						}
					});
				}
				// Returning false means the event is not consumed here, so the editor's default
				// Done handling still runs.
				return false;
			}
		});
		// Runs the same request, success and failure steps as the Done action above.
		confirmBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				loadingLayout.setVisibility(View.VISIBLE);
				((AnimationDrawable) loadingImg.getDrawable()).start();
				networkManager.getLiveroomDetail(liveroomId, inviteEdittext.getText().toString(), new RequestListener<LiveroomDetailResponse>()
				{

					@Override
					public void onSuccess(LiveroomDetailResponse res)
					{
						loadingLayout.setVisibility(View.GONE);
						((AnimationDrawable) loadingImg.getDrawable()).stop();
						dialog.dismiss();
						LivePlayerActivity.Start(topActivity, res.liveroom);

					}

					@Override
					public void onFailure(BaseException exception, Throwable t)
					{
						loadingLayout.setVisibility(View.GONE);
						((AnimationDrawable) loadingImg.getDrawable()).stop();
						if (exception.code == 102205)
						{
							errText.setVisibility(View.VISIBLE);
						} else
						{
							networkManager.handleNetworkFailure(exception, t);
						}
					}
				});
			}
		});
		View closeBtn = contentView.findViewById(R.id.dialog_invite_closeBtn);
		closeBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});

		// Unlike most dialogs here, this one closes on the back key or an outside touch, and both
		// still trigger invokeDone.
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		// Asks for the soft keyboard to be shown when the window gets focus, so the code can be
		// typed at once.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		dialog.setContentView(contentView);
		dialog.show();
	}

	/**
	 * Only checks for a usable top activity and then hands every argument to
	 * ActiveCodeDialog.start.
	 */
	public static void showActiveCodeDialog(Context context, Book book, byte resultType, Intent intent)
	{
		Activity activity = getTopActivity(context);
		if (activity == null)
		{
			return;
		}
		ActiveCodeDialog.start(activity, book, resultType, intent);
	}

	/**
	 * Note the parameter order: the cancel listener comes before the confirm listener.
	 */
	public static void showVIPDialog(Context context, final View.OnClickListener onCancelListener, final View.OnClickListener onConfirmListener)
	{

		Activity activity = getTopActivity(context);
		if (activity == null)
		{
			return;
		}

		final Dialog dialog = new Dialog(activity, R.style.VIPDialog);

		View contentView = activity.getLayoutInflater().inflate(R.layout.dialog_vip, null);
		View cancelBtn = contentView.findViewById(R.id.dialog_vip_cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Both listeners are called without a null check, so callers must pass non-null
				// listeners. Each runs before the dismissal.
				onCancelListener.onClick(v);
				dialog.dismiss();
			}
		});
		View confirmBtn = contentView.findViewById(R.id.dialog_vip_confirm);
		confirmBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onConfirmListener.onClick(v);
				dialog.dismiss();
			}
		});

		dialog.setCancelable(false);
		dialog.setContentView(contentView);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(android.view.Gravity.CENTER);
		dialog.show();
	}

	/**
	 * Read-only notice: the single button only dismisses, and the dialog cannot be closed any
	 * other way.
	 */
	public static void showNoticeDialog(Context context, String title, String content)
	{
		Activity activity = getTopActivity(context);
		if (activity == null)
		{
			return;
		}

		final Dialog dialog = new Dialog(activity, R.style.dialog);

		View contentView = activity.getLayoutInflater().inflate(R.layout.dialog_notice, null);
		TextView title0 = (TextView) contentView.findViewById(R.id.dialog_notice_title);
		title0.setText(title);
		TextView content0 = (TextView) contentView.findViewById(R.id.dialog_notice_content);
		content0.setText(content);

		View confirmBtn = contentView.findViewById(R.id.dialog_notice_confirm_btn);
		confirmBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});

		dialog.setCancelable(false);
		dialog.setContentView(contentView);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(android.view.Gravity.CENTER);
		dialog.show();
	}

	/**
	 * A null title, comment or detail keeps the layout's content. A detail row appears only when
	 * detail is non-null.
	 */
	public static void showUpdateDialog(Context context, String title, String comment, String detail, final View.OnClickListener confirmListener, final View.OnClickListener cancelListener)
	{

		Activity activity = getTopActivity(context);
		if (activity == null)
		{
			return;
		}

		final Dialog dialog = new Dialog(activity, R.style.dialog);

		View contentView = activity.getLayoutInflater().inflate(R.layout.dialog_update, null);
		TextView titleView = (TextView) contentView.findViewById(R.id.dialog_update_title);
		if (title != null)
		{
			titleView.setText(title);
		}
		// The comment text goes into the confirm view, the same view wired as the confirm button
		// below, so comment acts as the confirm label.
		TextView commentView = (TextView) contentView.findViewById(R.id.dialog_update_confirm);
		if (comment != null)
		{
			commentView.setText(comment);
		}
		if (detail != null)
		{
			TextView detailView = (TextView) contentView.findViewById(R.id.dialog_update_detail);
			detailView.setVisibility(View.VISIBLE);
			detailView.setText(detail);
		}

		View confirmBtn = contentView.findViewById(R.id.dialog_update_confirm);
		confirmBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (confirmListener != null)
				{
					confirmListener.onClick(v);
				}
				dialog.dismiss();
			}
		});

		View cancelBtn = contentView.findViewById(R.id.dialog_update_cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (cancelListener != null)
				{
					cancelListener.onClick(v);
				}
				// Cancel calls cancel(); no cancel listener is registered, so the effect matches a
				// dismissal.
				dialog.cancel();
			}
		});

		dialog.setCancelable(false);
		dialog.setContentView(contentView);
		dialog.show();
	}

	/**
	 * Explains which permissions are needed. The permissions text is scrollable and is hidden
	 * entirely when null.
	 */
	public static void showPermissionDialog(Context context, String permissions, final View.OnClickListener confirmListener, final View.OnClickListener cancelListener)
	{
		Activity activity = getTopActivity(context);
		if (activity == null)
		{
			return;
		}

		final Dialog dialog = new Dialog(activity, R.style.dialog);

		View contentView = activity.getLayoutInflater().inflate(R.layout.dialog_permission, null);
		TextView permissionsText = (TextView) contentView.findViewById(R.id.dialog_permission_permissions);
		if (permissions != null)
		{
			permissionsText.setText(permissions);
		} else
		{
			permissionsText.setVisibility(View.GONE);
		}
		permissionsText.setMovementMethod(ScrollingMovementMethod.getInstance());

		View confirmBtn = contentView.findViewById(R.id.dialog_permission_confirm);
		confirmBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (confirmListener != null)
				{
					confirmListener.onClick(v);
				}
				dialog.dismiss();
			}
		});

		View cancelBtn = contentView.findViewById(R.id.dialog_permission_cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (cancelListener != null)
				{
					cancelListener.onClick(v);
				}
				dialog.cancel();
			}
		});

		dialog.setCancelable(false);
		dialog.setContentView(contentView);
		dialog.show();
	}

	/**
	 * Full-screen praise card for a homework push. It closes on its button or after 8 seconds, and
	 * its share button opens the cover screen.
	 */
	public static void showHwGoodDialog(Context context, BasePushResponse response)
	{
		Activity activity = getTopActivity(context);
		if (activity == null)
		{
			return;
		}

		final Dialog dialog = new Dialog(activity, R.style.dialog);
		View contentView = activity.getLayoutInflater().inflate(R.layout.dialog_hwgood, null);
		ImageView imgView = (ImageView) contentView.findViewById(R.id.dialog_hwgood_image);

		// Clearing any earlier Glide request on the view before loading the drawable keeps a stale
		// load from landing in it.
		Glide.with(activity).clear(imgView);
		Glide.with(activity).load(R.drawable.img_goodwork).into(imgView);

		TextView creditTv = (TextView) contentView.findViewById(R.id.dialog_hwgood_credit);
		TextView creditNameTv = (TextView) contentView.findViewById(R.id.dialog_hwgood_credit_name);
		View creditContainer = contentView.findViewById(R.id.dialog_hwgood_credit_container);

		// Credit shows only when it is positive and has a non-blank name. Example: credit 5 with
		// name "coins" shows "+5" and "coins"; credit 0 hides the row but keeps its space.
		if (response.credit > 0 && StringUtils.isNotBlank(response.creditName))
		{
			creditContainer.setVisibility(View.VISIBLE);
			creditTv.setText("+" + response.credit);
			creditNameTv.setText(response.creditName);
		} else
		{
			creditContainer.setVisibility(View.INVISIBLE);
		}

		View close = contentView.findViewById(R.id.dialog_hwgood_close);
		close.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});

		// The StudentHomework is created only to carry the push's homework id into the share click
		// handler.
		final StudentHomework studentHomework = new StudentHomework();
		studentHomework.id = response.studentHwId;

		TextView share = (TextView) contentView.findViewById(R.id.dialog_hwgood_share);
		share.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The cast holds because getTopActivity hands back only BaseActivity instances.
				// The dialog stays open while the cover screen starts.
				HwJumpCoverActivity.Start((BaseActivity) activity, studentHomework.id);
			}
		});

		dialog.setCancelable(false);
		dialog.setContentView(contentView);
		// Set after setContentView so the window fills the whole screen.
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		dialog.getWindow().setAttributes(params);

		dialog.show();

		// Auto-closes after 8000 ms if still showing. Any exception from dismissing, for example
		// once the window has gone, is swallowed.
		new Handler().postDelayed(new Runnable()
		{
			public void run()
			{
				try
				{
					if (dialog != null && dialog.isShowing())
					{
						//check if dialog is showing.

						dialog.dismiss();
					}
				} catch (Exception e)
				{
				}

			}
		}, 1000 * 8);
	}

	/**
	 * Builds a single-button prompt without showing it. The caller must call show() on the result,
	 * which is null when no activity is available.
	 */
	public static Dialog showPushDialogNotShow(Context context, String title, final View.OnClickListener confirmListener)
	{
		Activity activity = getTopActivity(context);
		if (activity == null)
		{
			return null;
		}

		final Dialog dialog = new Dialog(activity, R.style.dialog);

		View contentView = activity.getLayoutInflater().inflate(R.layout.dialog_confirmcancel, null);
		TextView titleText = (TextView) contentView.findViewById(R.id.dialog_confirmcancel_title);
		titleText.setText(title);

		View confirmBtn = contentView.findViewById(R.id.dialog_confirmcancel_confirm);
		confirmBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (confirmListener != null)
				{
					confirmListener.onClick(v);
				}
				dialog.dismiss();
			}
		});

		final Dialog finalDialog = dialog;
		// The 3-second timer starts at this call, not when the caller shows the dialog; after that
		// point the dialog is no longer closed automatically.
		new Handler().postDelayed(new Runnable()
		{
			public void run()
			{
				if (finalDialog != null && finalDialog.isShowing())
				{
					//check if dialog is showing.
					try
					{
						finalDialog.dismiss();
					} catch (Exception e)
					{
						Log.e("DialogUtils", "showPushDialogWithDialog -> message: " + e.getMessage(), e);
					}
				}
			}
		}, 1000 * 3);
		View cancelLayout = (View) contentView.findViewById(R.id.dialog_confirmcancel_cancelcontainer);
		cancelLayout.setVisibility(View.GONE);
		dialog.setCancelable(false);
		dialog.setContentView(contentView);
		// finalDialog is the same object as dialog; it is returned built but not shown.
		return finalDialog;

	}

	/**
	 * Same single-button prompt as above, but shown at once and auto-closed 3000 ms later if still
	 * visible. A dismissal error is logged, not thrown.
	 */
	public static void showPushDialog(Context context, String title, final View.OnClickListener confirmListener)
	{

		Activity activity = getTopActivity(context);
		if (activity == null)
		{
			return;
		}

		final Dialog dialog = new Dialog(activity, R.style.dialog);

		View contentView = activity.getLayoutInflater().inflate(R.layout.dialog_confirmcancel, null);
		TextView titleText = (TextView) contentView.findViewById(R.id.dialog_confirmcancel_title);
		titleText.setText(title);

		View confirmBtn = contentView.findViewById(R.id.dialog_confirmcancel_confirm);
		confirmBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (confirmListener != null)
				{
					confirmListener.onClick(v);
				}
				dialog.dismiss();
			}
		});

		final Dialog finalDialog = dialog;
		new Handler().postDelayed(new Runnable()
		{
			public void run()
			{
				if (finalDialog != null && finalDialog.isShowing())
				{
					//check if dialog is showing.
					try
					{
						finalDialog.dismiss();
					} catch (Exception e)
					{
						Log.e("DialogUtils", "showPushDialogWithDialog -> message: " + e.getMessage(), e);
					}
				}
			}
		}, 1000 * 3);
		View cancelLayout = (View) contentView.findViewById(R.id.dialog_confirmcancel_cancelcontainer);
		cancelLayout.setVisibility(View.GONE);
		dialog.setCancelable(false);
		dialog.setContentView(contentView);
		dialog.show();
	}

	/**
	 * Takes an Activity directly and skips getTopActivity, so only a null activity is rejected. A
	 * finishing or destroyed activity is not checked here.
	 */
	public static void showPEPBuyConfirmCancelDialog(Activity activity, String title, String detail, String confirmBtnText, String cancelBtnText, final View.OnClickListener confirmListener, final View.OnClickListener cancelListener)
	{
		if (activity == null)
		{
			return;
		}

		final Dialog dialog = new Dialog(activity, R.style.dialog);
		View contentView = activity.getLayoutInflater().inflate(R.layout.dialog_confirmcancel, null);
		TextView titleText = (TextView) contentView.findViewById(R.id.dialog_confirmcancel_title);
		titleText.setText(title);

		TextView confirmText = (TextView) contentView.findViewById(R.id.dialog_confirmcancel_confirm);
		TextView cancelText = (TextView) contentView.findViewById(R.id.dialog_confirmcancel_cancel);
		if (confirmBtnText != null)
		{
			confirmText.setText(confirmBtnText);
		}
		// The cancel label is replaced only for non-empty text, while confirm is replaced for any
		// non-null text, including "".
		if (StringUtils.isNotEmpty(cancelBtnText))
		{
			cancelText.setText(cancelBtnText);
		}

		if (detail != null)
		{
			TextView detailText = (TextView) contentView.findViewById(R.id.dialog_confirmcancel_detail);
			detailText.setVisibility(View.VISIBLE);
			detailText.setText(detail);
		}

		confirmText.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (confirmListener != null)
				{
					confirmListener.onClick(v);
				}
				dialog.dismiss();
			}
		});

		cancelText.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (cancelListener != null)
				{
					cancelListener.onClick(v);
				}
				dialog.dismiss();
			}
		});

		dialog.setCancelable(false);
		dialog.setContentView(contentView);
		dialog.show();
	}

	/**
	 * Network-use warning. It returns the dialog even when it was not shown, and null only when no
	 * activity qualifies.
	 */
	public static Dialog show4GDialog(Context context, boolean isLiveroom, final View.OnClickListener confirmListener, final View.OnClickListener cancelListener)
	{
		Activity activity = getTopActivity(context);
		if (activity == null)
		{
			return null;
		}

		final Dialog dialog = new Dialog(activity, R.style.dialog);
		View contentView = activity.getLayoutInflater().inflate(R.layout.dialog_live4g, null);
		// The content is set before the lookups and before the window tweaks, so getWindow() below
		// acts on a window that already has its content.
		dialog.setContentView(contentView);

		TextView content = (TextView) contentView.findViewById(R.id.dialog_live4g_content);
		TextView confirmBtn = (TextView) contentView.findViewById(R.id.dialog_live4g_confirm);
		TextView cancelBtn = (TextView) contentView.findViewById(R.id.dialog_live4g_cancel);

		// For a live room the message is built from two concatenated resource strings and both
		// button labels change; otherwise the layout's texts stay.
		if (isLiveroom)
		{
			content.setText(Utils.getApp().getString(R.string.st_string_id1527) + Utils.getApp().getString(R.string.st_string_id1528));
			confirmBtn.setText(Utils.getApp().getString(R.string.st_string_id1529));
			cancelBtn.setText(Utils.getApp().getString(R.string.st_string_id1530));
		}

		confirmBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (confirmListener != null)
				{
					confirmListener.onClick(v);
				}
				dialog.dismiss();
			}
		});

		cancelBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (cancelListener != null)
				{
					cancelListener.onClick(v);
				}
				dialog.dismiss();
			}
		});

		dialog.setCancelable(false);
		Window window = dialog.getWindow();
		window.setGravity(android.view.Gravity.CENTER);

		// Skips show() while the activity is finishing, because a window cannot be attached to it.
		// The dialog is still returned.
		if (!activity.isFinishing())
		{
			dialog.show();
		}

		return dialog;
	}

	/**
	 * Full-screen consent dialog whose body holds two clickable spans that open the agreement
	 * pages. Each button dismisses first and then runs its listener.
	 */
	public static void showPrivacyDialog(Context context, final View.OnClickListener cancelListener, final View.OnClickListener confirmListener)
	{
		final Activity activity = getTopActivity(context);
		if (activity == null)
		{
			return;
		}

		final Dialog dialog = new Dialog(activity, R.style.dialog);
		View contentView = activity.getLayoutInflater().inflate(R.layout.dialog_privacy, null);
		dialog.setContentView(contentView);

		TextView tvDialogTitle = (TextView) contentView.findViewById(R.id.dialog_title_tv);
		TextView tvDialogDetail = (TextView) contentView.findViewById(R.id.dialog_detail_tv);
		TextView dontUseRtv = (TextView) contentView.findViewById(R.id.dont_use_rtv);
		TextView agreeRtv = (TextView) contentView.findViewById(R.id.agree_rtv);

		// The flag is true only when the stored custom config id equals "custom_config_id_1". It
		// picks both the body text and the page variant opened by the links.
		final boolean isNotCustom = StringUtils.equals("custom_config_id_1", GlobalSettingManager.GetCustomConfigId(activity));
		String privacyStr = "";
		if (isNotCustom)
		{
			privacyStr = Utils.getApp().getString(R.string.st_string_id1531)
					+ Utils.getApp().getString(R.string.st_string_id1532)
					+ Utils.getApp().getString(R.string.st_string_id1533)
					+ Utils.getApp().getString(R.string.st_string_id1534);
		} else
		{
			privacyStr = Utils.getApp().getString(R.string.st_string_id1535)
					+ Utils.getApp().getString(R.string.st_string_id1536)
					+ Utils.getApp().getString(R.string.st_string_id1533)
					+ Utils.getApp().getString(R.string.st_string_id1534);
		}

		// Finds two bracketed titles: the first pair of 《 and 》, then the next 《 after that 》 and
		// its closing 》. Example: "a《X》b《Y》" gives spans over indices 1–3 and 5–7, brackets
		// included.
		final int firstIndex = privacyStr.indexOf("《");
		final int lastIndex = privacyStr.indexOf("》", firstIndex);

		final int firstIndex1 = privacyStr.indexOf("《", lastIndex);
		final int lastIndex1 = privacyStr.indexOf("》", firstIndex1);

		SpannableString spanStr = new SpannableString(privacyStr);
		// First span: a tap opens the service agreement page in the in-app web view.
		spanStr.setSpan(new ClickableSpan()
		{
			@Override
			public void onClick(View widget)
			{
				// The page address is the base URL with "/api/" removed plus a fixed path.
				// Example: base "B/api/" becomes "B/web/student/service_agreement.vhtml".
				if (isNotCustom)
				{
					// 服务协议
					LexueWebViewActivity.Start(activity, GlobalSettingManager.GetBaseUrl(activity).replace("/api/", "") + "/web/student/service_agreement.vhtml", Utils.getApp().getString(R.string.st_string_id68));
				} else
				{
					// 定制版服务协议，带custom参数
					LexueWebViewActivity.Start(activity, GlobalSettingManager.GetBaseUrl(activity).replace("/api/", "") + "/web/student/service_agreement.vhtml?custom=true", Utils.getApp().getString(R.string.st_string_id69));
				}
			}

			@Override
			public void updateDrawState(@NonNull TextPaint ds)
			{
				// Both spans are drawn in the blue_p colour without an underline, overriding the
				// default link style.
				ds.setColor(ContextCompat.getColor(activity, R.color.blue_p));
				ds.setUnderlineText(false);    // 去掉下划线
			}
		}, firstIndex, lastIndex + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

		// Second span: opens the privacy policy page, with the same base-URL handling and custom
		// query choice as the first.
		spanStr.setSpan(new ClickableSpan()
		{
			@Override
			public void onClick(@NonNull View widget)
			{
				if (isNotCustom)
				{
					// 隐私协议
					LexueWebViewActivity.Start(activity, GlobalSettingManager.GetBaseUrl(activity).replace("/api/", "") + "/web/student/privacy_policy.vhtml", Utils.getApp().getString(R.string.st_string_id71));
				} else
				{
					// 定制版隐私协议，带custom参数
					LexueWebViewActivity.Start(activity, GlobalSettingManager.GetBaseUrl(activity).replace("/api/", "") + "/web/student/privacy_policy.vhtml?custom=true", Utils.getApp().getString(R.string.st_string_id72));
				}
			}

			@Override
			public void updateDrawState(@NonNull TextPaint ds)
			{
				ds.setColor(ContextCompat.getColor(activity, R.color.blue_p));
				ds.setUnderlineText(false); // 去掉下划线
			}

		}, firstIndex1, lastIndex1 + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		// A transparent highlight removes the coloured flash that a TextView draws behind a tapped
		// span.
		tvDialogDetail.setHighlightColor(Color.TRANSPARENT);
		tvDialogDetail.setText(spanStr);
		// Without LinkMovementMethod the TextView does not pass taps on to the ClickableSpans.
		tvDialogDetail.setMovementMethod(LinkMovementMethod.getInstance());

		dontUseRtv.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The dialog is dismissed before the listener runs, so the listener sees it
				// already closed.
				dialog.dismiss();
				if (cancelListener != null)
				{
					cancelListener.onClick(v);
				}
			}
		});

		agreeRtv.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
				if (confirmListener != null)
				{
					confirmListener.onClick(v);
				}

			}
		});

		// Not cancelable and full screen, so the user must choose one of the two buttons.
		dialog.setCancelable(false);
		Window window = dialog.getWindow();
		window.setGravity(android.view.Gravity.CENTER);
		WindowManager.LayoutParams attributes = window.getAttributes();
		attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
		attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(attributes);

		// The show is skipped while the activity is finishing, since a window cannot be attached
		// to it.
		if (!activity.isFinishing())
		{
			dialog.show();
		}
	}

	// 新用户引导
	public static void showNewUserGuideDialog(Context context)
	{
		// Reads a persistent flag that defaults to true, so the guide shows until the user taps
		// through its second panel.
		boolean isNewUserGuideShow = DataUtils.GetPreference(context, "com_tiantian_student_perpetual", "NEW_USER_GUIDE_SHOW", true);
		if (isNewUserGuideShow)
		{
			Activity activity = getTopActivity(context);
			if (activity == null)
			{
				return;
			}

			final Dialog dialog = new Dialog(activity, R.style.dialog);
			View contentView = activity.getLayoutInflater().inflate(R.layout.dialog_new_user_guide, null);
			// setContentView must come first, because dialog.findViewById below searches the
			// dialog's content and finds nothing before it is set.
			dialog.setContentView(contentView);

			final View newUserGuideRrl1 = dialog.findViewById(R.id.new_user_guide_rrl1);
			final View newUserGuideRrl2 = dialog.findViewById(R.id.new_user_guide_rrl2);
			newUserGuideRrl1.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Cross-fade: panel 1 fades from 1 to 0 over 500 ms while panel 2 fades in
					// over 500 ms after a 300 ms delay, so the transition ends at 800 ms.
					ObjectAnimator anim1 = ObjectAnimator.ofFloat(newUserGuideRrl1, "alpha", 1f, 0f);
					anim1.setDuration(500);

					ObjectAnimator anim2 = ObjectAnimator.ofFloat(newUserGuideRrl2, "alpha", 0f, 1f);
					anim2.setDuration(500);
					anim2.setStartDelay(300);

					AnimatorSet animSet = new AnimatorSet();
					animSet.playTogether(anim1, anim2);
					animSet.addListener(new AnimatorListenerAdapter()
					{
						@Override
						public void onAnimationStart(Animator animation)
						{
							super.onAnimationStart(animation);
							// Panel 2 is made visible as the set starts, with its alpha at 0, so
							// its fade-in is seen.
							newUserGuideRrl2.setVisibility(View.VISIBLE);
						}

						@Override
						public void onAnimationEnd(Animator animation)
						{
							super.onAnimationEnd(animation);
							// Panel 1 is removed from layout only after the whole set ends, so it
							// no longer covers panel 2 or takes its taps.
							newUserGuideRrl1.setVisibility(View.GONE);
						}
					});
					animSet.start();
				}
			});

			newUserGuideRrl2.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dialog.dismiss();
					// Writing false here is the only place the flag is cleared, so the guide
					// returns on later calls until this second tap happens.
					DataUtils.SetPreference(context, "com_tiantian_student_perpetual", "NEW_USER_GUIDE_SHOW", false);
				}
			});

			dialog.setCancelable(false);
			Window window = dialog.getWindow();
			window.setGravity(android.view.Gravity.CENTER);
			WindowManager.LayoutParams attributes = window.getAttributes();
			attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
			attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
			window.setAttributes(attributes);

			// The show is skipped while the activity is finishing, and the flag stays unchanged in
			// that case.
			if (!activity.isFinishing())
			{
				dialog.show();
			}
		}

	}

	/**
	 * Gate used by nearly every builder here. It returns the foreground activity only when it is a
	 * live BaseActivity, and null otherwise.
	 */
	public static Activity getTopActivity(Context context)
	{
		// The context is only checked for null; the activity itself always comes from
		// ActivityUtils' record of the top activity, not from the context.
		Activity activity = context != null ? ActivityUtils.getTopActivity() : null;
		if (activity == null)
		{
			return null;
		}

		// Any activity that is not a BaseActivity is rejected. This is why callers can cast the
		// result to BaseActivity.
		if (!(activity instanceof BaseActivity))
		{
			return null;
		}

		// A destroyed activity cannot host a window, so it is treated the same as having no
		// activity.
		if (((BaseActivity) activity).isDestroyedCompatible())
		{
			return null;
		}

		return activity;
	}
}
