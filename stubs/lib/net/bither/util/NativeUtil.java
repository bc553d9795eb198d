// Stand-in for the bither image compressor's NativeUtil (a native libjpeg encoder): writes the
// bitmap as a JPEG of the given quality to the path, through the platform's encoder.
package net.bither.util;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;

public class NativeUtil {

    // optimize (the native encoder's Huffman optimisation) has no platform counterpart.
    public static void a(Bitmap bitmap, int quality, String path, boolean optimize) {
        try {
            FileOutputStream out = new FileOutputStream(path);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Log.e("NativeUtil", "cannot write " + path, e);
        }
    }
}
