/*
 * Each crop call ends in cut, which scales the mask to the source's size and builds an ARGB_8888
 * result. cropLocal decodes both files and hands them to cropLocal2, which saves that result as a
 * PNG. cropLocal3 copies it into the given output bitmap. cropLocal4 and cropLocal5 drop their
 * fourth option and forward to cropLocal2 and cropLocal3.
 */
package standin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.welmevan.scissorslib.MyScissors;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the native ScissorsLib behind MyScissors: no library is loaded, and each crop keeps
 * the source's pixels where the mask (stretched to the source's size) is opaque, alpha 128 or
 * more, and makes the rest transparent. The options are passed through and ignored here.
 */
@Implements(MyScissors.class)
public class ShadowMyScissors {

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected String cropLocal(String sourcePath, String maskPath, String outputPath) {
        Bitmap source = BitmapFactory.decodeFile(sourcePath);
        if (source == null) {
            return "Failed: cannot read source " + sourcePath;
        }
        return cropLocal2(source, BitmapFactory.decodeFile(maskPath), outputPath, 0, 0, 0);
    }

    @Implementation
    protected String cropLocal2(Bitmap source, Bitmap mask, String outputPath, int option1, int option2, int option3) {
        if (source == null || mask == null) {
            return "Failed: cannot read " + (source == null ? "source" : "mask");
        }
        try (FileOutputStream out = new FileOutputStream(outputPath)) {
            cut(source, mask).compress(Bitmap.CompressFormat.PNG, 100, out);
            return "OK: wrote " + outputPath;
        } catch (IOException e) {
            return "Failed: cannot write " + outputPath;
        }
    }

    @Implementation
    protected String cropLocal3(Bitmap source, Bitmap mask, Bitmap output, int option1, int option2, int option3) {
        if (source == null || mask == null) {
            return "Failed: cannot read " + (source == null ? "source" : "mask");
        }
        int[] pixels = new int[source.getWidth() * source.getHeight()];
        cut(source, mask).getPixels(pixels, 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());
        output.setPixels(pixels, 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());
        return "OK: filled output bitmap";
    }

    @Implementation
    protected String cropLocal4(Bitmap source, Bitmap mask, String outputPath, int option1, int option2, int option3, int option4) {
        return cropLocal2(source, mask, outputPath, option1, option2, option3);
    }

    @Implementation
    protected String cropLocal5(Bitmap source, Bitmap mask, Bitmap output, int option1, int option2, int option3, int option4) {
        return cropLocal3(source, mask, output, option1, option2, option3);
    }

    private static Bitmap cut(Bitmap source, Bitmap mask) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        int[] maskPixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        Bitmap.createScaledBitmap(mask, width, height, false).getPixels(maskPixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            if (Color.alpha(maskPixels[i]) < 128) {
                pixels[i] = Color.TRANSPARENT;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
