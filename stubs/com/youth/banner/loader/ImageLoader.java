// Stand-in for the youth Banner's ImageLoader (not served by any registry): the app says how an image path fills an ImageView.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
