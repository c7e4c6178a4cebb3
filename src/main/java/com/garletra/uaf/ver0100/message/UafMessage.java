package com.garletra.uaf.ver0100.message;

import com.garletra.uaf.ver0100.types.OperationHeader;
import com.google.gson.annotations.Expose;

/** A UAF 1.0 protocol message: its header tells the operation. */
public class UafMessage {
    @Expose
    public OperationHeader header = new OperationHeader();

    public OperationHeader.OperationType getOperationType() {
        return header.op;
    }

    public boolean isValid() {
        return header != null && header.isValid();
    }
}
