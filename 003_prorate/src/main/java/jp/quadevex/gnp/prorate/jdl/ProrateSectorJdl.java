/*
 * Plain data record that ProrateFareComponentJdl keeps in its sectors array, with 48 numeric,
 * boolean and byte fields followed by 17 strings. It has no behaviour: every field is public and
 * mutable. One constructor leaves all the defaults, and the other sets all 65 fields at once.
 */
package jp.quadevex.gnp.prorate.jdl;

/**
 * jp/quadevex/gnp/prorate/jdl/ProrateSectorJdl.java .
 */

public final class ProrateSectorJdl implements org.omg.CORBA.portable.IDLEntity
{
  /**
   * Numeric fields start at zero, so an unset amount cannot be told apart from a real zero.
   */
  public double amountInLocal = 0.0;
  /**
   * The apdp fields form a group whose suffixes BaseAmt, ClassDiff, Day5Rate, DiscountRate and Nuc
   * repeat in the spa fields below, and each group has a matching BaseAmtType string.
   */
  public double apdpBaseAmt = 0.0;
  public double apdpClassDiff = 0.0;
  public double apdpDay5Rate = 0.0;
  public double apdpDiscountRate = 0.0;
  public double apdpNuc = 0.0;
  public double certainty = 0.0;
  /**
   * classDiffIndex, componentIndex, secureIndex, sideTripIndex and taxIndex are ints starting at
   * 0, so an unset index reads the same as index zero.
   */
  public int classDiffIndex = 0;
  public double classDiffPlus = 0.0;
  public double commission = 0.0;
  public int componentIndex = 0;
  public int componentKind = 0;
  /**
   * Error state is spread over errorFlag, prorateError and errorString, which read 0, 0 and null
   * by default.
   */
  public int errorFlag = 0;
  public double exstPlus = 0.0;
  public double fareComponent = 0.0;
  public int fareType = 0;
  public double fixAmount = 0.0;
  public double fixValue = 0.0;
  public double fixedFareCheck = 0.0;
  public double fixedFareDiscount = 0.0;
  public boolean invoiceFlg = false;
  public double invoiceValue = 0.0;
  public double npClassDiff = 0.0;
  public double npPvalues = 0.0;
  public int prorateError = 0;
  public double prorateFactor = 0.0;
  public double prorateValue = 0.0;
  public double proratedClassDiff = 0.0;
  public double proratedExstPlus = 0.0;
  public double proratedSecureCharge = 0.0;
  public int prorationType = 0;
  public double secureCharge = 0.0;
  public double secureChargeSaved = 0.0;
  public int secureIndex = 0;
  public int sequenceNo = 0;
  public int sideTripIndex = 0;
  public double sideTripPlus = 0.0;
  public double spaBaseAmt = 0.0;
  public double spaClassDiff = 0.0;
  public double spaDay5Rate = 0.0;
  public double spaDiscountRate = 0.0;
  public double spaNuc = 0.0;
  public double srpNuc = 0.0;
  /**
   * Held as a byte rather than a boolean, so it can carry any of 256 values; it defaults to 0.
   */
  public byte stopOver = (byte)0;
  public double stopOverPlus = 0.0;
  public double tax = 0.0;
  public double taxInLocal = 0.0;
  public int taxIndex = 0;
  /**
   * Strings default to null, not empty, so code reading them has to allow for null.
   */
  public String apdpBaseAmtType = null;
  public String carrier = null;
  public String classOfService = null;
  public String depAirport = null;
  public String depCode = null;
  public String depTime = null;
  public String destAirport = null;
  public String destCode = null;
  public String errorString = null;
  public String fareBasis = null;
  public String fareBasisFullStr = null;
  public String fixCurrency = null;
  public String flightDate = null;
  public String flightNo = null;
  public String opCarrier = null;
  public String spaBaseAmtType = null;
  public String viaRouting = null;

  /**
   * Leaves every number at 0, invoiceFlg false, stopOver 0 and every string null, which suits
   * callers that set only a few fields.
   */
  public ProrateSectorJdl ()
  {
  } // ctor

