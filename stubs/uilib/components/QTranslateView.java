// Stand-in for the host's scan-line view that slides across its parent while scanning.
package uilib.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

public class QTranslateView extends ImageView {
    public QTranslateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startTranslateAnimation() {
        TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        anim.setDuration(1500L);
        anim.setRepeatCount(Animation.INFINITE);
        startAnimation(anim);
    }

    public void stopTranslateAnimation() {
        clearAnimation();
    }
}
