/*
 * The messages tab inflates its layout and, once the host activity exists, wires the header
 * entries and embeds the conversation list as a child fragment. The search entry opens a search
 * page by name through TUICore. Two list entries each open an RNActivity page, and the add button
 * shows a popup that is created lazily. All lookups go through getView(), so the wiring depends on
 * onCreateView having already returned the inflated layout.
 */
package com.velvitra.oa.pages.message;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.gyf.immersionbar.ImmersionBar;
import com.velvitra.oa.R;
import com.velvitra.oa.pages.RNActivity;
import com.velvitra.oa.pages.view.FontIconTextView;
import com.velvitra.oa.pages.view.ViewUtils;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuikit.tuiconversation.ui.page.TUIConversationFragment;

public class MessageFragment extends Fragment implements View.OnClickListener {

    private FontIconTextView tvMessageAdd;
    private MorePopupWindow morePopupWindow;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_message, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView() is non-null here because onActivityCreated runs after onCreateView has
        // returned the layout.
        tvMessageAdd = getView().findViewById(R.id.tvMessageAdd);
        tvMessageAdd.setOnClickListener(this);
        ImmersionBar.with(this)
                .titleBarMarginTop(getView().findViewById(R.id.fvTitleGroup))
                .init();

        getView().findViewById(R.id.fvSearchGroup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target activity is named by a string and receives an empty Bundle, so it
                // gets no arguments.
                TUICore.startActivity("SearchMainActivity", new Bundle());
            }
        });

        getView().findViewById(R.id.lvToadyList).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each list entry passes a different page name with the same page type to
                // RNActivity.
                RNActivity.startActivity(getActivity(), "TodoList", RNActivity.TYPE_ASSIGNATION_PAGE);
            }
        });

        getView().findViewById(R.id.lvToDoList).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RNActivity.startActivity(getActivity(), "ToDoList", RNActivity.TYPE_ASSIGNATION_PAGE);
            }
        });

        // Allowing state loss lets the commit go through even after state is saved; the child
        // fragment is added only when the child fragment manager does not already hold one.
        if (getChildFragmentManager().findFragmentById(R.id.fvMessageGroup) == null) {
            getChildFragmentManager().beginTransaction().add(R.id.fvMessageGroup, new TUIConversationFragment()).commitAllowingStateLoss();
        }
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.tvMessageAdd) {
            showMorePopupWindow();
        }
    }

    private void showMorePopupWindow() {
        // The popup is built once and reused on later taps, keeping the activity it was created
        // with.
        if (morePopupWindow == null) {
            morePopupWindow = new MorePopupWindow(getActivity());
        }
        // The popup drops down from the add button. The negative y offset, ViewUtils.dp2px's
        // result for 4, pulls it up slightly to overlap the button edge.
        morePopupWindow.showAsDropDown(tvMessageAdd, 0, -ViewUtils.dp2px(getActivity(), 4));
    }

}
