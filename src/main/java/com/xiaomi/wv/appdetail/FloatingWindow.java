/*
 * Shows an ad as a draggable floating overlay that is either an icon or an expandable media panel.
 * The constructor adds the view to the window manager and loads static drawables and frame
 * animations from external storage, fetching missing frames in the background. It then starts
 * foreground monitoring or, in compact mode, reports status. Short taps go to handleTap, which
 * expands the panel, opens the detail activity or starts a download depending on showType,
 * panelAction and clickAction. The state field (0 icon, 1 panel) and animMode (1 static, 2 frames)
 * are shared with the posted Runnables that swap animations in, and onFinished(reason) either
 * collapses to the icon or removes the window.
 */
package com.xiaomi.wv.appdetail;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.xiaomi.wv.MDActivity;
import com.xiaomi.wv.cache.BitmapCache;
import com.xiaomi.wv.cache.StubHelper;
import com.xiaomi.wv.download2.AdListener;
import com.xiaomi.wv.download2.AdInfo;
import com.xiaomi.wv.download2.AdStatusReporter;
import com.xiaomi.wv.download2.ComponentUtil;
import com.xiaomi.wv.download2.CountdownListener;
import com.xiaomi.wv.download2.CountdownTimer;
import com.xiaomi.wv.download2.Constants;
import com.xiaomi.wv.download2.ForegroundMonitor;
import com.xiaomi.wv.download2.NetworkUtils;
import com.xiaomi.wv.download2.PendingTaskStore;
import com.xiaomi.wv.download2.ProgressListener;
import com.xiaomi.wv.download2.ResourceFetcher;
import com.xiaomi.wv.download2.StateListener;

import java.lang.reflect.Field;
import java.util.HashMap;

public class FloatingWindow extends LinearLayout implements CountdownListener,ProgressListener,StateListener{
    /**
     * Last applied window offsets, copied from layoutParams after each move and returned by
     * getPosX and getPosY.
     */
    private float posX, posY;

    /**
     * Touch point at ACTION_DOWN, used to measure total travel when deciding between a drag and a
     * tap.
     */
    private float downX, downY;
    private float touchX, touchY;
    /**
     * Touch point already applied to the window; updatePosition moves the window by the difference
     * from it.
     */
    private float lastX, lastY;
    private boolean dragging;
    /**
     * Static, so every instance shares the window manager assigned by the most recent constructor.
     */
    private static WindowManager windowManager = null;
    private Context context;
    private android.view.WindowManager.LayoutParams layoutParams = null;
    /**
     * -1 means not measured yet; onTouchEvent fills it in on the first event.
     */
    private int statusBarHeight = -1;
    private Handler handler = null;
    /**
     * 0 while only the icon shows and 1 once the panel is expanded; it changes only through
     * onStarted.
     */
    private int state = 0;

    /**
     * Created by expandPanel and then reused; collapsing releases its player and hides it but
     * keeps it attached.
     */
    MediaOverlayView playPanel = null;
    /**
     * Set to -1 when gravity anchors the right (x) or bottom (y) edge, because offsets then grow
     * away from that edge, so a finger moving right must lower x.
     */
    private int xSign = 1;
    private int ySign = 1;
    AnimationDrawable iconAnimation = null;
    /**
     * After ExpandFrameSwitcher hands this instance to the panel, the field is replaced by a newly
     * loaded copy.
     */
    AnimationDrawable expandAnimation = null;
    AdInfo info;

    private AdListener adListener = null;
    /**
     * Drawable alpha applied to the icon, the frames and the panel; 255 is fully opaque.
     */
    int alpha = 255;
    /**
     * Started by show and stopped by hide and by teardown; its interval is info.pollInterval.
     */
    private CountdownTimer pollTimer = null;
    private Drawable iconDrawable = null;
    private Drawable expandDrawable = null;
    private ConfigListener callback = null;


    ImageView iconView;
    private TranslateAnimation slideAnimation;
    /**
     * 1 shows static drawables and 2 plays frame animations; loadIcons picks the starting mode and
     * the posted starters raise it to 2 once fetched frames are running.
     */
    int animMode = 1;
    /**
     * Compact mode skips foreground monitoring, turns every finish into full removal, and tags
     * status reports with 3 instead of 0.
     */
    private boolean compact;

