/*
 * Cycles an image view through a list of drawable names, one frame per second, driven by one
 * static tick shared by every instance. tickRunnable calls run() on each view in animatedViews and
 * then re-posts itself. run() shows the next frame and adds the view to that list. Attaching,
 * detaching, setImageResource and setImages reset the index and remove the view, so only run()
 * puts it back on the tick.
 */
package com.talvenix.weightlost.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.talvenix.weightlost.Program;
import com.talvenix.weightlost.helpers.ResourceUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.util.ArrayList;
import java.util.List;

public class AnimatedImageView extends AppCompatImageView implements Runnable {
    private static Handler handler;
    private static List<Runnable> animatedViews = new ArrayList<>();
    private static Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            for (Runnable r : animatedViews)
                r.run();
            // Re-posting itself keeps the tick going indefinitely once checkHandler has started
            // it.
            handler.postDelayed(tickRunnable, 1000L);
        }
    };

    private List<String> imageNames;
    private int imageIndex = 0;
    private boolean paused = false;
    private boolean useGlide = true;

    public AnimatedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        checkHandler();
    }

    /**
     * Runs only for the first constructed view, so the Handler binds to that thread's Looper, and
     * the first tick fires at once.
     */
    private static void checkHandler() {
        if (handler == null) {
            handler = new Handler();
            tickRunnable.run();
        }
    }

    /**
     * Resets frame position and pause state and takes the view off the shared tick; run() is the
     * only place that adds it back.
     */
    private void unregisterIfNeed() {
        imageIndex = 0;
        paused = false;
        animatedViews.remove(this);
    }

    private void setImageResImpl(int resId) {
        RequestBuilder<Drawable> builder = Glide.with(Program.getContext()).load(resId);
        // The frame currently shown becomes the placeholder, so the view is not blank while Glide
        // loads the next one.
        builder.dontAnimate();

        Drawable oldDraw = getDrawable();
        if (oldDraw != null)
            builder.placeholder(oldDraw);
        else
            builder.placeholder(android.R.color.transparent);
        builder.into(this);
    }

    public void disableGlide() {
        useGlide = false;
    }

    public void pauseAnimation() {
        paused = true;
    }

    public void resumeAnimation() {
        paused = false;
    }

    @Override
    protected void onAttachedToWindow() {
        unregisterIfNeed();
        super.onAttachedToWindow();
        if ((imageNames != null) && (!imageNames.isEmpty()))
            run();
    }

    @Override
    protected void onDetachedFromWindow() {
        unregisterIfNeed();
        super.onDetachedFromWindow();
    }

    @Override
    public void run() {
        if (imageNames == null)
            return;

        if (!paused) {
            // The index wraps by modulo: with 3 names, index 4 shows the name at position 1. A
            // paused view keeps its index and stays registered, so resuming continues from the
            // same frame.
            int resId = ResourceUtils.getDrawableIdOrDefault(imageNames.get(imageIndex % imageNames.size()));
            if (useGlide)
                setImageResImpl(resId);
            else
                super.setImageResource(resId);
            imageIndex++;
        }

        if (!animatedViews.contains(this))
            animatedViews.add(this);
    }

    @Override
    public void setImageResource(int resId) {
        unregisterIfNeed();
        imageNames = null;
        if (useGlide)
            setImageResImpl(resId);
        else
            super.setImageResource(resId);
    }

    public void setImages(List<String> names) {
        unregisterIfNeed();
        imageNames = names;
        run();
    }
}
