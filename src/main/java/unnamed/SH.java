package unnamed;

/** Layout of one row of the authenticator picker. */
public class SH {
    public static final int nnl_mfac_uaf_authenticator_row = R.layout.nnl_mfac_uaf_authenticator_row;
}