    /**
     * The view is added to the window manager before icons load. If icon setup fails, the window
     * is removed again, as reason 1 removes it, and starts no monitoring.
     */
    public FloatingWindow(Context context, AdInfo info, Handler handler, int gravity, AdListener listener, float posX, float posY, int alpha, boolean compact, ConfigListener callback){
        super(context);
        this.context = context;
        this.handler = handler;
        this.adListener = listener;
        this.compact = compact;
        this.callback = callback;
        this.info = info;
        pollTimer = new CountdownTimer(info.pollInterval, this);
        windowManager = (WindowManager)context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        // TYPE_PHONE is a system overlay type, so the view floats above application windows;
        // adding it needs the overlay permission.
        layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        layoutParams.format = PixelFormat.RGBA_8888;

        // Never takes focus; touches outside the window go to the windows behind it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // Must follow the creation of layoutParams, since this override writes
        // layoutParams.gravity and the drag signs.
        setGravity(gravity);
        layoutParams.width = LayoutParams.WRAP_CONTENT;
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        this.posX = posX;
        this.posY = posY;
        this.alpha  = alpha;
        // Offsets count from the gravity edge; for example, gravity 8 with posX 20 places the
        // window 20 px in from the right edge.
        layoutParams.x = (int)posX;
        layoutParams.y = (int)posY;
        windowManager.addView(this, layoutParams);
        // Starts the content one of its own heights above its place and slides it down over 500
        // ms; expandPanel plays it each time it shows the panel in frame mode or reopens an
        // existing panel.
        slideAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, -1,
                TranslateAnimation.RELATIVE_TO_SELF, 0);
        slideAnimation.setDuration(500);
        if (!initIcon(context)) {
           onFinished(1);
           return;
        }

