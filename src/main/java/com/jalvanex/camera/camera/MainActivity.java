package com.jalvanex.camera.camera;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.jalvanex.camera.R;

/**
 * The launcher screen.
 */
public class MainActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }
}
