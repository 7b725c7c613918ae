/*
 * Shows the entries passed in the "Data" extra as a full-width window pinned to the bottom, and
 * lets the user delete rows through the tvDelete view on each row. Each deletion appends the row's
 * department sonId or person userId to one of two removal lists and sets mIsDelete. Closing by the
 * viewGoBack view or by system back posts one EventDeleteConcat on the default EventBus and then
 * finishes. The event's delete flag and lists are filled only when at least one row was removed.
 * Open the screen through startActivity, which writes the extra under the key that onCreate reads.
 */
package com.velvitra.oa.pages.concat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.velvitra.oa.R;
import com.velvitra.oa.bean.ConcatShowBean;
import com.velvitra.oa.event.EventDeleteConcat;
import com.velvitra.oa.pages.concat.adapter.ShowSelectConcatAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Bottom sheet listing the chosen departments and people, where rows can be deleted. Removals are
 * reported back when the sheet is closed through the back view or by system back.
 */
public class ShowSelectConcatActivity extends AppCompatActivity {

    private RecyclerView recyclerConcat;

    private ShowSelectConcatAdapter selectConcatAdapter;

    private List<ConcatShowBean> concatShowBeanList;

    /**
     * Ids are appended in the order rows are deleted and are never cleared; the same list objects
     * are handed to the event when the sheet closes.
     */
    private List<String> mRemoveDepartmentList = new ArrayList<>();
    private List<String> mRemovePersonList = new ArrayList<>();

    /**
     * Set on the first deletion and never reset; it alone decides whether the posted event carries
     * the removal lists.
     */
    private boolean mIsDelete = false;

    /**
     * The list must really be an ArrayList, or the cast throws ClassCastException before any
     * intent is sent; the "Data" key must match the one read in onCreate.
     */
    public static void startActivity(Context context, List<ConcatShowBean> concatShowBeanList) {
        Intent intent = new Intent(context, ShowSelectConcatActivity.class);
        intent.putParcelableArrayListExtra("Data", (ArrayList<? extends Parcelable>) concatShowBeanList);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Slide-in from below on enter; finish() supplies the matching exit animation.
        overridePendingTransition(R.anim.set_from_below_in, 0);
        setContentView(R.layout.activity_show_select_concat);
        recyclerConcat = findViewById(R.id.recyclerConcat);
        // Null when the extra is absent; initConcatRecyclerView checks for this and leaves the
        // list empty.
        concatShowBeanList = getIntent().getParcelableArrayListExtra("Data");
        findViewById(R.id.viewGoBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //发送删除通讯录事件
                EventDeleteConcat eventDeleteConcat = new EventDeleteConcat();
                // An event is posted on every close, not only after deletions; with no deletion it
                // keeps its default field values.
                if(mIsDelete){
                    eventDeleteConcat.setDelete(true);
                    eventDeleteConcat.setRemoveDepartmentList(mRemoveDepartmentList);
                    eventDeleteConcat.setRemovePersonList(mRemovePersonList);
                }
                EventBus.getDefault().post(eventDeleteConcat);
                finish();
            }
        });

        //初始化Recycler
        initConcatRecyclerView();
    }

    private void initConcatRecyclerView(){
        selectConcatAdapter = new ShowSelectConcatAdapter();
        recyclerConcat.setLayoutManager(new LinearLayoutManager(this));
        recyclerConcat.setAdapter(selectConcatAdapter);
        selectConcatAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                // The item is read before removeAt, since after removal the same position points
                // at the next row; departments record sonId and people record userId.
                if(selectConcatAdapter.getItem(position).getItemType() == ConcatShowBean.TYPE_DEPARTMENT){
                    mRemoveDepartmentList.add( selectConcatAdapter.getItem(position).getDepartmentBean().getSonId());
                }else{
                    mRemovePersonList.add(selectConcatAdapter.getItem(position).getPersonBean().getUserId());
                }
                mIsDelete = true;
                selectConcatAdapter.removeAt(position);
            }
        });
        if(concatShowBeanList!=null) {
            selectConcatAdapter.setList(concatShowBeanList);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Done in onStart so the window is pinned to the bottom and stretched to full width and
        // height each time it becomes visible.
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().getAttributes().windowAnimations = R.style.DialogAnim_Bottom;

        // The keyboard starts hidden, and the window resizes instead of being covered when the
        // keyboard does appear.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Zero decor padding lets the content reach the window edges once the size below is
        // applied.
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
    }

    @Override
    public void onBackPressed() {
        // Routes system back through the same click handler, so the event is posted before
        // finishing instead of the activity just closing.
        findViewById(R.id.viewGoBack).performClick();
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so this exit slide replaces the default transition.
        overridePendingTransition(0, R.anim.set_from_above_out);
    }

}
