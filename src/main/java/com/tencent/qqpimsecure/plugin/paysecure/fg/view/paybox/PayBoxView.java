/*
 * Shows a pop-up screen that grows out of the rectangle it was opened from, lists app entries in a
 * grid over a blurred copy of the wallpaper, and shrinks back into that rectangle on close.
 * onCreate wires the views and the background. onPostCreate starts the enter animations, whose end
 * posts message 256 to start the symbol animation and a timed chain of 260 and 261 messages that
 * flip in the grid and title and then unblock clicks. onResume loads the app list on a worker
 * thread. Flags shared across callbacks, such as mRestarted, mLaunching and mFinishing, decide
 * whether the flips replay and what onPause does.
 */
package com.tencent.qqpimsecure.plugin.paysecure.fg.view.paybox;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.tencent.qqpimsecure.model.RunningProcessEntity;
import com.tencent.qqpimsecure.plugin.paysecure.R;
import com.tencent.qqpimsecure.plugin.paysecure.fg.PiPaySecure;
import com.tencent.qqpimsecure.plugin.paysecure.fg.SecureState;

import java.util.ArrayList;
import java.util.HashMap;

import meri.pluginsdk.PluginIntent;
import meri.pluginsdk.PluginMessageHandler;

import pay.safety.ui.AnimPopup;
import pay.safety.ui.AppEntry;
import pay.safety.ui.AppListAdapter;
import pay.safety.ui.AppListLoader;
import pay.safety.ui.AppTypeMatcher;
import pay.safety.ui.BitmapBlur;
import pay.safety.ui.PaySettings;
import pay.safety.ui.ScanManager;
import pay.safety.ui.ScanTask2;
import pay.safety.ui.SecureHelper;
import pay.safety.ui.ResourceHelper;
import pay.safety.ui.WeakHandler;
import pay.safety.ui.WorkThreadHolder;

import tcs.CommonHandler;
import tcs.DimenUtil;
import tcs.StatReporter;
import tcs.SystemUtil;
import tcs.ThreadPoolService;

import uilib.components.QTextView;
import uilib.frame.BaseFrame;
import uilib.frame.ScreenMetrics;
import uilib.frame.Template;
import uilib.templates.ContentTemplate;

