package app.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.PictureDrawable;
import android.net.Uri;

import com.caverock.androidsvg.RenderOptions;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGAndroidRenderer;
import com.caverock.androidsvg.SVGParseException;

import bytes.ByteCollector;
import decode.BaseDecoder;
import decode.DecodeRequest;
import fileutil.FileNames;
import fileutil.StreamCopier;

import java.io.InputStream;
import java.nio.ByteBuffer;

import org.aomedia.avif.android.AvifDecoder;

/**
 * Chooses a decoder by file extension: SVG and AVIF get their own decoding, and everything else
 * goes to BaseDecoder.
 */
public class SvgAvifImageDecoder extends BaseDecoder {

    public SvgAvifImageDecoder(boolean loggingEnabled) {
        super(loggingEnabled);
    }

    @Override
    public Bitmap decode(DecodeRequest imageDecodingInfo) {
        try {
            String fileName = imageDecodingInfo.uri;
            // The extension is read from the URI path, so query strings and fragments do not
            // affect the match.
            String fileExtension = FileNames.getExtension(Uri.parse(fileName).getPath());

            String svg = "svg";
            String avif = "avif";

            if (svg.equalsIgnoreCase(fileExtension)) {
                return decodeSvg(openStream(imageDecodingInfo));
            } else if (avif.equalsIgnoreCase(fileExtension)) {
                return decodeAvif(openStream(imageDecodingInfo));
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return super.decode(imageDecodingInfo);
    }

    public final Bitmap decodeAvif(InputStream imageStream) {
        try {

            final ByteCollector buffer = new ByteCollector();

            StreamCopier.copy(imageStream, buffer);

            byte[] bytes = buffer.toByteArray();

            // The AVIF decoder is handed a direct ByteBuffer, so the whole file is read into
            // memory first and then copied.
            ByteBuffer byteBuffer = ByteBuffer.allocateDirect(bytes.length);
            byteBuffer.put(bytes);
            // The buffer is rewound so the decoder reads from position 0 rather than from the end
            // left by put.
            byteBuffer.rewind();

            AvifDecoder decoder = AvifDecoder.create(byteBuffer);
            if (decoder != null) {
                try {
                    int width = decoder.getWidth();
                    int height = decoder.getHeight();

                    // RGB_565 has no alpha channel, so transparent areas cannot be kept. Only the
                    // first frame is decoded.
                    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                    int frameCount = decoder.getFrameCount();
                    if (frameCount > 0) {
                        int nextFrameResult = decoder.nextFrame(bitmap);
                        if (nextFrameResult == 0) {
                            return bitmap;
                        }
                    }
                }
                finally {
                    // The decoder is released on every path, including an early return or a failed
                    // frame.
                    decoder.release();
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        // Null means no decodable frame or an error.
        return null;
    }

    public final Bitmap decodeSvg(InputStream imageStream) {
        Bitmap bitmap = null;
        try {
            SVG svg = SVG.getFromInputStream(imageStream);
            // The picture gives the intrinsic size. A document with no usable size can make
            // createBitmap throw, and that is not caught here.
            PictureDrawable drawable = new PictureDrawable(svg.renderToPicture());
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            RenderOptions renderOptions = new RenderOptions();
            // A fresh RenderOptions never has a viewport, so the SVG is always scaled to the full
            // bitmap.
            if (!renderOptions.hasViewPort()) {
                float width = (float) canvas.getWidth();
                float height = (float) canvas.getHeight();
                renderOptions.viewPort(0.0F, 0.0F, width, height);
            }
            // Rendered at 96 DPI.
            SVGAndroidRenderer renderer = new SVGAndroidRenderer(canvas, 96.0F);
            renderer.renderDocument(svg, renderOptions);
        } catch (SVGParseException exception) {
            exception.printStackTrace();
        }
        return bitmap;
    }

}
