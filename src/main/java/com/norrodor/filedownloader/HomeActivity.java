/*
 * Main download screen: it keeps the list of download tasks, takes new http/https links from a
 * bottom dialog (typed, pasted from the clipboard or sent in by a text-selection intent) and lets
 * the user choose a thread count and start a batch. New links are parsed, deduplicated against the
 * list and appended as DownloadItem objects, after which the adapter, the tab counts and the empty
 * view are refreshed. Starting a batch resets every task and hands the same list to
 * DownloadManager, which reports back by list position through the listener callbacks at the
 * bottom. Those callbacks update the matching item and refresh the display. onCreate must build
 * the views, tabs, list and manager in that order, because later steps read fields the earlier
 * ones set.
 */
package com.norrodor.filedownloader;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.norrodor.filedownloader.databinding.ActivityHomeBinding;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Registered as the manager's listener in initDownloadManager, so the callback methods below are
 * how download results reach the task list.
 */
public class HomeActivity extends AppCompatActivity implements DownloadManager.DownloadListener {
    
    private ActivityHomeBinding binding;
    private DownloadAdapter adapter;
    /**
     * Created in initRecyclerView, so it is null until then. The same instance is passed to the
     * adapter and to the manager, and positions in callbacks index into it.
     */
    private List<DownloadItem> downloadList;
    private DownloadManager downloadManager;
    
    /**
     * Used only to number new task names. It is never reset, even when tasks are deleted, so names
     * stay unique within one screen instance.
     */
    private int downloadCounter = 1;
    /**
     * Kept across settings dialogs, so the slider reopens at the last chosen value. It starts at 4
     * and the dialog never lets it fall below 1.
     */
    private int threadCount = 4;
    
    // 标签页相关字段
    private DownloadItem.DownloadStatus currentTab = DownloadItem.DownloadStatus.DOWNLOADING;
    /**
     * Looked up in initTabs, and stay null if any view is missing; every styling and count method
     * checks them before use.
     */
    private CardView tabDownloading, tabCompleted, tabFailed;
    private TextView tvDownloadingCount, tvCompletedCount, tvFailedCount;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The order matters: initTabs runs updateTabCounts while downloadList is still null,
        // initRecyclerView needs the binding, and deleteDownloadItem needs the manager built last.
        try {
            // 配置状态栏背景色和文字颜色
            setupStatusBar();
            
            binding = ActivityHomeBinding.inflate(getLayoutInflater());
            setContentView(binding.getRoot());
            
            android.util.Log.d("HomeActivity", "开始初始化Views");
            initViews();
            android.util.Log.d("HomeActivity", "开始初始化Tabs");
            initTabs();
            android.util.Log.d("HomeActivity", "开始初始化RecyclerView");
            initRecyclerView();
            android.util.Log.d("HomeActivity", "开始初始化DownloadManager");
            initDownloadManager();
            android.util.Log.d("HomeActivity", "所有初始化完成");
            
        } catch (Exception e) {
            // If any step fails, the layout is inflated only when the binding was never set, since
            // otherwise it is already shown. Text-selection handling below still runs either way.
            android.util.Log.e("HomeActivity", "onCreate发生异常", e);
            // 尝试基本的布局设置，避免完全黑屏
            try {
                // 即使其他设置失败，也尝试设置基本布局
                if (binding == null) {
                    binding = ActivityHomeBinding.inflate(getLayoutInflater());
                    setContentView(binding.getRoot());
                }
            } catch (Exception ex) {
                android.util.Log.e("HomeActivity", "基本布局设置也失败", ex);
                finish(); // 如果连基本布局都无法设置，关闭Activity
            }
        }
        
