/*
 * Builds an ad overlay view whose layout depends on the ad's layout type, and plays the ad's audio
 * file from external storage through a MediaPlayer created on first use. The constructor resolves
 * the audio path, records whether the file exists, then builds either a compact layout (type 2) or
 * a full layout (type 1). Every control gets the same click listener instance and a distinct
 * integer tag. Playback state lives in playState, which startPlayback, pausePlayback,
 * releasePlayer and the completion listener set to 1, 2, 0 and 3. With autoDismiss set, the
 * constructor posts a task that restarts the frame animation after five seconds.
 */
package com.xiaomi.wv.appdetail;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.xiaomi.wv.MDActivity;
import com.xiaomi.wv.cache.BitmapCache;
import com.xiaomi.wv.download2.AdInfo;
import com.xiaomi.wv.download2.AdStatusReporter;
import com.xiaomi.wv.download2.Constants;
import com.xiaomi.wv.download2.ProgressListener;

import java.io.File;

public class MediaOverlayView extends FrameLayout
{
    /**
     * Integer tags put on the clickable views so the shared MediaOverlayClickListener can tell
     * them apart; updatePlayIcon switches the play button between tagPlay and tagPause.
     */
    private final int tagClose = 0;

    private final int tagDownload = 1;

    private final int tagShare = 2;

    private final int tagPlay = 3;

    private final int tagPause = 4;

    private ImageView playButton = null;

    private FrameLayout container;

    /**
     * Playback state: 0 initially and after releasePlayer, 1 after a successful start, 2 after
     * pausePlayback, 3 when a non-looping clip completes.
     */
    int playState;

    /**
     * Set only through checkFileExists in the constructor and never reset to false; playback,
     * resuming and pausing are all skipped while it is false.
     */
    boolean fileExists = false;

    /**
     * Full path of the ad's audio file, built from external storage, ROOT_DIR, the ad id and
     * audioFileName.
     */
    private String filePath = "";

    private ProgressListener listener;

    private int alpha = 255;

    private boolean autoDismiss;

    MediaPlayer player;

    AdInfo info;

    Context context;

    Handler handler;

    boolean landscape;

    AnimationDrawable animation = null;

    private ImageView imageView;

    private Drawable iconDrawable = null;

    /**
     * Directory holding the button images that the layout code loads by file name, such as
     * close.dat, through BitmapCache.
     */
    private String dirPath = Environment.getExternalStorageDirectory()+"/"+Constants.ROOT_DIR+""+Constants.resourceDirName+"/";

    /**
     * Default padding and bottom margin; buildFullLayout replaces both with density-scaled values,
     * while buildCompactLayout uses the padding of 2 as is.
     */
    private int padding = 2;

    private int bottomMargin = 59;

    /**
     * All fields are assigned before buildLayout because the builders read info, alpha,
     * iconDrawable and fileExists. iconDrawable must be non-null for layout types 1 and 2, since
     * both builders call setAlpha on it, and handler must be non-null when autoDismiss is set.
     */
    public MediaOverlayView(Context context, AdInfo info, Handler handler, ProgressListener listener, AnimationDrawable animation, int alpha, boolean landscape, boolean autoDismiss, Drawable iconDrawable)
    {
        super(context);
        setBackgroundColor(Color.TRANSPARENT);
        this.context = context;
        this.autoDismiss = autoDismiss;
        this.handler = handler;
        this.alpha = alpha;
        this.landscape = landscape;
        this.listener = listener;
        this.iconDrawable = iconDrawable;
        this.info = info;
        this.filePath = (Environment.getExternalStorageDirectory() + "/" + Constants.ROOT_DIR + info.id + "/" + info.audioFileName + "");
        this.imageView = new ImageView(context);
        this.animation = animation;
        checkFileExists();
        buildLayout();
        // With autoDismiss set, AnimationStarter restarts the stored animation on the handler's
        // thread after 5000 ms.
        if (this.autoDismiss)
            handler.postDelayed(new AnimationStarter(this), 5000L);
    }

