/*
 * Binds a list of statements to checkboxes and stores each tick at once in the "questions"
 * preferences. The key is the statement's position as text, so the list's order decides which
 * answer belongs to which statement.
 */
package com.fentadex.nutrifi;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.fentadex.pnataraj.R;

import java.util.List;

/**
 * Statements of a self-assessment, each with a tick for "true". A tick is stored at once in the
 * preferences "questions" under the statement's index, where ChildActivity counts them.
 */
public class QuestionAdapter extends RecyclerView.Adapter<QuestionAdapter.ViewHolder> {

    private final Context context;
    private final List<String> statements;
    /**
     * Keys are positions as strings, e.g. "3"; a missing key reads as unchecked.
     */
    private final SharedPreferences answers;

    public QuestionAdapter(Context context, List<String> statements) {
        this.context = context;
        this.statements = statements;
        this.answers = context.getSharedPreferences("questions", Context.MODE_PRIVATE);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_question, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The recycled holder's old listener is removed first; otherwise setChecked below would
        // write this row's state under the position it last showed.
        holder.statement.setOnCheckedChangeListener(null);
        holder.statement.setText(statements.get(position));
        holder.statement.setChecked(answers.getBoolean(String.valueOf(position), false));
        holder.statement.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                // Takes the position at change time rather than a captured one, and commit writes
                // synchronously so a count read right after sees the change.
                answers.edit().putBoolean(String.valueOf(holder.getAdapterPosition()), checked).commit();
            }
        });
    }

    @Override
    public int getItemCount() {
        return statements.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final CheckBox statement;

        ViewHolder(View view) {
            super(view);
            statement = view.findViewById(R.id.cb_statement);
        }
    }
}
