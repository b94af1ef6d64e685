/*
 * Plain data record for one fare component: two doubles, an int kind and the array of sectors
 * belonging to it. It has no behaviour, and its fields are public and mutable.
 */
package jp.quadevex.gnp.prorate.jdl;

/**
 * jp/quadevex/gnp/prorate/jdl/ProrateFareComponentJdl.java .
 */

public final class ProrateFareComponentJdl implements org.omg.CORBA.portable.IDLEntity
{
  public double fixedFareDiscount = 0.0;
  public int kind = 0;
  public double value = 0.0;
  public jp.quadevex.gnp.prorate.jdl.ProrateSectorJdl[] sectors = null;

  public ProrateFareComponentJdl ()
  {
  } // ctor

  public ProrateFareComponentJdl (double _fixedFareDiscount, int _kind, double _value, jp.quadevex.gnp.prorate.jdl.ProrateSectorJdl[] _sectors)
  {
    fixedFareDiscount = _fixedFareDiscount;
    kind = _kind;
    value = _value;
    // Keeps the caller's array reference rather than a copy, so later edits to that array show
    // through here.
    sectors = _sectors;
  } // ctor

} // class ProrateFareComponentJdl
