package unnamed;

/** Which caller (entry point) asks the SPC for which SIM slot. */
public final class SessionKey {
    public final Config.EntryPoint entryPoint;
    public final int simSlot;

    private SessionKey(Config.EntryPoint entryPoint, int simSlot) {
        this.entryPoint = entryPoint;
        this.simSlot = simSlot;
    }

    public static SessionKey of(Config.EntryPoint entryPoint, int simSlot) {
        return new SessionKey(entryPoint, simSlot);
    }
}
