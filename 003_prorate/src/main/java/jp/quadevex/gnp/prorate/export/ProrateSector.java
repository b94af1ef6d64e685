/*
 * Serializable holder for one sector of an audit: the route, carrier, flight and fare data that
 * the rules read, and the amounts, indexes and flag masks that proration writes back. Every
 * accessor reads or stores its field as given, with no checks or derived values. Rule functions
 * reach the current sector through runtime.sector: Mileage_p compares componentKind, Tax_divid ORs
 * tax bits into taxIndex, and Uncertain ORs flags into prorationType, each reading the field,
 * combining and writing it back. Every field is a primitive or a String, so default serialization
 * covers the whole sector.
 */
package jp.quadevex.gnp.prorate.export;

import java.io.Serializable;


public class ProrateSector implements Serializable {
    /**
     * The value is fixed, so changing fields does not change it. Serialized sectors of a different
     * field layout still deserialize, and fields missing from the stream take their Java defaults.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Until it is assigned, id holds the int default 0.
     */
    int id;

    /**
     * Returns 0 for a sector that has not yet been assigned an id.
     */
    public int getId() {
        return id;
    }

    /**
     * Nothing checks for duplicates, and setting 0 makes the sector look unassigned again, since 0
     * is the default.
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * The fields are package-private, so code in jp.quadevex.gnp.prorate.export can write them
     * directly without going through the setters.
     */
    double amountInLocal;
    double apdpBaseAmt;
    String apdpBaseAmtType;
    double apdpClassDiff;
    double apdpDay5Rate;
    double apdpDiscountRate;
    double apdpNuc;
    String carrier;
    double certainty;
    int classDiffIndex;
    double classDiffPlus;
    String classOfService;
    double commission;
    int componentIndex;
    /**
     * Mileage_p tests this against ProrateAudit.FCT_MILEAGE; any other value makes it false.
     */
    int componentKind;
    String depAirport;
    String depCode;
    String depTime;
    String destAirport;
    String destCode;
    int errorFlag;
    String errorString;
    double exstPlus;
    String fareBasis;
    String fareBasisFullStr;
    double fareComponent;
    int fareType;
    double fixAmount;
    String fixCurrency;
    double fixedFareCheck;
    double fixedFareDiscount;
    double fixValue;
    String flightDate;
    String flightNo;
    boolean invoiceFlg;
    double invoiceValue;
    double npClassDiff;
    double npPvalues;
    String opCarrier;
    /**
     * The prorated amounts are fields of their own; setting secureCharge or exstPlus leaves
     * proratedSecureCharge and proratedExstPlus as they were.
     */
    double proratedClassDiff;
    double proratedExstPlus;
    double proratedSecureCharge;
    int prorateError;
    double prorateFactor;
    double prorateValue;
    /**
     * A bit mask: rule functions add flags with a bitwise OR of the current value, so several
     * flags can be held at once.
     */
    int prorationType;
    double secureCharge;
    double secureChargeSaved;
    int secureIndex;
    int sequenceNo;
    int sideTripIndex;
    double sideTripPlus;
    double spaBaseAmt;
    String spaBaseAmtType;
    double spaClassDiff;
    double spaDay5Rate;
    double spaDiscountRate;
    double spaNuc;
    double srpNuc;
    /**
     * Stored as a byte, so only values from -128 to 127 fit. Wider ints must be cast before
     * setStopOver, and the cast keeps only the low eight bits.
     */
    byte stopOver;
    double stopOverPlus;
    double tax;
    /**
     * A bit mask over the audit's taxMisc array, with bit i for tax i; an int has room for indexes
     * 0 to 31.
     */
    int taxIndex;
    double taxInLocal;
    String viaRouting;

    /**
     * Every String field except fixCurrency starts non-null. A new sector therefore holds empty
     * strings rather than nulls, while fixCurrency stays null until set. Numeric fields start at 0
     * and invoiceFlg starts false.
     */
    public ProrateSector() {
        carrier = "";
        depCode = "";
        destCode = "";
        // flightNo, flightDate and fareBasis default to non-empty values ("0", eight '0'
        // characters, "Y"). A check for an empty string will not detect that they were never set.
        flightNo = "0";
        classOfService = "";
        flightDate = "00000000";
        depTime = "";
        fareBasis = "Y";
        fareBasisFullStr = "";
        spaBaseAmtType = "";
        apdpBaseAmtType = "";
        viaRouting = "";
        depAirport = "";
        destAirport = "";
        opCarrier = "";
        errorString = "";
    }


    /**
     * Amounts are doubles, so sums of them carry binary rounding; nothing here rounds to the
     * decimals of a currency.
     */
    public double getAmountInLocal() {
        return amountInLocal;
    }

