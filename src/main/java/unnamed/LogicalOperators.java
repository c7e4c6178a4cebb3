/*
 * Evaluates the AND, NOT and OR operators on resolved arguments. The constructor registers the
 * three operators in the inherited list, and evaluate dispatches on the parsed name.
 */
package unnamed;

import java.util.List;

public final class LogicalOperators extends BaseFunction {
    public LogicalOperators() {
        operators.add(LogicalOperator.AND);
        operators.add(LogicalOperator.NOT);
        operators.add(LogicalOperator.OR);
    }

    @Override // unnamed.BaseFunction
    public final CacheEntry evaluate(String operator, ResultTask task, List args) {
        switch (OperatorParser.parse(operator)) {
            case AND: {
                OperatorParser.checkArity(LogicalOperator.AND, 2, args);
                // Short-circuits: when the first operand is falsy, the second is never resolved.
                // For example, AND(false, x) returns the false value without evaluating x.
                CacheEntry resolve2 = task.resolve((CacheEntry) args.get(0));
                // a falsy left operand is the result, otherwise the right one is evaluated
                return !resolve2.isTruthy() ? resolve2 : task.resolve((CacheEntry) args.get(1));
            }
            case NOT: {
                OperatorParser.checkArity(LogicalOperator.NOT, 1, args);
                CacheEntry resolve3 = task.resolve((CacheEntry) args.get(0));
                // Always yields a new BooleanValue, unlike AND and OR, which return one of their
                // operands.
                return new BooleanValue(!resolve3.isTruthy());
            }
            case OR: {
                OperatorParser.checkArity(LogicalOperator.OR, 2, args);
                CacheEntry resolve4 = task.resolve((CacheEntry) args.get(0));
                // a truthy left operand is the result, otherwise the right one is evaluated
                return resolve4.isTruthy() ? resolve4 : task.resolve((CacheEntry) args.get(1));
            }
            default:
                // An operator name that none of the cases match goes to the base class.
                return super.handleUnknown(operator);
        }
    }
}
