/*
 * Adapter for the message list. Each row is inflated from item_message, and its holder binds views
 * through ButterKnife once, in its constructor. On each bind the holder sets the title, the
 * content parsed as HTML and the formatted scheduled time. Unread items get an icon after the
 * title unless the adapter-wide allReaded flag is set.
 */
package com.renladex.bike.ui.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.R;
import com.renladex.bike.model.response.Message;
import com.renladex.bike.spannable.BaseLineImageSpan;
import com.renladex.bike.ui.adapter.BaseRecyclerViewAdapter;
import com.renladex.bike.util.TimeUtil;

public class MessageAdapter extends BaseRecyclerViewAdapter<Message.Item, MessageAdapter.ViewHolder> {

    /**
     * When true, every row hides the unread icon whatever the item's isRead says. The setter only
     * stores the flag, so rows already shown keep their icon until they are bound again.
     */
    private boolean allReaded = false;
    public MessageAdapter(Context context) {
        super(context);
    }

    public void setAllReaded(boolean allReaded) {
        this.allReaded = allReaded;
    }

    @Override
    public void onBindViewHolderImp(MessageAdapter.ViewHolder holder, int position) {
        // The flag is read at bind time and is not stored in the holder.
        holder.bindData(getItem(position), allReaded);
    }

    @Override
    public MessageAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_message, parent, false));
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_time)
        TextView tvTime;

        @BindView(R.id.tv_title)
        TextView tvTitle;

        @BindView(R.id.tv_body)
        TextView tvContent;

        public ViewHolder(View itemView) {
            super(itemView);

            // Binding here, not in bindData, keeps view lookups to one per holder.
            ButterKnife.bind(this, itemView);
        }

        /**
         * title is trimmed with no null check, so a null title throws a NullPointerException.
         */
        public void bindData(Message.Item data, boolean isClearRed) {
            //设置标题
            tvTitle.setText(data.title.trim());

            //设置内容
            tvContent.setText(Html.fromHtml(data.content));

            //设置日期
            tvTime.setText(TimeUtil.getFormattedTime(data.scheduledAt, "yyyy-MM-dd HH:mm:ss"));

            // The trimmed title is built again as a spannable so an image can be added, and the
            // setText at the end replaces the plain title set above.
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(data.title.trim());
            if (!data.isRead&&!isClearRed) {
                // Two spaces are added, but the span covers only the last character; the first
                // space separates the text from the icon. For the title "Hi", the text becomes "Hi
                // " of length 4 and the image replaces the character at index 3.
                spannableStringBuilder.append("  ");
                spannableStringBuilder.setSpan(new BaseLineImageSpan(itemView.getContext(), R.drawable.message_new_icon), spannableStringBuilder.length() - 1, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            tvTitle.setText(spannableStringBuilder);
        }
    }
}
