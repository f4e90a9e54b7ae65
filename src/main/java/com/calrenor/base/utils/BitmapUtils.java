/*
 * Decodes an image file into a bitmap scaled toward a requested size, then can turn it upright by
 * its EXIF orientation, run a JPEG compression pass and mask it to rounded corners. decodeWithSpec
 * drives that path. decodeSampledBitmap picks its sample factor through calculateInSampleSize,
 * readExifRotation supplies the turn, and roundCorners does the final masking. The last two
 * methods convert a dimension to whole pixels by screen density.
 */
package com.calrenor.base.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.media.ExifInterface;

import com.calrenor.base.entity.ImageTarget;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class BitmapUtils {


    /**
     * Draws a rounded rectangle of the target size, then draws the source with SRC_IN so only
     * source pixels inside that shape remain, and the ARGB_8888 output leaves the corners
     * transparent. The source is drawn unscaled from the top-left, so anything beyond width by
     * height is cut off. The source is recycled afterwards, so callers must not use it again.
     */
    public static Bitmap roundCorners(Bitmap source, int width, int height, int radius){
        Bitmap output;

        final Paint paint = new Paint();
        paint.setAntiAlias(true);

        output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(output);
        final RectF rectF = new RectF(0, 0, width, height);

        canvas.drawRoundRect(rectF, radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, 0, 0, paint);
        if(source != null
                && !source.isRecycled()){
            source.recycle();
        }

        return output;
    }

    /**
     * Derives a whole-number sample factor from the shorter image side divided by the matching
     * requested side, rounded. For a 4000 by 3000 image asked at 1000 by 1000, the width is
     * larger, so 3000 / 1000 gives 3. Rounding can give 0, as for 1200 by 400 asked at 1000 by
     * 1000, where 400 / 1000 rounds to 0, and the check below lifts that to 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;

        int outHeight= options.outHeight;
        int outWidth= options.outWidth;

        if (outHeight > reqHeight || outWidth > reqWidth) {
            if(outWidth > outHeight){
                inSampleSize = Math.round((float)outHeight / (float)reqHeight);
            }else{
                inSampleSize = Math.round((float)outWidth / (float)reqWidth);
            }
        }

        if(inSampleSize <= 0){
            inSampleSize = 1;
        }

        return inSampleSize;
    }
    /**
     * Reads the same file twice with one options object: the bounds-only pass fills outWidth and
     * outHeight without allocating pixels, and the second pass decodes with the chosen sample
     * factor.
     */
    public static Bitmap decodeSampledBitmap(String imgPath, int reqWidth,
                                                  int reqHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgPath, options);

        // A zero in either requested side means no target. Both sides then take the image's own
        // size, which makes the sample factor 1 and decodes at full resolution.
        if(reqHeight == 0
                || reqWidth == 0){
            reqHeight = options.outHeight;
            reqWidth = options.outWidth;
        }

        // Calculate inSampleSize
        options.inSampleSize = BitmapUtils.calculateInSampleSize(options, reqWidth,
                reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(imgPath, options);
    }

    /**
     * Returns null when the file cannot be decoded. The EXIF turn and compression pass run only
     * when keepAspect is set. Rounding runs only when fitInside is set and uses the target size,
     * with the target's quality value as the corner radius. Rotation comes first, so the mask
     * applies to the upright image.
     */
    public static Bitmap decodeWithSpec(String imgPath, ImageTarget imageTarget){
        Bitmap bitmap;
        bitmap = BitmapUtils.decodeSampledBitmap(imgPath, imageTarget.getTargetWidth(), imageTarget.getTargetHeight());

        if(bitmap == null){
            return null;
        }

        if(imageTarget.isKeepAspect()){
            int degrees = readExifRotation(imgPath);
            if(degrees != 0){
                Matrix m = new Matrix();
                m.postRotate(degrees);
                // Creating the bitmap through the matrix returns a new rotated bitmap, and a 90 or
                // 270 degree turn swaps width and height. Filtering smooths the resampled pixels.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                        m, true);
            }
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int quality = 70;

            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);

            // While the decoded pixel size exceeds 800 KB, each pass lowers the quality by 15: 70,
            // 55, 40, 25, 10. The loop leaves once quality would reach -5.
            while(bitmap.getByteCount() / 1024 > 800){
                try {
                    baos.reset();
                    quality = quality - 15;
                    if (quality < 0) {
                        break;
                    }
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                }finally {

                    try {
                        baos.close();

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        if(imageTarget.isFitInside()){
            return roundCorners(bitmap, imageTarget.getTargetWidth(), imageTarget.getTargetHeight(), imageTarget.getQuality());
        }else{
            return bitmap;
        }

    }

    /**
     * Maps only the three pure rotation tags to 90, 180 or 270 degrees. An unreadable file, a
     * missing tag, normal orientation or any flipped orientation gives 0.
     */
    public static int readExifRotation(String filePath){
        ExifInterface exifInterface = null;
        try {
            exifInterface = new ExifInterface(filePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        int degrees = 0;
        if(exifInterface != null){
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
            }
        }

        return degrees;
    }

    /**
     * Adding 0.5 before truncating rounds non-negative results to the nearest pixel: 7 at density
     * 1.5 gives 10.5 + 0.5 = 11.
     */
    public static int dimensionToPixels(float dimension, float density){
        return (int) (dimension * density + 0.5f);
    }

    public static int pixelsFromDimension(float dimensionInPixels, float density){
        return (int) (dimensionInPixels * density + 0.5f);
    }


}
