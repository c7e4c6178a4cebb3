package unnamed;

import android.os.Bundle;
import android.os.Parcel;

public abstract class EventHandlerProxyStub extends RemoteStub implements RemoteService {
    public EventHandlerProxyStub() {
        super("com.google.android.gms.measurement.api.internal.IEventHandlerProxy");
    }

    @Override
    public final boolean dispatchTransact(int i, Parcel source, Parcel reply, int j) {
        // Code 1 reads the name, type, optional Bundle and timestamp in a fixed order, which must
        // match the order the sending side wrote them.
        if (i == 1) {
            String eventName = source.readString();
            String eventType = source.readString();
            Bundle data = (Bundle) ParcelHelper.readParcelable(source, Bundle.CREATOR);
            long timestamp = source.readLong();
            ParcelHelper.enforceNoDataAvail(source);
            logEvent(eventName, eventType, data, timestamp);
            reply.writeNoException();
            return true;
        }
        // Unknown codes return false so the base class's default handling applies.
        if (i != 2) {
            return false;
        }
        int version = getVersion();
        // The success marker precedes the payload, so the reading side sees no exception before it
        // reads the version int.
        reply.writeNoException();
        reply.writeInt(version);
        return true;
    }
}
