/*
 * Serializable carrier of one ticket's prorate audit data: ticket-level numbers, IDs, places and
 * codes, amounts and rates before and after proration, the sector and fare-component arrays, tax
 * arrays, the ask-rate table, error state and trace output. Each instance field has a get/set pair
 * that reads or writes it directly, with no checks and no copying, so callers own every value and
 * array they pass in. Only toString derives a value. The static constants are either single-bit
 * masks (PRT_) combined with | and tested with &, or plain integer codes (FCT_, ERR_, ERA_, ASK_,
 * ERB_).
 */
package jp.quadevex.gnp.prorate.export;

import java.io.Serializable;

/**
 * プロレーション計算で利用するオーディットデータクラス.
 * プロレーションのエリアルール検索のため,利用する.
 * また,枝計算の結果のデータを格納するクラスでもある.
 */
public class ProrateAudit implements Serializable
{
/**
 * Fixed at 1, so serialized instances still deserialize after compatible field changes: added
 * fields come back with default values and removed ones are dropped. Change it when such a shift
 * would alter what stored data means.
 */
private static final long serialVersionUID = 1L;

  /* FAREC RQ constants */

  public static final int  FCT_MILEAGE                =(1);
  public static final int  FCT_ROUTE                  =(2);
  public static final int  FCT_SIDETRIP               =(3);

  /**
   * Single-bit masks in the top byte. PRT_LOWSPAFIX is the sign bit, so its int value is
   * Integer.MIN_VALUE and any flag word holding it is negative; test it with (flags &
   * PRT_LOWSPAFIX) != 0, never with a comparison against zero. Bit 0x08000000 is not assigned
   * here.
   */
  public static final int  PRT_SPA                    =(0x01000000);
  public static final int  PRT_APDP                   =(0x02000000);
  public static final int  PRT_SIA                    =(0x04000000);
  public static final int  PRT_HIGHSPA                =(0x10000000);
  public static final int  PRT_LOWSPA                 =(0x20000000);
  public static final int  PRT_HIGHSPAFIX             =(0x40000000);
  public static final int  PRT_LOWSPAFIX              =(0x80000000);

  /**
   * Masks in the second and third bytes; PRT_USPA and PRT_UAPDP sit at 0x00100000 and 0x00200000,
   * just above PRT_NP and clear of the top-byte SPA bits.
   */
  public static final int  PRT_PFM                    =(0x00010000);
  public static final int  PRT_FIX                    =(0x00020000);
  public static final int  PRT_FIXSRP                 =(0x00040000);
  public static final int  PRT_NP                     =(0x00080000);
  public static final int  PRT_UCCY                   =(0x00001000);
  public static final int  PRT_UBASE                  =(0x00002000);
  public static final int  PRT_UDIS                   =(0x00004000);
  public static final int  PRT_UPFACT                 =(0x00008000);
  public static final int  PRT_USPA                   =(0x00100000);
  public static final int  PRT_UAPDP                  =(0x00200000);

  /**
   * One bit each in the second-lowest byte, 0x100 to 0x800.
   */
  public static final int  PRT_PRVS                   =(0x00000100);
  public static final int  PRT_MULSPA                 =(0x00000200);
  public static final int  PRT_BIPRVS                 =(0x00000400);
  public static final int  PRT_MULAPDP                =(0x00000800);

  /**
   * These take the two lowest bits, clear of every mask above, so PRT_UPV can be ORed into
   * PRT_USETS without colliding.
   */
  public static final int  PRT_SRP                    =(1);
  public static final int  PRT_UPV                    =(2);

  /**
   * Worked values: PRT_USETS = 0xF000 | 0x2 = 0xF002, PRT_USET2 = 0x7000, PRT_APDPSET = 0xD00
   * (which does not include PRT_APDP), and PRT_SPASET = 0xF1000000, which is negative as an int
   * because it includes PRT_LOWSPAFIX. Test (flags & SET) != 0 for any member and (flags & SET) ==
   * SET for all of them.
   */
  public static final int  PRT_USETS                  =( PRT_UBASE | PRT_UDIS | PRT_UPFACT | PRT_UCCY | PRT_UPV );
  public static final int  PRT_USET2                  =( PRT_UCCY | PRT_UBASE | PRT_UDIS );
  public static final int  PRT_APDPSET                =( PRT_MULAPDP | PRT_PRVS | PRT_BIPRVS );
  public static final int  PRT_SPASET                 =( PRT_SPA | PRT_HIGHSPA | PRT_LOWSPA | PRT_HIGHSPAFIX | PRT_LOWSPAFIX );

