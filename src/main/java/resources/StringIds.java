/*
 * Fifteen int values kept as non-final public static fields, read as StringIds.stringIdA and so
 * on, with values rising with the letter.
 */
package resources;

public abstract class StringIds {

    public static int stringIdA = 2131820633;
    public static int stringIdB = 2131820634;
    public static int stringIdC = 2131820635;
    public static int stringIdD = 2131820638;
    public static int stringIdE = 2131820675;
    public static int stringIdF = 2131820676;
    public static int stringIdG = 2131820726;
    public static int stringIdH = 2131820731;
    public static int stringIdI = 2131820737;
    public static int stringIdJ = 2131820742;
    /**
     * stringIdK through stringIdN are four consecutive values, 2131820756 to 2131820759.
     */
    public static int stringIdK = 2131820756;
    public static int stringIdL = 2131820757;
    public static int stringIdM = 2131820758;
    public static int stringIdN = 2131820759;
    public static int stringIdO = 2131820772;

}
