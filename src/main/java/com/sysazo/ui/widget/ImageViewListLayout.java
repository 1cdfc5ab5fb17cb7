/*
 * A LinearLayout that shows a list of drawable resources as icons; setIconViews clears the old
 * children and adds one ImageView per resource.
 */
package com.sysazo.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

public class ImageViewListLayout extends LinearLayout {
    private ImageView[] iconViews;

    public ImageViewListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Starts with seven empty slots, which the first setIconViews call replaces with an array
        // sized to the list.
        if (iconViews == null) {
            iconViews = new ImageView[7];
        }
    }

    private LayoutParams createLayoutParams(int width, int height) {
        LayoutParams layoutParams = new LayoutParams(width, height);
        // Margins are in pixels, two on each side.
        layoutParams.setMargins(2, 2, 2, 2);
        return layoutParams;
    }

    public void setIconViews(List<Integer> iconResources) {
        removeAllViews();
        // An empty list leaves the layout with no children.
        iconViews = new ImageView[iconResources.size()];
        for (int i = 0; i < iconResources.size(); i++) {
            iconViews[i] = new ImageView(getContext());
            addView(iconViews[i], createLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            // Set as the background, so under WRAP_CONTENT each icon takes the drawable's
            // intrinsic size.
            iconViews[i].setBackgroundResource(iconResources.get(i));
        }
    }
}
