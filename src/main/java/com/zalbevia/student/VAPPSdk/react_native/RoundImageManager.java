/*
 * Exposes RoundedImageView to React Native as the "RoundImageView" component. React Native creates
 * one view per component instance through createViewInstance, then calls each @ReactProp setter
 * whenever its prop changes: src loads the URL through ImageManager's Glide helper, and
 * borderRadius sets the corner radius.
 */
package com.zalbevia.student.VAPPSdk.react_native;

import android.view.View;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.student.utils.ToastUtils;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class RoundImageManager extends SimpleViewManager<RoundedImageView> {

    ReactContext reactContext;

    @Nonnull
    @Override
    protected RoundedImageView createViewInstance(@Nonnull ThemedReactContext reactContext) {
        return new RoundedImageView(reactContext);
    }

    // 这里的映射就是RN中的属性，src对应自定义组件的属性，value为src的值
    @ReactProp(name = "src")
    public void setSrc(final RoundedImageView imageView, @Nullable String  imgUrl) {
        // imgUrl is null when JavaScript omits or clears the prop, and it is passed on unchanged.
        ImageManager.GetInstance().displayGlideImage(imageView.getContext(),imgUrl,imageView);

        // A new listener replaces the previous one each time src changes.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.showShort("hahaha");
            }
        });
    }

    /**
     * React Native matches setters by the annotation's name, not the method name, so this overload
     * does not collide with setSrc. If the prop is removed, the float default of 0 is passed, for
     * example turning a 12-pixel radius back into square corners.
     */
    @ReactProp(name = "borderRadius")
    public void setSrc(final RoundedImageView imageView, @Nullable float radius) {
        imageView.setCornerRadius(radius);
    }

    @Nonnull
    @Override
    public String getName() {
        // JavaScript must use exactly this string when it requests the native component.
        return "RoundImageView";
    }




}
