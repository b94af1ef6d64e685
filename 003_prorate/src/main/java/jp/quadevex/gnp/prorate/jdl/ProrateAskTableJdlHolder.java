/*
 * Wraps one ProrateAskTableJdl so it can be passed as a CORBA out or inout argument, handing
 * reading, writing and the type code to ProrateAskTableJdlHelper.
 */
package jp.quadevex.gnp.prorate.jdl;

public final class ProrateAskTableJdlHolder implements org.omg.CORBA.portable.Streamable
{
  public ProrateAskTableJdl value = null;

  public ProrateAskTableJdlHolder ()
  {
  }

  public ProrateAskTableJdlHolder (ProrateAskTableJdl initialValue)
  {
    value = initialValue;
  }

  /**
   * Replaces value with a newly read instance rather than updating the existing one.
   */
  public void _read (org.omg.CORBA.portable.InputStream i)
  {
    value = ProrateAskTableJdlHelper.read (i);
  }

  public void _write (org.omg.CORBA.portable.OutputStream o)
  {
    ProrateAskTableJdlHelper.write (o,value);
  }

  public org.omg.CORBA.TypeCode _type ()
  {
    return ProrateAskTableJdlHelper.type ();
  }

}
