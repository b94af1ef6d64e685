/*
 * Splits one fare component's value across its flight sectors and fills in each sector's prorate
 * value. prorate runs fixed steps in order: reset the sectors, share the value by prorate factor,
 * run a per-sector discount pass through ProrateSectorImpl, spread class differences and secure
 * charges, pick the final value per sector, then push any remainder onto code-share sectors. Every
 * step shares the auditImpl set at the start of prorate, which supplies the database, error
 * reporting and tracing. Each step returns false to stop the run, and prorate returns false at the
 * first such step.
 */
package jp.quadevex.gnp.prorate;

import jp.quadevex.gnp.prorate.export.ProrateAudit;
import jp.quadevex.gnp.prorate.export.ProrateFareComponent;
import jp.quadevex.gnp.prorate.export.ProrateSector;
import jp.quadevex.gnp.rulebase.ProrateRulebase;

public class ProrateFareComponentImpl {

	/**
	 * Null until prorate sets it; the step methods use it for database, error and trace calls, so
	 * calling them directly needs setAuditImpl first.
	 */
	ProrateAuditImpl auditImpl=null;

	/**
	 * Package-private, so only classes in jp.quadevex.gnp.prorate can create instances.
	 */
	ProrateFareComponentImpl(){
	}
	
	/**
	 * 一つのFareComponentに対するprorate計算。
	 */
	public boolean prorate(ProrateAuditImpl auditImpl,ProrateAudit audit,ProrateFareComponent fcomp,ProrateRulebase rulebase) throws Exception {

		// このFareComponentを処理するAuditImplをセットしておく
		this.setAuditImpl(auditImpl);
		
		// initialize
		if (!initSectors(fcomp)) return false;

		// SRP計算
		if (!prorateSRP(fcomp)) return false;
		
		// apply discount?
		// undiscounted fare はdefault値で計算
		if (fcomp.getAudit().isNotRuleApply()) {
			// no-op
		}else {
			// Resets the discount before the per-sector pass; checkFixedFare later multiplies the
			// fixed-fare threshold by whatever value is left here. When the rule is not applied,
			// neither this reset nor the per-sector pass happens.
			fcomp.setFixedFareDiscount(1.0);
			for(int i=0;i<fcomp.getSectors().length;i++) {
				ProrateSectorImpl sectorImpl = new ProrateSectorImpl();
				// The sector index is passed so the sector pass can address the same array slot
				// that later steps read.
				sectorImpl.prorate(this.getAuditImpl(), fcomp.getSectors()[i], fcomp.getAudit(), fcomp,i);
			}
		}

		// ClassDiff/TaxDiff等の処理
		if (!prorateClassDiff(fcomp)) return false;
		
		// SecureCharge等を処理
		if (!prorateSecureCharge(fcomp)) return false;
		
		// nuc計算
		if (!prorateNuc(fcomp)) return false;

		// 端数調整
		if (!prorateRest(fcomp)) return false;
		
		return true;
	}

	/**
	 * Clears each sector's prorate value to zero and copies its secure charge into the saved slot,
	 * so later steps start from zero and the original charge stays available. Always returns true.
	 */
	boolean initSectors(ProrateFareComponent fcomp) {
		
		for(int i=0;i<fcomp.getSectors().length;i++) {
			ProrateSector sector = fcomp.getSectors()[i];
			sector.setProrateValue(0.0);
			sector.setSecureChargeSaved(sector.getSecureCharge());
		}
		return true;
	}
	
	// SRP NUC計算
	boolean prorateSRP(ProrateFareComponent fcomp) {
		
		// Gives each sector its share of the component value in proportion to its prorate factor,
		// e.g. value 300 with factors 100 and 200 gives 100 and 200. A factor of zero or less is
		// looked up first by departure, destination and issue date.
		double totalProrateFactor = 0.0;	// [1] prorate factor totalization
		boolean isError=false;
		for(int i=0;i<fcomp.getSectors().length;i++) {
			ProrateSector sector = fcomp.getSectors()[i];
			// ProrateFactorを獲得していなければ獲得する
			if (sector.getProrateFactor() <= 0) {
				sector.setProrateFactor( this.getAuditImpl().database.getProrateFactor(sector.getDepCode(),sector.getDestCode(),fcomp.getAudit().getIssueDate()));
				if (sector.getProrateFactor() < 0) {
					// A database result above 1 is handled as a system error that stops at once;
					// lower results record ASK_FACTOR for this sector and keep looping, so every
					// sector missing a factor is reported before returning false.
					if (this.getAuditImpl().database.getResult() >1) {
						// system error
						this.getAuditImpl().DBError(sector,"getProrateFactor",sector.getDepCode(),sector.getDestCode());
						return false;
					}
					else {
						isError = true;
						this.getAuditImpl().error(sector, ProrateAudit.ASK_FACTOR);
					}
				}
			}
			// [1]
			totalProrateFactor += sector.getProrateFactor();
		}
		// 本当のエラーになっていたらリターン。
		if (isError) {
			return false;
		}

		for(int i=0;i<fcomp.getSectors().length;i++) {
			ProrateSector sector = fcomp.getSectors()[i];
			// Runs only when every factor was found, so no negative factor reaches this division.
			sector.setSrpNuc(fcomp.getValue()*sector.getProrateFactor()/totalProrateFactor);
		}
		
		return true;
	}
	
