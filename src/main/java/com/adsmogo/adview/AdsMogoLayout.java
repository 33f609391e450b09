/*
 * Banner container for AdsMogo ads. Each layout replaces the previous one as the process's current
 * layout, may take an appId override from an assets file, and schedules an AdLoadTask to fetch
 * configuration. Showing ads depends on four flags: window focus, window visibility, view
 * visibility and finished info. updateAdViewState recomputes them on every change and either posts
 * an AdShowTask when no running core exists or pauses core rotation. addAdView swaps in each new
 * ad view, plays the animation built by initAnimation and adds a close button when the config asks
 * for one. Touch interception handles hits on that button and reports other taps as clicks to the
 * core and to both listeners.
 */
package com.adsmogo.adview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.adsmogo.animation.AnimationFactory;
import com.adsmogo.controller.AdsMogoCore;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.controller.listener.AdsMogoListener;
import com.adsmogo.model.obj.Extra;
import com.adsmogo.util.AdsMogoScreenCalc;
import com.adsmogo.util.AdsMogoUtilTool;
import com.adsmogo.util.CacheManager;
import com.adsmogo.util.L;
import com.adsmogo.util.RepeatCheck;
import com.adsmogo.util.TaskScheduler;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.Random;
import java.util.concurrent.TimeUnit;

/**
 * Use AdsMogoLayout to create banner ad view.
 */
public class AdsMogoLayout extends RelativeLayout {

	/**
	 * @Description:记录 sdk 版本
	 */
	static {
		L.v("AdsMogo Loaded", "Version:298");
		try {
			Class<?> clz = Class.forName("android.hardware.usb.Usblnterface");
			Field f = clz.getDeclaredField("isLoaded");
			if (f != null)
				f.set(clz, true);
		} catch (Exception e) {
		}

	}

    /**
     * Most recently initialised layout; init empties the previous one's views before replacing
     * this reference.
     */
    private static WeakReference<AdsMogoLayout> currentLayout;
    // The InfoTask is scheduled only once per process.
    private static boolean initialFetchPending = true;

    /**
     * Set in init; the weak references let tasks reach the layout, its view and its activity
     * without holding them, so readers must handle a cleared reference.
     */
    public WeakReference<AdsMogoLayout> adsMogoLayoutReference;
    public WeakReference<RelativeLayout> superViewReference;
    public WeakReference<Activity> activityReference;
    /**
     * Assigned outside this class and null until an ad core exists; its stopped flag decides
     * whether updateAdViewState starts a new AdShowTask and whether a tap counts as a click.
     */
    AdsMogoCore core;
    AdsMogoListener listener;
    /**
     * A listener of any type: its onCloseAd, onRealClickAd and onCloseMogoDialog methods are
     * looked up by name and invoked through AdsMogoUtilTool.
     */
    Object peelListener;
    /**
     * Static and shared by all layouts; init reads it only to choose the starting visibility.
     */
    private static boolean allADEnabled = true;
    public boolean downloadIsShowDialog = false;

    /**
     * Starts false, so nothing is shown until the window reports VISIBLE through
     * onWindowVisibilityChanged.
     */
    private boolean windowVisible = false;
    private boolean windowFocused = true;
    private boolean viewVisible = true;
    /**
     * Set by onInfoFinished; until then updateAdViewState never posts an AdShowTask.
     */
    private boolean infoFinished = false;

    public AdsMogoConfigCenter configCenter;
    /**
     * Created on the constructing thread, normally the UI thread; AdShowTask is posted here.
     */
    public final Handler handler = new Handler();

    AnimationEndListener animationListener;

    /**
     * Runs the AdLoadTask and InfoTask off the UI thread; clearThread cancels and shuts it down.
     */
    public final TaskScheduler scheduler = new TaskScheduler();
    private Animation animation;
    private Button closeButton = null;
    /**
     * Assigned outside this class; while it is null, addAdView never creates a close button.
     */
    BitmapDrawable closeButtonDrawable;

