/*
 * Gives typed access to the views of the download settings dialog: a seek bar, three text views
 * and a start button. inflate produces the layout and relies on bind, which finds the five
 * children by id in order. bind can also wrap a root inflated elsewhere. The object is created
 * only when every child exists, so none of its fields is null.
 */
package com.norrodor.filedownloader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norrodor.filedownloader.R;

/** Utility class for Data Binding support. */

public final class DialogDownloadSettingsBinding implements ViewBinding {
  @NonNull

  private final LinearLayout rootView;

  @NonNull

  public final TextView btnStartDownload;

  /**
   * A SeekBar rather than a TextView; bind fails with ClassCastException if the view under this id
   * has another type.
   */
  @NonNull

  public final SeekBar seekBarThreads;

  @NonNull

  public final TextView tvDownloadPath;

  @NonNull

  public final TextView tvTaskCount;

  @NonNull

  public final TextView tvThreadCount;

  private DialogDownloadSettingsBinding(

      @NonNull LinearLayout rootView,

      @NonNull TextView btnStartDownload,

      @NonNull SeekBar seekBarThreads,

      @NonNull TextView tvDownloadPath,

      @NonNull TextView tvTaskCount,

      @NonNull TextView tvThreadCount

  ) {

    this.rootView = rootView;

    this.btnStartDownload = btnStartDownload;

    this.seekBarThreads = seekBarThreads;

    this.tvDownloadPath = tvDownloadPath;

    this.tvTaskCount = tvTaskCount;

    this.tvThreadCount = tvThreadCount;

  }



  @Override

  @NonNull

  public LinearLayout getRoot() {

    return rootView;

  }



  @NonNull

  public static DialogDownloadSettingsBinding inflate(@NonNull LayoutInflater inflater) {

    return inflate(inflater, null, false);

  }



  @NonNull

  public static DialogDownloadSettingsBinding inflate(

      @NonNull LayoutInflater inflater,

      @Nullable ViewGroup parent,

      boolean attachToParent) {

    // The parent is used only for layout parameters, and the view is attached below when asked, so
    // root is always the dialog layout itself.
    View root = inflater.inflate(R.layout.dialog_download_settings, parent, false);

    if (attachToParent) {

       parent.addView(root);

    }

    return bind(root);

  }



  @NonNull

  public static DialogDownloadSettingsBinding bind(@NonNull View rootView) {

    // Tracks the id currently being looked up, so the thrown message can name it.
    int id;

    // Breaking out on the first null lookup skips both the remaining lookups and the constructor
    // call.
    missingId: {

      id = R.id.btnStartDownload;

      TextView btnStartDownload = ViewBindings.findChildViewById(rootView, id);

      if (btnStartDownload == null) {

        break missingId;

      }



      id = R.id.seekBarThreads;

      SeekBar seekBarThreads = ViewBindings.findChildViewById(rootView, id);

      if (seekBarThreads == null) {

        break missingId;

      }



      id = R.id.tvDownloadPath;

      TextView tvDownloadPath = ViewBindings.findChildViewById(rootView, id);

      if (tvDownloadPath == null) {

        break missingId;

      }



      id = R.id.tvTaskCount;

      TextView tvTaskCount = ViewBindings.findChildViewById(rootView, id);

      if (tvTaskCount == null) {

        break missingId;

      }



      id = R.id.tvThreadCount;

      TextView tvThreadCount = ViewBindings.findChildViewById(rootView, id);

      if (tvThreadCount == null) {

        break missingId;

      }



      // The cast needs the root to be a LinearLayout.
      return new DialogDownloadSettingsBinding((LinearLayout) rootView, btnStartDownload,

          seekBarThreads, tvDownloadPath, tvTaskCount, tvThreadCount);

    }

    // Turns the failing id into its resource name; if only tvTaskCount is absent, the message
    // names tvTaskCount.
    String missingId = rootView.getResources().getResourceName(id);

    throw new NullPointerException("Missing required view with ID: ".concat(missingId));

  }

}