  /**
   * Plain codes, not masks. Each prefix keeps to its own band of 32: ERR_ within 1–31, ERA_ within
   * 33–63, ASK_ within 65–95 and ERB_ at 97. A code's group can therefore be told from its range,
   * so new codes should stay inside their band.
   */
  public static final int  ERR_NUMARG                 =(1);
  public static final int  ERR_ILLARG                 =(2);
  public static final int  ERR_FUNC                   =(3);
  public static final int  ERR_UNBOUND                =(4);
  public static final int  ERR_MULTI                  =(5);
  public static final int  ERR_PFM                    =(6);
  public static final int  ERR_VALUE                  =(7);
  public static final int  ERR_ERROR                  =(8);
  public static final int  ERR_MEMORY                 =(9);
  public static final int  ERR_CURRENCY               =(10);
  public static final int  ERR_DATABASE               =(31);

  public static final int  ERA_SIDETRIP               =(33);
  public static final int  ERA_FCOMP                  =(34);
  public static final int  ERA_LASTSIDE               =(35);
  public static final int  ERA_TOTALNUC               =(36);
  public static final int  ERA_FARECALC               =(37);
  public static final int  ERA_MEMORY                 =(38);
  public static final int  ERA_STRHEAP                =(39);
  public static final int  ERA_NOFARE                 =(40);
  public static final int  ERA_FCOMPEMPTY             =(41);
  public static final int  ERA_TAXNOTMATCH            =(51);
  public static final int  ERA_TAXNOTFOUND            =(52);
  public static final int  ERA_OS                     =(62);
  public static final int  ERA_DATABASE               =(63);

  public static final int  ASK_AIRWAYID               =(65);
  public static final int  ASK_FACTOR                 =(66);
  public static final int  ASK_ROERATE                =(67);
  public static final int  ASK_5DAYRATE               =(68);
  public static final int  ASK_5DAYSPA                =(69);
  public static final int  ASK_5DAYAPDP               =(70);
  public static final int  ASK_COUNTRY                =(71);
  public static final int  ASK_AREA                   =(72);
  public static final int  ASK_FIXEDFARE              =(73);

  public static final int  ERB_FOPEN                  =(97);

  /**ファクター枝かどうか*/
  boolean     isOwnAudit;
  
  /**インワードかどうか*/
  boolean     isInward;		
  /**
   * These flags, like the others, start as false, and nothing in this class reads them, so setting
   * one only stores it.
   */
  boolean     isTicketing;
  boolean     isNotRuleApply;
  boolean     nonProrateRest;
  
  /**単一の枝かどうか*/
  boolean     isOneComponent;			
  boolean     ignoreFareCalc;
  
  /**航空会社毎にエリアルールを切り込むかどうか*/
  boolean     ignoreFareCalcCarrier;		

  /**
   * String fields start as an empty string rather than null, so equals or length can be called on
   * them before any setter runs; a setter given null replaces that default.
   */
  String      fareCalculation = "";
  String      ownAirwayId = "";
  
  /**航空証券番号*/
  String      airwayNumber 	  = "0";	
  
  /**航空券ID*/
  String      airwayId   	  = "";
  
  /**インワード証券番号*/
  String      	inwardNumber  = "0";	
  
  String      inwardId   = "";
  String      endorsement = "";
  /**
   * issueDate starts as "0", like airwayNumber and inwardNumber, not as an empty string, so an
   * "unset" check on these three must compare with "0".
   */
  String      issueDate  = "0";
  String      issuePlace = "";
  String      origin	 = "";
  String      destination = "";

