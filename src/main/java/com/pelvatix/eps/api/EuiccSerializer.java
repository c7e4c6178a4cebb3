/*
 * Builds one Gson configuration for EUICC provisioning traffic and uses it both to turn JSON
 * request text into a concrete request object and to turn response objects into JSON text. Parsing
 * goes through RequestDeserializer, which reads the "operation" member and hands the same JSON
 * back to Gson as the matching request subclass. An unknown operation leaves Gson as a
 * JsonParseException carrying an IllegalOperationException, which parseRequest unwraps and
 * rethrows with the request text attached. Several enum serializers return null for an OMIT or
 * Omit constant so the field is dropped from the output, and the Gson instance is built lazily
 * once and kept in a static field.
 */
package com.pelvatix.eps.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;
import com.symelio.entitlement.data.AcquireConfigurationRequest;
import com.symelio.entitlement.data.CheckEligibilityRequest;
import com.symelio.entitlement.data.EuiccProvisioningServiceEnums;
import com.symelio.entitlement.data.EuiccProvisioningServiceRequest;
import com.symelio.entitlement.data.EuiccProvisioningServiceResponse;
import com.symelio.entitlement.data.ManageSubscriptionRequest;

import java.lang.reflect.Type;
import java.util.EnumSet;

/**
 *  This class takes JSON requests and returns the appropriate object with parsed values. 
 *  It also adds JSON serialization &amp; deserialization support for the enumerations defined in
 *  com.symelio.entitlement.data.EuiccProvisioningServiceEnums.
 *
 */
public class EuiccSerializer {
    /**
     * @return A {@link Gson} instance necessary to process EUICC API objects.
     */
    public final Gson createGson() {
        final GsonBuilder builder = new GsonBuilder();
        builder.setPrettyPrinting();
        // Date fields are written and read as fourteen digits, year through second, with no
        // separators.
        builder.setDateFormat("yyyyMMddHHmmss");
        // Registered for the exact base type only, so the context.deserialize call inside
        // RequestDeserializer on a subclass goes to Gson's reflective handling instead of looping
        // back here.
        builder.registerTypeAdapter( EuiccProvisioningServiceRequest.class, new RequestDeserializer() );
        builder.registerTypeAdapter( EuiccProvisioningServiceEnums.OperationType.class, new OperationTypeDeserializer() );
        // serializeNulls is never enabled on this builder, so when one of these serializers
        // returns null Gson leaves that field out of the output.
        builder.registerTypeAdapter( EuiccProvisioningServiceEnums.CallForwardStatus.class, new CallForwardStatusSerializer() );
        builder.registerTypeAdapter( EuiccProvisioningServiceEnums.CompanionAppEligibility.class, new CompanionAppEligibilitySerializer() );
        builder.registerTypeAdapter( EuiccProvisioningServiceEnums.CompanionFeatureStatus.class, new CompanionFeatureStatusSerializer() );
        builder.registerTypeAdapter( EuiccProvisioningServiceEnums.CompanionServiceStatus.class, new CompanionServiceStatusSerializer() );
        builder.registerTypeAdapter( EuiccProvisioningServiceEnums.CompanionServiceType.class, new CompanionServiceTypeSerializer() );
        builder.registerTypeAdapter( EuiccProvisioningServiceEnums.SubscriptionResult.class, new SubscriptionResultSerializer() );
        builder.registerTypeAdapter( EuiccProvisioningServiceEnums.ResultStatus.class, new ResultStatusSerializer() );

        // Generic type arguments are erased at runtime, so the EnumSet adapter is keyed by a
        // TypeToken; it applies only where the declared type is EnumSet of CompanionServiceType.
        final Type companionServiceTypeSetType = new TypeToken<EnumSet<EuiccProvisioningServiceEnums.CompanionServiceType>>() {}.getType();
        builder.registerTypeAdapter(companionServiceTypeSetType, new CompanionServiceTypeSetSerializer() );

        return builder.create();
    }
    
