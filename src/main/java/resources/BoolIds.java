/*
 * Five int values as non-final public static fields, read at run time rather than inlined.
 */
package resources;

public abstract class BoolIds {

    public static int boolIdA = 2131099765;
    public static int boolIdB = 2131099855;
    public static int boolIdC = 2131099873;
    public static int boolIdD = 2131099874;
    public static int boolIdE = 2131099877;

}
