package unnamed;

public abstract class InitializableBase extends BaseInitializer {
    public boolean initialized;

    public abstract boolean needsSetup();

    public InitializableBase(ComponentStore componentStore) {
        super(componentStore);
        store.onComponentCreated();
    }

    public void onInit() {
    }

    public final void initializeOnce() {
        if (this.initialized) {
            throw new IllegalStateException("Can't initialize twice");
        }
        if (!needsSetup()) {
            store.onComponentInitialized();
            this.initialized = true;
        }
    }

    public final void checkInitialized() {
        if (!isInitialized()) {
            throw new IllegalStateException("Not initialized");
        }
    }

    public final void forceInitialize() {
        if (this.initialized) {
            throw new IllegalStateException("Can't initialize twice");
        }
        onInit();
        store.onComponentInitialized();
        this.initialized = true;
    }

    public final boolean isInitialized() {
        if (this.initialized) {
            return true;
        }
        return false;
    }
}
