/*
 * Holds two mutable static int ids named for pooling container tags.
 */
package unnamed;

public abstract class PoolingContainerIds {
    public static int pooling_container_listener_holder_tag = 2131231102;
    public static int is_pooling_container_tag = 2131230950;
}
