package com.norrodor.filedownloader;

import static com.norrodor.filedownloader.HomeScreen.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/** Jobs 6, 7, 10, 11 and 12: links, clipboard, tabs, delete and links from a text selection. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private final HomeScreen screen = new HomeScreen();

    @Test
    public void addLinksAddsOneWaitingTaskPerNewLink() {
        Dialog dialog = screen.addLinks("看这个 http://example.com/a.zip 和 https://example.org/b.pdf\n"
                + "http://example.net/c.mp4\nhttp://example.net/c.mp4");

        assertEquals("成功添加 3 个链接", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList(
                "下载任务 1 http://example.com/a.zip 等待中",
                "下载任务 2 https://example.org/b.pdf 等待中",
                "下载任务 3 http://example.net/c.mp4 等待中"), screen.rows());
        assertEquals("3/0/0", screen.counts());
    }

    @Test
    public void addLinksKeepsTheDialogOpenForEmptyInvalidOrKnownText() {
        Dialog dialog = screen.openAddDialog();
        dialog.findViewById(R.id.btnConfirm).performClick();
        assertEquals("请输入下载链接", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        // A host needs a dot, and only http and https count.
        ((EditText) dialog.findViewById(R.id.etLink)).setText("www.example.com ftp://example.com/a http://localhost/a");
        dialog.findViewById(R.id.btnConfirm).performClick();
        assertEquals("未检测到有效的下载链接", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        screen.addLinks("http://example.com/a.zip");
        dialog = screen.addLinks("http://example.com/a.zip");
        assertEquals("所有链接都已存在", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals("http://example.com/a.zip", ((EditText) dialog.findViewById(R.id.etLink)).getText().toString());

        screen.addLinks("http://example.com/a.zip\nhttp://example.com/b.zip");
        assertEquals("成功添加 1 个链接", ShadowToast.getTextOfLatestToast());
        assertEquals("下载任务 2 http://example.com/b.zip 等待中", screen.rows().get(1));
    }

    @Test
    public void clipboardButtonPutsTheClipboardTextIntoTheField() {
        ClipboardManager clipboard = screen.activity.getSystemService(ClipboardManager.class);
        Dialog dialog = screen.openAddDialog();
        EditText field = dialog.findViewById(R.id.etLink);
        View paste = dialog.findViewById(R.id.btnGetClipboard);

        paste.performClick();
        assertEquals("剪切板为空", ShadowToast.getTextOfLatestToast());
        // A clip that is not text counts as empty.
        clipboard.setPrimaryClip(ClipData.newRawUri("file", Uri.parse("content://files/1")));
        ShadowToast.reset();
        paste.performClick();
        assertEquals("剪切板为空", ShadowToast.getTextOfLatestToast());

        clipboard.setPrimaryClip(ClipData.newPlainText("link", "http://example.com/a.zip"));
        paste.performClick();
        assertEquals("http://example.com/a.zip", field.getText().toString());
        clipboard.setPrimaryClip(ClipData.newPlainText("link", "http://example.com/b.zip"));
        paste.performClick();
        assertEquals("http://example.com/a.zip\nhttp://example.com/b.zip", field.getText().toString());
    }

    @Test
    public void tabsShowOnlyTheirTasksWithCountsAndHighlight() {
        screen.addLinks("http://example.com/a.zip\nhttp://example.com/b.zip\nhttp://example.com/c.zip\n"
                + "http://example.com/d.zip");
        HomeActivity home = screen.activity;
        home.onStatusChanged(0, DownloadItem.DownloadStatus.DOWNLOADING);
        home.onProgressUpdate(0, 42, "1.0 MB/s", "3秒");
        home.onStatusChanged(1, DownloadItem.DownloadStatus.COMPLETED);
        home.onStatusChanged(2, DownloadItem.DownloadStatus.ERROR);
        home.onError(2, "HTTP 404 Client Error");
        home.onStatusChanged(3, DownloadItem.DownloadStatus.PAUSED);

        // Waiting, running and paused tasks all belong to the downloading tab.
        assertEquals("2/1/1", screen.counts());
        assertEquals(Arrays.asList(
                "下载任务 1 http://example.com/a.zip 42%",
                "下载任务 4 http://example.com/d.zip 已暂停 (0%)"), screen.rows());

        screen.tab(R.id.tabCompleted);
        assertEquals(Collections.singletonList("下载任务 2 http://example.com/b.zip 已完成"), screen.rows());
        assertActive(R.id.tabCompleted, R.id.tvCompletedCount, true);
        assertActive(R.id.tabDownloading, R.id.tvDownloadingCount, false);

        screen.tab(R.id.tabFailed);
        assertEquals(Collections.singletonList(
                "下载任务 3 http://example.com/c.zip 下载失败 下载失败：HTTP 404 Client Error"), screen.rows());
        assertActive(R.id.tabFailed, R.id.tvFailedCount, true);
        assertActive(R.id.tabCompleted, R.id.tvCompletedCount, false);

        home.onStatusChanged(0, DownloadItem.DownloadStatus.COMPLETED);
        assertEquals("1/2/1", screen.counts());
    }

    @Test
    public void listWithoutAFilterShowsNullEntries() {
        DownloadItem noStatus = new DownloadItem("任务", "http://example.com/a.zip");
        noStatus.setStatus(null);
        RecyclerView list = screen.activity.findViewById(R.id.recyclerView);
        list.setAdapter(new DownloadAdapter(Arrays.asList(null, noStatus), null));

        assertEquals(Arrays.asList("  0%", "任务 http://example.com/a.zip 0%"), screen.rows());
    }

    private void assertActive(int tabId, int countId, boolean active) {
        HomeActivity home = screen.activity;
        CardView tab = home.findViewById(tabId);
        TextView title = (TextView) ((ViewGroup) tab.getChildAt(0)).getChildAt(0);
        int background = active ? ContextCompat.getColor(home, R.color.ios_blue) : 0;
        int textColor = ContextCompat.getColor(home, active ? android.R.color.white : R.color.ios_secondary_text);
        assertEquals(background, tab.getCardBackgroundColor().getDefaultColor());
        assertEquals(textColor, title.getCurrentTextColor());
        assertEquals(textColor, ((TextView) home.findViewById(countId)).getCurrentTextColor());
    }

    @Test
    public void emptyTabShowsItsOwnMessage() {
        View empty = screen.activity.findViewById(R.id.layoutEmpty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("📥 暂无下载任务 点击右上角 + 号添加下载链接", emptyMessage());
        screen.tab(R.id.tabCompleted);
        assertEquals("✅ 暂无已完成任务 完成下载后任务会显示在这里", emptyMessage());
        screen.tab(R.id.tabFailed);
        assertEquals("❌ 暂无失败任务 下载失败的任务会显示在这里", emptyMessage());

        // New links bring the downloading tab back.
        screen.addLinks("http://example.com/a.zip");
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(View.VISIBLE, screen.activity.findViewById(R.id.recyclerView).getVisibility());
        assertEquals(1, screen.rows().size());
    }

    private String emptyMessage() {
        HomeActivity home = screen.activity;
        return text(home, R.id.tvEmptyIcon) + " " + text(home, R.id.tvEmptyTitle) + " "
                + text(home, R.id.tvEmptySubtitle);
    }

    @Test
    public void deleteRemovesTheTaskFromListAndCounts() {
        screen.addLinks("http://example.com/a.zip\nhttp://example.com/b.zip\nhttp://example.com/c.zip");
        screen.activity.onStatusChanged(1, DownloadItem.DownloadStatus.ERROR);

        // With a filter on, the row's task is the one deleted.
        screen.tab(R.id.tabFailed);
        screen.delete(0);
        assertEquals(Collections.emptyList(), screen.rows());
        assertEquals("2/0/0", screen.counts());
        assertEquals("暂无失败任务", text(screen.activity, R.id.tvEmptyTitle));

        screen.tab(R.id.tabDownloading);
        screen.delete(1);
        assertEquals(Collections.singletonList("下载任务 1 http://example.com/a.zip 等待中"), screen.rows());
        assertEquals("1/0/0", screen.counts());
    }

    @Test
    public void linksFromTextSelectionAreAddedUnlessListed() {
        HomeScreen selection = new HomeScreen(selectedLinks("http://example.com/a.zip", "http://example.com/b.zip"));
        assertEquals("通过文本选择添加了 2 个链接", ShadowToast.getTextOfLatestToast());
        assertEquals(2, selection.rows().size());

        selection.controller.newIntent(selectedLinks("http://example.com/b.zip", "http://example.com/c.zip"));
        assertEquals("通过文本选择添加了 1 个链接", ShadowToast.getTextOfLatestToast());
        assertEquals("下载任务 3 http://example.com/c.zip 等待中", selection.rows().get(2));

        selection.controller.newIntent(selectedLinks("http://example.com/a.zip", "http://example.com/c.zip"));
        assertEquals("所有链接都已存在", ShadowToast.getTextOfLatestToast());
        assertEquals("3/0/0", selection.counts());
    }

    private static Intent selectedLinks(String... links) {
        return new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
                .setAction("ADD_LINKS_FROM_TEXT_SELECTION")
                .putStringArrayListExtra("SELECTED_LINKS", new ArrayList<>(Arrays.asList(links)));
    }
}
