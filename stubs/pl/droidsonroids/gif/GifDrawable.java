// Stand-in for android-gif-drawable (pl.droidsonroids.gif.GifDrawable), whose GIF decoder is native
// code. This one reads the GIF's structure itself (frame delays, loop count) and draws its first
// frame, decoded by Android's BitmapFactory, scaled to the bounds; it plays the animation's timing:
// from creation, each loop lasts the sum of the frame delays, and the listeners hear of each loop's
// end, up to the loop count (0: forever). Data that is not a GIF is refused with an IOException, as
// the library does.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * This stub has no start, stop, pause or reset, unlike the library's GifDrawable, so only recycle
 * ends the loop timer.
 */
public class GifDrawable extends Drawable {
    // a frame without a delay is shown for 100 ms, as browsers do
    private static final int DEFAULT_DELAY_MS = 100;

    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<AnimationListener> mListeners = new CopyOnWriteArrayList<>();
    private final Bitmap mFirstFrame;
    private final int mLoopDurationMs;
    private final int mLoopCount;
    private int mLoopsDone;
    private boolean mRecycled;

    private final Runnable mLoopEnd = new Runnable() {
        @Override
        public void run() {
            if (mRecycled) {
                return;
            }
            int loop = mLoopsDone++;
            for (AnimationListener listener : mListeners) {
                listener.onAnimationCompleted(loop);
            }
            if (!mRecycled && (mLoopCount == 0 || mLoopsDone < mLoopCount)) {
                mHandler.postAtTime(this, this, SystemClock.uptimeMillis() + mLoopDurationMs);
            }
        }
    };

    public GifDrawable(Resources res, int id) throws Resources.NotFoundException, IOException {
        this(readAll(res.openRawResource(id)));
    }

    private GifDrawable(byte[] data) throws IOException {
        int[] timing = readTiming(data);
        mLoopDurationMs = timing[0];
        mLoopCount = timing[1];
        mFirstFrame = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (mFirstFrame == null) {
            throw new IOException("GIF frame can't be decoded");
        }
        mHandler.postAtTime(mLoopEnd, mLoopEnd, SystemClock.uptimeMillis() + mLoopDurationMs);
    }

    public void addAnimationListener(AnimationListener listener) {
        mListeners.add(listener);
    }

    /** Frees the frame; the drawable must not be drawn afterwards. */
    public void recycle() {
        mRecycled = true;
        mHandler.removeCallbacksAndMessages(mLoopEnd);
        mFirstFrame.recycle();
    }

    @Override
    public void draw(Canvas canvas) {
        if (!mRecycled) {
            // The stub always draws the first frame, where the library draws the running
            // animation's current frame.
            canvas.drawBitmap(mFirstFrame, null, getBounds(), mPaint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return mFirstFrame.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return mFirstFrame.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /** Walks the GIF's blocks: the loop's length in ms and the loop count (0: forever). */
    private static int[] readTiming(byte[] d) throws IOException {
        if (d.length < 13 || d[0] != 'G' || d[1] != 'I' || d[2] != 'F') {
            throw new IOException("Not a GIF");
        }
        int pos = 13;
        if ((d[10] & 0x80) != 0) {
            pos += 3 * (1 << ((d[10] & 7) + 1));
        }
        int duration = 0;
        int frames = 0;
        int pendingDelay = -1;
        int loopCount = 1;
        try {
            while (pos < d.length) {
                int block = d[pos] & 0xff;
                if (block == 0x3B) {
                    break;
                } else if (block == 0x21) {
                    int label = d[pos + 1] & 0xff;
                    if (label == 0xF9) {
                        pendingDelay = ((d[pos + 4] & 0xff) | (d[pos + 5] & 0xff) << 8) * 10;
                    } else if (label == 0xFF && new String(d, pos + 3, 11, "ISO-8859-1").equals("NETSCAPE2.0")) {
                        loopCount = (d[pos + 16] & 0xff) | (d[pos + 17] & 0xff) << 8;
                    }
                    pos = skipSubBlocks(d, pos + 2);
                } else if (block == 0x2C) {
                    frames++;
                    duration += pendingDelay > 0 ? pendingDelay : DEFAULT_DELAY_MS;
                    pendingDelay = -1;
                    int packed = d[pos + 9] & 0xff;
                    pos += 10;
                    if ((packed & 0x80) != 0) {
                        pos += 3 * (1 << ((packed & 7) + 1));
                    }
                    pos = skipSubBlocks(d, pos + 1);
                } else {
                    throw new IOException("Broken GIF");
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new IOException("Truncated GIF");
        }
        if (frames == 0) {
            throw new IOException("GIF has no frames");
        }
        return new int[]{duration, loopCount};
    }

    private static int skipSubBlocks(byte[] d, int pos) {
        while ((d[pos] & 0xff) != 0) {
            pos += (d[pos] & 0xff) + 1;
        }
        return pos + 1;
    }
}
