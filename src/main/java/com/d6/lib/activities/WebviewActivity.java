package com.d6.lib.activities;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.models.Settings;
import com.d6.lib.R;

/**
 * Shows the "DATA" extra in a web view: a link is opened, any other text (such as the message a
 * failed automatic registration returns) is shown as HTML. The button closes the screen.
 */
public class WebviewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        Settings settings = ((D6CommunicatorApplication) getApplication()).getApplicationSettings();
        if (getSupportActionBar() != null && settings != null && settings.getColor() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(settings.getColor())));
        }

        WebView webView = (WebView) findViewById(R.id.webView);
        String data = getIntent().getStringExtra("DATA");
        if (data == null) {
            data = "";
        }
        if (data.startsWith("http://") || data.startsWith("https://")) {
            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadUrl(data);
        } else {
            webView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
        }

        findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
