package com.garletra.uaf.ver0100.message;

/** A UAF response returned to the relying party's server. */
public class UafResponse extends UafMessage {
}
