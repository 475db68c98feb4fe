/*
 * Shows download items in a RecyclerView, one row per entry of a status-filtered view of the
 * caller's list. The constructor keeps the caller's list by reference and copies it into
 * filteredList. setStatusFilter and updateData rebuild that copy through filterList, which keeps
 * matching items via shouldShowItem and then redraws every row. onBindViewHolder turns each item's
 * status into progress text, bar state, speed and remaining-time fields. A delete tap is turned
 * from a displayed row back into the item's index in the full list before it reaches the listener.
 */
package com.norrodor.filedownloader;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class DownloadAdapter extends RecyclerView.Adapter<DownloadAdapter.ViewHolder> {
    /**
     * The caller's list, held by reference. The adapter only reads it, when filtering and when
     * mapping deletes.
     */
    private List<DownloadItem> downloadList;
    /**
     * The rows actually displayed. It is a separate list, so changes to downloadList show up only
     * after filterList runs.
     */
    private List<DownloadItem> filteredList;
    private OnItemClickListener listener;
    /**
     * Null means no filter, so every entry is shown, including null ones.
     */
    private DownloadItem.DownloadStatus currentFilter = null;

    public interface OnItemClickListener {
        /**
         * Receives an index into downloadList, not the displayed row. It is -1 when indexOf finds
         * no equal item.
         */
        void onDeleteClick(int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName, tvUrl, tvProgress, tvSpeed, tvRemainingTime, tvErrorMessage;
        TextView btnDelete;
        ProgressBar progressBar;

        /**
         * Looks up every row view once, so a bind does not search the view tree again.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            tvUrl = itemView.findViewById(R.id.tvUrl);
            tvProgress = itemView.findViewById(R.id.tvProgress);
            tvSpeed = itemView.findViewById(R.id.tvSpeed);
            tvRemainingTime = itemView.findViewById(R.id.tvRemainingTime);
            tvErrorMessage = itemView.findViewById(R.id.tvErrorMessage);
            btnDelete = itemView.findViewById(R.id.btnDelete);
            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }

    public DownloadAdapter(List<DownloadItem> downloadList, OnItemClickListener listener) {
        this.downloadList = downloadList;
        this.filteredList = new ArrayList<>(downloadList);
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing false for attachToRoot lets RecyclerView attach the row itself while the
        // parent's layout params still apply.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_download, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Position indexes filteredList, the same list getItemCount reports on.
        DownloadItem item = filteredList.get(position);
        if (item == null) {
            // A null entry is shown as a blank row with no status.
            item = new DownloadItem("", "");
            item.setStatus(null);
        }

        holder.tvName.setText(item.getName());
        holder.tvUrl.setText(item.getUrl());

        // 根据状态设置不同的显示
        // With no status, the row is shown as downloading, like the default case below.
        switch (item.getStatus() != null ? item.getStatus() : DownloadItem.DownloadStatus.DOWNLOADING) {
            case WAITING:
                holder.tvProgress.setText("等待中");
                holder.progressBar.setProgress(0);
                holder.progressBar.setIndeterminate(false);
                holder.tvSpeed.setText("0 KB/s");
                holder.tvRemainingTime.setText("--");
                break;

            case DOWNLOADING:
                // A negative progress means the size is unknown. For example, -1 shows 下载中... with
                // an indeterminate bar, while 42 shows 42% and fills the bar to 42.
                if (item.getProgress() >= 0) {
                    holder.tvProgress.setText(item.getProgress() + "%");
                    holder.progressBar.setProgress(item.getProgress());
                    holder.progressBar.setIndeterminate(false);
                } else {
                    holder.tvProgress.setText("下载中...");
                    holder.progressBar.setIndeterminate(true);
                }
                holder.tvSpeed.setText(item.getSpeed());
                holder.tvRemainingTime.setText(item.getRemainingTime());
                break;

            case COMPLETED:
                holder.tvProgress.setText("已完成");
                holder.progressBar.setProgress(100);
                holder.progressBar.setIndeterminate(false);
                holder.tvSpeed.setText(item.getSpeed());
                holder.tvRemainingTime.setText("已完成");
                break;

            case ERROR:
                holder.tvProgress.setText("下载失败");
                holder.progressBar.setProgress(0);
                holder.progressBar.setIndeterminate(false);
                holder.tvSpeed.setText("--");
                holder.tvRemainingTime.setText("--");

                // 显示错误信息
                if (item.getErrorMessage() != null && !item.getErrorMessage().isEmpty()) {
                    holder.tvErrorMessage.setText("下载失败：" + item.getErrorMessage());
                    holder.tvErrorMessage.setVisibility(View.VISIBLE);
                } else {
                    holder.tvErrorMessage.setVisibility(View.GONE);
                }
                break;

            case PAUSED:
                // Keeps the last known percentage. For example, 30 gives 已暂停 (30%) with the bar at
                // 30.
                holder.tvProgress.setText("已暂停 (" + item.getProgress() + "%)");
                holder.progressBar.setProgress(item.getProgress());
                holder.progressBar.setIndeterminate(false);
                holder.tvSpeed.setText("已暂停");
                holder.tvRemainingTime.setText("--");
                break;

            // Reached only by statuses not listed above. It mirrors DOWNLOADING and also hides the
            // error line.
            default:
                // 处理其他状态（如果有的话），或者使用默认下载状态的显示
                if (item.getProgress() >= 0) {
                    holder.tvProgress.setText(item.getProgress() + "%");
                    holder.progressBar.setProgress(item.getProgress());
                    holder.progressBar.setIndeterminate(false);
                } else {
                    holder.tvProgress.setText("下载中...");
                    holder.progressBar.setIndeterminate(true);
                }
                holder.tvSpeed.setText(item.getSpeed());
                holder.tvRemainingTime.setText(item.getRemainingTime());
                holder.tvErrorMessage.setVisibility(View.GONE);
                break;
        }

        // 控制错误信息的显示/隐藏
        if (item.getStatus() != DownloadItem.DownloadStatus.ERROR) {
            holder.tvErrorMessage.setVisibility(View.GONE);
        }

        // 删除按钮点击事件
        holder.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // 获取当前列表中的位置
                    int position = holder.getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        // 根据位置找到对应的DownloadItem
                        DownloadItem clickedItem = filteredList.get(position);
                        // 在原始列表中找到这个item的位置
                        int originalPosition = downloadList.indexOf(clickedItem);
                        listener.onDeleteClick(originalPosition);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return filteredList.size();
    }

    /**
     * Null clears the filter. The list is rebuilt and redrawn at once.
     */
    public void setStatusFilter(DownloadItem.DownloadStatus status) {
        Log.d("DownloadAdapter", "设置状态过滤: " + currentFilter + " -> " + status);
        this.currentFilter = status;
        filterList();
    }

    private void filterList() {
        // Captured before the clear only for the log line below.
        int originalSize = filteredList.size();
        filteredList.clear();

        if (currentFilter == null) {
            // Show all items
            filteredList.addAll(downloadList);
        } else {
            // Filter by status
            for (DownloadItem item : downloadList) {
                // Whenever a filter is set, null entries are dropped here, and entries with no
                // status are dropped by shouldShowItem.
                if (item != null && shouldShowItem(item, currentFilter)) {
                    filteredList.add(item);
                }
            }
        }

        Log.d("DownloadAdapter", "过滤完成: " + originalSize + " -> " + filteredList.size() +
                " (总数:" + downloadList.size() + ", 过滤器:" + currentFilter + ")");

        // Redraws every row, since the rebuild gives no per-item change information.
        notifyDataSetChanged();
    }

    private boolean shouldShowItem(DownloadItem item, DownloadItem.DownloadStatus filter) {
        if (item == null || item.getStatus() == null || filter == null) return false;

        switch (filter) {
            // Means any unfinished task. For example, a PAUSED item passes here but fails under
            // the COMPLETED filter.
            case DOWNLOADING:
                // Show waiting, downloading and paused tasks
                return item.getStatus() == DownloadItem.DownloadStatus.WAITING ||
                        item.getStatus() == DownloadItem.DownloadStatus.DOWNLOADING ||
                        item.getStatus() == DownloadItem.DownloadStatus.PAUSED;
            case COMPLETED:
                return item.getStatus() == DownloadItem.DownloadStatus.COMPLETED;
            case ERROR:
                return item.getStatus() == DownloadItem.DownloadStatus.ERROR;
            // Any other filter value, such as WAITING or PAUSED, matches every item that has a
            // status.
            default:
                return true;
        }
    }

    /**
     * Call this after changing downloadList, so the shown rows are rebuilt from it with the
     * current filter.
     */
    public void updateData() {
        filterList();
    }
}
