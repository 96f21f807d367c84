// Stand-in for com.github.anastr.flattimelib.CountDownTimerView, which no registry serves here;
// written from the game's calls only. A circle whose blue arc shrinks with the time left.
package com.github.anastr.flattimelib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.github.anastr.flattimelib.intf.OnTimeFinish;

public class CountDownTimerView extends View {
    private static final int NEUTRAL = 0xFF9E9E9E, RUNNING = 0xFF1976D2, SUCCESS = 0xFF43A047, FAILURE = 0xFFE53935;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private OnTimeFinish onTimeFinish;
    private boolean running;
    private long total = 1, left = 1, end;
    private int color = NEUTRAL;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            left = Math.max(0, end - SystemClock.uptimeMillis());
            invalidate();
            if (left > 0) {
                handler.postDelayed(this, Math.min(left, 50));
            } else {
                running = false;
                if (onTimeFinish != null) {
                    onTimeFinish.onFinish();
                }
            }
        }
    };

    public CountDownTimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start(long millis) {
        stop();
        total = millis;
        end = SystemClock.uptimeMillis() + millis;
        running = true;
        color = RUNNING;
        tick.run();
    }

    public void stop() {
        handler.removeCallbacks(tick);
        running = false;
    }

    public void ready() {
        show(NEUTRAL);
    }

    public void success() {
        show(SUCCESS);
    }

    public void failure() {
        show(FAILURE);
    }

    private void show(int fullColor) {
        stop();
        total = left = 1;
        color = fullColor;
        invalidate();
    }

    public boolean isCountDownTimerRunning() {
        return running;
    }

    public void setOnTimeFinish(OnTimeFinish onTimeFinish) {
        this.onTimeFinish = onTimeFinish;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        oval.set(getWidth() / 2f - radius, getHeight() / 2f - radius, getWidth() / 2f + radius, getHeight() / 2f + radius);
        paint.setColor(0xFFE0E0E0);
        canvas.drawOval(oval, paint);
        paint.setColor(color);
        canvas.drawArc(oval, -90, 360f * left / total, true, paint);
    }
}
