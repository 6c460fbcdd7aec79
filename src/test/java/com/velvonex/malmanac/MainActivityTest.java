package com.velvonex.malmanac;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.velvonex.malmanac.fragment.Fragment1;
import com.velvonex.malmanac.fragment.Fragment2;
import com.velvonex.malmanac.fragment.Fragment3;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends StubServerTest {

    @Test
    public void startsOnTheDreamTabAndEachTabShowsItsFragment() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("first screen:" + texts(activity.getWindow().getDecorView()));
        assertTrue(shown(activity) instanceof Fragment1);
        activity.findViewById(R.id.rb_astro).performClick();
        // each tab waits for its reply, which a detached fragment could not take
        waitUntil(() -> shown(activity) instanceof Fragment2
                && ((RecyclerView) activity.findViewById(R.id.re_astro)).getAdapter() != null);
        activity.findViewById(R.id.rb_date).performClick();
        waitUntil(() -> shown(activity) instanceof Fragment3
                && ((TextView) activity.findViewById(R.id.tv_date)).getText().length() > 0);
        activity.findViewById(R.id.rb_dream).performClick();
        waitUntil(() -> shown(activity) instanceof Fragment1);
    }

    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl_content);
    }

    /** The texts and hints of the views on screen, in layout order. */
    private static String texts(View view) {
        String text = "";
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            text = textView.getText().length() > 0 ? " [" + textView.getText() + "]" : textView.getHint() != null ? " [" + textView.getHint() + "]" : "";
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text += texts(((ViewGroup) view).getChildAt(i));
            }
        }
        return text;
    }
}
