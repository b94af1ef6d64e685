/*
 * Serializable holder for one fare component: the audit it belongs to, its sectors, a value, a
 * kind code and a fixed-fare discount. It has plain get/set accessors and a summary toString, and
 * is linked to its ProrateAudit only by whoever builds the two.
 */
package jp.quadevex.gnp.prorate.export;

import java.io.Serializable;

public class ProrateFareComponent implements Serializable
{
private static final long serialVersionUID = 1L;

  ProrateAudit      audit;

  ProrateSector     sectors[];

  double      value;
  int         kind;
  
  double		fixedFareDiscount;

  
  public ProrateFareComponent(){}
  
  /**
   * Keeps the given audit and array by reference. The no-argument form leaves both null and every
   * number at 0.
   */
  public ProrateFareComponent(ProrateAudit audit_in,ProrateSector sectors_in[] ){
	  audit=audit_in;
	  sectors=sectors_in;
  }

  public ProrateAudit getAudit()
  {
    return audit;
  }

  public void setAudit(ProrateAudit audit)
  {
    this.audit = audit;
  }

  public double getFixedFareDiscount()
  {
    return fixedFareDiscount;
  }

  public void setFixedFareDiscount(double fixedFareDiscount)
  {
    this.fixedFareDiscount = fixedFareDiscount;
  }

  public int getKind()
  {
    return kind;
  }

  public void setKind(int kind)
  {
    this.kind = kind;
  }

  public ProrateSector[] getSectors()
  {
    return sectors;
  }

  public void setSectors(ProrateSector[] sectors)
  {
    this.sectors = sectors;
  }

  public double getValue()
  {
    return value;
  }

  public void setValue(double value)
  {
    this.value = value;
  }

  
  /**
   * Example: sectors from A to B, value 250.5 and kind 2 give "A-B/250.5/2". The sectors array
   * must be non-null and non-empty.
   */
  public String toString()
  {
    String ret = "";
    ret += getSectors()[0].getDepCode();
    ret += "-";
    ret += getSectors()[getSectors().length - 1].getDestCode();
    ret += "/";
    ret += getValue();
    ret += "/";
    ret += getKind();
    return ret;
  }



}
