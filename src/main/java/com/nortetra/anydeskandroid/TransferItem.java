/*
 * Holds one immutable snapshot of a file or folder transfer and derives display values from its
 * state, a TaskState code compared through getCode(). One error test picks between the success and
 * error colors for both the background and the indicator. getProgress forces a full bar for
 * cancelled and failed tasks, so the whole bar shows in error colors.
 */
package com.nortetra.anydeskandroid;

import android.content.Context;

import app.modes.TaskState;
import com.nortetra.anydeskandroif.R;

public class TransferItem {
    public final int id;
    public final int state;
    public final int type;
    public final long size;

    /**
     * Relative progress indicating the current transfer status of the file or folder.
     */
    private final float progress;
    public final long bytesDone;
    public final int fileCount;
    public final int errorCount;
    public final int errorCode;

    public final String sourcePath;
    public final String targetPath;
    public final String displayName;

    /**
     * The name argument is stored as displayName; no argument is checked, so null paths or names
     * pass through unchanged.
     */
    public TransferItem(int id, int state, int type, long size, long bytesDone, int fileCount,
            int errorCount, int errorCode, float progress, String sourcePath, String targetPath,
            String name) {
        this.id = id;
        this.state = state;
        this.type = type;
        this.size = size;
        this.bytesDone = bytesDone;
        this.fileCount = fileCount;
        this.errorCount = errorCount;
        this.errorCode = errorCode;
        this.progress = progress;
        this.sourcePath = sourcePath;
        this.targetPath = targetPath;
        this.displayName = name;
    }

    public float getProgress() {
        // For example, a failed task stopped at progress 0.3 reports 1, which draws a full bar
        // that isErrorState colors as an error.
        if (state == TaskState.cancelled.getCode() || state == TaskState.failed.getCode()) {
            return 1;
        }
        return progress;
    }

    private boolean isErrorState() {
        // A finished task counts as an error when errorCode is nonzero; only finished with
        // errorCode 0 gets the success colors.
        return (state == TaskState.finished.getCode() && errorCode != 0)
                || state == TaskState.cancelled.getCode()
                || state == TaskState.failed.getCode();
    }

    public int getBackgroundColor(Context context) {
        return AndroidUtils.getColor(context, isErrorState()
                ? R.color.colorFileManagerBackgroundProgressErrorIndicator
                : R.color.colorFileManagerBackgroundProgressSuccessIndicator);
    }

    public int getIndicatorColor(Context context) {
        return AndroidUtils.getColor(context, isErrorState()
                ? R.color.colorFileManagerProgressErrorIndicator
                : R.color.colorFileManagerProgressSuccessIndicator);
    }

    public boolean isPending() {
        return state == TaskState.starting.getCode() || state == TaskState.preparing.getCode()
                || state == TaskState.conflict.getCode();
    }

    /**
     * A state in neither this group nor isPending's group counts as neither pending nor done.
     */
    public boolean isDone() {
        return state == TaskState.finished.getCode() || state == TaskState.cancelled.getCode()
                || state == TaskState.failed.getCode();
    }
}
