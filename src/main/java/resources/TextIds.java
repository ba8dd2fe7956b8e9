/*
 * Fourteen int values as non-final public static fields, read at run time by field name.
 */
package resources;

public abstract class TextIds {

    public static int textIdA = 2131886408;
    public static int textIdB = 2131886517;
    public static int textIdC = 2131886629;
    public static int textIdD = 2131886696;
    public static int textIdE = 2131886703;
    public static int textIdF = 2131886704;
    public static int textIdG = 2131886717;
    public static int textIdH = 2131886725;
    public static int textIdI = 2131886743;
    /**
     * Letter order and value order part only here: textIdJ, 2131886739, is smaller than textIdI,
     * 2131886743.
     */
    public static int textIdJ = 2131886739;
    public static int textIdK = 2131886744;
    public static int textIdL = 2131886745;
    public static int textIdM = 2131886752;
    public static int textIdN = 2131886796;

}
