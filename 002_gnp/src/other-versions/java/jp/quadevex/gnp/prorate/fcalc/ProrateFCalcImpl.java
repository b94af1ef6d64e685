/*
 * Parses the fare-calculation text of a ProrateAudit into per-segment amounts and copies them onto
 * the audit's ticket sectors. analyze trims the text with preProcess. doAnalyze then hands each
 * token from the Yylex lexer to getFareCalInfo, which fills the shared fc segment array, the
 * differential table dftbl and the totals, and sets result bits in FC_RESULT. When parsing fails,
 * analyze retries after skipFareBasis has blanked fare-basis codes taken from the ticket sectors,
 * and each retry runs the lexer again from the start. setFareCalInfo then matches the parsed
 * segments to the ticket with sectorCheck, plusCheck, classDiffCheck and totalSumCheck, or builds
 * sectors with sectorCreate when the ticket has none, and writes amounts, total, LESS and
 * stop-over charge to the audit. All working state is instance fields: initialize clears them at
 * the start of each doAnalyze run, and terminate drops the arrays before analyze returns.
 */
package jp.quadevex.gnp.prorate.fcalc;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

import jp.quadevex.gnp.prorate.ProrateAuditImpl;
import jp.quadevex.gnp.prorate.ProrateFcalc;
import jp.quadevex.gnp.prorate.ProrateRuleObject;
import jp.quadevex.gnp.prorate.export.ProrateAudit;
import jp.quadevex.gnp.prorate.export.ProrateSector;

/**
 * All parse state sits in instance fields shared by the methods below, so doAnalyze must run
 * before setFareCalInfo or any check that reads fc or place_no.
 */
public class ProrateFCalcImpl implements ProrateFcalc, Serializable {

	private static final long serialVersionUID = 1L;

	// FC_RESULT のビット位置
	final static int ResultAllTkSector	     = 0;	// 全てのセクターが、航空券発行会社のコードシェア
	final static int ResultSectorCheckFail	     = 1;	// セクターチェック不一致
	final static int ResultPlusCheckFail	     = 2;	// プラスチェック不一致
	final static int ResultSecurityCharge        = 3;	// SF加算
	final static int ResultClassDiff             = 4;	// クラス差額設定
	final static int ResultDifficultDiff         = 5;	// 複雑・難解な差額設定
	final static int ResultNoTotalCurrency       = 6;	// Totalに通貨コードなし
	final static int ResultLess                  = 7;	// LESS設定
	final static int ResultSurface               = 8;	// セクター途中のサーフェスセクター
	final static int ResultSurfaceOnEnd          = 9;	// 地上セクター部分の運賃設定
	final static int ResultParseError            = 10;	// 解析エラー
	final static int ResultParseErrorO           = 11;	// 解析エラー 2セクター未満
	final static int ResultParseErrorB           = 12;	// 解析エラー 空白
	final static int ResultValueZero             = 13;	// 運賃がゼロ
	final static int ResultLowestCombi	     = 14;	// ローエストタリフコンバインメント
	final static int ResultFcompNoEnd            = 15;	// END忘れがある

	final static int ResultTotalSumFail          = 16;	// Totalと各セクター加算総額の不一致
	final static int ResultPlusNormal            = 17;	// プラス運賃定型式（新）
	final static int ResultPlusSector            = 18;	// プラス運賃定型式（旧Ⅰ）
	final static int ResultPlusHalfRt            = 19;	// プラス運賃定型式（旧Ⅱ）
	final static int ResultPlusYSect             = 20;	// プラス運賃定型式（旧Ⅲ）
	final static int ResultPlusLowCombi          = 21;	// プラス運賃定型式（ローエストコンバインメント）

	/**
	 * Highest bit position in use; makeFcResultStr scans bits 0 through this value inclusive, so a
	 * new result bit also needs this raised.
	 */
	final static int MAX_FC_RESULT = 21;

	/**
	 * Array capacities: fc holds at most MAX_FC points, and dftbl's usable rows are 1 to MAX_DIFFS
	 * - 1 because row 0 is never filled.
	 */
	final static int MAX_TAX = 32;
	final static int MAX_DIFFS = 32;
	final static int MAX_FC = 60;
	final static int MAX_FC_COMP = 60;


	///////////////
	ProrateAudit audit = null;
	ProrateAuditImpl auditImpl;

	/**
	 * Created again by every doAnalyze run over the text from fareCalPtr onward, so its positions
	 * count from that start.
	 */
	Yylex yylex;
	/**
	 * Code of the token being handled; doAnalyze sets it to 0 before the first read so oldlex[0]
	 * starts at 0.
	 */
	int lex = -1;
	/**
	 * Codes of the three tokens read before the current one, newest at index 0, shifted once per
	 * token.
	 */
	int[] oldlex = new int[3];
	/**
	 * Text lengths of the current token (index 0) and the two before it, so analyze can subtract
	 * them from fareCalPtr to find where an earlier token began.
	 */
	int[] oldpos = new int[3];
	final static double ZERO_VALUE = 0.000;

	/**
	 * Index of the first segment of the fare component being read; an amount token marks segments
	 * from here up to the last complete segment, then moves it past them.
	 */
	int    def_point = -1;
	/**
	 * When nonzero, the next amount token is booked as a side-trip amount over segments from this
	 * index instead of closing a component.
	 */
	int    side_start = 0;
	/**
	 * Stays true until an amount token with a nonzero value arrives; while true, setFareCalInfo
	 * takes the no-parse path and writes nothing to the sectors.
	 */
	boolean free_flag = false;
	/**
	 * stop_over_sum adds every stop-over charge and is read only by the debug dump; stop_over_tmp
	 * is the running sum of charges booked on segments.
	 */
	double stop_over_sum = 0.0, stop_over_tmp = 0.0;
	/**
	 * During parsing, the number of point tokens read: the last complete segment is place_no - 2
	 * and the open one is place_no - 1. doAnalyze lowers it by one at the end unless the lexer's
	 * get_end is set.
	 */
	int    place_no = 0;
	/**
	 * Keeps the end-of-run decrement of place_no to once per doAnalyze run.
	 */
	boolean place_no_fix = false;
	/**
	 * One segment; entry i runs from point i to point i + 1, and its dep_code is filled when point
	 * i is read and dest_code when point i + 1 is read.
	 */
	class _fare_cal {
	  char   stop_over;
	  String dep_code = "";
	  String dest_code = "";
	  /**
	   * "XX" or "//" marks a surface segment; sector matching and copying skip such entries.
	   */
	  String carrier = "";
	  /**
	   * Set from mileage when the segment is closed, so it holds how many fare components were
	   * complete before this segment.
	   */
	  int   fare_compo_kbn;
	  /**
	   * 0 until an amount token covers the segment, 1 for an ordinary component, 3 for a side
	   * trip.
	   */
	  int   fare_compo_kind;
      /**
       * 1 on the segment that carries its component's amount.
       */
      int   compo_end;
	  /**
	   * -1 means no amount yet; the checks test >= 0 or > 0 to tell booked amounts from this
	   * marker.
	   */
	  double fare_component;
	  double class_differ_plus;
	  double security_chrg;
      int   security_index;
	  double stop_over_chrg;
	  /**
	   * -1 until a side-trip amount is booked, like fare_component.
	   */
	  double side_trip_plus;
      int   side_trip_index;
      /**
       * 1-based row of dftbl whose differential covers this segment; 0 means none.
       */
      int   diff_index;
      double exst_plus;
	  String via = "";
	}
	_fare_cal[] fc = new _fare_cal[MAX_FC];
	/**
	 * Number of fare components closed so far by amount tokens; it is also the next free slot in
	 * fc_id.
	 */
	int    mileage = 0;
	/**
	 * fc_id[k] holds the index of the segment that closed component k.
	 */
	int[]  fc_id = new int[MAX_FC];
	/**
	 * Divisor applied to every amount copied to the sectors when it is positive and the total
	 * currency is not NUC.
	 */
	double roe_rate = 0.0;
	/**
	 * Amount of the total token; total_type holds the first three characters of that token's text.
	 */
	double total = 0.0;
	String total_type = "";
	/**
	 * Stop-over charge added to the segment sum in totalSumCheck and written to the audit.
	 */
	double add_stop_over_chrg = 0.0;
	double less = 0.0;
	/**
	 * tax_no and tx are reset and printed by the debug dump; no parsing step fills them.
	 */
	int    tax_no = 0;
	class _tax_value {
	  double tax = 0.0;
	  String tax_kind = "";
	}
	_tax_value[] tx = new _tax_value[MAX_TAX];
	/**
	 * Bit set built from the Result* positions; it is reset by initialize at each run, so it
	 * describes the last run only.
	 */
	int    FC_RESULT = 0;
	/**
	 * Fatal flag: analyze returns false when it is set, whatever the other checks say. It is
	 * cleared by analyze, not by initialize, so a flag raised during one retry survives the later
	 * retries.
	 */
	boolean fc_error;
	/**
	 * Set by any plus token; analyze then sets the audit's plus flag. Neither analyze nor
	 * initialize clears it.
	 */
	boolean plus;
	int    it_cnt = 0;
	boolean it_flg = false;
	/**
	 * One recorded class differential: its two point codes, amount, and a count that is 1 when
	 * first recorded, 2 after a repeat token with no new segment, and 3 once applied to a second
	 * component.
	 */
	class _diff_table {
	  String from = "";
	  String to = "";
	  double value = 0.0;
	  int    count = 0;
	}
	_diff_table[] dftbl = new _diff_table[MAX_DIFFS];
	/**
	 * Number of differential rows in dftbl; rows are 1 to diff_index, and segments point to them
	 * through their own diff_index.
	 */
	int diff_index = 0;

