/*
 * Common base for the SDK's screens. It makes each window fullscreen without a title, applies the
 * configured language before any resources load, and reruns SDK initialisation on create and on
 * resume whenever the SDK reports it is not ready. It also manages an optional full-screen loading
 * overlay, which is ignored after destruction, and an optional toolbar whose home button either
 * runs a caller-supplied listener or finishes the screen.
 */
package com.calrenor.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.calrenor.base.entity.AppConfig;
import com.calrenor.base.utils.AppHelper;
import com.calrenor.base.utils.LocaleContextWrapper;
import com.calrenor.base.utils.SdkUtils;

/**
 * 所有Activity基类
 */
public class BasesActivity extends AppCompatActivity {

    /**
     * Assigned to this in onCreate, so it is null until then.
     */
    public Activity activity;
    public Toolbar toolbar;

    /**
     * Inflated lazily by showLoading and stacked over the content; it is null before the first
     * show and again after resetLoadingView.
     */
    private View loadingView;
    private ImageView functionIcon;
    /**
     * When set, the toolbar home button runs this listener instead of finishing the screen.
     */
    private View.OnClickListener navClickListener;
    private boolean toolbarInitialized;

    /**
     * True from onDestroy until the next onResume; while it is set, setLoadingVisible does
     * nothing.
     */
    private boolean destroyed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The shared context is filled only when nothing has set it yet, so an earlier value is
        // never overwritten.
        if (AppHelper.getContext() == null) {
            AppHelper.setContext(getApplicationContext());
        }

        activity = this;

        // The no-title feature has to be requested before any content is added, which is why it
        // happens here ahead of a subclass's setContentView.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        ensureSdkInit();
    }

    private void showLoading() {
        if (loadingView == null) {
            loadingView = getLayoutInflater().inflate(R.layout.sdk_common_waiting_anim, null);
            // The empty listener makes the overlay clickable, so it swallows taps and blocks the
            // screen beneath while loading is shown.
            loadingView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            // addContentView places the overlay on top of views already in the content area,
            // filling it in both directions.
            addContentView(loadingView,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // isShown is also false when an ancestor is hidden; setting VISIBLE again in that case
        // changes nothing else.
        if (!loadingView.isShown()){
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoading() {
        if (loadingView != null) {
            // INVISIBLE keeps the view attached so the next showLoading can reuse it, and an
            // invisible view no longer takes taps.
            loadingView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Drops the reference and shows a freshly inflated overlay at once; the previous view stays in
     * the hierarchy with whatever visibility it had.
     */
    public void resetLoadingView() {
        loadingView = null;
        setLoadingVisible(true);
    }

    public void setLoadingVisible(boolean visible) {
        if (destroyed) {
            return;
        }

        if (visible) {
            showLoading();
        } else {
            hideLoading();
        }
    }

    public boolean isActivityDestroyed() {
        return destroyed;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // This runs before onCreate. A null or empty languageCode both become "" and leave the
        // base context unchanged, while any other code wraps the context so resources resolve in
        // that language.
        String language = TextUtils.isEmpty(AppConfig.getInstance().languageCode) ? "" : AppConfig.getInstance().languageCode;
        SdkUtils.log("---", "-----attachBaseContext=" + language);
        if (TextUtils.isEmpty(language)) {
            super.attachBaseContext(base);
        } else {
            super.attachBaseContext(LocaleContextWrapper.createForLanguage(base, language));
        }
    }

    @Override
    protected void onResume() {
        if (AppHelper.getContext() == null) {
            AppHelper.setContext(getApplicationContext());
        }
        // The SDK readiness check runs before the resume hook, so SdkUtils.onActivityResume sees
        // an initialised SDK where possible; clearing destroyed re-enables the loading overlay.
        ensureSdkInit();
        super.onResume();
        SdkUtils.onActivityResume(this);
        destroyed = false;
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    /**
     * Called from both onCreate and onResume, and it calls initSdk only when isSdkReady is false.
     */
    private void ensureSdkInit() {
        if (SdkUtils.isSdkReady()) {
            return;
        }

        // SDK未就绪时重新初始化
        SdkUtils.initSdk();
    }

    /**
     * Both setTitle overloads also write to the toolbar field, so initToolbar or a header setter
     * must have assigned it first.
     */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        toolbar.setTitle(title);
    }

    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
        toolbar.setTitle(titleId);
    }

    /**
     * Finds the toolbar and hides it without registering it as the action bar; a layout without a
     * toolbar is tolerated here.
     */
    public void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.sdk_common_action_toolbar);
        if (toolbar != null) {
            toolbar.setVisibility(View.GONE);
        }
    }

    /**
     * Registering the toolbar as the support action bar is what routes home-button taps into
     * onOptionsItemSelected. A layout without the toolbar id makes this throw.
     */
    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.sdk_common_action_toolbar);
        if (toolbar == null) {
            throw new IllegalStateException("Layout is required to include a Toolbar with id 'toolbar'");
        }

        setSupportActionBar(toolbar);
        toolbarInitialized = true;
    }

    /**
     * A navIcon of zero or below clears the navigation icon. The function icon is shown only when
     * its id is non-zero and a listener is given; otherwise it is GONE.
     */
    protected void setHeaderIcons(int navIcon, int functionIcon, View.OnClickListener functionClickListener) {
        setupToolbar();
        this.functionIcon = (ImageView) findViewById(R.id.sdk_common_head_function_icon);
        toolbar.setNavigationIcon(navIcon > 0 ? getResources().getDrawable(navIcon) : null);
        if (functionIcon != 0 && functionClickListener != null) {
            this.functionIcon.setVisibility(View.VISIBLE);
            this.functionIcon.setImageBitmap(BitmapFactory.decodeResource(getResources(), functionIcon));
            this.functionIcon.setOnClickListener(functionClickListener);
        } else {
            this.functionIcon.setVisibility(View.GONE);
        }
    }

    protected void setHeader(View.OnClickListener navClickListener,
                             int navIcon,
                             int functionIcon,
                             View.OnClickListener functionClickListener) {
        // A null argument keeps the listener set earlier, so the header can be restyled without
        // losing its home action.
        if (navClickListener != null) {
            this.navClickListener = navClickListener;
        }
        setHeaderIcons(navIcon, functionIcon, functionClickListener);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The platform home id is looked up by name. On a match, the listener receives the item's
        // action view, which may be null, and true marks the tap as handled.
        int homeId = SdkUtils.getResourceId("android", "id", "home");
        if (id == homeId) {
            if (navClickListener != null) {
                navClickListener.onClick(item.getActionView());
            } else {
                this.finish();
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
