/*
 * Binds the download tabs layout's three card tabs and three count labels to final fields, so
 * callers reach them without repeated lookups. inflate builds the view hierarchy from the layout
 * resource and passes its root to bind. bind looks up each child by ID and builds the binding, and
 * getRoot returns the LinearLayout root. The constructor is private, so a binding is only obtained
 * through inflate or bind.
 */
package com.norrodor.filedownloader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norrodor.filedownloader.R;

public final class LayoutDownloadTabsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CardView tabCompleted;

  @NonNull
  public final CardView tabDownloading;

  @NonNull
  public final CardView tabFailed;

  @NonNull
  public final TextView tvCompletedCount;

  @NonNull
  public final TextView tvDownloadingCount;

  @NonNull
  public final TextView tvFailedCount;

  private LayoutDownloadTabsBinding(@NonNull LinearLayout rootView, @NonNull CardView tabCompleted,
      @NonNull CardView tabDownloading, @NonNull CardView tabFailed,
      @NonNull TextView tvCompletedCount, @NonNull TextView tvDownloadingCount,
      @NonNull TextView tvFailedCount) {
    this.rootView = rootView;
    this.tabCompleted = tabCompleted;
    this.tabDownloading = tabDownloading;
    this.tabFailed = tabFailed;
    this.tvCompletedCount = tvCompletedCount;
    this.tvDownloadingCount = tvDownloadingCount;
    this.tvFailedCount = tvFailedCount;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutDownloadTabsBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the inflated view is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutDownloadTabsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach false and adds the view by hand afterwards, so the root passed
    // to bind is the inflated layout and not the parent. The parent must be non-null whenever
    // attachToParent is true, or addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.layout_download_tabs, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutDownloadTabsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step stores its ID in id before the lookup, so breaking out on the first null leaves
    // that ID for the error message. Only the first missing view, in this fixed order, gets
    // reported.
    missingId: {
      id = R.id.tabCompleted;
      CardView tabCompleted = ViewBindings.findChildViewById(rootView, id);
      if (tabCompleted == null) {
        break missingId;
      }

      id = R.id.tabDownloading;
      CardView tabDownloading = ViewBindings.findChildViewById(rootView, id);
      if (tabDownloading == null) {
        break missingId;
      }

      id = R.id.tabFailed;
      CardView tabFailed = ViewBindings.findChildViewById(rootView, id);
      if (tabFailed == null) {
        break missingId;
      }

      id = R.id.tvCompletedCount;
      TextView tvCompletedCount = ViewBindings.findChildViewById(rootView, id);
      if (tvCompletedCount == null) {
        break missingId;
      }

      id = R.id.tvDownloadingCount;
      TextView tvDownloadingCount = ViewBindings.findChildViewById(rootView, id);
      if (tvDownloadingCount == null) {
        break missingId;
      }

      id = R.id.tvFailedCount;
      TextView tvFailedCount = ViewBindings.findChildViewById(rootView, id);
      if (tvFailedCount == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a LinearLayout.
      return new LayoutDownloadTabsBinding((LinearLayout) rootView, tabCompleted, tabDownloading,
          tabFailed, tvCompletedCount, tvDownloadingCount, tvFailedCount);
    }
    // Turns the numeric ID into its resource name so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
