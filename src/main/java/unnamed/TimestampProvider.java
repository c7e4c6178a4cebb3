/*
 * Supplies a time value in milliseconds through its single method.
 */
package unnamed;

public interface TimestampProvider {

    long getTimeMillis();
}
