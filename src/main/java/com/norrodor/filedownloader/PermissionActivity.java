/*
 * Keeps the user here until both storage access and all-files access are granted, showing each one
 * as granted or denied text in a matching color. checkPermissions refreshes the two flags and
 * their labels, and finishes the screen once both are true. It runs on create, on resume, from the
 * check-again button and when either request returns. The grant button asks for one permission per
 * tap, storage first. Back is disabled, so the only ways out are granting both or the exit button.
 */
package com.norrodor.filedownloader;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.norrodor.filedownloader.databinding.ActivityPermissionBinding;

public class PermissionActivity extends AppCompatActivity {
    
    private ActivityPermissionBinding binding;
    /**
     * Both flags are written only by checkPermissions and read by requestPermissions to pick a
     * request, so they hold the result of the last check.
     */
    private boolean storagePermissionGranted = false;
    private boolean manageStoragePermissionGranted = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityPermissionBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        
        initViews();
        checkPermissions();
    }
    
    private void initViews() {
        // 申请权限按钮
        binding.btnGrantPermissions.setOnClickListener(v -> requestPermissions());
        
        // 再次检查按钮
        binding.btnCheckAgain.setOnClickListener(v -> checkPermissions());
        
        // 退出按钮
        binding.btnExit.setOnClickListener(v -> {
            // Closes every activity in this task, then ends the process with status 0.
            finishAffinity();
            System.exit(0);
        });
    }
    
    private void checkPermissions() {
        // If an exception is thrown, the flags keep whatever values they had, no message is shown
        // and the screen stays open.
        try {
            // 检查存储权限
            storagePermissionGranted = PermissionManager.checkStoragePermissions(this);
            updateStoragePermissionStatus();
            
            // 检查应用所有文件管理权限
            manageStoragePermissionGranted = PermissionManager.checkManageExternalStorage();
            updateManageStoragePermissionStatus();
            
            // 检查是否所有权限都已授权
            if (storagePermissionGranted && manageStoragePermissionGranted) {
                // 所有权限已授权，关闭权限页面
                finish();
            }
        } catch (Exception e) {
            // 权限检查失败，不显示错误信息
        }
    }
    
    private void updateStoragePermissionStatus() {
        // If the color lookup throws, the catch sets only the text, so the label keeps its
        // previous color.
        try {
            if (storagePermissionGranted) {
                binding.tvStorageStatus.setText(getString(R.string.permission_granted));
                binding.tvStorageStatus.setTextColor(ContextCompat.getColor(this, R.color.permission_granted_color));
            } else {
                binding.tvStorageStatus.setText(getString(R.string.permission_denied));
                binding.tvStorageStatus.setTextColor(ContextCompat.getColor(this, R.color.permission_denied_color));
            }
        } catch (Exception e) {
            // 权限状态更新失败，不显示错误信息
            binding.tvStorageStatus.setText(storagePermissionGranted ? getString(R.string.permission_granted) : getString(R.string.permission_denied));
        }
    }
    
    private void updateManageStoragePermissionStatus() {
        // Same pattern as the storage label, applied to the all-files flag.
        try {
            if (manageStoragePermissionGranted) {
                binding.tvManageStorageStatus.setText(getString(R.string.permission_granted));
                binding.tvManageStorageStatus.setTextColor(ContextCompat.getColor(this, R.color.permission_granted_color));
            } else {
                binding.tvManageStorageStatus.setText(getString(R.string.permission_denied));
                binding.tvManageStorageStatus.setTextColor(ContextCompat.getColor(this, R.color.permission_denied_color));
            }
        } catch (Exception e) {
            // 权限状态更新失败，不显示错误信息
            binding.tvManageStorageStatus.setText(manageStoragePermissionGranted ? getString(R.string.permission_granted) : getString(R.string.permission_denied));
        }
    }
    
    /**
     * One request per tap. While storage is denied, only storage is requested, and the all-files
     * settings open on a later tap once a recheck has set that flag. If both are granted, nothing
     * happens.
     */
    private void requestPermissions() {
        // 申请权限时不显示任何提示信息
        
        if (!storagePermissionGranted) {
            // 申请存储权限
            PermissionManager.requestStoragePermissions(this);
        } else if (!manageStoragePermissionGranted) {
            // 申请应用所有文件管理权限
            PermissionManager.openManageExternalStorageSettings(this);
        }
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        
        // 存储权限申请结果
        if (requestCode == PermissionManager.REQUEST_STORAGE_PERMISSIONS) {
            // Rechecks after the storage request returns. Results for other request codes are
            // ignored.
            checkPermissions();
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // 从所有文件管理权限设置页返回
        if (requestCode == PermissionManager.REQUEST_MANAGE_EXTERNAL_STORAGE) {
            // Reads the all-files state again through checkPermissions instead of relying on
            // resultCode.
            checkPermissions();
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Rechecks each time the screen comes back to the foreground, so a grant made anywhere
        // else also closes it.
        checkPermissions();
    }
    
    /**
     * There is no super call, so Back never leaves this screen.
     */
    @Override
    public void onBackPressed() {
        // 禁用返回按钮，强制用户授权
    }
}
