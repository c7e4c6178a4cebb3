package unnamed;

/**
 * The protobuf syntax version.
 */
public enum ProtoSyntax {
    PROTO2,
    PROTO3,
    /**
     * EDITIONS is the mode that follows the numbered syntax versions.
     */
    EDITIONS
}
