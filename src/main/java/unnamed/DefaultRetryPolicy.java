/*
 * Shared retry policy built with the values 100 and 0 and the Worker class, with an empty
 * description.
 */
package unnamed;

public class DefaultRetryPolicy extends RetryPolicy {

    /**
     * Lazily created shared instance.
     */
    public static DefaultRetryPolicy sInstance = null;


    public DefaultRetryPolicy(){
        super(100, 0, BaseEngineService.Worker.class);
    }

    /**
     * Synchronized so concurrent first calls create one instance.
     */
    public static synchronized DefaultRetryPolicy getInstance(){
        if(sInstance == null)
            sInstance = new DefaultRetryPolicy();
        return sInstance;
    }

    @Override
    public String getDescription(){
        return "";
    }

}