	/**
	 * Per dftbl row, whether sectorCheck has applied it to some fare component; sectorCheck fails
	 * if any row 1 to diff_index stays false.
	 */
	boolean[] diffApplicable = new boolean[MAX_DIFFS];

	public ProrateFCalcImpl() {
	}

	/**
	 * <br>[機  能] FareCalculationを解析する。
	 * @param auditImpl jp.quadevex.gnp.prorate.ProrateAuditImplオブジェクト
	 * @param audit ProrateAuditオブジェクト
	 * @return true on success, otherwise false
	 */
	public boolean analyze (ProrateAuditImpl auditImpl, ProrateAudit audit) {
		// Both audit objects must be set before anything else, since preProcess failure already
		// logs through getAuditImpl.
		setAuditImpl(auditImpl);
		this.audit = audit;
		fc_error=false;

		boolean status=true;
		boolean analyzeStatus=true;
		// One-element arrays act as out parameters: skipFareBasis replaces the string in fareCal,
		// and doAnalyze moves the position in fareCalPtr.
		String[] fareCal = new String[1];
		fareCal[0] = audit.getFareCalculation();
		audit.setFareDirtyFlag (1);
		int[] fareCalPtr = new int[1];
		fareCalPtr[0] = 0;

		// preProcess may shorten the text, and fareCal[0] then holds the shortened text for every
		// later pass.
		if (!preProcess(fareCal)) {
			StringBuffer errorString = new StringBuffer("error in analyzing fare calculation [");
			errorString.append(makeFcResultStr(FC_RESULT));
			errorString.append("]");
			errorString.append(fareCal[0]);
			getAuditImpl().error(37, errorString.toString());
			terminate ();
			return false;
		}

		// The first pass parses from position 0, so lexer positions equal positions in fareCal[0].
		status = analyzeStatus = doAnalyze (fareCal[0], fareCalPtr);

		if(!status) {
			debugFareCalInfo(fareCal[0],fareCalPtr[0]);

			// oldlex[0] is the token before the failing one. If it is an amount, differential or
			// null token (the stop_lex codes), the fare basis is expected to begin where the
			// failing token begins, which is fareCalPtr minus its length oldpos[0].
			if( (oldlex[0] >= 280 && oldlex[0] <= 283) || oldlex[0] == 331 || oldlex[0] == 346 || (oldlex[0] >= 290 && oldlex[0] <= 297) || oldlex[0] == 330 ) {
				if (skipFareBasis(fareCalPtr[0] - oldpos[0],fareCalPtr,fareCal)) {
					fareCalPtr[0] = 0;
					status = analyzeStatus = doAnalyze (fareCal[0], fareCalPtr);
				}
			}
			else if( ((oldlex[1] >= 280 && oldlex[1] <= 283) || oldlex[1] == 331 || oldlex[1] == 346 || (oldlex[1] >= 290 && oldlex[1] <= 297) || oldlex[1] == 330) && (oldlex[0] >= 270 && oldlex[0] <= 271) ) {
				// Same idea with a carrier token (270–271) between the amount token and the
				// failing one; stepping back by oldpos[1] as well starts blanking at that carrier
				// token.
				if (skipFareBasis(fareCalPtr[0] - oldpos[0] - oldpos[1],fareCalPtr,fareCal)) {
					fareCalPtr[0] = 0;
					status = analyzeStatus = doAnalyze (fareCal[0], fareCalPtr);
				}
			}
			else if( ((oldlex[2] >= 280 && oldlex[2] <= 283) || oldlex[2] == 331 || oldlex[2] == 346 || (oldlex[2] >= 290 && oldlex[2] <= 297) || oldlex[2] == 330) && (oldlex[1] >= 270 && oldlex[1] <= 271) && (oldlex[0] >= 260 && oldlex[0] <= 266) ) {
				// Third pattern: amount, then carrier, then a point token (260–266) before the
				// failing token; the blanking starts two tokens back.
				if (skipFareBasis(fareCalPtr[0] - oldpos[0] - oldpos[1] - oldpos[2],fareCalPtr,fareCal)) {
					fareCalPtr[0] = 0;
					status = analyzeStatus = doAnalyze (fareCal[0], fareCalPtr);
				}
			}
			if(!status) {
				debugFareCalInfo(fareCal[0],fareCalPtr[0]);
			}
		}
		if( status ) {
			// Matching and copying onto sectors run only after a clean parse; they can still fail,
			// which leads to the retry below.
			status = setFareCalInfo();
		}
		debugFareCalInfo(fareCal[0],fareCalPtr[0]);
		if (!status) {
			// Last resort with no start position: blank a fare basis after each stop token in
			// turn, working from the start of the text.
			if(skipFareBasis(0,fareCalPtr,fareCal,false)) {
				fareCalPtr[0] = 0;
				status = analyzeStatus = doAnalyze (fareCal[0], fareCalPtr);
			}
			if( status ) {
				status = setFareCalInfo();
				debugFareCalInfo(fareCal[0],fareCalPtr[0]);
			}
		}

		// An error is logged whenever fc_error is set, even if status is true, for example after a
		// LESS token.
		if( !status || fc_error)
		{
			StringBuffer errorString = new StringBuffer("error in analyzing fare calculation [");
			errorString.append(makeFcResultStr(FC_RESULT));
			errorString.append("]");
			if(!analyzeStatus) {
				// Appends the text from the start of the failing token, which is fareCalPtr minus
				// the token text length.
				errorString.append(fareCal[0].substring(fareCalPtr[0] - yylex.yytext().length()));
			}
			getAuditImpl().error(37, errorString.toString());
		}
		fareCal = null;

		if (fc_error)
		{
			terminate ();
			return false;
		}

		if (plus) {
			audit.setPlusFlg (true);
		}

		terminate ();

		return status;
	}

	// Analyzes without stop tokens
	boolean doAnalyze(String fareCal, int[] fareCalPtr) {
		// No stop tokens are given, so the run goes until the text ends, the lexer returns a
		// negative code, or getFareCalInfo fails.
		return doAnalyze(fareCal, fareCalPtr, null, null);
	}
	/**
	 * With stop_lex (a list ended by a negative code) and stop_pos, the run halts at the first
	 * stop token whose order number exceeds stop_pos[0]. Starting from -1 it halts at the first
	 * stop token, and starting from 0 at the second. It records the number reached and returns
	 * false.
	 */
	boolean doAnalyze(String fareCal, int[] fareCalPtr, int[] stop_lex, int[] stop_pos) {
		boolean status = false;
		int stopPos = -1;

		// Callers set fareCalPtr[0] to 0 before each call, so the substring is the whole text and
		// isFinish can compare lexer positions with the full length.
		yylex = new Yylex(new StringReader(fareCal.substring(fareCalPtr[0])));
		// Every run starts from empty segment, total and differential state, so a retry never sees
		// amounts from an earlier pass.
		initialize ();	// internal status initialize
		lex = 0;
		while ( !isFinish(fareCal, yylex.getPos()) )
		{
			oldlex[2] = oldlex[1]; oldlex[1] = oldlex[0]; oldlex[0] = lex;

			try {
				lex = yylex.yylex();
			} catch (IOException e) {
				return false;
			}

			if( lex< 0 )        break;

			fareCalPtr[0] = yylex.getPos();

			// oldpos shifts here, after the read, while oldlex shifted before it; index 0
			// therefore holds the previous token's code but the current token's length.
			oldpos[2] = oldpos[1]; oldpos[1] = oldpos[0]; oldpos[0] = yylex.yytext().length();
			if (stop_lex != null) {
				for (int i=0; stop_lex[i] >= 0; i++) {
					if (lex == stop_lex[i]) {
						stopPos++;
						// A stop token at or below the recorded count is processed normally, so
						// each new call with the returned count gets one token further.
						if (stop_pos != null && stopPos > stop_pos[0]) {
							stop_pos[0] = stopPos;
							return false;
						}
					}
				}
			}

			if( !(status = getFareCalInfo()) )       break;
		}

		// Converts place_no from a count of points to a count of segments: three points A, B and C
		// give place_no 3, which becomes 2 segments.
		if (! place_no_fix && ! yylex.get_end) {
			place_no_fix = true;
			place_no --;
		}

		// A run that ends without halting reports -1, which skipFareBasis reads as a failure for
		// another reason or as a run that finished.
		if (stop_pos != null) {
			stop_pos[0] = -1;
		}

        return status;
	}

