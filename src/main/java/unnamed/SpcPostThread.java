/*
 * Runs one post of a ResultVisitor through a SocketClient on its own thread, with a timeout, and
 * hands the outcome back through onPostComplete.
 */
package unnamed;

import java.util.Locale;

public class SpcPostThread extends Thread{

    public final SocketClient httpController;
    public final int threadId;
    public Exception networkException;
    public final int timeoutMS;
    public final ResultVisitor request;

    public SpcPostThread(SocketClient httpController, ResultVisitor request, int timeoutInMS, int threadId) {
        this.httpController = httpController;
        this.threadId = threadId;
        timeoutMS = timeoutInMS;
        this.request = request;
        this.networkException = null;
    }

    public Throwable getException() {
        return networkException;
    }

    public final String getTag(){
        // Thread id 7 gives the tag "(7)".
        return String.format(Locale.ENGLISH, "(%d)", threadId);
    }

    @Override
    public void run() {
		SocketClient.Response r = null;
	    try {
		    Log2.e("NetworkThread", getTag()+"executing http post to SPC...");
		    r = httpController.post(request, timeoutMS);
		    Log2.e("NetworkThread", getTag()+"execution complete, status code="+ r.getStatusCode());
        } catch (Exception e) {
            this.networkException = e;
        }
        httpController.onPostComplete(this, r);
    }

}