    /**
     * Parses an JSON  request string.  The "operation" value is used to determine what request type is returned. 
     * 
     * @param requestData The request data to transform to an object.
     * 
     * @return A non-null EuiccProvisioningServiceRequest instance requestData.
     * 
     * @throws RequestDataException If deserialization fails.
     * @throws IllegalOperationException If an unknown "operation" value was found.
     */
    public EuiccProvisioningServiceRequest parseRequest( String requestData ) throws RequestDataException {
        
        // Rejected before Gson sees it, because fromJson returns null rather than throwing for
        // empty input.
        if ( (requestData == null) || requestData.isEmpty() ) {
            throw new RequestDataException( "request data cannot be null/empty", requestData );
        }

        try {
            return getGson().fromJson(requestData, EuiccProvisioningServiceRequest.class);
        }
        catch ( RuntimeException e ) {
            // classForOperation wraps an unknown operation as the cause of a JsonParseException
            // without the request text; it is rebuilt here with that text, so operation "Foo" ends
            // as an IllegalOperationException with message illegal operation 'Foo'.
            if (    ( e.getCause() != null )
                 && ( e.getCause() instanceof IllegalOperationException ) ) {
                final String operation = ( (IllegalOperationException) e.getCause() ).getOperation();
                throw new IllegalOperationException( requestData, operation );
            }
            // Any other runtime failure, such as malformed JSON or a missing operation member, is
            // reported with that exception's message folded into the RequestDataException message.
            throw new RequestDataException( requestData, e );
        }
    }
    
    /**
     * Shared by every EuiccSerializer instance; null until the first getGson call.
     */
    public static Gson gson;
    
    /**
     * Builds the Gson on first use and returns the same instance afterwards, so parseRequest and
     * serializeResponse share one configuration.
     */
    public synchronized Gson getGson() {
        if ( gson == null ) {
            gson = createGson();
        }
        return gson;
    }

    /**
     * @param response The non-null EuiccProvisioningServiceResponse to serialize.
     * 
     * @return The serialized JSON response string.
     */
    public String serializeResponse( EuiccProvisioningServiceResponse response ) {
        // Checked up front because Gson would otherwise render a null response as the text null
        // instead of failing.
        if ( response == null ) {
            throw new IllegalArgumentException( "response cannot be null" );
        }
        return getGson().toJson(response);
    }
    
    // Custom type adapters for inner classes. 
    public static class RequestDeserializer implements JsonDeserializer<EuiccProvisioningServiceRequest> {
        @Override
        public EuiccProvisioningServiceRequest deserialize(
                JsonElement json,
                Type typeOfT,
                JsonDeserializationContext context )
        {
            // a null JSON element has no value to return
            if ( json == null ) {
                return null;
            }
            
            // Arrays and top-level primitives cannot carry an operation member, so only a JSON
            // object is accepted.
            if ( !json.isJsonObject() ) {
                throw new JsonParseException("jsonObject required. received: " + json );
            }
            
            JsonObject jsonObject = json.getAsJsonObject();
            
            // Find the correct class for the given operation
            final JsonElement operation = jsonObject.get("operation");
            // A missing member or an object or array value is rejected here; a numeric or boolean
            // primitive passes and is read as its text, which then reaches the default branch in
            // classForOperation.
            if ( ( operation == null ) || !operation.isJsonPrimitive() ) {
                throw new JsonParseException("element 'operation' must be a primitive"); 
            }

            // Deserializes the whole object, including the operation member, as the chosen
            // subclass.
            return context.deserialize( json, classForOperation( operation.getAsString() ) );
        }
        
        /**
         * Matches the exact, case-sensitive operation text; for example "CheckEligibility" gives
         * CheckEligibilityRequest while "checkEligibility" falls to the default branch.
         */
        public final Class<? extends EuiccProvisioningServiceRequest> classForOperation( String operation ) {
            switch ( operation ) {
                case "AcquireConfiguration":
                    return AcquireConfigurationRequest.class;
                case "CheckEligibility":
                    return CheckEligibilityRequest.class;
                case "ManageSubscription":
                    return ManageSubscriptionRequest.class;
                default:
                    // The request text is not known here, so null is passed; parseRequest rebuilds
                    // the exception with it.
                    final IllegalOperationException e = new IllegalOperationException( null, operation );
                    throw new JsonParseException( "unexpected request operation value '" + operation + "'", e );
            }
        }
    }
    
