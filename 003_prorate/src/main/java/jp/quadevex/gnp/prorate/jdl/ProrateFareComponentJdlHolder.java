/*
 * Wraps one ProrateFareComponentJdl for use as a CORBA holder argument. Reading replaces value
 * with what ProrateFareComponentJdlHelper decodes, and writing sends the current value through the
 * same helper. _type returns that helper's TypeCode.
 */
package jp.quadevex.gnp.prorate.jdl;

/**
 * jp/quadevex/gnp/prorate/jdl/ProrateFareComponentJdlHolder.java .
 */

public final class ProrateFareComponentJdlHolder implements org.omg.CORBA.portable.Streamable
{
  /**
   * Null until assigned; _write passes it to the helper exactly as it stands.
   */
  public jp.quadevex.gnp.prorate.jdl.ProrateFareComponentJdl value = null;

  public ProrateFareComponentJdlHolder ()
  {
  }

  public ProrateFareComponentJdlHolder (jp.quadevex.gnp.prorate.jdl.ProrateFareComponentJdl initialValue)
  {
    value = initialValue;
  }

  public void _read (org.omg.CORBA.portable.InputStream i)
  {
    value = jp.quadevex.gnp.prorate.jdl.ProrateFareComponentJdlHelper.read (i);
  }

  public void _write (org.omg.CORBA.portable.OutputStream o)
  {
    jp.quadevex.gnp.prorate.jdl.ProrateFareComponentJdlHelper.write (o, value);
  }

  public org.omg.CORBA.TypeCode _type ()
  {
    return jp.quadevex.gnp.prorate.jdl.ProrateFareComponentJdlHelper.type ();
  }

}
