/*
 * Entry screen that only routes the user. It installs a process-wide crash handler, then opens
 * PermissionActivity until PermissionManager reports every permission granted, and after that
 * HomeActivity. It stays under the permission screen, so its onResume repeats the check when that
 * screen closes and then moves on to HomeActivity.
 */
package com.norrodor.filedownloader;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.norrodor.filedownloader.databinding.ActivityMainBinding;

public class MainActivity extends AppCompatActivity {
    
    private ActivityMainBinding binding;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // 设置未捕获异常处理
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                Log.e("MainActivity", "应用发生未捕获异常", e);
                e.printStackTrace();
                System.exit(1);
            }
        });
        
        // 使用 View Binding
        binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        
        checkPermissions();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 每次返回此页面时重新检查权限
        checkPermissions();
    }
    
    private void checkPermissions() {
        // Any exception during the check is treated as missing permissions.
        try {
            // 检查是否所有权限都已授权
            if (!PermissionManager.checkAllPermissions(this)) {
                // 权限未全部授权，跳转到权限页面
                startPermissionActivity();
            } else {
                // 所有权限已授权，直接跳转到首页
                startHomeActivity();
            }
        } catch (Exception e) {
            // 权限检查失败，直接跳转到权限页面
            startPermissionActivity();
        }
    }
    
    private void startPermissionActivity() {
        Intent intent = new Intent(this, PermissionActivity.class);
        startActivity(intent);
    }
    
    private void startHomeActivity() {
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
        // Finished here, unlike on the permission path, so Back from HomeActivity does not return
        // to this screen.
        finish();
    }
}