    /**
     * Records the rejected parameter type and the raw text of its value, giving a message such as
     * param type '<type>' has illegal value '7'.
     */
    public static class ParamValueException extends RequestDataException {
        public final Type paramType;
        public final String paramValue;
        public ParamValueException( Type paramType, String paramValue, Throwable cause ) {
            super( "param type '" + paramType + "' has illegal value '" + paramValue + "'", cause );
            this.paramType = paramType;
            this.paramValue = paramValue;
        }
    }
    
    public static class OperationTypeDeserializer implements JsonDeserializer<EuiccProvisioningServiceEnums.OperationType> {
        private OperationTypeDeserializer() {}

        @Override
        public EuiccProvisioningServiceEnums.OperationType deserialize( JsonElement json, Type typeOfT, JsonDeserializationContext context ) {
            final EuiccProvisioningServiceEnums.OperationType operationType;
            try {
                // The operation type travels as a JSON number and is looked up by that integer
                // value rather than by constant name.
                operationType = EuiccProvisioningServiceEnums.OperationType.findByValue( json.getAsInt() );
            }
            catch ( IllegalArgumentException e ) {
                throw new JsonParseException( new ParamValueException( typeOfT, json.getAsString(), e ) );
            }
            
            return operationType;
        }
    }
    
    /**
     * Writes a call forward status as its getValue() result, or drops the field for OMIT.
     */
    public static class CallForwardStatusSerializer implements JsonSerializer<EuiccProvisioningServiceEnums.CallForwardStatus> {
        private CallForwardStatusSerializer() {}

        @Override
        public JsonElement serialize(
                EuiccProvisioningServiceEnums.CallForwardStatus src,
                Type typeOfSrc,
                JsonSerializationContext context )
        {
            // null value is used to indicate parameter should be omitted from output
            return ( src == EuiccProvisioningServiceEnums.CallForwardStatus.OMIT )
                    ? null
                    : new JsonPrimitive( src.getValue() );
        }
    }

    /**
     * Same OMIT-to-null rule as CallForwardStatusSerializer, applied to app eligibility.
     */
    public static class CompanionAppEligibilitySerializer implements JsonSerializer<EuiccProvisioningServiceEnums.CompanionAppEligibility> {
        private CompanionAppEligibilitySerializer() {}

        @Override
        public JsonElement serialize(
                EuiccProvisioningServiceEnums.CompanionAppEligibility src,
                Type typeOfSrc,
                JsonSerializationContext context )
        {
            // null value is used to indicate parameter should be omitted from output
            return ( src == EuiccProvisioningServiceEnums.CompanionAppEligibility.OMIT )
                    ? null
                    : new JsonPrimitive( src.getValue() );
        }
    }

    /**
     * Writes every constant as its getValue() result; no constant is dropped.
     */
    public static class CompanionFeatureStatusSerializer implements JsonSerializer<EuiccProvisioningServiceEnums.CompanionFeatureStatus> {
        private CompanionFeatureStatusSerializer() {}

        @Override
        public JsonElement serialize(
                EuiccProvisioningServiceEnums.CompanionFeatureStatus src,
                Type typeOfSrc,
                JsonSerializationContext context )
        {
            return new JsonPrimitive( src.getValue() );
        }
    }

    /**
     * Like CompanionFeatureStatusSerializer, every constant is written as its getValue() result
     * with no omit case.
     */
    public static class CompanionServiceStatusSerializer implements JsonSerializer<EuiccProvisioningServiceEnums.CompanionServiceStatus> {
        private CompanionServiceStatusSerializer() {}

        @Override
        public JsonElement serialize(
                EuiccProvisioningServiceEnums.CompanionServiceStatus src,
                Type typeOfSrc,
                JsonSerializationContext context )
        {
            return new JsonPrimitive( src.getValue() );
        }
    }

    /**
     * Unlike the other enum serializers this writes the constant's name() rather than getValue(),
     * and drops Omit; the set serializer below writes the same names.
     */
    public static class CompanionServiceTypeSerializer implements JsonSerializer<EuiccProvisioningServiceEnums.CompanionServiceType> {
        private CompanionServiceTypeSerializer() {}

        @Override
        public JsonElement serialize(
                EuiccProvisioningServiceEnums.CompanionServiceType src,
                Type typeOfSrc,
                JsonSerializationContext context )
        {
            // null value is used to indicate parameter should be omitted from output
            return ( src == EuiccProvisioningServiceEnums.CompanionServiceType.Omit )
                    ? null
                    : new JsonPrimitive( src.name() );
        }
    }

