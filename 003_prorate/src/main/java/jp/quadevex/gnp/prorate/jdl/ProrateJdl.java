package jp.quadevex.gnp.prorate.jdl;

/**
 * jp/quadevex/gnp/prorate/jdl/ProrateJdl.java .
 */

public interface ProrateJdl extends ProrateJdlOperations, org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity
{
} // interface ProrateJdl
