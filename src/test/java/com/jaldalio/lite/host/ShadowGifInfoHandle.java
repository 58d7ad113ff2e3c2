package com.jaldalio.lite.host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;

import pl.droidsonroids.gif.GifError;
import pl.droidsonroids.gif.GifIOException;

/**
 * The phone's native GIF decoder (libpl_droidsonroids_gif.so), which this host lacks: without it the library's class
 * fails to load and every GifImageView.setImageResource throws. Here no native library is loaded and every source
 * reads as "not a GIF" (the app's resources and the server's images are PNGs), which is what the decoder reports for
 * them on a phone; GifImageView then shows the image as a plain ImageView does.
 */
@Implements(className = "pl.droidsonroids.gif.GifInfoHandle", isInAndroidSdk = false)
public class ShadowGifInfoHandle {

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static long openNativeFileDescriptor(int fd, long offset) throws GifIOException {
        throw notGif();
    }

    @Implementation
    protected static long openByteArray(byte[] bytes) throws GifIOException {
        throw notGif();
    }

    @Implementation
    protected static long openDirectByteBuffer(ByteBuffer buffer) throws GifIOException {
        throw notGif();
    }

    @Implementation
    protected static long openStream(InputStream stream) throws GifIOException {
        throw notGif();
    }

    @Implementation
    protected static long openFile(String path) throws GifIOException {
        throw notGif();
    }

    private static GifIOException notGif() {
        try {
            Method fromCode = GifIOException.class.getDeclaredMethod("fromCode", int.class);
            fromCode.setAccessible(true);
            return (GifIOException) fromCode.invoke(null, GifError.NOT_GIF_FILE.getErrorCode());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
