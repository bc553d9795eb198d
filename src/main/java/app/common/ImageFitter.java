/*
 * Scales a bitmap in an ImageView so it covers the full given area with the aspect ratio kept and
 * the overflow split evenly on both sides.
 */
package app.common;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.widget.ImageView;

/**
 * 根据屏幕适配图片
 */
public class ImageFitter {
    /**
     * 裁剪图片
     */
    public static void fitBitmap(Bitmap bitmap,ImageView imageView,int screenWidth,int screenHeight){
        float startX;
        float startY;
        float scale;
        float scaleX = ((float) screenWidth) / bitmap.getWidth();
        float scaleY = ((float) screenHeight) / bitmap.getHeight();
        // Taking the larger ratio makes the image cover the whole area. For example, a 1000x500
        // bitmap on 1080x1920 gives scaleX 1.08 and scaleY 3.84, so the scale is 3.84.
        if (scaleX > scaleY) {
            scale = scaleX;
        } else {
            scale = scaleY;
        }
        // These negative offsets centre the overflow. In the example the scaled width is 3840, so
        // startX = (1080 - 3840) / 2 = -1380 and startY = (1920 - 1920) / 2 = 0.
        startX = (screenWidth - bitmap.getWidth() * scale) / 2;
        startY = (screenHeight - bitmap.getHeight() * scale) / 2;
        Matrix matrix = new Matrix();
        // MATRIX scale type is required, or the view ignores the image matrix set below.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        matrix.postScale(scale, scale);
        matrix.postTranslate(startX, startY);
        imageView.setImageMatrix(matrix);
        imageView.setImageBitmap(bitmap);
    }
}
