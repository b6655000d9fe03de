/*
 * A map widget built on a RelativeLayout: a GL texture view at the bottom, with a progress bar,
 * logo, legal text, compass and an annotation layer stacked above it. Most public calls forward to
 * the shared NativeAPI, either directly on the caller's thread or queued onto the GLThread through
 * queueEvent. Native load, tap and camera callbacks are posted to the main looper through
 * _handlerUi or CameraHandler before any view or delegate is touched. Loading data stores a
 * DeepMap in the static GLThread.deepMap, builds the static deepMapInfo and raises the
 * needSetNativeData flags; the next onDrawFrame on the GL thread hands the files to the engine and
 * clears the flags. The host must call onResume and onPause so that native callbacks and the GL
 * thread follow the screen lifecycle.
 */
package com.prisaza.dm.android.mapsdk;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prisaza.dm.android.annotation.UserLocationAnnotation;
import com.prisaza.dm.android.compass.CompassManager;
import com.prisaza.dm.android.compass.CompassView;
import com.prisaza.dm.android.mapsdk.jni.NativeAPI;
import com.prisaza.dm.android.mapsdk.jni.NativeAPICallback;
import com.prisaza.dm.android.mapsdk.jni.NativeAPIProvider;
import com.prisaza.dm.android.mapsdk.tasks.DataInitTask;
import com.prisaza.dm.android.mapsdk.tasks.InitAssetsTask;
import com.prisaza.dm.android.mapsdk.tasks.InitDataPackageTask;
import com.prisaza.dm.android.mapsdk.tasks.InitDataPathTask;
import com.prisaza.dm.android.mapsdk.tasks.RouteInitTask;
import com.prisaza.dm.android.mapsdk.utils.CameraUtil;
import com.prisaza.dm.android.routing.MapRouteInfo;
import com.prisaza.dm.android.routing.Route;
import com.prisaza.dm.android.routing.Router;
import com.prisaza.dm.android.utils.AndroidUtils;
import com.prisaza.dm.android.utils.DeepMap;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Implements CompassListener so that sensor azimuth flows into the user location's bearing, and
 * NativeAPICallback so that engine events reach this view while it is registered between onResume
 * and onPause.
 */
