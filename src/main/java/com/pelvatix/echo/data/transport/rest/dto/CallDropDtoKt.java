package com.pelvatix.echo.data.transport.rest.dto;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import unnamed.JsonFormat;
import unnamed.JsonListSerializer;
import unnamed.JsonProvider;

public final class CallDropDtoKt {
  /**
   * Encode a list of [CallDropDto] instances to json object
   * @return json representation of input list
   */
  public static final String toJson(List<CallDropDto> calls) {
    Intrinsics.checkNotNullParameter(calls, "<this>");
    final JsonFormat json = JsonProvider.getJson();
    // The returned module is not used; only the json instance encodes the list.
    json.getSerializersModule();
    // Wraps the element serializer so the whole list encodes as a single JSON array.
    final JsonListSerializer hseries = new JsonListSerializer(CallDropDto.Companion.serializer());
    return (String) json.encodeToString(hseries, calls);
  }
}
