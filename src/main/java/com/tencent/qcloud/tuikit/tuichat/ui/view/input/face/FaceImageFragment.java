/*
 * Shows one emoticon group as a four-column grid inside the input panel. The group with id "0" is
 * the favorites group: its items are read from UserHelper's favorites, with a null entry kept at
 * the front as the "add" tile, while any other group shows its own emoticons. Tapping the null
 * tile opens FaceEditActivity, and tapping a real item broadcasts ACTION_CUSTOM_FACE_CLICK
 * carrying that bean. The favorites grid is rebuilt whenever an add, delete or sort broadcast
 * arrives. The grid is created in onCreateView, and the group, receivers and adapter are set up
 * afterwards in onActivityCreated.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.view.input.face;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qcloud.tuicore.net.EmoticonsBean;
import com.tencent.qcloud.tuicore.net.EmoticonsGroupBean;
import com.tencent.qcloud.tuicore.net.UserHelper;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.ui.interfaces.OnItemClickListener;
import com.tencent.qcloud.tuikit.tuichat.ui.view.input.BaseInputFragment;

import java.util.ArrayList;
import java.util.List;

public class FaceImageFragment extends BaseInputFragment {

    private RecyclerView gridViewFace;
    private FaceImageAdapter faceArrayAdapter;
    private EmoticonsGroupBean emoticonsGroupBean;
    /**
     * One reused list: changeData clears and refills it on every reload, then passes it to the
     * adapter again.
     */
    private List<EmoticonsBean> showData = new ArrayList<>();

    /**
     * Puts the group into the arguments under "data", where onActivityCreated reads it back, so
     * the fragment must be built through this factory.
     */
    public static FaceImageFragment getInstance(EmoticonsGroupBean emoticonsGroupBean) {
        FaceImageFragment faceArrayFragment = new FaceImageFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", emoticonsGroupBean);
        faceArrayFragment.setArguments(bundle);
        return faceArrayFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_face_array, container, false);
        gridViewFace = view.findViewById(R.id.gridViewFace);
        gridViewFace.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The cast assumes "data" holds an EmoticonsGroupBean, which getInstance guarantees.
        emoticonsGroupBean = (EmoticonsGroupBean) getArguments().getSerializable("data");
        initEventActionReceiver("ACTION_ADD_FACE_IMAGE", "ACTION_DELETE_FACE_IMAGE", "ACTION_SORT_FACE_IMAGE");
        // Must run after emoticonsGroupBean is assigned, because changeData reads it.
        initView();
    }

    private void initView() {
        faceArrayAdapter = new FaceImageAdapter(getActivity());
        faceArrayAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // A null item is the "add" entry that opens the editor
                if (faceArrayAdapter.getData().get(position) == null) {
                    startActivity(new Intent(getActivity(), FaceEditActivity.class));
                } else {
                    getActivity().sendBroadcast(new Intent("ACTION_CUSTOM_FACE_CLICK").putExtra("Event_Data", faceArrayAdapter.getData().get(position)));
                }
            }
        });
        gridViewFace.setAdapter(faceArrayAdapter);

        // Runs after the adapter exists, since changeData always ends by calling
        // faceArrayAdapter.setData.
        changeData();
    }

    @Override
    protected void onEventActionReceive(Context context, Intent intent) {
        super.onEventActionReceive(context, intent);
        switch (intent.getAction()) {
            case "ACTION_ADD_FACE_IMAGE":
            case "ACTION_DELETE_FACE_IMAGE":
            case "ACTION_SORT_FACE_IMAGE":
                // Only the favorites group reloads, because the other groups' contents come fixed
                // from the bean.
                if (emoticonsGroupBean.getId().equals("0")) {
                    changeData();
                }
                break;
        }
    }

    /**
     * Example: favorites [A, B] becomes [null, A, B], and empty favorites become [null]. A list
     * that already starts with null gets no second tile. If the group or its emoticon list is
     * null, the grid is cleared, even for favorites.
     */
    private void changeData() {
        showData.clear();
        if (emoticonsGroupBean != null && emoticonsGroupBean.getEmoticons() != null) {
            if (emoticonsGroupBean.getId().equals("0")) {
                showData.addAll(UserHelper.getFavoriteEmotions());

                if (showData.size() > 0) {
                    if (showData.get(0) != null) {
                        showData.add(0, null);
                    }
                } else {
                    showData.add(0, null);
                }
            } else {
                showData.addAll(emoticonsGroupBean.getEmoticons());
            }
        }
        faceArrayAdapter.setData(showData);
    }
}
