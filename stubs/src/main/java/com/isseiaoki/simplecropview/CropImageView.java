// Stand-in for the SimpleCropView library (com.isseiaoki.simplecropview), which no registry serves here.
// Written from the app's call sites only: an ImageView that loads an image from a Uri, rotates it,
// crops the centred frame of the set ratio (a square by default), and saves a bitmap to a Uri.
// It draws no crop frame and takes no touch input.
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.isseiaoki.simplecropview.callback.CropCallback;
import com.isseiaoki.simplecropview.callback.LoadCallback;
import com.isseiaoki.simplecropview.callback.SaveCallback;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageView extends ImageView {

    public enum CropMode {
        SQUARE
    }

    /**
     * Only ROTATE_M90D exists here, while SimpleCropView's RotateDegrees also has clockwise and
     * half-turn values such as ROTATE_90D and ROTATE_180D.
     */
    public enum RotateDegrees {
        ROTATE_M90D(-90);

        private final int degrees;

        RotateDegrees(int degrees) {
            this.degrees = degrees;
        }
    }

    /** Loaded images are scaled down by powers of two until their longer side is at most this. */
    private static final int MAX_LOAD_SIZE = 2048;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The loaded image, turned as shown. */
    private Bitmap bitmap;
    private int ratioX = 1;
    private int ratioY = 1;
    private int outputMaxWidth;
    private int outputMaxHeight;
    private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;
    private int compressQuality = 100;

    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** SQUARE, the only mode, crops a 1:1 frame. */
    public void setCropMode(CropMode mode) {
        ratioX = 1;
        ratioY = 1;
    }

    public void setCustomRatio(int ratioX, int ratioY) {
        this.ratioX = ratioX;
        this.ratioY = ratioY;
    }

    /** The cropped image is scaled down, keeping its ratio, to fit within this size. */
    public void setOutputMaxSize(int maxWidth, int maxHeight) {
        this.outputMaxWidth = maxWidth;
        this.outputMaxHeight = maxHeight;
    }

    public void setCompressFormat(Bitmap.CompressFormat format) {
        this.compressFormat = format;
    }

    public void setCompressQuality(int quality) {
        this.compressQuality = quality;
    }

    public void rotateImage(RotateDegrees degrees) {
        if (bitmap == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees.degrees);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        setImageBitmap(bitmap);
    }

    public LoadRequest load(Uri uri) {
        return new LoadRequest(uri);
    }

    /** Crops the image that load() showed (the source is that same image), as turned since. */
    public CropRequest crop(Uri source) {
        // The source Uri is ignored, and the crop is cut from the shown bitmap, which load() may
        // have scaled down; SimpleCropView instead reads the image to crop from that Uri.
        return new CropRequest();
    }

    public SaveRequest save(Bitmap image) {
        return new SaveRequest(image);
    }

    public class LoadRequest {
        private final Uri uri;

        LoadRequest(Uri uri) {
            this.uri = uri;
        }

        public void execute(final LoadCallback callback) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        final Bitmap loaded = decode(uri);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                bitmap = loaded;
                                setImageBitmap(loaded);
                                callback.onSuccess();
                            }
                        });
                    } catch (final Exception e) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(e);
                            }
                        });
                    }
                }
            }).start();
        }
    }

    public class CropRequest {

        public void execute(final CropCallback callback) {
            final Bitmap source = bitmap;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (source == null) {
                            throw new IllegalStateException("No image loaded");
                        }
                        final Bitmap cropped = cropCentre(source);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(cropped);
                            }
                        });
                    } catch (final Exception e) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(e);
                            }
                        });
                    }
                }
            }).start();
        }
    }

    public class SaveRequest {
        private final Bitmap image;

        SaveRequest(Bitmap image) {
            this.image = image;
        }

        /** Writes the image to the Uri in the set format and quality. */
        public void execute(final Uri uri, final SaveCallback callback) {
            final Bitmap.CompressFormat format = compressFormat;
            final int quality = compressQuality;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        OutputStream out = getContext().getContentResolver().openOutputStream(uri);
                        if (out == null) {
                            throw new IOException("Cannot write to " + uri);
                        }
                        try {
                            if (!image.compress(format, quality, out)) {
                                throw new IOException("Cannot compress the image");
                            }
                        } finally {
                            out.close();
                        }
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(uri);
                            }
                        });
                    } catch (final Exception e) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(e);
                            }
                        });
                    }
                }
            }).start();
        }
    }

    private Bitmap decode(Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        readBitmap(uri, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_LOAD_SIZE) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap decoded = readBitmap(uri, options);
        if (decoded == null) {
            throw new IOException("Cannot decode " + uri);
        }
        return decoded;
    }

    private Bitmap readBitmap(Uri uri, BitmapFactory.Options options) throws IOException {
        InputStream in = getContext().getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("Cannot read " + uri);
        }
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    /** The largest centred frame of ratioX:ratioY, scaled down to the output maximum. */
    private Bitmap cropCentre(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        int frameWidth = width;
        int frameHeight = width * ratioY / ratioX;
        if (frameHeight > height) {
            frameHeight = height;
            frameWidth = height * ratioX / ratioY;
        }
        Bitmap cropped = Bitmap.createBitmap(source, (width - frameWidth) / 2, (height - frameHeight) / 2,
                frameWidth, frameHeight);
        if (outputMaxWidth > 0 && outputMaxHeight > 0
                && (frameWidth > outputMaxWidth || frameHeight > outputMaxHeight)) {
            float scale = Math.min((float) outputMaxWidth / frameWidth, (float) outputMaxHeight / frameHeight);
            cropped = Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(frameWidth * scale)),
                    Math.max(1, Math.round(frameHeight * scale)), true);
        }
        return cropped;
    }
}
