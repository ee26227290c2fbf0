/*
 * Stand-in for com.google.zxing.client.android.CaptureActivity (the ZXing camera QR scanner, not
 * served, and no camera here): a plain screen that says so; Back closes it.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("QR code scanning needs a camera, which this host does not have.");
        setContentView(text);
    }
}