	// Prorate Value計算
	boolean prorateNuc(ProrateFareComponent fcomp) {
		
		// Chooses each sector's final amount (SRP, APDP or SPA) and stores it as the prorate
		// value. Sectors already carrying a fixed APDP/SPA amount add that amount to valueCheck,
		// and the rest add their factor to srpProrateFactor. The fixed-fare test then checks the
		// value left for those remaining sectors.
		double totalProrateFactor=0; // pr_factort
		double srpProrateFactor=0; // pr_factors
		double valueCheck=0; // pr_value1

		for(int i=0;i<fcomp.getSectors().length;i++) {
			// initialize Sector
			ProrateSector sector = fcomp.getSectors()[i];
			//[ ]apdp_nuc >0 のfbm への処理
			// [19]
			if (((sector.getProrationType() & ProrateAudit.PRT_SPA)!=0 && (sector.getProrationType() & ProrateAudit.PRT_PRVS)!=0) || 
				(sector.getProrationType() & ProrateAudit.PRT_APDP) !=0 ) {
				valueCheck += sector.getApdpNuc(); // (apdp+spa)nuc
			}
			else {
				srpProrateFactor += sector.getProrateFactor(); // srp
			}
			totalProrateFactor += sector.getProrateFactor(); // srp+apdp
		}
		
		// [20]
		if (fcomp.getSectors().length > 1) {
			// fixed fare semi-test
			// [21]
			if (checkFixedFare(fcomp,fcomp.getValue()-valueCheck,srpProrateFactor)) {
				// PASS

				// 定額運賃とみなされたので、そのようにfbm構築
				// SRP/APDP/SPAをprorateFactor 比率で計算する
				double valueRest = fcomp.getValue()-valueCheck;
				// Test passed: the value left after the fixed amounts is shared only among the
				// SRP-type sectors, by factor.
				for(int i=0;i<fcomp.getSectors().length;i++) {
					ProrateSector sector = fcomp.getSectors()[i];
		
					//[23]
					sector.setFixedFareCheck(fcomp.getSectors()[0].getFixedFareCheck());
					// checkFixedFare writes its result only on sector 0, so it is copied to every
					// sector here.
					sector.setFixedFareDiscount(fcomp.getSectors()[0].getFixedFareDiscount());
		
					//[24]
					if ( (sector.getProrationType() & ProrateAudit.PRT_PRVS) == 0 && (sector.getProrationType() & ProrateAudit.PRT_APDP) == 0 ) {
						// SRP
						if ( (sector.getProrationType() & ProrateAudit.PRT_SPA) != 0 && (sector.getProrationType() & ProrateAudit.PRT_FIXSRP)!=0) {
							// SRP -> SPA
							sector.setSpaNuc(sector.getSpaDiscountRate()*sector.getSrpNuc()+sector.getProratedClassDiff());
							// This SPA amount uses srpNuc from prorateSRP because it runs before
							// srpNuc is recomputed on the next line.
							sector.setProratedClassDiff(0.0);
						}
		
						// For example, valueRest 400, srpProrateFactor 2000 and a sector factor of
						// 500 give 400*500/2000 = 100.
						sector.setSrpNuc(valueRest*sector.getProrateFactor()/srpProrateFactor);
						sector.setNpPvalues(sector.getSrpNuc());
						//[27]
						if ( (sector.getProrationType() & ProrateAudit.PRT_SPA) != 0 ) {
							// [28]
							if ( (sector.getProrationType() & ProrateAudit.PRT_NP) != 0 ) {
								// SRP -> SPA
								sector.setSpaNuc(sector.getSpaDiscountRate()*sector.getSrpNuc()+sector.getProratedClassDiff());
								// Unlike the FIXSRP case above, this SPA amount uses the srpNuc
								// just recomputed from the fixed-fare remainder.
								sector.setProratedClassDiff(0.0);
							}
						}else {
							sector.setProrationType(sector.getProrationType() | ProrateAudit.PRT_SRP);
						}
					}
					else {
						// NOT SRP case
						if ( (sector.getProrationType() & ProrateAudit.PRT_NP) != 0 ) {
							if ( (sector.getProrationType() & ProrateAudit.PRT_SPA) != 0 ) {
								// SRP -> APDP
								if (sector.getApdpNuc() == 0) {
									// A nonzero APDP amount is kept, and only a missing one is
									// derived from the SRP share.
									sector.setApdpNuc(sector.getApdpDiscountRate()*sector.getSrpNuc());
								}
								// APDP -> SPA
								sector.setSpaBaseAmtType(sector.getApdpBaseAmtType());
								// The SPA base takes the APDP base type, and its amount is the
								// APDP base scaled by the APDP discount rate.
								sector.setSpaBaseAmt(sector.getApdpDiscountRate()*sector.getApdpBaseAmt());
								sector.setSpaNuc(sector.getSpaDiscountRate()*sector.getApdpNuc()+sector.getProratedClassDiff());
								sector.setProratedClassDiff(0.0);
								// Final Value is SPA
							}
							else {
								// SRP -> APDP
								sector.setApdpNuc(sector.getApdpDiscountRate()*sector.getSrpNuc());
							}
						}
						else {
							if( (sector.getProrationType() & ProrateAudit.PRT_FIXSRP)!=0 ) {
								if ( (sector.getProrationType() & ProrateAudit.PRT_SPA) != 0 ) {
									// SRP -> SPA
									sector.setSpaNuc(sector.getSpaDiscountRate()*sector.getSrpNuc()+sector.getProratedClassDiff());
									sector.setProratedClassDiff(0.0);
									// Final Value is SPA
								}
								else {
									// SRP -> APDP
									sector.setApdpNuc(sector.getApdpDiscountRate()*sector.getSrpNuc());
								}
							}
						}
						// For non-SRP sectors the comparison value used in the economy-match
						// checks below is the APDP amount.
						sector.setNpPvalues(sector.getApdpNuc());
					}
				}	// for end
			}
			else {
				// FAIL: UNDISCOUNTED? 
				for(int i=0;i<fcomp.getSectors().length;i++) {
					// Test failed: PRVS is cleared and sectors keep their prorateSRP shares;
					// non-SPA sectors drop APDP and become SRP.
					ProrateSector sector = fcomp.getSectors()[i];
		
					sector.setFixedFareCheck(fcomp.getSectors()[0].getFixedFareCheck());
					sector.setFixedFareDiscount(fcomp.getSectors()[0].getFixedFareDiscount());
		
					sector.setProrationType(sector.getProrationType() & ~ProrateAudit.PRT_PRVS);
					
					if ( (sector.getProrationType() & ProrateAudit.PRT_SPA) != 0 ) {
						// [6]
						if ((sector.getProrationType() & ProrateAudit.PRT_FIXSRP)!=0 || (sector.getProrationType() & ProrateAudit.PRT_NP)!=0) {
							// apdp or spa case
							sector.setSpaNuc(sector.getSpaDiscountRate()*sector.getSrpNuc()+sector.getProratedClassDiff());
							sector.setProratedClassDiff(0.0);
						}
					}else {
						sector.setProrationType(sector.getProrationType() & ~ProrateAudit.PRT_APDP);
						sector.setProrationType(sector.getProrationType() | ProrateAudit.PRT_SRP);
					}
		
					// The SRP share becomes the comparison value for the SPA checks that follow.
					sector.setNpPvalues(sector.getSrpNuc());
				}	// for end
			}
		}
		else {
			// NO FF test
			for(int i=0;i<fcomp.getSectors().length;i++) {
				ProrateSector sector = fcomp.getSectors()[i];
	
				// Sector 0 holds whatever fixed-fare values are already there, since
				// checkFixedFare did not run on this path.
				sector.setFixedFareCheck(fcomp.getSectors()[0].getFixedFareCheck());
				sector.setFixedFareDiscount(fcomp.getSectors()[0].getFixedFareDiscount());
	
				// [36][z]
				// apdp 軸の値も計算しなおす必要があるのでこうなる
				sector.setProrationType(sector.getProrationType() & ~ProrateAudit.PRT_PRVS);
				
				// [37]
				// SPAの絡む場合、SRPはただの比率計算になる
				if ( (sector.getProrationType() & ProrateAudit.PRT_SPA) != 0 ) {
					// Same handling as the failed-test path: only SPA sectors flagged FIXSRP or NP
					// get an SPA amount from their SRP share.
					if ((sector.getProrationType() & ProrateAudit.PRT_FIXSRP)!=0 || (sector.getProrationType() & ProrateAudit.PRT_NP)!=0) {
						// apdp or spa case
						// [40]
						// prorateファクターそのままで使う。配賦は比率で配賦する
						sector.setSpaNuc(sector.getSpaDiscountRate()*sector.getSrpNuc()+sector.getProratedClassDiff());
						sector.setProratedClassDiff(0.0);
					}
				}else {
					sector.setProrationType(sector.getProrationType() & ~ProrateAudit.PRT_APDP);
					sector.setProrationType(sector.getProrationType() | ProrateAudit.PRT_SRP);
				}
	
				// もう計算できるものはないのでprorate valuesとして使う
				sector.setNpPvalues(sector.getSrpNuc());
			}
		}

		// srp/apdp/spaのどれで算出にするか決めた後
		for(int i=0;i<fcomp.getSectors().length;i++) {
			// Both the failed-test and single-sector paths clear PRVS, so the PRVS branches below
			// are reached only after a passed fixed-fare test.
			ProrateSector sector = fcomp.getSectors()[i];
			// [41]
			// まだ金額が決まっていないsspaを処理する
			if ((sector.getProrationType() & ProrateAudit.PRT_HIGHSPA) != 0) {
				if ( (sector.getProrationType() & ProrateAudit.PRT_SPA) != 0 ) {
					// Class difference is added before the comparison, and the comparison
					// threshold includes npClassDiff, so both sides carry class difference.
					sector.setSpaNuc(sector.getSpaNuc()+sector.getProratedClassDiff());
					if ((sector.getProrationType() & ProrateAudit.PRT_PRVS) != 0) {
						// [43]
						// class ampを踏まえた値と計算値を比較してエコノミーマッチチェック
						if (sector.getSpaNuc()>=sector.getNpPvalues()+sector.getNpClassDiff()) {
							// economy match
							sector.setProrationType(sector.getProrationType() & ~ProrateAudit.PRT_APDP);
							sector.setProrationType(sector.getProrationType() & ~ProrateAudit.PRT_SRP);
							// Economy match: spaNuc is at least npPvalues plus npClassDiff, so SPA
							// becomes the only type bit among SRP, APDP and SPA.
							sector.setProrationType(sector.getProrationType() | ProrateAudit.PRT_SPA);
							// [46]
							sector.setProratedClassDiff(0.0);
						}else {
							// not matched
							sector.setProrationType(sector.getProrationType() & ~ProrateAudit.PRT_SPA);
							// No match: the sector falls back to APDP and gets its class
							// difference back from npClassDiff, which prorateClassDiff set.
							sector.setProrationType(sector.getProrationType() | ProrateAudit.PRT_APDP);
							// [49]
							sector.setProratedClassDiff(sector.getNpClassDiff());
						}
					}else {
						// [52]
						if (sector.getSpaNuc()>=sector.getNpPvalues()+sector.getNpClassDiff()) {
							// [53] economy match
							sector.setProrationType(sector.getProrationType() & ~ProrateAudit.PRT_APDP);
							sector.setProrationType(sector.getProrationType() & ~ProrateAudit.PRT_SRP);
							sector.setProrationType(sector.getProrationType() | ProrateAudit.PRT_SPA);
							sector.setProratedClassDiff(0.0);
						}
						else {
							// [56]
							sector.setProrationType(sector.getProrationType() & ~ProrateAudit.PRT_SPA);
							sector.setProrationType(sector.getProrationType() | ProrateAudit.PRT_SRP);
							sector.setProratedClassDiff(sector.getNpClassDiff());
						}
					}
				}else {
					// HIGHSPA without an SPA bit has nothing to compare, so only the flag is
					// cleared.
					sector.setProrationType(sector.getProrationType() & ~ProrateAudit.PRT_HIGHSPA);
				}
			}else if ((sector.getProrationType() & ProrateAudit.PRT_LOWSPA) != 0) {
				//[59]
				if ( (sector.getProrationType() & ProrateAudit.PRT_SPA) != 0 ) {
					sector.setSpaNuc(sector.getSpaNuc()+sector.getProratedClassDiff());
					// Mirrors the HIGHSPA block with the comparison reversed: here an SPA amount
					// at or below the threshold is the match.
					if ((sector.getProrationType() & ProrateAudit.PRT_PRVS) != 0) {
						// [61]
						// 計算値と比較してエコノミーマッチチェック
						if (sector.getSpaNuc()<=sector.getNpPvalues()+sector.getNpClassDiff()) {
							// economy match
							sector.setProrationType(sector.getProrationType() & ~ProrateAudit.PRT_APDP);
							sector.setProrationType(sector.getProrationType() & ~ProrateAudit.PRT_SRP);
							sector.setProrationType(sector.getProrationType() | ProrateAudit.PRT_SPA);
							// [64]
							sector.setProratedClassDiff(0.0);
						}else {
							// not matched
							sector.setProrationType(sector.getProrationType() & ~ProrateAudit.PRT_SPA);
							sector.setProrationType(sector.getProrationType() | ProrateAudit.PRT_APDP);
							// [67]
							sector.setProratedClassDiff(sector.getNpClassDiff());
						}
					}else {
						// [70]
						// [71]
						if (sector.getSpaNuc()<=sector.getNpPvalues()+sector.getNpClassDiff()) {
							// economy match
							sector.setProrationType(sector.getProrationType() & ~ProrateAudit.PRT_APDP);
							sector.setProrationType(sector.getProrationType() & ~ProrateAudit.PRT_SRP);
							sector.setProrationType(sector.getProrationType() | ProrateAudit.PRT_SPA);
							// [74]
							sector.setProratedClassDiff(0.0);
						}
						else {
							// economyでない時
							sector.setProrationType(sector.getProrationType() & ~ProrateAudit.PRT_SPA);
							sector.setProrationType(sector.getProrationType() | ProrateAudit.PRT_SRP);
							// [77]
							sector.setProratedClassDiff(sector.getNpClassDiff());
						}
					}
				}else {
					// LOWSPA without an SPA bit only loses the flag.
					sector.setProrationType(sector.getProrationType() & ~ProrateAudit.PRT_LOWSPA);
				}
			}else if ((sector.getProrationType() & ProrateAudit.PRT_HIGHSPAFIX) != 0) {
				// [79]
				// [80]
				sector.setSpaNuc(sector.getSpaNuc()+sector.getProratedClassDiff());
				// [81]
				sector.setProratedClassDiff(0.0);

				// Under 0x40000000, fixValue is a floor for spaNuc. Under 0x80000000 (below) it
				// is a ceiling.
				if (sector.getSpaNuc() < sector.getFixValue()) {
					// [83]
					sector.setSpaNuc(sector.getFixValue());
				}
			}else if ((sector.getProrationType() & ProrateAudit.PRT_LOWSPAFIX) != 0) {
				// [84]
				sector.setSpaNuc(sector.getSpaNuc()+sector.getProratedClassDiff());
				// The class difference is folded into spaNuc before the cap, so the cap applies to
				// the total.
				sector.setProratedClassDiff(0.0);
				if (sector.getSpaNuc() > sector.getFixValue()) {
					sector.setSpaNuc(sector.getFixValue());
				}
			}
			
			// [91]
			// 最終勘案値に決める(srp or apdp or spa )
			if ((sector.getProrationType() & ProrateAudit.PRT_SPA) != 0) {
				// If more than one of SPA, APDP and SRP is still set, the later assignments
				// overwrite this one, so SRP wins over APDP and APDP over SPA.
				sector.setSpaNuc(sector.getSpaNuc()+sector.getProratedClassDiff());
				sector.setProratedClassDiff(0.0);
				// proratedClassDiff is zero here, so the value is spaNuc plus the prorated secure
				// charge.
				sector.setProrateValue(sector.getSpaNuc()+sector.getProratedClassDiff()+sector.getProratedSecureCharge());
			}

			if ((sector.getProrationType() & ProrateAudit.PRT_APDP) != 0) {
				sector.setProrateValue(sector.getApdpNuc()+sector.getProratedClassDiff()+sector.getProratedSecureCharge());
			}

			if ((sector.getProrationType() & ProrateAudit.PRT_SRP) != 0) {
				sector.setProrateValue(sector.getSrpNuc()+sector.getProratedClassDiff()+sector.getProratedSecureCharge());
			}

			// The trace runs for every sector after its final value is set.
			this.getAuditImpl().trace.traceValue(fcomp,i);

		}	// fcompのsector分loop
		return true;
	}
	
