/*
 * Holds typed references to the home screen's views so callers need no repeated lookups. Callers
 * either inflate the layout here or pass an already inflated root; both routes end in bind. bind
 * finds each child by id in a fixed order and builds the object only when all are present. The
 * tabs strip is wrapped in its own nested binding, built from the view found under layoutTabs. A
 * missing view stops the search and raises an exception that names its id.
 */
package com.norrodor.filedownloader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norrodor.filedownloader.R;

/** Utility class for Data Binding support. */

public final class ActivityHomeBinding implements ViewBinding {
  @NonNull

  private final LinearLayout rootView;

  public final TextView btnAdd;

  public final TextView btnStartDownload;

  @NonNull

  public final LinearLayout layoutEmpty;

  /**
   * Held as a nested binding object rather than as a plain View.
   */
  @NonNull

  public final LayoutDownloadTabsBinding layoutTabs;

  @NonNull

  public final RecyclerView recyclerView;

  @NonNull

  public final TextView tvEmptyIcon;

  @NonNull

  public final TextView tvEmptySubtitle;

  @NonNull

  public final TextView tvEmptyTitle;

  private ActivityHomeBinding(

      @NonNull LinearLayout rootView,

      TextView btnAdd,

      TextView btnStartDownload,

      @NonNull LinearLayout layoutEmpty,

      @NonNull LayoutDownloadTabsBinding layoutTabs,

      @NonNull RecyclerView recyclerView,

      @NonNull TextView tvEmptyIcon,

      @NonNull TextView tvEmptySubtitle,

      @NonNull TextView tvEmptyTitle

  ) {

    this.rootView = rootView;

    this.btnAdd = btnAdd;

    this.btnStartDownload = btnStartDownload;

    this.layoutEmpty = layoutEmpty;

    this.layoutTabs = layoutTabs;

    this.recyclerView = recyclerView;

    this.tvEmptyIcon = tvEmptyIcon;

    this.tvEmptySubtitle = tvEmptySubtitle;

    this.tvEmptyTitle = tvEmptyTitle;

  }



  @Override

  @NonNull

  public LinearLayout getRoot() {

    return rootView;

  }



  @NonNull

  public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater) {

    return inflate(inflater, null, false);

  }



  @NonNull

  public static ActivityHomeBinding inflate(

      @NonNull LayoutInflater inflater,

      @Nullable ViewGroup parent,

      boolean attachToParent) {

    // The parent only supplies layout parameters here; attaching happens by hand just below, so
    // bind always receives the layout's own root and not the parent.
    View root = inflater.inflate(R.layout.activity_home, parent, false);

    if (attachToParent) {

       parent.addView(root);

    }

    return bind(root);

  }



  @NonNull

  public static ActivityHomeBinding bind(@NonNull View rootView) {

    // Set before each lookup, so after a break it names the view that was not found.
    int id;

    // A failed lookup breaks out of this labelled block, skipping the constructor and falling
    // through to the exception; lookups after the first missing view never run.
    missingId: {

      id = R.id.btnAdd;

      TextView btnAdd = ViewBindings.findChildViewById(rootView, id);

      if (btnAdd == null) {

        break missingId;

      }



      id = R.id.btnStartDownload;

      TextView btnStartDownload = ViewBindings.findChildViewById(rootView, id);

      if (btnStartDownload == null) {

        break missingId;

      }



      id = R.id.layoutEmpty;

      LinearLayout layoutEmpty = ViewBindings.findChildViewById(rootView, id);

      if (layoutEmpty == null) {

        break missingId;

      }



      id = R.id.layoutTabs;

      View layoutTabs = ViewBindings.findChildViewById(rootView, id);

      if (layoutTabs == null) {

        break missingId;

      }

      // Built as soon as its view is found, before the remaining lookups run.
      LayoutDownloadTabsBinding binding_layoutTabs = LayoutDownloadTabsBinding.bind(layoutTabs);



      id = R.id.recyclerView;

      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);

      if (recyclerView == null) {

        break missingId;

      }



      id = R.id.tvEmptyIcon;

      TextView tvEmptyIcon = ViewBindings.findChildViewById(rootView, id);

      if (tvEmptyIcon == null) {

        break missingId;

      }



      id = R.id.tvEmptySubtitle;

      TextView tvEmptySubtitle = ViewBindings.findChildViewById(rootView, id);

      if (tvEmptySubtitle == null) {

        break missingId;

      }



      id = R.id.tvEmptyTitle;

      TextView tvEmptyTitle = ViewBindings.findChildViewById(rootView, id);

      if (tvEmptyTitle == null) {

        break missingId;

      }



      // Reached only when all eight lookups succeeded; the cast needs the layout root to be a
      // LinearLayout.
      return new ActivityHomeBinding((LinearLayout) rootView, btnAdd, btnStartDownload, layoutEmpty,

          binding_layoutTabs, recyclerView, tvEmptyIcon, tvEmptySubtitle, tvEmptyTitle);

    }

    // getResourceName returns the full name, package and type included, for the message.
    String missingId = rootView.getResources().getResourceName(id);

    throw new NullPointerException("Missing required view with ID: ".concat(missingId));

  }

}
