package unnamed;

/**
 * A row of the acknowledgements table: a delivery still to be acknowledged and its error code.
 */
public class Acknowledgement {
    private long id;
    private final String deliveryId;
    private final int errorCode;

    public Acknowledgement(String deliveryId, int errorCode) {
        this.deliveryId = deliveryId;
        this.errorCode = errorCode;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getDeliveryId() {
        return deliveryId;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
