/*
 * Boxes a single ProrateAuditJdl value so a CORBA operation can take it as an in/out argument.
 * _read and _write hand the marshalling to ProrateAuditJdlHelper, and _type reports that helper's
 * TypeCode.
 */
package jp.quadevex.gnp.prorate.jdl;

/**
 * jp/quadevex/gnp/prorate/jdl/ProrateAuditJdlHolder.java .
 */

public final class ProrateAuditJdlHolder implements org.omg.CORBA.portable.Streamable
{
  /**
   * Null until a constructor or _read sets it.
   */
  public jp.quadevex.gnp.prorate.jdl.ProrateAuditJdl value = null;

  public ProrateAuditJdlHolder ()
  {
  }

  public ProrateAuditJdlHolder (jp.quadevex.gnp.prorate.jdl.ProrateAuditJdl initialValue)
  {
    value = initialValue;
  }

  public void _read (org.omg.CORBA.portable.InputStream i)
  {
    value = jp.quadevex.gnp.prorate.jdl.ProrateAuditJdlHelper.read (i);
  }

  public void _write (org.omg.CORBA.portable.OutputStream o)
  {
    jp.quadevex.gnp.prorate.jdl.ProrateAuditJdlHelper.write (o, value);
  }

  public org.omg.CORBA.TypeCode _type ()
  {
    return jp.quadevex.gnp.prorate.jdl.ProrateAuditJdlHelper.type ();
  }

}
