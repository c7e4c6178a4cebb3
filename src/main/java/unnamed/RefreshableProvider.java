package unnamed;

/** A clock that must take a new reference after the device time changed. */
public interface RefreshableProvider {

    void markRefreshRequired();
}
