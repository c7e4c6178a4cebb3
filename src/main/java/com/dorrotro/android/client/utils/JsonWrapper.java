/*
 * Wraps a Gson element and lets callers find nested "levels", merge one JSON object into another,
 * and look up entries by container and item name. A level is a JSON object stored under the
 * "views" key of its enclosing object, keyed by its name. getLevel builds the wrappers for these
 * levels with parent links back up the tree. searchUp climbs those links, and searchDown walks a
 * path of level names from the current node. mergeJsonObjectsRecursively changes the wrapped
 * object in place.
 */
package com.dorrotro.android.client.utils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

public class JsonWrapper {

    public final JsonElement element;
    /**
     * Set only when a wrapper is created by getLevel. It is null for wrappers built by the
     * one-argument constructor, which includes those built during merging, so searchUp cannot
     * climb beyond them.
     */
    public final JsonWrapper parent;

    public enum Key {
        level,
        styles,
        strings,
        images,
        views
    }

    public JsonWrapper(JsonElement element) {
        this(element, null);
    }

    public JsonWrapper(JsonElement element, JsonWrapper parent) {
        this.element = element;
        this.parent = parent;
    }

    /**
     * Returns ui json for given level
     */
    public JsonWrapper getLevel(String level) {
        if (level == null) return null;
        if (!element.isJsonObject()) return null;

        // Levels nest through "views" objects, and the search is depth-first in key order. For
        // example, in {"views":{"a":{"views":{"b":{}}}}}, getLevel("b") first wraps "a", then
        // recurses into it and returns "b".
        JsonElement levels = element.getAsJsonObject().get(Key.views.name());
        if (levels == null || !levels.isJsonObject()) return null;
        JsonObject levelsObject = levels.getAsJsonObject();
        for (String key: levelsObject.keySet()) {
             JsonElement x = levelsObject.get(key);
             if (!x.isJsonObject()) continue;
             // Passing this as the parent chains the wrappers. In the example, the wrapper for "b"
             // has "a" as its parent, and "a" has the root as its parent.
             JsonWrapper l = new JsonWrapper(x, this);
             if (key.equals(level)) return l;
             if ((l = l.getLevel(level)) != null) return l;
        }

        return null;
    }

    /**
     * Method that will merge together two JSON objects.
     * JSON node that is given as argument will overwrite this node in place.
     */
    public void mergeJsonObjectsRecursively(JsonWrapper json) {

        // A non-object argument leaves this node unchanged.
        if (!json.element.isJsonObject()) return;

        JsonWrapper o1 = null;
        JsonWrapper o2;
        JsonElement r;

        for (String key : json.element.getAsJsonObject().keySet()) {

            o2 = json.element.isJsonObject() && ((r=json.element.getAsJsonObject().get(key)) != null) ?
                    new JsonWrapper(r) : null;

            if (o2.element.isJsonObject()) {
                o1 = this.element.isJsonObject() && ((r=this.element.getAsJsonObject().get(key)) != null) ?
                        new JsonWrapper(r) : null;

                // When both sides hold objects under the key, the recursion edits this node's own
                // child in place. Re-adding it under the same key keeps the same child.
                if (o1 != null && o1.element.isJsonObject()) {
                    o1.mergeJsonObjectsRecursively(o2);

                    if (this.element.isJsonObject()) {
                        this.element.getAsJsonObject().add(key, o1.element);
                    }
                } else if (this.element.isJsonObject()) {
                    // In every other case the argument's value replaces or adds the entry, so for
                    // scalars and arrays the argument wins.
                    this.element.getAsJsonObject().add(key, o2.element);
                }
            } else {
                if (this.element.isJsonObject()) {
                    this.element.getAsJsonObject().add(key, o2.element);
                }
            }
        }

    }

    /**
     * Search hierarchical json from top to bottom
     */
    public JsonElement searchDown(List<String> path, String container, String item) {
        if ( path == null ) return null;

        JsonElement que;
        JsonElement res = null;
        JsonWrapper level;

        // The match at this node is the default. A match found deeper along the path replaces it.
        if (this.element.isJsonObject() &&
                ((que = this.element.getAsJsonObject().get(container)) != null) &&
                ( que.isJsonObject() )) {
            res = que.getAsJsonObject().get(item);
        }

        if (!path.isEmpty()) {
            // If any name in the path is not found, the whole search returns null, even when this
            // node had a match.
            if ((level=getLevel(path.get(0))) == null) return null;

            if ((que=level.searchDown(path.subList(1, path.size()), container, item)) != null) {
                res = que;
            }
        }

        return res;
    }

    /**
     * Search hierarchical json from bottom to top
     */
    public JsonElement searchUp(String container, String item) {
        if ( item == null ) return null;

        JsonElement que;
        JsonElement res = null;

        if (this.element.isJsonObject() &&
                ((que = this.element.getAsJsonObject().get(container)) != null) &&
                ( que.isJsonObject() )) {
            res = que.getAsJsonObject().get(item);
        }

        // The nearest node's entry wins, and ancestors are checked only while nothing has been
        // found.
        if (res == null && this.parent != null) {
            res = this.parent.searchUp(container, item);
        }

        return res;
    }
}
