package unnamed;

/** Style of the picker's detail message dialog. */
public class pI {
    public static final int NNLMessageDialogTheme = R.style.NNLMessageDialogTheme;
}
