/*
 * Wraps an array of ProrateAskTableJdl for CORBA out or inout arguments; reading, writing and the
 * type code all come from ProrateAskTableSeqHelper.
 */
package jp.quadevex.gnp.prorate.jdl;

public final class ProrateAskTableSeqHolder implements org.omg.CORBA.portable.Streamable
{
  public ProrateAskTableJdl[] value = null;

  public ProrateAskTableSeqHolder ()
  {
  }

  public ProrateAskTableSeqHolder (ProrateAskTableJdl[] initialValue)
  {
    value = initialValue;
  }

  public void _read (org.omg.CORBA.portable.InputStream i)
  {
    // The whole array is replaced on each read, so a reference to the old array keeps its old
    // contents.
    value = ProrateAskTableSeqHelper.read (i);
  }

  public void _write (org.omg.CORBA.portable.OutputStream o)
  {
    ProrateAskTableSeqHelper.write (o,value);
  }

  public org.omg.CORBA.TypeCode _type ()
  {
    return ProrateAskTableSeqHelper.type ();
  }

}
