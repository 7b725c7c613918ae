/*
 * Builds a single-row popup of text operations for a message. The constructor sizes the window
 * from the item count, and initView inflates a GridView with one column per item plus an indicator
 * image. A tap dismisses the popup, then reports the tapped position to the listener set through
 * setOnOperateSelectListener. The size and indicator getters expose the computed pixel values.
 */
package com.tencent.qcloud.tuicore.component;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.qcloud.tuicore.R;

import java.util.List;

/**
 * 消息操作气泡弹窗
 */
public class MessageOperatePopupWindow extends PopupWindow {

    private GridView gridViewOperate;
    private OperateAdapter operateAdapter;

    private List<String> mPopupItemList;
    private OnOperateSelectListener listener;
    private Context mContext;

    // 设置弹窗中的三角指示器
    private ImageView indicatorView;
    
    // 显示弹窗列表界面的行数和列数
    private int mRowNumber = 1;
    private int mListNumber;

    // 设置弹窗列表界面的宽度
    private int mPopupWidth;
    private int mPopupHeight;
    // 设置三角指示器的宽度
    private int mIndicatorWidth;
    private int mIndicatorHeight;

    /**
     * mContext must be assigned before any dp2px call, because dp2px reads its resources. The size
     * fields must be computed before initView, which reads getPopupWidth and mListNumber.
     */
    public MessageOperatePopupWindow(Context context, List<String> popupItemList) {
        //设置布局的控件
        this.mContext = context;
        // 获取自定义数据
        mPopupItemList = popupItemList;
        // 设置PopupWindow可获取焦点
        this.setFocusable(true);
        // 点击PopupWindow以外的区域时响应触摸事件
        this.setOutsideTouchable(true);
        // An empty list gives a popup width of zero.
        mListNumber = popupItemList.size();
        // 设置弹出的宽度和高度
        mPopupWidth = dp2px(20 + 31) * mListNumber;
        // 10dp of padding plus one 34dp row per mRowNumber. With the default single row at density
        // 2.0 this is 20 + 68 = 88px.
        mPopupHeight = dp2px(10) + dp2px(34) * mRowNumber;
        // 设置指示器宽度和高度
        mIndicatorWidth = dp2px(30);
        mIndicatorHeight = dp2px(10);
        // 设置宽度和高度
        this.setWidth(mPopupWidth);
        this.setHeight(mPopupHeight);
        //初始化控件及其事件
        initView();
    }

    public int getPopupWidth() {
        return mPopupWidth;
    }

    public int getPopupHeight() {
        return mPopupHeight;
    }

    public int getIndicatorWidth() {
        return mIndicatorWidth;
    }

    public int getIndicatorHeight() {
        return mIndicatorHeight;
    }

    public View getIndicatorView() {
        return indicatorView;
    }

    /**
     * 初始化控件及其事件*/
    private void initView() {
        //给控件赋值
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_message_operate_popup, null);
        gridViewOperate = view.findViewById(R.id.gridView_operate);
        // The grid is pinned to the popup width so that the per-item cells computed in the
        // constructor fill it exactly.
        gridViewOperate.setLayoutParams(new LinearLayout.LayoutParams(getPopupWidth(),
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // One column per item keeps every item on one row, matching the single-row height set in
        // the constructor.
        gridViewOperate.setNumColumns(mListNumber);

        operateAdapter = new OperateAdapter(mContext, mPopupItemList, mRowNumber, mListNumber);
        gridViewOperate.setAdapter(operateAdapter);
        gridViewOperate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup closes before the callback runs, and closes even when no listener is
                // set; in that case a tap only dismisses it.
                dismiss(); //随便点击一个item消失
                if (listener != null) {
                    listener.onOperateSelect(position);
                }
            }
        });

        // 设置指示器 ImageView
        indicatorView = view.findViewById(R.id.indicatorView);
        this.setContentView(view);
    }

    public void setOnOperateSelectListener(OnOperateSelectListener listener) {
        this.listener = listener;
    }

    private class OperateAdapter extends BaseAdapter {
        private List<String> popupItemList;
        private Context context;  //运行上下文
        private int mRowNumber;
        private int mListNumber;

        public OperateAdapter(Context context, List<String> popupItemList, int rowNumber, int listNumber) {
            this.context = context;
            this.popupItemList = popupItemList;
            mRowNumber = rowNumber;
            mListNumber = listNumber;
        }

        @Override
        public int getCount() {
            return popupItemList.size();
        }

        @Override
        public Object getItem(int position) {
            return popupItemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids equal positions, which is also what onItemClick passes on to the listener.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if(convertView == null){
                //获取列表项的布局
                convertView = LayoutInflater.from(context).inflate(R.layout.item_operate,null);
                holder = new ViewHolder();
                //得到控件
                holder.tvOperate = convertView.findViewById(R.id.tvOperate);
                holder.viewRight = convertView.findViewById(R.id.viewRight);

                //设置tag,缓存
                convertView.setTag(holder);
            }else{
                //取出holder
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tvOperate.setText(popupItemList.get(position));
            // The right divider is hidden only on the last item, a single item included.
            if (position == 0 && mListNumber > 1) {
                holder.viewRight.setVisibility(View.VISIBLE);
            } else if (position < mListNumber - 1) {
                holder.viewRight.setVisibility(View.VISIBLE);
            } else {
                holder.viewRight.setVisibility(View.GONE);
            }
            return convertView;
        }

        //存放控件
        class ViewHolder{
            TextView tvOperate;
            View viewRight;
        }
    }

    /**
     * 单击事件
     */
    public interface OnOperateSelectListener{
        void onOperateSelect(int position);
    }

    /**
     * Scales dp by the display density and truncates toward zero; 10dp at density 2.75 is 27.5 and
     * becomes 27. Needs mContext to be set.
     */
    public int dp2px(float dp) {
        return  (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp,
                mContext.getResources().getDisplayMetrics());
    }
}