  /**プロレーション計算後の通貨*/
  String      currency = "";					

  /**発券通貨額（プロレーション後の金額）*/
  double      ticketFare;	

  /**原券通貨*/
  String      salesCurrency = "";		
  
  /**原券通貨額（プロレーション前の金額）*/
  double      salesFare;		

  /**
   * Amounts and rates are doubles starting at 0.0. This class does no rounding or currency
   * handling, so each keeps exactly the value a setter receives.
   */
  double      plusAdjustment;
  double      lessAdjustment;
  String      commissionCurrency = "";
  double      commissionRate;
  double      commissionAmt;
  double      totalNuc;
  double      roeRate;
  double      day5Rate;

  double      meanRate;			
  double      lessAmt;

  /**ストップオーバーチャージ*/
  double      stopOverCharge;		
  int         fareDirtyFlag;
  double      fixedFare;
  String      invoiceMonth   = "";
  double      amountRatio;

  /**ツアーコード*/
  String      tourCode 		= "";
  
  /**エージェントコード*/
  String      agentCode 	= "";		

  /** 航空券*/				
  ProrateSector     sectors[];		
   	
  /**  ProrateFareComponentヘッダー	*/
  ProrateFareComponent components[];	
  
  /**ストップオーバーチャージの正負フラグ*/
  boolean     plusFlg;
  
  boolean     isNotDivideTax;
  
  /**
   * Array fields stay null until set, so their getters can return null. A setter stores the
   * caller's array itself, so later changes to its elements show through the getter.
   */
  ProrateTaxData tax[];
  ProrateTaxData taxMisc[];
  
  /**
   * Error state starts as 0 and an empty string; the two are set separately, so keeping them
   * consistent is up to the caller.
   */
  int         errorFlag;
  String      errorString = "";

  ProrateAskTable askTable[];
  
  /**
   * traceLevel starts at 0 and traceStrings at null; neither is read anywhere else in this class.
   */
  int         traceLevel;
  String      traceStrings[];
  
  /**
   * 代理店コード取得
   * @return 代理店コード
   */
  public String getAgentCode()
  {
    return agentCode;
  }	  

  /**
   * 代理店コード設定
   * @param agentCode
   */
  public void setAgentCode(String agentCode)
  {
    this.agentCode = agentCode;
  }

  /**
   * 航空券ID取得
   * @return 航空券ID
   */
  public String getAirwayId()
  {
    return airwayId;
  }

  /**
   * 航空券ID設定
   * @param airwayId
   */
  public void setAirwayId(String airwayId)
  {
    this.airwayId = airwayId;
  }

  /**
   * 航空券番号取得
   * @return 航空券番号
   */
  public String getAirwayNumber()
  {
    return airwayNumber;
  }

  /**
   * 航空券番号設定
   * @param airwayNumber
   */
  public void setAirwayNumber(String airwayNumber)
  {
    this.airwayNumber = airwayNumber;
  }

  /**
   * 按分率取得
   * @return 按分率
   */
  public double getAmountRatio()
  {
    return amountRatio;
  }

  /**
   * 按分率設定
   * @param amountRatio
   */
  public void setAmountRatio(double amountRatio)
  {
    this.amountRatio = amountRatio;
  }

  /**
   * アスクレートテーブル取得
   * @return アスクレートテーブル
   */
  public ProrateAskTable[] getAskTable()
  {
    return askTable;
  }

  /**
   * アスクレートテーブル設定
   * @param askTable
   */
  public void setAskTable(ProrateAskTable[] askTable)
  {
    this.askTable = askTable;
  }

  /**
   * コミッション取得
   * @return comission
   */
  public double getCommissionAmt()
  {
    return commissionAmt;
  }

  /**
   * コミッション設定
   * @param commissionAmt
   */
  public void setCommissionAmt(double commissionAmt)
  {
    this.commissionAmt = commissionAmt;
  }

  /**
   * コミッション通貨取得
   * @return コミッション通貨
   */
  public String getCommissionCurrency()
  {
    return commissionCurrency;
  }

