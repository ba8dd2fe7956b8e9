/*
 * Holds twenty-five int values as non-final public static fields, read by class and field name,
 * such as DimenIds.dimenIdA, without an instance. Values rise with the letter throughout, from
 * 2131165308 for dimenIdA to 2131165549 for dimenIdY.
 */
package resources;

public abstract class DimenIds {

  public static int dimenIdA = 2131165308;
  public static int dimenIdB = 2131165318;
  public static int dimenIdC = 2131165332;
  public static int dimenIdD = 2131165333;
  public static int dimenIdE = 2131165339;
  public static int dimenIdF = 2131165438;
  public static int dimenIdG = 2131165439;
  public static int dimenIdH = 2131165441;
  public static int dimenIdI = 2131165445;
  public static int dimenIdJ = 2131165446;
  public static int dimenIdK = 2131165447;
  /**
   * dimenIdL through dimenIdP form an unbroken run of consecutive values, 2131165459 to
   * 2131165463, as do dimenIdV through dimenIdY, 2131165546 to 2131165549.
   */
  public static int dimenIdL = 2131165459;
  public static int dimenIdM = 2131165460;
  public static int dimenIdN = 2131165461;
  public static int dimenIdO = 2131165462;
  public static int dimenIdP = 2131165463;
  public static int dimenIdQ = 2131165485;
  public static int dimenIdR = 2131165486;
  public static int dimenIdS = 2131165488;
  public static int dimenIdT = 2131165528;
  public static int dimenIdU = 2131165540;
  public static int dimenIdV = 2131165546;
  public static int dimenIdW = 2131165547;
  public static int dimenIdX = 2131165548;
  public static int dimenIdY = 2131165549;

}
