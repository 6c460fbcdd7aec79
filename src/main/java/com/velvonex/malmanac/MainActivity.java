package com.velvonex.malmanac;

import android.os.Bundle;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.velvonex.malmanac.fragment.Fragment1;
import com.velvonex.malmanac.fragment.Fragment2;
import com.velvonex.malmanac.fragment.Fragment3;

/**
 * The start screen: three tabs, 解梦, 星座 and 黄历, hosting Fragment1, Fragment2 and Fragment3.
 * The first tab is shown at launch.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        RadioGroup rgTabs = findViewById(R.id.rg_tabs);
        rgTabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                Fragment fragment;
                if (checkedId == R.id.rb_dream) {
                    fragment = new Fragment1();
                } else if (checkedId == R.id.rb_astro) {
                    fragment = new Fragment2();
                } else {
                    fragment = new Fragment3();
                }
                getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, fragment).commit();
            }
        });
        // A recreated activity gets its fragment back from the FragmentManager.
        if (savedInstanceState == null) {
            rgTabs.check(R.id.rb_dream);
        }
    }
}
