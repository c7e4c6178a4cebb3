package unnamed;

/** The name under which an entry point's SPC network is kept open (Dispatcher2.findHandle). */
public abstract class EntryPointMapper {
    public static String map(Config.EntryPoint entryPoint) {
        return entryPoint == null ? Config.EntryPoint.LOCAL_API.name() : entryPoint.name();
    }
}