	// Fixed Fareチェック
	boolean checkFixedFare(ProrateFareComponent fcomp,double valueRest,double totalProrateFactor) {
		// Compares the value per unit of prorate factor, as a percentage, against the audit's
		// fixed fare scaled by the component's fixed-fare discount, and records the results on
		// sector 0.
		double fareDiff;
		
		ProrateSector sector = fcomp.getSectors()[0];
		// [1]
		if (totalProrateFactor == 0){
			// With no SRP factor to divide by, any non-negative remainder passes with a check
			// value of 0, and a negative one fails with -1.
			if (valueRest >= 0) {
				// OK
				sector.setFixedFareCheck(0); // arbitrary factor
				this.getAuditImpl().trace.traceFixedFareCheck(true,fcomp);
				return true;
			}
			else {
				// NG
				sector.setFixedFareCheck(-1);	// illegal factor
				this.getAuditImpl().trace.traceFixedFareCheck(false,fcomp);
				return false;
			}
		}

		// rate per prorate factor total
		fareDiff = valueRest;
		// For example, valueRest 400 over factor 2000 gives 0.2, stored as 20; it passes if the
		// fixed fare times the discount is at most 20.
		fareDiff /= totalProrateFactor;

		// percentize
		sector.setFixedFareCheck(fareDiff*100);

		// to see whether it matches fixed fare or not
		sector.setFixedFareDiscount(fcomp.getFixedFareDiscount());

		if (sector.getFixedFareCheck() >= fcomp.getAudit().getFixedFare()*fcomp.getFixedFareDiscount()){
			this.getAuditImpl().trace.traceFixedFareCheck(true,fcomp);
			return true;
		}else {
			this.getAuditImpl().trace.traceFixedFareCheck(false,fcomp);
			return false;
		}

	}
	
