/*
 * Follows the app's trace file and buffers its lines in memory for a viewer. start builds a
 * FileObserver for modify events and tells the listener to clear. resume begins watching and reads
 * at once, pause stops watching, and clear drops the reader, observer and listener. Each modify
 * event appends the newly read lines and notifies the listener, and getLinesSince lets the viewer
 * fetch only lines it has not shown yet. Every method is synchronized on the watcher.
 */
package com.nortetra.anydeskandroid;

import android.content.Context;
import android.os.Build;
import android.os.FileObserver;

import androidx.core.util.Pair;

import com.nortetra.jni.JniAdExt;
import com.nortetra.jnilib.Logging;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;

public class TraceFileWatcher {
	private FileObserver fileObserver;
	private File traceFile;
	private BufferedReader reader;
	private TraceListener listener;

	private final Logging logger = new Logging("TraceWatcher");
	private final ArrayList<String> lines = new ArrayList<>();
	/**
	 * Counts consecutive reads that found nothing ready; once it reaches 10, the next read reopens
	 * the file.
	 */
	private int idleCount = 0;

	private synchronized void readNewLines() {
		// No observer means start found no trace path or clear has run, so nothing is read.
		if (fileObserver == null) {
			return;
		}
		try {
			// Reopening starts again from the first line and discards the buffer, so the buffer is
			// rebuilt from the start of the file.
			if (reader == null || idleCount == 10) {
				closeReader();
				reader = new BufferedReader(new FileReader(traceFile));
				lines.clear();
				idleCount = 0;
			}

			if (reader.ready()) {
				idleCount = 0;
			} else {
				idleCount++;
			}

			boolean changed = false;
			String line;
			while ((line = reader.readLine()) != null) {
				changed = true;
				lines.add(line);
			}
			// Notifies only when at least one line was added, and always with clear set to false.
			if (changed) {
				notifyListener(false);
			}
		} catch (Throwable e) {
		}
	}

	private synchronized void closeReader() {
		try {
			if (reader != null) {
				reader.close();
			}
		} catch (Throwable t) {
			logger.e("Failed to close FileReader", t);
		}
	}

	public synchronized Pair<ArrayList<String>, Boolean> getLinesSince(int offset) {
		ArrayList<String> deltaLines = new ArrayList<>();
		if (lines.size() == offset) {
			return new Pair<>(deltaLines, null);
		}
		if (lines.size() > offset) {
			deltaLines.addAll(lines.subList(offset, lines.size()));
			return new Pair<>(deltaLines, false);
		}
		// An offset past the end means the buffer was rebuilt, so the whole buffered list itself
		// is returned with true.
		return new Pair<>(lines, true);
	}

	public synchronized void start(Context context, TraceListener listener) {
		MainApplication.fromContext(context);
		String traceFileName = JniAdExt.getTraceFilePath();
		if (traceFileName != null) {
			traceFile = new File(traceFileName);
			// The File constructor of FileObserver needs Android Q; older releases take the path
			// string.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				fileObserver = new FileObserver(traceFile, FileObserver.MODIFY) {
					@Override
					public void onEvent(int event, String path) {
						if (event == MODIFY) {
							readNewLines();
						}
					}
				};
			} else {
				fileObserver = new FileObserver(traceFileName, FileObserver.MODIFY) {
					@Override
					public void onEvent(int event, String path) {
						if (event == MODIFY) {
							readNewLines();
						}
					}
				};
			}
		}
		this.listener = listener;
        // Runs even without a trace file, so the listener always clears on start.
        notifyListener(true);
	}

	public synchronized void clear() {
		closeReader();
		listener = null;
		traceFile = null;
		reader = null;
		fileObserver = null;
	}

	public synchronized void resume() {
		if (fileObserver != null) {
			fileObserver.startWatching();
		}
		readNewLines();
	}

	public synchronized void pause() {
		if (fileObserver != null) {
			fileObserver.stopWatching();
		}
	}

	public synchronized void notifyListener(boolean clear) {
		if (listener != null) {
			listener.onTraceChanged(clear);
		}
	}

	public interface TraceListener {
		void onTraceChanged(boolean clear);
	}
}
