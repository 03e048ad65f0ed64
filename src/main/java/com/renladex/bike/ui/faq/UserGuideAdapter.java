/*
 * Backs the user-guide list with the catalogs of the first category in each response, showing one
 * title per row. addCategory and clean change the data in place and leave notifyDataSetChanged to
 * the caller, as UserGuideActivity does after each call.
 */
package com.renladex.bike.ui.faq;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renladex.bike.R;
import com.renladex.bike.api.volleyresponse.ArticlesCategoryResponse;
import com.bratarel.loginlib.util.ListUtil;

import java.util.List;

public class UserGuideAdapter extends BaseAdapter {
    private List<ArticlesCategoryResponse.CategoryInfo> categoryList;
    private Context context;

    public UserGuideAdapter(Context ctx) {
        this.context = ctx;
    }

    /**
     * The first non-empty call adopts the first element's catalogs list itself, not a copy, so
     * later clean and addAll calls act on that list. Input that ListUtil reports as empty leaves
     * the data unchanged.
     */
    public void addCategory(List<ArticlesCategoryResponse.CategoryInfo> list) {
        if (!ListUtil.isEmpty(list)) {
            if (categoryList == null) {
                categoryList = list.get(0).catalogs;
            } else {
                categoryList.addAll(list.get(0).catalogs);
            }
        }

    }

    /**
     * Keeps the list object, so the next addCategory appends to it instead of adopting a new one.
     */
    public void clean() {
        if (categoryList != null) {
            categoryList.clear();
        }
    }

    @Override
    public int getCount() {
        return categoryList == null ? 0 : categoryList.size();
    }

    @Override
    public Object getItem(int position) {
        return categoryList == null ? null : categoryList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returning the position lets callers cast the id back to int and index this list
        // directly.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_common_problem, parent, false);
            holder.top = (TextView)convertView.findViewById(R.id.text_top);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        // getView is called only for positions below getCount, so the list is non-null here.
        ArticlesCategoryResponse.CategoryInfo item = categoryList.get(position);
        holder.top.setText(item.title);
        return convertView;
    }

    private class ViewHolder{
        public TextView top;
    }
}
