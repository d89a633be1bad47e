/*
 * Splits a slash-separated path into breadcrumb entries, one for the prefix before each slash plus
 * the whole path, and shows the last segment of each entry as a clickable row. setPath rebuilds
 * the caller's list in place without notifying the adapter. getParentPath reads the entry before
 * the last one, and a click sends that row's full prefix to the optional TextListener.
 */
package com.nortetra.anydeskandroid.gui.element;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.text.BidiFormatter;
import androidx.recyclerview.widget.RecyclerView;

import com.nortetra.anydeskandroid.TextListener;
import com.nortetra.anydeskandroif.R;

import java.util.ArrayList;

public class PathAdapter extends RecyclerView.Adapter<PathAdapter.PathViewHolder>
{
    @NonNull
    private final ArrayList<String> paths;

    @Nullable
    private TextListener listener = null;

    public PathAdapter(@NonNull final ArrayList<String> paths)
    {
        this.paths = paths;
    }

    public void setPath(@Nullable final String path)
    {
        if (paths == null)
            return;

        paths.clear();

        if (TextUtils.isEmpty(path))
            return;

        // Collapses repeated slashes, e.g. "/home//user" becomes "/home/user".
        final String cleanedPath = path.replaceAll("(/)\\1+","$1");

        // Each slash closes one prefix: "/home/user" adds "" then "/home", and the full path is
        // added below. The empty first entry stands for the root.
        int index = cleanedPath.indexOf("/");
        while (index >= 0)
        {
            paths.add(cleanedPath.substring(0, index));
            index = cleanedPath.indexOf("/", index + 1);
        }

        // Checks the raw path. For "/home/" the loop has already added "" and "/home", so the
        // string with the trailing slash is not added.
        if (!path.endsWith("/"))
            paths.add(cleanedPath);
    }

    @Nullable
    public String getParentPath()
    {
        if (paths == null)
            return null;

        // Zero or one entry gives "/". For the entries "", "/home" and "/home/user", the parent is
        // "/home".
        if (paths.size() <= 1)
            return "/";

        return paths.get(paths.size() - 2);
    }

    static class PathViewHolder extends RecyclerView.ViewHolder
    {
        @NonNull
        public final TextView breadcrumb;

        @NonNull
        public final TextView text;

        public PathViewHolder(@NonNull final View view)
        {
            super(view);

            breadcrumb = view.findViewById(R.id.filemanager_dirpath_item_breadcrumb);
            text = view.findViewById(R.id.filemanager_dirpath_item_text);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final PathViewHolder holder, final int position)
    {
        // The first row hides its breadcrumb view, unless the list is the single empty entry that
        // "/" produces.
        final boolean isRoot = position == 0 && (paths.size() != 1 || !paths.get(0).isEmpty());
        final String path = paths.get(position);

        holder.breadcrumb.setVisibility(isRoot ? View.GONE : View.VISIBLE);
        // Shows only the text after the last slash, so the root entry shows empty text.
        // BidiFormatter wraps it so that right-to-left names do not reorder the text around them.
        final String filename = path.substring(path.lastIndexOf("/") + 1);
        holder.text.setText(BidiFormatter.getInstance().unicodeWrap(filename));

        holder.text.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View view)
            {
                if (null != listener) listener.onText(path);
            }
        });
    }

    @NonNull
    @Override
    public PathViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType)
    {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.filemanager_dirpath_item, parent, false);
        return new PathViewHolder(view);
    }

    public void clearListener()
    {
        listener = null;
    }

    public void setListener(@Nullable final TextListener listener)
    {
        this.listener = listener;
    }

    @Override
    public int getItemCount()
    {
        return paths.size();
    }
}
