/*
 * Runnable that stores LazyHolder.computeValue's result for its holder into that holder's value
 * field.
 */
package unnamed;

public final class LazyInitTask
    implements Runnable
{

    public final LazyHolder owner;

    public LazyInitTask(LazyHolder lazyholder)
    {
        owner = lazyholder;
    }

    @Override
    public final void run()
    {
        owner.value = LazyHolder.computeValue(owner);
    }
}
