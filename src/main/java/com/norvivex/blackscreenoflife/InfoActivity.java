/*
 * Shows the info layout and starts ImageDownloadTask with the URL from the infoImageUrl string
 * resource, passing it the layout's image view to fill.
 */
package com.norvivex.blackscreenoflife;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Info screen: a text and an image loaded from the URL setting infoImageUrl.
 */
public class InfoActivity extends Activity {

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context is what lets Calligraphy apply the default font to the views
        // this activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        ImageView imageView = (ImageView) findViewById(R.id.imageViewInfo);
        // ImageDownloadTask reads its parameters as a String array.
        new ImageDownloadTask(this, imageView).execute(new String[]{getString(R.string.infoImageUrl)});
    }
}
