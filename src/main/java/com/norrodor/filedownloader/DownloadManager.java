/*
 * Downloads a batch of URLs in parallel into a local folder and reports each task's progress,
 * status and errors to a listener on the main thread. startDownload picks a writable directory and
 * submits one downloadFile task per item to a fixed pool. Each task builds an OkHttp request
 * tagged with its item and registers the call in activeCalls, so stopDownload and cancelDownload
 * can cancel it. It then streams the body to a uniquely named file and may append an extension
 * sniffed from the file's first bytes. The volatile isDownloading flag is shared by every task:
 * clearing it ends each copy loop after its current read.
 */
package com.norrodor.filedownloader;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.IntConsumer;

import javax.net.ssl.SSLException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 下载管理器
 */
public class DownloadManager {
    /**
     * Built once in the constructor and shared by every task of every batch, so the timeouts below
     * apply to all downloads.
     */
    private OkHttpClient okHttpClient;
    /**
     * A new pool is created for each batch; stopDownload shuts it down with shutdownNow, which
     * interrupts running tasks and drops queued ones.
     */
    private ExecutorService executorService;
    /**
     * Bound to the main looper, so every listener callback runs on the UI thread, never on a pool
     * thread.
     */
    private Handler mainHandler;
    /**
     * May be null; each update helper checks it before posting.
     */
    private DownloadListener listener;
    private Context context;
    
    /**
     * Read only when startDownload creates the pool, so a change made during a batch takes effect
     * with the next batch.
     */
    private int threadCount = 4;
    /**
     * Volatile because it is written by stopDownload or by the last finishing task and read by the
     * copy loops on other pool threads.
     */
    private volatile boolean isDownloading = false;

    /**
     * Calls currently executing. Each task adds its call before execute and removes it in its
     * finally block. The list also serves as the lock for cancelledItems.
     */
    private List<Call> activeCalls = new ArrayList<>();
    // The list given to startDownload; its owner may remove tasks from it during the run.
    private List<DownloadItem> downloadItems;
    // Tasks removed by cancelDownload; guarded by activeCalls.
    private Set<DownloadItem> cancelledItems = new HashSet<>();
    
    /**
     * Every callback runs on the main thread. position is the item's index in the batch list at
     * the moment the callback runs. progress is 0 to 100, or -1 when the server gives no length.
     */
    public interface DownloadListener {
        void onProgressUpdate(int position, int progress, String speed, String remainingTime);
        void onStatusChanged(int position, DownloadItem.DownloadStatus status);
        void onError(int position, String error);
        void onAllCompleted();
    }
    
    /**
     * The context is kept only for the app-specific fallback directories in getDownloadDirectory.
     */
    public DownloadManager(Context context) {
        this.context = context;
        this.mainHandler = new Handler(Looper.getMainLooper());
        initOkHttpClient();
    }
    
    /**
     * The read timeout applies to each read of the body, so a transfer that stalls for 30 seconds
     * ends with SocketTimeoutException and is reported as a timeout error.
     */
    private void initOkHttpClient() {
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build();
    }
    
    public void setThreadCount(int count) {
        // Clamped to 1..20: for example 0 becomes 1, 50 becomes 20 and 8 stays 8.
        this.threadCount = Math.max(1, Math.min(20, count));
    }
    
    public void setDownloadListener(DownloadListener listener) {
        this.listener = listener;
    }
    
    /**
     * 开始下载
     */
    public void startDownload(List<DownloadItem> items) {
        // The flag is cleared when the last task of the batch has ended or by stopDownload, so a
        // new batch is ignored only while one is running.
        if (isDownloading) return;
        
        // Set before any task is submitted, because each copy loop runs only while this flag is
        // true.
        isDownloading = true;
        downloadItems = items;
        // Sized from threadCount at this moment; items beyond that many wait in the pool's queue.
        executorService = Executors.newFixedThreadPool(threadCount);

        // 确保下载目录存在
        File publicDownloadDir = getDownloadDirectory();
        // The mkdirs result is ignored. If the directory cannot be made, each task's createNewFile
        // throws an IOException, which is reported as an IO error.
        if (!publicDownloadDir.exists()) {
            publicDownloadDir.mkdirs();
        }

        // 提交下载任务，传递索引位置
        AtomicInteger remaining = new AtomicInteger(items.size());
        // remaining counts finished tasks whatever their outcome, and downloadFile reports its own
        // errors without throwing. The task that brings it to zero ends the batch.
        for (int i = 0; i < items.size(); i++) {
            // Every listener callback for this item carries its index in the list passed in, as
            // that list is when the callback runs.
            final int position = i;
            // Captured per iteration, so the task keeps this item even if the caller later changes
            // the list.
            final DownloadItem item = items.get(i);
            executorService.submit(() -> {
                downloadFile(position, item, publicDownloadDir);
                // decrementAndGet is atomic, so only one task sees zero even when several finish
                // at the same time.
                if (remaining.decrementAndGet() == 0) {
                    isDownloading = false;
                    if (listener != null) {
                        // Posted rather than called so the listener runs on the main thread, after
                        // any updates this task posted earlier.
                        mainHandler.post(() -> listener.onAllCompleted());
                    }
                }
            });
        }
    }
    