  /**
   * Takes all 65 values by position, in field declaration order. Many neighbouring parameters
   * share a type, so swapped arguments still compile and land in the wrong field; passing _tax and
   * _taxInLocal in reverse order is one example.
   */
  public ProrateSectorJdl (double _amountInLocal, double _apdpBaseAmt, double _apdpClassDiff, double _apdpDay5Rate, double _apdpDiscountRate, double _apdpNuc, double _certainty, int _classDiffIndex, double _classDiffPlus, double _commission, int _componentIndex, int _componentKind, int _errorFlag, double _exstPlus, double _fareComponent, int _fareType, double _fixAmount, double _fixValue, double _fixedFareCheck, double _fixedFareDiscount, boolean _invoiceFlg, double _invoiceValue, double _npClassDiff, double _npPvalues, int _prorateError, double _prorateFactor, double _prorateValue, double _proratedClassDiff, double _proratedExstPlus, double _proratedSecureCharge, int _prorationType, double _secureCharge, double _secureChargeSaved, int _secureIndex, int _sequenceNo, int _sideTripIndex, double _sideTripPlus, double _spaBaseAmt, double _spaClassDiff, double _spaDay5Rate, double _spaDiscountRate, double _spaNuc, double _srpNuc, byte _stopOver, double _stopOverPlus, double _tax, double _taxInLocal, int _taxIndex, String _apdpBaseAmtType, String _carrier, String _classOfService, String _depAirport, String _depCode, String _depTime, String _destAirport, String _destCode, String _errorString, String _fareBasis, String _fareBasisFullStr, String _fixCurrency, String _flightDate, String _flightNo, String _opCarrier, String _spaBaseAmtType, String _viaRouting)
  {
    amountInLocal = _amountInLocal;
    apdpBaseAmt = _apdpBaseAmt;
    apdpClassDiff = _apdpClassDiff;
    apdpDay5Rate = _apdpDay5Rate;
    apdpDiscountRate = _apdpDiscountRate;
    apdpNuc = _apdpNuc;
    certainty = _certainty;
    classDiffIndex = _classDiffIndex;
    classDiffPlus = _classDiffPlus;
    commission = _commission;
    componentIndex = _componentIndex;
    componentKind = _componentKind;
    errorFlag = _errorFlag;
    exstPlus = _exstPlus;
    fareComponent = _fareComponent;
    fareType = _fareType;
    fixAmount = _fixAmount;
    fixValue = _fixValue;
    fixedFareCheck = _fixedFareCheck;
    fixedFareDiscount = _fixedFareDiscount;
    invoiceFlg = _invoiceFlg;
    invoiceValue = _invoiceValue;
    npClassDiff = _npClassDiff;
    npPvalues = _npPvalues;
    prorateError = _prorateError;
    prorateFactor = _prorateFactor;
    prorateValue = _prorateValue;
    proratedClassDiff = _proratedClassDiff;
    proratedExstPlus = _proratedExstPlus;
    proratedSecureCharge = _proratedSecureCharge;
    prorationType = _prorationType;
    secureCharge = _secureCharge;
    secureChargeSaved = _secureChargeSaved;
    secureIndex = _secureIndex;
    sequenceNo = _sequenceNo;
    sideTripIndex = _sideTripIndex;
    sideTripPlus = _sideTripPlus;
    spaBaseAmt = _spaBaseAmt;
    spaClassDiff = _spaClassDiff;
    spaDay5Rate = _spaDay5Rate;
    spaDiscountRate = _spaDiscountRate;
    spaNuc = _spaNuc;
    srpNuc = _srpNuc;
    stopOver = _stopOver;
    stopOverPlus = _stopOverPlus;
    tax = _tax;
    taxInLocal = _taxInLocal;
    taxIndex = _taxIndex;
    // The strings are stored by reference, but String is immutable, so the caller cannot change
    // them afterwards.
    apdpBaseAmtType = _apdpBaseAmtType;
    carrier = _carrier;
    classOfService = _classOfService;
    depAirport = _depAirport;
    depCode = _depCode;
    depTime = _depTime;
    destAirport = _destAirport;
    destCode = _destCode;
    errorString = _errorString;
    fareBasis = _fareBasis;
    fareBasisFullStr = _fareBasisFullStr;
    fixCurrency = _fixCurrency;
    flightDate = _flightDate;
    flightNo = _flightNo;
    opCarrier = _opCarrier;
    spaBaseAmtType = _spaBaseAmtType;
    viaRouting = _viaRouting;
  } // ctor

} // class ProrateSectorJdl
