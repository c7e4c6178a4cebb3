/*
 * Maps each JsonWrapper.Key whose name occurs in the tag string to the text that follows the name
 * and a colon, up to the next semicolon; for a key named K, "K:abc;Q:1" gives "abc". A name
 * without a following colon is logged and skipped, and getValue returns null for absent keys.
 */
package com.dorrotro.android.client.utils;

import java.util.HashMap;

public class Tag {

  public final HashMap the_tag_map;

  public Tag(String tag) {
    this.the_tag_map = new HashMap();
    if (tag != null) {
      for(JsonWrapper.Key key : JsonWrapper.Key.values()) {
        if(tag.contains(key.name())){
          try {
            this.the_tag_map.put(key, tag.split(key.name() + ":")[1].split(";")[0]);
          } catch (IndexOutOfBoundsException e) {
            Logger.e("Tag", "Tag parsing error: Unable to parse view tag.", e);
          }
        }
      }
    }
  }

  public String getValue(JsonWrapper.Key key) {
    return (String) this.the_tag_map.get(key);
  }
}