    /**
     * 停止下载
     */
    public void stopDownload() {
        // Cleared first so running copy loops exit after their current read. Cancelling the calls
        // below makes a blocked execute or body read fail with an IOException, which that task's
        // catch block reports as an error.
        isDownloading = false;

        // 取消所有活跃的下载请求
        synchronized (activeCalls) {
            for (Call call : activeCalls) {
                if (!call.isCanceled()) {
                    call.cancel();
                }
            }
            // Tasks still running later call remove on the emptied list, which finds nothing and
            // has no effect.
            activeCalls.clear();
        }

        // 关闭线程池
        if (executorService != null && !executorService.isShutdown()) {
            // Interrupts pool threads and discards tasks that have not started yet. The pool
            // cannot be reused, which is why startDownload builds a new one.
            executorService.shutdownNow();
        }
    }
    
    /**
     * 取消单个任务：它正在进行的请求被取消，还未开始的不再开始
     */
    public void cancelDownload(DownloadItem item) {
        // Recording the item lets a task that has not reached execute cancel its own call. A call
        // already running for this item is cancelled here. The set lookup relies on DownloadItem's
        // equals and hashCode.
        synchronized (activeCalls) {
            cancelledItems.add(item);
            for (Call call : activeCalls) {
                // Identity comparison: downloadFile sets each request's tag to the DownloadItem
                // object itself.
                if (call.request().tag() == item) {
                    call.cancel();
                }
            }
        }
    }

    /**
     * 获取下载目录
     */
    private File getDownloadDirectory() {
        // 尝试使用公共下载目录
        try {
            // Candidates are tried in order: FileDownloader under the public Downloads folder if
            // it ends up writable, then FileDownloader under the app's external Downloads folder,
            // then downloads under internal files. Any exception moves on to the next candidate.
            File publicDownloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            File appDownloadDir = new File(publicDownloadsDir, "FileDownloader");

            Log.d("DownloadManager", "尝试使用公共下载目录: " + appDownloadDir.getAbsolutePath());

            if (!appDownloadDir.exists()) {
                boolean created = appDownloadDir.mkdirs();
                Log.d("DownloadManager", "创建公共下载目录结果: " + created);
            }

            // 检查是否可写
            if (appDownloadDir.exists() && appDownloadDir.canWrite()) {
                Log.d("DownloadManager", "使用公共下载目录: " + appDownloadDir.getAbsolutePath());
                // Returned only when the directory both exists and reports itself writable after
                // the creation attempt.
                return appDownloadDir;
            } else {
                // Falls through to the app-specific directory below instead of failing.
                Log.w("DownloadManager", "公共下载目录不可写，尝试备用方案");
            }
        } catch (Exception e) {
            Log.e("DownloadManager", "无法访问公共下载目录", e);
        }

        // 备用方案1：使用应用外部存储目录
        try {
            // No writability check is made here; this directory is returned even if mkdirs fails,
            // unless an exception moves on to internal storage.
            File externalDir = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "FileDownloader");
            if (!externalDir.exists()) {
                externalDir.mkdirs();
            }
            Log.d("DownloadManager", "使用应用外部存储目录: " + externalDir.getAbsolutePath());
            return externalDir;
        } catch (Exception e) {
            Log.e("DownloadManager", "无法访问应用外部存储目录", e);
        }

