package unnamed;

/**
 * Static helpers between JobType values and their integer codes.
 */
public abstract class CodeConverters {

    /**
     * <p>Returns the code of the specified value.
     *
     * @param target the value from which to retrieve the code.
     *
     * @return the code of the value
     */
    public static int extractCode(JobType target)
    {
        return target.getCode();
    }

    /**
     * <p>Returns the value for the specified code.
     *
     * @param code the code to find.
     *
     * @return the value whose code is the specified code
     */
    public static JobType fromCode(int code)
    {
        // Whatever JobType.forCode does for an unknown code is returned unchanged.
        return JobType.forCode(code);
    }
}
