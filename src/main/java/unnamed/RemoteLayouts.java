/*
 * Republishes the generated resource ids of the four remote-view screen layouts as constants of
 * this class.
 */
package unnamed;

/** Layouts of the remote-view screens. */
public abstract class RemoteLayouts {
    public static final int rsdatausage = R.layout.rsdatausage;
    public static final int rsterminaterequest = R.layout.rsterminaterequest;
    public static final int rssessionterminated = R.layout.rssessionterminated;
    public static final int rstransparent = R.layout.rstransparent;
}
