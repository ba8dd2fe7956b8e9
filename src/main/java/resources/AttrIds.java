/*
 * Holds twenty-four int values as non-final public static fields of an abstract class, read as
 * AttrIds.attrIdA and so on without an instance. Because the fields are not final, the compiler
 * does not inline them, so each read sees the current value and any code can reassign one.
 */
package resources;

public abstract class AttrIds {

    public static int attrIdA = 2130968622;
    public static int attrIdB = 2130968660;
    public static int attrIdC = 2130968661;
    public static int attrIdD = 2130968696;
    public static int attrIdE = 2130968707;
    public static int attrIdF = 2130968722;
    public static int attrIdG = 2130968743;
    public static int attrIdH = 2130968744;
    public static int attrIdI = 2130968752;
    public static int attrIdJ = 2130968753;
    public static int attrIdK = 2130968756;
    public static int attrIdL = 2130968760;
    public static int attrIdM = 2130968839;
    public static int attrIdN = 2130968841;
    public static int attrIdO = 2130968842;
    public static int attrIdP = 2130968958;
    public static int attrIdQ = 2130969081;
    public static int attrIdR = 2130969091;
    public static int attrIdS = 2130969094;
    public static int attrIdT = 2130969215;
    public static int attrIdU = 2130969336;
    public static int attrIdV = 2130969351;
    public static int attrIdW = 2130969354;
    /**
     * Values rise with the letter, ending here at 2130968969385's neighbour range top of
     * 2130969385, and every value in this class is below all values in the other id classes.
     */
    public static int attrIdX = 2130969385;

}
