/*
 * Serializable carrier for one ticket audit passed to and from ProrateEjb.prorate. It holds the
 * fare components, sectors, tax arrays, ticket amounts and rates, mode flags, the ask table, and
 * error and trace results, each reached through a plain getter and setter. It also defines shared
 * int codes: FCT_ kinds, PRT_ bit masks, and the ERR_, ERA_, ASK_ and ERB_ status numbers, such as
 * the ERR_ILLARG raised by rule operators. Setters store the reference given, so arrays are shared
 * with the caller and are not copied.
 */
package jp.quadevex.gnp.prorate.export;

import java.io.Serializable;

/**
 * イミグレ データ 監査情報
 */
public class ProrateAudit implements Serializable {
	/**
	 * Fixed at 1L, so serialization does not detect changes to the fields; client and server must
	 * use matching classes when fields change.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * FCT_ values are consecutive numbers, not bits: FCT_MILEAGE | FCT_ROUTE equals 3, the same as
	 * FCT_SIDETRIP, so each names a single choice.
	 */
	public static final int FCT_MILEAGE = 1;
	public static final int FCT_ROUTE = 2;
	public static final int FCT_SIDETRIP = 3;

	/**
	 * Each PRT_ mask from here to PRT_UPV is a single bit, and no two share a bit, so several can
	 * be OR-ed into one int and tested with &; the SET constants below are unions of them.
	 */
	public static final int PRT_SPA = 0x01000000;
	public static final int PRT_APDP = 0x02000000;
	public static final int PRT_SIA = 0x04000000;
	public static final int PRT_HIGHSPA = 0x10000000;
	public static final int PRT_LOWSPA = 0x20000000;
	public static final int PRT_HIGHSPAFIX = 0x40000000;
	/**
	 * 0x80000000 is the int sign bit, so PRT_LOWSPAFIX is negative in Java; a flag word holding it
	 * is below zero, so a test must use (flags & PRT_LOWSPAFIX) != 0 and not a check for a value
	 * greater than zero.
	 */
	public static final int PRT_LOWSPAFIX = 0x80000000;

	public static final int PRT_PFM = 0x00010000;
	public static final int PRT_FIX = 0x00020000;
	public static final int PRT_FIXSRP = 0x00040000;
	public static final int PRT_NP = 0x00080000;
	public static final int PRT_UCCY = 0x00001000;
	public static final int PRT_UBASE = 0x00002000;
	public static final int PRT_UDIS = 0x00004000;
	public static final int PRT_UPFACT = 0x00008000;
	public static final int PRT_USPA = 0x00100000;
	public static final int PRT_UAPDP = 0x00200000;

	public static final int PRT_PRVS = 0x00000100;
	public static final int PRT_MULSPA = 0x00000200;
	public static final int PRT_BIPRVS = 0x00000400;
	public static final int PRT_MULAPDP = 0x00000800;

	public static final int PRT_SRP = 0x00000001;

	public static final int PRT_UPV = 0x00000002;
	/**
	 * Union of PRT_UCCY, PRT_UBASE, PRT_UDIS, PRT_UPFACT and PRT_UPV: 0x1000 + 0x2000 + 0x4000 +
	 * 0x8000 + 0x0002 = 0xF002.
	 */
	public static final int PRT_USETS = 0x0000F002;
	/**
	 * Union of PRT_UCCY, PRT_UBASE and PRT_UDIS only: 0x1000 + 0x2000 + 0x4000 = 0x7000, leaving
	 * out PRT_UPFACT and PRT_UPV.
	 */
	public static final int PRT_USET2 = 0x00007000;

	/**
	 * Union of PRT_PRVS, PRT_BIPRVS and PRT_MULAPDP: 0x100 + 0x400 + 0x800 = 0xD00; PRT_MULSPA
	 * (0x200) is not included.
	 */
	public static final int PRT_APDPSET = 0x00000D00;
	/**
	 * Union of PRT_SPA with the four HIGH and LOW SPA bits: 0x01000000 + 0x10000000 + 0x20000000 +
	 * 0x40000000 + 0x80000000 = 0xF1000000, which is negative as an int; PRT_APDP and PRT_SIA are
	 * not part of it.
	 */
	public static final int PRT_SPASET = 0xF1000000;

