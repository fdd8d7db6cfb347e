/*
 * Builds the view for one help page from an image resource, a title and a description. Tapping the
 * image opens it full screen in an ImageViewDialog, which is why activity and imageResId stay
 * package-visible for that click listener.
 */
package com.eltetia.oneshotfree.activity.help;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltetia.oneshotfree.R;

class HelpPage {

    Activity activity;
    int imageResId;
    private String title;
    private String description;

    HelpPage(Activity activity, int imageResId, String title, String description) {
        this.activity = activity;
        this.imageResId = imageResId;
        this.title = title;
        this.description = description;
    }

    public View createView(LayoutInflater layoutInflater, ViewGroup container) {
        // Inflated without attaching, because HelpPagerAdapter adds the view to the container
        // itself.
        View pageView = layoutInflater.inflate(R.layout.help_page, container, false);

        ImageView imageView = (ImageView) pageView.findViewById(R.id.help_page_image);
        imageView.setImageResource(imageResId);
        // Each page view gets its own listener that refers back to this page.
        imageView.setOnClickListener(new HelpPageImageClickListener(this));

        TextView titleTextView = (TextView) pageView.findViewById(R.id.help_page_title);
        titleTextView.setText(title);

        TextView descriptionTextView = (TextView) pageView.findViewById(R.id.help_page_description);
        descriptionTextView.setText(description);

        return pageView;
    }

}
