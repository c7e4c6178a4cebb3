/*
 * Mutable pair of a name and a timestamp, which stays zero until setTimestamp.
 */
package unnamed;

public class NamedTimestamp {
   public String name;
   public long timestamp;

   public NamedTimestamp(String name) {
      this.name = name;
   }

   public long getTimestamp() {
      return this.timestamp;
   }

   public String getName() {
      return this.name;
   }

   public void setTimestamp(long timestamp) {
      this.timestamp = timestamp;
   }
}
