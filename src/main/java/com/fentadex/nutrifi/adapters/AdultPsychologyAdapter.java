package com.fentadex.nutrifi.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentadex.nutrifi.webservices.ChildActivity;
import com.fentadex.pnataraj.R;

/**
 * Cells of the adult psychology topics. A tap opens the topic's self-assessment in ChildActivity,
 * whose adult lists follow the child ones: topic i is position i + 4.
 */
public class AdultPsychologyAdapter extends RecyclerView.Adapter<AdultPsychologyAdapter.ViewHolder> {

    /** Position in ChildActivity of the first adult list. */
    private static final int FIRST_ADULT_LIST = 4;
    private final Context context;
    private final String[] topics;

    public AdultPsychologyAdapter(Context context, String[] topics) {
        this.context = context;
        this.topics = topics;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_psychology_topic, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.topic.setText(topics[position]);
        holder.topic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The context is the application's, so the screen starts in a new task.
                context.startActivity(new Intent(context, ChildActivity.class)
                        .putExtra("position", holder.getAdapterPosition() + FIRST_ADULT_LIST)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });
    }

    @Override
    public int getItemCount() {
        return topics.length;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView topic;

        ViewHolder(View view) {
            super(view);
            topic = view.findViewById(R.id.tv_topic);
        }
    }
}
