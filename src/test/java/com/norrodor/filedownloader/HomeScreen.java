package com.norrodor.filedownloader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Test helper: drives HomeActivity through its views, as a user would. */
class HomeScreen {
    final ActivityController<HomeActivity> controller;
    final HomeActivity activity;

    HomeScreen() {
        this(null);
    }

    HomeScreen(Intent intent) {
        controller = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        activity = controller.get();
    }

    Dialog openAddDialog() {
        activity.findViewById(R.id.btnAdd).performClick();
        return ShadowDialog.getLatestDialog();
    }

    Dialog addLinks(String text) {
        Dialog dialog = openAddDialog();
        ((EditText) dialog.findViewById(R.id.etLink)).setText(text);
        dialog.findViewById(R.id.btnConfirm).performClick();
        return dialog;
    }

    void tab(int id) {
        activity.findViewById(id).performClick();
    }

    /** The counts of the three tabs: downloading/completed/failed. */
    String counts() {
        return text(activity, R.id.tvDownloadingCount) + "/" + text(activity, R.id.tvCompletedCount) + "/"
                + text(activity, R.id.tvFailedCount);
    }

    /** The rows the list shows: name, URL, progress and, where shown, the error. */
    List<String> rows() {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            String error = row.findViewById(R.id.tvErrorMessage).getVisibility() == View.VISIBLE
                    ? " " + text(row, R.id.tvErrorMessage) : "";
            rows.add(text(row, R.id.tvName) + " " + text(row, R.id.tvUrl) + " " + text(row, R.id.tvProgress) + error);
        }
        return rows;
    }

    /** Presses a row's delete button. */
    void delete(int row) {
        rows();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        list.getChildAt(row).findViewById(R.id.btnDelete).performClick();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(HomeActivity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }
}
