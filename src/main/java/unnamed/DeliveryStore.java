/*
 * Saves and loads message acknowledgements, converting between the web request object and the
 * database record. insert turns a request into a record that holds the delivery id and an error
 * code, using the no-error code when the request has no error. findById reads a record back and
 * rebuilds the request with the currently registered token. An Error object is attached only when
 * the stored code differs from the no-error code.
 */
package unnamed;

import android.content.Context;

import com.ixtanex.messaging.persistence.db.AppDatabase;
import com.ixtanex.messaging.web.dto.AckMessageRequestDto;

public class DeliveryStore {

    public Context context;

    public DeliveryStore(Context context) {
        this.context = context;
    }

    public final Acknowledgement toRecord(AckMessageRequestDto ackMessage){
        final com.ixtanex.messaging.web.dto.Error error = ackMessage.getError();
        // A missing error is stored as the no-error code, so the record never holds a null code.
        return new Acknowledgement(ackMessage.getDeliveryId(), error == null ? DeliveryError.NO_ERROR.getCode() : error.getCode());
    }

    public final AckMessageRequestDto toMessage(Acknowledgement ack){
        // The record keeps no token, so the current registered token is read each time a request
        // is rebuilt.
        final String token = RegistrationManager.getRegisteredToken(context);
        final int code = ack.getErrorCode();
        // The error text is looked up from the code, since the record stores only the number.
        return new AckMessageRequestDto(token, ack.getDeliveryId(), code == DeliveryError.NO_ERROR.getCode() ? null : new com.ixtanex.messaging.web.dto.Error(code, DeliveryError.fromCode(code).getMessage()));
    }

    public AckMessageRequestDto findById(long messageId){
        final AppDatabase db = AppDatabase.getInstance(context.getApplicationContext());
        final Acknowledgement acknowledgement = db.getAcknowledgementDao().getById(messageId);
        // An unknown id gives null rather than a request.
        return acknowledgement == null ? null : toMessage(acknowledgement);
    }

    public long insert(AckMessageRequestDto ackMessage){
        final AppDatabase db = AppDatabase.getInstance(context.getApplicationContext());
        return db.getAcknowledgementDao().insert(toRecord(ackMessage));
    }
}
