/*
 * Wraps a native cropping library: each Crop overload passes a source and mask (file paths or
 * Bitmaps), an output (path or Bitmap) and integer options to one of five native methods and
 * returns that method's String unchanged. The library is loaded once, when the class initializes,
 * so it is in place before any native call. Only the path-based overload logs anything.
 */
package com.welmevan.scissorslib;

import android.graphics.Bitmap;
import android.util.Log;

public class MyScissors {
    static {
        // If the library cannot be found, this throws UnsatisfiedLinkError and the class fails to
        // initialize.
        System.loadLibrary("ScissorsLib");
    }

    public String Crop(String sourcePath, String maskPath, String outputPath) {
        // The output path is not logged, only the two inputs.
        Log.i("SCSTAN", "MyScissors->Crop Enter...source=" + sourcePath + " mask=" + maskPath);
        String result = this.cropLocal(sourcePath, maskPath, outputPath);
        Log.i("SCSTAN", "MyScissors->Crop Leave...result=" + result);
        return result;
    }

    // Uses the default options 0, 2, 2.
    public String Crop(Bitmap source, Bitmap mask, String outputPath) {
        return this.cropLocal2(source, mask, outputPath, 0, 2, 2);
    }

    public String Crop(Bitmap source, Bitmap mask, String outputPath, int option1, int option2, int option3) {
        return this.cropLocal2(source, mask, outputPath, option1, option2, option3);
    }

    /**
     * Adding a fourth option routes to cropLocal4 instead of cropLocal2.
     */
    public String Crop(Bitmap source, Bitmap mask, String outputPath, int option1, int option2, int option3, int option4) {
        return this.cropLocal4(source, mask, outputPath, option1, option2, option3, option4);
    }

    /**
     * Passing an output Bitmap instead of a path routes to cropLocal3.
     */
    public String Crop(Bitmap source, Bitmap mask, Bitmap output, int option1, int option2, int option3) {
        return this.cropLocal3(source, mask, output, option1, option2, option3);
    }

    public String Crop(Bitmap source, Bitmap mask, Bitmap output, int option1, int option2, int option3, int option4) {
        return this.cropLocal5(source, mask, output, option1, option2, option3, option4);
    }

    /**
     * These natives are public, so a caller can reach them directly and skip Crop's logging.
     */
    public native String cropLocal(String sourcePath, String maskPath, String outputPath);

    public native String cropLocal2(Bitmap source, Bitmap mask, String outputPath, int option1, int option2, int option3);

    public native String cropLocal3(Bitmap source, Bitmap mask, Bitmap output, int option1, int option2, int option3);

    public native String cropLocal4(Bitmap source, Bitmap mask, String outputPath, int option1, int option2, int option3, int option4);

    public native String cropLocal5(Bitmap source, Bitmap mask, Bitmap output, int option1, int option2, int option3, int option4);
}
