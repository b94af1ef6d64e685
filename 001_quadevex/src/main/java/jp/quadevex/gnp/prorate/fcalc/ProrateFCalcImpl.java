/*
 * Parses an airline fare calculation string from a booking audit, checks it against the booking's
 * sectors, and writes per-sector fare amounts, charges and markers back into that audit. analyze
 * drives the whole run: preProcess trims the string, then doAnalyze runs the Yylex lexer and
 * passes each token code to getFareCalInfo. That method fills the fc leg records, the class
 * differential table dftbl, the tax list tx and the FC_RESULT bit set. When a pass fails,
 * skipFareBasis blanks out fare basis text taken from the sectors and parses again. A parse that
 * succeeds goes to setFareCalInfo, which either matches legs to sectors through sectorCheck,
 * plusCheck and classDiffCheck or builds sectors with sectorCreate, then checks the total. Each
 * pass starts with initialize, and terminate drops the record arrays, so the records are only
 * usable between those two calls.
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
 * All parse state sits in instance fields that every pass rewrites, so calls on one instance must
 * not overlap. Record fc[i] describes the leg from point i to point i+1 once point i+1 has been
 * read.
 */
public class ProrateFCalcImpl implements ProrateFcalc, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Each constant is a bit position within FC_RESULT, set with 1 << constant; makeFcResultStr
     * turns the set bits back into labels, and MAX_FC_RESULT is the number of positions it scans.
     */
    static final int ResultAllTkSector = 0;
    static final int ResultSectorCheckFail = 1;
    static final int ResultPlusCheckFail = 2;
    static final int ResultSecurityCharge = 3;
    static final int ResultClassDiff = 4;
    static final int ResultDifficultDiff = 5;
    static final int ResultNoTotalCurrency = 6;
    static final int ResultLess = 7;
    static final int ResultSurface = 8;
    static final int ResultSurfaceOnEnd = 9;
    static final int ResultParseError = 10;
    static final int ResultParseErrorO = 11;
    static final int ResultParseErrorB = 12;
    static final int ResultValueZero = 13;
    static final int ResultLowestCombi = 14;
    static final int ResultFcompNoEnd = 15;
    static final int ResultTotalSumFail = 16;
    static final int ResultPlusNormal = 17;
    static final int ResultPlusSector = 18;
    static final int ResultPlusHalfRt = 19;
    static final int ResultPlusYSect = 20;
    static final int ResultPlusLowCombi = 21;
    static final int ResultOverMaxTax = 22;
    static final int ResultFTax = 23;
    static final int ResultSideTrip = 24;
    static final int ResultRoeBeforeEnd = 25;
    static final int MAX_FC_RESULT = 26;

    /**
     * Capacities of tx, of dftbl and diffApplicable, and of fc and fc_id respectively; indexes
     * past them throw ArrayIndexOutOfBoundsException.
     */
    static final int MAX_TAX = 32;
    static final int MAX_DIFFS = 32;
    static final int MAX_FC = 60;
    static final int MAX_FC_COMP = 60;

    /**
     * The booking being analysed, whose fare calculation string is read and whose sectors are
     * checked or replaced and then filled in by setFareCalInfo.
     */
    ProrateAudit audit = null;
    /**
     * Receives the error report that analyze builds from FC_RESULT when parsing or checking fails.
     */
    ProrateAuditImpl auditImpl;

    // 字句解析機
    Yylex yylex;

    // 字句解析機の結果
    int lex = -1;

    /**
     * The last three token codes before the current one, newest at index 0; analyze inspects them
     * after a failed pass to decide where fare basis text probably sits.
     */
    int oldlex[] = new int[3];

    // 字句解析機の位置
    int oldpos[] = new int[3];

    /**
     * Amount that replaces a parsed zero fare, alongside the ResultValueZero bit.
     */
    static final double ZERO_VALUE = 0.0;

    /**
     * Index of the first leg of the fare component still open; after each fare amount it moves to
     * the leg that departs from the latest point.
     */
    int def_point = -1; // 運賃構成単位開始地点

    /**
     * Zero means no side trip is open; otherwise it is the index of the leg where the open side
     * trip began, and amount tokens then go to side_trip_plus instead of fare_component.
     */
    int side_start = 0; // サイドトリップ開始箇所

    /**
     * initialize sets this to true and only a nonzero fare or IT amount clears it, so a
     * calculation whose every fare is zero takes the early ResultAllTkSector return in
     * setFareCalInfo.
     */
    boolean free_flag = false;

    /**
     * Sum of every stop-over charge token, whether tied to a leg or not; only debugFareCalInfo
     * reads it.
     */
    double stop_over_sum = 0.0; // 寄り地加算

    /**
     * Running sum of the stop-over charges attached to legs, copied into add_stop_over_chrg each
     * time one is added.
     */
    double stop_over_tmp = 0.0; // 寄り地加算

    // 運賃構成
    int place_no = 0;

    /**
     * Keeps doAnalyze from dropping the trailing point more than once in a pass; initialize clears
     * it.
     */
    boolean place_no_fix = false;

    /**
     * One record per leg, indexed by the point the leg departs from; unset amounts hold -1.0 so
     * zero can still be told apart from missing.
     */
    _fare_cal fc[] = new _fare_cal[MAX_FC_COMP]; // 運賃構成

    /**
     * Count of fare components closed outside side trips; its current value is stamped into each
     * leg's fare_compo_kbn and used as the next fc_id slot.
     */
    int mileage = 0;

    /**
     * fc_id[k] is the index of the leg that closes fare component k.
     */
    int fc_id[] = new int[MAX_FC_COMP]; // 運賃積み上げ番号

    double roe_rate = 0.0; // 通貨換算レート

    double total = 0.0; // 支払金額

    /**
     * First three characters of the total token, or "NUC" when IT fares set the total; an empty
     * value makes setFareCalInfo fail with ResultNoTotalCurrency.
     */
    String total_type = ""; // 支払金額種類

    /**
     * Stop-over charge total that totalSumCheck adds; a token whose text starts with a letter
     * overwrites it instead of accumulating.
     */
    double add_stop_over_chrg = 0.0; // 寄り地加算

    /**
     * Amount from the discount token; reading one also sets fc_error, so analyze then returns
     * false.
     */
    double less = 0.0; // 割引

    /**
     * Counts every tax token, including those past MAX_TAX that are not stored.
     */
    int tax_no;

    _tax_value tx[] = new _tax_value[MAX_TAX]; // 税金

    // 運賃構成
    class _fare_cal extends Object {
        /**
         * Set to 'X' on the leg that departs from a connection point.
         */
        char stop_over; /* 寄り地フラグ  */
        String dep_code = ""; /* 出発コード    */
        String dest_code = ""; /* 目的地コード  */
        String carrier = ""; /* 航空会社コード */
        /**
         * Value of mileage when the leg's destination was read, that is, the number of fare
         * components already closed before it.
         */
        int fare_compo_kbn; // 運賃計算区分
        /**
         * ProrateAudit.FCT_MILEAGE or FCT_SIDETRIP, or 0 while not yet assigned.
         */
        int fare_compo_kind; // 繋ぎ区間の種類
        /**
         * 1 on the leg whose destination closes a fare component, so its fare_component holds that
         * component's amount.
         */
        int compo_end; // 繋ぎ区間の終わり
        double fare_component; // 運賃
        double class_differ_plus; // クラスディフ
        double security_chrg; // セキュリティーチャージ
        /**
         * 0x51 whenever a security charge was read for the leg, otherwise 0.
         */
        int security_index; // セキュリティーチャージ表記
        double stop_over_chrg; /* 寄り地料金 */
        double side_trip_plus; // サイドトリップ料金
        /**
         * 0x53 on legs inside a side trip; a plus token resets it to 0 on every earlier leg.
         */
        int side_trip_index; // サイドトリップ料金表記
        /**
         * 1-based slot in dftbl of the class differential covering this leg, or 0 when none.
         */
        int diff_index; // クラスディフインデックス
        double exst_plus; // EX-ST料金
        String via = ""; // ROUTING上の経由地
    };

    /**
     * One tax read from a tax token: its amount and the last two characters of the token text.
     */
    class _tax_value extends Object {
        double tax = 0.0;
        String tax_kind = "";
    };

    /**
     * Bit set of Result* flags gathered during parsing and checking; the plus tokens test whether
     * it is still 0.
     */
    int FC_RESULT = 0; // 解析結果

    /**
     * Set by conditions that must make analyze return false and report even when parsing and
     * checks otherwise succeed.
     */
    boolean fc_error = false;

    /**
     * Set by any plus token and never cleared by initialize, so it carries across reparse passes;
     * it triggers plusCheck and audit.setPlusFlg.
     */
    boolean plus = false;

    /**
     * Number of IT fare tokens; each adds a fixed 100 to the total computed at END, ROE or the IT
     * currency token.
     */
    int it_cnt = 0;

    /**
     * Set by the IT currency token so that END and ROE tokens no longer overwrite total and
     * total_type.
     */
    boolean it_flg = false;

    /**
     * Registered class differentials; getFareCalInfo writes entries from slot 1 upward, so slot 0
     * stays blank.
     */
    _diff_table dftbl[] = new _diff_table[MAX_DIFFS];

    // クラスディフテーブル
    class _diff_table extends Object {
        String from = "";
        String to = "";
        double value = 0.0;
        int count = 0;
    }

    /**
     * Number of registered class differentials, which is also the highest filled dftbl slot.
     */
    int diff_index = 0;

    /**
     * Per differential slot, whether sectorCheck found a fare component where that differential
     * applies; every slot from 1 up must be true.
     */
    boolean diffApplicable[];

    /**
     * Set once an ROE token is read; an END token after that fails the pass with
     * ResultRoeBeforeEnd.
     */
    boolean hpn_roe_end = false;

    /**
     * Only diffApplicable is allocated here; the elements of fc, tx and dftbl are created by
     * initialize at the start of each pass.
     */
    public ProrateFCalcImpl() {
        diffApplicable = new boolean[MAX_DIFFS];
        diff_index = 0;
    }

    /* -------------------------------------------------------------------------
     * --------------------------------------------------------------------------
     *
     * Function: 運賃計算の解析。
     *
     * Arguments:
     *   auditImpl : エラー通知先
     *   audit : 運賃計算を含むBooking情報
     * Returns: true or false: 解析結果
     *
     * -------------------------------------------------------------------------
     * ------------------------------------------------------------------------ */
    @Override
    public boolean analyze(ProrateAuditImpl auditImpl, ProrateAudit audit) {
        // Steps: preprocess, first parse, retries that blank fare basis text near the failure,
        // sector mapping, then a final retry that blanks fare basis text at every stop token from
        // the start.
        setAuditImpl(auditImpl);
        this.audit = audit;
        fc_error = false;

        boolean status = true;
        boolean analyzeStatus = true;
        String[] fareCal = new String[1];
        // One-element arrays let helpers replace the string after blanking text and report the
        // lexer position back to this method.
        fareCal[0] = audit.getFareCalculation();
        audit.setFareDirtyFlag(1);
        int[] fareCalPtr = new int[1];
        fareCalPtr[0] = 0;

        // preProcess fails only for IT-prefixed strings it rejects; in that case no pass runs and
        // the error is reported at once.
        if ( !preProcess(fareCal) ) {
            StringBuffer errorString = new StringBuffer(
                    "error in analyzing fare calculation [");
            errorString.append(makeFcResultStr(FC_RESULT));
            errorString.append("]");
            errorString.append(fareCal[0]);
            getAuditImpl().error(ProrateAudit.ERA_FARECALC, errorString.toString());
            terminate();
            return false;
        }

        // fareCalPtr[0] ends as the end position of the last token read, which the retries below
        // work back from.
        status = doAnalyze(fareCal[0], fareCalPtr);
        analyzeStatus = status;
        if ( !status ) {
            debugFareCalInfo(fareCal[0], fareCalPtr[0]);

            // 直前の字句が運賃等の場合、その後ろのFareBasisを読み飛ばして再解析する
            if ( (oldlex[0] >= 280 && oldlex[0] <= 283)
                    || (oldlex[0] == 331)
                    || (oldlex[0] == 346)
                    || (oldlex[0] >= 290 && oldlex[0] <= 297)
                    || (oldlex[0] == 330) ) {
                // fareCalPtr[0] is the end of the token that failed and oldpos[0] is its length,
                // so the difference is where that token starts; for example, a 4-character token
                // ending at 40 makes the blanking start at 36.
                if ( skipFareBasis(fareCalPtr[0] - oldpos[0], fareCalPtr,
                        fareCal) ) {
                    fareCalPtr[0] = 0;
                    status = doAnalyze(fareCal[0], fareCalPtr);
                    analyzeStatus = status;
                }
            } else if ( ((oldlex[1] >= 280 && oldlex[1] <= 283)
                    || (oldlex[1] == 331)
                    || (oldlex[1] == 346)
                    || (oldlex[1] >= 290 && oldlex[1] <= 297) || (oldlex[1] == 330))
                    && (oldlex[0] >= 270 && oldlex[0] <= 271) ) {
                // Here the failing token came after a carrier token that itself followed an
                // amount, so the start position steps back over both token lengths.
                if ( skipFareBasis(
                        fareCalPtr[0] - oldpos[0] - oldpos[1], fareCalPtr,
                        fareCal) ) {
                    fareCalPtr[0] = 0;
                    status = doAnalyze(fareCal[0], fareCalPtr);
                    analyzeStatus = status;
                }
            } else if ( ((oldlex[2] >= 280 && oldlex[2] <= 283)
                    || (oldlex[2] == 331)
                    || (oldlex[2] == 346)
                    || (oldlex[2] >= 290 && oldlex[2] <= 297) || (oldlex[2] == 330))
                    && (oldlex[1] >= 270
                            && oldlex[1] <= 271)
                    && (oldlex[0] >= 260
                            && oldlex[0] <= 266) ) {
                // Three-token case: an amount, then a carrier, then a point token, then the
                // failing token; the start steps back over three token lengths.
                if ( skipFareBasis(
                        fareCalPtr[0] - oldpos[0] - oldpos[1] - oldpos[2],
                        fareCalPtr, fareCal) ) {
                    fareCalPtr[0] = 0;
                    status = doAnalyze(fareCal[0], fareCalPtr);
                    analyzeStatus = status;
                }
            }

            // Dumps state again only when the retry also failed.
            if ( !status ) debugFareCalInfo(fareCal[0], fareCalPtr[0]);
        }

        if ( status ) {
            // Sector mapping runs only after a full parse; if it fails, status becomes false and
            // the final retry below starts.
            status = setFareCalInfo();
        }

        debugFareCalInfo(fareCal[0], fareCalPtr[0]);

        // 先頭からFareBasisを読み飛ばして再解析する
        if ( !status ) {

            // Last attempt: with exactPos false, skipFareBasis reparses from the start and blanks
            // fare basis text after each successive stop token until a pass parses fully or no
            // stop token is left.
            if ( skipFareBasis(0, fareCalPtr, fareCal, false) ) {
                fareCalPtr[0] = 0;
                status = doAnalyze(fareCal[0], fareCalPtr);
                analyzeStatus = status;
            }

            if ( status ) {
                status = setFareCalInfo();

                debugFareCalInfo(fareCal[0], fareCalPtr[0]);
            }
        }

        // The report includes the remaining input from the start of the last token read, but only
        // when the final outcome came from a failed parse rather than a failed check.
        if ( !status || fc_error ) {
            StringBuffer errorString = new StringBuffer(
                    "error in analyzing fare calculation [");
            errorString.append(makeFcResultStr(FC_RESULT));
            errorString.append("]");
            if ( !analyzeStatus )
                errorString.append(fareCal[0].substring(fareCalPtr[0]
                        - yylex.yytext().length()));
            getAuditImpl().error(ProrateAudit.ERA_FARECALC, errorString.toString());
        }

        fareCal = null;

        // fc_error overrides a true status, for example after a discount token or too many taxes.
        if ( fc_error ) {
            terminate();
            return false;
        }

        if ( plus ) audit.setPlusFlg(true);

        // terminate runs on every return path after preProcess, so fc, tx and dftbl entries are
        // null once analyze returns.
        terminate();

        return status;
    }

    // 運賃構成解析
    boolean doAnalyze(String fareCal, int[] fareCalPtr) {
        // Plain full parse with no stop tokens.
        return doAnalyze(fareCal, fareCalPtr, null, null);
    }

    /**
     * Runs one pass from scratch and returns the result of the last getFareCalInfo call, or false
     * on an I/O error. With stop_lex, it counts tokens found in that list and returns false as
     * soon as the count exceeds stop_pos[0], storing the new count there. Starting from -1, the
     * first pass stops at the first stop token, and a pass given 0 stops at the second. The stop
     * happens before that token is processed.
     */
    boolean doAnalyze(String fareCal, int[] fareCalPtr, int[] stop_lex,
            int[] stop_pos) {
        boolean status = false;
        int stopPos = -1;

        // The lexer reads a substring, so its positions are relative to fareCalPtr[0]; every
        // caller in this class sets fareCalPtr[0] to 0 first, which keeps those positions
        // absolute.
        yylex = new Yylex(new StringReader(fareCal.substring(fareCalPtr[0])));
        initialize();
        lex = 0;

        while ( !isFinish(fareCal, yylex.getPos()) ) {
            // Shift the token history before reading, so oldlex[0] holds the token that came just
            // before the one about to be processed.
            oldlex[2] = oldlex[1];
            oldlex[1] = oldlex[0];
            oldlex[0] = lex;

            try {
                lex = yylex.yylex();
            } catch (IOException e) {
                return false;
            }
            // A negative code means the lexer has no more tokens.
            if ( lex < 0 ) break;

            fareCalPtr[0] = yylex.getPos();
            oldpos[2] = oldpos[1];
            oldpos[1] = oldpos[0];
            // Length of the token just read; analyze subtracts these lengths from fareCalPtr[0] to
            // find token starts.
            oldpos[0] = yylex.yytext().length();

            // stop_lexにマッチした回数を数え、stop_posの値を超えたら終了。
            if ( stop_lex != null ) {
                // The list ends with a -1 sentinel, so it must contain one.
                for ( int i = 0; stop_lex[i] >= 0; i++ ) {
                    if ( lex == stop_lex[i] ) {
                        stopPos++;
                        if ( stop_pos != null ) {
                            if ( stopPos > stop_pos[0] ) {
                                stop_pos[0] = stopPos;
                                return false;
                            }
                        }
                    }
                }
            }

            // 字句ごとに運賃構成体へ設定する
            if ( !(status = getFareCalInfo()) ) break;
        }
        // 終端まで読み切れなかった場合
        if ( !place_no_fix ) {
            // END and ROE tokens already turn the point count into a leg count by decrementing
            // place_no; when the lexer never set get_end, this performs that decrement instead.
            if ( !yylex.get_end ) {
                place_no_fix = true;
                place_no--;
            }
        }

        // -1 tells skipFareBasis that this pass ended without hitting a stop token, whether it
        // succeeded or failed.
        if ( stop_pos != null ) stop_pos[0] = -1;

        return status;
    }

    // 解析した運賃構成をセクターに設定する
    boolean setFareCalInfo() {

        // With no points read, or no nonzero fare, the sectors are left untouched and the result
        // counts as success.
        if ( place_no == 0 || free_flag ) {
            FC_RESULT |= (1 << ResultAllTkSector);
            return true;
        }
        // ENDの記載がない場合フラグを立てる
        if ( !yylex.hpn_end ) FC_RESULT |= (1 << ResultFcompNoEnd);

        if ( total_type.equals("") ) {
            FC_RESULT |= (1 << ResultNoTotalCurrency);
            return false;
        }

        // Existing sectors must match the parsed legs; without sectors, they are built from the
        // legs, and the amounts below are written into those new sectors.
        if ( audit.getSectors().length > 0 ) {
            if ( !sectorCheck() ) {
                FC_RESULT |= (1 << ResultSectorCheckFail);
                return false;
            }
            // plusCheck runs only when no class differential was registered.
            if ( plus && diff_index == 0 ) {
                if ( !plusCheck() ) {
                    FC_RESULT |= (1 << ResultPlusCheckFail);
                    return false;
                }
            }
        } else {
            if ( !sectorCreate() ) return false;
        }

        // A mismatch with the stated total fails the call unless the total is 0, in which case
        // only the flag remains.
        if ( !totalSumCheck() ) {
            FC_RESULT |= (1 << ResultTotalSumFail);
            if ( total != 0.0 ) return false;
        }

        if ( roe_rate > 0.0 ) audit.setRoeRate(roe_rate);

        double roerate = 1.0;

        // Amounts are divided by the rate of exchange unless the total is already in NUC; for
        // example, a total of 150000 with a rate of 100.0 gives TotalNuc 1500.0.
        if ( roe_rate > 0.0 && !total_type.equals("NUC") )
            roerate = roe_rate;

        audit.setTotalNuc(total / roerate);

        // i walks the legs and si the sectors; a surface leg moves si only when the sector at si
        // is a surface sector too.
        int si = 0;
        boolean isFareComponent = false;
        for ( int i = 0; i < place_no; i++ ) {
            if ( fc[i].carrier.equals("XX") || fc[i].carrier.equals("//") ) {

                // A surface leg that closes a component cannot keep its amount, so the amount
                // moves to the preceding sector; the call fails if that sector already has an
                // amount or if there is no preceding sector.
                if ( fc[i].compo_end == 1 ) {
                    FC_RESULT |= (1 << ResultSurfaceOnEnd);
                    if ( si > 0 ) {
                        if ( audit.getSectors()[si - 1].getFareComponent() > 0.0 ) {
                            return false;
                        }
                        // 陸路区間の運賃は直前の区間に割り当てる
                        audit.getSectors()[si - 1].setFareComponent(
                                (fc[i].fare_component < 0.0) ? -1.0
                                        : fc[i].fare_component / roerate);
                    } else {
                        return false;
                    }
                }

                if ( si < audit.getSectors().length
                        && (audit.getSectors()[si].getCarrier().equals("XX")
                        || audit.getSectors()[si].getCarrier().equals("//")) ) {
                    si++;
                }
            } else {
                // Copies the flown leg into the sector, keeping -1.0 as the marker for a missing
                // fare or side-trip amount instead of dividing it.
                ProrateSector sector = audit.getSectors()[si];
                sector.setFareComponent(
                        (fc[i].fare_component < 0.0) ? -1.0
                                : fc[i].fare_component / roerate);
                if ( sector.getFareComponent() >= 0.0 ) isFareComponent = true;
                sector.setSecureCharge(fc[i].security_chrg / roerate);
                sector.setSideTripPlus(
                        (fc[i].side_trip_plus < 0.0) ? -1.0
                                : fc[i].side_trip_plus / roerate);
                // Any differential on the leg becomes the single marker 0x44; which differential
                // it was is not passed on.
                sector.setClassDiffIndex((fc[i].diff_index > 0) ? 0x44 : 0);
                sector.setExstPlus(fc[i].exst_plus / roerate);
                sector.setComponentIndex(fc[i].fare_compo_kbn);
                sector.setComponentKind(fc[i].fare_compo_kind);
                sector.setClassDiffPlus(fc[i].class_differ_plus / roerate);
                sector.setSideTripIndex(fc[i].side_trip_index);
                sector.setSecureIndex(fc[i].security_index);
                sector.setViaRouting(fc[i].via);

                si++;
            }
        }

        // キャリアで分割されていない計算式のフェアコンポーネント設定
        if ( mileage == 1 && !isFareComponent ) {
            // Only the case of a single component where no flown leg got its own amount: the whole
            // converted total goes to the last sector visited.
            audit.getSectors()[si - 1].setFareComponent(total / roerate);
        }

        // Unlike the per-sector amounts, the discount and stop-over charge are stored without
        // dividing by the rate of exchange.
        audit.setLessAmt(less);
        audit.setStopOverCharge(add_stop_over_chrg);

        return true;
    }

    /**
     * Resets everything a pass writes, except plus and diffApplicable's allocation, so each retry
     * starts from clean records.
     */
    void initialize() {
        yylex.get_end = false;
        yylex.hpn_end = false;

        hpn_roe_end = false;

        def_point = 0; // 運賃構成単位開始地点
        side_start = 0; // サイドトリップ開始箇所
        // Starts true so that only a nonzero amount can mark the calculation as carrying real
        // fares.
        free_flag = true;
        stop_over_tmp = 0.0; // 寄り地加算
        stop_over_sum = 0.0; // 寄り地加算

        place_no = 0; // 運賃構成配列
        place_no_fix = false;
        for ( int i = 0; i < MAX_FC_COMP; i++ ) {
            // Fresh records with -1.0 fare and side-trip amounts, the marker the rest of the class
            // uses for no amount.
            fc[i] = new _fare_cal();
            fc[i].fare_component = -1.0;
            fc[i].side_trip_plus = -1.0;
        }
        mileage = 0; // 運賃積み上げ回数

        for ( int i = 0; i < MAX_FC_COMP; i++ )
            fc_id[i] = 0;

        roe_rate = 0.0; // 通貨換算レート
        total = 0.0; // 支払金額
        total_type = ""; // 支払金額
        add_stop_over_chrg = 0.0;
        less = 0.0;

        tax_no = 0;
        for ( int i = 0; i < MAX_TAX; i++ )
            tx[i] = new _tax_value(); // 税金

        FC_RESULT = 0; // 解析結果
        it_cnt = 0;
        it_flg = false;
        // Clears dftbl slot 0 too, which stays blank, and every diffApplicable flag.
        for ( int i = 0; i < MAX_DIFFS; i++ ) {
            dftbl[i] = new _diff_table();
            diffApplicable[i] = false;
        }
        diff_index = 0;
    }

    /**
     * Releases the per-leg, tax and differential records; a later analyze recreates them through
     * initialize, but debugFareCalInfo or setFareCalInfo called in between would hit null records.
     */
    void terminate() {
        for ( int i = 0; i < MAX_FC_COMP; i++ ) {
            fc[i] = null;
        }

        for ( int i = 0; i < MAX_TAX; i++ ) {
            tx[i] = null;
        }

        for ( int i = 0; i < MAX_DIFFS; i++ ) {
            dftbl[i] = null;
        }
    }

    // 解析終了か否か
    boolean isFinish(String fareCal, int fareCalPtr) {
        if ( fareCalPtr >= fareCal.length() ) return true;
        return false;
    }

    // レックスによって運賃構成体にデータを設定する
    boolean getFareCalInfo() {
        // Out-parameters that analyzeFromTo fills with the origin and destination codes read from
        // a differential token.
        String[] fromPlace = new String[1];
        String[] toPlace = new String[1];
        int[] fromId = null;
        int[] toId = null;
        int[] nextId = null;
        boolean isDiffApplied = false;
        double plus_total = 0.0;

        switch ( lex ) {
        // Tokens that change no state.
        case 0:
        case 257:
        case 258:
        case 320:
        case 321:
        case 332:
        case 343:
        case 345:
            break;
        // Opens a side trip at the leg that departs from the latest point (place_no - 1); amounts
        // read while it is open go to side_trip_plus.
        case 40:
        case 60:
            // サイドトリップ開始
            side_start = place_no - 1;
            FC_RESULT |= (1 << ResultSideTrip);
            break;
        // Resetting to 0 makes every later amount token count as outside a side trip again.
        case 41:
        case 62:
            // サイドトリップ終了
            side_start = 0;
            break;
        // A point closes the leg in progress and opens the next one. For example, after point TYO
        // and carrier NH, reading HKG sets fc[0].dest_code and fc[1].dep_code to HKG, stamps fc[0]
        // with the current mileage and makes place_no 2.
        case 260:
            if ( place_no == 0 ) {
                fc[0].dep_code = yylex.yytext();
            } else {
                fc[place_no - 1].dest_code = yylex.yytext();
                fc[place_no].dep_code = yylex.yytext();
                fc[place_no - 1].fare_compo_kbn = mileage;
            }
            place_no++;
            break;
        // Connection point: only the last three characters of the text are the code, and the leg
        // departing from it is marked 'X'.
        case 261:
        case 262:
            // 乗継地点
            if ( place_no == 0 ) {
                fc[0].dep_code = right(yylex.yytext(), 3);
                fc[0].stop_over = 'X';
            } else {
                fc[place_no - 1].dest_code = right(yylex.yytext(), 3);
                fc[place_no].dep_code = fc[place_no - 1].dest_code;
                fc[place_no].stop_over = 'X';
                fc[place_no - 1].fare_compo_kbn = mileage;
            }
            place_no++;
            break;
        // Same as a plain point, but the code is the last three characters of the text.
        case 264:
        case 265:
            if ( place_no == 0 ) {
                fc[0].dep_code = right(yylex.yytext(), 3);
            } else {
                fc[place_no - 1].dest_code = right(yylex.yytext(), 3);
                fc[place_no].dep_code = fc[place_no - 1].dest_code;
                fc[place_no - 1].fare_compo_kbn = mileage;
            }
            place_no++;
            break;
        // Surface point: characters 1 to 3 of the text give the code, and the leg arriving there
        // becomes surface ("XX"); it cannot be the first token since no leg is open yet.
        case 266:
            // 陸路区間
            if ( place_no == 0 ) {
                FC_RESULT |= (1 << ResultParseError);
                return false;
            } else {
                fc[place_no - 1].dest_code = yylex.yytext().substring(1, 4);
                fc[place_no - 1].carrier = "XX";

                fc[place_no].dep_code = fc[place_no - 1].dest_code;
                fc[place_no - 1].fare_compo_kbn = mileage;
                place_no++;
                FC_RESULT |= (1 << ResultSurface);
            }
            break;
        // A carrier names the leg departing from the latest point, so at least one point must come
        // before it.
        case 270:
            // 航空会社
            if ( place_no == 0 ) {
                FC_RESULT |= (1 << ResultParseError);
                return false;
            } else {
                fc[place_no - 1].carrier = yylex.yytext();
            }
            break;
        // The first two characters are the carrier; via takes the second and third of the text's
        // last four characters.
        case 271:
            // 航空会社と経由地
            if ( place_no == 0 ) {
                FC_RESULT |= (1 << ResultParseError);
                return false;
            } else {
                fc[place_no - 1].carrier = yylex.yytext().substring(0, 2);
                fc[place_no - 1].via = right(yylex.yytext(), 4).substring(1, 3);
            }
            break;
        // Marks the leg departing from the latest point as surface without reading a new point.
        case 272:
            if ( place_no == 0 ) {
                FC_RESULT |= (1 << ResultParseError);
                return false;
            } else {
                fc[place_no - 1].carrier = "XX";
                FC_RESULT |= (1 << ResultSurface);
            }
            break;
        // An amount belongs to the leg arriving at the latest point, fc[place_no - 2], so two
        // points are needed. Example: points TYO and HKG, then 500, give fc[0].fare_component 500
        // with compo_end 1, fc_id[0] = 0, mileage 1 and def_point 1.
        case 280:
        case 281:
        case 282:
        case 283: {
            // 運賃
            if ( place_no < 2 ) {
                FC_RESULT |= (1 << ResultParseError);
                return false;
            }
            fc[place_no - 2].compo_end = 1;
            fc_id[mileage] = place_no - 2;
            double val = getNumber(yylex.yytext());
            if ( val == 0.0 ) {
                val = ZERO_VALUE;
                FC_RESULT |= (1 << ResultValueZero);
            } else
                free_flag = false;
            // Legs of the just-closed component that have no kind yet become mileage legs, and the
            // next component starts at the leg that departs from the latest point.
            if ( side_start == 0 ) {
                for ( int i = this.def_point; i < this.place_no - 1; i++ ) {
                    if ( fc[i].fare_compo_kind == 0 ) fc[i].fare_compo_kind = ProrateAudit.FCT_MILEAGE;
                }
                def_point = place_no - 1;

                mileage++;
                fc[place_no - 2].fare_component = val;
            } else {
                // サイドトリップ運賃構成
                for ( int i = side_start; i < place_no - 1; i++ ) {
                    // side trip
                    fc[i].fare_compo_kind = ProrateAudit.FCT_SIDETRIP;
                    fc[i].side_trip_index = 0x53;
                }
                // A side-trip amount neither advances mileage nor moves def_point, so the
                // surrounding component stays open after the side trip closes.
                fc[place_no - 2].side_trip_plus = val;
            }
            break;
        }
        case 290:
        case 291:
        case 292:
        case 293:
        case 294:
        case 295:
        case 296:
        case 297:
        case 330: {
            // クラスディフ等の区間加算
            double value = getNumber(yylex.yytext());
            // -1 in nextId makes analyzeFromTo search from leg 0; later calls resume after the
            // previous match.
            fromId = new int[1];
            toId = new int[1];
            nextId = new int[1];
            nextId[0] = -1;
            toId[0] = -1;
            fromId[0] = -1;
            // Each match is a run of legs inside one closed component. A 330 token puts the amount
            // on every leg of the run as exst_plus. Other tokens mark the run with the next
            // differential number and put the amount only on the run's last leg, unless some leg
            // of the run already carries a differential.
            while ( analyzeFromTo(true, fromId, toId, nextId, fromPlace,
                    toPlace) ) {
                if ( lex == 330 ) {
                    for ( int i = fromId[0]; i <= toId[0]; i++ )
                        fc[i].exst_plus = value;
                    continue;
                }
                boolean isAlreadyDiff = false;
                for ( int i = fromId[0]; i <= toId[0]; i++ ) {
                    if ( fc[i].diff_index > 0 ) {
                        isAlreadyDiff = true;
                        break;
                    }
                }
                if ( !isAlreadyDiff && fromId[0] >= 0 && toId[0] >= 0 ) {
                    for ( int i = fromId[0]; i <= toId[0]; i++ ) {
                        fc[i].diff_index = diff_index + 1;
                    }
                    fc[toId[0]].class_differ_plus = value;
                    isDiffApplied = true;
                }
            } // endwhile

            // No run was marked: only a repeat of a registered differential with the same place
            // pair, in either order, and the same amount is accepted, and only once, by moving its
            // count from 1 to 2.
            if ( isDiffApplied == false ) {
                // 既に登録済みの同一区間・同一金額のクラスディフか
                for ( int i = 0; i <= diff_index; i++ ) {
                    if ( ((dftbl[i].from.equals(fromPlace[0]) && dftbl[i].to.equals(toPlace[0]))
                            || (dftbl[i].from.equals(toPlace[0]) && dftbl[i].to.equals(fromPlace[0])))
                            && value == dftbl[i].value ) {
                        if ( dftbl[i].count >= 2 ) {
                            FC_RESULT |= (1 << ResultDifficultDiff);
                            fc_error = true;
                            return false;
                        }
                        dftbl[i].count = 2;
                        return true;
                    }
                }
                FC_RESULT |= (1 << ResultDifficultDiff);
                fc_error = true;
                return false;
            }
            // A 330 token that did match still ends the pass with ResultDifficultDiff and
            // fc_error, after its exst_plus values were written.
            if ( lex == 330 ) {
                FC_RESULT |= (1 << ResultDifficultDiff);
                fc_error = true;
                return false;
            }
            // The lexically larger code is stored as from, so a pair is saved the same way in
            // either direction; for example, HKG to TYO is stored as from TYO, to HKG. The slot is
            // diff_index + 1, the number the legs were just marked with.
            if ( toPlace[0].compareTo(fromPlace[0]) > 0 ) {
                dftbl[diff_index + 1].from = toPlace[0];
                dftbl[diff_index + 1].to = fromPlace[0];
                dftbl[diff_index + 1].value = value;
                dftbl[diff_index + 1].count = 1;
            } else {
                dftbl[diff_index + 1].from = fromPlace[0];
                dftbl[diff_index + 1].to = toPlace[0];
                dftbl[diff_index + 1].value = value;
                dftbl[diff_index + 1].count = 1;
            }
            diff_index++;
            FC_RESULT |= (1 << ResultClassDiff);
            break;
        }
        case 300: {
            // 寄り地料金
            double value = getNumber(yylex.yytext());
            // Text starting with a non-letter is a charge on the leg arriving at the latest point
            // and adds to the running sum; text starting with a letter replaces add_stop_over_chrg
            // with its own amount.
            if ( !Character.isLowerCase(yylex.yytext().charAt(0))
                    && !Character.isUpperCase(yylex.yytext().charAt(0)) ) {
                if ( place_no < 2 ) {
                    FC_RESULT |= (1 << ResultParseError);
                    return false;
                }
                fc[place_no - 2].stop_over_chrg = value;
                stop_over_tmp += value;
                add_stop_over_chrg = stop_over_tmp;
            } else {
                add_stop_over_chrg = value;
            }
            stop_over_sum += value;
            break;
        }
        // Goes on the leg arriving at the latest point, with 0x51 in security_index.
        case 301:
            // セキュリティーチャージ
            if ( place_no < 2 ) {
                FC_RESULT |= (1 << ResultParseError);
                return false;
            }
            fc[place_no - 2].security_chrg = getNumber(yylex.yytext());
            fc[place_no - 2].security_index = 0x51;
            FC_RESULT |= (1 << ResultSecurityCharge);
            break;
        // The labels fall through, so each sets its own plus bit only while FC_RESULT is still 0,
        // and the first test that passes blocks the rest. A 310 token on an empty result sets only
        // ResultPlusNormal, while a 323 token would set ResultPlusLowCombi.
        case 310:
            if ( FC_RESULT == 0 ) FC_RESULT |= (1 << ResultPlusNormal);
        case 312:
        case 315:
            if ( FC_RESULT == 0 ) FC_RESULT |= (1 << ResultPlusSector);
        case 317:
            if ( FC_RESULT == 0 ) FC_RESULT |= (1 << ResultPlusHalfRt);
        case 322:
        case 323: {
            // プラス積み上げ
            if ( FC_RESULT == 0 )
                FC_RESULT |= (1 << (lex == 322 ? ResultPlusYSect
                : ResultPlusLowCombi));
            // Merges everything read so far into one component ending at the latest point.
            // Example: with fc[0] at 300, fc[2] at 200 and place_no 4, a plus amount of 50 leaves
            // fc[2] at 550 and sets every earlier amount to -1.0.
            if ( place_no < 2 ) {
                FC_RESULT |= (1 << ResultParseError);
                return false;
            }
            plus = true;
            plus_total = 0.0;
            double value = getNumber(yylex.yytext());
            for ( int i = 0; i <= place_no - 2; i++ ) {
                // 過去の運賃値は加算する
                if ( fc[i].fare_component >= 0.0 )
                    plus_total += fc[i].fare_component;
                fc[i].fare_component = -1.0;
                if ( fc[i].side_trip_plus >= 0.0 )
                    plus_total += fc[i].side_trip_plus;
                fc[i].side_trip_plus = -1.0;
                if ( fc[i].side_trip_index == 0x53 )
                    fc[i].side_trip_index = 0;
                fc[i].fare_compo_kbn = 0;
                fc[i].fare_compo_kind = ProrateAudit.FCT_MILEAGE;
                fc[i].compo_end = 0;
            }
            fc[place_no - 2].fare_component = plus_total + value;
            fc[place_no - 2].compo_end = 1;
            break;
        }
        // The discount is recorded, but fc_error makes analyze return false.
        case 318:
            // 割引
            less = getNumber(yylex.yytext());
            FC_RESULT |= (1 << ResultLess);
            fc_error = true;
            break;
        // Point token that also makes the leg arriving there a surface leg and flags
        // ResultLowestCombi.
        case 319:
            if ( place_no == 0 ) {
                fc[0].dep_code = right(yylex.yytext(), 3);
            } else {
                fc[place_no - 1].dest_code = right(yylex.yytext(), 3);
                fc[place_no - 1].carrier = "XX";

                fc[place_no].dep_code = fc[place_no - 1].dest_code;
                fc[place_no - 1].fare_compo_kbn = mileage;
            }
            place_no++;
            FC_RESULT |= (1 << ResultLowestCombi);
            break;
        // The currency is the first three characters and getNumber reads the trailing number; for
        // example, "JPY150000" gives total 150000.0 and total_type "JPY".
        case 324:
            // 支払金額
            total = getNumber(yylex.yytext());
            total_type = yylex.yytext().substring(0, 3);
            break;
        // An IT fare token closes a component like an amount token, but always with the fixed
        // value 100, which also clears free_flag.
        case 331:
        case 346: {
            // IT運賃
            if ( place_no < 2 ) {
                FC_RESULT |= (1 << ResultParseError);
                return false;
            }
            fc[place_no - 2].compo_end = 1;
            fc_id[mileage] = place_no - 2;
            double value = 100.0; // IT運賃に100を設定
            if ( value == 0.0 ) {
                value = ZERO_VALUE;
                FC_RESULT |= (1 << ResultValueZero);
            } else
                free_flag = false;
            if ( side_start == 0 ) {
                for ( int i = this.def_point; i < this.place_no - 1; i++ ) {
                    if ( fc[i].fare_compo_kind == 0 ) fc[i].fare_compo_kind = ProrateAudit.FCT_MILEAGE;
                }
                def_point = place_no - 1;
                mileage++;
                fc[place_no - 2].fare_component = value;
            } else {
                for ( int i = side_start; i < place_no - 1; i++ ) {
                    // side trip
                    fc[i].fare_compo_kind = ProrateAudit.FCT_SIDETRIP;
                    fc[i].side_trip_index = 0x53;
                }
                fc[place_no - 2].side_trip_plus = value;
            }
            it_cnt++;
            break;
        }
        // END after ROE fails the pass. Otherwise place_no drops by one, turning the point count
        // into a leg count; for example, TYO NH HKG 500 END leaves place_no at 1, so the later
        // loops cover only fc[0].
        case 340:
            // END
            if ( hpn_roe_end ) {
                FC_RESULT |= (1 << ResultRoeBeforeEnd);
                fc_error = true;
                System.err.println(
                        "hpn_roe_end = [" + hpn_roe_end + "]"
                                + ", fc_error = [" + fc_error + "]"
                                + ", return false");
                return false;
            }
            if ( place_no > 0 ) {
                place_no--;
            } else // 直行便
                mileage = 0;

            // 連続のIT運賃がある場合
            if ( it_cnt >= 1 && !it_flg ) {
                // 通貨単位を別に置いているので両方セットする
                total_type = "NUC";
                total = it_cnt * 100; // IT運賃に100を設定
            }
            break;
        // ROE ends the fare lines the same way END does, by turning the point count into a leg
        // count, and also reads the rate of exchange.
        case 341:
            // ROE
            hpn_roe_end = true;
            if ( place_no > 0 ) {
                place_no--;
            } else // 直行便
                mileage = 0;
            roe_rate = getNumber(yylex.yytext());
            // 連続のIT運賃がある場合
            if ( it_cnt >= 1 && !it_flg ) {
                // 通貨単位を別に置いているので両方セットする
                total_type = "NUC";
                total = it_cnt * 100; // IT運賃に100を設定
            }
            break;
        // Reads a rate of exchange without ending the fare lines or touching place_no.
        case 342:
            roe_rate = getNumber(yylex.yytext());
            // 連続のIT運賃がある場合
            if ( it_cnt >= 1 && !it_flg ) {
                // 通貨単位を別に置いているので両方セットする
                total_type = "NUC";
                total = it_cnt * 100; // IT運賃に100を設定
            }
            break;
        // Only the first MAX_TAX taxes are stored, but the count keeps rising, and the first extra
        // one sets ResultOverMaxTax and fc_error.
        case 344:
            // 税金
            if ( tax_no < MAX_TAX ) {
                tx[tax_no].tax = getNumber(yylex.yytext());
                tx[tax_no].tax_kind = right(yylex.yytext(), 2);
            }
            tax_no++;

            if ( tax_no > MAX_TAX ) {
                FC_RESULT |= (1 << ResultOverMaxTax);
                fc_error = true;
            }
            FC_RESULT |= (1 << ResultFTax);
            break;
        // Sets the IT total from the IT fares counted so far and blocks END and ROE from replacing
        // it.
        case 347:
            total = it_cnt * 100; // IT運賃に100を設定
            total_type = yylex.yytext().substring(0, 3);
            it_flg = true;
            break;
        // Every unknown token ends the pass: a lone "C" adds no bit, a lone space sets
        // ResultParseErrorB, and anything else sets ResultParseError.
        default: //未定義
            if ( yylex.yytext().equals("C") ) {
                FC_RESULT |= 0;
            } else if ( yylex.yytext().equals(" ") ) {
                FC_RESULT |= (1 << ResultParseErrorB);
            } else {
                FC_RESULT |= (1 << ResultParseError);
            }
            return false;
        }

        return true;
    }

    // yytextから数字情報を取得する
    double getNumber(String numText) {
        int index = numText.length() - 1;
        char c = numText.charAt(index);
        /**
         * 末尾から、数字または符号が現れるまで
         * 数字以外の記号を読み飛ばす
         */
        while ( index > 0 ) {
            if ( Character.isDigit(c) || c == '-' || c == '+' ) break;
            c = numText.charAt(--index);
        }
        int postIndex = index;
        // postIndex is one past the last digit, the exclusive end of the number.
        if ( Character.isDigit(c) ) postIndex++;
        /**
         * 数字と小数点を数値部分として読み進める
         */
        while ( index > 0 ) {
            if ( Character.isDigit(c) ) {
            } else if ( c == '.' ) ; // 少数のケース
            else break;
            c = numText.charAt(--index);
        }
        // A stop on a letter or other symbol moves index back onto the first digit; a digit at
        // index 0 is kept because the loop ends before testing it.
        if ( !Character.isDigit(c) && c != '-' ) index++;
        /**
         * ここまでで、記号部分を除いた数値部分のみ
         * numText.substring(index, postIndex)
         * に格納される。
         * この部分だけをパースする。
         */
        return Double.parseDouble(numText.substring(index, postIndex));
    }

    // 末尾からlen文字を取得する
    String right(String src, int len) {
        // A string no longer than len comes back whole; right("XTYO", 3) gives "TYO".
        return ((src.length() > len) ? src.substring(src.length() - len) : src);
    }

    // yytextの区間（出発地・目的地）に該当する運賃構成の範囲を探す
    boolean analyzeFromTo(boolean flag, int[] fromId, int[] toId, int[] nextId,
            String[] fromPlaceRet, String[] toPlaceRet) {
        // 区間情報の取得。
        int i = 1;
        // The origin code is the first three letters found from index 1, and the destination code
        // is the next three letters after them; text without enough letters makes charAt throw
        // StringIndexOutOfBoundsException.
        while ( true ) {
            if ( Character.isLowerCase(yylex.yytext().charAt(i))
                    || Character.isUpperCase(yylex.yytext().charAt(i)) ) break;
            i++;
        }
        String fromPlace = yylex.yytext().substring(i, i + 3);
        fromPlaceRet[0] = fromPlace;
        i += 3;
        while ( true ) {
            if ( Character.isLowerCase(yylex.yytext().charAt(i))
                    || Character.isUpperCase(yylex.yytext().charAt(i)) ) break;
            i++;
        }
        String toPlace = yylex.yytext().substring(i, i + 3);
        toPlaceRet[0] = toPlace;

        // startId and bottomId bound one fare component, searched in turn so a differential never
        // spans two components.
        int startId = -1;
        int bottomId = -1;

        // 対象区間の取得。
        if ( flag ) {
            // Resuming past the last leg, place_no - 2, means there are no more matches.
            if ( nextId[0] >= 0 ) {
                startId = nextId[0];
                if ( startId > this.place_no - 2 ) {
                    return false;
                }
            } else {
                startId = 0;
            }
            if ( startId > this.place_no - 2 ) startId = this.place_no - 2;
            // bottomId moves forward to the first leg carrying a fare or side-trip amount, which
            // ends the component. For example, with amounts on fc[1] and fc[3], the windows are 0
            // to 1 and then 2 to 3.
            while ( true ) {
                if ( startId > this.place_no - 2 ) return false;
                bottomId = startId;
                // サイドトリップは対象外とする
                while ( bottomId <= this.place_no - 2
                        && this.fc[bottomId].fare_component < 0.0
                        && this.fc[bottomId].side_trip_plus < 0.0 )
                    bottomId++;

                if ( bottomId > this.place_no - 2 ) {
                    bottomId = this.place_no - 2;
                }
                if ( doAnalyzeFromTo(startId, bottomId,
                        fromPlace, toPlace, fromId, toId) ) {
                    if ( fromId[0] >= 0 && toId[0] >= 0 ) {
                        // The next search starts after the matched run, so a second run in a later
                        // component can also be marked.
                        nextId[0] = toId[0] + 1;
                    } else {
                        nextId[0] = bottomId + 1;
                    }
                    break;
                } else {
                    // No match in this component; try the next one.
                    startId = bottomId + 1;
                }
            }
        } else {
            // Whole range in a single search, with nextId cleared.
            nextId[0] = -1;
            toId[0] = -1;
            fromId[0] = -1;
            if ( !doAnalyzeFromTo(0, this.place_no - 2,
                    fromPlace, toPlace, fromId, toId) ) return false;
        }

        return true;
    }

    // startId〜bottomIdの範囲で区間（順方向または逆方向）を探す
    boolean doAnalyzeFromTo(int startId, int bottomId, String fromPlace,
            String toPlace, int[] fromId, int[] toId) {
        // Forward search first: the first leg departing from fromPlace, then from there the first
        // leg arriving at toPlace; an empty code ends either scan. For example, with legs TYO-HKG
        // and HKG-BKK, HKG to BKK gives 1 to 1.
        int i = startId;
        fromId[0] = -1;
        toId[0] = -1;
        while ( i <= bottomId
                && !this.fc[i].dep_code.equals("")
                && !this.fc[i].dep_code.equals(fromPlace) )
            i++;
        if ( i <= bottomId && !this.fc[i].dep_code.equals("") ) {
            fromId[0] = i;
        }
        while ( i <= bottomId
                && !this.fc[i].dest_code.equals("")
                && !this.fc[i].dest_code.equals(toPlace) )
            i++;
        if ( i <= bottomId && !this.fc[i].dest_code.equals("") ) {
            toId[0] = i;
        }

        if ( fromId[0] >= 0 && toId[0] >= 0 ) {
        } else {
            // Reverse direction: the codes swap roles, so BKK to TYO on the same legs finds
            // departure TYO at 0 and arrival BKK at 1, giving the run 0 to 1.
            i = startId;
            while ( i <= bottomId
                    && !this.fc[i].dep_code.equals("")
                    && !this.fc[i].dep_code.equals(toPlace) )
                i++;
            if ( i <= bottomId && !this.fc[i].dep_code.equals("") ) {
                fromId[0] = i;
            }
            while ( i <= bottomId
                    && !this.fc[i].dest_code.equals("")
                    && !this.fc[i].dest_code.equals(fromPlace) )
                i++;
            if ( i <= bottomId && !this.fc[i].dest_code.equals("") ) {
                toId[0] = i;
            }

            if ( fromId[0] >= 0 && toId[0] >= 0 ) {
            } else {
                return false;
            }
        }

        return true;
    }

    // 運賃を最後の区間に集約する
    void resetFareComponent() {
        for ( int i = 0; i <= place_no - 2; i++ ) {
            fc[place_no - 2].fare_component += fc[i].fare_component > 0 ? fc[i].fare_component
                    : 0;
            fc[i].fare_component = -1.0;
            fc[i].fare_compo_kbn = 1;
        }
        fc[place_no - 2].fare_compo_kbn = 1;
    }

    // テキストの合計結果を計算する
    boolean totalSumCheck() {
        // Adds up positive fares and side-trip amounts, differentials, security charges, EX-ST
        // amounts and the stop-over total, leaving out taxes. For example, fares 300 and 200, a
        // differential of 20 and stop-overs of 50 match a total of 570.00 within the 0.01
        // tolerance.
        double fare_total = 0;

        for ( int i = 0; i < place_no; i++ ) {
            fare_total += (fc[i].fare_component > 0) ? fc[i].fare_component
                    : 0;
            fare_total += fc[i].class_differ_plus;
            fare_total += fc[i].security_chrg;
            fare_total += (fc[i].side_trip_plus > 0) ? fc[i].side_trip_plus
                    : 0;
            fare_total += fc[i].exst_plus;
        }

        fare_total += add_stop_over_chrg;
        if ( Math.abs(fare_total - total) < 0.01 ) return true;
        return false;
    }

    // セクター情報と比較
    boolean sectorCheck() {
        // i walks the legs and j the sectors. A surface leg with no surface sector is skipped, and
        // a surface sector with no surface leg is passed over by stepping j while i stays put.
        // Matching pairs need the same carrier, unless the audit ignores carriers, and the same
        // end points by city or airport code.
        for ( int i = 0; i <= diff_index; i++ )
            diffApplicable[i] = false;
        int compoBegin = 0, compoBeginSector = 0;
        int j = 0;
        for ( int i = 0; i < this.place_no; i++ ) {
            if ( j >= audit.getSectors().length ) {
                return false;
            }
            ProrateSector sector = audit.getSectors()[j];
            if ((fc[i].carrier.equals("XX") || fc[i].carrier.equals("//"))
                    && !(sector.getCarrier().equals("XX")
                            || sector.getCarrier().equals("//"))) {
                // 運賃計算側のみの陸路区間は読み飛ばす
            } else if (!(fc[i].carrier.equals("XX") || fc[i].carrier.equals("//"))
                    && (sector.getCarrier().equals("XX")
                            || sector.getCarrier().equals("//"))) {
                i--;
                j++;
            } else {
                if ( (audit.isIgnoreFareCalcCarrier()
                            || sector.getCarrier().equals(fc[i].carrier))
                        && (sector.getDepCode().equals(fc[i].dep_code)
                        || (sector.getDepAirport().equals(fc[i].dep_code)))
                        && (sector.getDestCode().equals(fc[i].dest_code)
                                || (sector.getDestAirport().equals(fc[i].dest_code)))) {
                    // At each component end, classDiffCheck checks the legs and sectors since the
                    // previous end, and the next component starts just after this pair.
                    if ( fc[i].fare_component >= 0 || fc[i].side_trip_plus >= 0 ) {
                        if ( !classDiffCheck(
                                compoBegin, compoBeginSector, i, j) ) {
                            FC_RESULT |= (1 << ResultDifficultDiff);
                            fc_error = true;
                            return false;
                        }
                        compoBegin = i + 1;
                        compoBeginSector = j + 1;
                    }
                    j++;
                } else {
                    return false;
                }
            }
        }
        // Every sector must be used, and every registered differential from slot 1 must have
        // applied somewhere.
        if ( j != audit.getSectors().length ) return false;
        for ( int i = 1; i <= diff_index; i++ ) {
            if ( !diffApplicable[i] ) {
                FC_RESULT |= (1 << ResultDifficultDiff);
                fc_error = true;
                return false;
            }
        }
        return true;
    }

    // プラス積み上げ時、各区間のクラスが共通か確認する
    boolean plusCheck() {
        // The first letter of each sector's fare basis is grouped into Y, C or F through
        // ProrateRuleObject's lists, and a letter in none of them stays as it is. The first leg
        // without a differential sets the shared class, and later legs must share it unless they
        // carry a differential.
        char commonClass = 0;

        int j = 0;
        for ( int i = 0; i < place_no; i++ ) {
            if ( j >= audit.getSectors().length ) {
                return false;
            }
            ProrateSector sector = audit.getSectors()[j];
            if ((fc[i].carrier.equals("XX") || fc[i].carrier.equals("//"))
                    && !(sector.getCarrier().equals("XX")
                            || sector.getCarrier().equals("//"))) {
                // 運賃計算側のみの陸路区間は読み飛ばす
            } else if (!(fc[i].carrier.equals("XX")
                    || fc[i].carrier.equals("//"))
                    && (sector.getCarrier().equals("XX")
                            || sector.getCarrier().equals("//"))) {
                i--;
                j++;
            } else {
                char cls = sector.getFareBasis().charAt(0);
                if ( ProrateRuleObject.Y_classes.indexOf(cls) >= 0 )
                    cls = 'Y';
                else if ( ProrateRuleObject.C_classes.indexOf(cls) >= 0 )
                    cls = 'C';
                else if ( ProrateRuleObject.F_classes.indexOf(cls) >= 0 )
                    cls = 'F';
                if ( commonClass == 0 && fc[i].diff_index == 0 ) {
                    commonClass = cls;
                } else if ( commonClass == cls || fc[i].diff_index > 0 ) {
                } else return false;
                j++;
            }
        }
        return true;
    }

    // セクター情報がない場合、運賃計算からセクターを作成する
    boolean sectorCreate() {
        // Builds sectors from non-surface legs only. With none, the audit's sectors are set to
        // an empty array.
        int numSectors = 0;
        for ( int i = 0; i < place_no; i++ ) {
            if ( fc[i].carrier.equals("XX") || fc[i].carrier.equals("//") )
                ;
            else numSectors++;
        }
        List sectors = null;
        if ( numSectors > 0 ) sectors = new Vector();

        // The new sectors carry only carrier and end points; setFareCalInfo then writes amounts
        // into them because audit.getSectors() now returns this array.
        for ( int i = 0; i < place_no; i++ ) {
            if ( fc[i].carrier.equals("XX") || fc[i].carrier.equals("//") )
                continue;
            ProrateSector sector = new ProrateSector();
            sector.setCarrier(fc[i].carrier);
            sector.setDepCode(fc[i].dep_code);
            sector.setDestCode(fc[i].dest_code);
            sectors.add(sector);
        }
        if ( sectors == null ) {
            audit.setSectors(new ProrateSector[0]);
            return true;
        }
        ProrateSector[] sectorsArray = new ProrateSector[sectors.size()];
        for ( int j = 0; j < sectors.size(); j++ )
            sectorsArray[j] = (ProrateSector) sectors.get(j);
        audit.setSectors(sectorsArray);

        return true;
    }

    // Class差額処理
    boolean classDiffCheck(int min, int minSector, int max, int maxSector) {
        // Both arrays are indexed by differential number, so slot 0 is unused. found_indexes marks
        // differentials seen in this component, and apply_indexes starts true and is cleared for
        // differentials that fail the class test.
        boolean[] found_indexes = new boolean[diff_index + 1];
        boolean[] apply_indexes = new boolean[diff_index + 1];
        for ( int i = 0; i <= diff_index; i++ ) {
            found_indexes[i] = false;
            apply_indexes[i] = true;
        }
        boolean found_index = false;
        boolean found_value = false;
        int i;
        for ( i = min; i <= max; i++ ) {
            if ( fc[i].diff_index > 0 ) {
                found_index = true;
                found_indexes[fc[i].diff_index] = true;
            }
            if ( fc[i].class_differ_plus > 0 ) {
                found_value = true;
            }
        }
        // Differential markers and differential amounts must both appear in the component or both
        // be absent; a component with neither passes at once.
        if ( found_index || found_value ) {
            if ( found_index && found_value ) {
            } else {
                return false;
            }
        } else {
            return true;
        }

        char lowest;
        // getLowestClass looks at sectors from the first one, not only this component; if every
        // sector counts as F, no differential can sit on a higher class.
        if ( (lowest = getLowestClass()) == 'F' ) {
            return false;
        }
        int j = minSector;
        i = min;
        // Walks legs and sectors in step, with the same surface skipping as sectorCheck, and
        // rejects any differential whose leg's sector is not above the lowest class.
        while ( i <= max && j <= maxSector ) {
            ProrateSector sector = audit.getSectors()[j];
            if ((fc[i].carrier.equals("XX") || fc[i].carrier.equals("//"))
                    && !(sector.getCarrier().equals("XX")
                            || sector.getCarrier().equals("//"))) {
                i++;
            } else if (!(fc[i].carrier.equals("XX")
                    || fc[i].carrier.equals("//"))
                    && (sector.getCarrier().equals("XX")
                            || sector.getCarrier().equals("//"))) {
                j++;
            } else {
                if ( fc[i].diff_index > 0 ) {
                    if ( !isUpperClass(j, lowest) ) {
                        apply_indexes[fc[i].diff_index] = false;
                    }
                }
                i++;
                j++;
            }
        }

        // Removes rejected differentials from the legs; only i moves in this loop.
        j = minSector;
        i = min;
        while ( i <= max && j <= maxSector ) {
            if ( fc[i].diff_index > 0 && apply_indexes[fc[i].diff_index] == false ) {
                // 適用できないClass Diffは取り消す
                fc[i].diff_index = 0;
                fc[i].class_differ_plus = 0.0;
            }
            i++;
        }

        // A differential already applied in an earlier component may apply once more only if its
        // token appeared twice (count 2), which moves the count to 3.
        for ( i = 0; i <= diff_index; i++ ) {
            if ( found_indexes[i] && apply_indexes[i] ) {
                if ( diffApplicable[i] ) {
                    if ( dftbl[i].count > 2 ) {
                        return false;
                    } else if ( dftbl[i].count == 2 )
                        dftbl[i].count = 3;
                    else {
                        return false;
                    }
                }
            }
            if ( found_indexes[i] && apply_indexes[i] ) {
                diffApplicable[i] = true;
            }
        }

        return true;
    }

    /**
     * Exact variant: first blanks the fare basis at pos, then continues with the stop-token
     * stepping.
     */
    boolean skipFareBasis(int pos, int[] fareCalPtr, String[] fareCal) {
        return skipFareBasis(pos, fareCalPtr, fareCal, true);
    }

    // 解析を止める字句（運賃・クラスディフ等）
    static int[] stop_lex = { 280, 281, 282, 283, 331, 346, 290, 291, 292, 293, 294, 295, 296, 297, 330, -1 };

    // FareBasisを読み飛ばしながら、解析できるまで再解析を繰り返す
    boolean skipFareBasis(int pos, int[] fareCalPtr, String[] fareCal,
            boolean exactPos) {
        // -1 makes the first stepping pass stop at the first stop token.
        int[] stop_pos = new int[1];
        stop_pos[0] = -1;
        if ( exactPos ) {
            if ( !doSkipFareBasis(pos, fareCal) ) return false;
            fareCalPtr[0] = 0;
            // The trial pass sinks the whole call only when it failed without reaching a stop
            // token.
            if ( !doAnalyze(fareCal[0], fareCalPtr, stop_lex, stop_pos)
                    && stop_pos[0] < 0 ) return false;
        }
        fareCalPtr[0] = 0;
        // Each failing pass stops at one stop token further than the last, then the fare basis
        // right after that token's end is blanked. This repeats until a pass gets through, or
        // fails with no stop token left, so the loop runs at most once per stop token. fareCal[0]
        // keeps the blanked text afterwards.
        while ( !doAnalyze(fareCal[0], fareCalPtr, stop_lex, stop_pos) ) {
            if ( stop_pos[0] < 0 ) return false;
            doSkipFareBasis(fareCalPtr[0], fareCal);
            fareCalPtr[0] = 0;
        }
        return true;
    }

    // posの位置にあるFareBasisを空白で置き換える
    boolean doSkipFareBasis(int pos, String[] str) {
        // Leading blanks and tabs are skipped, so the match is tried at the first visible
        // character.
        while ( pos < str[0].length()
                && (str[0].charAt(pos) == ' ' || str[0].charAt(pos) == '\t') )
            pos++;

        // FareBasisの候補を集める
        List basisStrList = new Vector();
        // Candidates for each sector: the whole basis, the text before the first space, the text
        // before the first '/', and the text after the last '/' or after a later space, for both
        // the short and the full basis. For example, "YLOW/CH" yields "YLOW/CH", "YLOW" and "CH".
        for ( int i = 0; i < audit.getSectors().length; i++ ) {
            ProrateSector sector = audit.getSectors()[i];
            String basis = sector.getFareBasis();
            basisStrList.add(basis);
            int index = basis.indexOf(' ');
            if ( index >= 0 ) basisStrList.add(basis.substring(0, index));
            index = basis.indexOf('/');
            if ( index >= 0 ) basisStrList.add(basis.substring(0, index));
            index = basis.lastIndexOf('/');
            if ( index >= 0 ) {
                int index2 = basis.lastIndexOf(' ');
                if ( index2 >= 0 && index2 > index ) index = index2;
                basisStrList.add(basis.substring(index + 1));
            }

            String fullBasis = sector.getFareBasisFullStr();
            basisStrList.add(fullBasis);
            index = fullBasis.indexOf(' ');
            if ( index >= 0 ) basisStrList.add(fullBasis.substring(0, index));
            index = fullBasis.indexOf('/');
            if ( index >= 0 ) basisStrList.add(fullBasis.substring(0, index));
            index = fullBasis.lastIndexOf('/');
            if ( index >= 0 ) {
                int index2 = fullBasis.lastIndexOf(' ');
                if ( index2 >= 0 && index2 > index ) index = index2;
                basisStrList.add(fullBasis.substring(index + 1));
            }
        }

        // 長い候補から順に照合する
        Object[] basisStrArray = basisStrList.toArray();
        // Longest first, so a full basis wins over its own parts; the sort is stable, so equal
        // lengths keep sector order.
        Arrays.sort(basisStrArray, new Comparator<Object>() {
            @Override
            public int compare(Object o1, Object o2) {
                int len1 = ((String) o1).length();
                int len2 = ((String) o2).length();
                if ( len1 > len2 ) return -1;
                if ( len1 < len2 ) return 1;
                return 0;
            }
        });
        for ( int i = 0; i < basisStrArray.length; i++ ) {
            String basisStr = (String) basisStrArray[i];
            if ( str[0].substring(pos).length() < basisStr.length() ) continue;
            if ( basisStr.equals(str[0].substring(pos, pos + basisStr.length())) ) {
                // Spaces replace the match one for one, keeping every later position and token
                // length valid for the next pass.
                StringBuffer strbuf = new StringBuffer(str[0]);
                for ( int k = 0; k < basisStr.length(); k++ )
                    strbuf.setCharAt(pos + k, ' ');
                str[0] = strbuf.toString();
                return true;
            }
        }
        return false;
    }

    // 運賃計算文字列の前処理
    boolean preProcess(String[] fareCal) {
        // A letter followed by a digit at the start loses the letter and nothing else is checked.
        if ( (Character.isLowerCase(fareCal[0].charAt(0))
                || Character.isUpperCase(fareCal[0].charAt(0)))
                && Character.isDigit(fareCal[0].charAt(1)) ) {
            // 先頭の1文字を除く
            fareCal[0] = fareCal[0].substring(1);
            return true;
        }
        String head2 = fareCal[0].substring(0, 2);
        // IT-prefixed strings are rejected unless the third character is M, H, K, N or O.
        if ( head2.equals("IT")
                && !fareCal[0].substring(0, 3).equals("ITM")
                && !fareCal[0].substring(0, 3).equals("ITH")
                && !fareCal[0].substring(0, 3).equals("ITK")
                && !fareCal[0].substring(0, 3).equals("ITN")
                && !fareCal[0].substring(0, 3).equals("ITO") ) {
            return false;
        }
        // FP-prefixed strings keep only the text after the first "FC"; without "FC" they pass
        // through unchanged.
        if ( head2.equals("FP") ) {
            // FC以降を運賃計算とする
            int fcPos = fareCal[0].indexOf("FC");
            if ( fcPos >= 0 ) {
                fareCal[0] = fareCal[0].substring(fcPos + 2);
                return true;
            }
        }
        return true;
    }

    // セクターの中で最も低いクラスを取得する
    char getLowestClass() {
        // Walks legs and sectors together and compares every sector except one that faces a
        // surface leg while not being surface itself. It starts at F, drops to C, and returns Y as
        // soon as a Y-class sector is seen; if the sectors run out, the class found so far is
        // returned.
        char lowest = 'F';
        int j = 0;
        for ( int i = 0; i < place_no; i++ ) {
            if ( j >= audit.getSectors().length ) return lowest;
            ProrateSector sector = audit.getSectors()[j];
            if ( !(fc[i].carrier.equals("XX") || fc[i].carrier.equals("//"))
                    || sector.getCarrier().equals("XX")
                    || sector.getCarrier().equals("//") ) {
                if ( lowest == 'F' ) {
                    char cls = sector.getFareBasis().charAt(0);
                    if ( ProrateRuleObject.Y_classes.indexOf(cls) >= 0 ) {
                        lowest = 'Y';
                        return lowest;
                    }
                    if ( ProrateRuleObject.C_classes.indexOf(cls) >= 0 )
                        lowest = 'C';
                } else if ( lowest == 'C' ) {
                    char cls = sector.getFareBasis().charAt(0);
                    if ( ProrateRuleObject.Y_classes.indexOf(cls) >= 0 ) {
                        lowest = 'Y';
                        return lowest;
                    }
                }
                j++;
            }
        }
        return lowest;
    }

    // 指定セクターのクラスがlowestより上位か
    boolean isUpperClass(int idx, char lowest) {
        // F has nothing above it, C has only F classes above it, and Y has F and C classes above
        // it.
        char cls = audit.getSectors()[idx].getFareBasis().charAt(0);
        if ( lowest == 'F' ) return false;
        if ( lowest == 'C' ) {
            return ProrateRuleObject.F_classes.indexOf(cls) >= 0;
        }
        if ( ProrateRuleObject.F_classes.indexOf(cls) >= 0 ) return true;
        if ( ProrateRuleObject.C_classes.indexOf(cls) >= 0 ) return true;
        return false;
    }

    /**
     * Lists the labels of the set bits in bit order, separated by commas; for example, bits 8 and
     * 15 give "ThereIsSurfaceSector,NoEND".
     */
    String makeFcResultStr(int FC_RESULT) {
        StringBuffer resultStr = new StringBuffer();

        for ( int i = 0; i < MAX_FC_RESULT; i++ ) {
            int bit = 1 << i;
            if ( (FC_RESULT & bit) != 0 ) {
                if ( resultStr.length() > 0 ) {
                    resultStr.append(",");
                }
                String mesg = "";
                switch ( i ) {
                case ResultAllTkSector:
                    mesg = "AllSectorsAreByTicketingCarrier";
                    break;
                case ResultSectorCheckFail:
                    mesg = "SectorCheckFailed";
                    break;
                case ResultPlusCheckFail:
                    mesg = "PlusCheckFailed";
                    break;
                case ResultSecurityCharge:
                    mesg = "SecurityChargeAcounted";
                    break;
                case ResultClassDiff:
                    mesg = "ClassDifferentialAcounted";
                    break;
                case ResultDifficultDiff:
                    mesg = "ClassDifferentialNotProcessed";
                    break;
                case ResultNoTotalCurrency:
                    mesg = "NoCurrencyInTotal";
                    break;
                case ResultLess:
                    mesg = "LessAccounted";
                    break;
                case ResultSurface:
                    mesg = "ThereIsSurfaceSector";
                    break;
                case ResultSurfaceOnEnd:
                    mesg = "SurfaceSectorOnTheEnd";
                    break;
                case ResultParseError:
                    mesg = "ParseError";
                    break;
                case ResultParseErrorO:
                    mesg = "ParseErrorInINCTOURWithout2Sectors";
                    break;
                case ResultParseErrorB:
                    mesg = "ParseErrorInINCTOURWithSpace";
                    break;
                case ResultValueZero:
                    mesg = "ZeroValueForMileageOrRoute";
                    break;
                case ResultLowestCombi:
                    mesg = "ThereIsLowestCombi";
                    break;
                case ResultFcompNoEnd:
                    mesg = "NoEND";
                    break;
                case ResultTotalSumFail:
                    mesg = "TotalSumCheckFailed";
                    break;
                case ResultPlusNormal:
                    mesg = "ThereIsPlusNormal";
                    break;
                case ResultPlusSector:
                    mesg = "ThereIsPlusSector";
                    break;
                case ResultPlusHalfRt:
                    mesg = "ThereIsPlusHalfRT";
                    break;
                case ResultPlusYSect:
                    mesg = "ThereIsPlusYSect";
                    break;
                case ResultPlusLowCombi:
                    mesg = "ThereIsPlusLowCombi";
                    break;
                case ResultOverMaxTax:
                    mesg = "ThereAreTooManyTaxes";
                    break;
                case ResultFTax:
                    mesg = "ThereIsFTax";
                    break;
                case ResultSideTrip:
                    mesg = "ThereIsSideTrip";
                    break;
                case ResultRoeBeforeEnd:
                    mesg = "ROEDescriptionBeforeEND";
                    break;
                }
                resultStr.append(mesg);
            }
        }

        return resultStr.toString();
    }

    /**
     * Prints the pass state to standard error. It needs yylex from a pass and fc records that
     * terminate has not yet cleared.
     */
    void debugFareCalInfo(String fareCal, int fareCalPtr) {
        // デバッグ用
        System.err.println("fareCal = [" + fareCal + "]");
        System.err.println("fareCalPtr = [" + fareCalPtr + "]");
        System.err.println("FC_RESULT = [" + makeFcResultStr(FC_RESULT) + "]");
        System.err.println(
                "oldlex = " + oldlex[2] + "," + oldlex[1] + "," + oldlex[0]
                        + " oldpos = " + oldpos[2] + "," + oldpos[1] + ","
                        + oldpos[0] + " yyresult = [" + yylex.yytext() + "]");
        System.err.println("place_no = " + place_no);
        // One line per leg: stop-over mark, end points, carrier, component fields, security and
        // side-trip markers, differential number and amounts.
        for ( int i = 0; i < place_no; i++ ) {
            System.err.print(
                    (fc[i].stop_over != 0
                            ? Character.toString(fc[i].stop_over)
                            : " ") + " ");
            System.err.print(
                    "["
                            + fc[i].dep_code
                            + "] - ["
                            + fc[i].dest_code
                            + "] ["
                            + fc[i].carrier
                            + "] ");
            System.err.print(
                    fc[i].fare_compo_kbn
                            + " "
                            + fc[i].fare_compo_kind
                            + " "
                            + fc[i].compo_end
                            + " ");
            System.err.print(
                    (fc[i].security_index != 0
                            ? Integer.toString(fc[i].security_index)
                            : " ") + " ");
            System.err.print(
                    (fc[i].side_trip_index != 0
                            ? Integer.toString(fc[i].side_trip_index)
                            : " ") + " ");
            if ( fc[i].diff_index > 0 )
                System.err.print("D(" + fc[i].diff_index + ") ");
            else System.err.print("     ");
            System.err.println(
                    fc[i].fare_component
                            + " "
                            + fc[i].class_differ_plus
                            + " "
                            + fc[i].security_chrg
                            + " "
                            + fc[i].stop_over_chrg
                            + " "
                            + fc[i].side_trip_plus
                            + " "
                            + fc[i].exst_plus
                            + " "
                            + fc[i].via);
        }
        System.err.println("");

        System.err.println("free_flag = " + free_flag);
        System.err.print("mileage = " + mileage);
        for ( int i = 0; i < mileage; i++ ) {
            System.err.print(fc_id[i] + " ");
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
        // Prints only the stored taxes, even when tax_no is higher than MAX_TAX.
        for ( int i = 0; i < tax_no && i < MAX_TAX; i++ )
            System.err.println(tx[i].tax + " " + tx[i].tax_kind + " ");
        System.err.println("");
    }

    public ProrateAuditImpl getAuditImpl() {
      return auditImpl;
    }

    public void setAuditImpl(ProrateAuditImpl auditImpl) {
      this.auditImpl = auditImpl;
    }
}
