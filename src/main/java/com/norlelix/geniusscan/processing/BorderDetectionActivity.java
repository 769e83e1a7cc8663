package com.norlelix.geniusscan.processing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.activity.craconsulting.R;
import com.norlelix.geniusscan.enhance.ImageProcessingActivity;
import com.norlelix.geniusscan.model.Page;

/**
 * Shows the page just shot. On validation, hands the page, the module type, lpage and the
 * module's extras on to ImageProcessingActivity, then finishes.
 */
public class BorderDetectionActivity extends Activity {

    private Page page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setIcon(android.R.color.transparent);
        setContentView(R.layout.activity_border_detection);

        page = getIntent().getParcelableExtra(ImageProcessingActivity.EXTRA_PAGE);

        // Same naive downsampling as ImageProcessingActivity. decodeFile returns null if the
        // file cannot be decoded, which leaves the view empty.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 2;
        Bitmap bitmap = BitmapFactory.decodeFile(page.getOriginalImage().getAbsolutePath(this), options);
        ImageView imageView = (ImageView) findViewById(R.id.border_image);
        imageView.setImageBitmap(bitmap);

        Button valider = (Button) findViewById(R.id.border_valider);
        valider.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every extra received (page, Module_Type, lpage and the module's own) goes on.
                Intent i = new Intent(BorderDetectionActivity.this, ImageProcessingActivity.class);
                i.putExtras(getIntent());
                startActivity(i);
                finish();
            }
        });
    }
}
