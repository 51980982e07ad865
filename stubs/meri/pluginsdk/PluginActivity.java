// Stand-in for the host's page activity: shows a plug-in page or desktop view and forwards its lifecycle.
package meri.pluginsdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import uilib.components.DesktopBaseView;
import uilib.frame.BaseFrame;

public class PluginActivity extends Activity {
    public static final String EXTRA_DESKTOP_ID = "desktop_view_id";
    public static final String EXTRA_DESKTOP_BUNDLE = "desktop_view_bundle";

    private BaseFrame page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BasePlugin plugin = PluginContext.sHost.getForeground();
        int desktopId = getIntent().getIntExtra(EXTRA_DESKTOP_ID, 0);
        if (desktopId != 0) {
            DesktopBaseView view = plugin.createDesktopView(desktopId, getIntent().getBundleExtra(EXTRA_DESKTOP_BUNDLE), this);
            if (view == null) {
                finish();
            } else {
                setContentView(view);
            }
            return;
        }
        page = plugin.createView(getIntent().getIntExtra(PluginIntent.EXTRA_PAGE_ID, 0), this);
        if (page == null) {
            finish();
            return;
        }
        page.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (page != null) {
            page.onPostCreate();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (page != null) {
            page.onStart();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (page != null) {
            page.onRestart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (page != null) {
            page.onResume();
        }
    }

    @Override
    protected void onPause() {
        if (page != null) {
            page.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (page != null) {
            page.onStop();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (page != null) {
            page.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (page != null) {
            page.onNewIntent(intent);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (page != null) {
            page.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (page != null) {
            page.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** The host hands permission answers to the page as a result: 1 when all are granted. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        Intent data = new Intent();
        data.putExtra("permissions", permissions);
        data.putExtra("grants_rsts", grantResults);
        onActivityResult(requestCode, granted ? 1 : 0, data);
    }

    @Override
    public void onBackPressed() {
        if (page == null || !page.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
