/*
 * Binds each RecordCommentsVO to a holder inflated from adapter_comment, with the comment text on
 * one view and the author plus formatted date on the other. The adapter keeps the list it was
 * given, so the owner must call a notify method after changing that list.
 */
package com.fentadex.nutrifi.adapters;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentadex.nutrifi.vo.RecordCommentsVO;
import com.fentadex.pnataraj.R;

import java.util.ArrayList;

/**
 * Comments of a record: the comment, who wrote it and when.
 */
public class CommentsAdapter extends RecyclerView.Adapter<CommentsAdapter.ViewHolder> {

    private final Context context;
    private final ArrayList<RecordCommentsVO> comments;

    public CommentsAdapter(Context context, ArrayList<RecordCommentsVO> comments) {
        this.context = context;
        this.comments = comments;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_comment, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        RecordCommentsVO comment = comments.get(position);
        holder.comment.setText(comment.getRecordComment());
        // With no date, only the author and two spaces remain; otherwise the pattern gives day,
        // short month and year, then a 12-hour time with an AM/PM marker.
        String when = comment.getCommentedDate() == null ? ""
                : DateFormat.format("dd MMM yyyy, hh:mm a", comment.getCommentedDate()).toString();
        // A null author prints as the text "null", because it is joined by string concatenation.
        holder.author.setText(comment.getCommentedBy() + "  " + when);
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView comment;
        final TextView author;

        ViewHolder(View view) {
            super(view);
            comment = view.findViewById(R.id.tv_comment);
            author = view.findViewById(R.id.tv_commented_by);
        }
    }
}
