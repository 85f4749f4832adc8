/*
 * Displays images through two libraries held by a process-wide singleton. Universal Image Loader
 * is initialised once in the constructor with fixed display presets, and Glide requests are built
 * on each call; many Glide methods first return early when the context is a destroyed activity.
 * The class also turns a local photo into a downsampled, centre-cropped JPEG that is rotated to
 * match its EXIF tag and written to a fixed cache path. It also sizes and clears the caches.
 * GetInstance(Context) must run before the no-argument GetInstance, which returns null until then.
 */
package com.zalbevia.teacher.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.MediaStoreSignature;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zalbevia.student.R;
import com.zalbevia.student.utils.GlideApp.GlideApp;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.student.utils.DataUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageManager {
    /**
     * Null until the first GetInstance(Context) call creates it under the class lock; it is never
     * reset afterwards.
     */
    private static ImageManager instance = null;

    /**
     * The library's own global loader, initialised in the constructor; every Universal Image
     * Loader display method below goes through it with one of the presets.
     */
    private ImageLoader mImageLoader;

    private DisplayImageOptions mPortraitOption;

    private DisplayImageOptions mStudentPortraitOption;

    private DisplayImageOptions mClazzPortraitOption;

    private DisplayImageOptions mCaptchaOption;

    private DisplayImageOptions mBookCoverPortraitOption;

    private DisplayImageOptions mLiveCoverLandscapeOption;

    private DisplayImageOptions mDefaultOption;

    private DisplayImageOptions mBookCoverLandscapeOption;

    /**
     * Every preset decodes to RGB_565, which uses two bytes per pixel instead of the four of
     * ARGB_8888 but drops the alpha channel.
     */
    private ImageManager(Context context) {
        ImageLoaderConfiguration imageLoaderConfiguration = new ImageLoaderConfiguration.Builder(context).build();

        mImageLoader = ImageLoader.getInstance();
        mImageLoader.init(imageLoaderConfiguration);

        mPortraitOption = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                .showImageForEmptyUri(R.drawable.img_teacher).build();

        mStudentPortraitOption = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                .showImageForEmptyUri(R.drawable.img_boy).build();

        mClazzPortraitOption = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                .showImageForEmptyUri(R.drawable.img_classdefaultgraph).build();

        // The captcha preset caches nowhere and has no placeholder images, so each display fetches
        // a fresh image and shows nothing until it arrives.
        mCaptchaOption = new DisplayImageOptions.Builder()
                .cacheInMemory(false).showImageForEmptyUri(null).showImageOnLoading(null).showImageOnFail(null)
                .bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisk(false).build();

        // EXACTLY scales the decoded image to the view's size; the same drawable is shown while
        // loading, for an empty URI and on failure.
        mBookCoverPortraitOption = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .showImageForEmptyUri(R.drawable.default_portrait_20200215).showImageOnLoading(R.drawable.default_portrait_20200215).showImageOnFail(R.drawable.default_portrait_20200215)
                .bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
                .build();

        mLiveCoverLandscapeOption = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .showImageForEmptyUri(R.drawable.default_portrait_20200215).showImageOnLoading(R.drawable.default_portrait_20200215).showImageOnFail(R.drawable.default_portrait_20200215)
                .bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
                .build();

        mDefaultOption = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        mBookCoverLandscapeOption = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .showImageForEmptyUri(R.drawable.default_land_20200215).showImageOnLoading(R.drawable.default_land_20200215).showImageOnFail(R.drawable.default_land_20200215)
                .bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
                .build();
    }

    /**
     * Only the context of the very first call is used to configure the loader; contexts passed on
     * later calls are ignored.
     */
    public static ImageManager GetInstance(Context context) {
        if (instance == null) {
            synchronized (ImageManager.class) {
                if (instance == null) {
                    instance = new ImageManager(context);
                }
            }
        }
        return instance;
    }

    public static ImageManager GetInstance() {
        return instance;
    }

    /**
     * Uses the view's own context and skips the destroyed-activity check that the methods below
     * make.
     */
    public void displayDefaultImage(String url, ImageView imageView) {
        Glide.with(imageView.getContext()).load(url).into(imageView);
    }

    public void displayLocalImage(Context context, String url, ImageView imageView) {
        // Glide.with throws for a destroyed activity, so the call returns without touching the
        // view; only BaseActivity contexts get this check, and any other context goes straight to
        // Glide.
        if (context instanceof BaseActivity) {
            if (((BaseActivity) context).isDestroyedCompatible())
                return;
        }
        Glide.with(context).load(url).into(imageView);
    }

    public void displayLocalImage(Context context, String url, ImageView imageView, int placeholderId) {
        if (context instanceof BaseActivity) {
            if (((BaseActivity) context).isDestroyedCompatible())
                return;
        }
        Glide.with(context).load(url).placeholder(placeholderId).into(imageView);
    }

    public void displayLocalImageWithSign(Context context, String url, ImageView imageView) {
        displayLocalImageWithSign(context, url, imageView, null);
    }

    public void displayLocalImageWithSign(Context context, String url, ImageView imageView, RequestListener requestListener) {
        if (context instanceof BaseActivity) {
            if (((BaseActivity) context).isDestroyedCompatible())
                return;
        }
        // The signature's date is the current time in milliseconds, so calls even a millisecond
        // apart get different cache keys and the file is decoded again rather than served from
        // cache; requestListener may be null, as the three-argument overload passes it.
        GlideApp.with(context).load(url).listener(requestListener).signature(new MediaStoreSignature("mime_type", System.currentTimeMillis(), 0)).into(imageView);
    }

    public void displayLocalImage(Context context, String url, ImageView imageView, RequestListener requestListener) {
        if (context instanceof BaseActivity) {
            if (((BaseActivity) context).isDestroyedCompatible())
                return;
        }
        GlideApp.with(context).load(url).listener(requestListener).into(imageView);
    }

    public void displayLocalImage(Context context, int resource, ImageView imageView, RequestListener requestListener) {
        if (context instanceof BaseActivity) {
            if (((BaseActivity) context).isDestroyedCompatible())
                return;
        }
        GlideApp.with(context).load(resource).listener(requestListener).into(imageView);
    }

    public void displayLocalImage(Context context, String url, ImageView imageView, Transformation multi, RequestListener requestListener) {
        if (context instanceof BaseActivity) {
            if (((BaseActivity) context).isDestroyedCompatible())
                return;
        }
        // The single transformation is applied after decoding, before the bitmap is set on the
        // view.
        GlideApp.with(context).load(url).listener(requestListener).transform(multi).into(imageView);
    }

    public void displayLocalImageWithDefault(Context context, String url, ImageView imageView, int defaultResId) {
        if (context instanceof BaseActivity) {
            if (((BaseActivity) context).isDestroyedCompatible())
                return;
        }
        GlideApp.with(context).load(url).placeholder(defaultResId).into(imageView);
    }

    public void displayLocalImageWithDefault(Context context, String url, ImageView imageView, int defaultResId, Transformation[] transformations) {
        if (context instanceof BaseActivity) {
            if (((BaseActivity) context).isDestroyedCompatible())
                return;
        }
        // The whole array of transformations is applied together, in the order given.
        GlideApp.with(context).load(url).placeholder(defaultResId).transform(transformations).into(imageView);
    }


    /**
     * Decodes into a Bitmap and hands it to the caller's Target instead of an ImageView, so the
     * caller decides what to do with it.
     */
    public void setImgLoadListener(Context context,String urlSting, Target<Bitmap> target){
        if (context instanceof BaseActivity) {
            if (((BaseActivity) context).isDestroyedCompatible())
                return;
        }
        Glide.with(context).asBitmap()
                .load(urlSting)
                .into(target);
    }


    /**
     * Loads url (a web address or a local path) with Glide; a context whose activity is gone is
     * skipped.
     */
    public void displayGlideImage(Context context, String url, ImageView imageView) {
        if (isGone(context)) {
            return;
        }
        Glide.with(context).load(url).into(imageView);
    }

    /**
     * Shows placeholderId while loading and when url is empty or fails, then applies the
     * transformations, if any.
     */
    public void displayGlideImage(Context context, String url, ImageView imageView, int placeholderId, Transformation<Bitmap>... transformations) {
        if (isGone(context)) {
            return;
        }
        // An empty varargs array skips transform(), so the request keeps Glide's default scaling
        // for the view.
        if (transformations != null && transformations.length > 0) {
            Glide.with(context).load(url).placeholder(placeholderId).error(placeholderId).fallback(placeholderId).transform(transformations).into(imageView);
        } else {
            Glide.with(context).load(url).placeholder(placeholderId).error(placeholderId).fallback(placeholderId).into(imageView);
        }
    }

    /**
     * For a local file whose content changes under the same path: a new signature on each call
     * makes Glide decode it again.
     */
    public void displayGlideImageWithSign(Context context, String url, ImageView imageView) {
        displayLocalImageWithSign(context, url, imageView, null);
    }

    /**
     * A student portrait in the PK screens; the boy image stands in when there is none.
     */
    public void displayPKPortrait(String url, ImageView imageView) {
        // No transformations are passed, so the call takes the branch without transform().
        displayGlideImage(imageView.getContext(), url, imageView, R.drawable.img_boy);
    }

    /**
     * A banner image of the book home's loop.
     */
    public void displayBookHomeLoopImage(String url, ImageView imageView) {
        displayGlideImage(imageView.getContext(), url, imageView, R.drawable.default_land_20200215);
    }

    /**
     * Covers any Activity, not only BaseActivity; a non-activity context, such as the application
     * context, is never treated as gone.
     */
    private static boolean isGone(Context context) {
        if (context instanceof android.app.Activity) {
            android.app.Activity activity = (android.app.Activity) context;
            return activity.isDestroyed();
        }
        return false;
    }

    public void displayPortrait(String url, ImageView imageView) {
        mImageLoader.displayImage(url, imageView, mPortraitOption);
    }

    public void displayStudentPortrait(String url, ImageView imageView) {
        mImageLoader.displayImage(url, imageView, mStudentPortraitOption);
    }

    public void displayClazzPortrait(String url, ImageView imageView) {
        mImageLoader.displayImage(url, imageView, mClazzPortraitOption);
    }

    /**
     * Because the captcha preset has no caches, calling this again with the same URL downloads a
     * new image.
     */
    public void displayCaptcha(String url, ImageView imageView) {
        mImageLoader.displayImage(url, imageView, mCaptchaOption);
    }

    public void displayLiveCoverLandscapeImage(String url, ImageView imageView) {
        mImageLoader.displayImage(url, imageView, mLiveCoverLandscapeOption);
    }

    /**
     * This overload ignores the book cover preset and loads through Glide with no placeholder.
     */
    public void displayBookCoverPortraitImage(String url, ImageView imageView) {
        Glide.with(imageView.getContext()).load(url).into(imageView);
    }

    public void displayBookCoverLandscapeImage(String url, ImageView imageView) {
        Glide.with(imageView.getContext()).load(url).into(imageView);
    }

    /**
     * With loadImage false no request is made at all; defaultBanner is set directly on the view.
     */
    public void displayBookCoverPortraitImage(String url, ImageView imageView, boolean loadImage, int defaultBanner) {
        if (loadImage) {
            mImageLoader.displayImage(url, imageView, mBookCoverPortraitOption);
        } else {
            imageView.setImageResource(defaultBanner);
        }
    }

    public long getCacheSize() {
        // Counts only Universal Image Loader's disk cache directory; Glide's cache is not included
        // in the size.
        return DataUtils.GetFolderSize(mImageLoader.getDiskCache().getDirectory());
    }

    public void clearCache() {
        // Clears only Universal Image Loader's disk cache; clearCache(Context) also clears Glide's
        // caches.
        mImageLoader.clearDiskCache();
    }

    /**
     * Also clears Glide's memory cache (on this thread, which must be the main thread) and its
     * disk cache (on a worker thread, as Glide requires).
     */
    public void clearCache(Context context) {
        clearCache();
        final Glide glide = Glide.get(context);
        glide.clearMemory();
        new Thread(glide::clearDiskCache).start();
    }

    /**
     * Returns a bitmap of exactly width by height, cropped from the centre. For a 4000x3000 source
     * and a 400x400 target, the ratios are 10 and 7, so inSampleSize is 7. BitmapFactory rounds
     * this down to 4 and decodes a 1000x750 image. extractThumbnail then crops and scales it to
     * 400x400.
     */
    public Bitmap clipImage(String imageSrc, int width, int height) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, no pixels are decoded and the call returns null; only
        // opts.outWidth and opts.outHeight are filled in.
        Bitmap bm = BitmapFactory.decodeFile(imageSrc, opts);

        // Integer division floors each ratio, so a source smaller than the target gives a ratio of
        // 0.
        int widthRatio = opts.outWidth / width;
        int heightRatio = opts.outHeight / height;

        // The smaller ratio is taken so that both sides of the sampled image stay at least as
        // large as the target before cropping.
        int minRatio = widthRatio < heightRatio ? widthRatio : heightRatio;

        opts.inJustDecodeBounds = false;
        // A ratio of 0 or 1 decodes at full size.
        opts.inSampleSize = minRatio > 1 ? minRatio : 1;

        bm = BitmapFactory.decodeFile(imageSrc, opts);

        // 缩放为指定width和height
        bm = ThumbnailUtils.extractThumbnail(bm, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

        // 读取exif的rotate信息, 有则旋转图片
        int rotateDegree = readPhotoRotateDegree(imageSrc);
        // A degree of 0 means no rotation tag or an unreadable file, and the bitmap is returned
        // unrotated.
        if (rotateDegree > 0) {
            bm = rotateBitmap(rotateDegree, bm);
        }

        return bm;
    }

    public String getPortraitPath() {
        // A fixed file name, so each new portrait overwrites the previous one at the same path.
        return GlobalSettingManager.GetCachePath() + "img_portrait.jpg";
    }

    public String getResizedPortraitPath() {
        return GlobalSettingManager.GetCachePath() + "img_portrait_resized.jpg";
    }

    public String getClazzPortraitPath() {
        return GlobalSettingManager.GetCachePath() + "clazz_img_portrait.jpg";
    }

    public String getClazzResizedPortraitPath() {
        return GlobalSettingManager.GetCachePath() + "clazz_img_portrait_resized.jpg";
    }

    /**
     * Writes a JPEG at quality 90 to dst. When clipImage returns null, dst is left untouched. An
     * IOException is printed and not rethrown, so the caller cannot tell from this method whether
     * the file was written.
     */
    public void compressImage(String src, int width, int height, String dst) {
        try {
            Bitmap resizedImage = clipImage(src, width, height);
            if (resizedImage == null) {
                return;
            }

            // Opening the stream creates dst or truncates an existing file; the finally block
            // closes it even when compress or flush throws.
            FileOutputStream out = new FileOutputStream(new File(dst));
            try {
                resizedImage.compress(Bitmap.CompressFormat.JPEG, 90, out);

                out.flush();
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void compressImage(String src) {
        // Resizes the portrait to 400x400 and writes it to the resized-portrait path.
        compressImage(src, 400, 400, getResizedPortraitPath());
    }

    public void compressClazzImage(String src) {
        // Same 400x400 processing, written to the class portrait's resized path.
        compressImage(src, 400, 400, getClazzResizedPortraitPath());
    }

    /**
     * Returns a new bitmap and leaves the input as it is; a 90 or 270 degree turn swaps the sides,
     * so 400x300 becomes 300x400.
     */
    public Bitmap rotateBitmap(int angle, Bitmap bitmap) {
        //旋转图片 动作
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // 创建新的图片
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return resizedBitmap;
    }

    /**
     * A missing orientation tag defaults to ORIENTATION_NORMAL and gives 0; flipped and transposed
     * orientations also fall through and give 0.
     */
    public int readPhotoRotateDegree(String imageSrc) {
        int degree = 0;
        ExifInterface exifInterface = null;
        try {
            exifInterface = new ExifInterface(imageSrc);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (exifInterface != null) {
            int result = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (result) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        }
        return degree;
    }
}