	/*----------------------------------------------------------*/
	/* fc構造体への値セット					    */
	/*----------------------------------------------------------*/
	boolean setFareCalInfo() {

	  /****************************/
	  /* パースなしの場合 */
	  /****************************/
	  if( place_no == 0 || free_flag)
	    {
	      // Nothing to copy: either no points were parsed or every amount token was zero, and the
	      // method returns true without touching the sectors.
	      FC_RESULT |= 1 << ResultAllTkSector;
	      return( true );
	    }

	  /*****************************************************/
	  /* ENDが付いていない */
	  /*****************************************************/
	  if( !yylex.hpn_end )
	    {
	      // A missing end marker only records a bit; processing continues.
	      FC_RESULT |= 1 << ResultFcompNoEnd;
	    }

	  /******************************************************/
	  /* Totalに通貨コードがない */
	  /******************************************************/
	  if( total_type.equals("") )
	    {
		  FC_RESULT |= 1 << ResultNoTotalCurrency;
		  return(false);
	    }

	  // セクターがあればセクターチェック、なければセクター作成
	  if (audit.getSectors().length > 0)
	    {
	      // sectorCheck also runs classDiffCheck and may set fc_error on its own.
	      if( !sectorCheck() )
		{
		  FC_RESULT |= 1 << ResultSectorCheckFail;
		  return( false );
		}

	      // The single-class plus check runs only when no differential was recorded, since
	      // segments with a differential are exempt from it.
	      if (plus && diff_index == 0 && !plusCheck())
		{
		  FC_RESULT |= 1 << ResultPlusCheckFail;
		  return( false );
		}
	    }
	  else
	    {
	      // sectorCreate always returns true in the code shown.
	      if( !sectorCreate() )
		return( false );
	    }

	  if( !totalSumCheck() )
	    {
	      FC_RESULT |= 1 << ResultTotalSumFail;
	      // Totalがゼロの場合は処理を続ける
	      if( total != ZERO_VALUE ) return(false);
	    }

	  if (roe_rate > 0) {
		  audit.setRoeRate (roe_rate);
	  }

	  double roerate = 1.0;
	  // Example: with roe_rate 1.25 and total "USD" 500, the total written is 400. With NUC, or no
	  // rate, the divisor stays 1.0.
	  if (roe_rate>0.0 && !total_type.equals("NUC")) roerate = roe_rate;
	  audit.setTotalNuc (total / roerate);

	  // TPMと運賃のセット
	  int j = 0;
	  boolean isFareComponent = false;
	  // j walks the ticket sectors while i walks the parsed segments; surface segments ("XX" or
	  // "//") get no sector of their own.
	  for (int i = 0; i < place_no; i++)
	  {
		  if( !fc[i].carrier.equals( "XX" ) && !fc[i].carrier.equals( "//")) {
			  ProrateSector sector = audit.getSectors()[j];
			  // A -1 marker stays -1 after division, so a sector shows whether a fare was booked
			  // on it.
			  sector.setFareComponent( fc[i].fare_component < 0 ? -1 : fc[i].fare_component/roerate );
			  if (sector.getFareComponent() >= 0) {
				  isFareComponent = true;
			  }
			  sector.setSecureCharge( fc[i].security_chrg/roerate );
			  sector.setSideTripPlus( fc[i].side_trip_plus < 0 ? -1 : fc[i].side_trip_plus/roerate );
			  sector.setClassDiffIndex( fc[i].diff_index > 0 ? 0x44 : 0x00 );	// 'D'
			  sector.setExstPlus( fc[i].exst_plus/roerate );
			  sector.setComponentIndex( fc[i].fare_compo_kbn );
			  sector.setComponentKind( fc[i].fare_compo_kind );
			  sector.setClassDiffPlus( fc[i].class_differ_plus/roerate );
			  sector.setSideTripIndex( fc[i].side_trip_index );
			  sector.setSecureIndex( fc[i].security_index );
			  sector.setViaRouting(fc[i].via);
			  j++;
		  } else {
			  // A surface segment that closes a component moves its amount to the previous air
			  // sector, and fails if there is none or that sector already has a positive fare.
			  if( fc[i].compo_end == 1 ) {
				  FC_RESULT |= 1 << ResultSurfaceOnEnd;
				  if( j <= 0 ) {
					  return( false );
				  }
				  // 前回のセクタにセット
				  ProrateSector jBefore = audit.getSectors()[j - 1];
				  if( jBefore.getFareComponent() > 0) {
					  return( false );
				  }
				  jBefore.setFareComponent( fc[i].fare_component < 0 ? -1 : fc[i].fare_component/roerate );
			  }
			  // A surface sector on the ticket that lines up here is stepped over as well, keeping
			  // j aligned with i.
			  if( j < audit.getSectors().length && (audit.getSectors()[j].getCarrier().equals("XX") ||
					  audit.getSectors()[j].getCarrier().equals("//"))) {
				  j++;
			  }
		  }
	  }
	  // With exactly one fare component and no fare copied to any sector, the whole total goes to
	  // the last sector written.
	  if ((mileage == 1)&&(!isFareComponent)) {
		  audit.getSectors()[j -1].setFareComponent( total/roerate );
	  }
	  audit.setLessAmt( less );

	  audit.setStopOverCharge(add_stop_over_chrg);
	  return( true);
	}

	/*******************************/
	/* 内部変数の初期化		       */
	/*******************************/
	void initialize()
	{
	  yylex.get_end = false;
      yylex.hpn_end = false;
      def_point = 0;
      side_start = 0;
      // free_flag starts true and only a nonzero amount clears it.
      free_flag = true;
      stop_over_tmp = 0.0;
      stop_over_sum = 0.0;
      place_no = 0;
      place_no_fix = false;
	  for(int i = 0; i < MAX_FC; i++) {
          fc[i]= new _fare_cal();
          // Every entry starts with the -1 "no amount" marker in both the fare and side-trip
          // fields.
          fc[i].fare_component = -1;
          fc[i].side_trip_plus = -1;
	  }
	  mileage = 0;
	  for(int i = 0; i < MAX_FC; i++) fc_id[i] = 0;
	  roe_rate = 0.0;
	  total = 0;
	  total_type = "";
	  add_stop_over_chrg = 0.0;
	  less = 0.0;
	  tax_no = 0;
	  for(int i = 0; i < MAX_TAX; i++) tx[i] = new _tax_value();
	  FC_RESULT = 0;
	  it_cnt = 0;
	  it_flg = false;
	  for(int i = 0; i < MAX_DIFFS; i++) {
		  // Row 0 of dftbl is also a blank row; getFareCalInfo's search over rows 0 to diff_index
		  // includes it.
		  dftbl[i] = new _diff_table();
		  diffApplicable[i] = false;
	  }
	  diff_index = 0;
	}

	/*******************************/
	/* 内部変数のクリーンアップ    */
	/*******************************/
	void terminate()
	{
	  // MAX_FC_COMP equals MAX_FC, so every fc entry is dropped; fc is unusable until the next
	  // initialize.
	  for (int i=0; i < MAX_FC_COMP; i++) { fc[i]= null; }
	  for (int i=0; i < MAX_TAX;     i++) { tx[i]= null; }
	  for (int i=0; i < MAX_DIFFS;   i++) { dftbl[i]= null; }
	}

	/*******************************/
	/* 読み込み終了時の判定        */
	/*******************************/
	boolean isFinish(String str, int pos) {
		// The end test uses the whole string length, so it relies on the lexer positions counting
		// from the start of the full text.
		if (pos >= str.length()) return true;	/* EOF */
		return false;
	}