public class PayBoxView extends BaseFrame implements View.OnClickListener {
    // While true, clicks on the items and the footer are ignored
    protected boolean mClicksBlocked = true;
    /**
     * Set once the box has been paused, stopped, restarted or an item tapped; when true, messages
     * 260 and 261 skip their flips and cleanProcesses only snaps both flippers to their last
     * child.
     */
    protected boolean mRestarted = false;
    /**
     * Guards closeBox so that a second back press or tap during the 250 ms exit animation starts
     * nothing new.
     */
    protected boolean mClosing = false;
    protected ScanManager mScanManager = ScanManager.getInstance();
    /**
     * Set by finishBox before the activity finishes, so the onPause that follows takes neither the
     * launching branch nor the pause-and-refresh branch.
     */
    protected boolean mFinishing = false;
    /**
     * Set on an ordinary pause or by message 258; onStart then redraws the adapter.
     */
    protected boolean mNeedRefresh = false;
    protected PaySymbolSmoothView mSymbolView = null;
    private ImageView mBackground = null;
    protected MyBlankClickGridView mGridView = null;
    protected AppListAdapter mAdapter = null;
    protected ArrayList<AppEntry> mSoftwareItemModels = null;
    protected ViewFlipper mTopFlipper = null;
    protected ViewFlipper mBottomFlipper = null;
    protected QTextView mTitleText = null;
    /**
     * Bounds read from the "sender_rect" intent extra; when null, both scale animations pivot on
     * the root view's own centre instead of this rectangle's centre.
     */
    protected Rect mSenderRect = null;
    protected View mRootView = null;
    /**
     * Set just before another screen is opened from here, so the resulting onPause only schedules
     * a symbol reset; onStart clears it again.
     */
    protected boolean mLaunching = false;
    protected LinearLayout mFooter = null;
    /**
     * Read from the "finish_way" extra; when true, closing the box also opens the main screen
     * through launchMain.
     */
    protected boolean mOpenMainOnClose = false;
    /**
     * Items handed to the last cleanProcesses job, stored by that job on the pool thread; a later
     * item tap reruns the cleaning with them.
     */
    protected ArrayList<AppEntry> mPendingItems = null;
    /**
     * Fetched in each onResume and passed to hasRisk when an item is tapped.
     */
    protected ScanTask2.ScanResult mScanResult = null;
    /**
     * Routes a tapped grid item: with scanning allowed, installed entries open the secure payment
     * screen and others are launched directly; otherwise the main screen opens with canScan false
     * and the tapped entry's package.
     */
    protected View.OnClickListener mItemClickListener = new View.OnClickListener() {
        @Override // android.view.View.OnClickListener
        public void onClick(View v) {
            if (PayBoxView.this.mClicksBlocked) {
                return;
            }
            // Runs before mRestarted is set below, so whether this cleans processes or only snaps
            // the flippers depends on the state from before this tap.
            if (PayBoxView.this.mPendingItems != null && PayBoxView.this.mPendingItems.size() != 0) {
                PayBoxView.this.cleanProcesses(PayBoxView.this.mPendingItems);
            }
            PayBoxView.this.mRestarted = true;
            // Each grid cell keeps its AppEntry as the tag of its R.id.pay_box_item_icon child.
            AppEntry model = (AppEntry) ResourceHelper.findView(v, R.id.pay_box_item_icon).getTag();
            boolean canScan = PayBoxView.this.mScanManager.canScan();
            boolean hasRisk = PayBoxView.this.mScanManager.hasRisk(PayBoxView.this.mScanResult);
            StatReporter.report(PiPaySecure.getInstance().getPluginContext(), 28742, 4);
            if (canScan) {
                if (model.installed) {
                    StatReporter.report(PiPaySecure.getInstance().getPluginContext(), 29450, 4);
                    PayBoxView.this.mLaunching = true;
                    SecureHelper.openPaySecure(PiPaySecure.getInstance());
                    return;
                }
                PiPaySecure.launchApp(PayBoxView.this.mContext, model);
                return;
            }
            PayBoxView.this.launchMain(canScan, hasRisk, model);
        }
    };
    /**
     * Created lazily by getHandler on the main looper; WeakHandler passes each message the owning
     * view.
     */
    protected WeakHandler<PayBoxView> mHandler = null;
    /**
     * Runs on a work thread taken from WorkThreadHolder; onResume posts the app list loader here
     * so loading stays off the main thread.
     */
    protected Handler mWorkerHandler = new CommonHandler(WorkThreadHolder.getInstance().acquireWorkThread().getLooper());