	// Class Ampの使われるrule(rbs)のための処理
	boolean prorateClassDiff(ProrateFareComponent fcomp) {
		
		// Two passes. First, each class-difference group (classDiffIndex 1, 2, …) has its summed
		// class difference converted and shared by factor among its own sectors. Second, discount
		// handling moves class difference from SPA sectors into a pool that goes to non-SPA
		// sectors of the audit's carrier.
		double totalProrateFactor = 0.0;
		double totalClassDiff = 0.0;
		boolean hasMore=false;
		
		// class&region(idx) の1から順にProrateするルーチン
		for(int idx=1;true;idx++) {
			totalProrateFactor = 0.0;
			totalClassDiff = 0.0;
			hasMore=false;

			// The loop stops once no sector has an index at or above idx; sectors with index 0 or
			// below never join a group.
			for(int i=0;i<fcomp.getSectors().length;i++) {
				ProrateSector sector = fcomp.getSectors()[i];
				if (sector.getClassDiffIndex() == idx) {
					hasMore = true;
					totalProrateFactor += sector.getProrateFactor();
					totalClassDiff += sector.getClassDiffPlus();
				}else if (sector.getClassDiffIndex() > idx) {
					hasMore = true;
				}
			}
			if (!hasMore)
				break;
			// A group with no factor or no class difference is skipped, and the loop moves on to
			// the next idx.
			if (totalProrateFactor == 0 || totalClassDiff == 0)
				continue;

			// Converts the group total with the audit's amount ratio and ROE rate, divided by the
			// day-5 rate, the same conversion prorateSecureCharge and prorateRest use.
			double valueRest = totalClassDiff * fcomp.getAudit().getAmountRatio()*fcomp.getAudit().getRoeRate()/fcomp.getAudit().getDay5Rate();

			// prorate factor 比率で配賦
			for(int i=0;i<fcomp.getSectors().length;i++) {
				ProrateSector sector = fcomp.getSectors()[i];
				if (sector.getClassDiffIndex() == idx) {
					sector.setProratedClassDiff(valueRest * sector.getProrateFactor()/totalProrateFactor);
					sector.setNpClassDiff(sector.getProratedClassDiff());
				}
			}

		}

		// 割引があり、その割引がRuleを用いたclass計算によるものの場合は
		// 割引配賦を行う
		double totalProrateFactorAirway = 0.0;
		double totalClassDiffAirway = 0.0;
		for(int i=0;i<fcomp.getSectors().length;i++) {
			ProrateSector sector = fcomp.getSectors()[i];
			if ((sector.getProrationType() & ProrateAudit.PRT_SPA) != 0 ) {
				// SPA sectors flagged NP or FIXSRP keep only the discounted part, and the part
				// removed goes to the pool. For example, 40 at rate 0.75 keeps 30 and adds 10.
				// Other SPA sectors put everything into the pool.
				if ((sector.getProrationType() & ProrateAudit.PRT_NP) != 0 || (sector.getProrationType() & ProrateAudit.PRT_FIXSRP)!= 0) {
					// [14]
					// 割引対象のclassdiff総計を獲得
					totalClassDiffAirway += sector.getProratedClassDiff();
					// [15]
					sector.setProratedClassDiff(sector.getProratedClassDiff()*sector.getSpaDiscountRate());
					// [16]
					totalClassDiffAirway -= sector.getProratedClassDiff();
				}else {
					totalClassDiffAirway += sector.getProratedClassDiff();
					sector.setProratedClassDiff(0.0);
				}
			}else {
				// initialize
				if ((sector.getCarrier().equals(fcomp.getAudit().getAirwayId()) && sector.getOpCarrier().equals("")) ||
						sector.getOpCarrier().equals(fcomp.getAudit().getAirwayId())) {
					// A sector counts as the audit's carrier when it is marketed by that carrier
					// with no operating carrier, or operated by it.
					totalProrateFactorAirway += sector.getProrateFactor();
				}
			}
		}
		
		for(int i=0;i<fcomp.getSectors().length;i++) {
			ProrateSector sector = fcomp.getSectors()[i];

			if ((sector.getProrationType() & ProrateAudit.PRT_SPA) != 0){
				// no-op
			}else {
				// [20]
				if ((sector.getCarrier().equals(fcomp.getAudit().getAirwayId()) && sector.getOpCarrier().equals("")) ||
						sector.getOpCarrier().equals(fcomp.getAudit().getAirwayId())) {
					// The pool is shared among those carrier sectors by prorate factor, added on
					// top of any group share from the first pass.
					double value = totalClassDiffAirway * sector.getProrateFactor()/totalProrateFactorAirway;
			
					sector.setProratedClassDiff(sector.getProratedClassDiff()+value);
					sector.setNpClassDiff(sector.getProratedClassDiff());
				}
			}
		}
		
		return true;
	}

