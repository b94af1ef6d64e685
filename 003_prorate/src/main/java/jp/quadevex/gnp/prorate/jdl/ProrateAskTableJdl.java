/*
 * Mutable CORBA struct value that holds one boolean flag and two strings.
 */
package jp.quadevex.gnp.prorate.jdl;

public final class ProrateAskTableJdl implements org.omg.CORBA.portable.IDLEntity
{        
  public boolean isArea = false;
  public String answer = null;
  public String place = null;

  public ProrateAskTableJdl ()
  {
  } // ctor

  /**
   * Assigns the three arguments directly, with no checks, so null strings are kept as given.
   */
  public ProrateAskTableJdl (boolean _isArea, String _answer, String _place)
  {
    isArea = _isArea;
    answer = _answer;
    place = _place;
  } // ctor

} // class ProrateAskTableJdl
