/*
 * Shows the React Native component "oa" inside a child ReactFragment, opened on the page named by
 * SHOW_PAGE. initRNFragment replaces any existing child tagged "RN" with a new one, so each
 * rebuild starts the JS screen again with fresh launch options. The view is rebuilt when the
 * fragment becomes visible after RNActivity was shown, and after it opens a chat. EventBus events
 * change the top padding and trigger chat jumps; they are registered in onViewCreated and
 * unregistered in onDestroyView.
 */
package com.velvitra.oa.pages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.facebook.react.ReactFragment;
import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.velvitra.oa.R;
import com.velvitra.oa.event.EventChangeMenu;
import com.velvitra.oa.event.EventJumpChat;
import com.velvitra.oa.event.EventJumpPage;
import com.velvitra.oa.event.JumpPageBean;
import com.velvitra.oa.tencent.utils.TUIKitConstants;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuicore.net.UserHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 绘制RN视图的Fragment
 */
public class RNFragment extends Fragment {


    /**
     * A static field read each time getShowFragment builds the React fragment, so a new value
     * takes effect at the next rebuild.
     */
    public static String SHOW_PAGE = "Home";


    private FrameLayout viewGroup;

    /**
     * Set once the view exists, so onHiddenChanged does not rebuild before the child container has
     * been created.
     */
    boolean isInitView;




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_rn, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EventBus.getDefault().register(this);
        viewGroup = getView().findViewById(R.id.viewGroup);
        // Starts with status-bar padding, as if the menu were shown.
        changePadding(true);
        isInitView = true;
        initRNFragment();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (isInitView && !hidden) {
            // The flag is set by RNActivity. Clearing it here makes sure the rebuild happens once
            // per RNActivity visit, and lets chat jumps be handled here again.
            if (TUIKitConstants.IS_SHOW_RN_ACTIVITY) {
                TUIKitConstants.IS_SHOW_RN_ACTIVITY = false;
                initRNFragment();
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back from RNActivity fires no onHiddenChanged while this tab stays shown, so the
        // flag is checked here too.
        onHiddenChanged(isHidden());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventChangeMenu(EventChangeMenu menu) {
        changePadding(menu.isShow());
    }

    private void changePadding(boolean isShowMenu) {
        if (isShowMenu) {
            // Top padding equal to the status bar height keeps React content below the bar while
            // the menu is shown; when hidden, the content reaches the top edge.
            viewGroup.setPadding(0, ImmersionBar.getStatusBarHeight(getActivity()), 0, 0);
        } else {
            viewGroup.setPadding(0, 0, 0, 0);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void initRNFragment() {
        // The old child is removed in its own transaction before the new one is added, so only one
        // fragment tagged "RN" is ever attached. commitAllowingStateLoss avoids an exception if
        // this runs after the state was saved.
        if (getChildFragmentManager().findFragmentByTag("RN") != null) {
            getChildFragmentManager().beginTransaction().remove(getChildFragmentManager().findFragmentByTag("RN")).commitAllowingStateLoss();
        }
        getChildFragmentManager().beginTransaction().add(R.id.fvRNGroup, getShowFragment(), "RN").commitAllowingStateLoss();
    }

    private Fragment getShowFragment() {
        JumpPageBean jumpPageBean = new JumpPageBean(SHOW_PAGE);
        Bundle bundle = new Bundle();
        // Same launch options as RNActivity: the saved user JSON and a JumpPageBean that names
        // only SHOW_PAGE.
        bundle.putString("userInfo", UserHelper.getUserInfoJsonString());
        bundle.putString("params", new Gson().toJson(jumpPageBean));
        return new ReactFragment.Builder()
                .setComponentName("oa")
                .setLaunchOptions(bundle)
                .build();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventJumpPage(EventJumpPage eventJumpPage) {
        switch (eventJumpPage.getJumpPageBean().getPage()) {
            case "C2C_Chat_Page":
                // Skipped while RNActivity is flagged as shown, since RNActivity handles the same
                // event then. Otherwise this opens the chat, posts EventJumpChat and rebuilds the
                // React view on its start page.
                if (!TUIKitConstants.IS_SHOW_RN_ACTIVITY) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("chatType", V2TIMConversation.V2TIM_C2C);
                    bundle.putString("chatId", eventJumpPage.getJumpPageBean().getParams().getUserId());
                    bundle.putString("chatName", eventJumpPage.getJumpPageBean().getParams().getNickName());
                    bundle.putBoolean("isRNJump", true);
                    TUICore.startActivity("TUIC2CChatActivity", bundle);
                    EventBus.getDefault().post(new EventJumpChat());
                    initRNFragment();
                }
                break;
            default:
                break;
        }
    }
}
