/*
 * Feeds ReflowArticleDTO items into a RecyclerView, one ReflowArticleCellView per row. setArticles
 * replaces the adapter's own list and rebinds every row, and onBindViewHolder hands each
 * position's DTO to the recycled cell.
 */
package com.ralvavan.dp.reader.reflownextgen;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.reflownextgen.dto.ReflowArticleDTO;

import es.rba.historianationalgeographic.android.R;

import java.util.ArrayList;
import java.util.List;

public class ReflowArticleAdapter extends RecyclerView.Adapter<ReflowArticleAdapter.ArticleViewHolder> {

    private Context context;
    /**
     * Owned by the adapter: setArticles copies into it, so later changes to the caller's list are
     * not seen.
     */
    private List<ReflowArticleDTO> articles;

    public ReflowArticleAdapter(Context context) {
        this.context = context;
        articles = new ArrayList<>();
    }

    @Override
    public ArticleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //Inflate cell view and set up view holder
        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout's root must be a ReflowArticleCellView, or this cast throws
        // ClassCastException.
        ReflowArticleCellView view = (ReflowArticleCellView) inflater.inflate(R.layout.afdpreader_reflow_nextgen_article_cellview, parent, false);
        return new ArticleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ArticleViewHolder holder, int position) {
        ((ReflowArticleCellView) holder.itemView).setArticle(articles.get(position));
    }

    @Override
    public int getItemCount() {
        return articles.size();
    }

    public void setArticles(List<ReflowArticleDTO> articles) {
        this.articles.clear();
        this.articles.addAll(articles);
        // A null argument fails in addAll after the list has already been cleared.
        notifyDataSetChanged();
    }

    public static class ArticleViewHolder extends RecyclerView.ViewHolder {

        public ArticleViewHolder(View itemView) {
            super(itemView);
        }
    }

}
