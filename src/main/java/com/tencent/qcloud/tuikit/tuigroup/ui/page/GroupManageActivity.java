/*
 * Group management menu screen that is opened with a serialized GroupInfo. It routes one entry to
 * the admin list and the other to ownership transfer, and it hides the transfer entry for
 * department groups. The screen closes itself when a transfer-success event arrives.
 */
package com.tencent.qcloud.tuikit.tuigroup.ui.page;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tencent.qcloud.tuicore.component.TitleBarLayout;
import com.tencent.qcloud.tuicore.component.activities.BaseLightActivity;
import com.tencent.qcloud.tuicore.component.interfaces.ITitleBarLayout;
import com.tencent.qcloud.tuikit.tuigroup.R;
import com.tencent.qcloud.tuikit.tuigroup.bean.GroupInfo;

import java.util.Map;

public class GroupManageActivity extends BaseLightActivity {

    private GroupInfo mGroupInfo;

    /**
     * The GroupInfo travels as a Serializable extra under "groupInfo", and onCreate reads it back
     * under that same key, so the two keys must stay identical.
     */
    public static void startActivity(Context context, GroupInfo groupInfo) {
        Intent intent = new Intent(context, GroupManageActivity.class);
        intent.putExtra("groupInfo", groupInfo);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_manage_activity);
        mGroupInfo = (GroupInfo) getIntent().getSerializableExtra("groupInfo");
        // Registers for the transfer-success action so that this menu closes after ownership moves
        // to someone else and does not offer transfer again.
        initEventActionReceiver("ACTION_GROUP_TRANSFER_SUCCESS");
        findViewById(R.id.tvSettingManage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GroupManageArrayActivity.startActivity(GroupManageActivity.this, mGroupInfo);
            }
        });
        findViewById(R.id.tvTransferOwner).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TransferGroupActivity.startActivity(GroupManageActivity.this, mGroupInfo);
            }
        });
        TitleBarLayout mTitleBar = findViewById(R.id.edit_title_bar);
        mTitleBar.setTitle("群管理", ITitleBarLayout.Position.MIDDLE);
        mTitleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitleBar.getRightIcon().setVisibility(View.GONE);

        // Department groups cannot have their owner transferred
        boolean isDepartment = false;
        // The group type is stored as raw bytes in the custom info map and is decoded with the
        // platform default charset; any value other than "DEPARTMENT", or a missing map or key,
        // counts as a normal group.
        Map<String, byte[]> map = mGroupInfo.getCustomInfoMap();
        if (map != null && map.get("type") != null) {
            String newType = new String(map.get("type"));
            if (newType.equals("DEPARTMENT")) {
                isDepartment = true;
            }

        }
        // Visibility is set explicitly in both branches, so the result does not depend on the
        // layout's default state.
        if (isDepartment) {
            findViewById(R.id.tvTransferOwner).setVisibility(View.GONE);
        } else {
            findViewById(R.id.tvTransferOwner).setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onEventActionReceive(Context context, Intent intent) {
        super.onEventActionReceive(context, intent);
        // The action is compared before finishing, because the base class may deliver any action
        // registered for this screen.
        if (intent.getAction().equals("ACTION_GROUP_TRANSFER_SUCCESS")) {
            finish();
        }
    }
}