        // 处理来自文本选择的链接
        handleTextSelectionIntent();
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // handleTextSelectionIntent reads getIntent(), so the new intent has to replace the stored
        // one first, or the old links would be handled again.
        setIntent(intent);
        handleTextSelectionIntent();
    }
    
    /**
     * 处理来自文本选择的Intent
     */
    private void handleTextSelectionIntent() {
        Intent intent = getIntent();
        // Only this custom action is handled. Any other launch intent falls through without
        // changes.
        if ("ADD_LINKS_FROM_TEXT_SELECTION".equals(intent.getAction())) {
            ArrayList<String> selectedLinks = intent.getStringArrayListExtra("SELECTED_LINKS");
            if (selectedLinks != null && !selectedLinks.isEmpty()) {
                android.util.Log.d("HomeActivity", "接收到来自文本选择的链接: " + selectedLinks.size() + "个");
                
                // 过滤重复链接
                List<String> uniqueLinks = new ArrayList<>();
                // These links are checked only against tasks already in the list, not against the
                // regex and not against each other.
                for (String link : selectedLinks) {
                    if (!isLinkExists(link)) {
                        uniqueLinks.add(link);
                    }
                }
                
                if (!uniqueLinks.isEmpty()) {
                    addLinksToDownloadList(uniqueLinks);
                    Toast.makeText(this, "通过文本选择添加了 " + uniqueLinks.size() + " 个链接", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "所有链接都已存在", Toast.LENGTH_SHORT).show();
                }
                
                // 清除Intent中的数据，避免重复处理
                intent.setAction(null);
            }
        }
    }
    
    /**
     * 配置状态栏样式
     */
    private void setupStatusBar() {
        Window window = getWindow();
        
        // 设置状态栏背景色
        window.addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // The status bar takes the card background colour, and the icon colour is then picked from
        // the night-mode bits of uiMode.
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.ios_card_background));
        
        // 设置状态栏文字颜色
        int nightMode = getResources().getConfiguration().uiMode & android.content.res.Configuration.UI_MODE_NIGHT_MASK;
        // Only an explicit "night no" gets dark status bar icons. An undefined night mode is
        // treated the same as dark mode.
        if (nightMode == android.content.res.Configuration.UI_MODE_NIGHT_NO) {
            // 浅色模式：设置状态栏文字为深色
            window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            );
        } else {
            // 深色模式：保持默认
            window.getDecorView().setSystemUiVisibility(0);
        }
    }
    
    /**
     * The add button opens the link dialog. The start button opens the settings dialog, which does
     * nothing when the list is empty.
     */
    private void initViews() {
        // 设置点击监听器
        binding.btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddLinkDialog();
            }
        });
        
        binding.btnStartDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDownloadSettingsDialog();
            }
        });
    }
    
    /**
     * If any tab view is missing, the method returns before attaching listeners, so the tabs stay
     * inert. The count and style methods then skip their work because of their own null checks.
     */
    private void initTabs() {
        // 初始化标签页控件
        tabDownloading = findViewById(R.id.tabDownloading);
        tabCompleted = findViewById(R.id.tabCompleted);
        tabFailed = findViewById(R.id.tabFailed);
        
        tvDownloadingCount = findViewById(R.id.tvDownloadingCount);
        tvCompletedCount = findViewById(R.id.tvCompletedCount);
        tvFailedCount = findViewById(R.id.tvFailedCount);
        
        // 检查控件是否正确初始化
        if (tabDownloading == null || tabCompleted == null || tabFailed == null ||
            tvDownloadingCount == null || tvCompletedCount == null || tvFailedCount == null) {
            android.util.Log.e("HomeActivity", "Tab控件初始化失败，某些View未找到");
            return;
        }
        
        // 设置点击监听器
        tabDownloading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                android.util.Log.d("HomeActivity", "点击了正在下载Tab");
                switchTab(DownloadItem.DownloadStatus.DOWNLOADING);
            }
        });
        
        tabCompleted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                android.util.Log.d("HomeActivity", "点击了下载完成Tab");
                switchTab(DownloadItem.DownloadStatus.COMPLETED);
            }
        });
        
        tabFailed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                android.util.Log.d("HomeActivity", "点击了下载失败Tab");
                switchTab(DownloadItem.DownloadStatus.ERROR);
            }
        });
        
        // 初始化标签页数字和样式
        updateTabCounts();
        // Runs after updateTabCounts, which at this point finds downloadList still null and shows
        // 0 on all three tabs.
        updateTabStyles();
    }
    
    private void initRecyclerView() {
        // Starts empty; tasks only enter through addLinksToDownloadList.
        downloadList = new ArrayList<>();
        // Delete clicks come back as a position and are handed to deleteDownloadItem, which
        // bounds-checks it against downloadList.
        adapter = new DownloadAdapter(downloadList, new DownloadAdapter.OnItemClickListener() {
            @Override
            public void onDeleteClick(int position) {
                deleteDownloadItem(position);
            }
        });
        
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        binding.recyclerView.setAdapter(adapter);
        
        // 设置初始过滤状态
        if (adapter != null) {
            // Matches the adapter's filter to currentTab, which starts as DOWNLOADING, so the
            // first view agrees with the highlighted tab.
            adapter.setStatusFilter(currentTab);
        }
        
        // 更新标签页数据
        updateTabCounts();
        
        // 初始状态显示空状态
        updateEmptyState();
    }
    
    private void showAddLinkDialog() {
        Dialog dialog = new Dialog(this, R.style.BottomSheetDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_add_link);
        
        Window window = dialog.getWindow();
        if (window != null) {
            // Full width, wrap height and bottom gravity make the dialog sit like a bottom sheet
            // over a half-dimmed screen.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, 
                           ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
            window.setDimAmount(0.5f);
        }
        
        EditText etLink = dialog.findViewById(R.id.etLink);
        TextView btnGetClipboard = dialog.findViewById(R.id.btnGetClipboard);
        TextView btnConfirm = dialog.findViewById(R.id.btnConfirm);
        
        // Tapping outside closes the dialog and discards whatever was typed.
        dialog.setCanceledOnTouchOutside(true);
        
        btnGetClipboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null result means no clip, no items, or a first item that is not text; all of
                // these show the "clipboard empty" toast.
                String clipboardText = getClipboardText();
                if (clipboardText != null && !clipboardText.isEmpty()) {
                    String currentText = etLink.getText().toString().trim();
                    if (!currentText.isEmpty()) {
                        // Clipboard text goes on a new line so that parseMultipleLinks, which
                        // splits on line breaks, treats it apart from what was already typed.
                        etLink.setText(currentText + "\n" + clipboardText);
                    } else {
                        etLink.setText(clipboardText);
                    }
                    // Moves the cursor to the end so further typing or pasting continues after the
                    // inserted text.
                    etLink.setSelection(etLink.getText().length());
                } else {
                    Toast.makeText(HomeActivity.this, "剪切板为空", Toast.LENGTH_SHORT).show();
                }
            }
        });
        
        // Confirm runs parse, then filter against the list, then add. Each empty stage shows its
        // own toast and keeps the dialog open.
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming means input made only of whitespace counts as empty and gets the
                // "please enter a link" toast.
                String inputText = etLink.getText().toString().trim();
                if (!inputText.isEmpty()) {
                    // 解析多个链接
                    List<String> links = parseMultipleLinks(inputText);
                    if (!links.isEmpty()) {
                        // 过滤重复链接
                        List<String> uniqueLinks = new ArrayList<>();
                        // parseMultipleLinks has already removed duplicates inside the input, so
                        // this loop only drops links that already exist as tasks.
                        for (String link : links) {
                            if (!isLinkExists(link)) {
                                uniqueLinks.add(link);
                            }
                        }
                        
                        if (!uniqueLinks.isEmpty()) {
                            addLinksToDownloadList(uniqueLinks);
                            Toast.makeText(HomeActivity.this, "成功添加 " + uniqueLinks.size() + " 个链接", Toast.LENGTH_SHORT).show();
                            // The dialog closes only after at least one new link was added. If
                            // every link was a duplicate, it stays open so the user can edit.
                            dialog.dismiss();
                        } else {
                            Toast.makeText(HomeActivity.this, "所有链接都已存在", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(HomeActivity.this, "未检测到有效的下载链接", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(HomeActivity.this, "请输入下载链接", Toast.LENGTH_SHORT).show();
                }
            }
        });
        
        dialog.show();
    }
    
    private void showDownloadSettingsDialog() {
        // With no tasks, the start button does nothing at all, not even a toast.
        if (downloadList.isEmpty()) {
            return;
        }
        
        // Every view lookup below is null-checked, and any exception while building the dialog is
        // caught and shown as a toast instead of crashing.
        try {
            Dialog dialog = new Dialog(this, R.style.BottomSheetDialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_download_settings);
            
            Window window = dialog.getWindow();
            if (window != null) {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, 
                               ViewGroup.LayoutParams.WRAP_CONTENT);
                window.setGravity(Gravity.BOTTOM);
                window.setDimAmount(0.5f);
            }
            
            TextView tvThreadCount = dialog.findViewById(R.id.tvThreadCount);
            TextView tvTaskCount = dialog.findViewById(R.id.tvTaskCount);
            TextView tvDownloadPath = dialog.findViewById(R.id.tvDownloadPath);
            SeekBar seekBarThreads = dialog.findViewById(R.id.seekBarThreads);
            TextView btnStartDownload = dialog.findViewById(R.id.btnStartDownload);
            
            dialog.setCanceledOnTouchOutside(true);
            
            // 初始化显示
            if (tvThreadCount != null) {
                tvThreadCount.setText(String.valueOf(threadCount));
            }
            
            if (tvTaskCount != null) {
                // Counts every task in the list, whatever its status or tab, because startDownload
                // restarts all of them.
                tvTaskCount.setText(String.valueOf(downloadList.size()));
            }
            
            if (seekBarThreads != null) {
                // Set before the listener is attached, and the listener also ignores events it did
                // not get from the user, so this initial value never changes threadCount.
                seekBarThreads.setProgress(threadCount);
            }
            
            // 获取并显示下载路径
            String downloadPath = getDownloadDirectoryPath();
            if (tvDownloadPath != null) {
                tvDownloadPath.setText(downloadPath);
            }
        
            // 设置SeekBar监听器
            if (seekBarThreads != null) {
                seekBarThreads.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Dragging to 0 stores and shows 1; for example, progress 0 gives
                        // Math.max(1, 0) = 1, while progress 6 gives 6.
                        if (fromUser) { // 只在用户主动滑动时更新
                            threadCount = Math.max(1, progress); // 确保至少为1
                            if (tvThreadCount != null) {
                                tvThreadCount.setText(String.valueOf(threadCount));
                            }
                        }
                    }
                    
                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }
                    
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
            }
            
            if (btnStartDownload != null) {
                btnStartDownload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The download starts before the dialog is dismissed, using the
                        // threadCount value held in the field at click time.
                        startDownload();
                        dialog.dismiss();
                    }
                });
            }
            
            dialog.show();
            
        } catch (Exception e) {
            android.util.Log.e("HomeActivity", "showDownloadSettingsDialog出错", e);
            Toast.makeText(this, "显示下载设置失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Only the first clip item is read. Any failure returns null instead of throwing.
     */
    private String getClipboardText() {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        if (clipboard != null && clipboard.hasPrimaryClip()) {
            ClipData clipData = clipboard.getPrimaryClip();
            if (clipData != null && clipData.getItemCount() > 0) {
                // 剪切板内容可能不是文本（如URI），此时视为空
                CharSequence text = clipData.getItemAt(0).getText();
                if (text != null) {
                    return text.toString();
                }
            }
        }
        return null;
    }
    
    /**
     * 从文本中提取所有HTTP/HTTPS链接
     */
    private List<String> extractLinks(String text) {
        // Works like extractLinksWithoutDuplicateCheck, but drops matches already present as
        // tasks. Repeats inside the same text are both kept, because only the task list is
        // checked.
        List<String> links = new ArrayList<>();
        
        // 正则表达式匹配HTTP/HTTPS链接
        String urlPattern = "(https?://[\\w\\-_]+(\\.[\\w\\-_]+)+([\\w\\-\\.,@?^=%&:/~\\+#]*[\\w\\-\\@?^=%&/~\\+#])?)";
        Pattern pattern = Pattern.compile(urlPattern, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(text);
        
        while (matcher.find()) {
            String link = matcher.group();
            // 避免重复添加相同的链接
            if (!isLinkExists(link)) {
                links.add(link);
            }
        }
        
        return links;
    }
    
    /**
     * 从文本中提取所有HTTP/HTTPS链接（不检查重复，用于初步解析）
     */
    private List<String> extractLinksWithoutDuplicateCheck(String text) {
        List<String> links = new ArrayList<>();
        
        // 正则表达式匹配HTTP/HTTPS链接
        String urlPattern = "(https?://[\\w\\-_]+(\\.[\\w\\-_]+)+([\\w\\-\\.,@?^=%&:/~\\+#]*[\\w\\-\\@?^=%&/~\\+#])?)";
        // The pattern is compiled again on every call, once for each non-link line parsed.
        Pattern pattern = Pattern.compile(urlPattern, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(text);
        
        while (matcher.find()) {
            String link = matcher.group();
            links.add(link);
        }
        
        return links;
    }
    
    /**
     * 解析多个链接（支持换行分隔和单行多链接）
     * 使用链接池管理，防止重复
     */
    private List<String> parseMultipleLinks(String inputText) {
        // linkPool removes duplicates within this one input text. Checking against existing tasks
        // is left to the caller.
        List<String> links = new ArrayList<>();
        // 用于链接池去重
        java.util.Set<String> linkPool = new java.util.HashSet<>();
        
        // Null or blank input returns an empty list, which the confirm handler reports as "no
        // valid link found".
        if (inputText == null || inputText.trim().isEmpty()) {
            return links;
        }
        
        // 按行分割文本
        String[] lines = inputText.split("\\r?\\n");
        
        // Each line is trimmed and blank lines are skipped. A line that is one whole URL is kept
        // exactly as written, and any other line is searched for embedded links.
        for (String line : lines) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            
            // 检查当前行是否已经是一个有效的链接
            if (isValidUrl(line)) {
                // 添加到链接池和链接列表
                if (linkPool.add(line)) {
                    links.add(line);
                }
            } else {
                // 如果不是纯链接，尝试从中提取链接
                List<String> extractedLinks = extractLinksWithoutDuplicateCheck(line);
                for (String link : extractedLinks) {
                    // 使用链接池检查重复，确保不会因为提取而产生重复
                    if (linkPool.add(link)) {
                        links.add(link);
                    }
                }
            }
        }
        
        return links;
    }
    
    /**
     * 简单验证URL格式
     */
    private boolean isValidUrl(String url) {
        // Null or blank text is rejected before the regex runs.
        if (url == null || url.trim().isEmpty()) {
            return false;
        }
        
        // 基本的HTTP/HTTPS URL格式验证
        String urlPattern = "^https?://[\\w\\-_]+(\\.[\\w\\-_]+)+([\\w\\-\\.,@?^=%&:/~\\+#]*[\\w\\-\\@?^=%&/~\\+#])?$";
        return url.matches(urlPattern);
    }
    
    private boolean isLinkExists(String url) {
        for (DownloadItem item : downloadList) {
            if (item.getUrl().equals(url)) {
                return true;
            }
        }
        return false;
    }
    
    private void addLinksToDownloadList(List<String> links) {
        // A null or empty list is logged and ignored, so nothing is refreshed.
        if (links == null || links.isEmpty()) {
            android.util.Log.w("HomeActivity", "addLinksToDownloadList: 链接列表为空");
            return;
        }
        
        android.util.Log.d("HomeActivity", "addLinksToDownloadList: 准备添加 " + links.size() + " 个链接");
        android.util.Log.d("HomeActivity", "当前下载列表大小: " + downloadList.size());
        
        for (String url : links) {
            // The post-increment uses the current value and then advances it; with the counter at
            // 1, two links become "下载任务 1" and "下载任务 2", leaving it at 3.
            String fileName = "下载任务 " + downloadCounter++;
            DownloadItem item = new DownloadItem(fileName, url);
            downloadList.add(item);
            android.util.Log.d("HomeActivity", "已添加任务: " + fileName + " -> " + url);
        }
        
        android.util.Log.d("HomeActivity", "添加完成，新的下载列表大小: " + downloadList.size());
        
        // 如果当前不在下载中Tab，切换过去
        if (currentTab != DownloadItem.DownloadStatus.DOWNLOADING) {
            // New tasks belong to the downloading tab. switchTab resets the filter, styles, counts
            // and empty view in one go, so those refreshes are not repeated here.
            android.util.Log.d("HomeActivity", "当前Tab不是DOWNLOADING，准备切换");
            switchTab(DownloadItem.DownloadStatus.DOWNLOADING);
        } else {
            android.util.Log.d("HomeActivity", "已在DOWNLOADING Tab，直接更新数据");
            // 已在下载中Tab，直接更新数据并刷新显示
            if (adapter != null) {
                adapter.updateData();
                android.util.Log.d("HomeActivity", "adapter.updateData() 完成");
            } else {
                android.util.Log.w("HomeActivity", "adapter为null，无法更新数据");
            }
            updateTabCounts();
            updateEmptyState();
        }
        
        android.util.Log.d("HomeActivity", "addLinksToDownloadList 完成");
    }
    
    private void deleteDownloadItem(int position) {
        // Out-of-range positions are ignored, so a delete for a stale row has no effect. A task
        // of a running batch is cancelled too.
        if (position >= 0 && position < downloadList.size()) {
            // remove(position) shifts every later task down by one index, so later callbacks for
            // those tasks use the new positions.
            downloadManager.cancelDownload(downloadList.remove(position));
            adapter.updateData();
            updateTabCounts();
            updateEmptyState();
        }
    }
    
    private void updateEmptyState() {
        // Depends on the adapter's row count, not on downloadList's size, so a list with tasks can
        // still show the empty view for the current tab.
        if (adapter.getItemCount() == 0) {
            binding.layoutEmpty.setVisibility(View.VISIBLE);
            binding.recyclerView.setVisibility(View.GONE);
            updateEmptyStateMessage();
        } else {
            binding.layoutEmpty.setVisibility(View.GONE);
            binding.recyclerView.setVisibility(View.VISIBLE);
        }
    }
    
    private void updateEmptyStateMessage() {
        TextView tvTitle = binding.layoutEmpty.findViewById(R.id.tvEmptyTitle);
        TextView tvSubtitle = binding.layoutEmpty.findViewById(R.id.tvEmptySubtitle);
        TextView tvIcon = binding.layoutEmpty.findViewById(R.id.tvEmptyIcon);
        
        // Returns quietly if the empty layout lacks any of its three text views.
        if (tvTitle == null || tvSubtitle == null || tvIcon == null) {
            return;
        }
        
        // Only the three tab statuses have texts. Any other value of currentTab leaves the
        // previous texts in place.
        switch (currentTab) {
            case DOWNLOADING:
                tvIcon.setText("📥");
                tvTitle.setText("暂无下载任务");
                tvSubtitle.setText("点击右上角 + 号添加下载链接");
                break;
                
            case COMPLETED:
                tvIcon.setText("✅");
                tvTitle.setText("暂无已完成任务");
                tvSubtitle.setText("完成下载后任务会显示在这里");
                break;
                
            case ERROR:
                tvIcon.setText("❌");
                tvTitle.setText("暂无失败任务");
                tvSubtitle.setText("下载失败的任务会显示在这里");
                break;
        }
    }
    
    private void initDownloadManager() {
        downloadManager = new DownloadManager(this);
        // The listener is set right after the manager is built, before any download can start, so
        // no callback can be lost.
        downloadManager.setDownloadListener(this);
    }
    
    private String getDownloadDirectoryPath() {
        String defaultPath = "应用私有目录";
        
        try {
            // 首先检查默认公共下载目录是否可用
            File publicDownloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            
            // Only the label changes. If the public Downloads folder is missing or read-only, or
            // the check throws, the private-directory label is shown.
            if (publicDownloadDir.exists() && publicDownloadDir.canWrite()) {
                defaultPath = "/Download/FileDownloader";
            }
        } catch (Exception e) {
            // 如果检查失败，使用默认路径
        }
        
        return defaultPath;
    }
    
    private void startDownload() {
        // A guard for the empty list, matching the one in showDownloadSettingsDialog.
        if (downloadList.isEmpty()) {
            return;
        }
        
        // 重置所有任务状态
        for (DownloadItem item : downloadList) {
            // Every task is reset, including completed and failed ones, so starting again
            // downloads the whole list from zero, and all of them move to the downloading tab
            // count.
            item.setStatus(DownloadItem.DownloadStatus.WAITING);
            item.setProgress(0);
            item.setSpeed("0 KB/s");
            item.setRemainingTime("--");
            item.setErrorMessage("");
        }
        
        adapter.updateData();
        updateTabCounts(); // 更新标签页数字
        // The thread count is passed before the list, so the batch starts with the value chosen in
        // the dialog.
        downloadManager.setThreadCount(threadCount);
        downloadManager.startDownload(downloadList);
    }
    
    // DownloadManager.DownloadListener 实现
    @Override
    public void onProgressUpdate(int position, int progress, String speed, String remainingTime) {
        // DownloadManager looks each position up in downloadList when the callback runs, so a
        // deleted task gets no updates. Progress does not change status, so the tab counts are
        // left as they are.
        if (position >= 0 && position < downloadList.size()) {
            DownloadItem item = downloadList.get(position);
            item.setProgress(progress);
            item.setSpeed(speed);
            item.setRemainingTime(remainingTime);
            adapter.updateData();
        }
    }

    
    @Override
    public void onStatusChanged(int position, DownloadItem.DownloadStatus status) {
        if (position >= 0 && position < downloadList.size()) {
            // Status decides the tab filter, the counts and so the empty view; all are refreshed here.
            downloadList.get(position).setStatus(status);
            adapter.updateData();
            updateTabCounts(); // 状态变化时更新标签页数字
            updateEmptyState();
        }
    }
    
    @Override
    public void onError(int position, String error) {
        if (position >= 0 && position < downloadList.size()) {
            DownloadItem item = downloadList.get(position);
            // Only the message is stored. No status, count or adapter refresh happens here, so any
            // display of it waits for a later refresh.
            item.setErrorMessage(error);
        }
    }
    

    
    @Override
    public void onAllCompleted() {

    }
    
    /**
     * 切换标签页
     */
    private void switchTab(DownloadItem.DownloadStatus tabStatus) {
        // 参数验证
        if (tabStatus == null) {
            // A null tab is logged and ignored, so currentTab never becomes null.
            android.util.Log.w("HomeActivity", "switchTab: tab为null");
            return;
        }
        
        android.util.Log.d("HomeActivity", "切换Tab: " + currentTab + " -> " + tabStatus);
        
        // Choosing the current tab again does nothing, not even a refresh. That is why
        // addLinksToDownloadList refreshes directly when already on DOWNLOADING.
        if (currentTab == tabStatus) {
            android.util.Log.d("HomeActivity", "Tab没有变化，跳过切换");
            return;
        }
        
        // currentTab is set before the style and empty-state updates, because both read it to
        // decide what to show.
        currentTab = tabStatus;
        
        if (adapter != null) {
            // The filter is set before updateEmptyState, since that method reads the adapter's
            // item count after filtering.
            adapter.setStatusFilter(tabStatus);
        }
        
        updateTabStyles();
        updateTabCounts(); // 切换时更新计数
        updateEmptyState(); // 切换时更新空状态
        
        android.util.Log.d("HomeActivity", "Tab切换完成");
    }
    
    /**
     * 更新标签页样式
     */
    private void updateTabStyles() {
        // 检查所有必要的控件是否已初始化
        if (tabDownloading == null || tabCompleted == null || tabFailed == null ||
            tvDownloadingCount == null || tvCompletedCount == null || tvFailedCount == null) {
            // The same guard as initTabs. If the views were never found, no styling is attempted.
            android.util.Log.w("HomeActivity", "Tab控件未初始化，跳过样式更新");
            return;
        }
        
        // 重置所有标签页样式
        resetTabStyle(tabDownloading, tvDownloadingCount);
        resetTabStyle(tabCompleted, tvCompletedCount);
        resetTabStyle(tabFailed, tvFailedCount);
        
        // 设置当前活跃标签页样式
        switch (currentTab) {
            // The DOWNLOADING tab also holds waiting and paused tasks (see updateTabCounts), but
            // it is selected only by this status.
            case DOWNLOADING:
                setActiveTabStyle(tabDownloading, tvDownloadingCount);
                break;
            case COMPLETED:
                setActiveTabStyle(tabCompleted, tvCompletedCount);
                break;
            case ERROR:
                setActiveTabStyle(tabFailed, tvFailedCount);
                break;
        }
    }
    
    /**
     * 重置标签页样式为非活跃状态
     */
    private void resetTabStyle(CardView tab, TextView countText) {
        // 参数验证
        if (tab == null || countText == null) {
            // A null view is logged and skipped, and the other tabs are still styled.
            android.util.Log.w("HomeActivity", "resetTabStyle: tab或countView为null");
            return;
        }
        
        // Assumes the card's first child is a LinearLayout whose first child is the title. A
        // different layout throws a ClassCastException, which is caught and logged, leaving the
        // tab partly styled.
        try {
            tab.setCardBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));
            
            // 获取标题TextView
            android.widget.LinearLayout container = (android.widget.LinearLayout) tab.getChildAt(0);
            // getChildAt returns null when the child is missing, and that case is skipped without
            // an error.
            if (container != null && container.getChildCount() > 0) {
                TextView titleText = (TextView) container.getChildAt(0);
                if (titleText != null) {
                    titleText.setTextColor(ContextCompat.getColor(this, R.color.ios_secondary_text));
                    titleText.setTypeface(null, android.graphics.Typeface.NORMAL);
                }
            }
            
            countText.setTextColor(ContextCompat.getColor(this, R.color.ios_secondary_text));
            countText.setTypeface(null, android.graphics.Typeface.NORMAL);
            countText.setBackgroundResource(R.drawable.tab_count_background_inactive);
        } catch (Exception e) {
            android.util.Log.e("HomeActivity", "resetTabStyle出错", e);
        }
    }
    
    /**
     * 设置标签页为活跃状态样式
     */
    private void setActiveTabStyle(CardView tab, TextView countText) {
        // 参数验证
        if (tab == null || countText == null) {
            android.util.Log.w("HomeActivity", "setActiveTabStyle: tab或countView为null");
            return;
        }
        
        // The mirror of resetTabStyle: blue card, white bold title and count, and the active count
        // background, with the same layout assumption and catch.
        try {
            tab.setCardBackgroundColor(ContextCompat.getColor(this, R.color.ios_blue));
            
            // 获取并设置标题TextView样式
            android.widget.LinearLayout container = (android.widget.LinearLayout) tab.getChildAt(0);
            if (container != null && container.getChildCount() > 0) {
                TextView titleText = (TextView) container.getChildAt(0);
                if (titleText != null) {
                    titleText.setTextColor(ContextCompat.getColor(this, android.R.color.white));
                    titleText.setTypeface(null, android.graphics.Typeface.BOLD);
                }
            }
            
            countText.setTextColor(ContextCompat.getColor(this, android.R.color.white));
            countText.setTypeface(null, android.graphics.Typeface.BOLD);
            countText.setBackgroundResource(R.drawable.tab_count_background);
        } catch (Exception e) {
            android.util.Log.e("HomeActivity", "setActiveTabStyle出错", e);
        }
    }
    
    /**
     * 更新标签页任务数量
     */
    private void updateTabCounts() {
        // 检查TextView是否已初始化
        if (tvDownloadingCount == null || tvCompletedCount == null || tvFailedCount == null) {
            // Counting is skipped if the count views were never found, so the tabs keep whatever
            // numbers they showed before.
            android.util.Log.w("HomeActivity", "Tab计数TextView未初始化，跳过更新");
            return;
        }
        
        int downloadingCount = 0;
        int completedCount = 0;
        int failedCount = 0;
        
        // Called once from initTabs before downloadList exists; this check makes that call show
        // three zeros.
        if (downloadList != null) {
            for (DownloadItem item : downloadList) {
                if (item != null && item.getStatus() != null) {
                    // The downloading tab counts three statuses; for example, [WAITING, COMPLETED,
                    // ERROR, PAUSED] gives 2, 1 and 1. Null items or statuses, and any status not
                    // listed, count nowhere.
                    switch (item.getStatus()) {
                        case DOWNLOADING:
                        case WAITING:
                        case PAUSED:
                            downloadingCount++;
                            break;
                        case COMPLETED:
                            completedCount++;
                            break;
                        case ERROR:
                            failedCount++;
                            break;
                    }
                }
            }
        }
        
        // setText failures are caught and logged, so a count refresh can never crash a download
        // callback.
        try {
            tvDownloadingCount.setText(String.valueOf(downloadingCount));
            tvCompletedCount.setText(String.valueOf(completedCount));
            tvFailedCount.setText(String.valueOf(failedCount));
        } catch (Exception e) {
            android.util.Log.e("HomeActivity", "updateTabCounts出错", e);
        }
    }

    
    @Override
    protected void onDestroy() {
        // The null check covers an onCreate that failed before initDownloadManager ran.
        super.onDestroy();
        if (downloadManager != null) {
            // The manager is told to stop on every destroy. Turning the device destroys nothing:
            // the manifest lets this screen handle that change itself.
            downloadManager.stopDownload();
        }
    }
}
