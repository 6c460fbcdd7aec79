/*
 * Tests the constellation list and the forecast screen against the stub server. One test opens the
 * list, checks the third row's text, and checks that tapping the row starts ResultActivity with
 * astroid 3. Another test starts ResultActivity directly and checks the dated sections and the
 * back icon. The last one starts it without an astroid and checks that the labels keep their
 * layout text.
 */
package com.velvonex.malmanac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvonex.malmanac.activity.ResultActivity;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.Robolectric;

import stub.ApiStub;

public class AstroTest extends StubServerTest {

    @Test
    public void tappingTheThirdConstellationOpensItsForecast() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.rb_astro).performClick();
        // The row at position 2 exists only after the reply has set the adapter and the list has
        // been laid out, so waiting for it also waits for the network reply.
        waitUntil(() -> activity.findViewById(R.id.re_astro) != null
                && ((RecyclerView) activity.findViewById(R.id.re_astro)).findViewHolderForAdapterPosition(2) != null);
        RecyclerView list = activity.findViewById(R.id.re_astro);
        assertEquals(12, list.getAdapter().getItemCount());
        View row = list.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("双子座   时间：5-21~6-21", text(row.findViewById(R.id.tv_name_date)));

        row.performClick();
        // Under Robolectric the click does not open ResultActivity; the intent is only recorded,
        // and it is read back here.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), started.getComponent().getClassName());
        // Position 2 is the third row and carries astroid 3, because the stub numbers
        // constellations from 1.
        assertEquals(3, started.getIntExtra("astroid", 0));
    }

    @Test
    public void theForecastShowsEverySectionAndTheBackIconClosesIt() throws Exception {
        ResultActivity activity = Robolectric.buildActivity(ResultActivity.class,
                new Intent().putExtra("astroid", 3)).setup().get();
        // Text longer than the bare label means the reply has been filled in.
        waitUntil(() -> text(activity.findViewById(R.id.tv_month_love)).length() > "爱情运势：".length());
        LocalDate today = LocalDate.now();
        assertEquals("星座名称：双子座", text(activity.findViewById(R.id.tv_astroname)));
        assertEquals("日期：" + today, text(activity.findViewById(R.id.tv_today_date)));
        assertEquals("日期：" + today.plusDays(1), text(activity.findViewById(R.id.tv_tomorrow_date)));
        // The week and month dates are only checked to be filled in, not for their exact value.
        assertNotEquals("日期：", text(activity.findViewById(R.id.tv_week_date)));
        assertNotEquals("日期：", text(activity.findViewById(R.id.tv_month_date)));
        assertEquals("日期：" + today.getYear(), text(activity.findViewById(R.id.tv_year_date)));

        activity.findViewById(R.id.iv_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutAnAstroidTheForecastKeepsItsLayoutText() throws Exception {
        int before = ApiStub.requests.get();
        ResultActivity activity = Robolectric.buildActivity(ResultActivity.class).setup().get();
        // Without an astroid, a request still goes out. Once it has been counted, the sleep and
        // the idle let any reply reach the main thread before the labels are checked for being
        // unchanged.
        waitUntil(() -> ApiStub.requests.get() > before);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("星座名称：", text(activity.findViewById(R.id.tv_astroname)));
        assertEquals("日期：", text(activity.findViewById(R.id.tv_today_date)));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
