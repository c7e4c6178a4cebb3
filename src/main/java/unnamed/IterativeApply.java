package unnamed;

import java.io.IOException;

/**
 * Repeatedly applies a function, feeding a derived value back in as the next input.
 */
public abstract class IterativeApply {

    /**
     * Applies {@code f} to {@code startValue}. As long as the accumulator derives a
     * non-null next input and attempts remain, {@code f} is applied again to that input.
     *
     * @param retryCount the maximum number of applications; below 1 applies once.
     * @param startValue the first input.
     * @param f the function to apply.
     * @param comparator derives the next input from the previous input and result.
     * @return the result of the last application.
     */
    public static Object applyRepeatedly(int retryCount,
                                         Object startValue,
                                         Function5 f,
                                         Accumulator comparator) throws IOException
    {
        // A count of zero or less still applies f once and never calls the accumulator.
        if(retryCount < 1){
            return f.apply(startValue);
        }

        while(true){
            // An IOException thrown inside the loop propagates at once; a failure is not retried.
            Object origValue = f.apply(startValue);
            Object newValue = comparator.nextInput(startValue,origValue);
            // Stops on a null next input or once the count is used up. Example: retryCount = 3
            // allows at most three applications.
            if(newValue == null || --retryCount < 1) return origValue;

            startValue = newValue;
        }
    }
}