  /**
   * コミッション通貨設定
   * @param commissionCurrency
   */
  public void setCommissionCurrency(String commissionCurrency)
  {
    this.commissionCurrency = commissionCurrency;
  }

  /**
   * コミッションレート取得
   * @return コミッションレート
   */
  public double getCommissionRate()
  {
    return commissionRate;
  }

  /**
   * コミッションレート設定
   * @param commissionRate
   */
  public void setCommissionRate(double commissionRate)
  {
    this.commissionRate = commissionRate;
  }

  /**
   * ProrateFareComponent取得
   * @return ProrateFareComponent
   */
  public ProrateFareComponent[] getComponents()
  {
    return components;
  }

  /**
   * ProrateFareComponent設定
   * @param components
   */
  public void setComponents(ProrateFareComponent[] components)
  {
    // Stores only the array and does not set each component's audit field; the link back from
    // ProrateFareComponent is made separately, through its two-argument constructor or setAudit.
    this.components = components;
  }

  /**
   * プロレーション計算後の通貨取得
   * @return プロレーション計算後の通貨
   */
  public String getCurrency()
  {
    return currency;
  }

  /**
   * プロレーション計算後の通貨設定
   * @param currency
   */
  public void setCurrency(String currency)
  {
    this.currency = currency;
  }

  /**
   * 5Day レート取得
   * @return 5Day レート
   */
  public double getDay5Rate()
  {
    return day5Rate;
  }

  /**
   * 5Day レート設定
   * @param day5Rate
   */
  public void setDay5Rate(double day5Rate)
  {
    this.day5Rate = day5Rate;
  }

  /**
   * 目的地取得
   * @return 目的地
   */
  public String getDestination()
  {
    return destination;
  }

  /**
   * 目的地設定
   * @param destination
   */
  public void setDestination(String destination)
  {
    this.destination = destination;
  }

  /**
   * エンドースメント取得
   * @return エンドースメント
   */
  public String getEndorsement()
  {
    return endorsement;
  }

  /**
   * エンドースメント設定
   * @param endorsement
   */
  public void setEndorsement(String endorsement)
  {
    this.endorsement = endorsement;
  }

  /**
   * エラーフラグ取得
   * @return エラーフラグ
   */
  public int getErrorFlag()
  {
    return errorFlag;
  }

  /**
   * エラーフラグ設定
   * @param errorFlag
   */
  public void setErrorFlag(int errorFlag)
  {
    this.errorFlag = errorFlag;
  }

  /**
   * エラー文字列取得
   * @return エラー文字列
   */
  public String getErrorString()
  {
    return errorString;
  }

  /**
   * エラー文字列設定
   * @param errorString
   */
  public void setErrorString(String errorString)
  {
    this.errorString = errorString;
  }

  /**
   * 運賃計算文字列取得
   * @return 運賃計算文字列
   */
  public String getFareCalculation()
  {
    return fareCalculation;
  }

  /**
   * 運賃計算文字列設定
   * @param fareCalculation
   */
  public void setFareCalculation(String fareCalculation)
  {
    this.fareCalculation = fareCalculation;
  }

  /**
   * FARE DIRTY FLAG取得
   * @return FARE DIRTY FLAG
   */
  public int getFareDirtyFlag()
  {
    return fareDirtyFlag;
  }

  /**
   * FARE DIRTY FLAG設定
   * @param fareDirtyFlag
   */
  public void setFareDirtyFlag(int fareDirtyFlag)
  {
    this.fareDirtyFlag = fareDirtyFlag;
  }

  /**
   * Fixed Fare 取得
   * @return Fixed Fare 
   */
  public double getFixedFare()
  {
    return fixedFare;
  }

  /**
   * Fixed Fare　設定
   * @param fixedFare
   */
  public void setFixedFare(double fixedFare)
  {
    this.fixedFare = fixedFare;
  }

  /**
   * FAREＣＡＬＣ無視するかどうか取得
   * @return FAREＣＡＬＣ無視するかどうか
   */
  public boolean isIgnoreFareCalc()
  {
    return ignoreFareCalc;
  }