    /**
     * Builds the main-looper handler on first use and returns the same one afterwards; message
     * codes without a case fall to default and do nothing.
     */
    protected WeakHandler<PayBoxView> getHandler() {
        if (this.mHandler == null) {
            this.mHandler = new WeakHandler<PayBoxView>(this, PiPaySecure.getInstance().getContext().getMainLooper()) {
                @Override // pay.safety.ui.WeakHandler
                protected void onMessage(PayBoxView owner, Message msg) {
                    switch (msg.what) {
                        // Result of blurWallpaper: arg1 -1 means the blur failed, so the fallback
                        // image is shown; any other value shows the blurred drawable just stored
                        // in SecureState.
                        case 255:
                            if (msg.arg1 == -1) {
                                owner.mBackground.setImageDrawable(ResourceHelper.getInstance().getResources().getDrawable(R.drawable.bg_pay_box_fallback));
                                return;
                            } else {
                                owner.mBackground.setImageDrawable(SecureState.getInstance().drawable);
                                return;
                            }
                        // Sent 30 ms after the enter animation ends; starts the symbol animation
                        // and queues the flip timers.
                        case 256:
                            owner.mSymbolView.startAnim(new AnimDoneListener() {
                                @Override // com.tencent.qqpimsecure.plugin.paysecure.fg.view.paybox.AnimDoneListener
                                public void onAnimDone() {
                                }
                            });
                            owner.scheduleTimers();
                            return;
                        // Sent 250 ms after a pause taken while launching another screen; resets
                        // the symbol and marks the grid for a redraw on the next onStart.
                        case 258:
                            owner.mSymbolView.resetAnim();
                            owner.markNeedRefresh();
                            return;
                        case 259:
                            // arg1 carries the danger count; for example, 3 fills the alert string
                            // with 3, while 0 or less shows the plain title.
                            int dangerCount = msg.arg1;
                            String title = dangerCount > 0 ? String.format(ResourceHelper.getInstance().getResources().getString(R.string.pay_safety_alert_count), dangerCount) : ResourceHelper.getInstance().getResources().getString(R.string.pay_safety_title);
                            owner.mTitleText.setText(title);
                            return;
                        case 260:
                            // Clicks stay blocked while the bottom flipper moves toward R.id.pay_box_grid_container. A
                            // restarted box skips the flip.
                            if (!owner.mRestarted && owner.mBottomFlipper.getCurrentView().getId() != R.id.pay_box_grid_container) {
                                owner.mClicksBlocked = true;
                                owner.mBottomFlipper.showNext();
                                return;
                            }
                            return;
                        // Final timer step: finishes the bottom flip, then, if the title is not
                        // shown yet, flips the top flipper 550 ms later and unblocks clicks 270 ms
                        // after that.
                        case 261:
                            if (!owner.mRestarted) {
                                if (owner.mBottomFlipper.getCurrentView().getId() != R.id.pay_box_grid_container) {
                                    owner.mBottomFlipper.showNext();
                                }
                                if (owner.mTopFlipper.getCurrentView().getId() != R.id.pay_box_title_container) {
                                    owner.mBottomFlipper.postDelayed(new Runnable() {
                                        @Override // java.lang.Runnable
                                        public void run() {
                                            owner.mTopFlipper.showNext();
                                            // postDelayed returns false when the runnable could
                                            // not be queued, and clicks are then unblocked right
                                            // away instead.
                                            if (!owner.mTopFlipper.postDelayed(new Runnable() {
                                                @Override // java.lang.Runnable
                                                public void run() {
                                                    owner.mClicksBlocked = false;
                                                }
                                            }, 270L)) {
                                                owner.mClicksBlocked = false;
                                            }
                                        }
                                    }, 550L);
                                    return;
                                } else {
                                    owner.mClicksBlocked = false;
                                    return;
                                }
                            }
                            owner.mClicksBlocked = false;
                            return;
                        default:
                            return;
                    }
                }
            };
        }
        return this.mHandler;
    }

    /**
     * Inflates R.layout.pay_box through BaseFrame and reports a statistic on each construction.
     */
    public PayBoxView(Context context) {
        super(context, R.layout.pay_box);
        StatReporter.report(PiPaySecure.getInstance().getPluginContext(), 28741, 4);
    }

    @Override
    public Template createContentView() {
        return new ContentTemplate(this.mContext);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Records the first opening in settings; later openings leave the flag untouched.
        if (!PaySettings.getInstance().isPayBoxOpened()) {
            PaySettings.getInstance().setPayBoxOpened(true);
        }
        enableHardwareAcceleration();
        // A transparent window background and no activity transition leave the scale animation
        // from onPostCreate as the only visible entrance.
        getActivity().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getActivity().overridePendingTransition(0, 0);
        this.mSenderRect = (Rect) getActivity().getIntent().getParcelableExtra("sender_rect");
        this.mRootView = ResourceHelper.findView(this, R.id.pay_box_root);
        this.mRootView.setOnClickListener(this);
        this.mSymbolView = this.mRootView.findViewById(R.id.pay_box_symbol);
        this.mGridView = ResourceHelper.findView(this.mRootView, R.id.pay_box_grid);
        // Taps on the grid's empty space close the box, just as a back press does.
        this.mGridView.setBlankClickListener(new MyBlankClickGridView.ClickListener() {
            @Override // com.tencent.qqpimsecure.plugin.paysecure.fg.view.paybox.MyBlankClickGridView.ClickListener
            public void onClick() {
                PayBoxView.this.closeBox(true);
            }
        });
        this.mFooter = ResourceHelper.findView(this.mRootView, R.id.pay_box_footer);
        this.mBackground = ResourceHelper.findView(this.mRootView, R.id.pay_box_background);
        this.mTitleText = ResourceHelper.findView(this.mRootView, R.id.pay_box_title);
        this.mSoftwareItemModels = new ArrayList<>();
        // The adapter shares mSoftwareItemModels; onItemsLoaded refills this same list and then
        // notifies the adapter.
        this.mAdapter = new AppListAdapter(this.mContext, this.mSoftwareItemModels, this.mItemClickListener);
        this.mGridView.setAdapter(this.mAdapter);
        this.mGridView.setVerticalFadingEdgeEnabled(true);
        // The grid's top and bottom edges fade out over 36 dp.
        this.mGridView.setFadingEdgeLength(DimenUtil.dipToPx(this.mContext, 36.0f));
        this.mFooter.setOnClickListener(this);
        this.mOpenMainOnClose = getActivity().getIntent().getBooleanExtra("finish_way", false);
        loadBackground();
        this.mTopFlipper = ResourceHelper.findView(this.mRootView, R.id.pay_box_top_flipper);
        // Both flippers cross-fade with the same scale-fade pair; onStop removes these animations
        // before it jumps to the last child.
        this.mTopFlipper.setInAnimation(AnimationUtils.loadAnimation(this.mContext, R.anim.scale_fade_in));
        this.mTopFlipper.setOutAnimation(AnimationUtils.loadAnimation(this.mContext, R.anim.scale_fade_out));
        this.mBottomFlipper = ResourceHelper.findView(this.mRootView, R.id.pay_box_bottom_flipper);
        this.mBottomFlipper.setInAnimation(AnimationUtils.loadAnimation(this.mContext, R.anim.scale_fade_in));
        this.mBottomFlipper.setOutAnimation(AnimationUtils.loadAnimation(this.mContext, R.anim.scale_fade_out));
        // A fresh creation starts unrestarted, so the flip sequence plays once.
        this.mRestarted = false;
    }

