/*
 * Throttles clients by calling method: each registerActivity call stores an elapsedRealtime
 * timestamp under the client and method, and more than 12 of them within 60 s blocks the whole
 * client for a penalty that grows with its block count. ActivityHistory holds the timestamps,
 * MemoryBlockStore holds blocks and expires them lazily, and blockCounts keeps each client's block
 * tally until clear2. After each registration, resetWindowIfExpired trims history and drops
 * expired blocks at most once per 60 s window.
 */
package unnamed;

import android.os.SystemClock;
import android.util.Pair;

import com.pelvatix.fidoagent.VzFidoAgentLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class RateLimiter {
    // Block duration for a client's first, second and any further penalty
    public static final long[] PENALTY_DURATIONS_MS = new long[]{60000,300000,900000};
    /**
     * Lazily created by getInstance; the constructor is public, so separate instances with their
     * own state can also exist.
     */
    public static RateLimiter instance = null;
    /**
     * Start of the cleanup window in elapsedRealtime ms; -1 puts the first windowEnd at 59999.
     */
    public long windowStart = -1;
    public final HistoryStore history;
    public final BlockStore blockStore;
    /**
     * Client to Integer count of blocks imposed; only clear2 resets it, so penalties keep
     * escalating across windows.
     */
    public final Map blockCounts;

    public interface HistoryStore {
        void recordActivity(String client, String method);
        int countActivities(String client, String method, long duration);
        void prune(int max, long duration);
        void clear();
    }

    public interface BlockStore {
        class BlockEntry {
            public final String client;
            public final long startTime;
            public final long endTime;
            public final String comment;
            public BlockEntry(String client, long startTime, long endTime, String comment) {
                this.client = client;
                this.startTime = startTime;
                this.endTime = endTime;
                this.comment = comment;
            }
        }
        BlockEntry getBlock(String client);
        boolean addBlock(String client, long duration, String reason);
        Collection getBlocks();
        void clear();
    }

    public static class ActivityHistory implements HistoryStore {
        /**
         * Client to a map of method to a queue of elapsedRealtime timestamps, appended in call
         * order, so each queue runs oldest first.
         */
        public final Map activityMap = new ConcurrentHashMap();

        public ActivityHistory() {
        }

        @Override
        public synchronized void recordActivity(String client, String method) {
            getOrCreateQueue(client, method, true).add(SystemClock.elapsedRealtime());
        }

        @Override
        public synchronized int countActivities(String client, String method, long duration) {
            int result = 0;
            long threshold = 0;

            Object queue = getOrCreateQueue(client, method, false);
            // Looks up without creating, so counting an unknown pair adds no empty entries.
            if (queue == null) return 0;
            // Timestamps at exactly the threshold still count. Example: duration 60000 at now
            // 100000 counts entries from 40000 up; older entries not yet pruned are skipped.
            threshold = SystemClock.elapsedRealtime() - duration;
            Iterator iter = ((Collection) queue).iterator();
            while(iter.hasNext()) {
                Long l = (Long) iter.next();
                if (l != null && l >= threshold) {
                    result++;
                }
            }
            return result;
        }

        @Override
        public synchronized void prune(int max, long duration) {
            // Gathers every client and method pair first, then trims each; queues emptied by
            // trimming stay in the map.
            List clientMethodPairs = new ArrayList();

            Iterator clientIter = activityMap.keySet().iterator();
            while(clientIter.hasNext()) {
                String client = (String) clientIter.next();
                Map clientMap = (Map) activityMap.get(client);
                if (clientMap == null) continue;
                Iterator methodIter = clientMap.keySet().iterator();
                while(methodIter.hasNext()) {
                    String method = (String) methodIter.next();
                    clientMethodPairs.add(new Pair(client, method));
                }
            }
            Iterator pairIter = clientMethodPairs.iterator();
            while(pairIter.hasNext()) {
                Pair clientMethodPair = (Pair) pairIter.next();
                trimQueue((String) clientMethodPair.first, (String) clientMethodPair.second, max, duration);
            }
        }

        @Override
        public synchronized void clear() {
            activityMap.clear();
        }

        /**
         * With create false, a missing client or method yields null and nothing is inserted.
         */
        public final Queue getOrCreateQueue(String client, String method, boolean create) {
            Map methodMap = (Map) activityMap.get(client);
            if (methodMap == null) {
                if (!create) return null;
                methodMap = new ConcurrentHashMap();
                activityMap.put(client, methodMap);
            }
            Queue methodQueue = (Queue) methodMap.get(method);
            if (methodQueue == null) {
                if (!create) return null;
                methodQueue = new ConcurrentLinkedQueue();
                methodMap.put(method, methodQueue);
            }
            return methodQueue;
        }

        // Drops the oldest entries while the queue is over maxCount or they are older than cutoffMs
        public final synchronized void trimQueue(String client, String method, int maxCount, long cutoffMs) {
            Queue methodQueue = (Queue) getOrCreateQueue(client, method, false);
            if (methodQueue == null) return;
            long cutOffAge = SystemClock.elapsedRealtime() - cutoffMs;
            while(true) {
                Long oldestMs = (Long) methodQueue.peek();
                if (oldestMs == null) return;
                // Example with maxCount 24 and 30 fresh entries: six heads are removed. Since the
                // queue runs oldest first, stopping at the first entry that is neither excess nor
                // stale keeps the rest.
                if (methodQueue.size() > maxCount || oldestMs < cutOffAge) {
                    methodQueue.remove();
                } else {
                    return;
                }
            }
        }
    }

    public static class MemoryBlockStore implements BlockStore {
        /**
         * Client to its single BlockEntry, guarded by this store's synchronized methods.
         */
        public final Map blocks;

        public MemoryBlockStore() {
            blocks = new HashMap();
        }

        @Override
        public synchronized BlockEntry getBlock(String client) {
            BlockEntry block = (BlockEntry) blocks.get(client);
            if (block == null) {
                return null;
            }
            long curTime = SystemClock.elapsedRealtime();
            // A block ending exactly now still applies; expired entries are removed on read.
            if (block.endTime < curTime) {
                blocks.remove(client);
                return null;
            }
            return block;
        }

        @Override
        public synchronized boolean addBlock(String client, long duration, String reason) {
            BlockEntry existingBlock = (BlockEntry) blocks.get(client);
            // Any existing entry, even an expired one getBlock has not yet removed, makes this
            // return false without replacing it.
            if (existingBlock != null) {
                return false;
            }
            long curTime = SystemClock.elapsedRealtime();
            blocks.put(client, new BlockEntry(client, curTime, curTime + duration, reason));
            return true;
        }

        @Override
        public synchronized Collection getBlocks() {
            // getBlock removes expired entries, so iterate over a copy of the keys
            Iterator iter = new ArrayList(blocks.keySet()).iterator();
            while(iter.hasNext()) {
                getBlock((String) iter.next());
            }
            return blocks.values();
        }

        @Override
        public synchronized void clear() {
            blocks.clear();
        }
    }

    public RateLimiter() {
        blockCounts = new HashMap();
        history = new ActivityHistory();
        blockStore = new MemoryBlockStore();
    }

    public static synchronized RateLimiter getInstance() {
        if (instance == null) {
            instance = new RateLimiter();
        }

        return instance;
    }

    public synchronized void clear2() {
        blockCounts.clear();
        blockStore.clear();
        history.clear();
        VzFidoAgentLogger.d("VZRateLimiter.clear() - history reset.");
    }

    public final int getBlockCount(String client) {
        Integer existingBlockCount = (Integer) blockCounts.get(client);
        return existingBlockCount == null ? 0 : existingBlockCount;
    }

    public final long getPenaltyDuration(int blockCount) {
        int maxDefinedIndex = PENALTY_DURATIONS_MS.length;
        if (blockCount <= 0) {
            throw new IllegalArgumentException("penaltyCount must be greater than 0");
        }
        // Counts beyond the table reuse its last entry: 1 gives 60000, 3 gives 900000, 5 also
        // gives 900000; 0 or less throws before indexing.
        return PENALTY_DURATIONS_MS[(blockCount > maxDefinedIndex) ? (maxDefinedIndex - 1) : (blockCount - 1)];
    }

    public final void resetWindowIfExpired() {
        // The cap of 24 timestamps per queue is above the threshold of 12, so pruning never hides
        // a burst that should block.
        long windowEnd = windowStart + 60000;
        long now = SystemClock.elapsedRealtime();
        if (now >= windowEnd) {
            history.prune(24, 60000);
            blockStore.getBlocks();
            // The window restarts at this cleanup time, not at windowEnd, so windows drift later.
            windowStart = now;
        }
    }

    public final int incrementBlockCount(String client) {
        // A client's first block yields 1, matching the 1-based input of getPenaltyDuration.
        int newCount = getBlockCount(client) + 1;
        blockCounts.put(client, newCount);
        return newCount;
    }

    public boolean isAllowed(String client) {
        // Since getBlock drops expired entries, a client is allowed again on its first call after
        // endTime.
        BlockStore.BlockEntry block = blockStore.getBlock(client);
        if (block == null) {
            return true;
        }
        VzFidoAgentLogger.d("VzRateLimiter.isAllowed() - client '" + client + "' BLOCKED! (duration:" + (block.endTime - block.startTime) + " remaining: " +
                (block.endTime - SystemClock.elapsedRealtime()) + " comment:'" + block.comment + ")");
        return false;
    }

    public synchronized boolean registerActivity(String client, String method) {
        String blockComment;

        // Recording comes before the block check, so calls made while blocked fill the history and
        // can exceed the limit again right after the block ends.
        history.recordActivity(client, method);
        if (!isAllowed(client)) {
            resetWindowIfExpired();
            return false;
        }
        // Counts only this method's calls, including the one just recorded, while the block covers
        // the client for every method. Example: 12 earlier calls in 60 s plus this one give 13,
        // which blocks.
        int numRequestsInWindow = history.countActivities(client, method, 60000);
        if (numRequestsInWindow > 12) {
            int numTimesBlocked = incrementBlockCount(client);
            long penaltyDurationMs = getPenaltyDuration(numTimesBlocked);
            blockComment = "method:'" + method + "' blockCount:" + numTimesBlocked + " duration(ms):" + penaltyDurationMs;
            // isAllowed just returned null for this client, so any expired entry was removed and
            // the new block is stored.
            blockStore.addBlock(client, penaltyDurationMs, blockComment);
            VzFidoAgentLogger.d("VzRateLimiter.registerActivity() - client '" + client + " BLOCKED! " + blockComment);
            // Cleanup runs after the decision on every path, blocked or allowed.
            resetWindowIfExpired();
            return false;
        } else {
            VzFidoAgentLogger.d("VZRateLimiter.registerActivity() - client '" + client + " ALLOWED! (req count:" + numRequestsInWindow + " for method '" + method);
            resetWindowIfExpired();
            return true;
        }
    }
}
