/*
 * Wraps the add-link dialog layout, giving typed access to its link input field and two buttons.
 * inflate builds the layout, adds it to a parent if asked, and passes the root to bind, which
 * finds the three children by id and throws if any is absent.
 */
package com.norrodor.filedownloader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norrodor.filedownloader.R;

/** Utility class for Data Binding support. */

public final class DialogAddLinkBinding implements ViewBinding {
  @NonNull

  private final LinearLayout rootView;

  @NonNull

  public final TextView btnConfirm;

  @NonNull

  public final TextView btnGetClipboard;

  @NonNull

  public final EditText etLink;

  private DialogAddLinkBinding(

      @NonNull LinearLayout rootView,

      @NonNull TextView btnConfirm,

      @NonNull TextView btnGetClipboard,

      @NonNull EditText etLink

  ) {

    this.rootView = rootView;

    this.btnConfirm = btnConfirm;

    this.btnGetClipboard = btnGetClipboard;

    this.etLink = etLink;

  }



  @Override

  @NonNull

  public LinearLayout getRoot() {

    return rootView;

  }



  @NonNull

  public static DialogAddLinkBinding inflate(@NonNull LayoutInflater inflater) {

    return inflate(inflater, null, false);

  }



  @NonNull

  public static DialogAddLinkBinding inflate(

      @NonNull LayoutInflater inflater,

      @Nullable ViewGroup parent,

      boolean attachToParent) {

    // parent supplies layout parameters only; the view is attached separately below, and only when
    // requested.
    View root = inflater.inflate(R.layout.dialog_add_link, parent, false);

    if (attachToParent) {

       parent.addView(root);

    }

    return bind(root);

  }



  @NonNull

  public static DialogAddLinkBinding bind(@NonNull View rootView) {

    int id;

    // Leaving this block by break means a lookup failed, and id then holds that child's id.
    missingId: {

      id = R.id.btnConfirm;

      TextView btnConfirm = ViewBindings.findChildViewById(rootView, id);

      if (btnConfirm == null) {

        break missingId;

      }



      id = R.id.btnGetClipboard;

      TextView btnGetClipboard = ViewBindings.findChildViewById(rootView, id);

      if (btnGetClipboard == null) {

        break missingId;

      }



      id = R.id.etLink;

      // Typed as EditText, so the view under etLink must be an EditText or a subclass, or this
      // assignment throws ClassCastException.
      EditText etLink = ViewBindings.findChildViewById(rootView, id);

      if (etLink == null) {

        break missingId;

      }



      // Reached only when all three children exist; the root must be a LinearLayout for this cast.
      return new DialogAddLinkBinding((LinearLayout) rootView, btnConfirm, btnGetClipboard, etLink);

    }

    String missingId = rootView.getResources().getResourceName(id);

    throw new NullPointerException("Missing required view with ID: ".concat(missingId));

  }

}