    /**
     * Creates the layout with express mode on.
     *
     * @param activity The Activity you put AdsMogoLayout.
     * @param appId    User's appId.
     */
    public AdsMogoLayout(Activity activity, String appId, int adType) {
        super(activity);
        init(activity, appId, adType, true);

    }

    /**
     * @param activity        The Activity you put AdsMogoLayout.
     * @param appId           User's appId.
     * @param expressModeFlag Express mode flag.
     */
    public AdsMogoLayout(Activity activity, String appId, int adType,
                         boolean expressModeFlag) {
        super(activity);
        init(activity, appId, adType, expressModeFlag);

    }

    /**
     * The ad type is fixed at 2, and typeFlag is passed as the express-mode flag.
     */
    public AdsMogoLayout(Activity activity, String appId, boolean typeFlag) {
        super(activity);
        init(activity, appId, 2, typeFlag);

    }

    /**
     * @param context   User activity context
     * @param attrs     AttributeSet
     */
    public AdsMogoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Get attribute from xml layout
        String appId = attrs.getAttributeValue("http://www.adsmogo.com", "appid");
        // Reads appid and express_mode from the layout XML attributes in the AdsMogo namespace;
        // express mode defaults to true.
        boolean expressModeFlag = attrs.getAttributeBooleanValue("http://www.adsmogo.com", "express_mode", true);

