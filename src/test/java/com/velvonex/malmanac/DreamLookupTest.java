/*
 * Tests the dream search tab, which MainActivity shows at launch, against the stub server. A blank
 * keyword gives a toast and sends no request, while a match lists every dream found. Repeated
 * searches leave the shown list whole until a reply replaces it, and a stopped server gives the
 * failure toast.
 */
package com.velvonex.malmanac;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stub.ApiStub;

public class DreamLookupTest extends StubServerTest {
    /**
     * JUnit makes a new instance of the class for each test method, so every test gets a fresh
     * activity and list.
     */
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    private final RecyclerView list = activity.findViewById(R.id.re_list);

    private void search(String keyword) {
        ((EditText) activity.findViewById(R.id.et_keyword)).setText(keyword);
        activity.findViewById(R.id.btn_query).performClick();
    }

    private String row(int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void aBlankKeywordAsksForOneAndSendsNothingWhileAMatchListsEveryDream() throws Exception {
        int before = ApiStub.requests.get();
        // A keyword of only spaces counts as blank.
        search("  ");
        assertEquals("请输入关键词", ShadowToast.getTextOfLatestToast());

        search("蛇");
        waitUntil(() -> list.getAdapter() != null && list.findViewHolderForAdapterPosition(2) != null);
        // Exactly one request between the two searches shows that the blank search sent nothing.
        assertEquals(1, ApiStub.requests.get() - before);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("梦见蛇", row(0, R.id.tv_name));
        assertEquals("梦见蛇，多与财运有关，预示近期可能有意外之财。蛇缠身则提醒你留意身边的烦恼。", row(0, R.id.tv_content));
        assertEquals("梦见白蛇", row(2, R.id.tv_name));
    }

    @Test
    public void aNewSearchLeavesTheShownListWholeUntilItsReplyReplacesIt() throws Exception {
        search("蛇");
        waitUntil(() -> list.getAdapter() != null && list.findViewHolderForAdapterPosition(2) != null);
        RecyclerView.Adapter<?> shown = list.getAdapter();
        int before = ApiStub.requests.get();
        search("蛇");
        search("蛇");
        // Checked right after both searches and before any reply: the shown list keeps its three
        // rows and is not emptied when a new search starts.
        assertEquals(3, shown.getItemCount());
        // Both requests have been served. The sleep and the idle let their replies land, and the
        // list still holds three rows, so each reply replaces the list rather than adding to it.
        waitUntil(() -> ApiStub.requests.get() - before == 2);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void aSearchWithoutTheServerToastsRequestFailed() throws Exception {
        ApiStub.stop();
        try {
            search("蛇");
            waitUntil(() -> "请求失败".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // The stub is started again in finally so that later tests in the class find it
            // running and the class-level stop has a server to stop.
            ApiStub.start();
        }
    }
}
