/*
 * Collects listener callbacks into three sinks: errors and warnings as type and message pairs,
 * list results as ResultEntry records. Each callback appends, so repeated calls accumulate, and
 * the getters return the sinks themselves. The listener key is only stored and returned, and it is
 * null until setListener.
 */
package unnamed;

import android.util.Pair;

import com.dorrotro.android.client.appsdk.ResultType;

import java.util.List;

public class ResultCollector extends ResultBase implements ResultListener {
   public final ResultSink listResults = new ResultSink();
   public final ResultSink errorResults = new ResultSink();
   public final ResultSink warningResults = new ResultSink();
   public RequestKey listener = null;

   @Override
   public void onError(ResultType type, String message) {
      this.errorResults.add(new Pair<>(type, message));
   }

   @Override
   public void onWarning(ResultType type, String message) {
      this.warningResults.add(new Pair<>(type, message));
   }

   @Override
   public void onResult(List items, ResultType type, String message) {
      this.listResults.add(new ResultCollector.ResultEntry(items, type, message));
   }

   public ResultSink getErrors() {
      return this.errorResults;
   }

   public RequestKey getListener() {
      return this.listener;
   }

   public ResultSink getResults() {
      return this.listResults;
   }

   public ResultSink getWarnings() {
      return this.warningResults;
   }

   public void setListener(RequestKey listener) {
      this.listener = listener;
   }

   /**
    * Immutable record of one onResult call, keeping the item list as passed.
    */
   public static class ResultEntry {
      public final List items;
      public final ResultType type;
      public final String message;

      public ResultEntry(List items, ResultType type, String message) {
         this.items = items;
         this.type = type;
         this.message = message;
      }
   }
}
