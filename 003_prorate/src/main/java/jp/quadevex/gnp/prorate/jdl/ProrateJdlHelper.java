/*
 * Moves ProrateJdl object references to and from CORBA streams and Any values, and narrows generic
 * CORBA objects to ProrateJdl. read and write use the ORB's object-reference marshalling, and
 * insert and extract build Any handling on top of them. narrow and unchecked_narrow wrap a foreign
 * reference's delegate in a new _ProrateJdlStub. type builds its TypeCode once and hands the
 * cached one to every later caller.
 */
package jp.quadevex.gnp.prorate.jdl;

/**
 * jp/quadevex/gnp/prorate/jdl/ProrateJdlHelper.java .
 */

abstract public class ProrateJdlHelper
{
  /**
   * The same repository id names the TypeCode and drives the remote type check in narrow.
   */
  private static String  _id = "IDL:jp/quadevex/gnp/prorate/jdl/ProrateJdl:1.0";

  public static void insert (org.omg.CORBA.Any a, jp.quadevex.gnp.prorate.jdl.ProrateJdl that)
  {
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
    a.type (type ());
    write (out, that);
    // Reading the written stream back into the Any loads the reference under this TypeCode.
    a.read_value (out.create_input_stream (), type ());
  }

  public static jp.quadevex.gnp.prorate.jdl.ProrateJdl extract (org.omg.CORBA.Any a)
  {
    return read (a.create_input_stream ());
  }

  private static org.omg.CORBA.TypeCode __typeCode = null;
  /**
   * Synchronized so that two threads cannot both build the TypeCode; ORB.init() with no arguments
   * uses the singleton ORB.
   */
  synchronized public static org.omg.CORBA.TypeCode type ()
  {
    if (__typeCode == null)
    {
      __typeCode = org.omg.CORBA.ORB.init ().create_interface_tc (jp.quadevex.gnp.prorate.jdl.ProrateJdlHelper.id (), "ProrateJdl");
    }
    return __typeCode;
  }

  public static String id ()
  {
    return _id;
  }

  public static jp.quadevex.gnp.prorate.jdl.ProrateJdl read (org.omg.CORBA.portable.InputStream istream)
  {
    // Passing the stub class lets the ORB return a _ProrateJdlStub when it reads the reference.
    return narrow (istream.read_Object (_ProrateJdlStub.class));
  }

  public static void write (org.omg.CORBA.portable.OutputStream ostream, jp.quadevex.gnp.prorate.jdl.ProrateJdl value)
  {
    ostream.write_Object ((org.omg.CORBA.Object) value);
  }

  public static jp.quadevex.gnp.prorate.jdl.ProrateJdl narrow (org.omg.CORBA.Object obj)
  {
    if (obj == null)
      return null;
    else if (obj instanceof jp.quadevex.gnp.prorate.jdl.ProrateJdl)
      return (jp.quadevex.gnp.prorate.jdl.ProrateJdl)obj;
    else if (!obj._is_a (id ()))
      throw new org.omg.CORBA.BAD_PARAM ();
    else
    {
      org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate ();
      jp.quadevex.gnp.prorate.jdl._ProrateJdlStub stub = new jp.quadevex.gnp.prorate.jdl._ProrateJdlStub ();
      stub._set_delegate(delegate);
      return stub;
    }
  }

  /**
   * Works like narrow but skips the _is_a check, so no remote query is made and a reference of
   * another type is wrapped without complaint.
   */
  public static jp.quadevex.gnp.prorate.jdl.ProrateJdl unchecked_narrow (org.omg.CORBA.Object obj)
  {
    if (obj == null)
      return null;
    else if (obj instanceof jp.quadevex.gnp.prorate.jdl.ProrateJdl)
      return (jp.quadevex.gnp.prorate.jdl.ProrateJdl)obj;
    else
    {
      org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate ();
      jp.quadevex.gnp.prorate.jdl._ProrateJdlStub stub = new jp.quadevex.gnp.prorate.jdl._ProrateJdlStub ();
      stub._set_delegate(delegate);
      return stub;
    }
  }

}
