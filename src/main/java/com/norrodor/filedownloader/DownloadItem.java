package com.norrodor.filedownloader;

/**
 * One download task in HomeActivity's list. A new task is WAITING, which the downloading tab lists.
 */
public class DownloadItem {

    public enum DownloadStatus {
        WAITING, DOWNLOADING, PAUSED, COMPLETED, ERROR
    }

    private String name;
    private String url;
    private DownloadStatus status = DownloadStatus.WAITING;
    private int progress = 0;
    private String speed = "0 KB/s";
    private String remainingTime = "--";
    private String errorMessage = "";

    public DownloadItem(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public DownloadStatus getStatus() {
        return status;
    }

    public void setStatus(DownloadStatus status) {
        this.status = status;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public String getRemainingTime() {
        return remainingTime;
    }

    public void setRemainingTime(String remainingTime) {
        this.remainingTime = remainingTime;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
