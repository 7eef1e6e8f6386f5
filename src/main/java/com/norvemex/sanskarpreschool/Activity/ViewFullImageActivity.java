/*
 * Shows one gallery photo full screen: after setting the action bar, it has Picasso load the URL
 * from the "GalleryImage" extra into the ImageView, but only when the "Image" extra equals
 * "Gallery"; otherwise the view stays empty. Back and any menu item, including the up arrow, close
 * the screen.
 */
package com.norvemex.sanskarpreschool.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.ImageView;

import com.norvemex.sanskarpreschool.R;
import com.squareup.picasso.Picasso;

public class ViewFullImageActivity extends AppCompatActivity {

    private ImageView ivVFIAImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_full_image);
        if(getSupportActionBar() != null) {
            getSupportActionBar().setTitle("School Gallery");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        initView();

        // The constant is on the left so that a missing "Image" extra yields false instead of a
        // NullPointerException.
        if ("Gallery".equals(getIntent().getStringExtra("Image"))) {
            Picasso.with(this)
                    .load(getIntent().getStringExtra("GalleryImage"))
                    .into(ivVFIAImage);
        }
    }

    private void initView() {

        ivVFIAImage = findViewById(R.id.iv_VFIA_image);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return true;
    }
}
