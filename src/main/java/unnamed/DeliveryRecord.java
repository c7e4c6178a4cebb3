/*
 * Immutable value for one delivered message: sender, subscription id, sent, received and expiry
 * times, error, attachment, raw payload and topic. Instances come only from the generated builder.
 * fromString and fromBytes return a builder already holding a topic or a payload, and the caller
 * sets the remaining fields before build.
 */
package unnamed;

public abstract class DeliveryRecord {

    public static DeliveryRecordBuilder builder() {
        return new AutoValue_DeliveryRecord.Builder();
    }

    /**
     * The string becomes the topic, not the payload.
     */
    public static DeliveryRecordBuilder fromString(String topic){
        return builder().setTopic(topic);
    }

    /**
     * The bytes go in as the payload, and the topic is left for the caller to set.
     */
    public static DeliveryRecordBuilder fromBytes(byte[] payloadBuffer){
        return builder().setPayload(payloadBuffer);
    }

    public abstract SenderInfo getSender();

    public abstract Integer getSubscriptionId();

    public abstract long getSentTime();

    public abstract long getReceivedTime();

    public abstract ErrorInfo getErrorCode();

    public abstract AttachmentInfo getAttachment();

    public abstract byte[] getPayload();

    public abstract String getTopic();

    public abstract long getExpiryTime();

    public abstract static class DeliveryRecordBuilder {

        public abstract DeliveryRecordBuilder setSender(SenderInfo client);

        public abstract DeliveryRecordBuilder setSubscriptionId(Integer subscriptionId);

        public abstract DeliveryRecordBuilder setSentTime(long sentTime);

        public abstract DeliveryRecordBuilder setReceivedTime(long receivedTime);

        public abstract DeliveryRecordBuilder setErrorCode(ErrorInfo errorCode);

        public abstract DeliveryRecordBuilder setAttachment(AttachmentInfo attachment);

        public abstract DeliveryRecordBuilder setPayload(byte[] payload);

        public abstract DeliveryRecordBuilder setTopic(String topic);

        public abstract DeliveryRecordBuilder setExpiryTime(long expiryTime);

        public abstract DeliveryRecord build();
    }
}
