// Stand-in for AdMob's AdView (Play services are not available here): an empty banner placeholder that serves no ads.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }
}
