/*
 * Backs a list where each row shows an article title and expands to show that article's HTML
 * content as plain text. Callers fill the list with setArticle and store content per article id
 * with setContent, checking existContent first if they want to avoid a second store.
 * openOrCloseItem tracks which row is open and redraws the list. getView then shows the body and a
 * down arrow only for that row, with the cached content rendered.
 */
package com.renladex.bike.ui.faq;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renladex.bike.R;
import com.renladex.bike.api.volleyresponse.ArticlesCategoryResponse;

import java.util.List;

public class UserGuideDetailsAdapter extends BaseAdapter {

    /**
     * Content cache keyed by article id, read in getView for the open row; a missing entry renders
     * an empty body.
     */
    private SparseArray<String> mapContent = new SparseArray<>();
    /**
     * Holds the open row's position, or CLOSE_ALL_ITEM when none is open, so at most one row is
     * expanded at a time.
     */
    private long mCurrentIndex = CLOSE_ALL_ITEM;

    private static final int CLOSE_ALL_ITEM = -1;

    private List<ArticlesCategoryResponse.ArticleInfo>  articles;
    private Context                                     context;
    public UserGuideDetailsAdapter(Context context) {
        this.context = context;
    }

    /**
     * The first non-null list is kept as the same object, and later calls copy into it. clean()
     * therefore empties that first list too, and a null argument after the first call changes
     * nothing.
     */
    public void setArticle(List<ArticlesCategoryResponse.ArticleInfo> articles) {
        if (this.articles == null) {
            this.articles = articles;
        }else if (articles != null) {
            this.articles.clear();
            this.articles.addAll(articles);
        }
    }

    public void clean() {
        if (articles != null) {
            articles.clear();
        }
    }

    /**
     * Toggles the row: passing the open position closes it, and any other position opens that row
     * and closes the previous one. For example, calling 2, then 2, leaves no row open.
     */
    public void openOrCloseItem(long index) {
        if (index == mCurrentIndex) {
            mCurrentIndex = CLOSE_ALL_ITEM;
        }else {
            mCurrentIndex = index;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return articles == null ? 0 : articles.size();
    }

    @Override
    public Object getItem(int position) {
        return articles == null ? null : articles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VH vh;
        // Recycled rows reuse the holder stored in the view tag, so the views are looked up once
        // per inflated row.
        if (convertView == null) {
            vh = new VH();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_common_problem_article, parent, false);
            vh.top = (TextView) convertView.findViewById(R.id.text_top);
            vh.bottom = (TextView) convertView.findViewById(R.id.text_bottom);
            convertView.setTag(vh);
        }else {
            vh = (VH) convertView.getTag();
        }
        ArticlesCategoryResponse.ArticleInfo article = articles.get(position);
        if (mCurrentIndex == position) {
            vh.bottom.setVisibility(View.VISIBLE);
            // Html.fromHtml turns block tags into newlines, so the plain text often ends in line
            // breaks.
            String source = mapContent.get(article.id);
            Spanned spanned = null;
            if (source != null) {
                spanned = Html.fromHtml(source);
            }
            String text = "";
            if (spanned != null) {
                text = spanned.toString();
            }
            if (!TextUtils.isEmpty(text)) {
                // Trims one trailing newline per pass until none is left, so the body has no blank
                // lines at its end.
                while (text.endsWith("\n")) {
                    int lastIndex = text.lastIndexOf("\n");
                    if (lastIndex >= 0) {
                        text = text.substring(0, lastIndex);
                    }
                }
            }
            vh.bottom.setText(text);
            vh.top.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.light_arrow_down, 0);
        }else {
            vh.bottom.setVisibility(View.GONE);
            vh.top.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.light_arrow, 0);
        }
        vh.top.setText(article.title);
        return convertView;
    }

    public boolean existContent(int articleId) {
        return mapContent.get(articleId) != null;
    }
    public void setContent(int articleId, String content) {
        mapContent.put(articleId, content);
    }

    private class VH {
        public TextView top;
        public TextView bottom;
        @Deprecated
        public ImageView arrow;     //这个箭头没必要放在convertView中，可以独立出去。
    }
}
