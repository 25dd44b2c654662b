/*
 * Offers two bitmap operations: an in-place stack blur, and a Glide Transformation that crops to a
 * centered square with rounded corners. blur makes a horizontal pass that writes per-channel
 * results into three work arrays. A vertical pass then reads those arrays and writes back into the
 * pixel buffer. Each pass uses a ring of 2·radius+1 samples and running sums, so every pixel costs
 * constant work whatever the radius. RoundedCorners draws through a BitmapShader into a bitmap
 * taken from Glide's pool when one is available.
 */
package com.talvenix.sportsprofile.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.util.Util;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class StackBlur {
    // Blurs the bitmap in place (stack blur over the RGB channels); alpha is kept.
    public static void blur(Bitmap bitmap, int radius) {
        // A radius below 1 leaves the bitmap untouched. If any step throws, the stack trace is
        // printed and the method returns without writing the pixels back.
        if (radius < 1)
            return;
        try {
            int[] pix;
            int w, h, r, i, x, y, rSum, gSum, bSum, p, yp, yi, yw;
            int stackStart, stackPointer, rbs, divSum;
            int wm = bitmap.getWidth() - 1;
            int hm = bitmap.getHeight() - 1;
            w = bitmap.getWidth();
            h = bitmap.getHeight();
            pix = new int[w * h];
            bitmap.getPixels(pix, 0, w, 0, 0, w, h);
            r = radius + radius + 1;
            // Together with pix these make four int arrays of w·h entries; the horizontal pass
            // fills the three channel buffers.
            int[] pr1 = new int[w * h];
            int[] pg1 = new int[w * h];
            int[] pb1 = new int[w * h];
            int[] vmin = new int[Math.max(w, h)];
            // divSum is (radius+1)², the total of the triangular weights 1, 2, …, radius+1, …, 2,
            // 1; for radius 1 the weights are 1, 2, 1 and divSum is 4.
            divSum = (r + 1) >> 1;
            divSum *= divSum;
            // dv turns a weighted sum straight into an average. Sums reach at most 255·divSum, so
            // 256·divSum entries cover them, and dv[i] is i / divSum.
            int[] dv = new int[256 * divSum];
            for (i = 0; i < 256 * divSum; i++) {
                dv[i] = (i / divSum);
            }
            // Ring buffer of the r samples in the current window, one RGB triple each;
            // stackPointer marks the center sample.
            int[][] stack = new int[r][3];
            yw = yi = 0;
            int rInSum, gInSum, bInSum, rOutSum, gOutSum, bOutSum;
            for (y = 0; y < h; y++) {
                rSum = gSum = bSum = rInSum = gInSum = bInSum = rOutSum = gOutSum = bOutSum = 0;
                // Fills the window for the row's first pixel. Offsets left of 0 or past wm reuse
                // the edge pixel, and each sample gets weight radius+1-|i|.
                for (i = -radius; i <= radius; i++) {
                    p = pix[yi + Math.min(wm, Math.max(i, 0))];
                    int[] stackpointer = stack[i + radius];
                    stackpointer[0] = (p & 0xff0000) >> 16;
                    stackpointer[1] = (p & 0x00ff00) >> 8;
                    stackpointer[2] = (p & 0x0000ff);
                    rbs = radius + 1 - Math.abs(i);
                    rSum += stackpointer[0] * rbs;
                    gSum += stackpointer[1] * rbs;
                    bSum += stackpointer[2] * rbs;
                    // inSum holds the samples right of center, which gain weight as the window
                    // moves. outSum holds the center and the samples to its left, which lose
                    // weight.
                    if (i > 0) {
                        rInSum += stackpointer[0];
                        gInSum += stackpointer[1];
                        bInSum += stackpointer[2];
                    } else {
                        rOutSum += stackpointer[0];
                        gOutSum += stackpointer[1];
                        bOutSum += stackpointer[2];
                    }
                }
                stackPointer = radius;

                for (x = 0; x < w; x++) {
                    pr1[yi] = dv[rSum];
                    pg1[yi] = dv[gSum];
                    pb1[yi] = dv[bSum];
                    // Sliding one step right: subtracting outSum lowers every left-side weight by
                    // one. The oldest sample, now at weight zero, is then dropped from outSum and
                    // replaced in the ring by the incoming pixel.
                    rSum -= rOutSum;
                    gSum -= gOutSum;
                    bSum -= bOutSum;

                    stackStart = stackPointer - radius + r;
                    int[] stackpointer = stack[stackStart % r];

                    rOutSum -= stackpointer[0];
                    gOutSum -= stackpointer[1];
                    bOutSum -= stackpointer[2];

                    if (y == 0) {
                        // vmin depends only on x, so it is filled on the first row and reused; it
                        // clamps the incoming column to wm.
                        vmin[x] = Math.min(x + radius + 1, wm);
                    }
                    p = pix[yw + vmin[x]];

                    stackpointer[0] = (p & 0xff0000) >> 16;
                    stackpointer[1] = (p & 0x00ff00) >> 8;
                    stackpointer[2] = (p & 0x0000ff);

                    rInSum += stackpointer[0];
                    gInSum += stackpointer[1];
                    bInSum += stackpointer[2];

                    // Adding inSum, which now includes the new pixel, raises every right-side
                    // weight by one.
                    rSum += rInSum;
                    gSum += gInSum;
                    bSum += bInSum;

                    // Advancing the center moves that sample from the rising side to the falling
                    // side, hence the add to outSum and the subtract from inSum.
                    stackPointer = (stackPointer + 1) % r;
                    stackpointer = stack[(stackPointer) % r];

                    rOutSum += stackpointer[0];
                    gOutSum += stackpointer[1];
                    bOutSum += stackpointer[2];

                    rInSum -= stackpointer[0];
                    gInSum -= stackpointer[1];
                    bInSum -= stackpointer[2];

                    yi++;
                }
                yw += w;
            }
            for (x = 0; x < w; x++) {
                rSum = gSum = bSum = rInSum = gInSum = bInSum = rOutSum = gOutSum = bOutSum = 0;
                // yp starts radius rows above the top, and max(0, yp) clamps those rows to row 0.
                // yp stops advancing at hm, so rows past the bottom reuse the last one.
                yp = -radius * w;
                for (i = -radius; i <= radius; i++) {
                    yi = Math.max(0, yp) + x;
                    int[] stackpointer = stack[i + radius];

                    stackpointer[0] = pr1[yi];
                    stackpointer[1] = pg1[yi];
                    stackpointer[2] = pb1[yi];

                    rbs = radius + 1 - Math.abs(i);

                    rSum += pr1[yi] * rbs;
                    gSum += pg1[yi] * rbs;
                    bSum += pb1[yi] * rbs;

                    if (i > 0) {
                        rInSum += stackpointer[0];
                        gInSum += stackpointer[1];
                        bInSum += stackpointer[2];
                    } else {
                        rOutSum += stackpointer[0];
                        gOutSum += stackpointer[1];
                        bOutSum += stackpointer[2];
                    }

                    if (i < hm) {
                        yp += w;
                    }
                }
                yi = x;
                stackPointer = radius;
                for (y = 0; y < h; y++) {
                    // The vertical pass reads only the channel buffers, so pix still holds the
                    // source pixels here and the alpha byte comes from them.
                    pix[yi] = (0xff000000 & pix[yi]) | (dv[rSum] << 16) | (dv[gSum] << 8) | dv[bSum];
                    rSum -= rOutSum;
                    gSum -= gOutSum;
                    bSum -= bOutSum;

                    stackStart = stackPointer - radius + r;
                    int[] stackpointer = stack[stackStart % r];

                    rOutSum -= stackpointer[0];
                    gOutSum -= stackpointer[1];
                    bOutSum -= stackpointer[2];

                    if (x == 0) {
                        // Here vmin stores the clamped row's start offset (row times w), so p = x
                        // + vmin[y] indexes the channel buffers directly.
                        vmin[y] = Math.min(y + radius + 1, hm) * w;
                    }
                    p = x + vmin[y];

                    stackpointer[0] = pr1[p];
                    stackpointer[1] = pg1[p];
                    stackpointer[2] = pb1[p];

                    rInSum += stackpointer[0];
                    gInSum += stackpointer[1];
                    bInSum += stackpointer[2];

                    rSum += rInSum;
                    gSum += gInSum;
                    bSum += bInSum;

                    stackPointer = (stackPointer + 1) % r;
                    stackpointer = stack[stackPointer];

                    rOutSum += stackpointer[0];
                    gOutSum += stackpointer[1];
                    bOutSum += stackpointer[2];

                    rInSum -= stackpointer[0];
                    gInSum -= stackpointer[1];
                    bInSum -= stackpointer[2];

                    yi += w;
                }
            }

            bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Crops the bitmap to a centered square and rounds its corners.
    public static class RoundedCorners implements Transformation<Bitmap> {
        private BitmapPool bitmapPool;
        private int radius;

        public RoundedCorners(Context context, int radius) {
            bitmapPool = Glide.get(context).getBitmapPool();
            this.radius = radius;
        }

        @Override
        public void updateDiskCacheKey(MessageDigest messageDigest) {
            // The disk cache key is the fixed tag plus the radius as four big-endian bytes, so a
            // different radius gives a different cached result.
            messageDigest.update("RCSTransform".getBytes(StandardCharsets.UTF_8));
            messageDigest.update(ByteBuffer
                    .allocate(Integer.SIZE / 8)
                    .putInt(this.radius)
                    .array());
        }

        @Override
        public Resource<Bitmap> transform(Context context, Resource<Bitmap> resource, int outWidth, int outHeight) {
            Bitmap bitmap = resource.get();
            // The output side is the shorter source side, whatever outWidth and outHeight are; x
            // and y are the offsets that center the square.
            int size = Math.min(bitmap.getWidth(), bitmap.getHeight());

            int x = (bitmap.getWidth() - size) / 2;
            int y = (bitmap.getHeight() - size) / 2;

            Bitmap squared = bitmapPool.get(size, size, Bitmap.Config.ARGB_8888);
            if (squared == null) {
                squared = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            }

            Canvas canvas = new Canvas(squared);
            Paint paint = new Paint();
            BitmapShader shader = new BitmapShader(bitmap, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
            if (x != 0 || y != 0) {
                Matrix matrix = new Matrix();
                // Shifting the shader by -x, -y puts the centered square of the source at the
                // canvas origin. For example, a 300×200 source gives size 200 and x 50.
                matrix.setTranslate(-x, -y);
                shader.setLocalMatrix(matrix);
            }
            paint.setShader(shader);
            paint.setAntiAlias(true);

            RectF rectF = new RectF(0f, 0f, size, size);
            canvas.drawRoundRect(rectF, radius, radius, paint);
            return BitmapResource.obtain(squared, bitmapPool);
        }

        @Override
        public boolean equals(Object o) {
            // Two transforms are equal only with the same pool instance and the same radius.
            // hashCode uses the radius alone, which keeps equal objects on equal hashes.
            return o instanceof RoundedCorners && ((RoundedCorners) o).bitmapPool == bitmapPool && ((RoundedCorners) o).radius == radius;
        }

        @Override
        public int hashCode() {
            return Util.hashCode(1489107274, Util.hashCode(radius));
        }
    }
}
