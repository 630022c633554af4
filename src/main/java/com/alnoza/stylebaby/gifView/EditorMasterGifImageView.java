/*
 * Plays a Movie by posting one Runnable on the view's queue. Each run draws the frame at time,
 * shows it, advances time and posts itself again until the movie's length is reached, then calls
 * the stop listener. time is the shared playback position: setBytes and resetAnimation rewind it,
 * but startAnimation does not.
 */
package com.alnoza.stylebaby.gifView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Plays a GIF once per startAnimation: each frame is drawn into a bitmap, passed through
 * OnFrameAvailable and shown; at the end OnAnimationStop is told.
 */
public class EditorMasterGifImageView extends ImageView {
    /**
     * This is both the time step and the delay between posts, so a 120 ms GIF shows frames at 0,
     * 50 and 100 ms, then stops with time at 150.
     */
    private static final int FRAME_MS = 50;

    public interface OnFrameAvailable {
        Bitmap onFrameAvailable(Bitmap bitmap);
    }

    public interface OnAnimationStop {
        void onAnimationStop();
    }

    private Movie movie;
    private int time;
    private OnFrameAvailable onFrameAvailable;
    private OnAnimationStop onAnimationStop;

    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            // A zero duration becomes 1, so one frame at time 0 is drawn before the run stops.
            int duration = Math.max(movie.duration(), 1);
            movie.setTime(Math.min(time, duration - 1));
            Bitmap frame = Bitmap.createBitmap(movie.width(), movie.height(), Bitmap.Config.ARGB_8888);
            movie.draw(new Canvas(frame), 0, 0);
            setImageBitmap(onFrameAvailable != null ? onFrameAvailable.onFrameAvailable(frame) : frame);
            time += FRAME_MS;
            if (time < duration) {
                postDelayed(this, FRAME_MS);
            } else if (onAnimationStop != null) {
                onAnimationStop.onAnimationStop();
            }
        }
    };

    public EditorMasterGifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The GIF to play. Where Movie cannot decode it, its first frame is shown still. */
    public void setBytes(byte[] bytes) {
        movie = bytes != null ? Movie.decodeByteArray(bytes, 0, bytes.length) : null;
        time = 0;
        if (movie == null && bytes != null) {
            setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
        }
    }

    public void startAnimation() {
        // Drops any pending run so two chains never advance time at once. After a finished run,
        // call resetAnimation first, or only the last frame is shown again.
        removeCallbacks(nextFrame);
        if (movie != null) {
            post(nextFrame);
        }
    }

    public void resetAnimation() {
        removeCallbacks(nextFrame);
        time = 0;
    }

    public void setOnFrameAvailable(OnFrameAvailable onFrameAvailable) {
        this.onFrameAvailable = onFrameAvailable;
    }

    public void setOnAnimationStop(OnAnimationStop onAnimationStop) {
        this.onAnimationStop = onAnimationStop;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the chain so it does not keep posting for a detached view.
        removeCallbacks(nextFrame);
        super.onDetachedFromWindow();
    }
}
