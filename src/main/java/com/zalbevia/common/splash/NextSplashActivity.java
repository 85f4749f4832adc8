/*
 * Entry point for pinned shortcuts: reads the config id, organization name and icon path from the
 * launching intent's extras, then opens MainActivity. When the id differs from the one
 * GlobalSettingManager reports, it first stores the new id and name in ConfigHelper and starts an
 * icon load that writes into ConfigHelper later. It then restarts MainActivity in a cleared task;
 * otherwise MainActivity is simply started on top. The activity finishes itself as soon as it
 * stops.
 */
package com.zalbevia.common.splash;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.BaseActivity;
import com.zalbevia.student.activity.MainActivity;
import com.zalbevia.student.manager.GlobalSettingManager;

public class NextSplashActivity extends BaseActivity {

    public static void Start(Context context) {
        Intent intent = new Intent(context, SplashActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_next);

        initIntent();
    }

    @Override
    protected void onStop() {
        super.onStop();

        finish();
    }

    private void initIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        String customConfigId = intent.getStringExtra(ConfigHelper.CUSTOM_CONFIG_ID);
        String orgName = intent.getStringExtra(ConfigHelper.ORGANIZE_NAME);
        String orgIconPath = intent.getStringExtra(ConfigHelper.ORGANIZE_ICON_PATH);

        // A missing id extra is null, so the comparison fails and this branch runs;
        // setCustomConfigId then ignores the null and ConfigHelper keeps its previous id.
        if (!GlobalSettingManager.GetCustomConfigId().equals(customConfigId)) {
            ConfigHelper configHelper = ConfigHelper.getInstance();

            configHelper.setCustomConfigId(customConfigId);
            configHelper.setOrganizeName(orgName);

            // The icon load is asynchronous and MainActivity starts right after, so readers of
            // ConfigHelper may see the old icon until a callback stores the new one.
            setOrgIcon(configHelper, orgIconPath);

            Intent intentMain = new Intent();
            intentMain.setClass(NextSplashActivity.this, MainActivity.class);
            // NEW_TASK together with CLEAR_TASK removes the existing task, so screens built under
            // the previous config are not kept.
            intentMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intentMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intentMain);
        } else {
            Intent intentMain = new Intent();
            intentMain.setClass(NextSplashActivity.this, MainActivity.class);
            startActivity(intentMain);
        }
    }

    private void setOrgIcon(ConfigHelper configHelper, String orgIconPath) {
        // Loading through the application context ties the request to the app rather than to this
        // activity, so finishing in onStop does not cancel it.
        Glide.with(getApplicationContext())
                .asBitmap()
                .load(orgIconPath)
                .placeholder(R.drawable.logo)
                .listener(new RequestListener<Bitmap>() {
                    // On failure the bundled logo is stored instead, so ConfigHelper still
                    // receives an icon.
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
                        configHelper.setOrgIcon(new BitmapDrawable(getResources(), bitmap));
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model,
                                                   Target<Bitmap> target, DataSource dataSource,
                                                   boolean isFirstResource) {
                        return false;
                    }
                })
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource,
                                                @Nullable Transition<? super Bitmap> transition) {
                        // The bitmap is wrapped with this activity's resources, so the drawable
                        // takes their display density.
                        configHelper.setOrgIcon(new BitmapDrawable(getResources(), resource));
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });
    }
}
