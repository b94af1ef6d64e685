/*
 * Boxes a ProrateJdl object reference so it can be passed as an out or in/out argument. _read,
 * _write and _type forward to ProrateJdlHelper, so a read yields a narrowed stub.
 */
package jp.quadevex.gnp.prorate.jdl;

/**
 * jp/quadevex/gnp/prorate/jdl/ProrateJdlHolder.java .
 */

public final class ProrateJdlHolder implements org.omg.CORBA.portable.Streamable
{
  public jp.quadevex.gnp.prorate.jdl.ProrateJdl value = null;

  public ProrateJdlHolder ()
  {
  }

  public ProrateJdlHolder (jp.quadevex.gnp.prorate.jdl.ProrateJdl initialValue)
  {
    value = initialValue;
  }

  public void _read (org.omg.CORBA.portable.InputStream i)
  {
    value = jp.quadevex.gnp.prorate.jdl.ProrateJdlHelper.read (i);
  }

  public void _write (org.omg.CORBA.portable.OutputStream o)
  {
    jp.quadevex.gnp.prorate.jdl.ProrateJdlHelper.write (o, value);
  }

  public org.omg.CORBA.TypeCode _type ()
  {
    return jp.quadevex.gnp.prorate.jdl.ProrateJdlHelper.type ();
  }

}