	//　secure charge等を計算(各sectorにSecureIndexの値がすでにあるので
	// それを元に、prorate factorで配賦計算をするだけ)
	boolean prorateSecureCharge(ProrateFareComponent fcomp) {
		
		// Same group loop as the class-difference pass, keyed by secureIndex: each group's secure
		// charges are converted and shared by factor among that group's sectors.
		double totalProrateFactor = 0.0;
		double totalSecureCharge = 0.0;
		boolean hasMore=false;

		// [1]
		// Secureとその他諸々の追加課徴金をProrateするルーチン
		for(int idx=1;true;idx++) {
			totalProrateFactor = 0.0;	// total of prorateFactor for [idx]
			totalSecureCharge = 0.0;	// total of secure charge for [idx]
			hasMore=false;

			for(int i=0;i<fcomp.getSectors().length;i++) {
				ProrateSector sector = fcomp.getSectors()[i];
				// [4]
				if (sector.getSecureIndex() == idx) {
					hasMore = true;
					totalProrateFactor += sector.getProrateFactor();
					totalSecureCharge += sector.getSecureCharge();
				}else if (sector.getSecureIndex() > idx) {
					hasMore = true;	// more data exists
				}
			}
			// do not have more data?
			// [10]
			if (!hasMore)
				break;

			// secure chargeがなくても prorate factorがなくても計算はせず
			// idx+1番の項を処理する
			// [11]
			if (totalProrateFactor == 0 || totalSecureCharge == 0)
				continue;

			// The conversion is applied in place, so totalSecureCharge holds the converted amount
			// from here on.
			totalSecureCharge *= fcomp.getAudit().getAmountRatio()*fcomp.getAudit().getRoeRate()/fcomp.getAudit().getDay5Rate();

			for(int i=0;i<fcomp.getSectors().length;i++) {
				ProrateSector sector = fcomp.getSectors()[i];
				if (sector.getSecureIndex() == idx) {
					sector.setProratedSecureCharge(totalSecureCharge * sector.getProrateFactor()/totalProrateFactor);
				}
			}
		}
		return true;
	}

