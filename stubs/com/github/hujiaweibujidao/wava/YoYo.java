// Stand-in for com.github.hujiaweibujidao.wava.YoYo, which no registry serves here: the calls the
// app makes, handed on to the served com.daimajia.androidanimations YoYo.
package com.github.hujiaweibujidao.wava;

import android.animation.Animator;
import android.view.View;
import android.view.animation.Interpolator;

public class YoYo {
    private final com.daimajia.androidanimations.library.YoYo.AnimationComposer composer;

    private YoYo(Techniques technique) {
        composer = com.daimajia.androidanimations.library.YoYo.with(technique.technique);
    }

    public static YoYo with(Techniques technique) {
        return new YoYo(technique);
    }

    public YoYo duration(long duration) {
        composer.duration(duration);
        return this;
    }

    public YoYo interpolate(Interpolator interpolator) {
        composer.interpolate(interpolator);
        return this;
    }

    public YoYo listen(Animator.AnimatorListener listener) {
        composer.withListener(listener);
        return this;
    }

    public void playOn(View target) {
        composer.playOn(target);
    }
}