    @Override
    public void onPostCreate() {
        super.onPostCreate();
        startEnterAnimation();
        startBackgroundFade();
    }

    // Cleans the running processes, sparing those of the listed apps
    private void cleanProcesses(final ArrayList<AppEntry> items) {
        // A restarted box skips the job and only jumps each flipper to its last child.
        if (this.mRestarted) {
            this.mTopFlipper.setDisplayedChild(this.mTopFlipper.getChildCount() - 1);
            this.mBottomFlipper.setDisplayedChild(this.mBottomFlipper.getChildCount() - 1);
            return;
        }
        // Runs on the plugin thread pool: asks plugin 147 for the running processes, drops those
        // whose package belongs to one of the items, then hands the rest to an async call on the
        // same plugin.
        Runnable jobRunnable = new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                Bundle bundle = new Bundle();
                Bundle result = new Bundle();
                bundle.putBoolean("EHU/5Q", true);
                bundle.putBoolean("CEQyLQ", true);
                bundle.putInt("todo", 9633799);
                PiPaySecure.getInstance().invokePlugin(147, bundle, result);
                ArrayList<RunningProcessEntity> prcsList = result.getParcelableArrayList("4cs/Qw");
                // Stored even when no process list comes back, so a later item tap retries with
                // the same items.
                PayBoxView.this.mPendingItems = items;
                if (prcsList != null) {
                    // The listed package names act as a set; a duplicate package just overwrites
                    // the same key.
                    HashMap<String, Integer> sparedPackages = new HashMap<>(7);
                    for (AppEntry item : items) {
                        sparedPackages.put(item.packageName, 1);
                    }
                    // Matches are collected first and removed afterwards, so the index loop below
                    // never removes entries from the list it is walking.
                    ArrayList<RunningProcessEntity> sparedProcesses = new ArrayList<>(7);
                    int n = prcsList.size();
                    for (int i = 0; i < n; i++) {
                        RunningProcessEntity info = prcsList.get(i);
                        String pkg = info.packageName;
                        if (sparedPackages.containsKey(pkg)) {
                            sparedProcesses.add(info);
                        }
                    }
                    for (RunningProcessEntity info : sparedProcesses) {
                        prcsList.remove(info);
                    }
                    final long startTime = System.currentTimeMillis();
                    // Callback for the async call: a 65537 message is consumed by returning true,
                    // while any other code triggers a follow-up asyncInvoke with code 65538 on
                    // plugin 147 and returns false.
                    PluginMessageHandler callback = new PluginMessageHandler() {
                        @Override // meri.pluginsdk.PluginMessageHandler
                        public boolean handleMessage(Message message) {
                            switch (message.what) {
                                case 65537:
                                    int ram = message.arg1;
                                    return true;
                                default:
                                    PiPaySecure.getInstance().asyncInvoke(147, 65538, this);
                                    long now = System.currentTimeMillis();
                                    long elapsed = now - startTime;
                                    switch (message.what) {
                                        case 9633793:
                                            Bundle data = message.getData();
                                            int cleanPkgCount = data.getInt("key_clean_pkg_count", 0);
                                            long releasableRamSize = data.getLong("key_can_release_ram_size", 0L);
                                            return false;
                                        default:
                                            return false;
                                    }
                            }
                        }
                    };
                    Bundle jobParams = new Bundle();
                    jobParams.putInt("todo", 9633815);
                    jobParams.putParcelableArrayList("PFUjNg", prcsList);
                    callback.setData(jobParams);
                    PiPaySecure.getInstance().asyncInvoke(147, 65537, callback);
                }
            }
        };
        ((ThreadPoolService) PiPaySecure.getInstance().getPluginContext().getService(4)).addTask(jobRunnable, "accelate_phone");
    }

    /**
     * Drops any queued 260 first, then queues 260 at 1000 ms and 1650 ms and 261 at 2300 ms.
     * Counting the 250 ms scale and the 30 ms delay before 256, clicks unblock at about 280 + 2300
     * + 550 + 270 = 3400 ms after onPostCreate when the title still has to flip.
     */
    private void scheduleTimers() {
        getHandler().removeMessages(260);
        Message msg = getHandler().obtainMessage(260);
        getHandler().sendMessageDelayed(msg, 1000L);
        getHandler().sendEmptyMessageDelayed(260, 1650L);
        getHandler().sendEmptyMessageDelayed(261, 2300L);
    }

    /**
     * Scales the root from 0 to full size over 250 ms. The pivot is either its own centre (pivot
     * type 1, value 0.5) or, when a sender rect exists, that rect's centre in absolute root
     * coordinates (pivot type 0).
     */
    private void startEnterAnimation() {
        Animation scaleAnim;
        if (this.mSenderRect == null) {
            scaleAnim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, 1, 0.5f, 1, 0.5f);
        } else {
            float[] xy = getCenterOffset();
            scaleAnim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, 0, xy[0], 0, xy[1]);
        }
        scaleAnim.setDuration(250L);
        scaleAnim.setInterpolator(new DecelerateInterpolator());
        scaleAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override // android.view.animation.Animation.AnimationListener
            public void onAnimationStart(Animation animation) {
            }

            @Override // android.view.animation.Animation.AnimationListener
            public void onAnimationRepeat(Animation animation) {
            }

            @Override // android.view.animation.Animation.AnimationListener
            public void onAnimationEnd(Animation animation) {
                PayBoxView.this.getHandler().sendEmptyMessageDelayed(256, 30L);
            }
        });
        this.mRootView.setVisibility(0);
        this.mRootView.startAnimation(scaleAnim);
    }

    /**
     * Fades the background image in from transparent over 500 ms, twice the length of the enter
     * scale; fillBefore applies the zero alpha from the first frame.
     */
    private void startBackgroundFade() {
        Animation fadeAnim = new AlphaAnimation(0.0f, 1.0f);
        fadeAnim.setDuration(500L);
        fadeAnim.setInterpolator(new DecelerateInterpolator());
        fadeAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override // android.view.animation.Animation.AnimationListener
            public void onAnimationStart(Animation animation) {
            }

            @Override // android.view.animation.Animation.AnimationListener
            public void onAnimationRepeat(Animation animation) {
            }

            @Override // android.view.animation.Animation.AnimationListener
            public void onAnimationEnd(Animation animation) {
            }
        });
        fadeAnim.setFillBefore(true);
        this.mBackground.setVisibility(0);
        this.mBackground.startAnimation(fadeAnim);
    }

    /**
     * Converts the sender rect's centre from screen coordinates into the root view's coordinates.
     * For example, rect (100, 200, 300, 400) has centre (200, 300), and a root at screen (0, 50)
     * gives (200, 250). Without a rect the result is (0, 0).
     */
    private float[] getCenterOffset() {
        int[] xy = {0, 0};
        this.mRootView.getLocationOnScreen(xy);
        if (this.mSenderRect != null) {
            float centerX = ((this.mSenderRect.right - this.mSenderRect.left) / 2.0f) + this.mSenderRect.left;
            float centerY = ((this.mSenderRect.bottom - this.mSenderRect.top) / 2.0f) + this.mSenderRect.top;
            return new float[]{centerX - xy[0], centerY - xy[1]};
        }
        return new float[]{0.0f, 0.0f};
    }

    /**
     * Reverses the entrance by scaling to zero around the same pivot while fading out over 250 ms;
     * fillAfter keeps the box hidden until the end callback runs finishBox. Each caller here
     * passes true.
     */
    private void closeBox(final boolean fromBack) {
        ScaleAnimation scale;
        if (this.mClosing) {
            return;
        }
        this.mClosing = true;
        if (this.mSenderRect == null) {
            scale = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, 1, 0.5f, 1, 0.5f);
        } else {
            float[] xy = getCenterOffset();
            scale = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, 0, xy[0], 0, xy[1]);
        }
        scale.setDuration(250L);
        scale.setFillAfter(true);
        AlphaAnimation fade = new AlphaAnimation(1.0f, 0.0f);
        fade.setDuration(250L);
        fade.setFillAfter(true);
        // Passing true shares the set's linear interpolator between the scale and the fade.
        AnimationSet as = new AnimationSet(true);
        as.setInterpolator(new LinearInterpolator());
        as.setFillAfter(true);
        as.addAnimation(scale);
        as.addAnimation(fade);
        as.setAnimationListener(new Animation.AnimationListener() {
            @Override // android.view.animation.Animation.AnimationListener
            public void onAnimationStart(Animation animation) {
            }

            @Override // android.view.animation.Animation.AnimationListener
            public void onAnimationRepeat(Animation animation) {
            }

            @Override // android.view.animation.Animation.AnimationListener
            public void onAnimationEnd(Animation animation) {
                PayBoxView.this.rootView.setVisibility(8);
                PayBoxView.this.mRootView.setVisibility(8);
                PayBoxView.this.finishBox(fromBack);
            }
        });
        this.mRootView.startAnimation(as);
    }

    /**
     * Reads WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED by reflection and, if it is found
     * and nonzero, sets it on the window; any exception is printed and the window flags stay
     * unchanged.
     */
    private void enableHardwareAcceleration() {
        try {
            String className = WindowManager.LayoutParams.class.getName();
            String fieldName = "FLAG_HARDWARE_ACCELERATED";
            Object result = SystemUtil.getStaticField(className, fieldName);
            if (result != null) {
                int val = ((Integer) result).intValue();
                if (val != 0) {
                    getActivity().getWindow().setFlags(val, val);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void markNeedRefresh() {
        this.mNeedRefresh = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (this.mNeedRefresh) {
            if (this.mAdapter != null) {
                this.mAdapter.notifyDataSetChanged();
            }
            getHandler().sendEmptyMessageDelayed(257, 200L);
        }
        this.mLaunching = false;
    }

    /**
     * Picks the background in this order: the blurred drawable cached in SecureState by an earlier
     * box; then a static wallpaper (getWallpaperInfo is null unless a live wallpaper is set),
     * shown at once and blurred later; otherwise the fallback image. A live wallpaper, a null
     * drawable or any error also ends at the fallback.
     */
    private void loadBackground() {
        Drawable bg;
        this.mBackground.setVisibility(0);
        if (SecureState.getInstance().drawable != null) {
            this.mBackground.setImageDrawable(SecureState.getInstance().drawable);
            return;
        }
        try {
            WallpaperManager mgr = WallpaperManager.getInstance(this.mContext);
            if (mgr.getWallpaperInfo() == null) {
                bg = mgr.getDrawable();
            } else {
                this.mBackground.setImageDrawable(ResourceHelper.getInstance().getResources().getDrawable(R.drawable.bg_pay_box_fallback));
                return;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            bg = null;
        }
        if (bg != null) {
            this.mBackground.setImageDrawable(bg);
            blurBackground();
        } else {
            this.mBackground.setImageDrawable(ResourceHelper.getInstance().getResources().getDrawable(R.drawable.bg_pay_box_fallback));
        }
    }

    /**
     * Waits for the first pre-draw, when the ImageView is laid out and holds the wallpaper, then
     * removes itself so it runs once and feeds the view's drawing cache to blurWallpaper.
     * Returning true lets that frame draw; any failure switches to the fallback image.
     */
    private void blurBackground() {
        this.mBackground.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override // android.view.ViewTreeObserver.OnPreDrawListener
            public boolean onPreDraw() {
                PayBoxView.this.mBackground.getViewTreeObserver().removeOnPreDrawListener(this);
                try {
                    PayBoxView.this.mBackground.buildDrawingCache();
                    Bitmap image = PayBoxView.this.mBackground.getDrawingCache();
                    PayBoxView.this.blurWallpaper(image, PayBoxView.this.mBackground);
                } catch (Throwable e) {
                    e.printStackTrace();
                    PayBoxView.this.mBackground.setImageDrawable(ResourceHelper.getInstance().getResources().getDrawable(R.drawable.bg_pay_box_fallback));
                }
                return true;
            }
        });
    }

    /**
     * Reads the screen size and the view's offset on the calling thread, then blurs on the pool
     * thread and posts 255 to the main handler with arg1 0 on success or -1 on failure. The result
     * is also kept in SecureState.drawable, which loadBackground reuses later without blurring
     * again.
     */
    private void blurWallpaper(final Bitmap image, final ImageView bgView) {
        final int screenW = ScreenMetrics.screenWidth;
        final int screenH = ScreenMetrics.screenHeight;
        final int offsetX = bgView.getLeft();
        final int offsetY = bgView.getTop();
        ThreadPoolService threadPool = (ThreadPoolService) PiPaySecure.getInstance().getPluginContext().getService(4);
        Runnable blurRunnable = new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                try {
                    // Draw the wallpaper at 1/8 size with the mask over it, then blur and crop to the screen
                    Bitmap small = Bitmap.createBitmap((int) (screenW / 8.0f), (int) (screenH / 8.0f), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(small);
                    // The small bitmap is an eighth of the screen in each direction, so 1080x1920
                    // gives 135x240; the shift divides the view's left and top by 8 to match that
                    // scale.
                    canvas.translate((-offsetX) / 8.0f, (-offsetY) / 8.0f);
                    canvas.scale(0.125f, 0.125f);
                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    paint.setFlags(Paint.FILTER_BITMAP_FLAG);
                    canvas.drawBitmap(image, 0.0f, 0.0f, paint);
                    // The mask is drawn into a screen-sized rect before the 0.125 scale applies,
                    // so it shrinks by the same factor as the wallpaper.
                    canvas.drawBitmap(BitmapFactory.decodeResource(PayBoxView.this.mContext.getResources(), R.drawable.bg_pay_box_blur_mask), null, new Rect(0, 0, screenW, screenH), paint);
                    // Enlarging to 60 px wider and 80 px taller than the screen, then cropping
                    // from (30, 25), trims 30 px from each side, 25 px from the top and 55 px from
                    // the bottom. For example, 1080x1920 becomes 1140x2000 and is cut back to
                    // 1080x1920.
                    int width = screenW + 60;
                    int height = screenH + 80;
                    Bitmap blurred = BitmapBlur.blur(small, 2, true);
                    Bitmap enlarged = Bitmap.createScaledBitmap(blurred, width, height, true);
                    Bitmap cropped = Bitmap.createBitmap(enlarged, 30, 25, screenW, screenH, null, false);
                    SecureState.getInstance().drawable = new BitmapDrawable(PayBoxView.this.getActivity().getResources(), cropped);
                    Message msg = PayBoxView.this.getHandler().obtainMessage(255);
                    msg.arg1 = 0;
                    PayBoxView.this.getHandler().sendMessage(msg);
                } catch (Exception e) {
                    Message msg = PayBoxView.this.getHandler().obtainMessage(255);
                    msg.arg1 = -1;
                    PayBoxView.this.getHandler().sendMessage(msg);
                }
            }
        };
        threadPool.addTask(blurRunnable, "blur Thread");
    }

    @Override
    public void onResume() {
        super.onResume();
        this.mScanResult = this.mScanManager.fetchScanResult();
        this.mWorkerHandler.post(new AppListLoader(getHandler(), this.mScanManager) {
            @Override // pay.safety.ui.AppListLoader
            protected void onLoaded(ArrayList<AppEntry> items) {
                PayBoxView.this.onItemsLoaded(items);
            }
        });
        AnimPopup.getInstance(PiPaySecure.getInstance().getContext());
        if (this.mRestarted) {
            this.mClicksBlocked = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!this.mFinishing) {
            // Launching another screen returns early, leaving mRestarted and mClicksBlocked as they
            // were. The symbol resets 250 ms later.
            if (this.mLaunching) {
                getHandler().sendEmptyMessageDelayed(258, 250L);
                return;
            } else {
                this.mSymbolView.pause();
                markNeedRefresh();
            }
        }
        this.mRestarted = true;
        this.mClicksBlocked = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        this.mSymbolView.pause();
        this.mRestarted = true;
        this.mTopFlipper.setInAnimation(null);
        this.mTopFlipper.setOutAnimation(null);
        this.mBottomFlipper.setInAnimation(null);
        this.mBottomFlipper.setOutAnimation(null);
        this.mTopFlipper.setDisplayedChild(this.mTopFlipper.getChildCount() - 1);
        this.mBottomFlipper.setDisplayedChild(this.mBottomFlipper.getChildCount() - 1);
        this.mClicksBlocked = false;
    }

    @Override
    public void onRestart() {
        super.onRestart();
        this.mRestarted = true;
    }

    @Override
    public boolean onBackPressed() {
        closeBox(true);
        return true;
    }

    /**
     * Runs at the end of the exit animation. mFinishing is set before finish so the resulting
     * onPause skips its branches, and the main screen opens afterwards only when fromBack and the
     * "finish_way" extra are both true.
     */
    protected void finishBox(boolean fromBack) {
        this.mFinishing = true;
        getActivity().finish();
        getActivity().overridePendingTransition(0, 0);
        if (fromBack && this.mOpenMainOnClose) {
            launchMain(true, false, null);
        }
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        if (v == this.mRootView) {
            closeBox(true);
        } else if (!this.mClicksBlocked) {
            if (v == this.mFooter) {
                StatReporter.report(PiPaySecure.getInstance().getPluginContext(), 260680, 4);
                this.mLaunching = true;
                boolean canScan = this.mScanManager.canScan();
                if (canScan) {
                    this.mRestarted = true;
                    SecureHelper.openMainActivity();
                    return;
                }
                launchMain(true, false, null);
            }
        }
    }

    /**
     * Builds the plugin intent for the main screen with the scan and risk flags, adding the
     * package name when an item was tapped, then finishes this activity before starting the new
     * one.
     */
    protected void launchMain(boolean canScan, boolean hasRisk, AppEntry model) {
        PluginIntent intent = new PluginIntent(11862017);
        intent.setFlags(67108864);
        intent.putExtra("JreN", canScan);
        intent.putExtra("j+B3MA", hasRisk);
        intent.putExtra("6Fqzhg", true);
        if (model != null) {
            intent.putExtra("G/6TBA", model.packageName);
        }
        getActivity().finish();
        PiPaySecure.getInstance().startPluginActivity(intent, false);
    }

    /**
     * A null list skips the grid and opens the main screen instead. Otherwise process cleaning
     * starts with the loaded items, each item is enabled only when scanning is allowed, and the
     * list is sorted by app type.
     */
    protected void onItemsLoaded(ArrayList<AppEntry> items) {
        if (items == null) {
            launchMain(true, false, null);
            return;
        }
        cleanProcesses(items);
        boolean scanEnabled = this.mScanManager.canScan();
        for (AppEntry item : items) {
            item.enabled = scanEnabled;
            item.sortOrder = AppTypeMatcher.getAppType(item.packageName);
        }
        // Replacing the contents in place keeps the adapter's reference to this list valid.
        this.mSoftwareItemModels.clear();
        this.mSoftwareItemModels.addAll(items);
        AppListLoader.sortItems(this.mSoftwareItemModels);
        boolean hasNetwork = SecureHelper.isNetworkReady();
        if (!hasNetwork) {
            // Appended after sorting, so the placeholder stays last in the grid.
            AppEntry moreItem = createMoreItem();
            this.mSoftwareItemModels.add(moreItem);
        }
        int size = this.mSoftwareItemModels.size();
        this.mAdapter.notifyDataSetChanged();
        getHandler().sendEmptyMessageDelayed(257, 400L);
    }

    /**
     * Builds the placeholder entry used when the network is not ready; it is marked installed and
     * enabled, so tapping it while scanning is allowed takes the openPaySecure path.
     */
    private AppEntry createMoreItem() {
        AppEntry comingSoonModel = new AppEntry();
        comingSoonModel.label = ResourceHelper.getInstance().getResources().getString(R.string.pay_box_coming_soon);
        comingSoonModel.icon = ResourceHelper.getInstance().getResources().getDrawable(R.drawable.ic_pay_box_coming_soon);
        comingSoonModel.installed = true;
        comingSoonModel.enabled = true;
        return comingSoonModel;
    }
}
