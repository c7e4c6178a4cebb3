/*
 * Reads a float level, tests it against a threshold, and resets.
 */
package unnamed;

public interface LevelMonitor {
    boolean isWithinThreshold(float levelThreshold);

    float getLevel();

    void reset();
}
