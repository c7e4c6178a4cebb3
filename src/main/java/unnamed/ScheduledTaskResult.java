/*
 * Describes a task's result by count, times, items, message, source and status. Instances are
 * built through the Builder returned by newBuilder, which is a ScheduledTaskResultImpl.Builder.
 */
package unnamed;

import java.util.List;

public abstract class ScheduledTaskResult {
    public abstract Integer getCount();

    public abstract long getEndTime();

    public abstract List getItems();

    public abstract String getMessage();

    public abstract TaskSource getSource();

    public abstract long getStartTime();

    public abstract TaskStatus getStatus();

    public static Builder newBuilder() {
        return new ScheduledTaskResultImpl.Builder();
    }

    public abstract static class Builder {
        public abstract Builder setCount(Integer count);

        /**
         * Boxes the int into an Integer and forwards it to setCount, returning whatever setCount
         * returns.
         */
        public Builder setCountValue(int count) {
            return setCount(count);
        }

        public abstract Builder setEndTime(long endTime);

        public abstract Builder setItems(List items);

        public abstract Builder setMessage(String message);

        /**
         * Forwards unchanged to setMessage.
         */
        public Builder setMessageValue(String message) {
            return setMessage(message);
        }

        public abstract Builder setSource(TaskSource taskSource);

        public abstract Builder setStartTime(long startTime);

        public abstract Builder setStatus(TaskStatus taskStatus);

        public abstract ScheduledTaskResult build();
    }
}