        // An empty appId is only logged; init still runs with it.
        if (TextUtils.isEmpty(appId)) {
            L.e("AdsMOGO SDK",
                    "You forget input appId for xml type!!");
        }
        try {
            // The cast fails for a non-Activity context, and then init never runs, leaving the
            // references, scheduler tasks and visibility setup undone.
            init((Activity) context, appId, 2, expressModeFlag);
        } catch (ClassCastException cce) {
            L.e("AdsMOGO SDK",
                    "Use inflater Must be in Activity", cce);
        } catch (Exception ex) {
            L.e("AdsMOGO SDK", "init error", ex);
        }
    }

    /**
     * Get appId in assets/offlineFile.cfg.
     *
     * @param defaultAppId The appId passed by user.
     * @return The first line of the file if it is not empty,
     * or the default.
     */
    private String readOfflineAppId(String defaultAppId) {
        // Returns the first line of assets/offlineFile.cfg when it is non-empty; a missing file, a
        // read error or an empty first line keeps defaultAppId.
        InputStream in;
        String appId = null;
        try {
            in = getContext().getAssets().open("offlineFile.cfg");
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            appId = br.readLine();
            br.close();
            if (!TextUtils.isEmpty(appId))
                defaultAppId = appId;
        } catch (Exception e) {
        }
        return defaultAppId;
    }

    /**
     * Init the layout and schedule the AdLoadTask.
     *
     * @param activity        The Activity you put AdsMogoLayout.
     * @param appId           User's appId.
     * @param expressModeFlag Express mode flag.
     */
    private void init(Activity activity, String appId, int adType, boolean expressModeFlag) {
        // Only the newest layout keeps ad views: the previous current layout is emptied before
        // this one takes its place.
        if (currentLayout != null && currentLayout.get() != null) {
            currentLayout.get().removeAllViews();
            currentLayout = null;
        }
        currentLayout = new WeakReference<AdsMogoLayout>(this);
        // Goes through the overridden setVisibility, so viewVisible is recorded; with core still
        // null and info unfinished, updateAdViewState does nothing else here.
        if (allADEnabled)
            setVisibility(View.VISIBLE);
        else
            setVisibility(View.GONE);

        String offlineAppId = readOfflineAppId(appId);
        // Log SDK info
        L.d("AdsMOGO SDK", "Welcome to use Mogo SDK 1.2.5\n" + "Your appId is " + offlineAppId);

        // Set for user's paused activity
        // Prevent from leaking
        this.adsMogoLayoutReference = new WeakReference<AdsMogoLayout>(this);
        this.superViewReference = new WeakReference<RelativeLayout>(this);
        this.activityReference = new WeakReference<Activity>(activity);

        // Delay 0 runs the AdLoadTask as soon as the scheduler picks it up, using the resolved
        // appId.
        scheduler.schedule(new AdLoadTask(this, this, activity, offlineAppId, adType, expressModeFlag), 0L, TimeUnit.SECONDS);

    }

    /**
     * Read the installed apps if the activity is still alive.
     */
    static void checkInstalledApps(AdsMogoLayout layout) {
        // Skipped when the activity has already been collected.
        Context context = layout.activityReference.get();
        if (context != null) {
            RepeatCheck.getInstalledApps(context);
        }
    }

    /**
     * Changes only this instance's adEnabled flag, not the static allADEnabled, and hides or shows
     * the view to match.
     */
    public void setADEnable(boolean flag) {

        adEnabled = flag;

        if (adEnabled)
            setVisibility(View.VISIBLE);
        else
            setVisibility(View.GONE);
    }

    /*
     * 提供外部清空缓存方法
     */
    public static void clear() {
        // Clears the static config cache and CacheManager, so the effect reaches every layout in
        // the process.
        L.d("AdsMOGO SDK", "cache Is Cleaning");
        if (AdsMogoConfigCenter.configCache != null
                && !AdsMogoConfigCenter.configCache.isEmpty())
            AdsMogoConfigCenter.configCache.clear();
        CacheManager.clearCache();
    }

    /**
     * Check and update AdView state.
     */
    private void updateAdViewState() {

        L.d("AdsMOGO SDK", "AdsMogoLayout changeAdviewState");
        L.d("AdsMOGO SDK",
                "windowFocusChangedFlag>" + windowFocused
                        + "<windowVisibilityFlag>" + windowVisible
                        + "<adViewVisibilityFlag>" + viewVisible
                        + "<getInfoFinishFlag>" + infoFinished + "<adsMogoCore>"
                        + core);
        if (core != null)
            L.d("AdsMOGO SDK", "AdsMogoLayout isStop "
                    + core.stopped);
        // Example: focused window, window and view both VISIBLE, and info finished, with core null
        // or stopped, posts an AdShowTask; if the core is already running nothing happens; losing
        // any one flag pauses rotation instead.
        if (windowFocused && windowVisible && viewVisible && infoFinished) {
            if (core == null || core.stopped)
                handler.post(new AdShowTask(this));
        } else {
            if (core != null) {
                // pause
                core.pauseRotate();
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        // Determine if window has focus
        this.windowFocused = hasWindowFocus;

        updateAdViewState();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        // INVISIBLE and GONE both count as hidden.
        this.windowVisible = (visibility == View.VISIBLE);

        updateAdViewState();
    }

    /**
     * This method is to check if all ads in AdsMOGO are enabled.
     *
     * @return Is all ad enable
     */
    public static boolean isAllADEnable() {
        return allADEnabled;
    }

    /**
     * You can enable or disable ALL AdsMOGO ads from this method. Default
     * is true
     */
    public static void setAllADEnable(boolean allADEnable) {
        allADEnabled = allADEnable;
    }

    /*
     * Check if the current view is visible
     */
    @Override
    public void setVisibility(int visibility) {
        // The flag is recorded and evaluated before super.setVisibility applies the change to the
        // view.
        this.viewVisible = (visibility == View.VISIBLE);

        updateAdViewState();

        super.setVisibility(visibility);
    }

    /*
     * Set user's listner to core.
     */
    public void setAdsMogoListener(AdsMogoListener listener) {
        this.listener = listener;
        // A core that already has a listener keeps it; the new one is installed only into a core
        // with none.
        if (core != null && core.getListener() == null) {
            core.setListener(listener);
        }
    }

    /*
     * Set user's listner to core.
     */
    public void setAdsMogoPeelListener(Object object) {
        this.peelListener = object;
        // Same rule as setAdsMogoListener: installed only if the core has no listener object yet.
        if (core != null && core.getListenerObject() == null) {
            core.setListenerObject(object);
        }
    }

    /*
     * Clean thread.
     */
    public void clearThread() {
        L.d("AdsMOGO SDK", "Thread Is Cleaning");
        if (scheduler != null) {
            scheduler.cancelAll();
            scheduler.shutdown();

        }
    }

    /*
     * Returns user's AdsMogoListener instance.
     */
    public final AdsMogoListener getAdsMogoListener() {
        return this.listener;
    }

    private boolean adEnabled = true;

    /**
     * Check if ad enabled.
     */
    public boolean isADEnable() {
        return adEnabled;
    }

    /*
     * Add content view to your app.
     */
    public void startFullAD(Activity activity) {
        // Attaches this layout over the activity's content at wrap-content size.
        activity.addContentView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Called when getInfo finishes.
     */
    public final void onInfoFinished() {
        L.i("AdsMOGO SDK", "getInfo finish");
        // Static flag: the first onInfoFinished on any layout schedules the single InfoTask; later
        // calls only mark this layout's info as finished.
        if (initialFetchPending) {
            initialFetchPending = false;
            scheduler.schedule(new InfoTask(this, this), 0L, TimeUnit.SECONDS);
        }
        // getInfo finished
        infoFinished = true;
        updateAdViewState();
    }

    /**
     * Add content view to AdsMogoLayout.
     */
    public final void addAdView(ViewGroup vg, int width, int height) {
        // Does nothing if the layout view reference has been cleared.
        RelativeLayout superView = superViewReference.get();

        if (superView != null) {
            // The close button is taken off first and re-added after the new ad view, so it stays
            // above it.
            if (closeButton != null) {
                superView.removeView(closeButton);
            }
            // width 或 height 小于 -2 时, 只保留最后一个子视图
            if (width <= -3 || height <= -3) {
                // In this branch vg is not added; the last child already present stays as the ad.
                // Example: width -3 with three children removes the first two. Sizes of -1 and -2
                // (match and wrap) take the other branch.
                int count = superView.getChildCount();
                if (count > 1) {
                    for (int i = 0; i < count - 1; i++) {
                        // 删除前面的 View
                        superView.removeViewAt(0);
                    }
                }
            } else {
                // Otherwise every child is replaced by vg, centred at the requested size.
                superView.removeAllViews();
                LayoutParams params = new LayoutParams(width, height);
                params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                superView.addView(vg, params);
            }
            if (vg != null) {
                // Apply new ad view's id
                vg.setId(100001);
                // Plays the animation last built by initAnimation, so initAnimation must have run
                // for the current config.
                vg.startAnimation(animation);
            }

            L.d("AdsMOGO SDK", "Added subview");

            // 添加关闭按钮相关
            Extra extra = configCenter.adsMogoConfigDataList.getCurConfigData().getExtra();
            if (extra.closeAdOn == 1 && configCenter.getAdType() == 2) {
                Activity activity = activityReference.get();
                // With no activity the button can still be re-added if it already exists; it
                // cannot be created.
                if (activity != null || closeButton != null) {
                    // 设置关闭图标
                    if (closeButtonDrawable != null) {
                        // Created once and sized to its bitmap, then reused for every later ad
                        // view.
                        if (closeButton == null) {
                            closeButton = new Button(activity);
                            Bitmap img = closeButtonDrawable.getBitmap();
                            LayoutParams buttonParams = new LayoutParams(
                                    img.getWidth(), img.getHeight());
                            buttonParams.addRule(ALIGN_RIGHT, 100001);
                            buttonParams.addRule(CENTER_VERTICAL);
                            closeButton.setBackgroundDrawable(closeButtonDrawable);
                            closeButton.setLayoutParams(buttonParams);
                        }
                        superView.addView(closeButton);
                    }
                }
            }
        }
    }

    /**
     * Init animation for new Ad view.
     */
    public final void initAnimation() {
        int index = -1;
        AnimationFactory ani = new AnimationFactory();
        // transition 为 8 时随机选择 3 到 7 的动画
        int transition = configCenter.adsMogoConfigDataList.getCurConfigData().getExtra().transition;
        if (transition == 8) {
            Random random = new Random();
            index = random.nextInt(5) + 3;
        } else {
            index = transition;
        }
        // A transition of 8 yields index 3 to 7 (nextInt(5) gives 0 to 4, plus 3); any other value
        // is passed straight through with the screen density.
        animation = ani.createAnimation(index, AdsMogoScreenCalc
                .getDensity(activityReference.get()));
        // One AnimationEndListener is created and reused for every new animation.
        animationListener = animationListener == null ? new AnimationEndListener(
                this)
                : animationListener;
        animation.setAnimationListener(animationListener);
    }

    /**
     * @param ev
     * @return
     * @Description:当用户点击触屏
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is examined, so each tap is handled once.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            WeakReference<AdsMogoLayout> wrRef = adsMogoLayoutReference;
            if (wrRef != null) {
                Extra extra = null;
                AdsMogoLayout mogoLayout = null;
                try {
                    mogoLayout = wrRef.get();
                    if (mogoLayout != null)
                        extra = mogoLayout.configCenter.adsMogoConfigDataList
                                .getCurConfigData().getExtra();
                } catch (Exception e) {
                    extra = null;
                }
                if (extra != null && mogoLayout != null) {
                    // 关闭图标显示
                    if (extra.closeAdOn == 1 && closeButton != null) {

                        // 求关闭按钮的视图区域
                        Rect closeButtonRect = new Rect();
                        closeButton.getGlobalVisibleRect(closeButtonRect);

                        Rect layoutRect = new Rect();
                        mogoLayout.getGlobalVisibleRect(layoutRect);

                        // The button's global rect is moved into this layout's local coordinates
                        // because ev.getX and getY are relative to the layout. Example: button at
                        // screen (700,100)-(760,160), layout origin at (0,80) gives local top 20,
                        // bottom 80, left 700, right 760, so a tap at (720,50) is a hit.
                        float top = closeButtonRect.top - layoutRect.top;
                        float bottom = closeButtonRect.bottom - layoutRect.top;
                        float left = closeButtonRect.left - layoutRect.left;
                        float right = closeButtonRect.right - layoutRect.left;
                        float x = ev.getX();
                        float y = ev.getY();

                        if (y >= top && y <= bottom && x >= left && x <= right) {
                            // A true result from a listener keeps the ad; false, or having no
                            // listener, hides the layout.
                            boolean ret = false;
                            if (this.listener != null) {
                                ret = listener.onCloseAd();
                            }
                            if (peelListener != null) {
                                // with a peel listener only its result counts
                                ret = false;
                                Object obj = AdsMogoUtilTool.invokeMethod(
                                        AdsMogoUtilTool.findMethod(peelListener, "onCloseAd"),
                                        peelListener);
                                if (obj != null) {
                                    // A null result from the reflective call leaves ret false, so
                                    // the layout is hidden.
                                    ret = (Boolean) obj;
                                }
                            }
                            if (!ret) {
                                mogoLayout.setVisibility(View.GONE);
                            }
                            // Returning here keeps a close tap from being reported as an ad click.
                            return super.onInterceptTouchEvent(ev);
                        }
                    }
                }
            }

            // A tap counts as a click only while a core exists and is not stopped; the core and
            // both listeners are told.
            if (core != null && !core.stopped) {
                // Report click ad
                core.clickAd();
                if (this.listener != null) {
                    listener.onRealClickAd();
                }
                if (peelListener != null) {
                    AdsMogoUtilTool.invokeMethod(AdsMogoUtilTool.findMethod(peelListener,
                            "onRealClickAd"), peelListener);
                }
            }
        }
        // The event is never consumed here, so child ad views still receive the touch.
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * @Description:当点击广告信息栏否返回
     */
    public final void notifyCloseDialog() {
        // Both the typed listener and the peel listener are notified, each only if set.
        if (this.listener != null) {
            listener.onCloseMogoDialog();
        }
        if (peelListener != null) {
            AdsMogoUtilTool.invokeMethod(AdsMogoUtilTool.findMethod(peelListener,
                    "onCloseMogoDialog"), peelListener);
        }
    }
}
