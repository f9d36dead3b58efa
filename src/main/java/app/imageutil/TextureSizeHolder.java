package app.imageutil;

import android.opengl.GLES10;

import com.nostra13.universalimageloader.core.assist.ImageSize;

public final class TextureSizeHolder {

    // Maximum texture size of the device, at least 2048 px in each direction
    public static ImageSize cache;

    static {
        // The query needs a current GL context; without one the array stays 0 and the 2048 floor
        // applies.
        final int[] maxTextureSizes = new int[1];
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxTextureSizes, 0);
        final int maxTextureSize = Math.max(maxTextureSizes[0], 2048);
        cache = new ImageSize(maxTextureSize, maxTextureSize);
    }

}
