/*
 * Function named log that resolves its arguments through the ResultTask and writes one log entry
 * through the context's logger, then returns UNDEFINED.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class LogFunction extends Function {
    public final LogContext logContext;
    public boolean sendLocal;
    public boolean sendRemote;
    
    public LogFunction(LogContext logContext, boolean sendLocal, boolean sendRemote) {
        super("log");
        this.logContext = logContext;
        this.sendLocal = sendLocal;
        this.sendRemote = sendRemote;
    }
    
    @Override
    public final ApiRequest evaluate(ResultTask resultTask, List functions) {
        ArgumentChecks.checkArgCount("log", 1, functions);
        Logger logger;
        LogLevel level;
        String message;
        final List msgs= new ArrayList();
        
        // Argument shapes: with one argument, that argument is the message at INFO level. With two
        // or more, the first is the numeric level and the second the message. From a third
        // argument on, extra strings are passed along.
        if (functions.size() == 1) {
            level = LogLevel.INFO;
            logger = LogContext.getLogger(logContext);
            message = resultTask.resolve((ApiRequest)functions.get(0)).asString();
            logger.log(level, message, Collections.emptyList(), sendLocal, sendRemote);
        } else {
            level = LogLevel.fromLevel(ArgumentChecks.asInt(resultTask.resolve((ApiRequest)functions.get(0)).asNumber()));
            message = resultTask.resolve((ApiRequest)functions.get(1)).asString();
            if (functions.size() == 2) {
                logger = LogContext.getLogger(logContext);
                logger.log(level, message, Collections.emptyList(), sendLocal, sendRemote);
            } else {
                // At most three extra arguments, indices 2 to 4, are resolved. Example: with seven
                // arguments, indices 5 and 6 are never resolved or logged.
                for (int i= 2; i< Math.min(functions.size(), 5); i++) {
                    msgs.add(resultTask.resolve((ApiRequest) functions.get(i)).asString());
                }
                logger = LogContext.getLogger(logContext);
                logger.log(level, message, msgs, sendLocal, sendRemote);
            }
        }

        return ApiRequest.UNDEFINED;
    }
}