  /**
   * FAREＣＡＬＣ無視するかどうか設定
   * @param ignoreFareCalc
   */
  public void setIgnoreFareCalc(boolean ignoreFareCalc)
  {
    this.ignoreFareCalc = ignoreFareCalc;
  }

  /**
   * 航空会社毎にエリアルールを切り込むかどうか取得
   * @return 航空会社毎にエリアルールを切り込むかどうか
   */
  public boolean isIgnoreFareCalcCarrier()
  {
    return ignoreFareCalcCarrier;
  }

  /**
   * 航空会社毎にエリアルールを切り込むかどうか設定
   * @param ignoreFareCalcCarrier
   */
  public void setIgnoreFareCalcCarrier(boolean ignoreFareCalcCarrier)
  {
    this.ignoreFareCalcCarrier = ignoreFareCalcCarrier;
  }

  /**
   * 計算対象月取得
   * @return 計算対象月
   */
  public String getInvoiceMonth()
  {
    return invoiceMonth;
  }

  /**
   * 計算対象月設定
   * @param invoiceMonth
   */
  public void setInvoiceMonth(String invoiceMonth)
  {
    this.invoiceMonth = invoiceMonth;
  }

  /**
   * インワードID取得
   * @return インワードID
   */
  public String getInwardId()
  {
    return inwardId;
  }

  /**
   * インワードID設定
   * @param inwardId
   */
  public void setInwardId(String inwardId)
  {
    this.inwardId = inwardId;
  }

  /**
   * インワード証券番号取得
   * @return インワード証券番号
   */
  public String getInwardNumber()
  {
    return inwardNumber;
  }

  /**
   * インワード証券番号設定
   * @param inwardNumber
   */
  public void setInwardNumber(String inwardNumber)
  {
    this.inwardNumber = inwardNumber;
  }

  /**
   * インワードかどうか取得
   * @return インワード
   */
  public boolean isInward()
  {
    return isInward;
  }

  /**
   * インワードかどうか設定
   * @param isInward
   */
  public void setInward(boolean isInward)
  {
    this.isInward = isInward;
  }

  /**
   * プロレーション計算が不可かどうか取得
   * @return プロレーション計算が不可
   */
  public boolean isNotRuleApply()
  {
    return isNotRuleApply;
  }

  /**
   * Boolean fields named isX get accessors isX() and setX(...), so the JavaBeans property here is
   * notRuleApply, not isNotRuleApply; the same holds for oneComponent, ownAudit, ticketing, inward
   * and notDivideTax.
   */
  public void setNotRuleApply(boolean isNotRuleApply)
  {
    this.isNotRuleApply = isNotRuleApply;
  }

  public boolean isOneComponent()
  {
    return isOneComponent;
  }

  public void setOneComponent(boolean isOneComponent)
  {
    this.isOneComponent = isOneComponent;
  }

  public boolean isOwnAudit()
  {
    return isOwnAudit;
  }

  public void setOwnAudit(boolean isOwnAudit)
  {
    this.isOwnAudit = isOwnAudit;
  }

  public String getIssueDate()
  {
    return issueDate;
  }

  public void setIssueDate(String issueDate)
  {
    this.issueDate = issueDate;
  }

  public String getIssuePlace()
  {
    return issuePlace;
  }

  public void setIssuePlace(String issuePlace)
  {
    this.issuePlace = issuePlace;
  }

  public boolean isTicketing()
  {
    return isTicketing;
  }

  public void setTicketing(boolean isTicketing)
  {
    this.isTicketing = isTicketing;
  }

  public double getLessAdjustment()
  {
    return lessAdjustment;
  }

  public void setLessAdjustment(double lessAdjustment)
  {
    this.lessAdjustment = lessAdjustment;
  }

  public double getLessAmt()
  {
    return lessAmt;
  }

  public void setLessAmt(double lessAmt)
  {
    this.lessAmt = lessAmt;
  }

  public double getMeanRate()
  {
    return meanRate;
  }

  public void setMeanRate(double meanRate)
  {
    this.meanRate = meanRate;
  }

  public boolean isNonProrateRest()
  {
    return nonProrateRest;
  }