	/**
	 * ERR_ codes are plain numbers, not masks: ERR_NUMARG | ERR_ILLARG gives 3, which is ERR_FUNC,
	 * so only one code is held at a time. The groups sit in separate ranges: ERR_ from 1 to 31,
	 * ERA_ from 33 to 63, ASK_ from 65 to 73, and ERB_ at 97.
	 */
	public static final int ERR_NUMARG = 1;
	public static final int ERR_ILLARG = 2;
	public static final int ERR_FUNC = 3;
	public static final int ERR_UNBOUND = 4;
	public static final int ERR_MULTI = 5;
	public static final int ERR_PFM = 6;
	public static final int ERR_VALUE = 7;
	public static final int ERR_ERROR = 8;
	public static final int ERR_MEMORY = 9;
	public static final int ERR_CURRENCY = 10;
	public static final int ERR_DATABASE = 31;

	public static final int ERA_SIDETRIP = 33;
	public static final int ERA_FCOMP = 34;
	public static final int ERA_LASTSIDE = 35;
	public static final int ERA_TOTALNUC = 36;
	public static final int ERA_FARECALC = 37;
	public static final int ERA_MEMORY = 38;
	public static final int ERA_STRHEAP = 39;
	public static final int ERA_NOFARE = 40;
	public static final int ERA_FCOMPEMPTY = 41;

	public static final int ERA_TAXNOTMATCH = 51;
	public static final int ERA_TAXNOTFOUND = 52;

	public static final int ERA_OS = 62;
	public static final int ERA_DATABASE = 63;

	public static final int ASK_AIRWAYID = 65;
	public static final int ASK_FACTOR = 66;
	public static final int ASK_ROERATE = 67;
	public static final int ASK_5DAYRATE = 68;
	public static final int ASK_5DAYSPA = 69;
	public static final int ASK_5DAYAPDP = 70;
	public static final int ASK_COUNTRY = 71;
	public static final int ASK_AREA = 72;
	public static final int ASK_FIXEDFARE = 73;

	public static final int ERB_FOPEN = 97;


	/***
	 * イミグレ データ
	 */
	ProrateFareComponent[] components;
	/**
	 * Both arrays start as null; toString reads sectors[0], the last sector and components.length,
	 * so both must be set and sectors must be non-empty before it is called.
	 */
	ProrateSector[] sectors;
	boolean isOwnAudit;  // 自社分チケットを処理中
	boolean isInward;    // インワード貨物チケットを処理中
	boolean isTicketing;
	boolean isNotRuleApply;
	boolean nonProrateRest;
	boolean isOneComponent;
	boolean ignoreFareCalc;
	boolean ignoreFareCalcCarrier;
	/**
	 * Text fields default to the empty string, not null, so their getters on a new audit return an
	 * empty string.
	 */
	String fareCalculation = "";

	/***
	 * 基本情報
	 */
	String ownAirwayId = "";
	/**
	 * airwayNumber, inwardNumber and issueDate start as "0" instead of an empty string, unlike the
	 * other text fields.
	 */
	String airwayNumber = "0";
	String airwayId = "";
	String inwardNumber = "0";
	String inwardId = "";
	String endorsement = "";
	String issueDate = "0";
	String issuePlace = "";
	String origin = ""; // 5 Day Rule
	String destination = ""; // 5 Day Rule
	String currency = "";
	/**
	 * Amounts and rates are doubles that default to 0.0, so an unset rate cannot be told apart
	 * from a real zero.
	 */
	double ticketFare;
	String salesCurrency = "";
	double salesFare;
	double plusAdjustment; // 運賃外
	double lessAdjustment; // 運賃外
	String commissionCurrency = "";
	double commissionRate; // 5 Day Rule
	double commissionAmt; // 5 Day Rule
	double totalNuc;
	double roeRate; // 5 Day Rule
	double day5Rate; // 5 Day Rule
	double meanRate;
	double lessAmt; // 5 Day Rule
	double stopOverCharge; // 営業報告
	int fareDirtyFlag;
	double fixedFare; // 営業報告
	String invoiceMonth = "";
	double amountRatio;
	String tourCode = "";
	String agentCode = "";
	boolean plusFlg; // 運賃外
	boolean isNotDivideTax; // 消費税の再按分なし
	/**
	 * The tax arrays, like the other arrays here, stay null until a setter supplies one, so a
	 * caller must check for null before iterating.
	 */
	ProrateTaxData[] tax;
	ProrateTaxData[] taxMisc;

	int errorFlag; // イミグレーションにより書き換え
	String errorString = ""; // イミグレーションにより書き換え

	/**
	 * Holds ProrateAskTable entries, each a place with an area flag and an answer; null until it
	 * is set.
	 */
	ProrateAskTable[] askTable; // 対話 回答一時表

	int traceLevel;
	String[] traceStrings;

	public String getAgentCode() {
		return agentCode;
	}

	public void setAgentCode(final String agentCode) {
		this.agentCode = agentCode;
	}

	public String getAirwayId() {
		return airwayId;
	}

