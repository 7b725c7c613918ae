/*
 * Builds the emoji page entirely in code: a RecyclerView with an eight-column grid and an inline
 * adapter that makes one TextView cell per EMOJIS entry. Each bind sets the cell's text and a
 * click listener that broadcasts that emoji from the host activity, so the page never touches the
 * input box itself. There is no layout file and no state beyond the fixed array.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.view.input.face;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qcloud.tuicore.util.ScreenUtil;

/**
 * 表情面板的第一页：内置的 emoji，点击时广播 ACTION_EMOJI_CLICK (Event_Data 为 emoji 文字)，由输入框插入
 */
public class FaceFragment extends Fragment {

    /**
     * Split on single spaces into one entry each; array order is grid order and the length sets
     * getItemCount.
     */
    private static final String[] EMOJIS = ("😀 😁 😂 🤣 😃 😄 😅 😆 😉 😊 😋 😎 😍 😘 🙂 🤗 🤔 😐 😑 😶 🙄 😏 😣 😥 "
            + "😮 🤐 😯 😪 😫 😴 😌 😛 😜 😝 😒 😓 😔 😕 🙃 😲 🙁 😖 😞 😟 😤 😢 😭 😨 😩 😬 😰 😱 😳 😵 😡 😠 "
            + "😷 😇 🤓 😈 👍 👎 👏 🙏 💪 🤝 👌 🌹 🎉 💯").split(" ");

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = new RecyclerView(inflater.getContext());
        // Eight cells per row, filled left to right in array order.
        recyclerView.setLayoutManager(new GridLayoutManager(inflater.getContext(), 8));
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // Each cell is a plain TextView: centred 24sp text, full column width and 44dp
                // tall.
                TextView emojiView = new TextView(parent.getContext());
                emojiView.setGravity(Gravity.CENTER);
                emojiView.setTextSize(24);
                emojiView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.dip2px(44)));
                return new RecyclerView.ViewHolder(emojiView) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                // Captured per bind, so a recycled holder's click listener is replaced with the
                // emoji of its new position.
                String emoji = EMOJIS[position];
                ((TextView) holder.itemView).setText(emoji);
                holder.itemView.setOnClickListener(v ->
                        getActivity().sendBroadcast(new Intent("ACTION_EMOJI_CLICK").putExtra("Event_Data", emoji)));
            }

            @Override
            public int getItemCount() {
                return EMOJIS.length;
            }
        });
        return recyclerView;
    }
}
