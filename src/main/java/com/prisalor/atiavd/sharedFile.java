package com.prisalor.atiavd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** Receives text shared from another app and opens the browser, which loads the URL in it. */
public class sharedFile extends Activity {
    public static String url = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = getIntent().getStringExtra(Intent.EXTRA_TEXT);
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("browser_type", "open_browser");
        startActivity(intent);
        finish();
    }
}