	/**********************************/
	/* lexical 情報からFareCal構造体作成 */
	/**********************************/
	boolean getFareCalInfo () {
		String[] fromPlace = new String[1];
		String[] toPlace = new String[1];
		int[] fromId = null;
		int[] toId = null;
		int[] nextId = null;
		boolean isDiffApplied = false;
		double plus_total = 0.0;

	  double value;
	  int i;
	  int i1;
	  switch ( lex )
	    {
	    case 260 :						/* EXAPTD */
	      // A point token: the first one only sets the departure of fc[0]. Each later one closes
	      // the open segment, opens the next segment from the same point, and stamps the closed
	      // segment with the current component count.
	      if( place_no == 0 ) {
	    	  fc[ 0 ].dep_code = yylex.yytext();
	      } else {
	    	  fc[ place_no-1 ].dest_code = yylex.yytext();
	    	  fc[ place_no ].dep_code = fc[ place_no-1 ].dest_code;
	    	  fc[ place_no-1 ].fare_compo_kbn = mileage;
	      }
	      place_no++;
	      break;

	    case 261 :			/* EXAPTD/EXTPTD */
	    case 262 :			/* EXAPTD/EXTPTD */
        if( place_no == 0 ) {
        	// Only the last three characters of the token text are the point code; this token type
        	// also puts the stop_over mark 'X' on the segment departing from this point.
        	fc[ 0 ].dep_code = right( yylex.yytext(), 3 );
        	fc[ 0 ].stop_over = 'X';
        } else {
	    	fc[ place_no-1 ].dest_code = right( yylex.yytext(), 3 );
	    	fc[ place_no ].dep_code = fc[ place_no-1 ].dest_code;
	    	fc[ place_no ].stop_over = 'X';
	    	fc[ place_no-1 ].fare_compo_kbn = mileage;
        }
	    place_no++;
	    break;

	    case 264 :			/* ONLINE */
	    case 265 :			/* INTERLINE */
	      if( place_no == 0 )
		fc[ 0 ].dep_code = right( yylex.yytext(), 3 );
	      else
		{
		  fc[place_no-1].dest_code = right( yylex.yytext(), 3 );
		  fc[ place_no  ].dep_code = fc[place_no - 1].dest_code;
		  fc[ place_no - 1].fare_compo_kbn = mileage;
		}
	      place_no++;
	      break;

	    case 266 :
	  	if( place_no == 0 )
	  	{
	  		FC_RESULT |= 1 << ResultParseError;
	  		return( false );
	  	}
	  	// Characters 1 to 3 are the point code, and the segment just closed is marked surface.
	  	fc[place_no-1].dest_code       = yylex.yytext().substring(1, 4);
	  	fc[place_no-1].carrier  	   = "XX";
	  	fc[place_no ].dep_code         = fc[place_no -1].dest_code;
	  	fc[place_no -1].fare_compo_kbn = mileage;
	  	place_no++;
	  	FC_RESULT |= 1 << ResultSurface;
	  	break;

	    case 270 :					/* AL */
	    	if( place_no == 0 )
	    	{
	    		FC_RESULT |= 1 << ResultParseError;
	    		return( false );
	    	}
		  // The carrier goes on the open segment, the one departing from the latest point.
		  fc[ place_no-1 ].carrier = yylex.yytext();
		  break;

	    case 271 :					/* AL (CODE SHARE) */
	    	if( place_no == 0 )
	    	{
	    		FC_RESULT |= 1 << ResultParseError;
	    		return( false );
	    	}

          fc[ place_no-1 ].carrier = yylex.yytext().substring(0, 2);
	      // Example of the cut: text ending "xBBy" gives via "BB", characters 1 and 2 of the last
	      // four.
	      fc[ place_no-1 ].via = right(yylex.yytext(), 4).substring(1,3);
	      break;
	    
	    case 272 :			/* AL-AL (CODE SHARE) */
	      if( place_no == 0 ) {
	    	  FC_RESULT |= 1 << ResultParseError;
	    	  return( false );
	      }
	      fc[ place_no-1 ].carrier = "XX";
	      FC_RESULT |= 1 << ResultSurface;
	      break;

	    case 280 :     /* ND */
	    case 281 :     /* XZ */
	    case 282 :     /* NJ */
	    case 283 :     /* PK */
	      // An amount belongs to the last complete segment, so at least two points must have been
	      // read.
	      if (place_no < 2)
	      {
	    	  FC_RESULT |= 1 << ResultParseError;
	    	  return( false );
	      }

	      fc[ place_no-2 ].compo_end = 1;
	      fc_id[ mileage ] = place_no-2;
	      value = getNumber( yylex.yytext() );
	      if( value == 0.0 ) {
	    	  value = ZERO_VALUE;
	    	  FC_RESULT |= 1 << ResultValueZero;
	      }
	      else {
	    	  free_flag = false;
	      }

	      if( side_start != 0 )
		{
			  // Side-trip branch: segments from side_start up to the last complete one become kind
			  // 3, and the amount is kept apart from the component fare.
			  for( i = side_start; i < place_no - 1; i++ ) {
		    	  fc[i].fare_compo_kind = 3;
		    	  fc[i].side_trip_index = 0x53;
			  }
			  fc[ place_no-2 ].side_trip_plus = value;
		}
	      else
		{
		  // Ordinary component: untouched segments since def_point become kind 1. def_point moves
		  // to the open segment, the component count rises, and the amount is booked on the
		  // closing segment.
		  for( i1 = def_point; i1 < place_no - 1; i1++ )
		    if(fc[i1].fare_compo_kind == 0) fc[i1].fare_compo_kind = 1;
		  def_point = place_no - 1;
		  mileage++;
		  fc[ place_no-2 ].fare_component = value;
		}
	      break;

	    case 290 :     
	    case 291 :     
	    case 292 :     
	    case 293 :     
	    case 294 :     
	    case 295 :     
	    case 296 :     
	    case 297 :     
	    case 330 :     /* DIFFERENTIAL */
	      value = getNumber( yylex.yytext() );

	      fromId = new int[1];
	      toId = new int[1];
	      nextId = new int[1];
	      nextId[0] = -1;
	      toId[0] = fromId[0] = -1;
		  // One token can apply to several components: each call resumes after the previous match,
		  // and the loop ends when no later component matches the two points.
		  while(
		  // Target Classes
		  analyzeFromTo(true, fromId, toId, nextId, fromPlace, toPlace)) {
		      // For the 330 code, the amount is copied onto every segment of each matched range,
		      // and no table row is created.
		      if(lex==330) {  //EXPLUS
		    	  	for(i=fromId[0]; i<=toId[0]; i++)
		    	  	{
		    	  		fc[i].exst_plus = value;
		    	  	}
		    	  continue;
			}
			  boolean isAlreadyDiff = false;
			  for(i1=fromId[0]; i1<=toId[0]; i1++)
			  {
				  if(fc[i1].diff_index > 0) isAlreadyDiff = true;
			  }
			  // A range already holding a differential is left alone, so the first token that
			  // covers a segment keeps it.
			  if(isAlreadyDiff) continue;

		      if (fromId[0] < 0 || toId[0] < 0) continue;
		      // Segments get the number of the row about to be written below (diff_index + 1), and
		      // only the last segment of the range carries the amount.
		      for(i1=fromId[0]; i1<=toId[0]; i1++) fc[i1].diff_index = diff_index + 1;
		      fc[toId[0]].class_differ_plus = value;
		      isDiffApplied = true;
		  }
		  // No new segment took the amount. The token counts as a repeat only if a row with the
		  // same two points, in either order, and the same amount exists with count below 2; that
		  // row's count becomes 2. Anything else is fatal.
		  if(!isDiffApplied) {
			  for( i1 = 0; i1 < diff_index+1; i1++ ) {
				  if(((dftbl[i1].from.equals(fromPlace[0]) && dftbl[i1].to.equals(toPlace[0])) ||
					(dftbl[i1].from.equals(toPlace[0]) && dftbl[i1].to.equals(fromPlace[0]))) &&
				       value == dftbl[i1].value)	{
					if(dftbl[i1].count >= 2) {
						FC_RESULT |= 1 << ResultDifficultDiff;
						fc_error = true;
						return( false );
					}
					dftbl[i1].count = 2;
					return( true );
				}
			  }
			  FC_RESULT |= 1 << ResultDifficultDiff;
			  fc_error = true;
			  return( false );
		  }
	      else {
		  if(lex==330){  //EXPLUS
		      FC_RESULT |= 1 << ResultDifficultDiff;
		      fc_error = true;
		      return( false );
		  }
		  else {
		  // The pair is stored with the larger code first: from "AAA" to "BBB" gives from = "BBB",
		  // to = "AAA".
		  if( toPlace[0].compareTo(fromPlace[0]) > 0 ) {
		    dftbl[diff_index+1].from  = toPlace[0];
		    dftbl[diff_index+1].to    = fromPlace[0];
		    dftbl[diff_index+1].value = value;
		    dftbl[diff_index+1].count = 1;
		  }
		  else {
		    dftbl[diff_index+1].from  = fromPlace[0];
		    dftbl[diff_index+1].to    = toPlace[0];
		    dftbl[diff_index+1].value = value;
		    dftbl[diff_index+1].count = 1;
		  }
		  diff_index++;
		  FC_RESULT |= 1 << ResultClassDiff;
		}
	      }
	      break;

	    case 300 :
	      value = getNumber( yylex.yytext());
	      if( Character.isLowerCase( yylex.yytext().charAt( 0 ) ) || Character.isUpperCase( yylex.yytext().charAt( 0 ) ) ) {
                // A charge whose text starts with a letter replaces the running stop-over total.
                // Otherwise it is booked on the last complete segment and added to that total.
                add_stop_over_chrg = value;
	      } else {
	    	  if( place_no < 2 ) {
	    		  FC_RESULT |= 1 << ResultParseError;
	    		  return( false );
	    	  }
		
	    	  fc[ place_no-2 ].stop_over_chrg = value;

	    	  stop_over_tmp += value;
	    	  add_stop_over_chrg = stop_over_tmp;
	      }
	      stop_over_sum += value;
	      break;

	    case 301 :				/* SECURITY CHARGE */
	      if( place_no < 2 ) {
	    	  FC_RESULT |= 1 << ResultParseError;
	    	  return( false );
	      }
	      fc[ place_no-2 ].security_chrg = getNumber( yylex.yytext() );
	      fc[ place_no-2 ].security_index = 81;
	      FC_RESULT |= 1 << ResultSecurityCharge;
	      break;

	    // fall through
	    case 310 :
	      // The plus cases fall through, and each sets its bit only while FC_RESULT is still 0. So
	      // only the first matching type is recorded, and none if any earlier bit was already set.
	      if( FC_RESULT == 0 ) FC_RESULT |= 1 << ResultPlusNormal;
	    case 312 :
	    case 315 :
		  if( FC_RESULT == 0 ) FC_RESULT |= 1 << ResultPlusSector;
	    case 317 :
		  if( FC_RESULT == 0 ) FC_RESULT |= 1 << ResultPlusHalfRt;
	    case 322 :
	    case 323 :
	      if( FC_RESULT == 0 ) FC_RESULT |= 1 << (lex == 322 ? ResultPlusYSect : ResultPlusLowCombi);
	      if( place_no < 2 ) {
	    	  FC_RESULT |= 1 << ResultParseError;
	    	  return( false );
	      }

	      plus = true; plus_total = 0.0;
	      value = getNumber( yylex.yytext());

	      // All fare and side-trip amounts so far are folded into one component ending at the last
	      // complete segment. Example: fares 100 and 200 followed by a plus of 50 leave 350 on the
	      // last segment and -1 on the others.
	      for( i1 = 0; i1 <= place_no - 2; i1++ )
		{
		  if( fc[i1].fare_component >= 0  ) plus_total += fc[ i1 ].fare_component;
		  fc[i1].fare_component = -1;

		  if( fc[i1].side_trip_plus >= 0  ) plus_total += fc[ i1 ].side_trip_plus;
		  fc[i1].side_trip_plus = -1;
		  if( fc[i1].side_trip_index == 0x53) {	// 'S'
			  fc[i1].side_trip_index = 0x00;
		  }

		  fc[ i1 ].fare_compo_kbn  = 0;
		  fc[ i1 ].fare_compo_kind = 1;
		  fc[ i1 ].compo_end          = 0;
		}
	      fc[ place_no-2 ].fare_component   = plus_total + value;
	      fc[ place_no-2 ].compo_end        = 1;
	      break;

	    case 318 :				/* LESS value */
	      less = getNumber( yylex.yytext() );
	      FC_RESULT |= 1 << ResultLess;
	      // A LESS amount is stored, but setting fc_error makes analyze return false.
	      fc_error = true;
	      break;

	    case 319 :			/* NUC */
	      if( place_no == 0 )
		fc[ 0 ].dep_code = right( yylex.yytext(), 3 );
	      else
		{
		  fc[place_no-1].dest_code = right( yylex.yytext(), 3 );
		  // This point token also marks the segment it closes as surface.
		  fc[place_no-1].carrier   = "XX";
		  fc[ place_no  ].dep_code = fc[place_no-1].dest_code;
		  fc[ place_no-1 ].fare_compo_kbn = mileage;
		}
	      place_no++;
	      FC_RESULT |= 1 << ResultLowestCombi;
	      break;

	    case 324 :				/* TOTAL */
	      total = getNumber( yylex.yytext() );
	      // The first three characters of the token text are kept as the currency; setFareCalInfo
	      // fails when this stays empty.
	      total_type = yylex.yytext().substring(0, 3);
	      break;

		case 331 :												/*Null*/
		case 346 :												/*Null*/
			// These tokens always stop the parse; the bit chosen depends on how many points were
			// read and whether the text is a single space.
			if( place_no < 2 )
			{
					FC_RESULT |= 1 << ResultParseErrorO;
			}
			else if( yylex.yytext().equals( " " ) )
			{
					FC_RESULT |= 1 << ResultParseErrorB;
			}
			else { FC_RESULT |= 1 << ResultParseError; }

			return( false );

	    default :        break;
	    }
	  return( true );
	}