    /**
     * Same OMIT-to-null rule as CallForwardStatusSerializer, applied to subscription results.
     */
    public static class SubscriptionResultSerializer implements JsonSerializer<EuiccProvisioningServiceEnums.SubscriptionResult> {
        private SubscriptionResultSerializer() {}

        @Override
        public JsonElement serialize(
                EuiccProvisioningServiceEnums.SubscriptionResult src,
                Type typeOfSrc,
                JsonSerializationContext context )
        {
            // null value is used to indicate parameter should be omitted from output
            return ( src == EuiccProvisioningServiceEnums.SubscriptionResult.OMIT )
                    ? null
                    : new JsonPrimitive( src.getValue() );
        }
    }

    /**
     * Writes every result status as its getValue() result; no constant is dropped.
     */
    public static class ResultStatusSerializer implements JsonSerializer<EuiccProvisioningServiceEnums.ResultStatus> {
        private ResultStatusSerializer() {}

        @Override
        public JsonElement serialize(
                EuiccProvisioningServiceEnums.ResultStatus src,
                Type typeOfSrc,
                JsonSerializationContext context )
        {
            return new JsonPrimitive( src.getValue() );
        }
    }

    /**
     * Writes the set as one comma-separated string of constant names rather than as a JSON array.
     */
    public static class CompanionServiceTypeSetSerializer implements JsonSerializer<EnumSet<EuiccProvisioningServiceEnums.CompanionServiceType>> {
        private CompanionServiceTypeSetSerializer() {}

        @Override
        public JsonElement serialize(
                EnumSet<EuiccProvisioningServiceEnums.CompanionServiceType> src,
                Type typeOfSrc,
                JsonSerializationContext context )
        {
            final JsonElement result;

            // An empty set yields null, so the field is left out just as for a set holding only
            // Omit.
            if ( ( src == null ) || src.isEmpty() ) {
                result = null;
            }
            else if ( ( src.size() == 1 ) && src.contains( EuiccProvisioningServiceEnums.CompanionServiceType.Omit ) ) {
                // the set contains a single "OMIT" value. This is used to indicates that the target value 
                // should be omitted from the output.
                result = null;
            }
            else {
                final StringBuilder sb = new StringBuilder();

                // EnumSet iterates in declaration order, so names appear in that order; Omit mixed
                // with other values is skipped, so Omit plus two other constants yields just those
                // two names joined by one comma with no spaces.
                for ( EuiccProvisioningServiceEnums.CompanionServiceType nextResult : src.toArray( new EuiccProvisioningServiceEnums.CompanionServiceType[ 0 ] ) ) {
                    if ( nextResult != EuiccProvisioningServiceEnums.CompanionServiceType.Omit ) {
                        // The comma goes before every name except the first, so there is no
                        // leading or trailing separator.
                        if ( sb.length() > 0 ) {
                            sb.append(",");
                        }
                        sb.append( nextResult.name() );
                    }
                }

                result = new JsonPrimitive(sb.toString());
            }

            return result;
        }
    }

    /**
     * An exception which indicates the request data cannot be processed.
     */
    public static class RequestDataException extends Exception {
        /**
         * The raw request text that failed, kept for the caller; it may be null or empty when the
         * input itself was rejected.
         */
        public final String requestData;
        
        public RequestDataException( String message, String requestData ) {
            super(message);
            this.requestData = requestData;
        }
        
        /**
         * The argument order is the reverse of the other constructor; cause must be non-null
         * because its message is read to build this exception's message.
         */
        public RequestDataException( String requestData, Throwable cause ) {
            super( "error deserializing request data: " + cause.getMessage() );
            this.requestData = requestData;
        }
    }

    /**
     * An exception which indicates the request operation value is not supported.
     */
    public static class IllegalOperationException extends RequestDataException {
        /**
         * The operation text as it appeared in the request.
         */
        public final String operation;
        
        /**
         * requestData is null when this is built in classForOperation, before the request text is
         * known.
         */
        public IllegalOperationException( String requestData, String operation) {
            super("illegal operation '" + operation + "'", requestData);
            this.operation = operation;
        }

        public String getOperation() {
            return operation;
        }
    }
}
