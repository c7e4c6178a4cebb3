/*
 * Abstract list base marked RandomAccess that always passes false to its superclass constructor.
 */
package unnamed;

import java.util.RandomAccess;

public abstract class AbstractRandomList extends AbstractProtoList
    implements ProtoList, ListMarker, RandomAccess
{

    protected AbstractRandomList()
    {
        super(false);
    }
}
