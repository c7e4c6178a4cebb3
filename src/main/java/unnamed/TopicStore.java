/*
 * Keeps a process-wide store of pending topic operations backed by shared preferences. getInstance
 * reuses the instance through a weak reference; when that reference has been cleared, it builds a
 * new store and loads its queue before publishing it. peekTopic and removeTopic then work on that
 * queue, converting between topics and their serialized strings.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;

public final class TopicStore {
   public static WeakReference instance;
   public final SharedPreferences prefs;
   public final Executor executor;
   public PersistentQueue queue;

   public TopicStore(SharedPreferences prefs, Executor executor) {
      this.executor = executor;
      this.prefs = prefs;
   }

   /**
    * Synchronized on the class, so concurrent callers never build two stores; a later call's
    * executor is ignored while the cached instance is alive.
    */
   public static synchronized TopicStore getInstance(Context context, Executor executor) {
      TopicStore topicStore;
      if(instance != null) {
         topicStore = (TopicStore)instance.get();
      } else {
         topicStore = null;
      }

      if(topicStore == null) {
         SharedPreferences prefs = context.getSharedPreferences("com.google.android.gms.appid", 0);
         topicStore = new TopicStore(prefs, executor);
         topicStore.loadQueue();
         instance = new WeakReference(topicStore);
      }

      return topicStore;
   }

   public synchronized Topic peekTopic() {
      return Topic.parse(this.queue.peek());
   }

   public final synchronized void loadQueue() {
      // The queue is stored under topic_operation_queue with comma-separated entries. It must be
      // loaded before peekTopic or removeTopic use it.
      this.queue = PersistentQueue.create(this.prefs, "topic_operation_queue", ",", this.executor);
   }

   public synchronized boolean removeTopic(Topic topic) {
      return this.queue.remove(topic.serialize());
   }
}
