/*
 * Two-tab screen listing the user's groups: page 0 shows groups the user created and page 1 groups
 * they joined, each a GroupArrayFragment inside a ViewPager2. Tab clicks and swipes stay in step.
 * A click checks its tab and moves the pager, and every page change calls changeMenuView, which
 * checks the matching tab and moves the underline beneath it.
 */
package com.velvitra.oa.pages.concat;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.gyf.immersionbar.ImmersionBar;
import com.velvitra.oa.R;
import com.velvitra.oa.pages.base.BaseActivity;
import com.velvitra.oa.pages.view.FragmentAdapter;

import java.util.ArrayList;
import java.util.List;

public class GroupActivity extends BaseActivity {
    private ViewPager2 viewPager;
    private CheckedTextView tvMyJoin;
    private CheckedTextView tvMyCreate;
    private ConstraintLayout viewMenuGroup;
    private View viewLine;
    private List<Fragment> fragments;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group);
        viewPager = findViewById(R.id.viewPager);
        tvMyJoin = findViewById(R.id.tvMyJoin);
        tvMyCreate = findViewById(R.id.tvMyCreate);
        viewMenuGroup = findViewById(R.id.viewMenuGroup);
        viewLine = findViewById(R.id.viewLine);
        TextView title = findViewById(R.id.tv_toolbar_title);
        title.setText("我的群组");
        ImmersionBar.with(this)
                .titleBarMarginTop(findViewById(R.id.toolbar))
                .statusBarDarkFont(true)
                .init();
        findViewById(R.id.viewGoBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvMyCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores clicks on the tab that is already selected. Otherwise setCurrentItem
                // also fires onPageSelected, which calls changeMenuView again with the same ID and
                // sets the same state.
                if (!tvMyCreate.isChecked()) {
                    changeMenuView(v.getId());
                    viewPager.setCurrentItem(0);
                }


            }
        });

        tvMyJoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!tvMyJoin.isChecked()) {
                    changeMenuView(v.getId());
                    viewPager.setCurrentItem(1);
                }


            }
        });
        // The list order fixes the mapping: index 0 is the create list and index 1 the join list,
        // which both click handlers and onPageSelected rely on.
        fragments = new ArrayList<>();
        fragments.add(GroupArrayFragment.getInstance(GroupArrayFragment.TYPE_CREATE));
        fragments.add(GroupArrayFragment.getInstance(GroupArrayFragment.TYPE_JOIN));
        FragmentAdapter adapter = new FragmentAdapter(this);
        adapter.setFragmentList(fragments);
        // Keeps both pages alive, so each fragment loads its list once and stays registered for
        // group events while the other page is shown.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(adapter);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Maps the page back to its tab; any other position changes nothing.
                switch (position) {
                    case 0:

                        changeMenuView(tvMyCreate.getId());
                        break;
                    case 1:
                        changeMenuView(tvMyJoin.getId());
                        break;
                }
            }
        });

    }

    /**
     * Checks exactly the tab whose ID matches and anchors viewLine's left and right edges to that
     * tab, so the underline spans it. The old horizontal constraints are cleared first so that
     * only the new anchors remain, and applyTo commits the change to viewMenuGroup.
     */
    private void changeMenuView(int viewId) {
        tvMyCreate.setChecked(viewId == tvMyCreate.getId());
        tvMyJoin.setChecked(viewId == tvMyJoin.getId());

        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(viewMenuGroup);
        constraintSet.clear(R.id.viewLine, ConstraintSet.LEFT);
        constraintSet.clear(R.id.viewLine, ConstraintSet.RIGHT);
        if (viewId == tvMyCreate.getId()) {
            constraintSet.connect(R.id.viewLine,
                    ConstraintSet.LEFT,
                    R.id.tvMyCreate,
                    ConstraintSet.LEFT);
            constraintSet.connect(R.id.viewLine,
                    ConstraintSet.RIGHT,
                    R.id.tvMyCreate,
                    ConstraintSet.RIGHT);
        } else {
            constraintSet.connect(R.id.viewLine,
                    ConstraintSet.LEFT,
                    R.id.tvMyJoin,
                    ConstraintSet.LEFT);
            constraintSet.connect(R.id.viewLine,
                    ConstraintSet.RIGHT,
                    R.id.tvMyJoin,
                    ConstraintSet.RIGHT);
        }
        constraintSet.applyTo(viewMenuGroup);
    }


}
