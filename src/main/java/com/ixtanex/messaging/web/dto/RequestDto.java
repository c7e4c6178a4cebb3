/*
 * Empty abstract supertype shared by the request DTOs; it cannot be instantiated itself.
 */
package com.ixtanex.messaging.web.dto;

import androidx.annotation.Keep;

@Keep
public abstract class RequestDto {
}