	double getNumber(String p) {
	  int i, start, end;
	  double tmp;

	  // Scans back from the end past non-digits, stopping at a sign, then back over digits and
	  // dots. Example: "ABC12.50" gives end 8 and start 3, so the result is 12.5; "A-5" includes
	  // the '-' and gives -5.
	  i = p.length()-1;
	  while ( i > 0  &&  !Character.isDigit( p.charAt(i) ) )
		  {
		  if (p.charAt(i) == '-' || p.charAt(i) == '+') break;
	      i--;
		  }
	  end = Character.isDigit(p.charAt(i)) ? i + 1 : i;
	  while ( i > 0  &&  ( Character.isDigit( p.charAt(i) ) || p.charAt(i) == '.' ) ) i--;
	  // When the scan reaches index 0, a digit or '-' there is included; otherwise the number
	  // starts one character later.
	  start = ( Character.isDigit(p.charAt(i)) || p.charAt(i) == '-' ) ? i : i + 1;
		tmp = Double.parseDouble( p.substring(start, end) );

	  return( tmp );
	}

	String right(String src, int len) {
		// Returns the last len characters, or the whole string when it is not longer than len.
		return src.length() > len ? src.substring(src.length() - len) : src;
	}
	
	/*----------------------------------------------------------*/
	/* FROMTO構造体の配列化要素に対する指定文字の検索	        */
	/*----------------------------------------------------------*/
	boolean analyzeFromTo( boolean isNext, int[] fromId, int[] toId, int[] nextId, String[] fromPlaceRet, String[] toPlaceRet ) {
	  	int start;

	  	// 英字の位置まで読み飛ばして地点コードを取得
	  	start=1;
	  	// The scan starts at index 1 and skips to the next letter; the first three-letter run is
	  	// the from point, and the next one after it is the to point.
	  	while (!Character.isLowerCase(yylex.yytext().charAt(start)) && !Character.isUpperCase(yylex.yytext().charAt(start))) {
	  		start++;
	  	}
	  	fromPlaceRet[0] = yylex.yytext().substring(start, start+3);
	  	start+=3;
	  	while (!Character.isLowerCase(yylex.yytext().charAt(start)) && !Character.isUpperCase(yylex.yytext().charAt(start))) {
	  		start++;
	  	}
	  	toPlaceRet[0] = yylex.yytext().substring(start,start+3);

		int from = -1;
		int to = -1;
	  	// Searches one fare component at a time, starting at nextId[0] or at 0. A component ends
	  	// at the first segment with a fare or side-trip amount, and the search range is capped at
	  	// the last complete segment.
	  	if (isNext) {
	  		if (nextId[0] >= 0) {
	  			from = nextId[0];
	  			if (from > place_no-2) {
	  				return false;
	  			}
	  		} else {
	  			from = 0;	// from beginning
	  		}
		  	if (from > place_no-2) {
		  		from = place_no-2;	// to place_no-2
		  	}
	  		// 既に始点がセットされていてその位置から探す場合は、次の始点を探す。そのための終点を特定するまでの処理
	  		while (from <= place_no-2) {
	  			int j = from;
	  			while (j <= place_no-2 && fc[j].fare_component < 0 && fc[j].side_trip_plus < 0) {
	  				j++;
	  			}
	  			to = j;
	  			if (to > place_no-2) {
	  				to = place_no-2;	// to place_no-2
	  			}
	  			if (doAnalyzeFromTo(from, to, fromPlaceRet[0], toPlaceRet[0], fromId, toId)) {
	  				if (fromId[0] >= 0 && toId[0] >= 0) {
	  					// nextId points just past the match, or past the component, so the
	  					// caller's next call resumes there.
	  					nextId[0] = toId[0]+1;
	  				} else {
	  					nextId[0] = to+1;
	  				}
	  		  		return true;
	  			}
	  			from = to + 1;
	  		}
	  		return false;
	  	} else {
	  		// Whole-range mode resets the three ids and searches segments 0 to place_no - 2 once.
	  		nextId[0] = -1;
	  		toId[0] = -1;
	  		fromId[0] = -1;
	  		return doAnalyzeFromTo(0, place_no-2, fromPlaceRet[0], toPlaceRet[0], fromId, toId);
	  	}
	}
	/**
	 * First looks for a segment leaving fromPlace followed by one reaching toPlace. If that fails,
	 * it tries the reverse order (leaving toPlace, then reaching fromPlace), so a differential
	 * written in either direction matches. An empty code ends a scan early.
	 */
	boolean doAnalyzeFromTo(int from, int to, String fromPlace, String toPlace, int[] fromId, int[] toId) {
		fromId[0] = -1;
		toId[0] = -1;
		int i;
		for (i=from;
				i <= to &&
			  	!fc[i].dep_code.equals("") &&
				!fc[i].dep_code.equals(fromPlace);
				i++) ;
		if (i <= to && !fc[i].dep_code.equals("")) {
			fromId[0] = i;
		}

		for (;
				i <= to &&
			  	!fc[i].dest_code.equals("") &&
				!fc[i].dest_code.equals(toPlace);
				i++) ;
		if (i <= to && !fc[i].dest_code.equals("")) {
			toId[0] = i;
		}

		if (fromId[0] >= 0 && toId[0] >= 0) {
  			return true;
		}

		for (i=from;
						i <= to &&
					  	!fc[i].dep_code.equals("") &&
						!fc[i].dep_code.equals(toPlace);
						i++) ;
				if (i <= to && !fc[i].dep_code.equals("")) {
					fromId[0] = i;
				}

				for (;
						i <= to &&
					  	!fc[i].dest_code.equals("") &&
						!fc[i].dest_code.equals(fromPlace);
						i++) ;
				if (i <= to && !fc[i].dest_code.equals("")) {
					toId[0] = i;
				}

		if (fromId[0] >= 0 && toId[0] >= 0) {
  			return true;
		}

		return false;
	}

