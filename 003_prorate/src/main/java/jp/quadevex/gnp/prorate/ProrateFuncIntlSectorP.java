/*
 * Intl_sector_p(): works on the current sector held by the runtime, not on a path argument, and
 * compares the countries of its departure and destination codes.
 */
package jp.quadevex.gnp.prorate;

import java.util.List;
import java.util.Vector;

class ProrateFuncIntlSectorP extends ProrateFunc
{
  ProrateFuncIntlSectorP( List in_args )
  {
    super( in_args );
  }

  /**
   * Takes no arguments. True when the current sector's departure and destination lie in
   * different countries.
   */
  public ProrateRuleObject eval( ProrateRuntime runtime )
  {
    // Any argument fails the count check, and null is returned.
    if ( !checkArgnum( 0, "Intl_sector_p", runtime ) ) return null;

    String depCountry = getCountryName( runtime, runtime.sector.getDepCode() );
    String destCountry = getCountryName( runtime, runtime.sector.getDestCode() );
    // Equal country name strings are the only test: a sector between two places of one country
    // gives false.
    ProrateRuleObject ret = new ProrateRuleBool( !depCountry.equals( destCountry ) );
    setEvaluatedObject( ret );
    return ret;
  }

  public ProrateRuleObject copy( ProrateRuntime runtime )
  {
    if ( isCopied ) return this;
    // The copy holds the same argument objects in a new Vector; it is marked as copied so that
    // copying it again returns it unchanged.
    ProrateRuleObject pobj = new ProrateFuncIntlSectorP( new Vector<ProrateRuleObject>( args ) );
    pobj.isCopied = true;
    return pobj;
  }

  public void dump()
  {
    System.out.print( "Intl_sector_p(" );
    super.dump();
  }

  public String operatorString()
  {
    return "Intl_sector_p";
  }
}
