/*
 * Renders text as a QR code Bitmap with ZXing. The content is encoded into a BitMatrix with
 * optional charset, error-correction and margin hints, and each module is then painted in one of
 * two colours. The short overload uses UTF-8, level "M", a zero margin and black on white.
 */
package com.zalbevia.student.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

import org.apache.commons.lang.StringUtils;

/**
 * 生成二维码图片
 */
public class QRCodeUtil {

    /**
     * 生成二维码
     *
     * @return 返回生成的二维码图片
     */
    public static Bitmap createQRCodeBitmap(String content, int width, int height) {
        return createQRCodeBitmap(content, width, height, "UTF-8", "M", "0", Color.BLACK,
                Color.WHITE);
    }

    /**
     * 生成二维码 可定义二维码颜色
     *
     * @param content             内容
     * @param width               宽
     * @param height              高
     * @param characterSet        编码方式
     * @param errorCorrectionType 容错率
     * @param margin              空白区边框
     * @param colorBlack          黑色色块
     * @param colorWhite          白色色块
     * @return 生成的二维码图片
     */
    public static Bitmap createQRCodeBitmap(String content, int width, int height,
                                            String characterSet, String errorCorrectionType, String margin, int colorBlack, int colorWhite) {

        // Empty content or a non-positive width or height returns null before any encoding starts.
        if (StringUtils.isEmpty(content)) {// 如果为空
            return null;
        }
        // 图片宽度
        if (width <= 0) {// 如果宽度高度不合法
            return null;
        }
        // 图片高度
        if (height <= 0) {
            return null;
        }

        Bitmap bitmap = null;
        BitMatrix matrix = null;
        try {
            Hashtable<EncodeHintType, String> hashtable = new Hashtable<EncodeHintType, String>();
            // Hints passed as empty strings are left out, so ZXing's own defaults apply.
            if (!StringUtils.isEmpty(characterSet)) {// 设置字符编码（如果不为空则设置）
                hashtable.put(EncodeHintType.CHARACTER_SET, characterSet);
            }
            if (!StringUtils.isEmpty(errorCorrectionType)) {// 设置容错率（如果不为空则设置）
                hashtable.put(EncodeHintType.ERROR_CORRECTION, errorCorrectionType);
            }
            if (!StringUtils.isEmpty(margin)) {// 设置空白边距（如果不为空则设置）
                hashtable.put(EncodeHintType.MARGIN, margin);
            }
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hashtable);// 生成二维码矩阵信息
            // Pixels are stored row by row, so point (x, y) lands at y * width + x; with width
            // 200, (3, 2) is index 403.
            int[] pixels = new int[width * height];
            // 此处因为二维码本来就是黑白构成，你可以利用BirMatrix的get(x,y)方式得到true or  false ,然后描绘上自己想要的颜色
            for (int y = 0; y < height; y++) {// 循环行
                for (int x = 0; x < width; x++) {// 列
                    if (matrix.get(x, y)) {// 如果有黑块点，记录为黑块
                        pixels[y * width + x] = colorBlack;
                    } else {
                        pixels[y * width + x] = colorWhite;// 记录白块
                    }
                }
            }
            // 生成二维码图片的格式
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);// 创建图片到二维码图片
            // The stride equals the width because each row in the array is exactly width pixels
            // long.
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        } catch (WriterException e) {
            e.printStackTrace();
            // An encoding failure is printed and turned into a null result, like the invalid-input
            // cases.
            return null;
        }
        return bitmap;// 返回生成的二维码
    }
}
