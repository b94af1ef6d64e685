/*
 * Mutable CORBA struct value with fifty public fields: numeric amounts and rates, integer flags
 * and levels, boolean switches, strings, a string array, and arrays of sector, fare component, tax
 * and ask-table records. ProrateAuditJdlHelper writes and reads the fields in one fixed order and
 * describes them in that same order in its type code. Adding, removing or reordering a field here
 * must be matched in all three places, or the two ends of a connection will misread the stream.
 * The class holds data only and does no computation or validation.
 */
package jp.quadevex.gnp.prorate.jdl;

public final class ProrateAuditJdl implements org.omg.CORBA.portable.IDLEntity
{        
  /**
   * Doubles, ints and booleans default to 0.0, 0 and false, and a struct built with the
   * no-argument constructor is sent with these values unless the caller sets them.
   */
  public double amountRatio = 0.0;
  public double commissionAmt = 0.0;
  public double commissionRate = 0.0;
  public double day5Rate = 0.0;
  /**
   * Int fields travel as the 32-bit CORBA long, so the full Java int range round-trips unchanged.
   */
  public int errorFlag = 0;
  public int fareDirtyFlag = 0;
  public double fixedFare = 0.0;
  public boolean ignoreFareCalc = false;
  public boolean isInward = false;
  public boolean isNotDivideTax = false;
  public boolean isNotRuleApply = false;
  public boolean isOneComponent = false;
  public boolean isOwnAudit = false;
  public boolean isTicketing = false;
  public double lessAdjustment = 0.0;
  public double lessAmt = 0.0;
  public double meanRate = 0.0;
  public boolean nonProrateRest = false;
  public double plusAdjustment = 0.0;
  public boolean plusFlg = false;
  public double roeRate = 0.0;
  public double salesFare = 0.0;
  public double stopOverCharge = 0.0;
  public double ticketFare = 0.0;
  public double totalNuc = 0.0;
  public int traceLevel = 0;
  /**
   * The no-argument constructor leaves every string and array field null.
   */
  public String agentCode = null;
  public String airwayId = null;
  public String airwayNumber = null;
  public String commissionCurrency = null;
  public String currency = null;
  public String destination = null;
  public String endorsement = null;
  public String errorString = null;
  public String fareCalculation = null;
  public String invoiceMonth = null;
  public String inwardId = null;
  public String inwardNumber = null;
  public String issueDate = null;
  public String issuePlace = null;
  public String origin = null;
  public String ownAirwayId = null;
  public String salesCurrency = null;
  public String tourCode = null;
  public String[] traceStrings = null;
  public ProrateSectorJdl[] sectors = null;
  public ProrateFareComponentJdl[] components = null;
  public ProrateTaxDataJdl[] tax = null;
  public ProrateTaxDataJdl[] taxMisc = null;
  /**
   * Arrays are stored by reference, so a caller that keeps an array and later changes it also
   * changes this struct's contents.
   */
  public ProrateAskTableJdl[] askTable = null;

  /**
   * Leaves every field at its default so that a reader such as ProrateAuditJdlHelper.read can fill
   * the fields one by one.
   */
  public ProrateAuditJdl ()
  {
  } // ctor

  /**
   * Takes one argument per field in declaration order and assigns each one straight across.
   * Because many of the fifty positional parameters share a type, swapping two arguments of the
   * same type still compiles without error.
   */
  public ProrateAuditJdl (double _amountRatio, double _commissionAmt, double _commissionRate, double _day5Rate, int _errorFlag, int _fareDirtyFlag, double _fixedFare, boolean _ignoreFareCalc, boolean _isInward, boolean _isNotDivideTax, boolean _isNotRuleApply, boolean _isOneComponent, boolean _isOwnAudit, boolean _isTicketing, double _lessAdjustment, double _lessAmt, double _meanRate, boolean _nonProrateRest, double _plusAdjustment, boolean _plusFlg, double _roeRate, double _salesFare, double _stopOverCharge, double _ticketFare, double _totalNuc, int _traceLevel, String _agentCode, String _airwayId, String _airwayNumber, String _commissionCurrency, String _currency, String _destination, String _endorsement, String _errorString, String _fareCalculation, String _invoiceMonth, String _inwardId, String _inwardNumber, String _issueDate, String _issuePlace, String _origin, String _ownAirwayId, String _salesCurrency, String _tourCode, String[] _traceStrings, ProrateSectorJdl[] _sectors, ProrateFareComponentJdl[] _components, ProrateTaxDataJdl[] _tax, ProrateTaxDataJdl[] _taxMisc, ProrateAskTableJdl[] _askTable)
  {
    amountRatio = _amountRatio;
    commissionAmt = _commissionAmt;
    commissionRate = _commissionRate;
    day5Rate = _day5Rate;
    errorFlag = _errorFlag;
    fareDirtyFlag = _fareDirtyFlag;
    fixedFare = _fixedFare;
    ignoreFareCalc = _ignoreFareCalc;
    isInward = _isInward;
    isNotDivideTax = _isNotDivideTax;
    isNotRuleApply = _isNotRuleApply;
    isOneComponent = _isOneComponent;
    isOwnAudit = _isOwnAudit;
    isTicketing = _isTicketing;
    lessAdjustment = _lessAdjustment;
    lessAmt = _lessAmt;
    meanRate = _meanRate;
    nonProrateRest = _nonProrateRest;
    plusAdjustment = _plusAdjustment;
    plusFlg = _plusFlg;
    roeRate = _roeRate;
    salesFare = _salesFare;
    stopOverCharge = _stopOverCharge;
    ticketFare = _ticketFare;
    totalNuc = _totalNuc;
    traceLevel = _traceLevel;
    agentCode = _agentCode;
    airwayId = _airwayId;
    airwayNumber = _airwayNumber;
    commissionCurrency = _commissionCurrency;
    currency = _currency;
    destination = _destination;
    endorsement = _endorsement;
    errorString = _errorString;
    fareCalculation = _fareCalculation;
    invoiceMonth = _invoiceMonth;
    inwardId = _inwardId;
    inwardNumber = _inwardNumber;
    issueDate = _issueDate;
    issuePlace = _issuePlace;
    origin = _origin;
    ownAirwayId = _ownAirwayId;
    salesCurrency = _salesCurrency;
    tourCode = _tourCode;
    traceStrings = _traceStrings;
    sectors = _sectors;
    components = _components;
    tax = _tax;
    taxMisc = _taxMisc;
    askTable = _askTable;
  } // ctor

} // class ProrateAuditJdl