	public void setAirwayId(final String airwayId) {
		this.airwayId = airwayId;
	}

	public String getAirwayNumber() {
		return airwayNumber;
	}

	public void setAirwayNumber(final String airwayNumber) {
		this.airwayNumber = airwayNumber;
	}

	public double getAmountRatio() {
		return amountRatio;
	}

	public void setAmountRatio(final double amountRatio) {
		this.amountRatio = amountRatio;
	}

	/**
	 * Returns the stored array itself, which is null until setAskTable is called; changes to its
	 * entries show through the audit.
	 */
	public ProrateAskTable[] getAskTable() {
		return askTable;
	}

	public void setAskTable(final ProrateAskTable[] askTable) {
		this.askTable = askTable;
	}

	public double getCommissionAmt() {
		return commissionAmt;
	}

	public void setCommissionAmt(final double commissionAmt) {
		this.commissionAmt = commissionAmt;
	}

	public String getCommissionCurrency() {
		return commissionCurrency;
	}

	public void setCommissionCurrency(final String commissionCurrency) {
		this.commissionCurrency = commissionCurrency;
	}

	public double getCommissionRate() {
		return commissionRate;
	}

	public void setCommissionRate(final double commissionRate) {
		this.commissionRate = commissionRate;
	}

	public ProrateFareComponent[] getComponents() {
		return components;
	}

