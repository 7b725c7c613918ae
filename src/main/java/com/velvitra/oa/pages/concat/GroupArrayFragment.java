/*
 * Lists the user's joined groups filtered by role, for one tab of GroupActivity. getInstance
 * stores the tab type in the arguments, and onActivityCreated reads it, builds the list and loads
 * the groups from the IM SDK. Owner-role groups go to the create tab and all others to the join
 * tab. The fragment also listens for group-deleted and kicked events to drop the matching row, and
 * a row tap opens that group's chat.
 */
package com.velvitra.oa.pages.concat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.velvitra.oa.R;
import com.velvitra.oa.bean.GroupInfoBean;
import com.velvitra.oa.pages.base.BaseFragment;
import com.velvitra.oa.pages.concat.adapter.GroupAdapter;
import com.velvitra.oa.tencent.utils.TUIUtils;
import com.tencent.imsdk.v2.V2TIMGroupInfo;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import java.util.ArrayList;
import java.util.List;

public class GroupArrayFragment extends BaseFragment {
    private static final String TYPE = "type";
    /**
     * The two values only decide which branch of getJoinedGroupList runs.
     */
    public static final int TYPE_CREATE = 10000;
    public static final int TYPE_JOIN = 20000;

    private int mGroupType;
    private RecyclerView recyclerGroup;
    private GroupAdapter groupAdapter;


    /**
     * Passes the type through the arguments Bundle so that it is read back in onActivityCreated.
     */
    public static GroupArrayFragment getInstance(int type) {
        GroupArrayFragment fragment = new GroupArrayFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(TYPE, type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_group_array, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Registers both actions so that onEventActionReceive can remove groups that were
        // dismissed or that the user was kicked from.
        initEventReceiver("ACTION_GROUP_DELETE_SUCCESS", "ACTION_GROUP_KICK");
        // Falls back to TYPE_CREATE when the argument is missing.
        mGroupType = getArguments().getInt(TYPE, TYPE_CREATE);

        recyclerGroup = getView().findViewById(R.id.recyclerGroup);
        recyclerGroup.setLayoutManager(new LinearLayoutManager(getContext()));
        groupAdapter = new GroupAdapter();
        recyclerGroup.setAdapter(groupAdapter);
        groupAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                GroupInfoBean groupInfoBean = groupAdapter.getItem(position);
                TUIUtils.startGroupChatActivity(groupInfoBean.getGroupInfo());
            }
        });
        getJoinedGroupList();


    }

    /**
     * The create tab keeps groups with role 400 and the join tab keeps every other role, so each
     * joined group appears in exactly one tab. For example, roles [400, other, 400] give the
     * create tab the first and third groups and the join tab the second.
     */
    private void getJoinedGroupList() {
        V2TIMManager.getGroupManager().getJoinedGroupList(new V2TIMValueCallback<List<V2TIMGroupInfo>>() {
            @Override
            public void onSuccess(List<V2TIMGroupInfo> v2TIMGroupInfos) {
                List<GroupInfoBean> infoBeanList = new ArrayList<>();
                for (int i = 0; i < v2TIMGroupInfos.size(); i++) {
                    GroupInfoBean infoBean = new GroupInfoBean();
                    // A new bean is made for every group but added to the list only when its role
                    // matches this tab.
                    if (mGroupType == TYPE_CREATE) {
                        // 400: group owner role
                        if (v2TIMGroupInfos.get(i).getRole() == 400) {
                            infoBean.setGroupInfo(v2TIMGroupInfos.get(i));
                            infoBeanList.add(infoBean);
                        }

                    } else {
                        if (v2TIMGroupInfos.get(i).getRole() != 400) {
                            infoBean.setGroupInfo(v2TIMGroupInfos.get(i));
                            infoBeanList.add(infoBean);
                        }
                    }
                    groupAdapter.setList(infoBeanList);
                }


            }

            // Errors are ignored, so the list stays as it was.
            @Override
            public void onError(int code, String desc) {

            }
        });
    }

    @Override
    protected void onEventActionReceive(Context context, Intent intent) {
        super.onEventActionReceive(context, intent);
        // Both actions remove the group by ID in the same way. At most the first match is removed,
        // nothing happens if the group is not in this tab's list, and removeAt updates the adapter
        // itself.
        if (intent.getAction().equals("ACTION_GROUP_DELETE_SUCCESS") || intent.getAction().equals("ACTION_GROUP_KICK")) {
            String groupId = intent.getStringExtra("Event_Data");
            for (int i = 0; i < groupAdapter.getData().size(); i++) {
                if (groupAdapter.getItem(i).getGroupInfo().getGroupID().equals(groupId)) {
                    groupAdapter.removeAt(i);
                    break;
                }
            }

        }

    }
}
