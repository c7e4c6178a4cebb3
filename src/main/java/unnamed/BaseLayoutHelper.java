/*
 * Abstract subclass of FunctionBase that adds no members of its own.
 */
package unnamed;

public abstract class BaseLayoutHelper extends FunctionBase {

}
