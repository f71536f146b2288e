/*
 * Base screen for the ID-card capture pages: when a permission request comes back with any
 * permission refused, the first refused one is logged, a toast is shown and the activity finishes.
 */
package com.velletix.idverification.own.ui;

import android.content.pm.PackageManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.velletix.idverification.R;
import com.velletix.idverification.utils.Loggers;

/**
 * 身份证采集页面的基类：请求的权限被拒绝时经 onError 结束页面
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first refused permission is reported, and the return keeps finish from running
        // twice; an empty grantResults, as after an interrupted request, reports nothing.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                onError(permissions[i]);
                return;
            }
        }
    }

    /**
     * 页面无法继续：target 为出错的对象(如被拒绝的权限)
     */
    protected void onError(String target) {
        Loggers.e(getClass().getSimpleName(), "onError: " + target);
        Toast.makeText(this, R.string.toast_permission_denied, Toast.LENGTH_SHORT).show();
        finish();
    }
}
