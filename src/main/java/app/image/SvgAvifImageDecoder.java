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

import java.io.IOException;
import java.io.InputStream;

/**
 * Chooses a decoder by file extension: SVG gets its own decoding, and everything else, AVIF
 * included (decoded by the platform from Android 12), goes to BaseImageDecoder.
 */
public class SvgAvifImageDecoder extends BaseImageDecoder {

    public SvgAvifImageDecoder(boolean loggingEnabled) {
        super(loggingEnabled);
    }

    @Override
    public Bitmap decode(ImageDecodingInfo imageDecodingInfo) throws IOException {
        try {
            String fileName = imageDecodingInfo.getImageUri();
            // The extension is read from the URI path, so query strings and fragments do not
            // affect the match.
            String path = Uri.parse(fileName).getPath();
            String fileExtension = path == null ? null : path.substring(path.lastIndexOf('.') + 1);

            String svg = "svg";

            if (svg.equalsIgnoreCase(fileExtension)) {
                return decodeSvg(getImageStream(imageDecodingInfo));
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return super.decode(imageDecodingInfo);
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
            svg.renderToCanvas(canvas, renderOptions);
        } catch (SVGParseException exception) {
            exception.printStackTrace();
        }
        return bitmap;
    }

}
