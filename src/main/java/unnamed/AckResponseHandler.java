/*
 * Deletes the stored acknowledgement row with the given id once the server reports success for it;
 * handleResponse casts the generic response to the acknowledgement type and hands it on.
 */
package unnamed;

import android.content.Context;

import com.ixtanex.messaging.persistence.db.AppDatabase;
import com.ixtanex.messaging.web.dto.AckMessageResponseDto;
import com.ixtanex.messaging.web.dto.ResponseDto;

public class AckResponseHandler  {
    public boolean handleResponse(long id, ResponseDto responseDto, Context context) {
        return handleAckResponse(id, (AckMessageResponseDto) responseDto, context);
    }

    public boolean handleAckResponse(long id, AckMessageResponseDto responseDto, Context context) {
        // The result match ignores case, and any other result leaves the row in place. The method
        // returns false on every path.
        if("success".equalsIgnoreCase(responseDto.getResult())) {
            AcknowledgementDao acknowledgementDao = AppDatabase.getInstance(context.getApplicationContext()).getAcknowledgementDao();
            Acknowledgement ackMsg = acknowledgementDao.getById(id);
            if(ackMsg != null)
                acknowledgementDao.delete(ackMsg);
        }
        return false;
    }
}
