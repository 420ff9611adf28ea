/*
 * Video view that consumes every touch and, on each finger press, asks the activity to hide the
 * video.
 */
package com.lansaria.ttf2;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.VideoView;

class TTF2VideoView extends VideoView {

    public TTF2VideoView(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            TapTheFrog2Activity.stopVideo();
        }
        return true;
    }

}
