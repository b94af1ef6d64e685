/*
 * Declares the single prorate operation; it takes its audit record through a holder so the
 * implementation can replace it in place.
 */
package jp.quadevex.gnp.prorate.jdl;

/**
 * jp/quadevex/gnp/prorate/jdl/ProrateJdlOperations.java .
 */

public interface ProrateJdlOperations
{
  void prorate (jp.quadevex.gnp.prorate.jdl.ProrateAuditJdlHolder prorate) throws jp.quadevex.gnp.prorate.jdl.ProrateExceptionJdl;
} // interface ProrateJdlOperations
