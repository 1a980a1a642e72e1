/*
 * Hosts a WebView that loads the URL given in the "url" argument and answers the page's file
 * inputs with an image chooser. onShowFileChooser keeps the WebView's callback, creates a photo
 * file when a camera app exists, and opens a chooser of gallery images plus that camera option.
 * onActivityResult then answers the kept callback with the picked or captured URI, or null, and
 * clears it. mCameraPhotoPath is the state shared between these two steps.
 */
package com.d6.lib.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.d6.lib.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CustomTabFragment extends Fragment {

    public final static String EXTRA_FROM_NOTIFICATION = "EXTRA_FROM_NOTIFICATION";
    private final static String TAG = CustomTabFragment.class.getSimpleName();
    /**
     * Request code that ties the chooser result back to the pending file callback.
     */
    public static final int INPUT_FILE_REQUEST_CODE = 1;
    /**
     * Location of the file the camera was asked to write, prefixed with "file:" so Uri.parse gives
     * a file URI in onActivityResult.
     */
    private String mCameraPhotoPath;
    /**
     * The WebView's pending file request; at most one is held at a time.
     */
    private ValueCallback<Uri[]> mFilePathCallback;
    private WebView mWebView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view;
        // If inflating the main layout throws any exception, the fallback layout is used instead.
        try {
            view = inflater.inflate(R.layout.fragment_custom, container, false);
        }catch (Exception e){
            view = inflater.inflate(R.layout.fragment_custom_lolipop, container, false);
        }

        mWebView = (WebView) view.findViewById(R.id.custom_webview);
        setUpWebViewDefaults(mWebView);

        // When the fragment is recreated, the WebView state is restored from the saved bundle.
        if (savedInstanceState != null) {
            mWebView.restoreState(savedInstanceState);
        }

        mWebView.setWebChromeClient(new WebChromeClient() {

            //Android 5.0+
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                // An earlier request still waiting is answered with null first, because the
                // WebView expects every file callback to get exactly one answer.
                if (mFilePathCallback != null) {
                    mFilePathCallback.onReceiveValue(null);
                }
                mFilePathCallback = filePathCallback;

                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera is offered only if some app can handle image capture.
                if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                    // Create the File where the photo should go
                    File photoFile = null;
                    try {
                        photoFile = createImageFile();
                        takePictureIntent.putExtra("PhotoPath", mCameraPhotoPath);
                    } catch (IOException ex) {
                        // Error occurred while creating the File
                        Log.e(TAG, "Unable to create Image File", ex);
                    }

                    // Continue only if the File was successfully created
                    if (photoFile != null) {
                        // For example "/sdcard/Pictures/JPEG_x.jpg" is stored as
                        // "file:/sdcard/Pictures/JPEG_x.jpg".
                        mCameraPhotoPath = "file:"+photoFile.getAbsolutePath();
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                Uri.fromFile(photoFile));
                    } else {
                        // Without a file to write to, the camera option is dropped and only the
                        // gallery chooser remains.
                        takePictureIntent = null;
                    }
                } else {
                    takePictureIntent = null;
                }

                // Picks any openable image through the content picker.
                Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
                contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
                contentSelectionIntent.setType("image/*");

                // The camera intent, when present, is added as an extra chooser entry; an empty
                // array leaves only the content picker.
                Intent[] intentArray;
                if(takePictureIntent != null) {
                    intentArray = new Intent[]{takePictureIntent};
                } else {
                    intentArray = new Intent[0];
                }

                Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
                chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

                startActivityForResult(chooserIntent, INPUT_FILE_REQUEST_CODE);

                // Returning true tells the WebView that this fragment will invoke the callback
                // later.
                return true;
            }
        });

        mWebView.loadUrl(getArguments().getString("url"));

        return view;
    }

    /**
     * Builds a name from "JPEG_", a yyyyMMdd_HHmmss timestamp and "_", and lets createTempFile add
     * a unique part and ".jpg", so two calls within one second still get separate files in the
     * public Pictures directory; an IOException goes to the caller.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        File imageFile = File.createTempFile(imageFileName, ".jpg", storageDir);
        return imageFile;
    }

    @SuppressLint({"JavascriptInterface", "setJavaScriptEnabled", "setDisplayZoomControls"})
    private void setUpWebViewDefaults(WebView webView) {
        // Enables DOM storage and JavaScript for the loaded page.
        WebSettings settings = webView.getSettings();

        // Enable Javascript
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);

        // Use WideViewport and Zoom out if there is no viewport defined
        settings.setUseWideViewPort(true);
        // Pages without a viewport are laid out wide and zoomed out to fit the screen.
        settings.setLoadWithOverviewMode(true);

        // Enable pinch to zoom without the zoom buttons
        settings.setBuiltInZoomControls(true);

        // Above API 11 the on-screen zoom buttons are hidden while pinch zoom stays on.
        if (Build.VERSION.SDK_INT > 11) {
            // Hide the zoom controls for HONEYCOMB+
            settings.setDisplayZoomControls(false);
        }
        // From KitKat on, remote WebView debugging follows the app's debuggable flag, so only
        // debuggable builds allow it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ) {
            boolean debuggable = (webView.getContext().getApplicationInfo().flags
                    & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            WebView.setWebContentsDebuggingEnabled(debuggable);
        }
        // A plain WebViewClient keeps link navigation inside this WebView.
        mWebView.setWebViewClient(new WebViewClient());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Handles only the chooser's request code while a callback is pending; every other result
        // goes to the superclass.
        if(requestCode==INPUT_FILE_REQUEST_CODE && mFilePathCallback != null) {
            //Answer from your chooser activity
            //Continuation of onShowFileChooser in the WebChromeClient

            Uri[] results = null;
            // Check that the response is a good one
            if(resultCode==Activity.RESULT_OK) {
                //if there is not data, then we may have taken a photo
                if(intent == null) {
                    // No result intent means the camera was used, so the saved photo path is
                    // returned.
                    if(mCameraPhotoPath != null) {
                        results = new Uri[]{Uri.parse(mCameraPhotoPath)};
                    }
                } else {
                    // A picked content URI wins; if the intent has no data, the camera path is
                    // used instead.
                    String dataString = intent.getDataString();
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    } else if (mCameraPhotoPath != null) {
                        results = new Uri[]{Uri.parse(mCameraPhotoPath)};
                    }
                }
            }
            // results stays null on cancel or when nothing was found; the callback is answered
            // once and then dropped.
            mFilePathCallback.onReceiveValue(results);
            mFilePathCallback = null;
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

}