public class MapView extends RelativeLayout
    implements CompassManager.CompassListener, NativeAPICallback
{
    /**
     * 地图显示区域的默认背景色
     */
    static final int DEFAULT_MAP_BACKGROUND_COLOR = 0xF4F3F0;
    private static final String TAG = "sdk::MapView";
    /**
     * Static, so every MapView shares the data description built by the latest setDeepData call;
     * it stays null until that first call, so getDataPath, checkIfRoutingReady and the renderer's
     * data hand-off all need data to have been set first.
     */
    private static DeepMapInfo deepMapInfo;
    /**
     * Static and volatile because setDeepData writes it from the loading path while onDrawFrame
     * reads and clears it on the GL thread; together with GLThread.needSetNativeData it gates the
     * one-time native data hand-off.
     */
    static volatile boolean _isNeedNativeInitData = false;
    /**
     * Kept so that onDestroy can cancel the running data load; each loadAsync variant replaces it
     * with a new task.
     */
    DataInitTask dataInitTask;
    /**
     * A non-null value also stops checkIfRoutingReady from starting a second routing task for this
     * view.
     */
    RouteInitTask routeInitTask;
    /**
     * Called with this view from the internal load delegate once the engine reports that loading
     * finished.
     */
    ReadyDelegate _readyDelegate = null;
    /**
     * External listener, notified by mCameraDelegate after annotations and compass have been
     * updated.
     */
    CameraDelegate _deepCameraDelegate = null;
    /**
     * 内部相机委托：更新注解与罗盘，并转发给外部相机委托
     */
    CameraDelegate mCameraDelegate = null;
    /**
     * Overlay that holds annotation views and repositions them on every camera change; it is added
     * after the texture view and the UI controls, so it draws above both.
     */
    AnnotationHolderLayout mAnnotationHolderLayout = null;

    CompassManager mCompassManager;
    CompassView mCompassView;
    TextView mOSMLegalInfo;
    ImageView mDeepMapLogo;
    ProgressBar mProgress;
    /**
     * 主线程Handler，用于在UI线程上分发原生回调
     */
    final Handler _handlerUi = new Handler(Looper.getMainLooper());
    /**
     * 原生地图接口
     */
    private final NativeAPI api = NativeAPIProvider.getInstance();
    /**
     * 数据与路由初始化任务使用的回调
     */
    DeepMapCallback mDeepMapCallback = new DeepMapCallback()
    {
        // Reached from the background data task: the DeepMap goes into the static GLThread field
        // first, then setDeepData persists it and flags the GL thread to load it on its next
        // frame.
        @Override public void onDeepMap(DeepMap deepMap)
        {
            GLThread.deepMap = deepMap;
            setDeepData(GLThread.deepMap, getContext());
        }

        // Once this flag is set, checkIfRoutingReady stops creating routing tasks.
        @Override public void onRouterInit()
        {
            isRoutingReady = true;
        }

        @Override public boolean isNativeInitialized()
        {
            return MapView.this.isNativeInitialized();
        }
    };
    /**
     * Routing path currently on the map; navigateWithPath and drawRoute set it, and
     * cancelNavigation removes its features and clears it.
     */
    HDMRoutingPathFeature _routingPath = null;
    /**
     * featureUtil实例
     */
    FeatureUtil featureUtil = new FeatureUtil();
    /**
     * projectDisplayUtil实例
     */
    ProjectDisplayUtil projectDisplayUtil = new ProjectDisplayUtil();
    /**
     * cameraUtil实例
     */
    CameraUtil cameraUtil = new CameraUtil();
    private boolean isRoutingReady = false;
    private boolean _showsCompass = false;
    private boolean _showsUserLocation = true;
    /**
     * Any mode other than None makes the renderer call handleUserTracking on every frame.
     */
    private HDMUserTrackingMode _userTrackingMode = HDMUserTrackingMode.HDMUserTrackingModeNone;
    /**
     * 加载状态委托
     */
    private Delegates.LoadDelegate _loadDelegate;
    /**
     * Starts at 2 and becomes 3 in initMap when the device supports OpenGL ES 3.0.
     */
    private int _glVersion = 2;
    /**
     * Starts true so gestures go to the default view handling until the engine reports
     * onFinishLoad; onStartLoad and onFailLoad set it back to true.
     */
    private boolean _touchesDisabled = true;
    private GLTextureView mGLTextureView = null;
    private GLThread mGLThread = null;
    private GestureDetectorManager detectorManager;
    private Renderer mRenderer = null;
    private Delegates.TapDelegate _tapDelegate;
    private boolean _restoreState = false;
    /**
     * Camera captured when the GL surface is destroyed; onFinishLoad re-applies it when
     * _restoreState is set.
     */
    private HDMMapCamera _mapCamera = null;
    private UserTrackingModeChangedDelegate _userTrackingModeChangedDelegate = null;
    /**
     * Makes the next handleUserTracking call move the camera even when the location has not
     * changed.
     */
    private boolean _forceUserTrackingUpdate = false;
    private Location _userLocation = null;
    /**
     * Copy of the location last used to move the camera; handleUserTracking compares against it to
     * skip small changes.
     */
    private Location _previousLocation = null;
    /**
     * Pin for the user location; setUserLocation removes it before adding a replacement.
     */
    private UserLocationAnnotation _userLocationPin = null;
    private LocationUpdateDelegate locationUpdateDelegate = null;
    /**
     * 在主线程上分发相机变化
     */
    private final CameraHandler _handlerCamera = new CameraHandler();

    /**
     * Each of the four constructors calls init after super, so the map, overlays and delegates are
     * built the same way whatever attributes or style are passed; the attributes are not read
     * here.
     */
    @UiThread public MapView(@NonNull Context context)
    {
        super(context);

        init(context);
    }

    @UiThread public MapView(@NonNull Context context, AttributeSet attrs)
    {
        super(context, attrs);

        init(context);
    }

    @UiThread public MapView(@NonNull Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    /**
     * TargetApi marks this as needing API 21, the first level with the four-argument View
     * constructor.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @UiThread public MapView(@NonNull Context context, AttributeSet attrs, int defStyleAttr,
        int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);

        init(context);
    }

    /**
     * Writes the bearing into the stored Location object in place; because _previousLocation is a
     * separate copy, handleUserTracking sees the changed bearing and re-centers in heading mode.
     * Nothing happens before a location is set.
     */
    @Override public void onAzimuthChanged(float degrees)
    {
        if (_userLocation != null) {
            _userLocation.setBearing(degrees);
        }
    }

    /**
     * May arrive off the main thread, so it only posts message 0 to CameraHandler, which runs the
     * camera delegate on the main looper.
     */
    @Override public void onCameraChanged()
    {
        _handlerCamera.sendEmptyMessage(0);
    }

    /**
     * Posted to the main thread because the load delegate shows the progress bar; touches are
     * disabled so gestures are not passed to the engine while it loads.
     */
    @Override public void onStartLoad()
    {
        _handlerUi.post(new Runnable()
        {
            @Override public void run()
            {
                _touchesDisabled = true;
                if (_loadDelegate != null) {
                    _loadDelegate.onStartLoad();
                }
            }
        });
    }

    /**
     * Keeps touches disabled and passes the engine's error code through unchanged to the load
     * delegate, which hides the progress bar and logs it.
     */
    @Override public void onFailLoad(final int error)
    {
        _handlerUi.post(new Runnable()
        {
            @Override public void run()
            {
                _touchesDisabled = true;
                if (_loadDelegate != null) {
                    _loadDelegate.onFailLoad(error);
                }
            }
        });
    }

    /**
     * Touches are re-enabled first, then a saved camera is restored when _restoreState is set, and
     * only then is the load delegate told, so the ready delegate runs against the restored camera.
     */
    @Override public void onFinishLoad()
    {
        _handlerUi.post(new Runnable()
        {
            @Override public void run()
            {
                _touchesDisabled = false;
                if (_restoreState) {
                    setCamera(_mapCamera, false);
                }
                if (_loadDelegate != null) {
                    _loadDelegate.onFinishLoad();
                }
            }
        });
    }

    /**
     * The id array and the three coordinate components are captured and turned into features and
     * an HDMVec3 on the main thread, and only when a tap delegate is set; components must hold at
     * least x, y and z.
     */
    @Override public void onSingleTap(final long[] ids, final double[] components)
    {
        _handlerUi.post(new Runnable()
        {
            @Override public void run()
            {
                if (_tapDelegate != null) {
                    HDMVec3 coordinate = new HDMVec3(components[0], components[1], components[2]);
                    _tapDelegate.onSingleTap(featureUtil.getFeaturesFromIds(ids), coordinate);
                }
            }
        });
    }

    /**
     * Same path as onSingleTap, but delivered to the delegate's long-press callback.
     */
    @Override public void onLongPress(final long[] ids, final double[] components)
    {
        _handlerUi.post(new Runnable()
        {
            @Override public void run()
            {
                if (_tapDelegate != null) {
                    HDMVec3 coordinate = new HDMVec3(components[0], components[1], components[2]);
                    _tapDelegate.onLongPress(featureUtil.getFeaturesFromIds(ids), coordinate);
                }
            }
        });
    }

    @Override public void requestRender()
    {
    }

    /**
     * 无作用，多实例始终启用.
     */
    public static void setUseMultiInstance(boolean useMultiInstance)
    {
    }

    /**
     * Returns true unconditionally, and setUseMultiInstance ignores its argument.
     */
    public static boolean isUseMultiInstance()
    {
        return true;
    }

    /**
     * Order matters here: the load delegate must exist before native callbacks can arrive, initMap
     * puts the texture view at index 0, the UI controls come next, and the annotation layer is
     * added last so it sits on top.
     */
    private void init(Context context)
    {
        _loadDelegate = new LoadDelegate()
        {
            @Override public void onStartLoad()
            {
                if (mProgress != null) {
                    mProgress.setVisibility(VISIBLE);
                }
            }

            // Finishing a load also starts routing initialization if it has not begun, hides the
            // spinner and then notifies the ready delegate with this view.
            @Override public void onFinishLoad()
            {
                checkIfRoutingReady();
                if (mProgress != null) {
                    mProgress.setVisibility(GONE);
                }

                if (_readyDelegate != null) {
                    _readyDelegate.onReady(MapView.this);
                }
            }

            // A failed load hides the spinner and logs the error; the ready delegate is not called
            // in this case.
            @Override public void onFailLoad(int error)
            {
                if (mProgress != null) {
                    mProgress.setVisibility(GONE);
                }
                le("Can't load/init data of map, error: " + error);
            }
        };

        initMap();

        // The view fills its parent in both directions.
        setLayoutParams(new LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT));

        // 透明背景
        setBackgroundColor(Color.TRANSPARENT);

        // 创建罗盘传感器管理器并监听方向改变
        mCompassManager = new CompassManager(context);
        mCompassManager.setCompassListener(this, 16);

        initUI(context);

        mAnnotationHolderLayout = new AnnotationHolderLayout(context);
        LayoutParams dynamicParams = new LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT);
        // Fills the whole view so annotations can be placed anywhere over the map.
        addView(mAnnotationHolderLayout, dynamicParams);

        // 相机变化时更新注解与罗盘，并通知外部委托
        mCameraDelegate = new CameraDelegate()
        {
            // Runs on the main thread when triggered through CameraHandler, or on the caller's
            // thread through forceCameraChanged; annotations move first, the compass follows only
            // while shown, and the external delegate is last.
            @Override public void onCameraChanged()
            {
                mAnnotationHolderLayout.onCameraChanged(MapView.this);
                if (_showsCompass) {
                    updateCompass();
                }
                if (_deepCameraDelegate != null) {
                    _deepCameraDelegate.onCameraChanged();
                }
            }
        };
    }

    /**
     * 选择GL版本，初始化GL线程、纹理视图与手势识别
     */
    private void initMap()
    {
        // The same GLES30 check picks the GLThread instance in setDeepData, so both places refer
        // to one shared thread for a given device.
        _glVersion = AndroidUtils.isSupportGLES30(getContext()) ? 3 : 2;
        mGLThread = GLThread.getInstance(_glVersion);
        setBackgroundColor(DEFAULT_MAP_BACKGROUND_COLOR);

        // The renderer is attached to the GL thread before the texture view is created and bound
        // to that thread.
        initMapTextureView();
        // Gesture detection is created after the texture view; onTouchEvent forwards to it once
        // touches are enabled.
        detectorManager = new GestureDetectorManager(this);
        // A GL thread that still waits for native data keeps touches disabled; one that already
        // has data, for example from another MapView, lets them through at once.
        if (mGLThread != null) {
            // 数据尚未设置到原生层时禁用触摸
            _touchesDisabled = mGLThread.needSetNativeData;
        }
    }

    private void initMapTextureView()
    {
        // Only measures how long renderer and texture view setup take, for the log line below.
        long time = System.currentTimeMillis();
        mRenderer = new Renderer();
        mGLThread.setRenderer(mRenderer);

        addGLTextureView();
        Log.v(TAG, "initTextureView: " + (System.currentTimeMillis() - time) + "ms tread" + Thread
            .currentThread());
    }

    /**
     * Adds the texture view only when there is none, at index 0 so every overlay stays above it;
     * onWindowFocusChanged relies on this to re-add a view after removeGLTextureView.
     */
    private void addGLTextureView()
    {
        if (mGLTextureView == null) {
            mGLTextureView = new GLTextureView(getContext());
            mGLTextureView.setGlThread(mGLThread);
            Log.d(TAG, "add GL texture view: " + mGLTextureView.hashCode());
            addView(mGLTextureView, 0);
        }
    }

    /**
     * After this call a later gain of window focus creates and attaches a new texture view.
     */
    public void removeGLTextureView()
    {
        if (mGLTextureView != null) {
            Log.d(TAG, "remove GL texture view: " + mGLTextureView.hashCode());
            removeView(mGLTextureView);
        }
        mGLTextureView = null;
    }

    /**
     * Builds the overlay controls in stacking order: spinner centered, logo bottom left, legal
     * text bottom right and compass top right.
     */
    private void initUI(Context context)
    {
        // get progress
        mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
        mProgress.setIndeterminate(true);
        mProgress.setVisibility(GONE);
        LayoutParams progressParams =
            new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(mProgress, progressParams);

        // 8dp边距
        int const8dpi = AndroidUtils.dpi2px(context, 8);

        // logo：66dp宽，16dp高
        mDeepMapLogo = new ImageView(context);
        mDeepMapLogo.setImageResource(R.drawable.hdm_deepmap_tm);
        // The logo is sized at 66 by 16 dp, each converted to pixels.
        LayoutParams deepMapLogoParams = new LayoutParams(AndroidUtils.dpi2px(getContext(), 66),
            AndroidUtils.dpi2px(getContext(), 16));
        deepMapLogoParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        deepMapLogoParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        deepMapLogoParams.setMargins(const8dpi, const8dpi, const8dpi, const8dpi);
        addView(mDeepMapLogo, deepMapLogoParams);
        mDeepMapLogo.setOnClickListener(new OnClickListener()
        {
            @Override public void onClick(View v)
            {
                AndroidUtils.tryOpenDeepMapTM(context);
            }
        });

        // The style is applied through the constructor and again through setTextAppearance; the
        // single-argument form needs API 23, so older devices use the context overload.
        mOSMLegalInfo = new TextView(context, null, R.style.hdm_OsmLegalInfo);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mOSMLegalInfo.setTextAppearance(R.style.hdm_OsmLegalInfo);
        } else {
            mOSMLegalInfo.setTextAppearance(context, R.style.hdm_OsmLegalInfo);
        }
        mOSMLegalInfo.setText(R.string.hdm_osm_legal_info);
        LayoutParams osmLegalInfoParams = new LayoutParams(
            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        osmLegalInfoParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        osmLegalInfoParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        osmLegalInfoParams.setMargins(const8dpi, const8dpi, const8dpi, const8dpi);
        addView(mOSMLegalInfo, osmLegalInfoParams);
        mOSMLegalInfo.setOnClickListener(new OnClickListener()
        {
            @Override public void onClick(View v)
            {
                AndroidUtils.tryOpenUrl(context, "https://www.openstreetmap.org/copyright");
            }
        });

        // Hidden until showCompass(true) is called.
        mCompassView = new CompassView(context);
        mCompassView.setVisibility(GONE);
        LayoutParams compassParams =
            new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        compassParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        compassParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        addView(mCompassView, compassParams);
        mCompassView.setOnClickListener(new OnClickListener()
        {
            @Override public void onClick(View v)
            {
                // A tap briefly fades the compass and turns the map north-up; setDirection also
                // sets the tracking mode to None.
                v.startAnimation(new AlphaAnimation(1.0f, 0.8f));
                setDirection(0, true);
            }
        });
    }

    @UiThread public void onCreate(@Nullable Bundle savedInstanceState)
    {

    }

    @UiThread public void onSaveInstanceState(@NonNull Bundle outState)
    {

    }

    @UiThread public void onStart()
    {

    }

    /**
     * Gaining focus re-attaches the texture view if it was removed; losing focus only logs and
     * leaves the view in place.
     */
    @Override public void onWindowFocusChanged(boolean hasWindowFocus)
    {
        if (hasWindowFocus) {
            Log.d(TAG, "addGLTextureView");
            addGLTextureView();
        } else {
            Log.d(TAG, "removeGLTextureView");
        }
        super.onWindowFocusChanged(hasWindowFocus);
    }

    /**
     * Sensors resume first, then this view registers for native callbacks, and only then does the
     * GL thread resume rendering; onPause undoes these steps in the same order.
     */
    @UiThread public void onResume()
    {
        mCompassManager.onResume();

        Log.d(TAG, "onResume: ");
        api.addCallback(this);

        mGLThread.onResume();
    }

    /**
     * Unregistering stops engine events from reaching a paused view; every annotation is removed,
     * the user-location pin included, though _userLocationPin keeps its reference.
     */
    @UiThread public void onPause()
    {
        mCompassManager.onPause();

        Log.d(TAG, "onPause: ");
        api.removeCallback(this);
        removeAllAnnotations();

        mGLThread.onPause();
    }

    @UiThread public void onStop()
    {

    }

    /**
     * Cancels the background tasks with interruption but keeps the references, so
     * checkIfRoutingReady will not start a new routing task afterwards.
     */
    @UiThread public void onDestroy()
    {
        if (dataInitTask != null) {
            dataInitTask.cancel(true);
        }
        if (routeInitTask != null) {
            routeInitTask.cancel(true);
        }
    }

    @UiThread public void onLowMemory()
    {
        api.onLowMemory();
    }

    /**
     * 尺寸变化后更新注解位置.
     */
    @Override protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        // Annotation placement depends on the engine's camera, so a size change before native data
        // is set leaves the annotations where they are.
        if (mAnnotationHolderLayout != null && isNativeInitialized()) {
            mAnnotationHolderLayout.onCameraChanged(this);
        }
    }

    /**
     * The delegate given here is notified after the internal annotation and compass updates.
     */
    public void setCameraDelegate(CameraDelegate cameraDelegate)
    {
        _deepCameraDelegate = cameraDelegate;
    }

    public void setReadyDelegate(ReadyDelegate readyDelegate)
    {
        _readyDelegate = readyDelegate;
    }

    public void setTapDelegate(TapDelegate delegate)
    {
        _tapDelegate = delegate;
    }

    public void setMapBackgroundColor(int color)
    {
        setBackgroundColor(color);
    }

    /**
     * Each channel is passed to Color.argb, which takes values from 0 to 255.
     */
    public void setMapBackgroundColor(int a, int r, int g, int b)
    {
        setBackgroundColor(Color.argb(a, r, g, b));
    }

    /**
     * Manual rotation ends user tracking so the renderer stops re-centering; the native call is
     * queued and runs on the GL thread between frames.
     */
    public void setDirection(final double angle, final boolean animated)
    {
        setUserTrackingMode(HDMUserTrackingMode.HDMUserTrackingModeNone);
        queueEvent(new Runnable()
        {
            @Override public void run()
            {
                api.setDirection(angle, animated);
            }
        });
    }

    /**
     * Example: center at latitude 10 and longitude 20 with a span of x 2 and y 4 gives north 12,
     * west 19, south 8 and east 21. This call runs directly on the caller's thread and keeps the
     * tracking mode.
     */
    public void setRegion(HDMMapRegion region, boolean animated)
    {
        // The region's corners, north, west, south and east; the span's x is longitude.
        api.setRegion(region.center.getLatitude() + region.coordinateSpan.getY() / 2,
            region.center.getLongitude() - region.coordinateSpan.getX() / 2,
            region.center.getLatitude() - region.coordinateSpan.getY() / 2,
            region.center.getLongitude() + region.coordinateSpan.getX() / 2, animated);
    }

    /**
     * Tracking is turned off before the move is queued, so the next frame does not pull the camera
     * back to the user.
     */
    public void moveToPosition(final double x, final double y, final double z, final boolean animated)
    {
        setUserTrackingMode(HDMUserTrackingMode.HDMUserTrackingModeNone);
        queueEvent(new Runnable()
        {
            @Override public void run()
            {
                api.moveToPosition(x, y, z, animated);
            }
        });
    }

    /**
     * Same as the three-coordinate move, with a radius passed to the engine's radius variant.
     */
    public void moveToPosition(final double x, final double y, final double z, final double radius,
        final boolean animated)
    {
        setUserTrackingMode(HDMUserTrackingMode.HDMUserTrackingModeNone);
        queueEvent(new Runnable()
        {
            @Override public void run()
            {
                api.moveToPositionWithRadius(x, y, z, radius, animated);
            }
        });
    }

    /**
     * Unlike moveToPosition, this native call runs directly on the caller's thread instead of
     * being queued on the GL thread.
     */
    public void moveToFeature(long id, boolean animated)
    {
        setUserTrackingMode(HDMUserTrackingMode.HDMUserTrackingModeNone);
        api.moveToFeature(id, animated);
    }

    /**
     * A routing path is targeted through its line feature id, which addFeature assigns; a feature
     * that was never added still carries -1. A null feature only resets the tracking mode.
     */
    public void moveToFeature(HDMFeature feature, boolean animated)
    {
        setUserTrackingMode(HDMUserTrackingMode.HDMUserTrackingModeNone);
        if (feature != null) {
            if (feature instanceof HDMRoutingPathFeature) {
                HDMRoutingPathFeature routingPath = (HDMRoutingPathFeature) feature;
                moveToFeature(routingPath.getFeatureId(), animated);
            } else {
                moveToFeature(feature.getFeatureId(), animated);
            }
        }
    }

    public void moveToFeature(long id, double radius, boolean animated)
    {
        setUserTrackingMode(HDMUserTrackingMode.HDMUserTrackingModeNone);
        api.moveToFeatureWithRadius(id, radius, animated);
    }

    /**
     * Moves to the whole id array in one native call after tracking is turned off.
     */
    public void moveToFeatures(long[] id, boolean animated)
    {
        setUserTrackingMode(HDMUserTrackingMode.HDMUserTrackingModeNone);
        api.moveToFeatures(id, animated);
    }

    /**
     * The engine resolves the original serial; this method does no lookup of its own.
     */
    public void moveToFeature(String originalSerial, boolean animated)
    {
        setUserTrackingMode(HDMUserTrackingMode.HDMUserTrackingModeNone);
        api.moveToFeatureSerial(originalSerial, animated);
    }

    public void moveToFeatures(String[] originalSerials, boolean animated)
    {

        setUserTrackingMode(HDMUserTrackingMode.HDMUserTrackingModeNone);
        api.moveToFeaturesSerials(originalSerials, animated);
    }

    public void zoomInToFeature(long featureId, boolean animated)
    {
        setUserTrackingMode(HDMUserTrackingMode.HDMUserTrackingModeNone);
        api.zoomInToFeatureWithId(featureId, animated);
    }

    public void zoomInToFeature(String originalSerial, boolean animated)
    {
        setUserTrackingMode(HDMUserTrackingMode.HDMUserTrackingModeNone);
        api.zoomInToFeatureWithOriginalSerial(originalSerial, animated);
    }

    /**
     * Zooming leaves the tracking mode unchanged, so a following camera keeps following at the new
     * distance.
     */
    public void zoomToDistance(double distance, boolean animated)
    {
        api.zoomToDistance(distance, animated);
    }

    public double getDistance()
    {
        return api.getDistance();
    }

    /**
     * The engine must return at least three components: x, y and z.
     */
    public HDMVec3 getCoordinateFromFeature(long featureId)
    {
        double[] coords = api.getFeatureCoordinateById(featureId);
        return new HDMVec3(coords[0], coords[1], coords[2]);
    }

    /**
     * A new HDMLocator is made for each lookup.
     */
    public HDMFeature getFeature(long featureId)
    {
        return getLocator().getFeatureById(featureId);
    }

    /**
     * The first component becomes x and the second y.
     */
    public HDMVec2 getMapCenter()
    {
        double[] mcd = api.getMapCenter();
        return new HDMVec2(mcd[0], mcd[1]);
    }

    /**
     * The engine returns a center and half extents in display coordinates, as [cx, cy, halfX,
     * halfY]. Example: [500, 300, 100, 50] gives corners (400, 250) and (600, 350), which are
     * projected to API coordinates; the center is their midpoint and the size is the absolute
     * difference, so an axis the projection flips still yields a positive size.
     */
    public HDMBounds getMapBounds()
    {
        double[] mbd = api.getMapBoundsUTM();
        ProjectDisplayUtil projectDisplayUtil = new ProjectDisplayUtil();
        HDMVec3 minP = new HDMVec3((mbd[0] - mbd[2]), (mbd[1] - mbd[3]), 0);
        HDMVec3 maxP = new HDMVec3((mbd[0] + mbd[2]), (mbd[1] + mbd[3]), 0);
        minP = projectDisplayUtil.projectDisplayToApiCoordinate(minP);
        maxP = projectDisplayUtil.projectDisplayToApiCoordinate(maxP);
        HDMVec2 center = new HDMVec2(0.5 * (minP.getX() + maxP.getX()), 0.5 * (minP.getY() + maxP.getY()));
        HDMVec2 size = new HDMVec2(Math.abs(maxP.getX() - minP.getX()), Math.abs(maxP.getY() - minP.getY()));
        return new HDMBounds(center, size);
    }

    /**
     * Only x and y are tested; the point's z is ignored.
     */
    public boolean isInsideMap(HDMVec3 P)
    {
        HDMBounds mapBounds = getMapBounds();
        return mapBounds.isInside(new HDMVec2(P.getX(), P.getY()));
    }

    public HDMLocator getLocator()
    {
        return new HDMLocator();
    }

    public void stopAllCameraAnimations()
    {
        api.stopAllCameraAnimations();
    }

    public void selectFeatureWithId(long featureId)
    {
        api.selectFeature(featureId);
    }

    /**
     * Looks up the engine id for the serial and selects by that id; the serial overloads below
     * follow the same two steps.
     */
    public void selectFeatureWithOriginalSerial(String originalSerial)
    {
        long id = api.getFeatureIdFromOriginalSerial(originalSerial);
        selectFeatureWithId(id);
    }

    public void deselectFeatureWithId(long featureId)
    {
        api.deselectFeature(featureId);
    }

    public void deselectFeatureWithOriginalSerial(String originalSerial)
    {
        long id = api.getFeatureIdFromOriginalSerial(originalSerial);
        deselectFeatureWithId(id);
    }

    public void highlightFeatureWithId(long featureId)
    {
        api.highlightFeature(featureId);
    }

    public void highlightFeatureWithOriginalSerial(String originalSerial)
    {
        long id = api.getFeatureIdFromOriginalSerial(originalSerial);
        highlightFeatureWithId(id);
    }

    public void unhighlightFeatureWithId(long featureId)
    {
        api.unHighlightFeature(featureId);
    }

    public void unHighlightFeatureWithOriginalSerial(String originalSerial)
    {
        long id = api.getFeatureIdFromOriginalSerial(originalSerial);
        unhighlightFeatureWithId(id);
    }

    /**
     * The gesture switches below only matter while touches are enabled, because onTouchEvent
     * bypasses the detector otherwise.
     */
    public void setTapEnabled(boolean value)
    {
        detectorManager.setTapEnabled(value);
    }

    public void setDoubleTapEnabled(boolean value)
    {
        detectorManager.setDoubleTapEnabled(value);
    }

    public void setLongPressEnabled(boolean value)
    {
        detectorManager.setLongPressEnabled(value);
    }

    public void setZoomEnabled(boolean value)
    {
        detectorManager.setZoomEnabled(value);
    }

    public void setRotationEnabled(boolean value)
    {
        detectorManager.setRotationEnabled(value);
    }

    public void setTiltRotationEnabled(boolean value)
    {
        detectorManager.setTiltRotationEnabled(value);
    }

    // 2D3D转变机制 True是3D
    public void set3DMode(boolean value, boolean animated)
    {
        // The engine decides how the 3D switch animates when animated is true.
        api.set3DMode(value, animated);
    }

    /**
     * Turns the map north-up through setDirection, which ends user tracking as well.
     */
    public void resetNorth(boolean animated)
    {
        setUserTrackingMode(HDMUserTrackingMode.HDMUserTrackingModeNone);
        setDirection(0, animated);
    }

    /**
     * The level change is queued on the GL thread, so getLevel called right after can still return
     * the previous level until the event runs.
     */
    public void setLevel(final int level)
    {
        queueEvent(new Runnable()
        {
            @Override public void run()
            {
                api.setLevel(level);
            }
        });
    }

    public int getLevel()
    {
        return api.getLevel();
    }

    /**
     * @return 楼层高度
     */
    public float getMapLevelHeight()
    {
        // Used by addFeature to lift route end points: a floor number times this height gives the
        // point's z.
        return api.mapFloorHeight();
    }

    public int getMaximumLevel()
    {
        return api.getMaximumLevel();
    }

    public int getMinimumLevel()
    {
        return api.getMinimumLevel();
    }

    /**
     * 将世界坐标投影到屏幕坐标.
     *
     * @param origins     将被投影的WC系统中的点.
     * @see #projectPoint(HDMVec3)
     * @see #projectDisplayToApiCoordinate(HDMVec3)
     * @see #projectApiToDisplayCoordinate(HDMVec3)
     * @see #projectDisplayToApiCoordinate(HDMVec3[]) 
     */
    public void projectCoordinateToScreenPoints(HDMVec3[] origins)
    {
        // The array is left untouched when it is null or while native data has not been set yet.
        if (null == origins || mGLThread.needSetNativeData) {
            return;
        }
        int size = origins.length;
        // Packs the points into one flat x, y, z array so a single native call projects them all
        // in place.
        double[] components = new double[size * 3];
        for (int i = 0; i < origins.length; i++) {
            HDMVec3 p = origins[i];
            components[i * 3] = p._x;
            components[i * 3 + 1] = p._y;
            components[i * 3 + 2] = p._z;
        }
        api.projectCoordinateToScreenPoints(components, size);

        // The engine gives x and y as fractions of the view with y pointing up. Example: on a 1080
        // by 1920 view, (0.5, 0.25) becomes (540, 1920 − 480 = 1440); z is copied as returned.
        final int height = getHeight();
        final int width = getWidth();
        for (int i = 0; i < size; i++) {
            double x = components[i * 3];
            double y = components[i * 3 + 1];
            // Each slot receives a new HDMVec3, so the caller's array now holds screen points
            // instead of the objects it passed in.
            origins[i] = new HDMVec3(
                x * width,
                height - y * height,
                components[i * 3 + 2]);
        }
    }

    /**
     * 将WC中的点投影到屏幕坐标。
     *
     * @param point 将被投影的WC系统中的点.
     * @return 投影后的屏幕坐标点.
     * @see #projectCoordinateToScreenPoints(HDMVec3[])
     * @see #projectDisplayToApiCoordinate(HDMVec3)
     * @see #projectApiToDisplayCoordinate(HDMVec3)
     * @see #projectDisplayToApiCoordinate(HDMVec3[])
     * @deprecated 使用projectCoordinateToScreenPoints(HDMVec3[] origins)代替
     */
    @Deprecated public HDMVec3 projectPoint(HDMVec3 point)
    {
        // While native data is pending the batch method returns early, so the point comes back as
        // it was passed.
        HDMVec3[] points = new HDMVec3[]{point};
        projectCoordinateToScreenPoints(points);
        return points[0];
    }

    /**
     * 将API坐标投影为显示坐标.
     *
     * @param origin  要投影的点.
     * @return 投影后的点.
     * @see #projectCoordinateToScreenPoints(HDMVec3[])
     * @see #projectPoint(HDMVec3)
     * @see #projectDisplayToApiCoordinate(HDMVec3)
     * @see #projectApiToDisplayCoordinate(HDMVec3[])
     * @see #projectDisplayToApiCoordinate(HDMVec3[])
     */
    public HDMVec3 projectApiToDisplayCoordinate(HDMVec3 origin)
    {
        return projectDisplayUtil.projectApiToDisplayCoordinate(origin);
    }

    /**
     * 将显示坐标投影为API坐标.
     *
     * @param origin 要投影的点.
     * @return 投影后的点.
     * @see #projectCoordinateToScreenPoints(HDMVec3[])
     * @see #projectPoint(HDMVec3)
     * @see #projectApiToDisplayCoordinate(HDMVec3)
     * @see #projectDisplayToApiCoordinate(HDMVec3[])
     */
    public HDMVec3 projectDisplayToApiCoordinate(HDMVec3 origin)
    {
        return projectDisplayUtil.projectDisplayToApiCoordinate(origin);
    }

    /**
     * 将一组API坐标投影为显示坐标.
     *
     * @param origins  要投影的点.
     * @see #projectCoordinateToScreenPoints(HDMVec3[])
     * @see #projectPoint(HDMVec3)
     * @see #projectDisplayToApiCoordinate(HDMVec3)
     * @see #projectApiToDisplayCoordinate(HDMVec3)
     * @see #projectDisplayToApiCoordinate(HDMVec3[])
     */
    public void projectApiToDisplayCoordinate(HDMVec3[] origins)
    {
        projectDisplayUtil.projectApiToDisplayCoordinate(origins);
    }

    /**
     * 将一组显示坐标投影为API坐标
     *
     * @param origins 要投影的点.
     * @see #projectCoordinateToScreenPoints(HDMVec3[])
     * @see #projectPoint(HDMVec3)
     * @see #projectDisplayToApiCoordinate(HDMVec3)
     * @see #projectApiToDisplayCoordinate(HDMVec3)
     * @see #projectApiToDisplayCoordinate(HDMVec3[])
     */
    public void projectDisplayToApiCoordinate(HDMVec3[] origins)
    {
        projectDisplayUtil.projectDisplayToApiCoordinate(origins);
    }

    /**
     * With no current path, removeFeature gets null and skips the feature removal, so this is safe
     * to call repeatedly; it always ends with tracking set to None.
     */
    public void cancelNavigation()
    {
        removeFeature(_routingPath);
        _routingPath = null;
        setUserTrackingMode(HDMUserTrackingMode.HDMUserTrackingModeNone);
    }

    /**
     * The old path is cleared first, the new one is added so it gets ids, it is then remembered
     * and finally the requested tracking mode is set.
     */
    public void navigateWithPath(@NonNull HDMRoutingPathFeature routingPathFeature, HDMUserTrackingMode trackingMode)
    {
        cancelNavigation();
        addFeature(routingPathFeature);
        _routingPath = routingPathFeature;
        setUserTrackingMode(trackingMode);
    }

    /**
     * 将要素添加到地图
     *
     * @see #removeFeature(HDMFeature)
     */
    public void addFeature(@NonNull HDMFeature feature)
    {
        // -1 marks a feature that is not on the map; removeFeature resets the id to -1, so a
        // removed feature can be added again.
        if (feature.getFeatureId() != -1) {
            Log.w(TAG, "Feature already added to the map, please remove it before adding");
            return;
        }
        if (feature instanceof HDMRoutingPathFeature) {
            HDMRoutingPathFeature routingPathFeature = (HDMRoutingPathFeature) feature;
            // The line comes from featureUtil after checkIfRoutingReady has started routing setup
            // if needed.
            long id = createRoutingLineFeature(routingPathFeature.mapRouteInfo, feature.getFeatureType());
            routingPathFeature.setFeatureId(id);
            // 起点与终点
            ArrayList<Route.RoutePart> parts = routingPathFeature.mapRouteInfo.getRoute().getParts();
            Router.Point p1 = parts.get(0).getRoutePoints().get(0);
            // x and y pass through float, and z is the floor times the level height plus 1; for
            // example, floor 2 with a height of 4.0 gives z = 9.0, one unit above that floor.
            HDMVec3 startPoint =
                new HDMVec3((float) p1.getX(), (float) p1.getY(),
                    (p1.getFloor() * getMapLevelHeight() + 1.0f));
            Router.Point p2 = parts.get(parts.size() - 1).getRoutePoints().get(
                parts.get(parts.size() - 1).getRoutePoints().size() - 1);
            HDMVec3 destPoint =
                new HDMVec3((float) p2.getX(), (float) p2.getY(), (p2.getFloor() * getMapLevelHeight() +
                    1.0f));

            long startPointId = createLocationPoint(startPoint, "start.point");
            routingPathFeature.setStartPointId(startPointId);

            long destPointId = createLocationPoint(destPoint, "end.point");
            routingPathFeature.setDestPointId(destPointId);
        } else if (feature instanceof HDMPolygonFeature) {
            long id = featureUtil.createPolygonFeature((HDMPolygonFeature) feature);
            feature.setFeatureId(id);
        }
    }

    /**
     * 从地图移除要素
     */
    public void removeFeature(@NonNull HDMFeature feature)
    {
        // The main feature is removed by its id, and for a routing path the start and end pins go
        // too; all ids are reset to -1.
        if (feature != null) {
            removeFeature(Long.valueOf(feature.getFeatureId()));
            feature.setFeatureId(-1);
        }
        if (feature instanceof HDMRoutingPathFeature) {
            HDMRoutingPathFeature routingPathFeature = (HDMRoutingPathFeature) feature;
            removeFeature(Long.valueOf(routingPathFeature.getStartPointId()));
            removeFeature(Long.valueOf(routingPathFeature.getDestPointId()));
            routingPathFeature.setStartPointId(-1);
            routingPathFeature.setDestPointId(-1);
        }
    }

    public long createRoutingLineFeature(MapRouteInfo mapRouteInfo, String ftypename)
    {
        checkIfRoutingReady();
        return featureUtil.createRoutingLineFeature(mapRouteInfo, ftypename);
    }

    /**
     * The previous path is cleared, the new one is added with follow tracking, and the camera then
     * moves to the path's line feature.
     */
    public void drawRoute(HDMRoutingPathFeature routingPathFeature)
    {
        cancelNavigation();
        _routingPath = routingPathFeature;
        navigateWithPath(_routingPath, HDMUserTrackingMode.HDMUserTrackingModeFollow);
        moveToFeature(_routingPath, true);
    }

    public List<Long> drawRoute(MapRouteInfo mapRouteInfo, String ftypename)
    {
        return featureUtil.drawRoute(mapRouteInfo, ftypename);
    }

    /**
     * Same as the two-argument form with the feature type fixed to "routing.line".
     */
    public List<Long> drawRoute(MapRouteInfo mapRouteInfo)
    {
        return featureUtil.drawRoute(mapRouteInfo, "routing.line");
    }

    @Deprecated
    public long createRoutingLineFeature(HDMVec3 fromPoint, HDMVec3 toPoint, String featureType)
    {
        checkIfRoutingReady();
        return featureUtil.createRoutingLineFeature(fromPoint, toPoint, featureType);
    }

    public HDMRoutingPathFeature CalculateRouteBetweenPoints(HDMVec3 fromPoint, HDMVec3 toPoint)
    {
        checkIfRoutingReady();
        return featureUtil.calculateRouteBetweenPoints(fromPoint, toPoint);
    }

    public List<Integer> CalculateTourBetweenPoints(List<HDMVec3> points)
    {
        checkIfRoutingReady();
        return featureUtil.calculateTourBetweenPoints(points);
    }

    public void drawWholeGraph()
    {
        checkIfRoutingReady();
        featureUtil.drawWholeGraph();
    }

    public Route getWholeGraph()
    {
        checkIfRoutingReady();
        return featureUtil.getWholeGraph();
    }

    /**
     * At most one RouteInitTask is created per view: once routing is ready or a task exists, this
     * returns at once. The task reads the static deepMapInfo, so data must have been set before.
     */
    public void checkIfRoutingReady()
    {
        if (!isRoutingReady && routeInitTask == null) {
            routeInitTask = new RouteInitTask(mDeepMapCallback, getContext(), deepMapInfo);
            routeInitTask.execute();
        }
    }

    /**
     * The context is passed along so featureUtil can resolve the GeoJSON path.
     */
    public long[] addFeaturesFrom(String pathToGeoJSON)
    {
        return featureUtil.addFeaturesFrom(pathToGeoJSON, getContext());
    }

    /**
     * 用给定的点创建线要素
     *
     * @param points 点列
     * @return 要素id
     */
    public long createLine(HDMVec3[] points, String ftypename)
    {
        return featureUtil.createLine(points, ftypename);
    }

    /**
     * 创建地址点要素
     *
     * @param coord     地址点
     * @param ftypename feature名称
     * @return 要素id
     */
    public long createLocationPoint(HDMVec3 coord, String ftypename)
    {
        return featureUtil.createLocationPoint(coord, ftypename);
    }

    /**
     * 删除feature
     *
     * @param featureId 要删除的要素id
     */
    public void removeFeature(Long featureId)
    {
        featureUtil.removeFeature(featureId);
    }

    /**
     * 设置OSM版权信息的可见性
     *
     * @param visibility View的可见性常量
     */
    public void setOsmLogoVisibility(int visibility)
    {
        if (mOSMLegalInfo != null) {
            mOSMLegalInfo.setVisibility(visibility);
        }
    }

    /**
     * 设置logo的可见性
     *
     * @param visibility View的可见性常量
     */
    public void setLogoVisibility(int visibility)
    {
        if (mDeepMapLogo != null) {
             mDeepMapLogo.setVisibility(visibility);
        }
    }

    /**
     * getCamera returns null while native data is pending, and the compass is then left as it was.
     */
    protected void updateCompass()
    {
        HDMMapCamera camera = this.getCamera();
        if (camera != null) {
            float azimuth = (float) camera.getBearingAngle();
            mCompassView.setAzimuth(azimuth);
        }
    }

    /**
     * The compass needle is updated before the view is shown, so it does not appear with a stale
     * bearing.
     */
    public void showCompass(boolean show)
    {
        _showsCompass = show;
        if (mCompassView != null) {
            updateCompass();
            mCompassView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public boolean isShowsCompass()
    {
        return _showsCompass;
    }

    public interface LocationUpdateDelegate
    {
        void positionDidUpdate(Location location, HDMUserTrackingMode currentTrackingMode);
    }

    public void setLocationUpdateDelegate(LocationUpdateDelegate delegate)
    {
        this.locationUpdateDelegate = delegate;
    }

    /**
     * Setting the same mode does nothing. The listener hears about the new mode before the field
     * changes, and leaving any mode other than None forces the next tracking update: Follow to
     * None sets the flag, None to Follow does not.
     */
    public void setUserTrackingMode(HDMUserTrackingMode trackingMode)
    {
        if (_userTrackingMode != trackingMode) {
            if (_userTrackingModeChangedDelegate != null) {
                _userTrackingModeChangedDelegate.onUserTrackingModeChanged(trackingMode);
            }
            if (_userTrackingMode != HDMUserTrackingMode.HDMUserTrackingModeNone) {
                // 需要更新移动
                _forceUserTrackingUpdate = true;
            }
            Log.i(TAG, "set UserTrackingMode to" + trackingMode.name());
            _userTrackingMode = trackingMode;
        }
    }

    /**
     * The delegate receives the location and the current mode before the pin is moved.
     */
    public void updateLocation(Location location)
    {
        if (locationUpdateDelegate != null) {
            locationUpdateDelegate.positionDidUpdate(location, _userTrackingMode);
        }
        setUserLocation(location);
    }

    /**
     * A null location clears the stored position but keeps the existing pin on the map; a non-null
     * one replaces the pin, placed at longitude, latitude and height 0, only while showing the
     * user location.
     */
    public void setUserLocation(Location location)
    {
        _userLocation = location;
        if (location != null) {
            if (_userLocationPin != null) {
                // 移除旧的位置标注
                removeAnnotation(_userLocationPin);
            }
            if (_showsUserLocation) {
                _userLocationPin =
                    new UserLocationAnnotation(getContext(), location.getLongitude(),
                        location.getLatitude(), 0);
                addAnnotation(_userLocationPin);
            }
        }
    }

    public Location getUserLocation()
    {
        return _userLocation;
    }

    /**
     * Re-running updateLocation redraws or drops the pin at once, and it notifies the location
     * delegate again.
     */
    public void showUserLocation(boolean show)
    {
        _showsUserLocation = show;
        if (_userLocation != null) {
            updateLocation(_userLocation);
        }
    }

    public void setCamera(HDMMapCamera HDMCamera, boolean animated)
    {
        cameraUtil.setCamera(HDMCamera, animated, this);
    }

    public void setCameraTiltLow(double tiltLow)
    {
        cameraUtil.setCameraTiltLow(tiltLow);
    }

    public void setCameraTiltHigh(double tiltHigh)
    {
        cameraUtil.setCameraTiltHigh(tiltHigh);
    }

    /**
     * Returns null until the GL thread has handed native data to the engine.
     */
    public HDMMapCamera getCamera()
    {
        return mGLThread.needSetNativeData ? null : cameraUtil.getCamera(this);
    }

    public HDMMapCamera getClonedCamera()
    {
        return mGLThread.needSetNativeData ? null : cameraUtil.getClonedCamera();
    }

    /**
     * A copy, so changes to the returned list do not affect the layout's annotations.
     */
    public List<Annotation> getAnnotations()
    {
        return new ArrayList<>(mAnnotationHolderLayout.annotations);
    }

    /**
     * Forcing a camera change places the new annotation right away; the compass and external
     * delegate are notified as well.
     */
    public void addAnnotation(Annotation annotation)
    {
        mAnnotationHolderLayout.addAnnotation(annotation, this);
        forceCameraChanged();
    }

    /**
     * The annotation takes the feature's center as its x, y and z before it is added.
     */
    public void addAnnotation(Annotation annotation, HDMFeature feature)
    {
        annotation.x = feature._center.getX();
        annotation.y = feature._center.getY();
        annotation.z = feature._center.getZ();
        Log.i(TAG, "addAnnotation: position = " + annotation.x + "," + annotation.y + "," + annotation.z);
        mAnnotationHolderLayout.addAnnotation(annotation, this);
        forceCameraChanged();
    }

    public void addAnnotations(Collection<Annotation> annotations)
    {
        mAnnotationHolderLayout.addAnnotations(annotations, this);
        forceCameraChanged();
    }

    public void removeAnnotation(Annotation annotation)
    {
        mAnnotationHolderLayout.removeAnnotation(annotation);
        forceCameraChanged();
    }

    public void removeAnnotations(Collection<Annotation> annotations)
    {
        mAnnotationHolderLayout.removeAnnotations(annotations);
        forceCameraChanged();
    }

    public void removeAllAnnotations()
    {
        mAnnotationHolderLayout.removeAllAnnotations();
        forceCameraChanged();
    }

    /**
     * The coordinate is converted from API to display coordinates before the engine gets it, and
     * the returned engine id is stored on the spotlight for later update and removal calls.
     */
    public void addSpotlight(@Nullable Spotlight spotlight)
    {
        if (spotlight != null) {
            HDMVec3 reprojectCoord = projectDisplayUtil.projectApiToDisplayCoordinate(spotlight.coordinate);
            spotlight.engineSpotlightID =
                api.addSpotlight(reprojectCoord._x, reprojectCoord._y,
                    reprojectCoord._z);
        }
    }

    public void removeSpotlight(@Nullable Spotlight spotlight)
    {
        if (null != spotlight) {
            api.removeSpotlight(spotlight.engineSpotlightID);
        }
    }

    void updateSpotlightAttributes(Spotlight spotlight)
    {
    }

    /**
     * The new coordinate is converted to display coordinates before the update, the same way
     * addSpotlight does it.
     */
    public void updateSpotlightCoordinate(@Nullable Spotlight spotlight, HDMVec3 coordinate,
        boolean animated)
    {
        if (spotlight != null) {
            HDMVec3 reprojectCoord = projectDisplayUtil.projectApiToDisplayCoordinate(coordinate);
            api.updateSpotlightCoordinate(spotlight.engineSpotlightID, reprojectCoord._x,
                reprojectCoord._y, reprojectCoord._z, animated);
        }
    }

    public void updateSpotlightAccuracyRadius(@Nullable Spotlight spotlight, float accuracyRadius,
        boolean animated)
    {
        if (spotlight != null) {
            api.updateSpotlightAccuracyRadius(spotlight.engineSpotlightID, accuracyRadius, animated);
        }
    }

    /**
     * 给定 key 和 value 给原始序列号对应的 Feature 设置属性
     *
     * @param attributeKey          属性 key
     * @param attributeValue        该属性的 value
     * @param featureOriginalSerial Feature 的原始序列号
     */
    public void setFeatureAttribute(String attributeKey, String attributeValue, String featureOriginalSerial)
    {
        api.setFeatureAttribute(attributeKey, attributeValue, featureOriginalSerial);
    }

    /**
     * 给定 key 和 value 给原始序列号对应的 Feature 设置属性
     *
     * @param attributeKey          属性 key
     * @param attributeValue        该属性的 值
     * @param featureOriginalSerial Feature 的原始序列号
     * @param update                更新标志
     */
    public void setFeatureAttribute(String attributeKey, String attributeValue, String featureOriginalSerial, boolean update)
    {
        api.setFeatureAttribute(attributeKey, attributeValue, featureOriginalSerial, update);
    }

    /**
     * 从原始序列号对应的 Feature 中删除一个属性
     *
     * @param attributeKey          属性 key
     * @param featureOriginalSerial Feature 的原始序列号
     */
    public void removeFeatureAttribute(String attributeKey, String featureOriginalSerial)
    {
        api.removeFeatureAttribute(attributeKey, featureOriginalSerial);
    }

    /**
     * 从原始序列号对应的 Feature 中删除一个属性
     *
     * @param attributeKey          属性 key
     * @param featureOriginalSerial Feature 的原始序列号
     * @param update                更新标志
     */
    public void removeFeatureAttribute(String attributeKey, String featureOriginalSerial, boolean update)
    {
        api.removeFeatureAttribute(attributeKey, featureOriginalSerial, update);
    }

    /**
     * 给出键和值给Feature ID 设置一个属性
     *
     * @param attributeKey        属性 key
     * @param attributeValue      该属性的值
     * @param featureId           Feature的id
     */
    public void setFeatureAttribute(String attributeKey, String attributeValue, long featureId)
    {
        api.setFeatureAttribute(attributeKey, attributeValue, featureId);
    }

    /**
     * 给出键和值给Feature ID 设置一个属性
     *
     * @param attributeKey        属性 key
     * @param attributeValue      该属性的值
     * @param featureId           Feature的id
     * @param update              更新标志
     */
    public void setFeatureAttribute(String attributeKey, String attributeValue, long featureId, boolean update)
    {
        api.setFeatureAttribute(attributeKey, attributeValue, featureId, update);
    }

    /**
     * 给Feature ID 从 Feature 中删除一个属性
     *
     * @param attributeKey 属性 key
     * @param featureId    Feature的id
     */
    public void removeFeatureAttribute(String attributeKey, long featureId)
    {
        api.removeFeatureAttribute(attributeKey, featureId);
    }

    /**
     * 给Feature ID 从 Feature 中删除一个属性
     *
     * @param attributeKey        属性 key
     * @param featureId           Feature的id
     * @param update              更新标志
     */
    public void removeFeatureAttribute(String attributeKey, long featureId, boolean update)
    {
        api.removeFeatureAttribute(attributeKey, featureId, update);
    }

    /**
     * 给予值和键 设置全局属性
     *
     * @param key   属性的键
     * @param value 属性的值
     */
    public void setGlobalAttribute(String key, String value)
    {
        // This overload always passes true as the update flag to the engine.
        api.setGlobalAttribute(key, value, true);
    }

    /**
     * 给予值和键 设置全局属性
     *
     * @param key                 属性的键
     * @param value               属性的值
     * @param update              更新标志
     */
    public void setGlobalAttribute(String key, String value, boolean update)
    {

        api.setGlobalAttribute(key, value, update);
    }

    /**
     * 从整个地图中删除全局属性
     */
    public void removeGlobalAttribute(String key)
    {
        // Like setGlobalAttribute, this overload always passes true as the update flag.
        api.removeGlobalAttribute(key, true);
    }

    public void removeGlobalAttribute(String key, boolean update)
    {
        api.removeGlobalAttribute(key, update);
    }

    /**
     * 保存地图状态
     *
     * @return 可传给 {@link #loadMapState(long)} 的句柄
     */
    public long saveMapState()
    {
        return api.saveMapState();
    }

    /**
     * 加载句柄对应的地图状态
     *
     * @param id 地图状态句柄
     */
    public void loadMapState(long id)
    {
        api.loadMapState(id);
    }

    /**
     * 删除保存的地图状态.
     *
     * @param id 要删除的地图状态句柄
     */
    public void eraseMapState(long id)
    {
        api.eraseMapState(id);
    }

    /**
     * 设置Feature Style
     *
     * @param featureName  要编辑的feature名称
     * @param propertyName 样式属性名
     * @param value        样式值 ( 字符串)
     */
    public void setFeatureStyle(String featureName, String propertyName, String value)
    {
        // Delegates with the update flag set to true.
        setFeatureStyle(featureName, propertyName, value, true);
    }

    /**
     * 设置Feature Style
     *
     * @param featureName  要编辑的feature名称
     * @param propertyName 样式属性名
     * @param value        样式值 ( 字符串)
     * @param update       更新标志
     */
    public void setFeatureStyle(String featureName, String propertyName, String value, boolean update)
    {
        api.setFeatureStyle(featureName, propertyName, value, update);
    }

    /**
     * 显示'featureType '的要素
     *
     * @param featureType 要显示的 Feature的名称
     */
    public void showFeature(String featureType)
    {
        // Passes true as the second argument to the engine.
        api.showFeature(featureType, true);
    }

    /**
     * 隐藏'featureType '的要素
     *
     * @param featureType 要隐藏的 Feature的名称.
     */
    public void hideFeature(String featureType)
    {
        api.hideFeature(featureType, true);
    }

    /**
     * 更新 feature styles
     */
    public void reloadStyle()
    {
        api.updateStyle();
    }

    /**
     * 设置样式文件
     *
     * @param styleName 样式文件
     */
    public void setStyle(String styleName)
    {
        api.setStyle(styleName);
    }

    /**
     * 设置样式文件与规则文件
     *
     * @param styleFile 样式文件
     * @param ruleFile  规则文件
     */
    public void setStyle(String styleFile, String ruleFile)
    {
        api.setStyle(styleFile, ruleFile);
    }

    /**
     * @param context Any context.
     * @return 地图目录；不可用时返回空字符串。
     */
    public static String getMapsPath(Context context)
    {
        // Returns an empty string when external storage is not available.
        File file = context.getExternalFilesDir(null);
        return (file != null)? file.getAbsolutePath() : "";
    }

    /**
     * @param context 任意上下文
     * @return 缓存目录。外部缓存目录不可用时使用内部缓存目录.
     */
    public static String getCachePath(Context context)
    {
        // Falls back to the internal cache directory when external storage gives none.
        File cacheDir = context.getExternalCacheDir();
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }
        return cacheDir.getAbsolutePath();
    }

    public Location getCenterCoordinate()
    {
        // The map center's x becomes the longitude and y the latitude; the Location's other fields
        // stay unset.
        Location l = new Location("");
        HDMVec2 c = getMapCenter();
        l.setLongitude(c.getX());
        l.setLatitude(c.getY());
        return l;
    }

    public void moveToCenterCoordinate(Location location, boolean animated)
    {
        if (location != null) {
            moveToCenterCoordinate(location.getLongitude(), location.getLatitude(), animated);
        }
    }

    public void moveToCenterCoordinate(double longitude, double latitude, boolean animated)
    {
        // A radius of 0 is passed on to the engine.
        moveToCenterCoordinate(longitude, latitude, 0, animated);

    }

    public void moveToCenterCoordinate(double longitude, double latitude, double radius, boolean animated)
    {
        api.moveToCoordinateWithRadius(longitude, latitude, radius, animated);
    }

    /**
     * Reads the current center and moves the camera to that same coordinate; the tracking mode is
     * left unchanged.
     */
    public void moveToCenter(boolean animated)
    {
        Location l = new Location("");
        HDMVec2 c = getMapCenter();
        l.setLongitude(c.getX());
        l.setLatitude(c.getY());
        moveToCenterCoordinate(l, animated);
    }

    public String getDataPath(Context context)
    {
        // The context argument is not read; the path comes from the static deepMapInfo set by the
        // last data load.
        return deepMapInfo.databasePath;
    }

    /**
     * Same steps as the data callback, followed by starting routing setup.
     */
    public void setData(DeepMap deepMap)
    {
        GLThread.deepMap = deepMap;
        setDeepData(GLThread.deepMap, getContext());
        checkIfRoutingReady();
    }

    /**
     * 设置地图标签的语言；少于两个字符时使用"en".
     *
     * @param locale 标签的语言，如 en
     */
    public void setMapLabelLocale(String locale)
    {
        // Strings shorter than two characters, such as "e", fall back to "en" with a warning; a
        // null locale throws here.
        if (locale.length() < 2) {
            lw("setMapLabelLocale requires i18n locale strings! ");
            api.setMapLabelLocale("en");
        } else {
            api.setMapLabelLocale(locale);
        }
    }

    private static void ld(String s)
    {
        Log.d(TAG, s);
    }

    private static void li(String s)
    {
        Log.i(TAG, s);
    }

    private static void lw(String s)
    {
        Log.w(TAG, s);
    }

    private static void le(String s)
    {
        Log.e(TAG, s);
    }

    /**
     * 加载最新的地图数据；没有可用数据时从资产初始化.
     */
    public void loadAsync(@NonNull ReadyDelegate readyDelegate)
    {
        // There are three outcomes: an installed map identical to the one already loaded only
        // fires onFinishLoad; an installed map that is new, different or not yet initialized is
        // set, after being replaced by the bundled assets copy when that copy is the same map with
        // a later creation date; with no installed map, assets are copied in the background.
        _readyDelegate = readyDelegate;
        Context context = getContext();
        DeepMap deepMap = DeepMap.getLatestDeepMap(context);
        if (deepMap != null && deepMap.isExist(context)) {
            if (mGLThread.isInited && GLThread.deepMap != null && deepMap.compareSame(
                GLThread.deepMap)) {
                Log.d(TAG, "map is loaded and up to date, no further action needed");
                // No data is reloaded here; onFinishLoad posts the finish handling so the ready
                // delegate still runs on the main thread.
                onFinishLoad();
            } else if (GLThread.deepMap == null || !deepMap.compareSame(GLThread.deepMap) ||
                !mGLThread.isInited) {
                DeepMap assetsDeepMap = DeepMap.getAssetsDeepMap(context);
                if (assetsDeepMap != null && deepMap.compareSame(assetsDeepMap)
                    && assetsDeepMap.creationDate > deepMap.creationDate) {
                    //需要再次复制资产
                    deepMap = assetsDeepMap;
                    deepMap.installMap(context);
                }
                setData(deepMap);
            }
        } else {
            // The task reports back through mDeepMapCallback, which sets the data once the copy is
            // done.
            dataInitTask = new InitAssetsTask(mDeepMapCallback, this);
            dataInitTask.execute();
        }
    }

    void loadAsyncAssets(@NonNull ReadyDelegate readyDelegate)
    {
        _readyDelegate = readyDelegate;
        dataInitTask = new InitAssetsTask(mDeepMapCallback, this);
        dataInitTask.execute();
    }

    public void loadAsyncDataPackage(String zipFilePath, @NonNull ReadyDelegate readyDelegate)
    {
        _readyDelegate = readyDelegate;
        dataInitTask = new InitDataPackageTask(mDeepMapCallback, this, zipFilePath);
        dataInitTask.execute();
    }

    public void loadAsyncDataPath(String dataPath, @NonNull ReadyDelegate readyDelegate)
    {
        _readyDelegate = readyDelegate;
        dataInitTask = new InitDataPathTask(mDeepMapCallback, this, dataPath);
        dataInitTask.execute();
    }

    public void setUserTrackingModeChangedDelegate(UserTrackingModeChangedDelegate delegate)
    {
        _userTrackingModeChangedDelegate = delegate;
    }

    public boolean isGLAlive()
    {
        // True once the renderer has passed data to the engine at least once.
        return mGLThread.isCreated;
    }

    public boolean isNativeInitialized()
    {
        // Needs both that the engine has been initialized and that no new data is waiting for the
        // GL thread.
        return mGLThread.isInited && !mGLThread.needSetNativeData;
    }

    public boolean isRouterInitialized()
    {
        return isRoutingReady;
    }

    public void reloadMap()
    {
       api.reloadMap();
    }

    /**
     * Static because the data state is shared across instances. An incompatible SDK version is
     * only logged and loading continues; the map is saved as the latest, deepMapInfo is rebuilt
     * and both flags are raised so the next frame hands the data to the engine.
     */
    private static void setDeepData(DeepMap deepMap, Context context)
    {
        Log.d(TAG, "setData DeepMap: " + deepMap);
        if (null == deepMap || null == context) {
            return;
        }
        if (!HDMVersion.isSDKCompatible(deepMap)) {
            Log.e(TAG, "Map data required SDK version " + deepMap.targetSDKVersion + ", but current is " + HDMVersion.sdkVersion);
        }
        DeepMap.setLatestDeepMap(context, deepMap);
        deepMapInfo = DeepMapInfo.initialize(deepMap, context);
        _isNeedNativeInitData = true;
        // 触发重新初始化
        GLThread.getInstance(AndroidUtils.isSupportGLES30(context) ? 3 : 2).needSetNativeData =
            true;
        deepMapInfo.logData();
    }

    /**
     * Called on the GL thread each frame while a tracking mode is active. The camera moves only
     * when there is no previous location, the position moved 1 m or more, the bearing changed or
     * an update was forced; for example, a 0.4 m move with the same bearing returns early. The
     * negated comparison also moves the camera when the distance is NaN.
     */
    private void handleUserTracking()
    {
        if (_userLocation != null) {
            if ((_previousLocation == null ||
                !(_previousLocation.distanceTo(_userLocation) <
                    1) || /* m */  // 有显着变化
                _previousLocation.getBearing() != _userLocation.getBearing() || // 方向改变
                _forceUserTrackingUpdate)) {
                // A copy, so bearing writes made in place by onAzimuthChanged still show up as a
                // change on the next frame.
                _previousLocation = new Location(_userLocation);
                _forceUserTrackingUpdate = false;
            } else {
                return;
            }
            switch (_userTrackingMode) {
                case HDMUserTrackingModeFollow:
                    moveToCenterCoordinate(_userLocation, false);
                    break;
                // Running animations are stopped so this immediate move with bearing is not
                // overridden by an animation already in progress.
                case HDMUserTrackingModeFollowWithHeading:
                    if (_userLocation != null) {
                        stopAllCameraAnimations();
                        Log.i(TAG, "handleUserTracking: bearing:" + _userLocation.getBearing());
                        api.moveToPositionWithBearing(_userLocation.getLongitude(),
                            _userLocation.getLatitude(), _userLocation.getAltitude(),
                            _userLocation.getBearing(), false);
                    }
                    break;
                // This mode only logs a warning and leaves the camera where it is.
                case HDMUserTrackingModeFollowWithCourse:
                    Log.w(TAG, "HDMUserTrackingModeFollowWithCourse not implemented yet!");
                    break;
            }
        } else {
            Log.i(TAG, " No position set for user tracking (yet)!");
        }
    }

    // 触摸被禁用时交给默认处理，否则交给手势识别
    @Override public boolean onTouchEvent(MotionEvent event)
    {
        // While touches are disabled, events go to the default view handling instead of the
        // gesture detector.
        return _touchesDisabled ? super.onTouchEvent(event) : detectorManager.onTouchEvent(event);
    }

    /**
     * Runs the camera delegate directly on the caller's thread, unlike onCameraChanged, which goes
     * through CameraHandler.
     */
    public void forceCameraChanged()
    {
        if (mCameraDelegate != null) {
            mCameraDelegate.onCameraChanged();
        }
    }

    /**
     * Events are dropped when there is no GL thread.
     */
    void queueEvent(Runnable runnable)
    {
        if (mGLThread != null) {
            mGLThread.queueEvent(runnable);
        }
    }

    /**
     * 在主线程上处理相机变化消息
     */
    private class CameraHandler extends Handler
    {
        /**
         * Bound to the main looper, so handleMessage runs on the UI thread whichever thread sent
         * the message.
         */
        CameraHandler()
        {
            super(Looper.getMainLooper());
        }

        @Override public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            requestRender();
            if (mCameraDelegate != null) {
                mCameraDelegate.onCameraChanged();
            }
        }
    }

    /**
     * GL线程上的地图渲染器
     */
    private class Renderer implements MapRenderer
    {
        /**
         * The renderer's callbacks run on the GL thread.
         */
        @Override public void onSurfaceCreated(GL10 gl, EGLConfig config)
        {
            Log.d(TAG, "onSurfaceCreated: " + Thread.currentThread());
        }

        @Override public void onSurfaceChanged(GL10 gl, int width, int height)
        {
            Log.d(TAG, "onSurfaceChanged: " + Thread.currentThread());
            // The engine is told the new surface size before the next frame draws.
            api.resize(width, height);
        }

        @Override public void onSurfaceDestroyed(GL10 gl)
        {
            // Saves the current camera for a later restore; this is null when native data is still
            // pending.
            _mapCamera = getCamera();
        }

        /**
         * Native data is applied only when both the GL thread and the static flag ask for it, and
         * only when DeepMapInfo says a new initialization is needed; the flags are cleared either
         * way. The frame draws only when no data is pending, and its result is whatever api.render
         * returns.
         */
        @Override public boolean onDrawFrame(GL10 gl)
        {
            if (mGLThread.needSetNativeData && _isNeedNativeInitData) {
                Log.d(TAG, "onNativeInit: " + Thread.currentThread());
                if (DeepMapInfo.needsNewInitialize()) {
                    api.setData(deepMapInfo.cellFolder, deepMapInfo.atlasFile, deepMapInfo.fontFile,
                        deepMapInfo.sdfIconFile, deepMapInfo.styleFile, deepMapInfo.settingPath, deepMapInfo.databasePath);
                    mGLThread.isInited = true;
                    mGLThread.isCreated = true;
                }
                mGLThread.needSetNativeData = false;
                _isNeedNativeInitData = false;
            }
            // User tracking runs once per frame on this thread, and handleUserTracking skips
            // frames where the location has not changed enough.
            if (_userTrackingMode != HDMUserTrackingMode.HDMUserTrackingModeNone) {
                handleUserTracking();
            }
            return !mGLThread.needSetNativeData && api.render();
        }
    }

    /**
     * 用户位置跟踪模式
     */
    public enum HDMUserTrackingMode
    {
        /**
         * None stops user tracking, and the other three modes make the renderer call
         * handleUserTracking on every frame.
         */
        HDMUserTrackingModeNone,
        HDMUserTrackingModeFollow,
        HDMUserTrackingModeFollowWithHeading,
        HDMUserTrackingModeFollowWithCourse;
    }

    /**
     * 地图相机变化后得到回调
     */
    public interface CameraDelegate extends Delegates.CameraDelegate
    {
    }

    /**
     * 地图加载状态回调
     */
    public interface LoadDelegate extends Delegates.LoadDelegate
    {
    }

    /**
     * 地图点击与长按回调
     */
    public interface TapDelegate extends Delegates.TapDelegate
    {
    }

    /**
     * Lets the background data and routing tasks hand results back to the view and check whether
     * the engine already has its data.
     */
    public interface DeepMapCallback
    {
        void onDeepMap(DeepMap deepMap);

        void onRouterInit();

        boolean isNativeInitialized();
    }

    /**
     * 意味着map已准备好使用
     */
    public interface ReadyDelegate
    {
        /**
         * Called once the engine reports that map data finished loading, and also when loadAsync
         * finds the same map already loaded.
         */
        void onReady(MapView mapView);
    }

    public interface UserTrackingHandler
    {
        public void handleUserTracking();
    }

    /**
     * Called with the new mode before the view stores it, and only when the mode actually changes.
     */
    public interface UserTrackingModeChangedDelegate
    {
        void onUserTrackingModeChanged(HDMUserTrackingMode newTrackingMode);
    }
}
