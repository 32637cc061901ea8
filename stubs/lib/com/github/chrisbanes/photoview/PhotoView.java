// Stand-in for chrisbanes' PhotoView (not served by any registry): a plain ImageView that shows its
// image fitted to the view, without the pinch zoom of the real one.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    public PhotoView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
    }
}
