/*
 * Blurs a bitmap by the configured radius, returning null when the radius is below 1 or the input
 * is null. Above API level 17 it runs the RenderScript intrinsic blur into a new ARGB_8888 bitmap;
 * otherwise it runs a two-pass box blur in Java, rows then columns, with running sums, producing
 * an RGB_565 bitmap and recycling the original.
 */
package image.blur;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.os.Build.VERSION;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import app.core.AppDiagnostics;
import app.core.GoApplication;

public class BlurFilter implements BitmapFilter {

    public int radius;

    public BlurFilter(int radius) {
        this.radius = radius;
    }

    @Override
    public Bitmap apply(Bitmap original) {
        if (radius < 1 || original == null) {
            return null;
        }
        Bitmap blurredBitmap = null;
        AppDiagnostics.sharedInstance.logEntry("Blur", "Blur operation");
        AppDiagnostics.sharedInstance.logMessage("Blur", "Commence API level check (Current API level is: " + VERSION.SDK_INT + ").");
        if (VERSION.SDK_INT > 17) {
            AppDiagnostics.sharedInstance.logMessage("Blur", "Case 2 - API level higher than 17 - Performing new blur.");
            // API level above 17: use the RenderScript blur
            blurredBitmap = Bitmap.createBitmap(original.getWidth(), original.getHeight(), Config.ARGB_8888);
            RenderScript rs = RenderScript.create(GoApplication.getInstance());
            Allocation input = Allocation.createFromBitmap(rs, original);
            Allocation output = Allocation.createFromBitmap(rs, blurredBitmap);
            ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            script.setInput(input);
            // ScriptIntrinsicBlur accepts radii only above 0 and up to 25, so larger values fail
            // on this path.
            script.setRadius((float) radius);
            script.forEach(output);
            output.copyTo(blurredBitmap);
            input.destroy();
            output.destroy();
            script.destroy();
            // The original bitmap is not recycled on this path.
            rs.destroy();
        } else {
            AppDiagnostics.sharedInstance.logMessage("Blur", "Case 3 - API level lower than 17 - Performing old blur.");
            // API level 17 or lower: box blur in software, first along the rows, then along the columns
            int w = original.getWidth();
            int h = original.getHeight();
            int wm = w - 1;
            int hm = h - 1;
            int wh = w * h;
            int r2 = radius + radius + 1;
            int[] pixels = new int[wh];
            int[] r = new int[wh];
            int[] g = new int[wh];
            int[] b = new int[wh];
            int[] vmin = new int[Math.max(w, h)];
            int[] vmax = new int[Math.max(w, h)];
            // Divides a window sum by r2: a sum of r2 channel values is at most 255*r2, below the
            // table size. With radius 2, r2 is 5 and a sum of 500 maps to 100.
            int[] div = new int[r2 * 256];
            for (int i = 0; i < div.length; i++) {
                div[i] = i / r2;
            }
            original.getPixels(pixels, 0, w, 0, 0, w, h);
            int yi = 0;
            int yw = 0;
            for (int y = 0; y < h; y++) {
                int ri = 0;
                int gi = 0;
                int bi = 0;
                // The first window of each row is centred on x 0; clamping indices to 0..wm
                // repeats the edge pixel.
                for (int i = -radius; i <= radius; i++) {
                    int p = pixels[Math.min(wm, Math.max(i, 0)) + yi];
                    ri += (16711680 & p) >> 16;
                    gi += (65280 & p) >> 8;
                    bi += (p & 255);
                }
                for (int x = 0; x < w; x++) {
                    r[yi] = div[ri];
                    g[yi] = div[gi];
                    b[yi] = div[bi];
                    if (y == 0) {
                        // vmin holds the index added as the window slides past x and vmax the one
                        // removed; filled on row 0 and reused by every row.
                        vmin[x] = Math.min(radius + x + 1, wm);
                        vmax[x] = Math.max(x - radius, 0);
                    }
                    int p1 = pixels[yw + vmin[x]];
                    int p2 = pixels[yw + vmax[x]];
                    ri += ((16711680 & p1) - (16711680 & p2)) >> 16;
                    gi += ((65280 & p1) - (65280 & p2)) >> 8;
                    bi += (p1 & 255) - (p2 & 255);
                    yi++;
                }
                yw += w;
            }
            for (int x = 0; x < w; x++) {
                int i = -radius;
                int yp = i * w;
                int ri = 0;
                int gi = 0;
                int bi = 0;
                while (i <= radius) {
                    int yi2 = Math.min(hm * w, Math.max(0, yp)) + x;
                    ri += r[yi2];
                    gi += g[yi2];
                    bi += b[yi2];
                    yp += w;
                    i++;
                }
                yi = x;
                for (int y = 0; y < h; y++) {
                    // OR with -16777216 makes the pixel fully opaque, since the channel masks
                    // dropped alpha.
                    pixels[yi] = ((-16777216 | (div[ri] << 16)) | (div[gi] << 8)) | div[bi];
                    if (x == 0) {
                        // Reuses the arrays sized max(w, h), now holding row offsets already
                        // multiplied by w.
                        vmin[y] = Math.min(radius + y + 1, hm) * w;
                        vmax[y] = Math.max(y - radius, 0) * w;
                    }
                    int p1 = vmin[y] + x;
                    int p2 = vmax[y] + x;
                    ri += r[p1] - r[p2];
                    gi += g[p1] - g[p2];
                    bi += b[p1] - b[p2];
                    yi += w;
                }
            }
            // The original is recycled afterwards, so callers must not use it after this path.
            blurredBitmap = Bitmap.createBitmap(pixels, w, h, Config.RGB_565);
            if (blurredBitmap != original) {
                original.recycle();
            }
        }
        AppDiagnostics.sharedInstance.logExit("Blur", "Blur operation");
        return blurredBitmap;
    }
}
