/*
 * A RelativeLayout base that BaseAdView extends, adding only a Context constructor.
 */
package com.prilatec.sdk;

import android.content.Context;
import android.widget.RelativeLayout;

public class BaseAdLayout extends RelativeLayout {
    public BaseAdLayout(Context context) {
        super(context);
    }
}
