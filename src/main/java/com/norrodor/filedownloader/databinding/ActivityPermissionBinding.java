/*
 * Binds the permission screen layout, a ScrollView with a title, a description, two status lines
 * and three buttons, into one object of typed view references. inflate creates the layout and
 * hands its root to bind, and bind can also wrap a view inflated elsewhere. bind resolves the
 * seven children by id in order and fails on the first one that is absent.
 */
package com.norrodor.filedownloader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norrodor.filedownloader.R;

/** Utility class for Data Binding support. */

public final class ActivityPermissionBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind fills it by casting the passed view to ScrollView.
   */
  @NonNull

  private final ScrollView rootView;

  public final TextView btnCheckAgain;

  @NonNull

  public final TextView btnExit;

  @NonNull

  public final TextView btnGrantPermissions;

  @NonNull

  public final TextView tvDescription;

  @NonNull

  public final TextView tvManageStorageStatus;

  @NonNull

  public final TextView tvStorageStatus;

  @NonNull

  public final TextView tvTitle;

  private ActivityPermissionBinding(

      @NonNull ScrollView rootView,

      TextView btnCheckAgain,

      @NonNull TextView btnExit,

      @NonNull TextView btnGrantPermissions,

      @NonNull TextView tvDescription,

      @NonNull TextView tvManageStorageStatus,

      @NonNull TextView tvStorageStatus,

      @NonNull TextView tvTitle

  ) {

    this.rootView = rootView;

    this.btnCheckAgain = btnCheckAgain;

    this.btnExit = btnExit;

    this.btnGrantPermissions = btnGrantPermissions;

    this.tvDescription = tvDescription;

    this.tvManageStorageStatus = tvManageStorageStatus;

    this.tvStorageStatus = tvStorageStatus;

    this.tvTitle = tvTitle;

  }



  @Override

  @NonNull

  public ScrollView getRoot() {

    return rootView;

  }



  @NonNull

  public static ActivityPermissionBinding inflate(@NonNull LayoutInflater inflater) {

    return inflate(inflater, null, false);

  }



  @NonNull

  public static ActivityPermissionBinding inflate(

      @NonNull LayoutInflater inflater,

      @Nullable ViewGroup parent,

      boolean attachToParent) {

    // Inflating with attach set to false still takes layout parameters from parent. Adding the
    // view by hand below keeps root pointing at the layout, which bind needs.
    View root = inflater.inflate(R.layout.activity_permission, parent, false);

    if (attachToParent) {

       parent.addView(root);

    }

    return bind(root);

  }



  @NonNull

  public static ActivityPermissionBinding bind(@NonNull View rootView) {

    // Updated before each lookup, so the exception after the block reports whichever id was
    // missing.
    int id;

    // A break jumps past the return to the exception. For example, with btnExit absent, id holds
    // btnExit's id and the five later lookups are skipped.
    missingId: {

      id = R.id.btnCheckAgain;

      TextView btnCheckAgain = ViewBindings.findChildViewById(rootView, id);

      if (btnCheckAgain == null) {

        break missingId;

      }



      id = R.id.btnExit;

      TextView btnExit = ViewBindings.findChildViewById(rootView, id);

      if (btnExit == null) {

        break missingId;

      }



      id = R.id.btnGrantPermissions;

      TextView btnGrantPermissions = ViewBindings.findChildViewById(rootView, id);

      if (btnGrantPermissions == null) {

        break missingId;

      }



      id = R.id.tvDescription;

      TextView tvDescription = ViewBindings.findChildViewById(rootView, id);

      if (tvDescription == null) {

        break missingId;

      }



      id = R.id.tvManageStorageStatus;

      TextView tvManageStorageStatus = ViewBindings.findChildViewById(rootView, id);

      if (tvManageStorageStatus == null) {

        break missingId;

      }



      id = R.id.tvStorageStatus;

      TextView tvStorageStatus = ViewBindings.findChildViewById(rootView, id);

      if (tvStorageStatus == null) {

        break missingId;

      }



      id = R.id.tvTitle;

      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);

      if (tvTitle == null) {

        break missingId;

      }



      // Reached only with every child found; a root that is not a ScrollView fails at this cast.
      return new ActivityPermissionBinding((ScrollView) rootView, btnCheckAgain, btnExit,

          btnGrantPermissions, tvDescription, tvManageStorageStatus, tvStorageStatus, tvTitle);

    }

    String missingId = rootView.getResources().getResourceName(id);

    // The message is the fixed prefix followed by the resource name of the first missing view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));

  }

}