    public void setAmountInLocal(double amountInLocal) {
        this.amountInLocal = amountInLocal;
    }

    public double getApdpBaseAmt() {
        return apdpBaseAmt;
    }

    public void setApdpBaseAmt(double apdpBaseAmt) {
        this.apdpBaseAmt = apdpBaseAmt;
    }

    public String getApdpBaseAmtType() {
        return apdpBaseAmtType;
    }

    /**
     * Each String setter stores the reference as given; passing null replaces the constructor's
     * empty string, and later getters return null.
     */
    public void setApdpBaseAmtType(String apdpBaseAmtType) {
        this.apdpBaseAmtType = apdpBaseAmtType;
    }

    public double getApdpClassDiff() {
        return apdpClassDiff;
    }

    public void setApdpClassDiff(double apdpClassDiff) {
        this.apdpClassDiff = apdpClassDiff;
    }

    public double getApdpDay5Rate() {
        return apdpDay5Rate;
    }

    public void setApdpDay5Rate(double apdpDay5Rate) {
        this.apdpDay5Rate = apdpDay5Rate;
    }

    public double getApdpDiscountRate() {
        return apdpDiscountRate;
    }

    public void setApdpDiscountRate(double apdpDiscountRate) {
        this.apdpDiscountRate = apdpDiscountRate;
    }

    public double getApdpNuc() {
        return apdpNuc;
    }

    public void setApdpNuc(double apdpNuc) {
        this.apdpNuc = apdpNuc;
    }