    /**
     * Creates the player, sets its source, prepares it and attaches the completion listener only
     * when none exists; later calls just resume the existing player. prepare() is synchronous, so
     * a slow or missing file blocks or throws here.
     */
    private void startPlayback(String path)
    {
        try
        {
            if (this.player == null)
            {
                this.player = new MediaPlayer();
                this.player.setDataSource(path);
                this.player.prepare();
                this.player.setOnCompletionListener(new PlaybackCompletionListener(this));
            }
            this.player.start();
            // Reached only when start() did not throw, so state 1 always means the player was
            // actually started.
            this.playState = 1;
            return;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // A player that failed to prepare is dropped, so the next attempt builds a new one.
            releasePlayer();
        }
    }

    /**
     * Picks the builder from info.layoutType: 2 gives the compact layout, 1 the full one. Any
     * other value adds no children and leaves playButton null, so onPlayClicked would then fail on
     * getTag.
     */
    public void buildLayout()
    {
        if (this.info.layoutType == 2)
            buildCompactLayout();
        else if (this.info.layoutType == 1)
            buildFullLayout();
    }

    /**
     * Forwards the event code unchanged to the ProgressListener given to the constructor.
     */
    public void dispatchEvent(int event)
    {
        listener.onFinished(event);
    }

    /**
     * Stores the drawable, stops it first if it is already running so that start() restarts it,
     * clears the foreground image so the background animation shows, and reapplies the current
     * alpha. The drawable must be non-null because start() is called on it unconditionally.
     */
    public void setAnimation(AnimationDrawable drawable)
    {
        this.animation = drawable;
        if ((this.animation != null) && (this.animation.isRunning()))
            this.animation.stop();
        this.imageView.setImageDrawable(null);
        applyAlpha(this.alpha);
        this.imageView.setBackgroundDrawable(this.animation);
        this.animation.start();
    }

    /**
     * Hides the view at once and lets a DelayedShowTimer show it after 3000 ms; the 1000 ms tick
     * interval changes nothing because onTick is empty.
     */
    public void fadeInAfterDelay(View view)
    {
        view.setVisibility(View.GONE);
        new DelayedShowTimer(this, 3000L, 1000L, view).start();
    }

    /**
     * For layout type 1, true shows voice1.dat and tags the button tagPlay, false shows voice2.dat
     * and tags it tagPause; type 2 applies the same tags. Any other type changes nothing. Because
     * onPlayClicked acts only on tagPlay, this tag decides whether the next play click does
     * anything.
     */
    public void updatePlayIcon(boolean playing)
    {
        if (this.info.layoutType == 1)
        {
            if (playing)
            {
                this.playButton.setImageDrawable(BitmapCache.loadDrawable(this.context, this.dirPath+"voice1.dat"));
                this.playButton.setTag(tagPlay);
            }
            else
            {
                this.playButton.setImageDrawable(BitmapCache.loadDrawable(this.context, this.dirPath+"voice2.dat"));
                this.playButton.setTag(tagPause);
            }
        }
        else if (this.info.layoutType == 2)
        {
            if (playing)
            {
                this.playButton.setImageDrawable(BitmapCache.loadDrawable(this.context, this.dirPath+""));
                this.playButton.setTag(tagPlay);
            }
            else
            {
                this.playButton.setImageDrawable(BitmapCache.loadDrawable(this.context, this.dirPath+""));
                this.playButton.setTag(tagPause);
            }
        }
    }

