/*
 * Thirty int values as non-final public static fields of an abstract class, read by field name at
 * run time. The four viewIdUpper fields come first in the source but hold the largest values,
 * continuing straight after viewIdZ's 2131296735 with 2131296736 to 2131296738 for viewIdUpperA to
 * viewIdUpperC, then 2131296749 for viewIdUpperD.
 */
package resources;

public abstract class ViewIds {

    public static int viewIdUpperA = 2131296736;
    public static int viewIdUpperB = 2131296737;
    public static int viewIdUpperC = 2131296738;
    public static int viewIdUpperD = 2131296749;
    /**
     * The lower-case fields rise with the letter, from 2131296376 for viewIdA to 2131296735 for
     * viewIdZ.
     */
    public static int viewIdA = 2131296376;
    public static int viewIdB = 2131296413;
    public static int viewIdC = 2131296423;
    public static int viewIdD = 2131296435;
    public static int viewIdE = 2131296437;
    public static int viewIdF = 2131296438;
    public static int viewIdG = 2131296533;
    /**
     * viewIdH through viewIdP are nine consecutive values, 2131296535 to 2131296543.
     */
    public static int viewIdH = 2131296535;
    public static int viewIdI = 2131296536;
    public static int viewIdJ = 2131296537;
    public static int viewIdK = 2131296538;
    public static int viewIdL = 2131296539;
    public static int viewIdM = 2131296540;
    public static int viewIdN = 2131296541;
    public static int viewIdO = 2131296542;
    public static int viewIdP = 2131296543;
    public static int viewIdQ = 2131296546;
    public static int viewIdR = 2131296553;
    public static int viewIdS = 2131296555;
    public static int viewIdT = 2131296559;
    public static int viewIdU = 2131296625;
    public static int viewIdV = 2131296672;
    public static int viewIdW = 2131296673;
    public static int viewIdX = 2131296733;
    public static int viewIdY = 2131296734;
    public static int viewIdZ = 2131296735;

}
