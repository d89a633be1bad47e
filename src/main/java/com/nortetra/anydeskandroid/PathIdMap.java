package com.nortetra.anydeskandroid;

import java.util.HashMap;

/**
 * Gives every path a stable id: the same path always gets the same id until clear().
 */
public class PathIdMap {
    private final HashMap<String, Long> ids = new HashMap<>();
    private long nextId = 0;

    /**
     * Returns -1 for a null path, which callers skip.
     */
    public synchronized long getId(String path) {
        if (path == null) {
            return -1;
        }
        Long id = ids.get(path);
        if (id == null) {
            id = nextId++;
            ids.put(path, id);
        }
        return id;
    }

    public synchronized void clear() {
        ids.clear();
        nextId = 0;
    }
}
