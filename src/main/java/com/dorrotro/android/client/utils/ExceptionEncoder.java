/*
 * Builds a JSON extension that describes a Throwable and attaches it to the "exts" array of a JSON
 * result object. createExceptionExtension walks the cause chain and serializes an
 * ExceptionDescriptor into an Extension with id "dorrotro.exception". addExceptionExtension adds
 * that extension only when no entry with the same id is already present.
 */
package com.dorrotro.android.client.utils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.dorrotro.android.client.asm.api.uaf.json.Extension;

public class ExceptionEncoder {

  public static class ExceptionDescriptor {
    public ExceptionDescriptor(String exc, String desc) {
    }
  }

  public static class ExceptionCause {
    public ExceptionCause(String desc) {
    }
  }

  public static Extension createExceptionExtension(Throwable th) {
    ExceptionDescriptor eds = new ExceptionDescriptor(th.getClass().getName(), th.getMessage());

    String desc = th.getMessage();

    new ExceptionCause(desc);

    th = th.getCause();

    // Limit the nesting.
    int maxNesting = 10;

    // Visits at most 10 causes below the top-level throwable. With a chain of 12 causes, th still
    // holds the 11th cause after the loop, and the "...." marker below is reached.
    while (th != null && maxNesting-- > 0) {
      desc = th.getMessage();
      new ExceptionCause(desc);

      th = th.getCause();
    }

    if (th != null) {
      desc = "....";
      new ExceptionCause(desc);
    }

    desc = new Gson().toJson(eds, ExceptionDescriptor.class);
    return new Extension("dorrotro.exception", desc, false);
  }

  public static JsonObject addExceptionExtension(JsonObject result, Throwable th) {
    if (result == null) {
      result = new JsonObject();
    }

    // getAsJsonArray returns null when "exts" is absent. In that case a new array is built and
    // there is nothing to remove.
    JsonArray exts = result.getAsJsonArray("exts");

    if (exts == null) {
      exts = new JsonArray();
    } else {
      // Only one exception extension is kept; the array is re-added below with the new one.
      for (JsonElement ext : exts) {
        Extension extension = new Gson().fromJson(ext, Extension.class);
        // Each entry is parsed back into an Extension so that its id can be compared, and the
        // first match returns the object unchanged.
        if (extension.id.equals("dorrotro.exception")) {
          // The exception extension already exists.
          return result;
        }
      }
      // The old array is removed so that the same array can be added back under "exts" after the
      // new entry is appended.
      result.remove("exts");

    }

    Extension extension = createExceptionExtension(th);
    JsonElement exception = new Gson().toJsonTree(extension, Extension.class);

    exts.add(exception);

    result.add("exts", exts);

    return result;
  }
}