	/**
	 * Stores the array reference, not a copy. A ProrateFareComponent built with its two-argument
	 * constructor points back to its audit, so the object graph is cyclic, and Java serialization
	 * writes each object in it once.
	 */
	public void setComponents(final ProrateFareComponent[] components) {
		this.components = components;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(final String currency) {
		this.currency = currency;
	}

	public double getDay5Rate() {
		return day5Rate;
	}

	public void setDay5Rate(final double day5Rate) {
		this.day5Rate = day5Rate;
	}

	public String getDestination() {
		return destination;
	}

	public void setDestination(final String destination) {
		this.destination = destination;
	}

	public String getEndorsement() {
		return endorsement;
	}

	public void setEndorsement(final String endorsement) {
		this.endorsement = endorsement;
	}

	public int getErrorFlag() {
		return errorFlag;
	}

	public void setErrorFlag(final int errorFlag) {
		this.errorFlag = errorFlag;
	}

	public String getErrorString() {
		return errorString;
	}

	public void setErrorString(final String errorString) {
		this.errorString = errorString;
	}

	public String getFareCalculation() {
		return fareCalculation;
	}

	public void setFareCalculation(final String fareCalculation) {
		this.fareCalculation = fareCalculation;
	}

	public int getFareDirtyFlag() {
		return fareDirtyFlag;
	}

	public void setFareDirtyFlag(final int fareDirtyFlag) {
		this.fareDirtyFlag = fareDirtyFlag;
	}

	public double getFixedFare() {
		return fixedFare;
	}

	public void setFixedFare(final double fixedFare) {
		this.fixedFare = fixedFare;
	}

	public boolean isIgnoreFareCalc() {
		return ignoreFareCalc;
	}

	public void setIgnoreFareCalc(final boolean ignoreFareCalc) {
		this.ignoreFareCalc = ignoreFareCalc;
	}

	public boolean isIgnoreFareCalcCarrier() {
		return ignoreFareCalcCarrier;
	}

	public void setIgnoreFareCalcCarrier(final boolean ignoreFareCalcCarrier) {
		this.ignoreFareCalcCarrier = ignoreFareCalcCarrier;
	}

	public String getInvoiceMonth() {
		return invoiceMonth;
	}

	public void setInvoiceMonth(final String invoiceMonth) {
		this.invoiceMonth = invoiceMonth;
	}

	public String getInwardId() {
		return inwardId;
	}

	public void setInwardId(final String inwardId) {
		this.inwardId = inwardId;
	}

	public String getInwardNumber() {
		return inwardNumber;
	}

	public void setInwardNumber(final String inwardNumber) {
		this.inwardNumber = inwardNumber;
	}

	public boolean isInward() {
		return isInward;
	}

	public void setInward(final boolean isInward) {
		this.isInward = isInward;
	}

	public boolean isNotRuleApply() {
		return isNotRuleApply;
	}

	public void setNotRuleApply(final boolean isNotRuleApply) {
		this.isNotRuleApply = isNotRuleApply;
	}

	public boolean isOneComponent() {
		return isOneComponent;
	}

	public void setOneComponent(final boolean isOneComponent) {
		this.isOneComponent = isOneComponent;
	}

	public boolean isOwnAudit() {
		return isOwnAudit;
	}

	public void setOwnAudit(final boolean isOwnAudit) {
		this.isOwnAudit = isOwnAudit;
	}

	public String getIssueDate() {
		return issueDate;
	}

	public void setIssueDate(final String issueDate) {
		this.issueDate = issueDate;
	}

	public String getIssuePlace() {
		return issuePlace;
	}

	public void setIssuePlace(final String issuePlace) {
		this.issuePlace = issuePlace;
	}

	public boolean isTicketing() {
		return isTicketing;
	}

	public void setTicketing(final boolean isTicketing) {
		this.isTicketing = isTicketing;
	}

	public double getLessAdjustment() {
		return lessAdjustment;
	}

	public void setLessAdjustment(final double lessAdjustment) {
		this.lessAdjustment = lessAdjustment;
	}

	public double getLessAmt() {
		return lessAmt;
	}

	public void setLessAmt(final double lessAmt) {
		this.lessAmt = lessAmt;
	}

	public double getMeanRate() {
		return meanRate;
	}

	public void setMeanRate(final double meanRate) {
		this.meanRate = meanRate;
	}

	public boolean isNonProrateRest() {
		return nonProrateRest;
	}

	public void setNonProrateRest(final boolean nonProrateRest) {
		this.nonProrateRest = nonProrateRest;
	}

	public String getOrigin() {
		return origin;
	}

	public void setOrigin(final String origin) {
		this.origin = origin;
	}

	public String getOwnAirwayId() {
		return ownAirwayId;
	}

	public void setOwnAirwayId(final String ownAirwayId) {
		this.ownAirwayId = ownAirwayId;
	}

	public double getPlusAdjustment() {
		return plusAdjustment;
	}

	public void setPlusAdjustment(final double plusAdjustment) {
		this.plusAdjustment = plusAdjustment;
	}

	public boolean isPlusFlg() {
		return plusFlg;
	}

	public void setPlusFlg(final boolean plusFlg) {
		this.plusFlg = plusFlg;
	}

	public double getRoeRate() {
		return roeRate;
	}

	public void setRoeRate(final double roeRate) {
		this.roeRate = roeRate;
	}

	public String getSalesCurrency() {
		return salesCurrency;
	}

	public void setSalesCurrency(final String salesCurrency) {
		this.salesCurrency = salesCurrency;
	}

	public double getSalesFare() {
		return salesFare;
	}

	public void setSalesFare(final double salesFare) {
		this.salesFare = salesFare;
	}

	public ProrateSector[] getSectors() {
		return sectors;
	}

	public void setSectors(final ProrateSector[] sectors) {
		this.sectors = sectors;
	}

	public double getStopOverCharge() {
		return stopOverCharge;
	}

	public void setStopOverCharge(final double stopOverCharge) {
		this.stopOverCharge = stopOverCharge;
	}

	public double getTicketFare() {
		return ticketFare;
	}

	public void setTicketFare(final double ticketFare) {
		this.ticketFare = ticketFare;
	}

	public double getTotalNuc() {
		return totalNuc;
	}

	public void setTotalNuc(final double totalNuc) {
		this.totalNuc = totalNuc;
	}

	public String getTourCode() {
		return tourCode;
	}

	public void setTourCode(final String tourCode) {
		this.tourCode = tourCode;
	}

	public int getTraceLevel() {
		return traceLevel;
	}

	public void setTraceLevel(final int traceLevel) {
		this.traceLevel = traceLevel;
	}

	/**
	 * Returns the array itself, or null when no trace strings were set.
	 */
	public String[] getTraceStrings() {
		return traceStrings;
	}

	public void setTraceStrings(final String[] traceStrings) {
		this.traceStrings = traceStrings;
	}

	public boolean isNotDivideTax() {
		return isNotDivideTax;
	}

	public void setNotDivideTax(final boolean isNotDivideTax) {
		this.isNotDivideTax = isNotDivideTax;
	}

	public ProrateTaxData[] getTax() {
		return tax;
	}

	public void setTax(final ProrateTaxData[] tax) {
		this.tax = tax;
	}

	public ProrateTaxData[] getTaxMisc() {
		return taxMisc;
	}

	public void setTaxMisc(final ProrateTaxData[] taxMisc) {
		this.taxMisc = taxMisc;
	}

	/**
	 * Builds the first departure, the last destination, the component count, then currency and
	 * fare with no separator between them: sectors from X to Y, 2 components, currency C and fare
	 * 100.0 give "X-Y/2/C100.0".
	 */
	@Override
	public String toString(){
		return getSectors()[0].getDepCode() + "-" +
				getSectors()[getSectors().length-1].getDestCode()
				+ "/" + getComponents().length+ "/" + getCurrency()+ getTicketFare();
	}

}