	/**
	 * Each pass adds segment i1's positive fare into the last complete segment, then sets segment
	 * i1 back to the -1 marker with component index 1. The loop bound includes that last segment
	 * itself.
	 */
	void resetFareComponent() {
	  for( int i1 = 0; i1 <= place_no - 2; i1++ )
	  {
		  fc[ place_no-2 ].fare_component += (fc[ i1 ].fare_component > 0 ? fc[ i1 ].fare_component : 0);
		  fc[ i1 ].fare_component   = -1;
		  fc[ i1 ].fare_compo_kbn   = 1;
	  }
	  fc[ place_no-2 ].fare_compo_kbn = 1;
	}

	boolean totalSumCheck()
	{
	  // Sums each segment's positive fare and side-trip amounts, plus its differential, security
	  // and other additions, then adds the stop-over total. The -1 markers are excluded by the > 0
	  // tests.
	  double fare_total = 0;
	  int mati;

	  for( mati = 0; mati < place_no; mati++ )
	  {
		  fare_total += (fc[ mati ].fare_component > 0 ? fc[ mati ].fare_component : 0);
		  fare_total += fc[ mati ].class_differ_plus;
		  fare_total +=  fc[ mati ].security_chrg;
		  fare_total += (fc[ mati ].side_trip_plus > 0 ? fc[ mati ].side_trip_plus : 0);
		  fare_total +=  fc[ mati ].exst_plus;
	  }
	  fare_total +=  add_stop_over_chrg;

	  // Accepts a difference below 0.01. Example: fares 300.00 and 200.00 with a differential of
	  // 50.00 match a total of 550.00.
	  if( Math.abs( fare_total - total ) < 0.01 ) return(true);
	  else 										  return(false);
	}

	/*-----------------------------------------*/
	/*セクターチェック				   */
	/*-----------------------------------------*/
	boolean sectorCheck()
	{
	  int i, j;

	  // Rows are marked again for each check, since classDiffCheck sets them as it meets
	  // components.
	  for (i = 0; i <= diff_index; i++) diffApplicable[i] = false;

	  int compoBegin = 0;				// 運賃計算での運賃区間の開始ポイント
	  int compoBeginSector = 0;			// 航空券上での運賃区間の開始ポイント, レコード内の何セクター目から始まるかに当たる
	  j = 0;
	  for( i = 0; i < place_no; i++ ) {
		  if(j >= audit.getSectors().length) {
			  // 運賃計算の方が長い
			  return( false );
		  }
		  ProrateSector sector = audit.getSectors()[j];

		  // A surface segment missing from the ticket is skipped without moving j. A surface
		  // sector found only on the ticket moves j on, and i-- makes the same segment be compared
		  // with the next sector.
		  if ((fc[i].carrier.equals("XX") || fc[i].carrier.equals("//"))
				  && (!sector.getCarrier().equals("XX") && !sector.getCarrier().equals("//"))) {
		    // 航空券上にない地上セクター
			continue;
		  }
		  else if ((!fc[i].carrier.equals("XX") && !fc[i].carrier.equals("//"))
				  && (sector.getCarrier().equals("XX") || sector.getCarrier().equals("//"))) {
		    // 航空券上のみの地上セクターの場合、iをデクリメントし、次のセクターと比較する
		    j++; i--;
		    continue;
		  }
		  else if ( !sector.getCarrier().equals( fc[i].carrier )
				  || (!sector.getDepCode().equals( fc[i].dep_code ) && !sector.getDepAirport().equals( fc[i].dep_code ))
				  || (!sector.getDestCode().equals( fc[i].dest_code ) && !sector.getDestAirport().equals( fc[i].dest_code ))) {
		    return( false );
		  }

		  // A segment carrying an amount closes a component, so its differentials are checked over
		  // segments compoBegin to i and sectors compoBeginSector to j.
		  if (fc[i].fare_component >= 0  ||  fc[i].side_trip_plus  >= 0 ) {
			  if(!classDiffCheck(compoBegin, compoBeginSector, i, j)) {
				  FC_RESULT |= 1 << ResultDifficultDiff;
				  fc_error = true;
				  return( false );
			  }
			  compoBegin = i + 1;
			  compoBeginSector = j + 1;
		  }
		  j++;
	  }
	  // Leftover ticket sectors, including trailing surface ones, make the two lists differ in
	  // length.
	  if( j != audit.getSectors().length ) {
		  // 運賃計算上のセクター数が航空券上のセクター数と一致しない
		  return( false );
	  }
	  for (i = 1; i <= diff_index; i++) {
		  if (diffApplicable[i] == false) {
			  FC_RESULT |= 1 << ResultDifficultDiff;
			  fc_error = true;
			  return( false );
		  }
	  }
	  return( true );
	}

	/*-----------------------------------------*/
	/* プラスチェック			*/
	/*-----------------------------------------*/
	boolean plusCheck()
	{
	  char commonClass = 0;
	  char cls;

	  int j = 0;
	  for( int i = 0; i < place_no; i++ )
	  {
		  if(j >= audit.getSectors().length) {
			  return( false );
		  }
		  ProrateSector sector = audit.getSectors()[j];
		  if ((fc[i].carrier.equals("XX") || fc[i].carrier.equals("//"))
				  && (!sector.getCarrier().equals("XX") && !sector.getCarrier().equals("//"))) {
			  continue;
		  } else if ((!fc[i].carrier.equals("XX") && !fc[i].carrier.equals("//"))
				  && (sector.getCarrier().equals("XX") || sector.getCarrier().equals("//"))) {
			  j++; i--;
			  continue;
		  }

		  // その他のクラスを統括
		  cls = sector.getFareBasis().charAt(0);
		  // The fare basis's first letter is grouped as Y, C or F through the ProrateRuleObject
		  // class strings; a letter in none of them is compared as it stands.
		  if (ProrateRuleObject.Y_classes.indexOf(cls) >= 0) cls = 'Y';
		  else if (ProrateRuleObject.C_classes.indexOf(cls) >= 0) cls = 'C';
		  else if (ProrateRuleObject.F_classes.indexOf(cls) >= 0) cls = 'F';

		  // The first segment without a differential fixes the class; any later one without a
		  // differential in another class fails the check.
		  if (commonClass == 0 && fc[i].diff_index == 0)			commonClass = cls;
		  else if (commonClass != cls && fc[i].diff_index == 0)	return( false );
		  j++;
	  }

	  return( true );
	}

	boolean sectorCreate() {
		int numSectors = 0;
		for (int i = 0; i < place_no; i++) {
			// Surface entries get no sector; the count only decides whether a list is created.
			if (fc[i].carrier.equals("XX") || fc[i].carrier.equals("//")) continue;
			numSectors++;
		}

		List sectors = null;
		if (numSectors > 0) {
			sectors = new Vector();
		}

		for (int i = 0; i < place_no; i++) {
			if (fc[i].carrier.equals("XX") || fc[i].carrier.equals("//")) continue;
			ProrateSector sector = new ProrateSector();
			sector.setCarrier (fc[i].carrier);
			sector.setDepCode (fc[i].dep_code);
			sector.setDestCode (fc[i].dest_code);
			sectors.add (sector);
		}
		// No air segment: the audit gets an empty sector array.
		if (sectors == null) {
			audit.setSectors (new ProrateSector[0]);
			return true;
		}
		ProrateSector[] sectorsArray = new ProrateSector[sectors.size()];
		for (int i = 0; i < sectors.size(); i++) {
			sectorsArray[i] = (ProrateSector) sectors.get(i);
		}
		audit.setSectors (sectorsArray);
		return true;
	}

