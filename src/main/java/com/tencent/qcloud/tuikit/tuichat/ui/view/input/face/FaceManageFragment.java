/*
 * Builds the emoji and sticker panel, sized to the soft keyboard height: a ViewPager2 of pages
 * plus a horizontal menu strip. fragmentList and faceMenuBeanList run in parallel by index. Index
 * 0 is always the built-in FaceFragment with the "emoji" menu entry, selected at first, and each
 * cached group then adds a FaceImageFragment page and a menu entry showing its cover. When no
 * groups are cached, they are fetched from the server before the pages are built. Menu taps and
 * page swipes both rewrite every entry's select flag, so exactly one entry, the current page, is
 * highlighted.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.view.input.face;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.tencent.qcloud.tuicore.net.ApiResponse;
import com.tencent.qcloud.tuicore.net.EmoticonsGroupBean;
import com.tencent.qcloud.tuicore.net.UserHelper;
import com.tencent.qcloud.tuicore.net.retorfit.ApiService;
import com.tencent.qcloud.tuicore.net.retorfit.CustomCallback;
import com.tencent.qcloud.tuicore.net.retorfit.RetrofitManager;
import com.tencent.qcloud.tuicore.util.SoftKeyBoardUtil;
import com.tencent.qcloud.tuikit.tuichat.ChatApi;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.ui.interfaces.OnItemClickListener;
import com.tencent.qcloud.tuikit.tuichat.ui.view.input.BaseInputFragment;

import java.util.ArrayList;
import java.util.List;

public class FaceManageFragment extends BaseInputFragment {

    ViewPager2 viewPager;
    RecyclerView recyclerMenu;
    LinearLayoutManager layoutManager;
    FaceMenuAdapter faceMenuAdapter;
    ImageView ivEmojiDelete;

    List<FaceMenuBean> faceMenuBeanList = new ArrayList<>();
    private List<Fragment> fragmentList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_face_manager, container, false);
        // Inflating with a non-null container gives the root layout params; the height is then
        // overridden with the stored keyboard height.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height = SoftKeyBoardUtil.getSoftKeyBoardHeight();
        view.setLayoutParams(layoutParams);

        viewPager = view.findViewById(R.id.viewPager);
        // The pager neither saves nor restores its own state, so after recreation its pages come
        // only from the lists that initView rebuilds.
        viewPager.setSaveEnabled(false);
        recyclerMenu = view.findViewById(R.id.recyclerMenu);
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerMenu.setLayoutManager(layoutManager);

        ivEmojiDelete = view.findViewById(R.id.ivEmojiDelete);
        ivEmojiDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete key only broadcasts, and a receiver elsewhere acts on it.
                getActivity().sendBroadcast(new Intent("ACTION_EMOJI_DELETE"));
            }
        });

        initView();
        return view;
    }

    private void initView() {
        // Both lists are cleared together so that page i and menu entry i stay matched.
        fragmentList.clear();
        faceMenuBeanList.clear();
        fragmentList.add(new FaceFragment());
        FaceMenuBean menuBean = new FaceMenuBean();
        menuBean.setId("emoji");
        menuBean.setSelect(true);
        faceMenuBeanList.add(menuBean);

        // An empty or null cache triggers a network fetch, and the pages are built in its
        // callback; otherwise they are built at once.
        if (UserHelper.getEmotions() == null || UserHelper.getEmotions().isEmpty()) {
            getEmoticons();
        } else {
            showFaceFragment();
        }
    }

    /**
     * Appends one page and one menu entry per cached group, in the same order. The offscreen limit
     * equals the page count, for example 4 for emoji plus three groups, so every page stays alive.
     * It is always at least 1 because the emoji page exists.
     */
    private void showFaceFragment() {
        if (UserHelper.getEmotions() != null && UserHelper.getEmotions().size() > 0) {
            for (int i = 0; i < UserHelper.getEmotions().size(); i++) {
                FaceMenuBean menuBean = new FaceMenuBean();
                menuBean.setCover(UserHelper.getEmotions().get(i).getCover());
                menuBean.setId(UserHelper.getEmotions().get(i).getId());
                fragmentList.add(FaceImageFragment.getInstance(UserHelper.getEmotions().get(i)));
                faceMenuBeanList.add(menuBean);
            }
        }

        // Passing the fragment makes the adapter use this fragment's child FragmentManager and
        // lifecycle.
        FragmentAdapter faceFragmentAdapter = new FragmentAdapter(this);
        faceFragmentAdapter.setFragmentList(fragmentList);
        viewPager.setAdapter(faceFragmentAdapter);
        viewPager.setOffscreenPageLimit(fragmentList.size());
        faceMenuAdapter = new FaceMenuAdapter(getActivity(), faceMenuBeanList);
        recyclerMenu.setAdapter(faceMenuAdapter);
        faceMenuAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // setCurrentItem below also fires onPageSelected, which runs the same selection
                // loop.
                for (int i = 0; i < faceMenuBeanList.size(); i++) {
                    faceMenuBeanList.get(i).setSelect(i == position);
                }
                faceMenuAdapter.notifyDataSetChanged();
                viewPager.setCurrentItem(position);
            }
        });

        // Keeps the menu highlight in step when the user swipes between pages.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                for (int i = 0; i < faceMenuBeanList.size(); i++) {
                    faceMenuBeanList.get(i).setSelect(i == position);
                }
                faceMenuAdapter.notifyDataSetChanged();
            }
        });
    }

    private void getEmoticons() {
        // A reply that comes once this view is gone, or rebuilt with its own fetch, builds no pages.
        final ViewPager2 pager = viewPager;
        // Both callbacks build the pages. On error, or when the reply has no data, only the emoji
        // page plus any groups already cached appear.
        ApiService.create(RetrofitManager.TEST_ZI_SHAN, ChatApi.class).getEmoticons().enqueue(new CustomCallback<ApiResponse<List<EmoticonsGroupBean>>>() {
            @Override
            protected void onSuccess(ApiResponse<List<EmoticonsGroupBean>> apiResponse) {
                if (apiResponse != null && apiResponse.getData() != null) {
                    UserHelper.setEmotions(apiResponse.getData());
                }
                if (getView() != null && pager == viewPager) {
                    showFaceFragment();
                }
            }

            @Override
            protected void onError(String errorMessage) {
                if (getView() != null && pager == viewPager) {
                    showFaceFragment();
                }
            }
        });
    }

    /**
     * Returns the prebuilt instances from fragmentList instead of creating new ones. getItemCount
     * follows the list's size.
     */
    private class FragmentAdapter extends FragmentStateAdapter {
        private List<Fragment> fragmentList;

        public FragmentAdapter(@NonNull FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        public FragmentAdapter(@NonNull Fragment fragment) {
            super(fragment);
        }

        public FragmentAdapter(@NonNull FragmentManager fragmentManager, @NonNull Lifecycle lifecycle) {
            super(fragmentManager, lifecycle);
        }

        public void setFragmentList(List<Fragment> fragmentList) {
            this.fragmentList = fragmentList;
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // An index past the list gets an empty placeholder fragment instead of an exception.
            if (fragmentList == null || fragmentList.size() <= position) {
                return new Fragment();
            }
            return fragmentList.get(position);
        }

        @Override
        public int getItemCount() {
            return fragmentList == null ? 0 : fragmentList.size();
        }
    }
}