        if (!compact) {
            ForegroundMonitor.obtain(context, this).startMonitor();
        } else {
            PendingTaskStore.reportStatus(context, info.adId, 0);
        }
    }



    /**
     * Dispatches a tap by state. On the icon, showType 2 opens the detail activity and showType 1
     * expands the panel. On the panel, panelAction 2 opens the panel's detail, while panelAction 1
     * follows clickAction: 1 removes the window and starts a download, 2 opens the activity, and 0
     * only reports.
     */
    private void handleTap() {
        switch (state) {
            case 0: // idle

                if (iconView != null) {
                    iconView.setVisibility(View.GONE);
                }
                if (info.showType == 2) {
                    openActivity();
                } else if (info.showType == 1) {
                    expandPanel();
                }
                // Reported for every tap on the icon, even when showType matches neither branch
                // above.
                AdStatusReporter.report(context, info.adId, 1, 1, compact ? 3 : 0);

                break;

            case 1:
                if (info.panelAction == 2) {
                    AdStatusReporter.report(context, info.adId, 2, 2, compact ? 3 : 0);
                    if (playPanel != null) {
                        playPanel.openDetail();
                    }
                } else if (info.panelAction == 1) {
                    if (info.clickAction == 1) {
                        // Teardown runs before the download starts, so the window is already
                        // removed and the listener's onFailed has been called by then.
                        onFinished(1);
                        AdStatusReporter.report(context, info.adId, 2, -33, compact ? 3 : 0);
                        if (compact) {
                            // Compact downloads carry source type 3, the same value used as the
                            // report tag.
                            info.sourceType = 3;
                        }
                        NetworkUtils.startDownload(context, info, handler, false, true);
                    } else if (info.clickAction == 2) {
                        AdStatusReporter.report(context, info.adId, 2, 2, compact ? 3 : 0);
                        openActivity();
                    } else if (info.clickAction == 0) {
                        AdStatusReporter.report(context, info.adId, 2, 2, compact ? 3 : 0);
                    }
                }
                break;

            default:
                break;
        }
    }


    /**
     * Moves by the delta since the previous event, not since ACTION_DOWN, so the moves add up to
     * the whole drag. Example: lastX 100, touchX 112 and xSign -1 lower layout x by 12. A fraction
     * of a pixel stays in lastX for the next move.
     */
    private void updatePosition() {
        layoutParams.x = layoutParams.x + xSign * (int)(touchX - lastX);
        layoutParams.y = layoutParams.y + ySign * (int)(touchY - lastY);
        lastX += (int)(touchX - lastX);
        lastY += (int)(touchY - lastY);


        // Kept in step so the getters report where the window now sits.
        posX = layoutParams.x;
        posY = layoutParams.y;


        // updateViewLayout throws if the view is no longer attached, for example after teardown;
        // the error is only logged.
        try {
            windowManager.updateViewLayout(this, layoutParams);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Builds a looping AnimationDrawable from the frames keyed 1..n in frameMap, loading each one
     * from path plus its file name. If frameDurations holds exactly n comma-separated values,
     * frame i uses value i as its duration in ms; otherwise every frame uses frameDuration. For
     * example, three frames with "80,80,200" hold the last frame for 200 ms, while "80,80" falls
     * back to the single duration. Any exception, such as a non-numeric duration, yields null.
     */
    public  AnimationDrawable loadFrames(Context context, String path, HashMap<Integer, String> frameMap) {
        AnimationDrawable adDrawable = new AnimationDrawable();
        try {
            String[] durations = info.frameDurations.split(",");
            if (durations != null && durations.length > 0 && durations.length == frameMap.size()) {
                for(int i=0;i< frameMap.size(); i++) {
                    adDrawable.addFrame(BitmapCache.loadDrawable(context, path + frameMap.get(i + 1)), Integer.parseInt(durations[i]));
                }

            } else {
                for(int i=0;i< frameMap.size(); i++) {
                    adDrawable.addFrame(BitmapCache.loadDrawable(context, path + frameMap.get(i + 1)), info.frameDuration);
                }
            }

            adDrawable.setOneShot(false);
        } catch(Exception ex) {
            ex.printStackTrace();
            adDrawable = null;
        }
        return adDrawable;
    }



    /**
     * CountdownListener completion: passes the current ad info to the callback, or does nothing
     * when there is no callback.
     */
    @Override
    public void onFinished() {
        if (callback != null) {
            callback.onInfoReady(info);
        }
    }


    /**
     * Moves the window to absolute offsets from the gravity edge, cut to whole pixels, and stores
     * the cut values so the getters match the window.
     */
    public void applyPosition(float x, float y) {
        layoutParams.x = (int)x;
        layoutParams.y = (int)y;
        posX = layoutParams.x ;
        posY = layoutParams.y ;

        try {
            windowManager.updateViewLayout(this, layoutParams);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Alpha goes to the panel and to whichever icon drawables exist, then the position is applied;
     * the raw floats stored here are overwritten by applyPosition with whole-pixel values.
     */
    public void setPositionAndAlpha(float x, float y, int alpha) {
        posX = x;
        posY = y;
        this.alpha = alpha;
        if (playPanel != null) {
            playPanel.applyAlpha(alpha);
        }
        if (iconView != null && iconAnimation != null) {
            iconAnimation.setAlpha(alpha);
        }

        if (iconView != null && iconDrawable != null) {
            iconDrawable.setAlpha(alpha);
        }

        applyPosition(x, y);
    }

    @Override
    public void onStarted(int newState) {
        state = newState;
    }


    /**
     * newState is compared with getVisibility, so it carries View visibility constants. Nothing
     * happens when the view already has that visibility or there is no handler; otherwise the
     * change is posted so the visibility, the poll timer and playback all change on the handler's
     * thread.
     */
    @Override
    public void onStateChanged(int newState, Context context) {
        if (getVisibility() == newState || handler == null) {
            return;
        }
        handler.post(new VisibilityPoster(this, newState));

    }

    /**
     * Acts only while expanded: it resumes playback through onPlayClicked(false) when shown and
     * pauses it when hidden.
     */
    public void updatePanel(boolean showing) {
        if (state == 1 && playPanel != null) {
            if (showing) {
                playPanel.onPlayClicked(false);
            } else {
                playPanel.pausePlayback();
            }
        }
    }

    /**
     * Returns false when loadIcons fails or static mode has no icon drawable, and the constructor
     * then tears the window down. Types 1 and 2 add an icon view: in frame mode it shows the
     * static icon and swaps in the animation 300 ms later, and in static mode it applies alpha to
     * the drawable. Type 3 has no icon and opens the panel at once.
     */
    public boolean initIcon(Context context) {

        if (loadIcons()) {
            if (info.showType == 1 || info.showType == 2) {
                iconView = new ImageView(context);

                addView(iconView);

                if (animMode == 2) {
                    iconView.setImageDrawable(iconDrawable);
                    handler.postDelayed(new IconFrameStarter(this), 300L);
                } else if (animMode == 1) {
                    if (iconDrawable == null) {
                        return false;
                    }
                    iconDrawable.setAlpha(alpha);
                    iconView.setImageDrawable(iconDrawable);
                }
            } else if (info.showType == 3) {
                expandPanel();
            }
            return true;
        }
        return false;

    }

    public float getPosX() {
        return posX;
    }

    /**
     * Reason 1 tears everything down: it ends foreground monitoring (when not compact), releases
     * the player, stops the poll timer, calls the listener's onFailed and removes the view. Any
     * exception stops the sequence at that step and is only logged. Any other reason collapses the
     * panel back to the icon and keeps the window. Being synchronized, it cannot interleave with
     * applyVisibility on the same window.
     */
    @Override
    public synchronized void onFinished(int reason) {
        if (compact) {
            reason = 1;
        }

        onStarted(0);
        if (reason == 1) {
            try {

                if (!compact) {
                    ForegroundMonitor.obtain(context, null).removeListener(this);
                }
                if (playPanel != null) {
                    playPanel.releasePlayer();
                }
                if (pollTimer != null) {
                    pollTimer.stop();
                }
                if (adListener != null) {
                    adListener.onFailed();
                }
                windowManager.removeView(this);

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } else {
            if (playPanel != null) {
                playPanel.releasePlayer();
                playPanel.setVisibility(GONE);
            }
            if (iconView != null) {
                iconView.setVisibility(VISIBLE);
            }

            onStarted(0);
        }

    }

    public float getPosY() {
        return posY;
    }

    /**
     * Only GONE and VISIBLE change visibility and the timer; INVISIBLE changes neither, but
     * updatePanel still receives false and pauses an expanded panel.
     */
    public synchronized void applyVisibility(int visibility) {
        if (visibility == View.GONE) {
            hide();
        } else if (visibility == View.VISIBLE) {
            show();
        }
        updatePanel(visibility == View.VISIBLE);
    }


    // Removes the window when the app exits.
    @Override
    public void onReset() {
        System.out.println("onExitApp");
        // Unlike onFinished(1), this leaves the state unchanged, does not notify the listener and
        // does not unregister from the foreground monitor.
        try {
            if (playPanel != null) {
                playPanel.releasePlayer();
            }
            if (pollTimer != null) {
                pollTimer.stop();
            }
            windowManager.removeView(FloatingWindow.this);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Loads what the show type needs: type 1 needs icon and expand drawables plus both frame sets,
     * type 2 the icon only, type 3 the expand only. Static drawables are required and frames are
     * optional. When every needed frame set is present animMode becomes 2; otherwise it is 1 and a
     * background fetch starts, whose listener switches to frames later. Returns false when a
     * required drawable is missing or the type is not 1 to 3.
     */
    public boolean loadIcons() {


        if (info.showType == 1) {
            iconDrawable = BitmapCache.loadDrawable(context, ComponentUtil.iconDir(info) + ComponentUtil.iconFile(info));
            expandDrawable = BitmapCache.loadDrawable(context, ComponentUtil.expandDir(info) + ComponentUtil.expandFile(info));
            iconAnimation = loadIdleFrames();
            expandAnimation = loadExpandFrames();
            if (iconDrawable != null && expandDrawable != null) {
                animMode = 1;
                if (iconAnimation == null || expandAnimation == null) {
                    requestAnimations();
                } else {
                    animMode = 2;
                }
                return true;
            }
        } else if (info.showType == 2) {
            iconDrawable = BitmapCache.loadDrawable(context, ComponentUtil.iconDir(info) + ComponentUtil.iconFile(info));
            iconAnimation = loadIdleFrames();
            if (iconDrawable != null) {
                animMode = 1;
                if ( iconAnimation == null) {
                    requestAnimations();

                } else {
                    animMode = 2;
                }
                return true;
            }

        } else if (info.showType == 3) {
            expandDrawable = BitmapCache.loadDrawable(context, ComponentUtil.expandDir(info) + ComponentUtil.expandFile(info));
            expandAnimation = loadExpandFrames();
            if (expandDrawable != null) {
                animMode = 1;
                if (expandAnimation == null) {
                    requestAnimations();
                } else {
                    animMode = 2;
                }
                return true;
            }
        }
        StubHelper.consume("window:\u52a0\u8f7d \u52a8\u753b\u5931\u8d25");
        return false;
    }

    public AnimationDrawable loadIdleFrames() {
        // Idle frames live under external storage, ROOT_DIR, adId, resVersion, then ic/. Expand
        // frames use dt/ instead.
        String path = Environment.getExternalStorageDirectory() + "/"+ Constants.ROOT_DIR  + info.adId + "/" + info.resVersion + "/ic/";
        HashMap<Integer, String> frameList = ComponentUtil.listFrames(path);
        AnimationDrawable idleAnimation = null;
        // A null or empty listing returns null, which loadIcons treats as frames still missing.
        if (frameList == null || frameList != null && frameList.size() < 1) {
            Log.d(StubHelper.defaultKey,"tag 4");
        } else {
            idleAnimation = loadFrames(context, path, frameList);
        }
        return idleAnimation;
    }

    /**
     * Same as loadIdleFrames but reads the dt/ directory; each call builds a new
     * AnimationDrawable, so repeated calls return separate instances.
     */
    public AnimationDrawable loadExpandFrames() {
        String path = Environment.getExternalStorageDirectory() + "/" + Constants.ROOT_DIR + info.adId + "/" + info.resVersion + "/dt/";
        HashMap<Integer, String> frameList = ComponentUtil.listFrames(path);
        AnimationDrawable animation = null;
        if (frameList == null || frameList != null && frameList.size() < 1) {
            Log.d(StubHelper.defaultKey,"tag 4 ");
        } else {
            animation = loadFrames(context, path, frameList);
        }
        return animation;
    }



    /**
     * The fetch completes through AnimationLoadListener, which reloads frames from disk according
     * to the show type.
     */
    public void requestAnimations() {
        new ResourceFetcher(context, info, new AnimationLoadListener(this)).start();
    }

    /**
     * Reloads the idle frames now; IdleFrameStarter starts them 300 ms later on the handler.
     */
    public void switchToIdle() {
        iconAnimation = loadIdleFrames();
        handler.postDelayed(new IdleFrameStarter(this), 300L);

    }

    /**
     * The reloaded frames reach the panel 300 ms later through ExpandFrameSwitcher, which does
     * nothing if no panel exists yet.
     */
    public void switchToExpand() {
        FloatingWindow.this.expandAnimation = loadExpandFrames();
        handler.postDelayed(new ExpandFrameSwitcher(this), 300L);

    }

    public void openActivity() {
        MDActivity.open(context, compact? 1 : 0, info.getDetail());
    }

    /**
     * An existing panel is shown again with the slide animation. Otherwise a panel is built once:
     * in frame mode with the expand animation and the slide, and in static mode without the slide
     * and only if an expand drawable exists. With neither frames nor an expand drawable nothing
     * happens and the state stays 0. updateViewLayout resizes the wrap-content window around the
     * added panel.
     */
    public void expandPanel(){
        if (playPanel != null)
       {
           playPanel.setVisibility(VISIBLE);
           playPanel.startAnimation(slideAnimation);
           onStarted(1);
       } else {
         if (animMode == 2) {
             onStarted(1);

             playPanel = new MediaOverlayView(context, info, handler, FloatingWindow.this, expandAnimation, alpha, compact, true, expandDrawable);

             addView(playPanel, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
             windowManager.updateViewLayout(FloatingWindow.this, layoutParams);
             playPanel.startAnimation(slideAnimation);
         } else {
             if (expandDrawable == null) {
                 return;
             }

             onStarted(1);

             playPanel = new MediaOverlayView(context, info, handler, FloatingWindow.this, expandAnimation, alpha, compact, false, expandDrawable);
             addView(playPanel, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
             windowManager.updateViewLayout(FloatingWindow.this, layoutParams);

         }
       }

    }



    /**
     * Reads the framework's internal status_bar_height dimension through reflection and converts
     * it to pixels; any failure is logged and returns 0, leaving touch Y unshifted.
     */
    public int getStatusBarHeight() {
       int statusBarHeight = 0;
       try{
           Class<?> c = Class.forName("com.android.internal.R$dimen");
           Object o = c.newInstance();
           Field field = c.getField("status_bar_height");
           int resId = Integer.parseInt(field.get(o).toString());
           statusBarHeight = getResources().getDimensionPixelSize(resId);
       }catch(Exception e1){
           e1.printStackTrace();
       }

        return statusBarHeight;

    }
    /**
     * Hiding stops the poll timer and show restarts it, so the countdown runs only while the
     * window is visible.
     */
    public void hide() {
        setVisibility(GONE);
        pollTimer.stop();
    }

    public void show() {
        setVisibility(View.VISIBLE);
        pollTimer.start();
    }


    /**
     * Returns true for every event so this view receives the whole gesture; Y is taken relative to
     * the bottom of the status bar.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (statusBarHeight == -1) {
            statusBarHeight = getStatusBarHeight();
        }
        touchX = event.getRawX();
        touchY = event.getRawY() - statusBarHeight;
        // Computed before the switch, so on ACTION_DOWN it measures from the previous gesture's
        // down point and is not used.
        float currentTX= Math.abs(touchX - downX),currentTY = Math.abs(touchY - downY);

        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = touchX;
                downY = touchY;
                dragging = false;
                lastX = touchX;
                lastY = touchY;

                break;
            case MotionEvent.ACTION_MOVE:


                if (!dragging) {
                     // A gesture becomes a drag once it travels 40 dp horizontally or 13 dp
                     // vertically; the window follows the finger either way.
                     if ((currentTX >= ComponentUtil.dip2px(context, 40)) || (currentTY >= ComponentUtil.dip2px(context, 13)) )
                    {
                        dragging = true;
                    }
                }
                updatePosition();
                break;
            case MotionEvent.ACTION_UP:
                // Applies the last movement, then treats a gesture that never became a drag and
                // ends within both thresholds as a tap. For example, 30 dp across and 10 dp down
                // is a tap, while 30 dp across and 15 dp down is not.
                updatePosition();

                if (!dragging) {
                    if ((currentTX < ComponentUtil.dip2px(context, 40)) && (currentTY < ComponentUtil.dip2px(context, 13)) )
                    {
                        handleTap();
                    }
                }
                dragging = false;
                break;

            default:
                break;
        }
        return true;
    }




    /**
     * Maps 0-8 to the window gravity, with 0-2 on the left, 3-5 centred and 6-8 on the right, each
     * going top, middle, bottom; unknown values act as 0. It sets only the window's gravity and
     * not the layout's gravity for its children.
     */
    @Override
    public void setGravity(int g) {
        switch(g) {

            case 0:
                layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
                break;

            case 1:
                layoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                break;

            case 2:
                layoutParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
                ySign = -1;
                break;

            case 3:
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                break;

            case 4:
                layoutParams.gravity = Gravity.CENTER;
                break;

            case 5:
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                ySign = -1;
                break;

            case 6:
                layoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
                xSign = -1;
                break;

            case 7:
                layoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                xSign = -1;
                break;

            case 8:
                layoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                xSign = -1;
                ySign = -1;
                break;

            default:
                layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
                break;
        }
    }

}