	/**
	 * Checks one fare component's differentials. Segments min to max line up with sectors
	 * minSector to maxSector, and a differential needs both a marked segment and a positive amount
	 * in the range.
	 */
	boolean classDiffCheck(int min, int minSector, int max, int maxSector) {
		boolean[] found_indexes = new boolean[diff_index+1];	//found? or not?
		boolean[] apply_indexes = new boolean[diff_index+1];	//apply or not?
	    for (int i = 0; i <= diff_index; i++) {
	    	found_indexes[i] = false;
	    	apply_indexes[i] = true;
	    }
	    boolean found_index = false, found_value = false;

	    for( int i = min; i <= max; i++ ) {
	    	if(fc[i].diff_index > 0) {
	    		found_index = true;
	    		found_indexes[fc[i].diff_index] = true;
	    	}
	    	if(fc[i].class_differ_plus > 0) found_value = true;
	    }
		// Neither marks nor amounts means nothing to check; having only one of the two fails.
		if(!found_index && !found_value) return true;
		else if(found_index && found_value) {
			char lowest = getLowestClass();
			// If every flown sector is in the F group, no sector is above the lowest class, so no
			// differential can apply.
			if(lowest == 'F') return false;
			int j = minSector;
			for( int i = min; i <= max && j <= maxSector; i++ ) {
			    ProrateSector sector = audit.getSectors()[j];
			    if ((fc[i].carrier.equals("XX") || fc[i].carrier.equals("//"))
				  && (!sector.getCarrier().equals("XX") && !sector.getCarrier().equals("//"))) {
			      continue;
			    } else if ((!fc[i].carrier.equals("XX") && !fc[i].carrier.equals("//"))
					  && (sector.getCarrier().equals("XX") || sector.getCarrier().equals("//"))) {
			      j++; i--;
			      continue;
			    }
			    if(fc[i].diff_index > 0) {
					// A differential whose sector is not above the itinerary's lowest class loses
					// its row for this component.
					if(!isUpperClass(j, lowest)) apply_indexes[fc[i].diff_index] = false;
				}
			    j++;
			}
			j = minSector;
			// Segments whose row was ruled out lose both their mark and their amount.
			for( int i = min; i <= max && j <= maxSector; i++ ) {
				if(fc[i].diff_index > 0 && !apply_indexes[fc[i].diff_index]) {
					fc[i].diff_index = 0;
					fc[i].class_differ_plus = 0;
				}
			}
			for (int i = 0; i <= diff_index; i++) {
				// A row already applied in an earlier component may apply again only with count 2,
				// which then becomes 3; count 1 or 3 fails.
				if (found_indexes[i] && apply_indexes[i] && diffApplicable[i]) {
					if (dftbl[i].count > 2) {
						return false;
					} else if (dftbl[i].count == 2) {
						dftbl[i].count = 3;		// successfully applied
					} else {
						return false;
					}
				}
				if (found_indexes[i] && apply_indexes[i]) {
					diffApplicable[i] = true;
				}
			}
			return true;
		}
		return false;
	}

	/*-----------------------------------------*/
	/*	Fare Basisをスペースに変換      */
	/*-----------------------------------------*/
	boolean skipFareBasis(int pos, int[] fareCalPtr, String[] fareCal) {
		return skipFareBasis(pos, fareCalPtr, fareCal, true);
	}
	/**
	 * Amount, differential and null token codes ended by -1; the same set analyze tests in oldlex
	 * before a retry.
	 */
	static int[] stop_lex = {280, 281, 282, 283, 331, 346, 290, 291, 292, 293, 294, 295, 296, 297, 330, -1};
	boolean skipFareBasis(int pos, int[] fareCalPtr, String[] fareCal, boolean exactPos) {
	    int[] stop_pos = new int[1]; stop_pos[0] = -1;
	    if(exactPos) {
	    	// Exact mode blanks a fare basis at pos first and runs the parse with stop tokens. A
	    	// run that fails without reaching a stop token ends the attempt.
	    	if(!doSkipFareBasis(pos,fareCal)) return false;
	    	fareCalPtr[0] = 0;
	    	if(!doAnalyze(fareCal[0], fareCalPtr, stop_lex, stop_pos) && stop_pos[0] < 0) return false;
	    }
	    fareCalPtr[0] = 0;
	    // Each round halts one stop token further, blanks any fare basis just after that token,
	    // and starts over from 0. It ends true when a run finishes, or false when a run fails
	    // before reaching the next stop token.
	    while (!doAnalyze(fareCal[0], fareCalPtr, stop_lex, stop_pos)) {
	    	if(stop_pos[0] < 0) return false;
	    	doSkipFareBasis(fareCalPtr[0],fareCal);
	    	fareCalPtr[0] = 0;
	    }
	    return true;
	}

	boolean doSkipFareBasis(int pos, String[] str) {
	    int p, i, k;
	    int idx = -1;

	    // Leading spaces and tabs after pos are skipped, so the fare basis may follow some
	    // whitespace.
	    for (p = pos; p < str[0].length() && (str[0].charAt(p) == ' ' || str[0].charAt(p) == '\t'); p++) ;

	    List basisStrList = new Vector();
	    for (i=0; i < audit.getSectors().length; i++) {
	      ProrateSector sector = audit.getSectors()[i];
	      // Candidates per sector, from both fare-basis strings: the whole text, the part before
	      // the first space, the part before the first slash, and the part after the last slash
	      // (or after a later last space). Example: "ABC/DE" gives "ABC/DE", "ABC" and "DE".
	      basisStrList.add(sector.getFareBasis());	// basis itself
	      idx=-1;
	      if( (idx = sector.getFareBasis().indexOf(' ')) >= 0 ) {
	    	  basisStrList.add(sector.getFareBasis().substring(0, idx));
	      }
	      idx=-1;
	      if( (idx = sector.getFareBasis().indexOf('/')) >= 0 ) {
	    	  basisStrList.add(sector.getFareBasis().substring(0, idx));
	      }
	      idx=-1;
	      int lastSlash = -1, lastSlash2 = -1;
	      if( (lastSlash = sector.getFareBasis().lastIndexOf('/')) >= 0 ) {
	    	  if( (lastSlash2 = sector.getFareBasis().lastIndexOf(' ')) >= 0 && lastSlash2 > lastSlash ) {
	    		  lastSlash = lastSlash2;
	    	  }
	    	  basisStrList.add(sector.getFareBasis().substring(lastSlash + 1));
	      }
	      basisStrList.add(sector.getFareBasisFullStr());	// basis itself
	      idx=-1;
	      if( (idx = sector.getFareBasisFullStr().indexOf(' ')) >= 0 ) {
	    	  basisStrList.add(sector.getFareBasisFullStr().substring(0, idx));
	      }
	      idx=-1;
	      if( (idx = sector.getFareBasisFullStr().indexOf('/')) >= 0 ) {
	    	  basisStrList.add(sector.getFareBasisFullStr().substring(0, idx));
	      }
	      idx=-1;
	      lastSlash = -1; lastSlash2 = -1;
	      if( (lastSlash = sector.getFareBasisFullStr().lastIndexOf('/')) >= 0 ) {
	    	  if( (lastSlash2 = sector.getFareBasisFullStr().lastIndexOf(' ')) >= 0 && lastSlash2 > lastSlash ) {
	    		  lastSlash = lastSlash2;
	    	  }
	    	  basisStrList.add(sector.getFareBasisFullStr().substring(lastSlash + 1));
	      }
	    }

	    Object[] basisStrArray = (Object[]) basisStrList.toArray();
	    // 長い順に並べる
	    Arrays.sort(basisStrArray, new Comparator() {
	      public int compare(Object o1, Object o2) {
	        String str1 = (String) o1;
	        String str2 = (String) o2;
	        if (str1.length() > str2.length()) return -1;
	        if (str1.length() < str2.length()) return 1;
	        return 0;
	      }
	    });
	    for (i = 0; i < basisStrArray.length; i++) {
	      String basisStr = (String) basisStrArray[i];
	      if (str[0].startsWith(basisStr, p)) {
	    	  StringBuffer strbuf = new StringBuffer(str[0]);
	        // Replaces characters with spaces one for one, so the text length and all later
	        // positions stay unchanged for the next parse.
	        for (k = 0; k < basisStr.length(); k++) strbuf.setCharAt(p + k, ' ');
	        str[0] = strbuf.toString();
	        return true;
	      }
	    }
	    return false;
	}

