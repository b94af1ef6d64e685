/*
 * Server-side base class that turns an incoming prorate request into a call on the subclass's
 * prorate implementation. _invoke looks the operation name up in a static table and reads the
 * audit argument into a holder. It then calls prorate and replies with either the holder's
 * possibly updated value or a ProrateExceptionJdl. _this narrows the servant's object reference to
 * ProrateJdl.
 */
package jp.quadevex.gnp.prorate.jdl;

/**
 * jp/quadevex/gnp/prorate/jdl/ProrateJdlPOA.java .
 */

public abstract class ProrateJdlPOA extends org.omg.PortableServer.Servant
 implements jp.quadevex.gnp.prorate.jdl.ProrateJdlOperations, org.omg.CORBA.portable.InvokeHandler
{

  /**
   * Maps each operation name to its switch index in _invoke; prorate, at 0, is the only entry.
   */
  private static java.util.Hashtable _methods = new java.util.Hashtable ();
  static
  {
    _methods.put ("prorate", new java.lang.Integer (0));
  }

  public org.omg.CORBA.portable.OutputStream _invoke (String $method,
                                org.omg.CORBA.portable.InputStream in,
                                org.omg.CORBA.portable.ResponseHandler $rh)
  {
    org.omg.CORBA.portable.OutputStream out = null;
    java.lang.Integer __method = (java.lang.Integer)_methods.get ($method);
    // A name missing from the table is rejected here, before any argument is read.
    if (__method == null)
      throw new org.omg.CORBA.BAD_OPERATION (0, org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);

    switch (__method.intValue ())
    {

       case 0:  // jp/quadevex/gnp/prorate/jdl/ProrateJdl/prorate
       {
         try {
           jp.quadevex.gnp.prorate.jdl.ProrateAuditJdlHolder prorate = new jp.quadevex.gnp.prorate.jdl.ProrateAuditJdlHolder ();
           prorate.value = jp.quadevex.gnp.prorate.jdl.ProrateAuditTypeHelper.read (in);
           this.prorate (prorate);
           // The reply stream is created only after prorate returns normally, so a
           // ProrateExceptionJdl thrown by prorate gets an exception reply instead.
           out = $rh.createReply();
           // Writing prorate.value back sends any change the implementation made to the holder
           // back to the caller, which is what makes the argument in/out.
           jp.quadevex.gnp.prorate.jdl.ProrateAuditTypeHelper.write (out, prorate.value);
         }
         catch (jp.quadevex.gnp.prorate.jdl.ProrateExceptionJdl $ex) {
           // Only ProrateExceptionJdl is caught here; any other exception from prorate propagates
           // out of _invoke.
           out = $rh.createExceptionReply ();
           jp.quadevex.gnp.prorate.jdl.ProrateExceptionJdlHelper.write (out, $ex);
         }
         break;
       }

       default:
         throw new org.omg.CORBA.BAD_OPERATION (0, org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);
    }


    return out;
  } // _invoke

  // Type-specific CORBA::Object operations
  private static String[] __ids = {
    "IDL:jp/quadevex/gnp/prorate/jdl/ProrateJdl:1.0"};

  public String[] _all_interfaces (org.omg.PortableServer.POA poa, byte[] objectId)
  {
    // Returns a clone so that callers cannot alter the shared static array.
    return (String[])__ids.clone ();
  }

  public ProrateJdl _this ()
  {
    return ProrateJdlHelper.narrow (super._this_object ());
  }

  public ProrateJdl _this (org.omg.CORBA.ORB orb)
  {
    return ProrateJdlHelper.narrow (super._this_object (orb));
  }


} // class ProrateJdlPOA
