/*
 * Decodes images for the universal image loader, sending SVG and AVIF sources to their own
 * decoders and every other source to BaseImageDecoder. decode picks the route from the extension
 * of the URI path, opens the stream through the base class, and closes it after decodeSvg or
 * decodeAvif returns. An exception on these routes is logged, and the image then goes to base
 * decoding. A null from a format decoder is returned as it is.
 */
package app.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.PictureDrawable;
import android.net.Uri;

import com.caverock.androidsvg.RenderOptions;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.decode.ImageDecodingInfo;
import com.nostra13.universalimageloader.utils.IoUtils;

import app.imageutil.StreamCopier;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import org.aomedia.avif.android.AvifDecoder;

/**
 * Chooses a decoder by file extension: SVG and AVIF get their own decoding, and everything else
 * goes to BaseImageDecoder.
 */
public class SvgAvifImageDecoder extends BaseImageDecoder {

    public SvgAvifImageDecoder(boolean loggingEnabled) {
        super(loggingEnabled);
    }

    @Override
    public Bitmap decode(ImageDecodingInfo imageDecodingInfo) throws IOException {
        try {
            String fileName = imageDecodingInfo.getImageUri();
            String path = Uri.parse(fileName).getPath();
            String fileExtension = path == null ? null : path.substring(path.lastIndexOf('.') + 1);

            String svg = "svg";
            String avif = "avif";

            if (svg.equalsIgnoreCase(fileExtension)) {
                InputStream imageStream = getImageStream(imageDecodingInfo);
                try {
                    return decodeSvg(imageStream);
                } finally {
                    // The stream is closed even when decoding throws. That exception then reaches
                    // the catch below, and the base decoder opens the image again.
                    IoUtils.closeSilently(imageStream);
                }
            } else if (avif.equalsIgnoreCase(fileExtension)) {
                InputStream imageStream = getImageStream(imageDecodingInfo);
                try {
                    return decodeAvif(imageStream);
                } finally {
                    IoUtils.closeSilently(imageStream);
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        // Reached for any other extension, for a null path, or after an exception above.
        return super.decode(imageDecodingInfo);
    }

    public final Bitmap decodeAvif(InputStream imageStream) {
        try {

            final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

            StreamCopier.copyStream(imageStream, buffer, null, 32 * 1024);

            byte[] bytes = buffer.toByteArray();

            ByteBuffer byteBuffer = ByteBuffer.allocateDirect(bytes.length);
            byteBuffer.put(bytes);
            // put leaves the position at the end of the data, so rewind moves it back to 0 and the
            // decoder sees every byte.
            byteBuffer.rewind();

            AvifDecoder decoder = AvifDecoder.create(byteBuffer);
            if (decoder != null) {
                try {
                    int width = decoder.getWidth();
                    int height = decoder.getHeight();

                    // RGB_565 uses two bytes per pixel and keeps no alpha channel. The first frame
                    // is decoded straight into this bitmap.
                    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                    int frameCount = decoder.getFrameCount();
                    if (frameCount > 0) {
                        int nextFrameResult = decoder.nextFrame(bitmap);
                        // Only a result of 0 hands back the bitmap. Any other result, or a frame
                        // count of 0, ends in null.
                        if (nextFrameResult == 0) {
                            return bitmap;
                        }
                    }
                }
                finally {
                    // Once the decoder exists, it is released on every path, including the
                    // successful return.
                    decoder.release();
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    public final Bitmap decodeSvg(InputStream imageStream) {
        Bitmap bitmap = null;
        try {
            SVG svg = SVG.getFromInputStream(imageStream);
            PictureDrawable drawable = new PictureDrawable(svg.renderToPicture());
            // The bitmap takes the picture's intrinsic size, so the SVG is drawn at its own
            // dimensions and not at the size of the target view.
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            RenderOptions renderOptions = new RenderOptions();
            if (!renderOptions.hasViewPort()) {
                float width = (float) canvas.getWidth();
                float height = (float) canvas.getHeight();
                // Setting the viewport to the full canvas scales the SVG to fill the bitmap.
                renderOptions.viewPort(0.0F, 0.0F, width, height);
            }
            svg.renderToCanvas(canvas, renderOptions);
        } catch (SVGParseException exception) {
            exception.printStackTrace();
        }
        return bitmap;
    }

}
