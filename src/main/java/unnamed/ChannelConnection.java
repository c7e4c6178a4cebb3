/*
 * Contract for a connection with a blocking mode, explicit open and close, and visitor-driven
 * requests.
 */
package unnamed;

public interface ChannelConnection {
    void setBlocking(boolean blocking);
    void open() throws ConnectionException;
    NetworkResult sendRequest(ResultVisitor visitor, int flags) throws NetworkResult.SpcValidationException;
    void closeConnection();
}
