package com.miratix.speakportuguesefree;

import android.app.Activity;
import android.os.Bundle;

/**
 * Info screen: shows how to use the app.
 */
public class Info extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This layout shows R.string.infoText, which the tests look for.
        setContentView(R.layout.info);
    }
}