	//
	// 端数の処理
	// 足らない分はどこかのsectorに含ませなければならない
	boolean prorateRest(ProrateFareComponent fcomp) {
		
		// Finds the gap between the component value plus converted secure charges and class
		// differences, and the sum of prorate values. That gap goes to code-share sectors by
		// factor.
		double totalProrateValue = 0;
		double totalSecurityCharge = 0;
		double totalClassDiff = 0;
		
		for(int i=0;i<fcomp.getSectors().length;i++) {
			ProrateSector sector = fcomp.getSectors()[i];
			// 自社運航のsectorがあれば端数処理はしない
			if ((sector.getCarrier().equals(fcomp.getAudit().getAirwayId()) && sector.getOpCarrier().equals("")) ||
					sector.getOpCarrier().equals(fcomp.getAudit().getAirwayId())) {
				// A sector of the audit's own carrier ends the step early with no adjustment, even
				// if other sectors were already summed.
				return true;
			}
			totalProrateValue += sector.getProrateValue();
			totalSecurityCharge += sector.getSecureCharge();
			totalClassDiff += sector.getClassDiffPlus();
		}

		totalSecurityCharge *= fcomp.getAudit().getAmountRatio()*fcomp.getAudit().getRoeRate()/fcomp.getAudit().getDay5Rate();
		totalClassDiff *= fcomp.getAudit().getAmountRatio()*fcomp.getAudit().getRoeRate()/fcomp.getAudit().getDay5Rate();
		
		// check prorate value of fare
		double valueRest = fcomp.getValue()+totalSecurityCharge+totalClassDiff-totalProrateValue;

		// 値残りなし?
		if (valueRest == 0)
			return true;

		// renew content if codeshare sector
		
		boolean isCodeShare=false;
		double totalProrateFactor=0;
		String sspa="";
		
		// codeShareSpaが得られる区間がCodeShare区間
		for(int i=0;i<fcomp.getSectors().length;i++) {
			ProrateSector sector = fcomp.getSectors()[i];
			// A non-empty result marks a code-share sector. An empty result with a database result
			// above 1 is a system error that stops the step.
			sspa = this.getAuditImpl().database.codeShareSpa(sector.getCarrier(),sector.getFlightNo(),sector.getFlightDate());
			if (sspa.equals("") && this.getAuditImpl().database.getResult() > 1) {
				// system error
				this.getAuditImpl().DBError(sector,"codeShareSpa",sector.getCarrier(),sector.getFlightNo());
				return false;
			}

			// CodeShare区間なので
			// [8]
			if (!sspa.equals("")) {
				isCodeShare = true;
				totalProrateFactor += sector.getProrateFactor();
			}
		}

		// no code share sector
		if (!isCodeShare)
			return true;
		
		for(int i=0;i<fcomp.getSectors().length;i++) {
			ProrateSector sector = fcomp.getSectors()[i];
			// The first loop keeps no lookup results, so each sector is queried again here.
			sspa = this.getAuditImpl().database.codeShareSpa(sector.getCarrier(),sector.getFlightNo(),sector.getFlightDate());
			if (sspa.equals("") && this.getAuditImpl().database.getResult() > 1) {
				// system error
				this.getAuditImpl().DBError(sector,"codeShareSpa",sector.getCarrier(),sector.getFlightNo());
				return false;
			}
			// プロレート
			// [1]
			if (!sspa.equals("")) {
				// For example, valueRest 3 with code-share factors 100 and 200 adds 1 and 2.
				sector.setProrateValue(sector.getProrateValue()+valueRest*sector.getProrateFactor()/totalProrateFactor); 

				this.getAuditImpl().trace.traceRest(fcomp,valueRest,totalProrateFactor,i);
			}
		}
		
		return true;
	}

	/**
	 * @return auditImpl
	 */
	public ProrateAuditImpl getAuditImpl() {
		return auditImpl;
	}

	/**
	 * @param auditImpl セットする auditImpl
	 */
	public void setAuditImpl(ProrateAuditImpl auditImpl) {
		// prorate calls this first, so every step of one run uses the same audit instance.
		this.auditImpl = auditImpl;
	}

}