    /**
     * Stacks the icon, padded inside a coloured strip, above a centred row holding the play button
     * and a close button that appears only after the fade-in delay.
     */
    public void buildCompactLayout()
    {
        MediaOverlayClickListener mediaoverlayclicklistener = new MediaOverlayClickListener(this);
        this.container = new FrameLayout(this.context);
        addView(this.container);
        LinearLayout linearlayout = new LinearLayout(this.context);
        linearlayout.setOrientation(LinearLayout.VERTICAL);
        linearlayout.setGravity(Gravity.CENTER);
        this.container.addView(linearlayout);
        LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        LinearLayout linearlayout2 = new LinearLayout(this.context);
        linearlayout2.setPadding(this.padding, this.padding, this.padding, this.padding);
        linearlayout2.setBackgroundColor(-15000805);
        linearlayout2.addView(this.imageView);
        linearlayout.addView(linearlayout2, layoutparams);
        this.iconDrawable.setAlpha(this.alpha);
        this.imageView.setImageDrawable(this.iconDrawable);
        LinearLayout linearlayout3 = new LinearLayout(this.context);
        linearlayout3.setGravity(Gravity.CENTER);
        linearlayout.addView(linearlayout3, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        this.playButton = new ImageView(this.context);
        this.playButton.setTag(tagPlay);
        this.playButton.setOnClickListener(mediaoverlayclicklistener);
        // The button starts tagged tagPlay only when the audio file exists and autoPlay is 1;
        // otherwise it starts tagged tagPause.
        if ((!this.fileExists) || (this.info.autoPlay != 1))
            updatePlayIcon(false);
        else
            updatePlayIcon(true);
        linearlayout3.addView(this.playButton);
        ImageView imageview = new ImageView(this.context);
        imageview.setTag(tagClose);
        imageview.setImageDrawable(BitmapCache.loadDrawable(this.context, this.dirPath+""));
        imageview.setOnClickListener(mediaoverlayclicklistener);
        fadeInAfterDelay(imageview);
        linearlayout3.addView(imageview);
    }

    /**
     * Acts only when the file exists, the clip has not completed (state 3) and the button carries
     * tagPlay. From state 2 it resumes the existing player. From state 0 it first calls
     * AdStatusReporter.report with 5, 5 and 3 for landscape or 0 otherwise, then starts playback
     * when the call is manual, or when it is automatic and autoPlay is 1.
     */
    public void onPlayClicked(boolean manual)
    {
        // Unboxes the tag as an Integer; both builders set one on playButton before it can be
        // clicked.
        int tag = (Integer) this.playButton.getTag();
        if ((this.fileExists) && (this.playState != 3) && (tag == tagPlay))
        {
            if (this.playState == 2)
                startPlayback(this.filePath+"");
            // Checked after the resume branch: a successful resume sets state 1, so the report is
            // not sent again. If the resume throws, releasePlayer resets the state to 0 and this
            // branch runs in the same call.
            if (this.playState == 0)
            {
                AdStatusReporter.report(this.context, this.info.id, 5, 5, this.landscape ? 3 : 0);
                if ((!manual) && (this.info.autoPlay == 1))
                {
                    String str = this.filePath;
                    startPlayback(str+"");
                }
                if (manual)
                    startPlayback(this.filePath+"");
            }
        }
    }

    /**
     * Stores the alpha for later setAnimation calls and applies it to both the animation and the
     * icon, skipping whichever is null.
     */
    public void applyAlpha(int alpha)
    {
        this.alpha = alpha;
        if (this.animation != null)
            this.animation.setAlpha(alpha);
        if (this.iconDrawable != null)
            this.iconDrawable.setAlpha(alpha);
    }

    /**
     * Sizes scale from densityDpi with 240 as the base and integer division: at 480 dpi padding is
     * 2, bottomMargin 102 and the inset j 46; at 160 dpi padding truncates to 0, bottomMargin is
     * 34 and j is 15. A top-centred frame holds the padded icon and the delayed close button; a
     * bottom-centred row holds the play, download and share buttons.
     */
    public void buildFullLayout()
    {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        Display display = ((WindowManager)this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        display.getMetrics(displaymetrics);
        int i = displaymetrics.densityDpi;
        this.padding = (i * 1 / 240);
        this.bottomMargin = (i * 51 / 240);
        int j = i * 23 / 240;
        MediaOverlayClickListener mediaoverlayclicklistener = new MediaOverlayClickListener(this);
        this.container = new FrameLayout(this.context);
        addView(this.container);
        FrameLayout framelayout = new FrameLayout(this.context);
        FrameLayout.LayoutParams layoutparams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutparams.gravity = Gravity.CENTER_HORIZONTAL;
        this.container.addView(framelayout, layoutparams);
        LinearLayout linearlayout = new LinearLayout(this.context);
        linearlayout.setPadding(j, j, 0, 0);
        LinearLayout.LayoutParams layoutparams2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        LinearLayout linearlayout2 = new LinearLayout(this.context);
        linearlayout2.setPadding(this.padding, this.padding, this.padding, this.padding);
        linearlayout2.addView(this.imageView);
        linearlayout.addView(linearlayout2, layoutparams2);
        framelayout.addView(linearlayout, layoutparams2);
        this.iconDrawable.setAlpha(this.alpha);
        this.imageView.setImageDrawable(this.iconDrawable);
        ImageView imageview1 = new ImageView(this.context);
        imageview1.setTag(tagClose);
        imageview1.setImageDrawable(BitmapCache.loadDrawable(this.context, this.dirPath+"close.dat"));
        imageview1.setOnClickListener(mediaoverlayclicklistener);
        fadeInAfterDelay(imageview1);
        framelayout.addView(imageview1, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        LinearLayout linearlayout3 = new LinearLayout(this.context);
        linearlayout3.setPadding(j, j, 0, 0);
        linearlayout3.setGravity(Gravity.CENTER);
        ImageView imageview2 = new ImageView(this.context);
        ImageView imageview3 = new ImageView(this.context);
        this.playButton = new ImageView(this.context);
        imageview2.setTag(tagDownload);
        imageview3.setTag(tagShare);
        this.playButton.setTag(tagPlay);
        imageview2.setOnClickListener(mediaoverlayclicklistener);
        imageview3.setOnClickListener(mediaoverlayclicklistener);
        this.playButton.setOnClickListener(mediaoverlayclicklistener);
        Drawable drawable = BitmapCache.loadDrawable(this.context, this.dirPath+"download.dat");
        framelayout.setPadding(0, 0, 0, this.bottomMargin);
        imageview2.setImageDrawable(drawable);
        imageview3.setImageDrawable(BitmapCache.loadDrawable(this.context, this.dirPath+""));
        LinearLayout.LayoutParams layoutparams3 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutparams3.gravity = Gravity.CENTER;
        if ((!this.fileExists) || (this.info.autoPlay != 1))
            updatePlayIcon(false);
        else
            updatePlayIcon(true);
        linearlayout3.addView(this.playButton, layoutparams3);
        FrameLayout framelayout2 = new FrameLayout(this.context);
        FrameLayout.LayoutParams layoutparams5 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutparams5.gravity = Gravity.CENTER;
        ImageView imageview4 = new ImageView(this.context);
        imageview4.setImageDrawable(BitmapCache.loadDrawable(this.context, this.dirPath+"process.dat"));
        // Both images use the same centred params in one FrameLayout, so the process image is
        // drawn over the download icon.
        framelayout2.addView(imageview2, layoutparams5);
        framelayout2.addView(imageview4, layoutparams5);
        // One full turn about the view's own centre every 1500 ms with a linear interpolator,
        // repeated without end, so the spin runs at constant speed.
        RotateAnimation rotateAnimation = new RotateAnimation(0.0F, 360.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        rotateAnimation.setDuration(1500L);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        imageview4.startAnimation(rotateAnimation);
        linearlayout3.addView(framelayout2, layoutparams3);
        linearlayout3.addView(imageview3, layoutparams3);
        FrameLayout.LayoutParams layoutparams4 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutparams4.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        this.container.addView(linearlayout3, layoutparams4);
    }

    /**
     * Records existence in fileExists; the constructor ignores the return value, and later code
     * reads the field instead.
     */
    public boolean checkFileExists()
    {
        if (new File(this.filePath+"").exists())
            this.fileExists = true;
        return true;
    }

    /**
     * Releases and drops the player so the next startPlayback builds and prepares a new one; with
     * no player it only resets the state to 0.
     */
    public void releasePlayer()
    {
        if (this.player != null)
        {
            this.player.release();
            this.player = null;
        }
        this.playState = 0;
    }

    /**
     * Does nothing without the file or a player; otherwise pauses and sets state 2, which
     * ResumePlaybackTask checks so that a pending loop restart stays paused.
     */
    public void pausePlayback()
    {
        if ((this.fileExists) && (this.player != null))
        {
            this.player.pause();
            this.playState = 2;
        }
    }

    /**
     * Opens MDActivity with 1 for landscape and 0 otherwise, passing the ad's getDetail() result.
     */
    public void openDetail()
    {
        MDActivity.open(this.context, this.landscape ? 1 : 0, this.info.getDetail());
    }
}