	boolean preProcess(String[] fareCal) {
		// Text that is not a letter followed by a digit is checked for prefixes below; text that
		// is has its first character dropped.
		if ((!Character.isLowerCase(fareCal[0].charAt(0)) && !Character.isUpperCase(fareCal[0].charAt(0))) 
				|| !Character.isDigit(fareCal[0].charAt(1))) {
			// An "IT" prefix fails unless the third letter is M, H, K, N or O; analyze then logs
			// error 37 and stops.
			if (fareCal[0].substring(0,2).equals("IT") && !fareCal[0].substring(0,3).equals("ITM") && !fareCal[0].substring(0,3).equals("ITH") && !fareCal[0].substring(0,3).equals("ITK") && !fareCal[0].substring(0,3).equals("ITN") && !fareCal[0].substring(0,3).equals("ITO")) {
				return false;
			} else if (fareCal[0].substring(0,2).equals("FP")) {
				// A "FP" prefix keeps only the text after the first "FC"; without "FC" the text is
				// left as it is.
				int fareCalPtr = fareCal[0].indexOf("FC");
				if (fareCalPtr >= 0) {
					fareCal[0] = fareCal[0].substring(fareCalPtr + 2);
					return true;
				}
			}
		} else {
			fareCal[0] = fareCal[0].substring(1);
		}
		return true;
	}

	/**
	 * Starts at 'F', lowers to 'C' on a sector in the C group, and returns 'Y' at the first sector
	 * in the Y group. Surface segments that are missing from the ticket are skipped.
	 */
	char getLowestClass() {
		char lowest = 'F';
		int j = 0;
		for( int i = 0; i < place_no; i++ ) {
			if(j >= audit.getSectors().length) {
				return lowest;
			}
			ProrateSector sector = audit.getSectors()[j];
			if ((fc[i].carrier.equals("XX") || fc[i].carrier.equals("//"))
					&& (!sector.getCarrier().equals("XX") && !sector.getCarrier().equals("//"))) {
				continue;
			}
			if (lowest == 'F') {
				char cls = sector.getFareBasis().charAt(0);
				if (ProrateRuleObject.Y_classes.indexOf(cls) >= 0) {
					lowest = 'Y';
					break;
				} else if (ProrateRuleObject.C_classes.indexOf(cls) >= 0) {
					lowest = 'C';
				}
			} else if (lowest == 'C') {
				char cls = sector.getFareBasis().charAt(0);
				if (ProrateRuleObject.Y_classes.indexOf(cls) >= 0) {
					lowest = 'Y';
					break;
				}
			}
			j++;
		}
		return lowest;
	}

	/**
	 * True only when the sector's class group is strictly above lowest: nothing is above F, only F
	 * is above C, and F or C are above Y.
	 */
	boolean isUpperClass(int idx, char lowest) {
		char cls = audit.getSectors()[idx].getFareBasis().charAt(0);
		if (lowest == 'F') return false;
		else if (lowest == 'C') {
			if (ProrateRuleObject.F_classes.indexOf(cls) >= 0) return true;
			else return false;
		} else {
			if (ProrateRuleObject.F_classes.indexOf(cls) >= 0) return true;
			if (ProrateRuleObject.C_classes.indexOf(cls) >= 0) return true;
			return false;
		}
	}

	String makeFcResultStr(int FC_RESULT) {
		StringBuffer resultStr = new StringBuffer();
		// Example: FC_RESULT 0b1000010 has bits 1 and 6 set and gives
		// "SectorCheckFailed,NoCurrencyInTotal".
		for (int i = 0; i <= MAX_FC_RESULT; i++) {
			int bit = 1 << i;
			if ((FC_RESULT & bit) != 0) {
				if (resultStr.length() > 0) resultStr.append(",");
				String mesg = "";
				switch(i) {
					case ResultAllTkSector: mesg = "AllSectorsAreByTicketingCarrier"; break;
					case ResultSectorCheckFail: mesg = "SectorCheckFailed"; break;
					case ResultPlusCheckFail: mesg = "PlusCheckFailed"; break;
					case ResultSecurityCharge: mesg = "SecurityChargeAcounted"; break;
					case ResultClassDiff: mesg = "ClassDifferentialAcounted"; break;
					case ResultDifficultDiff: mesg = "ClassDifferentialNotProcessed"; break;
					case ResultNoTotalCurrency: mesg = "NoCurrencyInTotal"; break;
					case ResultLess: mesg = "LessAccounted"; break;
					case ResultSurface: mesg = "ThereIsSurfaceSector"; break;
					case ResultSurfaceOnEnd: mesg = "SurfaceSectorOnTheEnd"; break;
					case ResultParseError: mesg = "ParseError"; break;
					case ResultParseErrorO: mesg = "ParseErrorInINCTOURWithout2Sectors"; break;
					case ResultParseErrorB: mesg = "ParseErrorInINCTOURWithSpace"; break;
					case ResultValueZero: mesg = "ZeroValueForMileageOrRoute"; break;
					case ResultLowestCombi: mesg = "ThereIsLowestCombi"; break;
					case ResultFcompNoEnd: mesg = "NoEND"; break;
					case ResultTotalSumFail: mesg = "TotalSumCheckFailed"; break;
					case ResultPlusNormal: mesg = "ThereIsPlusNormal"; break;
					case ResultPlusSector: mesg = "ThereIsPlusSector"; break;
					case ResultPlusHalfRt: mesg = "ThereIsPlusHalfRT"; break;
					case ResultPlusYSect: mesg = "ThereIsPlusYSect"; break;
					case ResultPlusLowCombi: mesg = "ThereIsPlusLowCombi"; break;
				}
				resultStr.append(mesg);
			}
		}
		return resultStr.toString();
	}

	/**
	 * Writes the text, position, result bits, recent tokens and every parsed segment to standard
	 * error; analyze calls it after each pass.
	 */
	void debugFareCalInfo(String fareCal, int fareCalPtr) {
		System.err.println("fareCal = [" + fareCal + "]");
		System.err.println("fareCalPtr = [" + fareCalPtr + "]");
		System.err.println("FC_RESULT = [" + makeFcResultStr(FC_RESULT) + "]");
		System.err.println("oldlex = " + oldlex[2] + "," + oldlex[1] + "," + oldlex[0] + " oldpos = " + oldpos[2] + "," + oldpos[1] + "," + oldpos[0] + " yyresult = [" + yylex.yytext() + "]");
		System.err.println("place_no = " + place_no);
		for (int i = 0; i < place_no; i++) {
			System.err.print("" + (fc[i].stop_over != 0 ? Character.toString((char)fc[i].stop_over) : " ") + " ");
			System.err.print("[" + fc[i].dep_code + "] - [" + fc[i].dest_code + "] [" + fc[i].carrier + "] ");
			System.err.print("" + fc[i].fare_compo_kbn + " " + fc[i].fare_compo_kind + " " + fc[i].compo_end + " ");
			System.err.print("" + (fc[i].security_index != 0 ? Integer.toString(fc[i].security_index) : " ") + " ");
			System.err.print("" + (fc[i].side_trip_index != 0 ? Integer.toString(fc[i].side_trip_index) : " ") + " ");
			if (fc[i].diff_index > 0) {
				System.err.print("D(" + fc[i].diff_index + ") ");
			}
			else {
				System.err.print("     ");
			}
			System.err.println("" + fc[i].fare_component + " " + fc[i].class_differ_plus + " " + fc[i].security_chrg + " " + fc[i].stop_over_chrg + " " + fc[i].side_trip_plus + " " + fc[i].exst_plus + " " + fc[i].via);
		}
		System.err.println("");
		System.err.println("free_flag = " + free_flag);
		System.err.print("mileage = " + mileage);
		for (int i = 0; i < mileage; i++) {
			System.err.print("" + fc_id[i] + " ");
		}
		System.err.println("");
		System.err.println("");
		System.err.println("roe_rate = " + roe_rate);
		System.err.println("total = " + total_type + " " + total);
		System.err.println("stop_over_sum = " + stop_over_sum);
		System.err.println("stop_over_tmp = " + stop_over_tmp);
		System.err.println("add_stop_over_chrg = " + add_stop_over_chrg);
		System.err.println("less = " + less);
		System.err.print("tax_no = " + tax_no + " ");
		for (int i = 0; i < tax_no; i++) {
			System.err.println("" + tx[i].tax + " " + tx[i].tax_kind + " ");
		}
		System.err.println("");
	}

	public ProrateAuditImpl getAuditImpl() {
		return auditImpl;
	}

	public void setAuditImpl(ProrateAuditImpl auditImpl) {
		this.auditImpl = auditImpl;
	}
}
