/*
 * Boxes one ProrateExceptionJdl so it can be passed and marshalled as a Streamable. All three
 * Streamable methods forward to ProrateExceptionJdlHelper, so the holder keeps nothing beyond the
 * value field.
 */
package jp.quadevex.gnp.prorate.jdl;

/**
 * jp/quadevex/gnp/prorate/jdl/ProrateExceptionJdlHolder.java .
 */

public final class ProrateExceptionJdlHolder implements org.omg.CORBA.portable.Streamable
{
  public jp.quadevex.gnp.prorate.jdl.ProrateExceptionJdl value = null;

  public ProrateExceptionJdlHolder ()
  {
  }

  public ProrateExceptionJdlHolder (jp.quadevex.gnp.prorate.jdl.ProrateExceptionJdl initialValue)
  {
    value = initialValue;
  }

  public void _read (org.omg.CORBA.portable.InputStream i)
  {
    // Overwrites whatever exception was held before with the one just read.
    value = jp.quadevex.gnp.prorate.jdl.ProrateExceptionJdlHelper.read (i);
  }

  public void _write (org.omg.CORBA.portable.OutputStream o)
  {
    jp.quadevex.gnp.prorate.jdl.ProrateExceptionJdlHelper.write (o, value);
  }

  public org.omg.CORBA.TypeCode _type ()
  {
    return jp.quadevex.gnp.prorate.jdl.ProrateExceptionJdlHelper.type ();
  }

}
