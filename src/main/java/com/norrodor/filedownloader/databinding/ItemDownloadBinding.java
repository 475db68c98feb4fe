/*
 * Binds one download card layout to typed references for its progress bar, delete button and six
 * text views. inflate builds a new card and binds it, while bind wraps an existing card view. bind
 * looks up the eight children by id in a fixed order and constructs the object only when all
 * exist. Otherwise it throws, naming the first missing id.
 */
package com.norrodor.filedownloader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norrodor.filedownloader.R;

/** Utility class for Data Binding support. */

public final class ItemDownloadBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind fills it by casting the given view to CardView.
   */
  @NonNull

  private final CardView rootView;

  public final TextView btnDelete;

  @NonNull

  public final ProgressBar progressBar;

  @NonNull

  public final TextView tvErrorMessage;

  @NonNull

  public final TextView tvName;

  @NonNull

  public final TextView tvProgress;

  @NonNull

  public final TextView tvRemainingTime;

  @NonNull

  public final TextView tvSpeed;

  @NonNull

  public final TextView tvUrl;

  private ItemDownloadBinding(

      @NonNull CardView rootView,

      TextView btnDelete,

      @NonNull ProgressBar progressBar,

      @NonNull TextView tvErrorMessage,

      @NonNull TextView tvName,

      @NonNull TextView tvProgress,

      @NonNull TextView tvRemainingTime,

      @NonNull TextView tvSpeed,

      @NonNull TextView tvUrl

  ) {

    this.rootView = rootView;

    this.btnDelete = btnDelete;

    this.progressBar = progressBar;

    this.tvErrorMessage = tvErrorMessage;

    this.tvName = tvName;

    this.tvProgress = tvProgress;

    this.tvRemainingTime = tvRemainingTime;

    this.tvSpeed = tvSpeed;

    this.tvUrl = tvUrl;

  }



  @Override

  @NonNull

  public CardView getRoot() {

    return rootView;

  }



  @NonNull

  public static ItemDownloadBinding inflate(@NonNull LayoutInflater inflater) {

    return inflate(inflater, null, false);

  }



  @NonNull

  public static ItemDownloadBinding inflate(

      @NonNull LayoutInflater inflater,

      @Nullable ViewGroup parent,

      boolean attachToParent) {

    // Passing the parent without attaching gives the card layout parameters that fit that parent;
    // attaching, if asked, happens only below.
    View root = inflater.inflate(R.layout.item_download, parent, false);

    if (attachToParent) {

       parent.addView(root);

    }

    return bind(root);

  }



  @NonNull

  public static ItemDownloadBinding bind(@NonNull View rootView) {

    // Holds the id of the latest lookup, which after a break is the missing one.
    int id;

    // Each of the eight checks breaks out on null. For example, if tvSpeed is absent, the tvUrl
    // lookup never runs and id still holds tvSpeed's id.
    missingId: {

      id = R.id.btnDelete;

      TextView btnDelete = ViewBindings.findChildViewById(rootView, id);

      if (btnDelete == null) {

        break missingId;

      }



      id = R.id.progressBar;

      // Typed as ProgressBar; a view of another type under this id fails the assignment with
      // ClassCastException.
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);

      if (progressBar == null) {

        break missingId;

      }



      id = R.id.tvErrorMessage;

      TextView tvErrorMessage = ViewBindings.findChildViewById(rootView, id);

      if (tvErrorMessage == null) {

        break missingId;

      }



      id = R.id.tvName;

      TextView tvName = ViewBindings.findChildViewById(rootView, id);

      if (tvName == null) {

        break missingId;

      }



      id = R.id.tvProgress;

      TextView tvProgress = ViewBindings.findChildViewById(rootView, id);

      if (tvProgress == null) {

        break missingId;

      }



      id = R.id.tvRemainingTime;

      TextView tvRemainingTime = ViewBindings.findChildViewById(rootView, id);

      if (tvRemainingTime == null) {

        break missingId;

      }



      id = R.id.tvSpeed;

      TextView tvSpeed = ViewBindings.findChildViewById(rootView, id);

      if (tvSpeed == null) {

        break missingId;

      }



      id = R.id.tvUrl;

      TextView tvUrl = ViewBindings.findChildViewById(rootView, id);

      if (tvUrl == null) {

        break missingId;

      }



      // Reached only when all eight children were found; the root must be a CardView for this
      // cast.
      return new ItemDownloadBinding((CardView) rootView, btnDelete, progressBar, tvErrorMessage,

          tvName, tvProgress, tvRemainingTime, tvSpeed, tvUrl);

    }

    String missingId = rootView.getResources().getResourceName(id);

    // The failure is reported as a NullPointerException carrying the missing view's resource name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));

  }

}
