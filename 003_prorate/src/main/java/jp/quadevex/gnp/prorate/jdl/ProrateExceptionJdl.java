/*
 * A CORBA user exception for prorate failures; its message always starts with the repository id
 * from ProrateExceptionJdlHelper.
 */
package jp.quadevex.gnp.prorate.jdl;

/**
 * jp/quadevex/gnp/prorate/jdl/ProrateExceptionJdl.java .
 */

public final class ProrateExceptionJdl extends org.omg.CORBA.UserException
{

  public ProrateExceptionJdl ()
  {
    super(ProrateExceptionJdlHelper.id());
  } // ctor


  public ProrateExceptionJdl (String $reason)
  {
    // Two spaces separate id and reason, so reason "x" gives the id followed by "  x".
    super(ProrateExceptionJdlHelper.id() + "  " + $reason);
  } // ctor

} // class ProrateExceptionJdl