  public void setNonProrateRest(boolean nonProrateRest)
  {
    this.nonProrateRest = nonProrateRest;
  }

  public String getOrigin()
  {
    return origin;
  }

  public void setOrigin(String origin)
  {
    this.origin = origin;
  }

  public String getOwnAirwayId()
  {
    return ownAirwayId;
  }

  public void setOwnAirwayId(String ownAirwayId)
  {
    this.ownAirwayId = ownAirwayId;
  }

  public double getPlusAdjustment()
  {
    return plusAdjustment;
  }

  public void setPlusAdjustment(double plusAdjustment)
  {
    this.plusAdjustment = plusAdjustment;
  }

  public boolean isPlusFlg()
  {
    return plusFlg;
  }

  public void setPlusFlg(boolean plusFlg)
  {
    this.plusFlg = plusFlg;
  }

  public double getRoeRate()
  {
    return roeRate;
  }

  public void setRoeRate(double roeRate)
  {
    this.roeRate = roeRate;
  }

  public String getSalesCurrency()
  {
    return salesCurrency;
  }

  public void setSalesCurrency(String salesCurrency)
  {
    this.salesCurrency = salesCurrency;
  }

  public double getSalesFare()
  {
    return salesFare;
  }

  public void setSalesFare(double salesFare)
  {
    this.salesFare = salesFare;
  }

  public ProrateSector[] getSectors()
  {
    return sectors;
  }

  public void setSectors(ProrateSector[] sectors)
  {
    // The ticket-wide sectors array and each component's own sectors array are set independently,
    // and nothing here checks that they agree.
    this.sectors = sectors;
  }

  public double getStopOverCharge()
  {
    return stopOverCharge;
  }

  public void setStopOverCharge(double stopOverCharge)
  {
    this.stopOverCharge = stopOverCharge;
  }

  public double getTicketFare()
  {
    return ticketFare;
  }

  public void setTicketFare(double ticketFare)
  {
    this.ticketFare = ticketFare;
  }

  public double getTotalNuc()
  {
    return totalNuc;
  }

  public void setTotalNuc(double totalNuc)
  {
    this.totalNuc = totalNuc;
  }

  public String getTourCode()
  {
    return tourCode;
  }

  public void setTourCode(String tourCode)
  {
    this.tourCode = tourCode;
  }

  public int getTraceLevel()
  {
    return traceLevel;
  }

  public void setTraceLevel(int traceLevel)
  {
    this.traceLevel = traceLevel;
  }

  public String[] getTraceStrings()
  {
    return traceStrings;
  }

  public void setTraceStrings(String[] traceStrings)
  {
    this.traceStrings = traceStrings;
  }

  public boolean isNotDivideTax()
  {
    return isNotDivideTax;
  }

  public void setNotDivideTax(boolean isNotDivideTax)
  {
    this.isNotDivideTax = isNotDivideTax;
  }

  public ProrateTaxData[] getTax()
  {
    return tax;
  }

  public void setTax(ProrateTaxData[] tax)
  {
    this.tax = tax;
  }

  public ProrateTaxData[] getTaxMisc()
  {
    return taxMisc;
  }

  public void setTaxMisc(ProrateTaxData[] taxMisc)
  {
    this.taxMisc = taxMisc;
  }
  
  
  /**
   * Builds: first departure code, "-", last destination code, "/", component count, "/", then
   * currency and fare with no separator between them. Example: sectors from A to B, two
   * components, currency X and ticketFare 1500.0 give "A-B/2/X1500.0". It throws if sectors or
   * components is null or sectors is empty; a null currency prints as "null".
   */
  public String toString()
  {
    String ret = "";
    ret += getSectors()[0].getDepCode();
    ret += "-";
    ret += getSectors()[getSectors().length - 1].getDestCode();
    ret += "/";
    ret += getComponents().length;
    ret += "/";
    ret += getCurrency();
    // The double is formatted by Double.toString, so whole amounts keep a trailing ".0" and values
    // of 10^7 or more print in exponent form, e.g. "1.0E7".
    ret += getTicketFare();
    return ret;
  }

}
