/*
 * A single non-final public static int, read at run time, not inlined.
 */
package resources;

public abstract class IntegerIds {

    public static int integerIdA = 2131361807;

}
