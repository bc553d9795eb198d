/*
 * Decodes an image file into a thumbnail of exactly dstWidth by dstHeight. It first reads only the
 * image bounds, then decodes a subsampled bitmap, then centre-crops it to the target size.
 */
package app.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

import java.util.ArrayList;

public class ThumbnailHelper {
    public static int sampleCounter=0;
    public static ArrayList<Object> pendingItems=new ArrayList<Object>();
    public static Bitmap decodeThumbnail(String path,int dstWidth,int dstHeight){

        // 读取图片长宽
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight and allocates
        // no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int actualHeight = options.outHeight;
        int actualWidth = options.outWidth;
        // 计算缩放比,取较小值
        int widthRatio=actualWidth / dstWidth;
        int heightRatio=actualHeight / dstHeight;
        // The smaller ratio is used so the decoded image stays at least as large as the target on
        // both sides. For example, 4000x3000 to 400x400 gives ratios 10 and 7, so the sample size
        // is 7. A result of 0, when the image is smaller than the target, becomes 1.
        int sampleSize = (widthRatio>heightRatio)?heightRatio:widthRatio;
        options.inSampleSize = (sampleSize > 0) ? sampleSize:1;
        options.inJustDecodeBounds = false;
        // 重读位图，这次要读取出来
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // 利用ThumbnailUtils来创建缩略图，这里要指定要缩放哪个Bitmap对象
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, dstWidth, dstHeight,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bitmap;
    }
}
