/*
 * Keeps the loaded messages oldest first and renders each through a holder picked by
 * getItemViewType. The type comes from the bean class first (notice, call action, image or video),
 * then from the custom-message JSON: a businessID key makes a tips row, a customType equal to
 * FaceMessageHolder's face type makes a face row, and everything else falls back to text. Tips
 * holders use their own layout and receive the JSON mapped to MessageCustom by Gson; the other
 * holders share one item layout and get the shared properties and both listeners when created.
 * TUIChatActivity prepends older pages and appends new messages through the two add methods.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.view.message;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.bean.MessageCustom;
import com.tencent.qcloud.tuikit.tuichat.bean.message.CallActionMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.ImageMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.NoticeMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.VideoMessageBean;
import com.tencent.qcloud.tuikit.tuichat.ui.interfaces.OnItemClickChildViewListener;
import com.tencent.qcloud.tuikit.tuichat.ui.interfaces.OnItemLongClickListener;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder.CallActionMessageHolder;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder.FaceMessageHolder;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder.ImageMessageHolder;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder.MessageContentHolder;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder.NoticeMessageHolder;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder.TextMessageHolder;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder.TipsMessageHolder;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * 聊天的消息列表，旧的在前；每种消息一种 holder：文字、图片和视频、自定义表情、通知、通话记录、群提示
 */
public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type IDs; images and videos share TYPE_IMAGE and one holder.
     */
    private static final int TYPE_TEXT = 0;
    private static final int TYPE_IMAGE = 1;
    private static final int TYPE_FACE = 2;
    private static final int TYPE_NOTICE = 3;
    private static final int TYPE_CALL_ACTION = 4;
    private static final int TYPE_TIPS = 5;

    /**
     * Returned live by getMessageList; changes must go through the add methods so notifications
     * stay in step with the list.
     */
    private final List<TUIMessageBean> messageList = new ArrayList<>();
    private final MessageProperties properties;
    /**
     * Copied into holders when they are created, so set both listeners before the first layout;
     * later setter calls don't reach existing holders.
     */
    private OnItemClickChildViewListener onItemClickChildViewListener;
    private OnItemLongClickListener onItemLongClickListener;

    public MessageAdapter(MessageProperties properties) {
        this.properties = properties;
    }

    public void setOnItemClickChildViewListener(OnItemClickChildViewListener onItemClickChildViewListener) {
        this.onItemClickChildViewListener = onItemClickChildViewListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    public List<TUIMessageBean> getMessageList() {
        return messageList;
    }

    /**
     * 更早的一页消息 (旧的在前) 放到最前面
     */
    public void addOlderMessages(List<TUIMessageBean> olderMessages) {
        // The whole page goes in at index 0 with one range notification, e.g. 3 shown plus 20
        // older moves the old items to positions 20 to 22.
        messageList.addAll(0, olderMessages);
        notifyItemRangeInserted(0, olderMessages.size());
    }

    public void addMessage(TUIMessageBean messageBean) {
        messageList.add(messageBean);
        // The new item goes last, at the new size minus one.
        notifyItemInserted(messageList.size() - 1);
    }

    @Override
    public int getItemViewType(int position) {
        // Class checks come first, so notice, call and media beans are never JSON-parsed.
        TUIMessageBean messageBean = messageList.get(position);
        if (messageBean instanceof NoticeMessageBean) {
            return TYPE_NOTICE;
        } else if (messageBean instanceof CallActionMessageBean) {
            return TYPE_CALL_ACTION;
        } else if (messageBean instanceof ImageMessageBean || messageBean instanceof VideoMessageBean) {
            return TYPE_IMAGE;
        }
        JsonObject customData = getCustomData(messageBean);
        // businessID wins when both keys are present; a face row needs customType to equal
        // FaceMessageHolder's face type exactly.
        if (customData != null && customData.has("businessID")) {
            return TYPE_TIPS;
        } else if (customData != null && customData.has("customType")
                && FaceMessageHolder.CUSTOM_TYPE_FACE.equals(customData.get("customType").getAsString())) {
            return TYPE_FACE;
        }
        return TYPE_TEXT;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Tips holders return early, with no properties or listeners attached.
        if (viewType == TYPE_TIPS) {
            return new TipsMessageHolder(inflater.inflate(R.layout.chat_message_tips, parent, false));
        }
        MessageContentHolder holder;
        switch (viewType) {
            case TYPE_IMAGE:
                holder = new ImageMessageHolder(inflater.inflate(R.layout.chat_message_item, parent, false));
                break;
            case TYPE_FACE:
                holder = new FaceMessageHolder(inflater.inflate(R.layout.chat_message_item, parent, false));
                break;
            case TYPE_NOTICE:
                holder = new NoticeMessageHolder(inflater.inflate(R.layout.chat_message_item, parent, false));
                break;
            case TYPE_CALL_ACTION:
                holder = new CallActionMessageHolder(inflater.inflate(R.layout.chat_message_item, parent, false));
                break;
            default:
                holder = new TextMessageHolder(inflater.inflate(R.layout.chat_message_item, parent, false));
                break;
        }
        // Every content holder shares this properties instance and gets the listeners current at
        // creation.
        holder.setProperties(properties);
        holder.setOnItemClickChildViewListener(onItemClickChildViewListener);
        holder.setOnItemLongClickListener(onItemLongClickListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TUIMessageBean messageBean = messageList.get(position);
        // The custom data is parsed again here; it is non-null because the tips type required a
        // JSON object with businessID. Content holders also receive the position.
        if (holder instanceof TipsMessageHolder) {
            ((TipsMessageHolder) holder).layoutViews(messageBean, new Gson().fromJson(getCustomData(messageBean), MessageCustom.class));
        } else {
            ((MessageContentHolder) holder).layoutViews(messageBean, position);
        }
    }

    @Override
    public int getItemCount() {
        return messageList.size();
    }

    // 自定义消息的 JSON 数据；不是自定义消息或不是 JSON 对象时为 null
    private static JsonObject getCustomData(TUIMessageBean messageBean) {
        // Only custom elements are parsed, decoded as UTF-8; a JSON array, a primitive or
        // malformed text yields null, so the row falls back to text.
        V2TIMMessage message = messageBean.getV2TIMMessage();
        if (message.getElemType() != V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM || message.getCustomElem() == null) {
            return null;
        }
        try {
            JsonElement data = JsonParser.parseString(new String(message.getCustomElem().getData(), StandardCharsets.UTF_8));
            return data.isJsonObject() ? data.getAsJsonObject() : null;
        } catch (JsonParseException e) {
            return null;
        }
    }
}
