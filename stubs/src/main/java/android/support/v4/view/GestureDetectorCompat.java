// Stand-in: compact-calendar-view 3.0.0 was built against the old support library, which no registry serves here; it
// only needs this class (its constructor and onTouchEvent), which hands on to androidx's GestureDetectorCompat (what a
// Jetifier would point it at; that class is final, so it is held rather than extended).
package android.support.v4.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class GestureDetectorCompat {

    private final androidx.core.view.GestureDetectorCompat detector;

    public GestureDetectorCompat(Context context, GestureDetector.OnGestureListener listener) {
        detector = new androidx.core.view.GestureDetectorCompat(context, listener);
    }

    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event);
    }
}
