/*
 * Seven non-final public static int values, rising from drawableIdA to drawableIdG and read at run
 * time.
 */
package resources;

public abstract class DrawableIds {

    public static int drawableIdA = 2131230861;
    public static int drawableIdB = 2131230896;
    public static int drawableIdC = 2131230898;
    public static int drawableIdD = 2131230917;
    public static int drawableIdE = 2131230918;
    public static int drawableIdF = 2131230920;
    public static int drawableIdG = 2131230925;

}
