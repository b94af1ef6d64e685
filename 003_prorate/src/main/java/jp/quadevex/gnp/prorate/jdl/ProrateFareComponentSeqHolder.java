/*
 * Boxes a whole array of ProrateFareComponentJdl, the sequence form. _read, _write and _type go
 * through ProrateFareComponentSeqHelper rather than the per-element helper, so the sequence's own
 * marshalling applies.
 */
package jp.quadevex.gnp.prorate.jdl;

/**
 * jp/quadevex/gnp/prorate/jdl/ProrateFareComponentSeqHolder.java .
 */

public final class ProrateFareComponentSeqHolder implements org.omg.CORBA.portable.Streamable
{
  public jp.quadevex.gnp.prorate.jdl.ProrateFareComponentJdl[] value = null;

  public ProrateFareComponentSeqHolder ()
  {
  }

  public ProrateFareComponentSeqHolder (jp.quadevex.gnp.prorate.jdl.ProrateFareComponentJdl[] initialValue)
  {
    // Stores the array reference itself; no copy is made, so changes by either side are shared.
    value = initialValue;
  }

  public void _read (org.omg.CORBA.portable.InputStream i)
  {
    value = jp.quadevex.gnp.prorate.jdl.ProrateFareComponentSeqHelper.read (i);
  }

  public void _write (org.omg.CORBA.portable.OutputStream o)
  {
    jp.quadevex.gnp.prorate.jdl.ProrateFareComponentSeqHelper.write (o, value);
  }

  public org.omg.CORBA.TypeCode _type ()
  {
    return jp.quadevex.gnp.prorate.jdl.ProrateFareComponentSeqHelper.type ();
  }

}