    public String getCarrier() {
        return carrier;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public double getCertainty() {
        return certainty;
    }

    /**
     * No range check: any double, including NaN or a negative value, is stored.
     */
    public void setCertainty(double certainty) {
        this.certainty = certainty;
    }

    public int getClassDiffIndex() {
        return classDiffIndex;
    }

    /**
     * Index fields take any int with no bounds check.
     */
    public void setClassDiffIndex(int classDiffIndex) {
        this.classDiffIndex = classDiffIndex;
    }

    public double getClassDiffPlus() {
        return classDiffPlus;
    }

    public void setClassDiffPlus(double classDiffPlus) {
        this.classDiffPlus = classDiffPlus;
    }

    public String getClassOfService() {
        return classOfService;
    }

    public void setClassOfService(String classOfService) {
        this.classOfService = classOfService;
    }

    public double getCommission() {
        return commission;
    }

    public void setCommission(double commission) {
        this.commission = commission;
    }

    public int getComponentIndex() {
        return componentIndex;
    }

    public void setComponentIndex(int componentIndex) {
        this.componentIndex = componentIndex;
    }

    public int getComponentKind() {
        return componentKind;
    }

    /**
     * Changing this after a rule has evaluated Mileage_p does not change the boolean already
     * produced, since eval builds a new ProrateRuleBool each time.
     */
    public void setComponentKind(int componentKind) {
        this.componentKind = componentKind;
    }

    public String getDepAirport() {
        return depAirport;
    }

    public void setDepAirport(String depAirport) {
        this.depAirport = depAirport;
    }

    public String getDepCode() {
        return depCode;
    }

    /**
     * depCode and depAirport are separate fields; setting one leaves the other unchanged.
     */
    public void setDepCode(String depCode) {
        this.depCode = depCode;
    }

    public String getDepTime() {
        return depTime;
    }

    public void setDepTime(String depTime) {
        this.depTime = depTime;
    }

    public String getDestAirport() {
        return destAirport;
    }

    public void setDestAirport(String destAirport) {
        this.destAirport = destAirport;
    }

    public String getDestCode() {
        return destCode;
    }

    public void setDestCode(String destCode) {
        this.destCode = destCode;
    }

    public int getErrorFlag() {
        return errorFlag;
    }

    public void setErrorFlag(int errorFlag) {
        this.errorFlag = errorFlag;
    }

    public String getErrorString() {
        return errorString;
    }

    public void setErrorString(String errorString) {
        this.errorString = errorString;
    }

    public double getExstPlus() {
        return exstPlus;
    }

    public void setExstPlus(double exstPlus) {
        this.exstPlus = exstPlus;
    }

    public String getFareBasis() {
        return fareBasis;
    }

    /**
     * Setting fareBasis does not update fareBasisFullStr; the two are stored separately.
     */
    public void setFareBasis(String fareBasis) {
        this.fareBasis = fareBasis;
    }

    public double getFareComponent() {
        return fareComponent;
    }

    public void setFareComponent(double fareComponent) {
        this.fareComponent = fareComponent;
    }

    public int getFareType() {
        return fareType;
    }

    public void setFareType(int fareType) {
        this.fareType = fareType;
    }

    public double getFixAmount() {
        return fixAmount;
    }

    /**
     * fixAmount and fixCurrency are set separately; setting the amount leaves the currency
     * unchanged.
     */
    public void setFixAmount(double fixAmount) {
        this.fixAmount = fixAmount;
    }

    public String getFixCurrency() {
        return fixCurrency;
    }

    public void setFixCurrency(String fixCurrency) {
        this.fixCurrency = fixCurrency;
    }

    public double getFixedFareCheck() {
        return fixedFareCheck;
    }

    public void setFixedFareCheck(double fixedFareCheck) {
        this.fixedFareCheck = fixedFareCheck;
    }

    public double getFixedFareDiscount() {
        return fixedFareDiscount;
    }

    public void setFixedFareDiscount(double fixedFareDiscount) {
        this.fixedFareDiscount = fixedFareDiscount;
    }

    public double getFixValue() {
        return fixValue;
    }

    public void setFixValue(double fixValue) {
        this.fixValue = fixValue;
    }

    public String getFlightDate() {
        return flightDate;
    }

    public void setFlightDate(String flightDate) {
        this.flightDate = flightDate;
    }

    /**
     * Returns a String, so leading zeros in a flight number are kept as given.
     */
    public String getFlightNo() {
        return flightNo;
    }

    public void setFlightNo(String flightNo) {
        this.flightNo = flightNo;
    }

    /**
     * The is prefix makes this the boolean JavaBeans getter, so the bean property is named
     * invoiceFlg; renaming the method changes that property.
     */
    public boolean isInvoiceFlg() {
        return invoiceFlg;
    }

    public void setInvoiceFlg(boolean invoiceFlg) {
        this.invoiceFlg = invoiceFlg;
    }

    public double getInvoiceValue() {
        return invoiceValue;
    }

    public void setInvoiceValue(double invoiceValue) {
        this.invoiceValue = invoiceValue;
    }

    public double getNpClassDiff() {
        return npClassDiff;
    }

    public void setNpClassDiff(double npClassDiff) {
        this.npClassDiff = npClassDiff;
    }

    public double getNpPvalues() {
        return npPvalues;
    }

    public void setNpPvalues(double npPvalues) {
        this.npPvalues = npPvalues;
    }

    public String getOpCarrier() {
        return opCarrier;
    }

    public void setOpCarrier(String opCarrier) {
        this.opCarrier = opCarrier;
    }

    public double getProratedClassDiff() {
        return proratedClassDiff;
    }

    public void setProratedClassDiff(double proratedClassDiff) {
        this.proratedClassDiff = proratedClassDiff;
    }

    public double getProratedExstPlus() {
        return proratedExstPlus;
    }

    public void setProratedExstPlus(double proratedExstPlus) {
        this.proratedExstPlus = proratedExstPlus;
    }

    public double getProratedSecureCharge() {
        return proratedSecureCharge;
    }

    public void setProratedSecureCharge(double proratedSecureCharge) {
        this.proratedSecureCharge = proratedSecureCharge;
    }

    public int getProrateError() {
        return prorateError;
    }

    /**
     * prorateError and errorFlag are separate ints; setting one leaves the other as it was.
     */
    public void setProrateError(int prorateError) {
        this.prorateError = prorateError;
    }

    public double getProrateFactor() {
        return prorateFactor;
    }

    public void setProrateFactor(double prorateFactor) {
        this.prorateFactor = prorateFactor;
    }

    public double getProrateValue() {
        return prorateValue;
    }

    /**
     * There is no link to prorateFactor: setting one does not recompute the other.
     */
    public void setProrateValue(double prorateValue) {
        this.prorateValue = prorateValue;
    }

    public int getProrationType() {
        return prorationType;
    }

    /**
     * Replaces the whole mask. To add one flag, OR it with getProrationType as Uncertain does; if
     * the sector already has PRT_LOWSPAFIX, Uncertain under SPA keeps it and adds PRT_USPA.
     */
    public void setProrationType(int prorationType) {
        this.prorationType = prorationType;
    }

    public double getSecureCharge() {
        return secureCharge;
    }

    public void setSecureCharge(double secureCharge) {
        this.secureCharge = secureCharge;
    }

    public double getSecureChargeSaved() {
        return secureChargeSaved;
    }

    /**
     * secureChargeSaved is its own field; setSecureCharge never copies into it.
     */
    public void setSecureChargeSaved(double secureChargeSaved) {
        this.secureChargeSaved = secureChargeSaved;
    }

    public int getSecureIndex() {
        return secureIndex;
    }

    public void setSecureIndex(int secureIndex) {
        this.secureIndex = secureIndex;
    }

    public int getSequenceNo() {
        return sequenceNo;
    }

    /**
     * No uniqueness or ordering check.
     */
    public void setSequenceNo(int sequenceNo) {
        this.sequenceNo = sequenceNo;
    }

    public int getSideTripIndex() {
        return sideTripIndex;
    }

    /**
     * Any int is accepted, including negatives.
     */
    public void setSideTripIndex(int sideTripIndex) {
        this.sideTripIndex = sideTripIndex;
    }

    public double getSideTripPlus() {
        return sideTripPlus;
    }

    public void setSideTripPlus(double sideTripPlus) {
        this.sideTripPlus = sideTripPlus;
    }

    public double getSpaBaseAmt() {
        return spaBaseAmt;
    }

    /**
     * spaBaseAmt and spaBaseAmtType are set separately; nothing ties the amount to its type
     * string, which starts empty.
     */
    public void setSpaBaseAmt(double spaBaseAmt) {
        this.spaBaseAmt = spaBaseAmt;
    }

    public String getSpaBaseAmtType() {
        return spaBaseAmtType;
    }

    public void setSpaBaseAmtType(String spaBaseAmtType) {
        this.spaBaseAmtType = spaBaseAmtType;
    }

    public double getSpaClassDiff() {
        return spaClassDiff;
    }

    /**
     * spaClassDiff, apdpClassDiff, npClassDiff and proratedClassDiff are four independent doubles;
     * nothing here derives one from another.
     */
    public void setSpaClassDiff(double spaClassDiff) {
        this.spaClassDiff = spaClassDiff;
    }

    public double getSpaDay5Rate() {
        return spaDay5Rate;
    }

    public void setSpaDay5Rate(double spaDay5Rate) {
        this.spaDay5Rate = spaDay5Rate;
    }

    public double getSpaDiscountRate() {
        return spaDiscountRate;
    }

    public void setSpaDiscountRate(double spaDiscountRate) {
        this.spaDiscountRate = spaDiscountRate;
    }

    public double getSpaNuc() {
        return spaNuc;
    }

    public void setSpaNuc(double spaNuc) {
        this.spaNuc = spaNuc;
    }

    public double getSrpNuc() {
        return srpNuc;
    }

    public void setSrpNuc(double srpNuc) {
        this.srpNuc = srpNuc;
    }

    /**
     * The result is a signed byte; mask it with 0xFF to read it as 0 to 255, so -56 & 0xFF gives
     * 200.
     */
    public byte getStopOver() {
        return stopOver;
    }

    /**
     * Takes a byte, so an int must be cast first: (byte)200 is stored as -56, and getStopOver then
     * returns -56, which stays -56 when widened to int.
     */
    public void setStopOver(byte stopOver) {
        this.stopOver = stopOver;
    }

    public double getStopOverPlus() {
        return stopOverPlus;
    }

    public void setStopOverPlus(double stopOverPlus) {
        this.stopOverPlus = stopOverPlus;
    }

    public double getTax() {
        return tax;
    }

    /**
     * tax is one double for the sector, apart from the taxIndex mask that records which taxes were
     * put on it; setting one does not change the other.
     */
    public void setTax(double tax) {
        this.tax = tax;
    }

    /**
     * Tax_divid reads this before OR-ing in its matches, so bits set earlier survive.
     */
    public int getTaxIndex() {
        return taxIndex;
    }

    /**
     * Replaces the whole mask; Tax_divid ORs 1 << i into the current value instead. With mask 1
     * and a match at tax 2, the new mask is 1 | 4 = 5, so taxes 0 and 2 are set.
     */
    public void setTaxIndex(int taxIndex) {
        this.taxIndex = taxIndex;
    }

    public double getTaxInLocal() {
        return taxInLocal;
    }

    /**
     * taxInLocal and tax are separate fields; setting one leaves the other unchanged, so callers
     * must keep them consistent.
     */
    public void setTaxInLocal(double taxInLocal) {
        this.taxInLocal = taxInLocal;
    }

    public String getViaRouting() {
        return viaRouting;
    }

    /**
     * viaRouting is a plain String, and nothing here parses or checks its content.
     */
    public void setViaRouting(String viaRouting) {
        this.viaRouting = viaRouting;
    }


    /**
     * Returns the empty string on a fresh sector, even though getFareBasis then returns Y.
     */
    public String getFareBasisFullStr() {
        return fareBasisFullStr;
    }

    public void setFareBasisFullStr(String fareBasisFullStr) {
        this.fareBasisFullStr = fareBasisFullStr;
    }
}
