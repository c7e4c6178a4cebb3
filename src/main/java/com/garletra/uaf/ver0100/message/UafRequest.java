package com.garletra.uaf.ver0100.message;

/** A UAF request sent by the relying party's server. */
public class UafRequest extends UafMessage {
}
