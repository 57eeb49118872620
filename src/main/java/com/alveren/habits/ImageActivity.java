package com.alveren.habits;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.alveren.habits.virtualcoach.Section;

/**
 * Shows a coach message image full screen: the local drawable of that name if there is one, else
 * the image at BASE_IMAGE_URL + name. A tap closes it.
 */
public class ImageActivity extends HabitsParentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);
        String image = getIntent().getStringExtra("image");
        ImageView ivImage = (ImageView) findViewById(R.id.ivImage);
        Utils.loadImage(this, Utils.getResourceIdFromName(this, image), ivImage, Section.BASE_IMAGE_URL + image,
                R.drawable.ic_refresh_green_24dp);
        ivImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
