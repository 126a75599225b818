/*
 * Displays the text passed in the ERROR extra in a scrollable text view, then prints the stack
 * trace of a newly created exception.
 */
package com.ixverio.maker.creators.tube.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import com.ixverio.maker.creators.tube.R;

/**
 * This screen is used to display ERRORS.
 */
public class VZTestErrorActivity extends AppCompatActivity {
    public static final String ERROR = "ERROR";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_framework_error);
        TextView tv = (TextView) findViewById(R.id.error_text);
        tv.setMovementMethod(new ScrollingMovementMethod());
        // A missing extra gives null, which leaves the text view empty.
        String error = getIntent().getStringExtra(ERROR);
        tv.setText(error);
        // The exception is printed but never thrown, so the screen stays open.
        RuntimeException newRuntimeException = new NullPointerException(ERROR);
        newRuntimeException.printStackTrace();
    }
}
