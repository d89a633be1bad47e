/*
 * Lists trace text lines in a RecyclerView and gives every occurrence of the search words in each
 * line a background color. The list passed to the constructor is kept and read at bind time. Each
 * bind wraps the line for bidirectional text, then runs highlightMatches with the current
 * highlight text, ignoring case. A long press on a row hands the unwrapped line to the listener,
 * if one is set.
 */
package com.nortetra.anydeskandroid.gui.element;

import android.content.Context;
import android.text.BidiFormatter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nortetra.anydeskandroid.AppUtils;
import com.nortetra.anydeskandroif.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class TraceLineAdapter extends RecyclerView.Adapter<TraceLineAdapter.TraceLineViewHolder>
{
    public TraceLineAdapter(Context context, ArrayList<String> lines) {
        super();

        mLines = lines;
        mHighlightColor = AppUtils.getColor(context, R.color.colorTraceTextHighlight);
    }

    static class TraceLineViewHolder extends RecyclerView.ViewHolder {
        public final ViewGroup layout;
        public final TextView text;

        public TraceLineViewHolder(View v) {
            super(v);

            layout = (ViewGroup) v.findViewById(R.id.trace_line_layout);
            text = (TextView) v.findViewById(R.id.trace_line_text);
        }
    }

    @Override
    public TraceLineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.trace_line, parent, false);
        return new TraceLineViewHolder(v);
    }

    /**
     * Splits the pattern on runs of spaces and colors every non-overlapping match of each word in
     * the view's text, then writes the spanned text back. Example: pattern "Err  io" with
     * ignoreCase on the source "IO error: io" gives the terms "err" and "io", which colors "IO" at
     * 0, "err" at 3 and "io" at 10.
     */
    private static void highlightMatches(TextView sourceView, String pattern, boolean ignoreCase, int backgroundColor) {
        if (sourceView == null) {
            return;
        }

        String sourceString = sourceView.getText().toString();
        if (TextUtils.isEmpty(sourceString)) {
            return;
        }

        SpannableString highlighter = new SpannableString(sourceString);

        // Remove existing background color spans
        BackgroundColorSpan[] spans = highlighter.getSpans(0, highlighter.length(), BackgroundColorSpan.class);
        for (BackgroundColorSpan span : spans) {
            highlighter.removeSpan(span);
        }

        // An empty pattern returns before setText, so the view's text stays as it was.
        if (TextUtils.isEmpty(pattern)) {
            return;
        }

        // Matching runs on the lowercased copies, while the spans are placed on the original
        // string at the indexes found in those copies.
        String sourceStringLower = sourceString;
        String patternLower = pattern;
        if (ignoreCase) {
            sourceStringLower = sourceStringLower.toLowerCase();
            patternLower = patternLower.toLowerCase();
        }

        // The set removes duplicate words so each one is searched only once; a leading space
        // produces an empty first term, which is skipped below.
        Set<String> terms = new HashSet<>(Arrays.asList(patternLower.split(" +")));

        for (String term : terms) {
            if (TextUtils.isEmpty(term)) {
                continue; // we'd have an infinite loop for empty term
            }
            int fromIndex = 0;
            while ((fromIndex = sourceStringLower.indexOf(term, fromIndex)) != -1) {
                highlighter.setSpan(new BackgroundColorSpan(backgroundColor), fromIndex, fromIndex + term.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Jumping past the whole match keeps matches from overlapping: the term "aa" in
                // "aaa" is colored only at index 0.
                fromIndex += term.length();
            }
        }

        sourceView.setText(highlighter);
    }

    @Override
    public void onBindViewHolder(TraceLineViewHolder vh, int pos) {
        final String line = mLines.get(pos);

        // highlightMatches reads the text back from the view, so match positions refer to the
        // wrapped string, including any direction marks that unicodeWrap adds.
        vh.text.setText(BidiFormatter.getInstance().unicodeWrap(line));
        highlightMatches(vh.text, mHighlightText, true, mHighlightColor);

        vh.layout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The listener field is read when the press happens, so setLongClickListener also
                // applies to rows that were bound earlier.
                OnTraceLineLongClickListener listener = mLongClickListener;
                if (listener != null) {
                    listener.onLineLongClick(line);
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return mLines.size();
    }

    public interface OnTraceLineLongClickListener {
        void onLineLongClick(String line);
    }

    public void setLongClickListener(OnTraceLineLongClickListener listener) {
        mLongClickListener = listener;
    }

    /**
     * This does not notify the adapter; the new text only applies to rows as they are next bound.
     */
    public void setHighlightText(String text) {
        mHighlightText = text;
    }

    private final ArrayList<String> mLines;
    private final int mHighlightColor;
    /**
     * A null or empty value means nothing is highlighted.
     */
    private String mHighlightText;
    private OnTraceLineLongClickListener mLongClickListener = null;
}