        // 备用方案2：使用应用内部存储目录
        File internalDir = new File(context.getFilesDir(), "downloads");
        // Last resort with no try block: an exception here propagates out of startDownload.
        if (!internalDir.exists()) {
            internalDir.mkdirs();
        }
        Log.d("DownloadManager", "使用内部存储目录: " + internalDir.getAbsolutePath());
        return internalDir;
    }
    
    /**
     * 下载单个文件
     */
    private void downloadFile(int position, DownloadItem item, File downloadDir) {
        // Runs on a pool thread. It reports everything through updateStatus, updateProgress and
        // updateError, and catches all exceptions, so the batch counter in startDownload is always
        // decremented.
        Log.d("DownloadManager", "=== 开始下载任务 " + position + " ===");
        Log.d("DownloadManager", "URL: " + item.getUrl());
        Log.d("DownloadManager", "下载目录: " + downloadDir.getAbsolutePath());
        Log.d("DownloadManager", "下载目录是否存在: " + downloadDir.exists());
        Log.d("DownloadManager", "下载目录是否可写: " + downloadDir.canWrite());

        // Declared outside the try so the finally block can close them on every path, including
        // the early returns for bad URLs.
        Response response = null;
        Call call = null;
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        
        try {
            // 验证URL
            if (item.getUrl() == null || item.getUrl().trim().isEmpty()) {
                Log.e("DownloadManager", "URL为空");
                // Returns before any request is made; finally still runs and removes a null call,
                // which changes nothing.
                updateError(item, "URL为空");
                return;
            }

            // 验证URL格式
            if (!item.getUrl().toLowerCase().startsWith("http")) {
                Log.e("DownloadManager", "URL格式不正确: " + item.getUrl());
                updateError(item, "URL格式错误");
                return;
            }

            // 更新状态为下载中
            updateStatus(item, DownloadItem.DownloadStatus.DOWNLOADING);
            Log.d("DownloadManager", "状态已更新为DOWNLOADING");

            Log.d("DownloadManager", "构建HTTP请求...");
            // With Accept-Encoding set to identity the server is asked for an uncompressed body,
            // so a declared length refers to the same bytes that are written. The tag lets
            // cancelDownload find this call by its item.
            Request request = new Request.Builder()
                    .url(item.getUrl())
                    .addHeader("User-Agent", "FileDownloader/1.0")
                    .addHeader("Accept", "*/*")
                    .addHeader("Accept-Encoding", "identity")
                    .tag(item)
                    .build();
            
            Log.d("DownloadManager", "创建Call对象...");
            // Creating the call does not start it; nothing goes over the network until execute.
            call = okHttpClient.newCall(request);

            // 添加到活跃调用列表
            synchronized (activeCalls) {
                // The call is registered before execute so stopDownload can cancel it while it
                // blocks on the network. A task cancelled before its turn fails at execute.
                if (cancelledItems.contains(item)) {
                    call.cancel();
                }
                activeCalls.add(call);
            }

            Log.d("DownloadManager", "执行网络请求...");
            // Blocks this pool thread until headers arrive or the connect/read timeout fires. A
            // cancelled call throws IOException here.
            response = call.execute();
            Log.d("DownloadManager", "网络请求完成");
            Log.d("DownloadManager", "响应码: " + response.code());
            Log.d("DownloadManager", "响应消息: " + response.message());
            Log.d("DownloadManager", "响应头: " + response.headers());

            // Non-2xx responses create no file and become an error of the form HTTP code plus
            // message, for example HTTP 404 Not Found.
            if (response.isSuccessful()) {
                ResponseBody body = response.body();
                if (body != null) {
                    Log.d("DownloadManager", "响应体获取成功");
                    // -1 when the server sends no length. Progress is then reported as -1 and the
                    // remaining time as "--".
                    long contentLength = body.contentLength();
                    Log.d("DownloadManager", "文件大小: " + contentLength + " bytes");

                    // 获取文件信息
                    String contentType = response.header("Content-Type");
                    String contentDisposition = response.header("Content-Disposition");
                    Log.d("DownloadManager", "Content-Type: " + contentType);
                    Log.d("DownloadManager", "Content-Disposition: " + contentDisposition);

                    // The name may come from Content-Disposition, the URL or Content-Type, and is
                    // never null.
                    String fileName = generateFileName(item.getUrl(), contentType, contentDisposition);
                    Log.d("DownloadManager", "生成的文件名: " + fileName);

                    // The name is reserved under the lock, so two tasks of a batch that get the
                    // same name write two files.
                    File outputFile;
                    // getUniqueFile only checks exists(), so it is the empty file made by
                    // createNewFile that makes the next task see the name as taken.
                    synchronized (this) {
                        outputFile = getUniqueFile(downloadDir, fileName);
                        outputFile.createNewFile();
                    }
                    Log.d("DownloadManager", "最终文件路径: " + outputFile.getAbsolutePath());
                    if (outputFile.exists()) {
                        Log.d("DownloadManager", "文件已存在，大小: " + outputFile.length());
                    }

                    // 确保父目录存在
                    Log.d("DownloadManager", "完整保存路径: " + outputFile.getAbsolutePath());
                    Log.d("DownloadManager", "父目录: " + outputFile.getParentFile().getAbsolutePath());
                    Log.d("DownloadManager", "父目录是否存在: " + outputFile.getParentFile().exists());

                    if (!outputFile.getParentFile().exists()) {
                        boolean created = outputFile.getParentFile().mkdirs();
                        Log.d("DownloadManager", "创建父目录结果: " + created);
                    }

                    Log.d("DownloadManager", "开始读取响应流...");
                    inputStream = body.byteStream();

                    Log.d("DownloadManager", "创建文件输出流...");
                    // Not appending, so any bytes already in the file are replaced.
                    outputStream = new FileOutputStream(outputFile, false); // 明确不追加模式
                    Log.d("DownloadManager", "文件输出流创建成功");
                    
                    // 8 KB per read. Each read may return fewer bytes, so bytesRead, not the
                    // buffer size, is written and counted.
                    byte[] buffer = new byte[8192];
                    long totalBytesRead = 0;
                    int bytesRead;
                    long startTime = System.currentTimeMillis();
                    long lastUpdateTime = startTime;
                    
                    Log.d("DownloadManager", "开始读取数据流...");
                    // The flag is checked after each read. After stopDownload the loop ends
                    // without writing the buffer just read, and the partial file stays on disk.
                    while ((bytesRead = inputStream.read(buffer)) != -1 && isDownloading) {
                        outputStream.write(buffer, 0, bytesRead);
                        totalBytesRead += bytesRead;
                        
                        // 每0.5秒更新一次进度
                        long currentTime = System.currentTimeMillis();
                        // Throttles updates to at most two per second so the main thread is not
                        // flooded. Example: 3,000,000 of 12,000,000 bytes gives 3,000,000 * 100 /
                        // 12,000,000 = 25. The min caps it when the body is longer than the
                        // declared length.
                        if (currentTime - lastUpdateTime >= 500) {
                            int progress = -1; // 默认无进度

                            if (contentLength > 0) {
                                // 有明确的文件大小
                                progress = Math.min(100, (int) (totalBytesRead * 100 / contentLength));
                            } else if (contentLength <= 0) {
                                // 文件大小未知或为0，显示为不确定进度
                                progress = -1;
                            }

                            // Average speed since the request started, not the speed of the last
                            // half second.
                            String speed = calculateSpeed(totalBytesRead, currentTime - startTime);
                            String remainingTime = contentLength > 0 ?
                                calculateRemainingTime(totalBytesRead, contentLength, currentTime - startTime) : "--";
                            
                            updateProgress(item, progress, speed, remainingTime);
                            lastUpdateTime = currentTime;
                        }
                    }
                    
                    // False only after stopDownload; such a stopped task posts neither 100% nor
                    // COMPLETED.
                    if (isDownloading) {
                        // 下载完成，检测并重命名文件类型
                        File finalFile = detectAndRenameFile(outputFile, contentType);

                        // 强制设置为100%并更新状态
                        updateProgress(item, 100, calculateSpeed(totalBytesRead, System.currentTimeMillis() - startTime), "已完成");
                        updateStatus(item, DownloadItem.DownloadStatus.COMPLETED);
                        Log.d("DownloadManager", "下载完成: " + finalFile.getAbsolutePath() + ", 大小: " + totalBytesRead + " bytes");
                    }
                } else {
                    Log.e("DownloadManager", "响应体为空");
                    updateError(item, "响应体为空");
                }
            } else {
                // The response body is not read on this path; finally still closes the response.
                Log.e("DownloadManager", "下载失败，响应码: " + response.code() + ", 消息: " + response.message());
                updateError(item, "HTTP " + response.code() + " " + response.message());
            }
            
        } catch (Exception e) {
            // 打印完整的错误堆栈
            e.printStackTrace();

            // The specific network classes are all IOExceptions, so they must be tested before the
            // generic IOException branch. A cancelled call also ends up in the generic branch with
            // its own message.
            String errorMsg;
            if (e instanceof ConnectException) {
                errorMsg = "连接失败";
            } else if (e instanceof SocketTimeoutException) {
                errorMsg = "连接超时";
            } else if (e instanceof FileNotFoundException) {
                errorMsg = "文件不存在";
            } else if (e instanceof UnknownHostException) {
                errorMsg = "域名解析失败";
            } else if (e instanceof SSLException) {
                errorMsg = "SSL连接失败";
            } else if (e instanceof IOException) {
                errorMsg = "IO错误: " + e.getMessage();
            } else if (e instanceof IllegalArgumentException) {
                // Thrown by Request.Builder.url for a string OkHttp cannot parse as an HTTP URL.
                errorMsg = "URL格式错误";
            } else {
                // 显示更详细的错误信息
                errorMsg = "未知错误: " + e.getClass().getSimpleName();
            }

            // 在日志中记录详细错误信息
            Log.e("DownloadManager", "下载异常 [位置:" + position + "] [URL:" + item.getUrl() + "] [错误:" + errorMsg + "]", e);

            // Posts the ERROR status and the message together; the file, if created, is left as it
            // is.
            updateError(item, errorMsg);
        } finally {
            // The output is flushed and closed first so the written bytes reach the file. Closing
            // the response releases its connection.
            try {
                if (outputStream != null) {
                    outputStream.flush();
                    outputStream.close();
                }
                if (inputStream != null) inputStream.close();
                if (response != null) response.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // 从活跃调用列表中移除
            synchronized (activeCalls) {
                // Only this task's call is removed; another task with the same URL keeps its own.
                activeCalls.remove(call);
            }
        }
    }
    
    /**
     * 根据URL和响应头生成合适的文件名
     */
    private String generateFileName(String url, String contentType, String contentDisposition) {
        try {
            String fileName = null;

            // 优先从Content-Disposition头获取文件名
            if (contentDisposition != null && contentDisposition.contains("filename")) {
                // Also matches the filename* form, which the extractor handles first.
                fileName = extractFileNameFromContentDisposition(contentDisposition);
            }

            // 如果没有从Content-Disposition获取到，从URL提取
            if (fileName == null || fileName.isEmpty()) {
                fileName = extractFileNameFromUrl(url);
            }

            // 如果文件名没有扩展名，尝试根据Content-Type添加扩展名
            if (fileName != null && !fileName.contains(".")) {
                String extension = getExtensionFromContentType(contentType);
                if (extension != null) {
                    fileName += extension;
                }
            }

            // 如果还是没有文件名，生成默认文件名
            if (fileName == null || fileName.isEmpty()) {
                String baseName = "download_" + System.currentTimeMillis();
                String extension = getExtensionFromContentType(contentType);
                fileName = baseName + (extension != null ? extension : ".bin");
            }

            // 清理文件名中的非法字符
            fileName = cleanFileName(fileName);

            return fileName;
        } catch (Exception e) {
            Log.e("DownloadManager", "生成文件名失败", e);
            // Same default form, used if any step above throws.
            return "download_" + System.currentTimeMillis() + ".bin";
        }
    }

    /**
     * 从Content-Disposition头提取文件名
     */
    private String extractFileNameFromContentDisposition(String contentDisposition) {
        // split keeps everything after the marker. Example: attachment; filename="a.txt" gives
        // "a.txt", and the surrounding quotes are then stripped to a.txt.
        try {
            // 处理filename*=UTF-8''格式
            if (contentDisposition.contains("filename*=")) {
                String[] parts = contentDisposition.split("filename\\*=");
                if (parts.length > 1) {
                    String encodedFileName = parts[1].trim();
                    if (encodedFileName.startsWith("UTF-8''")) {
                        // substring(7) skips the seven characters of UTF-8''. URLDecoder turns %20
                        // and + into spaces, so UTF-8''my%20file.zip becomes my file.zip.
                        return URLDecoder.decode(encodedFileName.substring(7), "UTF-8");
                    }
                }
            } else if (contentDisposition.contains("filename=")) {
                // 处理filename="xxx"格式
                String[] parts = contentDisposition.split("filename=");
                if (parts.length > 1) {
                    String fileName = parts[1].trim();
                    // 移除引号
                    if (fileName.startsWith("\"") && fileName.endsWith("\"")) {
                        fileName = fileName.substring(1, fileName.length() - 1);
                    }
                    return fileName;
                }
            }
        } catch (Exception e) {
            Log.e("DownloadManager", "解析Content-Disposition失败", e);
        }
        // null also when filename*= uses another charset; a plain filename= in the same header is
        // then not read, and the URL is used.
        return null;
    }

    /**
     * 从URL提取文件名
     */
    private String extractFileNameFromUrl(String url) {
        try {
            // 移除查询参数和锚点
            String cleanUrl = url;
            if (cleanUrl.contains("?")) {
                cleanUrl = cleanUrl.substring(0, cleanUrl.indexOf('?'));
            }
            if (cleanUrl.contains("#")) {
                cleanUrl = cleanUrl.substring(0, cleanUrl.indexOf('#'));
            }

            // 提取最后一部分作为文件名
            String fileName = cleanUrl.substring(cleanUrl.lastIndexOf('/') + 1);

            // 如果文件名为空，尝试使用倒数第二部分
            if (fileName.isEmpty()) {
                String[] urlParts = cleanUrl.split("/");
                for (int i = urlParts.length - 1; i >= 0; i--) {
                    if (!urlParts[i].isEmpty()) {
                        fileName = urlParts[i];
                        break;
                    }
                }
            }

            return fileName.isEmpty() ? null : fileName;
        } catch (Exception e) {
            // Any failure yields null, letting the caller fall back to Content-Type or the default
            // name.
            return null;
        }
    }

    /**
     * 根据Content-Type获取合适的文件扩展名
     */
    private String getExtensionFromContentType(String contentType) {
        // Matching is by substring after lowercasing, and the first match wins, so parameters such
        // as ; charset=utf-8 do not matter. application/x-rar-compressed still matches the x-rar
        // test. Unknown types give null.
        if (contentType == null) return null;

        // 常见的MIME类型到扩展名映射
        contentType = contentType.toLowerCase();

        // 视频格式
        if (contentType.contains("video/mp4")) return ".mp4";
        if (contentType.contains("video/avi")) return ".avi";
        if (contentType.contains("video/mkv")) return ".mkv";
        if (contentType.contains("video/mov")) return ".mov";
        if (contentType.contains("video/wmv")) return ".wmv";
        if (contentType.contains("video/flv")) return ".flv";
        if (contentType.contains("video/webm")) return ".webm";

        // 音频格式
        if (contentType.contains("audio/mp3")) return ".mp3";
        if (contentType.contains("audio/mpeg")) return ".mp3";
        if (contentType.contains("audio/wav")) return ".wav";
        if (contentType.contains("audio/flac")) return ".flac";
        if (contentType.contains("audio/aac")) return ".aac";
        if (contentType.contains("audio/ogg")) return ".ogg";
        if (contentType.contains("audio/m4a")) return ".m4a";

        // 图片格式
        if (contentType.contains("image/jpeg")) return ".jpg";
        if (contentType.contains("image/jpg")) return ".jpg";
        if (contentType.contains("image/png")) return ".png";
        if (contentType.contains("image/gif")) return ".gif";
        if (contentType.contains("image/bmp")) return ".bmp";
        if (contentType.contains("image/webp")) return ".webp";
        if (contentType.contains("image/svg")) return ".svg";

        // 文档格式
        if (contentType.contains("application/pdf")) return ".pdf";
        if (contentType.contains("application/msword")) return ".doc";
        if (contentType.contains("application/vnd.openxmlformats-officedocument.wordprocessingml.document")) return ".docx";
        if (contentType.contains("application/vnd.ms-excel")) return ".xls";
        if (contentType.contains("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")) return ".xlsx";
        if (contentType.contains("application/vnd.ms-powerpoint")) return ".ppt";
        if (contentType.contains("application/vnd.openxmlformats-officedocument.presentationml.presentation")) return ".pptx";

        // 压缩格式
        if (contentType.contains("application/zip")) return ".zip";
        if (contentType.contains("application/x-rar")) return ".rar";
        if (contentType.contains("application/x-7z")) return ".7z";
        if (contentType.contains("application/x-tar")) return ".tar";
        if (contentType.contains("application/gzip")) return ".gz";

        // 文本格式
        if (contentType.contains("text/plain")) return ".txt";
        if (contentType.contains("text/html")) return ".html";
        if (contentType.contains("text/css")) return ".css";
        if (contentType.contains("text/javascript")) return ".js";
        if (contentType.contains("application/json")) return ".json";
        if (contentType.contains("application/xml")) return ".xml";

        return null;
    }

    /**
     * 清理文件名中的非法字符
     */
    private String cleanFileName(String fileName) {
        // Each of \ / : * ? " < > | becomes an underscore, then whitespace runs collapse to one
        // space. Example: a:b  c?.txt becomes a_b c_.txt.
        if (fileName == null) return null;

        // 移除或替换非法字符
        fileName = fileName.replaceAll("[\\\\/:*?\"<>|]", "_");

        // 移除多余的空格
        fileName = fileName.replaceAll("\\s+", " ").trim();

        return fileName;
    }


    
    /**
     * 获取唯一的文件名，避免重复
     */
    private File getUniqueFile(File directory, String fileName) {
        // Checks existence only, so it is not atomic on its own. downloadFile calls it under the
        // manager's lock together with createNewFile.
        File file = new File(directory, fileName);

        if (!file.exists()) {
            return file;
        }

        // 添加序号避免重复
        String nameWithoutExt = fileName;
        String extension = "";

        int lastDotIndex = fileName.lastIndexOf('.');
        // A dot at index 0, as in .profile, is not treated as an extension, giving .profile(1).
        if (lastDotIndex > 0) {
            nameWithoutExt = fileName.substring(0, lastDotIndex);
            extension = fileName.substring(lastDotIndex);
        }

        // Example: with a.txt and a(1).txt present, the loop tries a(1).txt and then a(2).txt,
        // which is returned.
        int counter = 1;
        while (file.exists()) {
            String newFileName = nameWithoutExt + "(" + counter + ")" + extension;
            file = new File(directory, newFileName);
            counter++;

            // 防止无限循环
            if (counter > 9999) {
                // After 9999 tries, a timestamped name is returned without checking whether it
                // exists.
                file = new File(directory, nameWithoutExt + "_" + System.currentTimeMillis() + extension);
                break;
            }
        }

        return file;
    }

    /**
     * 通过文件内容检测文件类型并重命名
     */
    private File detectAndRenameFile(File originalFile, String contentType) {
        // Names whose last extension is in the known list are kept. Otherwise the extension is
        // appended to the whole name: data.bin holding a zip archive becomes data.bin.zip, because
        // bin is not in the list.
        try {
            String fileName = originalFile.getName();

            // 如果文件已经有扩展名，直接返回
            if (hasValidExtension(fileName)) {
                return originalFile;
            }

            // 尝试通过文件内容检测类型
            String detectedExtension = detectFileTypeByContent(originalFile);

            // 如果内容检测失败，尝试通过Content-Type
            if (detectedExtension == null) {
                // Content-Type is used only when the leading bytes match none of the known
                // signatures.
                detectedExtension = getExtensionFromContentType(contentType);
            }

            // 如果检测到扩展名，重命名文件
            if (detectedExtension != null) {
                String newFileName = fileName + detectedExtension;
                // Made unique again, since the longer name may already exist in the folder.
                File newFile = getUniqueFile(originalFile.getParentFile(), newFileName);

                // renameTo reports failure by returning false rather than throwing, so the file
                // then keeps its first name.
                if (originalFile.renameTo(newFile)) {
                    Log.d("DownloadManager", "文件重命名成功: " + originalFile.getName() + " -> " + newFile.getName());
                    return newFile;
                } else {
                    Log.w("DownloadManager", "文件重命名失败，保持原名: " + originalFile.getName());
                }
            }

            return originalFile;
        } catch (Exception e) {
            Log.e("DownloadManager", "检测文件类型失败", e);
            return originalFile;
        }
    }

    /**
     * 检查文件是否有有效的扩展名
     */
    private boolean hasValidExtension(String fileName) {
        // Only the text after the last dot is compared, in lower case: photo.JPG and
        // archive.tar.gz both pass, readme.md does not.
        if (fileName == null || !fileName.contains(".")) {
            return false;
        }

        String extension = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase();
        String[] validExtensions = {
            "mp4", "avi", "mkv", "mov", "wmv", "flv", "webm",  // 视频
            "mp3", "wav", "flac", "aac", "ogg", "m4a",        // 音频
            "jpg", "jpeg", "png", "gif", "bmp", "webp", "svg", // 图片
            "pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", // 文档
            "zip", "rar", "7z", "tar", "gz",                   // 压缩
            "txt", "html", "css", "js", "json", "xml"          // 文本
        };

        for (String validExt : validExtensions) {
            if (validExt.equals(extension)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 通过文件头检测文件类型
     */
    private String detectFileTypeByContent(File file) {
        // Reads at most 16 bytes with a single read and compares them against fixed signatures in
        // order; the first match wins. Under 4 bytes gives null, and read errors are logged and
        // also give null.
        try (FileInputStream fis = new FileInputStream(file)) {
            byte[] header = new byte[16];
            int bytesRead = fis.read(header);

            if (bytesRead < 4) {
                return null;
            }

            // 检测常见文件格式的文件头
            if (header[0] == (byte)0xFF && header[1] == (byte)0xD8 && header[2] == (byte)0xFF) {
                return ".jpg"; // JPEG
            }

            if (header[0] == (byte)0x89 && header[1] == 'P' && header[2] == 'N' && header[3] == 'G') {
                return ".png"; // PNG
            }

            if (header[0] == 'G' && header[1] == 'I' && header[2] == 'F' && header[3] == '8') {
                return ".gif"; // GIF
            }

            if (header[0] == '%' && header[1] == 'P' && header[2] == 'D' && header[3] == 'F') {
                return ".pdf"; // PDF
            }

            if (header[0] == 'P' && header[1] == 'K' && (header[2] == 3 && header[3] == 4 || header[2] == 5 && header[3] == 6)) {
                return ".zip"; // ZIP
            }

            // The check on bytes 4 to 7 needs at least 8 bytes read, unlike the earlier tests.
            if (bytesRead >= 8) {
                String boxType = new String(header, 4, 4);
                if ("ftyp".equals(boxType)) {
                    return ".mp4"; // MP4
                }
            }

            if (header[0] == 'I' && header[1] == 'D' && header[2] == '3') {
                return ".mp3"; // MP3
            }

            if (header[0] == (byte)0xFF && (header[1] & 0xE0) == 0xE0) {
                return ".mp3"; // MP3 (MPEG audio frame)
            }

        } catch (Exception e) {
            Log.e("DownloadManager", "读取文件头失败", e);
        }

        return null;
    }

    private String calculateSpeed(long bytesRead, long timeElapsed) {
        // Average bytes per second since the start. Example: 3,145,728 bytes in 2000 ms is
        // 1,572,864 B/s, shown as 1.5 MB/s. String.format uses the default locale, so the decimal
        // separator may differ.
        if (timeElapsed == 0) return "0 KB/s";
        
        double speed = bytesRead / (timeElapsed / 1000.0);
        if (speed < 1024) {
            return String.format("%.0f B/s", speed);
        } else if (speed < 1024 * 1024) {
            return String.format("%.1f KB/s", speed / 1024);
        } else {
            return String.format("%.1f MB/s", speed / (1024 * 1024));
        }
    }
    
    private String calculateRemainingTime(long bytesRead, long totalBytes, long timeElapsed) {
        // Assumes the average speed so far holds. Example: 26,214,400 of 104,857,600 bytes in
        // 10,000 ms is 2,621,440 B/s, and 78,643,200 / 2,621,440 = 30 seconds. Larger values are
        // truncated to whole minutes or hours, so 150 seconds shows as 2 minutes.
        if (bytesRead == 0 || timeElapsed == 0) return "--";
        
        long remainingBytes = totalBytes - bytesRead;
        double speed = bytesRead / (timeElapsed / 1000.0);
        if (speed == 0) return "--";
        
        long remainingSeconds = (long) (remainingBytes / speed);
        if (remainingSeconds < 60) {
            return remainingSeconds + "秒";
        } else if (remainingSeconds < 3600) {
            return (remainingSeconds / 60) + "分钟";
        } else {
            return (remainingSeconds / 3600) + "小时";
        }
    }
    
    /**
     * Called from pool threads; the position is not resolved here but on the main thread through
     * post.
     */
    private void updateProgress(DownloadItem item, int progress, String speed, String remainingTime) {
        if (listener != null) {
            post(item, position -> listener.onProgressUpdate(position, progress, speed, remainingTime));
        }
    }
    
    private void updateStatus(DownloadItem item, DownloadItem.DownloadStatus status) {
        if (listener != null) {
            post(item, position -> listener.onStatusChanged(position, status));
        }
    }
    
    /**
     * Both callbacks run in one posted runnable, so the ERROR status always reaches the listener
     * just before its message.
     */
    private void updateError(DownloadItem item, String error) {
        if (listener != null) {
            post(item, position -> {
                listener.onStatusChanged(position, DownloadItem.DownloadStatus.ERROR);
                listener.onError(position, error);
            });
        }
    }

    /**
     * Runs the update on the main thread with the task's position in the list then. A task that
     * has been removed from the list gets no more updates.
     */
    private void post(DownloadItem item, IntConsumer update) {
        // Read on the calling thread, so the update refers to the list of the batch that was
        // current when it was posted. indexOf runs later on the main thread and matches by equals,
        // so with two equal items the first one's index is reported.
        List<DownloadItem> items = downloadItems;
        mainHandler.post(() -> {
            int position = items.indexOf(item);
            if (position >= 0) {
                update.accept(position);
            }
        });
    }
}
