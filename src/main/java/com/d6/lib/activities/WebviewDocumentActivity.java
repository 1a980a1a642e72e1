/*
 * Shows a document inside a WebView, with the action bar in the app's configured color. It loads
 * one fixed document address through an online viewer page. A progress dialog is shown while the
 * page loads and is dismissed when progress reaches 100. The OK button and any options-menu item,
 * including the Up arrow, close the activity.
 */
package com.d6.lib.activities;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.models.Settings;

public class WebviewDocumentActivity extends AppCompatActivity {

    private Button okBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        Settings frameworkSetting = ((D6CommunicatorApplication) getApplication()).getApplicationSettings();
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(frameworkSetting.getColor())));
        getSupportActionBar().setTitle(getString(R.string.resources));
        // The Up arrow is handled by onOptionsItemSelected, which closes the activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        WebView webView = (WebView) findViewById(R.id.webView);
        // Passing true also clears cached files on disk, so the document is fetched again on each
        // open.
        webView.clearCache(true);

        webView.getSettings().setJavaScriptEnabled(true);
        getIntent().getStringExtra("DATA");

        String pdfURL = "https://docs.google.com/viewerng/viewer?url=http://downloads.example/downloads/resources/80_resource_5b4db0e274c41766919916.pdf";
        // A plain WebViewClient keeps link navigation inside this WebView.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            // At most one dialog exists at a time; null means none is showing, which lets a later
            // load create a new one.
            ProgressDialog progressDialog;

            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The null check means repeated updates below 100, such as 10, 40 and 70, share a
                // single dialog.
                if (newProgress < 100 && progressDialog == null) {
                    progressDialog = new ProgressDialog(WebviewDocumentActivity.this);
                    // The title feature must be requested before the dialog is shown, because
                    // requestFeature cannot be called once its content exists.
                    progressDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                    progressDialog.setMessage("Loading...");
                    progressDialog.show();
                }
                // Clearing the field at 100 allows a dialog to appear again when a new page starts
                // loading.
                if (newProgress == 100) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }
            }

            public void onPageFinished(WebView view, String url) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        });
        webView.loadUrl(pdfURL);
        okBtn = (Button) findViewById(R.id.button);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the home/Up item, finishes the activity; returning true marks
        // the item as handled.
        finish();
        return true;
    }
}
