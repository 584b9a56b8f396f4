/*
 * Scans a barcode or QR code with the android.hardware.Camera API and returns its text to the
 * caller through setResult. The camera is opened in onResume and released in onPause. Preview
 * starts only once both the camera and the surface exist, with whichever arrives second calling
 * startPreview. Each preview frame goes through one shared MultiFormatReader that is limited to
 * the formats set in onCreate. The first successful decode closes the camera and finishes with
 * RESULT_OK. A missing camera shows a toast and finishes without setting a result.
 */
package com.ixtezo.pospal.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.ixtezo.pospal.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Scanner: decodes the camera's preview frames and returns the first text read under
 * "codedContent".
 */
public class CaptureActivity extends AppCompatActivity implements SurfaceHolder.Callback,
        Camera.PreviewCallback {

    private static final String DECODED_CONTENT_KEY = "codedContent";

    private SurfaceView surfaceView;
    private Camera camera;
    /**
     * Set by the SurfaceHolder callbacks, so onResume knows whether the surface already exists
     * when the camera opens.
     */
    private boolean hasSurface;
    private MultiFormatReader reader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        surfaceView = (SurfaceView) findViewById(R.id.capture_preview);
        surfaceView.getHolder().addCallback(this);

        List<BarcodeFormat> formats = new ArrayList<BarcodeFormat>();
        formats.add(BarcodeFormat.QR_CODE);
        formats.add(BarcodeFormat.CODE_128);
        formats.add(BarcodeFormat.CODE_39);
        formats.add(BarcodeFormat.CODE_93);
        formats.add(BarcodeFormat.CODABAR);
        formats.add(BarcodeFormat.EAN_13);
        formats.add(BarcodeFormat.EAN_8);
        formats.add(BarcodeFormat.UPC_A);
        formats.add(BarcodeFormat.UPC_E);
        formats.add(BarcodeFormat.ITF);
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        // Limiting POSSIBLE_FORMATS stops the reader from trying any format outside this list on
        // every frame.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        reader = new MultiFormatReader();
        reader.setHints(hints);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Camera.open throws a RuntimeException when it cannot connect to the camera, and
            // returns null when there is no back-facing camera. Both cases end in the toast below.
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            Toast.makeText(this, getText(R.string.capture_no_camera), Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        camera.setPreviewCallback(this);
        if (hasSurface) {
            startPreview(surfaceView.getHolder());
        }
    }

    @Override
    protected void onPause() {
        // Releasing the camera here lets other apps use it while this screen is in the background;
        // onResume opens it again.
        closeCamera();
        super.onPause();
    }

    private void startPreview(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            Log.e("ixtezo", "camera preview failed", e);
        }
    }

    private void closeCamera() {
        if (camera != null) {
            // The callback is cleared first so that no frame arrives for a camera that has been
            // released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        if (camera != null) {
            startPreview(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    /**
     * Decodes one NV21 frame from its Y plane; a frame without a code is skipped.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        int width;
        int height;
        // The frame's dimensions come from the camera's configured preview size, with the surface
        // view's size as a fallback.
        Camera.Size size = camera.getParameters().getPreviewSize();
        if (size != null) {
            width = size.width;
            height = size.height;
        } else {
            width = surfaceView.getWidth();
            height = surfaceView.getHeight();
        }
        // In NV21 the Y plane is the first width*height bytes, one luminance byte per pixel, so
        // the crop from (0,0) covers the whole frame. For example, a 640x480 preview reads the
        // first 307200 bytes.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
                0, 0, width, height, false);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        Result result;
        try {
            result = reader.decodeWithState(bitmap);
        } catch (ReaderException e) {
            return;
        } finally {
            // reset runs whether or not the decode succeeds, so this frame's state does not carry
            // into the next one.
            reader.reset();
        }
        // Closing the camera before finish stops further frames from calling back and being
        // decoded again.
        closeCamera();
        Intent intent = new Intent();
        intent.putExtra(DECODED_CONTENT_KEY, result.getText());
        setResult(RESULT_OK, intent);
        finish();
    }
}
