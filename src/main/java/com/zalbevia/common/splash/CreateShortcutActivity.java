/*
 * Shows an organization's name and icon taken from the launching URI and, on a button press, asks
 * the launcher to pin a home-screen shortcut for it. onCreate reads the URI query parameters into
 * fields, starts an asynchronous Glide icon load, binds the views and fills them; the load
 * callbacks store iconBitmap and refresh the views. createShortCut turns the same fields into a
 * pinned shortcut whose intent opens NextSplashActivity with them as extras. A success broadcast
 * is caught by a ShortcutReceiver that is registered between onStart and onStop.
 */
package com.zalbevia.common.splash;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.BaseActivity;
import com.zalbevia.student.utils.ToastUtils;

import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class CreateShortcutActivity extends BaseActivity {

    private TextView orgNameTextView;
    private TextView orgNameDescriptionTextView;
    private Button InstallBtn;
    private ImageView orgIconImg;
    /**
     * Rounded icon from the Glide load, or the default icon decoded after a failed load;
     * createShortCut refuses to run while it is null.
     */
    private Bitmap iconBitmap;
    /**
     * Also used as the pinned shortcut id, so it decides whether a shortcut counts as already
     * installed.
     */
    private String customConfigId;
    private String orgName;
    private String orgIconPath;

    private ShortcutReceiver shortcutReceiver;

    public static void Start(Context context) {
        Intent intent = new Intent(context, CreateShortcutActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_shortcut);

        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        // layoutInDisplayCutoutMode exists only from Android P and lets content extend into a
        // short-edge display cutout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(window, window.getDecorView());
        //隐藏状态栏和导航栏
        controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        controller.hide(WindowInsetsCompat.Type.systemBars());


        // Created once per activity instance, then registered and unregistered on each start and
        // stop.
        shortcutReceiver = new ShortcutReceiver();


        initData();
        findViews();
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();

        IntentFilter filter = new IntentFilter(ShortcutReceiver.ACTION_SHORTCUT_CREATE_SUCCESS);
        // Registration and unregistration share the same Android O check, so every unregister has
        // a matching register; below O no receiver is used, and createShortCut refuses to run
        // there anyway.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            registerReceiver(shortcutReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            unregisterReceiver(shortcutReceiver);
        }
        // Finishing on stop means leaving the screen ends it, so a later launch goes through
        // onCreate and reads the new URI again.
        finish();
    }

    /**
     * Intent data is read first because fetchIconBitmap needs the orgIconPath parsed from it.
     */
    private void initData() {
        initIntentData();
        fetchIconBitmap();
    }

    private void initIntentData() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        Uri uri = intent.getData();
        if (uri == null) {
            return;
        }

        customConfigId = uri.getQueryParameter(ConfigHelper.CUSTOM_CONFIG_ID);
        orgName = uri.getQueryParameter(ConfigHelper.ORGANIZE_NAME);
        orgIconPath = uri.getQueryParameter(ConfigHelper.ORGANIZE_ICON_PATH);

        // A missing id and the literal "1" both map to the default id.
        if (customConfigId == null || customConfigId.equals("1")) {
            customConfigId = ConfigHelper.CUSTOM_CONFIG_ID_DEFAULT_VALUE;
        }

        if (orgName == null) {
            orgName = "";
        }

        if (orgIconPath == null) {
            orgIconPath = "";
        }

        orgIconPath = "https://" + orgIconPath;

        // Prefixing skips the default id, which already carries it, while "7" becomes
        // "custom_config_id_7".
        if (!customConfigId.equals(ConfigHelper.CUSTOM_CONFIG_ID_DEFAULT_VALUE)) {
            customConfigId = "custom_config_id_" + customConfigId;
        }
    }

    private void fetchIconBitmap() {
        if (orgIconPath == null || orgIconPath.isEmpty()) {
            return;
        }

        int placeholderId = getDefaultShortcutIcon();

        // Decodes the image as a bitmap scaled to 250x250 and rounded with a 20-pixel corner
        // radius and zero margin.
        Glide.with(this)
                .asBitmap()
                .load(orgIconPath)
                .placeholder(placeholderId)
                .override(250, 250)
                .transform(new RoundedCornersTransformation(20, 0))
                .listener(new RequestListener<Bitmap>() {
                    // On failure the default icon is decoded so that createShortCut still has a
                    // bitmap; returning false lets Glide continue its normal failure handling.
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        iconBitmap = BitmapFactory.decodeResource(getResources(), getDefaultShortcutIcon());
                        updateView();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        iconBitmap = resource;
                        updateView();
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });
    }

    private void findViews() {
        InstallBtn = findViewById(R.id.shortcut_page_install_btn);
        orgIconImg = findViewById(R.id.shortcut_page_organize_icon_img);
        orgNameTextView = findViewById(R.id.shortcut_page_org_name_tv);
        orgNameDescriptionTextView = findViewById(R.id.shortcut_page_org_description_name_tv);
    }

    /**
     * The first updateView shows the default icon until a Glide callback supplies iconBitmap and
     * calls updateView again.
     */
    private void initView() {
        InstallBtn.setOnClickListener((View v) -> {
            createShortCut();
        });
        updateView();
    }

    /**
     * Called from initView and from both Glide callbacks; an orgName of "ABC" is shown plainly and
     * as "【ABC】" in the description line.
     */
    public void updateView() {
        if (iconBitmap != null) {
            orgIconImg.setImageBitmap(iconBitmap);
        } else {
            int placeholderId = getDefaultShortcutIcon();
            orgIconImg.setImageResource(placeholderId);
        }

        orgNameTextView.setText(orgName);

        String descriptionOrgName = String.format("【%s】", orgName);
        orgNameDescriptionTextView.setText(descriptionOrgName);
    }

    private void createShortCut() {
        // Pinning through ShortcutManager needs Android O, so older systems only get a toast.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            ToastUtils.showShort("系统版本过低");
            return;
        }

        if (iconBitmap == null || orgName == null || customConfigId == null) {
            ToastUtils.showShort("数据异常");
            return;
        }

        ShortcutManager shortcutManager;
        shortcutManager = getSystemService(ShortcutManager.class);

        // Pinned shortcuts are matched by id: with custom_config_id_7 already pinned, a second
        // press shows the already-installed toast and returns.
        List<ShortcutInfo> list = shortcutManager.getPinnedShortcuts();
        for (ShortcutInfo shortcutInfo : list) {
            if (shortcutInfo.getId().equals(customConfigId)) {
                ToastUtils.showShort("应用已经安装，请勿重复安装");
                return;
            }
        }

        // When the launcher cannot pin shortcuts, the press does nothing.
        if (shortcutManager.isRequestPinShortcutSupported()) {
            Intent shortcutIntent = getAndInitShortcutIntent();

            ShortcutInfo pinShortcutInfo =
                    new ShortcutInfo.Builder(this, customConfigId)
                            .setShortLabel(orgName)
                            .setLongLabel(orgName)
                            .setIcon(Icon.createWithBitmap(iconBitmap))
                            .setIntent(shortcutIntent)
                            .build();

            // The system builds this result intent for the shortcut. Its action is overwritten so
            // the broadcast matches the filter registered in onStart, and the immutable
            // PendingIntent is sent when pinning succeeds.
            Intent pinnedShortcutCallbackIntent =
                    shortcutManager.createShortcutResultIntent(pinShortcutInfo);

            pinnedShortcutCallbackIntent.setAction(ShortcutReceiver.ACTION_SHORTCUT_CREATE_SUCCESS);

            PendingIntent pendingIntent = PendingIntent.getBroadcast(
                    this,
                    0,
                    pinnedShortcutCallbackIntent,
                    PendingIntent.FLAG_IMMUTABLE);

            shortcutManager.requestPinShortcut(pinShortcutInfo,
                    pendingIntent.getIntentSender());
        }
    }

    /**
     * The shortcut carries the id, name and prefixed icon path as extras for NextSplashActivity;
     * ShortcutInfo rejects an intent without an action, hence ACTION_VIEW.
     */
    private Intent getAndInitShortcutIntent() {
        Intent intent = new Intent(this, NextSplashActivity.class);
        intent.putExtra(ConfigHelper.CUSTOM_CONFIG_ID, customConfigId);
        intent.putExtra(ConfigHelper.ORGANIZE_NAME, orgName);
        intent.putExtra(ConfigHelper.ORGANIZE_ICON_PATH, orgIconPath);
        intent.setAction(Intent.ACTION_VIEW);

        return intent;
    }

    /**
     * Chooses the fallback icon by application package name: two specific package names get their
     * own mipmap icons, and any other package gets the launcher icon.
     */
    private int getDefaultShortcutIcon() {
        if (getApplication().getPackageName().equals("com.zalbevia.student.dev")) {
            return R.mipmap.ic_dev;
        } else if (getApplication().getPackageName().equals("com.zalbevia.student.t1")) {
            return R.mipmap.ic_debug;
        } else {
            return R.mipmap.ic_launcher;
        }
    }
}
