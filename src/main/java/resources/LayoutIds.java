/*
 * Twelve int values held as non-final public static fields, so each read sees the value current at
 * run time. Values rise with the letter, from 2131492929 for layoutIdA to 2131492990 for
 * layoutIdL.
 */
package resources;

public abstract class LayoutIds {

    public static int layoutIdA = 2131492929;
    public static int layoutIdB = 2131492940;
    public static int layoutIdC = 2131492941;
    public static int layoutIdD = 2131492942;
    public static int layoutIdE = 2131492976;
    public static int layoutIdF = 2131492977;
    public static int layoutIdG = 2131492979;
    public static int layoutIdH = 2131492981;
    public static int layoutIdI = 2131492984;
    public static int layoutIdJ = 2131492985;
    public static int layoutIdK = 2131492989;
    public static int layoutIdL = 2131492990;

}
