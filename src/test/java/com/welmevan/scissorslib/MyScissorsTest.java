/*
 * Robolectric tests of MyScissors.Crop in three forms: paths in and out, bitmaps into an output
 * bitmap, and bitmaps to a file. Each cuts a blue 20x10 source with a mask that is opaque on its
 * left half, then checks that the left keeps the blue and the right becomes transparent. A missing
 * source must give a result starting with Failed.
 */
package com.welmevan.scissorslib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyScissorsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A new ARGB_8888 bitmap starts fully transparent. The mask is therefore opaque black only
     * where the constructor paints it, x 0 to 9, and transparent for x 10 to 19.
     */
    private final Bitmap source = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
    private final Bitmap mask = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);

    public MyScissorsTest() {
        source.eraseColor(Color.BLUE);
        for (int x = 0; x < 10; x++) {
            for (int y = 0; y < 10; y++) {
                mask.setPixel(x, y, Color.BLACK);
            }
        }
    }

    /**
     * Writes the bitmap as a lossless PNG in the test's temporary folder and returns the path for
     * Crop to read back.
     */
    private String write(Bitmap bitmap, String name) throws Exception {
        File file = new File(folder.getRoot(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    private static void assertCut(Bitmap cut) {
        // (2, 5) lies in the mask's opaque left half and must keep the source's blue. (17, 5) lies
        // in the transparent right half and must become transparent.
        assertEquals(Color.BLUE, cut.getPixel(2, 5));
        assertEquals(Color.TRANSPARENT, cut.getPixel(17, 5));
    }

    @Test
    public void cropByPathWritesTheMaskedSource() throws Exception {
        String output = new File(folder.getRoot(), "cut.png").getPath();
        String result = new MyScissors().Crop(write(source, "source.png"), write(mask, "mask.png"), output);
        // The result string is passed as the assertion message, so a failed crop shows its own
        // reason.
        assertTrue(result, result.startsWith("OK"));
        assertCut(BitmapFactory.decodeFile(output));
    }

    @Test
    public void cropByBitmapFillsOutputOrWritesFile() throws Exception {
        Bitmap output = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        // Options 0, 2 and 2 are passed with an output bitmap of the source's size, which the call
        // fills in place.
        assertTrue(new MyScissors().Crop(source, mask, output, 0, 2, 2).startsWith("OK"));
        assertCut(output);
        String path = new File(folder.getRoot(), "cut2.png").getPath();
        assertTrue(new MyScissors().Crop(source, mask, path).startsWith("OK"));
        assertCut(BitmapFactory.decodeFile(path));
    }

    @Test
    public void unreadableSourceGivesFailure() throws Exception {
        String result = new MyScissors().Crop("/nonexistent/source.png", write(mask, "mask.png"), new File(folder.getRoot(), "out.png").getPath());
        assertTrue(result, result.startsWith("Failed"));
    }
}
