/*
 * Splits one fare component's value over its sectors and fills each sector's prorate value.
 * prorate runs the steps in a fixed order: reset sectors, spread the value by prorate factor,
 * apply per-sector rules, pool class differences and secure charges, pick each sector's final
 * amount from its proration-type bits, then spread any leftover over code-share sectors. Each
 * checked step that returns false makes prorate return false at once. The helpers reach the
 * database, trace and error reporting through auditImpl, which prorate sets first.
 */
package jp.quadevex.gnp.prorate;

import jp.quadevex.gnp.prorate.export.ProrateAudit;
import jp.quadevex.gnp.prorate.export.ProrateFareComponent;
import jp.quadevex.gnp.prorate.export.ProrateSector;
import jp.quadevex.gnp.rulebase.ProrateRulebase;

public class ProrateFareComponentImpl 
{
	/**
	 * Null until prorate sets it; calling a step method directly beforehand throws
	 * NullPointerException on getAuditImpl().
	 */
	ProrateAuditImpl auditImpl = null;

	ProrateFareComponentImpl()
	{
	}


	// -------------------------------------
	//  運賃コンポーネントのプロレート
	//
	public boolean prorate( ProrateAuditImpl auditImpl, ProrateAudit audit, ProrateFareComponent fcomp, ProrateRulebase rulebase ) throws Exception
	{
		// Has to come first, because every later step reaches the database or trace through
		// getAuditImpl.
		setAuditImpl( auditImpl );
		if ( !initSectors( fcomp ) )
		{
			return false;
		}

		if ( !prorateSRP( fcomp ) )
		{
			return false;
		}

		// The component's fixed-fare discount is reset to 1.0 before the per-sector rule pass; the
		// pass's return value is not checked.
		if ( !fcomp.getAudit().isNotRuleApply() )
		{
			fcomp.setFixedFareDiscount( 1.0 );
			for( int i = 0; i < fcomp.getSectors().length; i++ )
			{
				ProrateSectorImpl sectorImpl = new ProrateSectorImpl();
					sectorImpl.prorate( getAuditImpl(), fcomp.getSectors()[i], fcomp.getAudit(), fcomp, i );
			}
		}

		// Class difference and secure charge must be pooled before prorateNuc, which adds
		// getProratedClassDiff and getProratedSecureCharge into each prorate value; prorateRest
		// runs last because it compares the sum of those values with the total.
		if ( !prorateClassDiff( fcomp ) )
		{
			return false;
		}

		if ( !prorateSecureCharge( fcomp ) )
		{
			return false;
		}

		if ( !prorateNuc( fcomp ) )
		{
			return false;
		}

		if ( !prorateRest( fcomp ) )
		{
			return false;
		}
		return true;
	}


	// -------------------------------------
	//　精算セクター初期化
	//
	boolean initSectors( ProrateFareComponent fcomp ) 
	{
		// Zeroes every prorate value and copies the secure charge into the saved field; always
		// returns true.
		for ( int i = 0; i < fcomp.getSectors().length; i++)
		{
			ProrateSector sector = fcomp.getSectors()[i];
			sector.setProrateValue( 0.0 );
			sector.setSecureChargeSaved( sector.getSecureCharge() );
		}
		return true;
	}


	// -------------------------------------
	//  支払済み価値をプロレートファクターでアベレージ
	//
	boolean prorateSRP( ProrateFareComponent fcomp )
	{
		double totalProrateFactor = 0.0;
		boolean isError = false;
		for( int i = 0; i < fcomp.getSectors().length; i++ )
		{
			ProrateSector sector = fcomp.getSectors()[i];
			// A factor of zero or less is looked up by departure, destination and issue date; a
			// negative lookup is a failure.
			if ( sector.getProrateFactor() <= 0.0 )
			{
				sector.setProrateFactor( getAuditImpl().database.getProrateFactor( sector.getDepCode(), sector.getDestCode(), fcomp.getAudit().getIssueDate() ) );
				if ( sector.getProrateFactor() < 0.0 )
				{
					// A database result above 1 aborts at once; otherwise error 66 is recorded and
					// the loop continues, so every sector is checked before returning false.
					if ( getAuditImpl().database.getResult() > 1 )
					{
						getAuditImpl().DBError( sector, "getProrateFactor", sector.getDepCode(), sector.getDestCode() );
						return false; // system error!!!
					}
					else
					{
						isError = true;
						getAuditImpl().error( sector, 66 );
					}
				}
			}
			totalProrateFactor += sector.getProrateFactor();
		}
		if ( isError )
		{
			return false;
		}

		// Each sector gets value × factor / total; e.g. value 1000 with factors 300 and 700 gives
		// 300 and 700.
		for( int i = 0; i < fcomp.getSectors().length; i++ )
		{
			ProrateSector sector = fcomp.getSectors()[i];
			sector.setSrpNuc( fcomp.getValue() * sector.getProrateFactor() / totalProrateFactor );
		}
		return true;
	}


	// -------------------------------------
	//  NUC値アベレージ
	//
	boolean prorateNuc( ProrateFareComponent fcomp )
	{
		double totalProrateFactor = 0.0;
		double srpProrateFactor = 0.0;
		double valueCheck = 0.0;

		for( int i = 0; i < fcomp.getSectors().length; i++ )
		{
			ProrateSector sector = fcomp.getSectors()[i];

			// && binds tighter than ||, so this reads (0x1000000 and 0x100) or 0x2000000; such
			// sectors keep their ApdpNuc out of the shared value, and all others add their factor
			// to srpProrateFactor.
			if ( ( sector.getProrationType() & 0x1000000 ) != 0 && ( sector.getProrationType() & 0x100 ) != 0||
					( sector.getProrationType() & 0x2000000 ) != 0 )
			{
				valueCheck += sector.getApdpNuc();
			}
			else
			{
				srpProrateFactor += sector.getProrateFactor();
			}
			totalProrateFactor += sector.getProrateFactor();
		}

		// checkFixedFare stores its outcome on sector 0 only; both branches copy it to every
		// sector.
		if ( checkFixedFare( fcomp, fcomp.getValue() - valueCheck, srpProrateFactor ) )
		{
			// Example: value 1000, valueCheck 200, remaining factors 300 and 500; the factor-300
			// sector gets 800 × 300 / 800 = 300.
			double valueRest = fcomp.getValue() - valueCheck;
			for( int i = 0; i < fcomp.getSectors().length; i++ )
			{
				ProrateSector sector = fcomp.getSectors()[i];
				sector.setFixedFareCheck( fcomp.getSectors()[0].getFixedFareCheck() );
				sector.setFixedFareDiscount( fcomp.getSectors()[0].getFixedFareDiscount() );

				if ( ( sector.getProrationType() & 0x100 ) == 0 && ( sector.getProrationType() & 0x2000000 ) == 0 )
				{
					// With 0x40000, SpaNuc comes from the prorateSRP share before setSrpNuc
					// overwrites it; with 0x80000 it comes after, from the new share. The class
					// difference is folded into SpaNuc and zeroed so it is not added twice.
					if ( ( sector.getProrationType() & 0x1000000 ) != 0 && ( sector.getProrationType() & 0x40000 ) != 0 )
					{
						sector.setSpaNuc( sector.getSpaDiscountRate() * sector.getSrpNuc() + sector.getProratedClassDiff() );
						sector.setProratedClassDiff( 0.0 );
					}

					sector.setSrpNuc( valueRest * sector.getProrateFactor() / srpProrateFactor );
					sector.setNpPvalues( sector.getSrpNuc() );


					if ( ( sector.getProrationType() & 0x1000000 ) != 0 )
					{
						if ( ( sector.getProrationType() & 0x80000 ) != 0 )
						{
							sector.setSpaNuc( sector.getSpaDiscountRate() * sector.getSrpNuc() + sector.getProratedClassDiff() );
							sector.setProratedClassDiff( 0.0 );
						}
					}
					else
					{
						// Sectors without 0x1000000 get bit 1, which makes the final loop take
						// SrpNuc as the prorate value.
						sector.setProrationType( sector.getProrationType() | 1 );
					}
				}

				else
				{
					// Sectors with 0x100 or 0x2000000 keep their prorateSRP share; ApdpNuc is
					// derived with the APDP discount rate, except that with both 0x80000 and
					// 0x1000000 an existing nonzero ApdpNuc is kept.
					if ( ( sector.getProrationType() & 0x80000 ) != 0 )
					{
						if ( ( sector.getProrationType() & 0x1000000 ) != 0 )
						{
							if ( sector.getApdpNuc() == 0.0 )
							{
								sector.setApdpNuc( sector.getApdpDiscountRate() * sector.getSrpNuc() );
							}
							sector.setSpaBaseAmtType( sector.getApdpBaseAmtType() );
							sector.setSpaBaseAmt( sector.getApdpDiscountRate() * sector.getApdpBaseAmt() );
							sector.setSpaNuc( sector.getSpaDiscountRate() * sector.getApdpNuc() + sector.getProratedClassDiff() );
							sector.setProratedClassDiff( 0.0 );
						}
						else
						{
							sector.setApdpNuc( sector.getApdpDiscountRate() * sector.getSrpNuc() );
						}
					}
					else if ( ( sector.getProrationType() & 0x40000 ) != 0 )
					{
						if ( ( sector.getProrationType() & 0x1000000 ) != 0 )
						{
							sector.setSpaNuc( sector.getSpaDiscountRate() * sector.getSrpNuc() + sector.getProratedClassDiff() );
							sector.setProratedClassDiff( 0.0 );
						}
						else
						{
							sector.setApdpNuc( sector.getApdpDiscountRate() * sector.getSrpNuc() );
						}
					}
					sector.setNpPvalues( sector.getApdpNuc() );
				}
			}

		}

		else
		{
			// On a failed check nothing is redistributed: 0x100 is cleared everywhere, and sectors
			// without 0x1000000 move from 0x2000000 to bit 1, so they fall back to the prorateSRP
			// share.
			for( int i = 0; i < fcomp.getSectors().length; i++ )
			{
				ProrateSector sector = fcomp.getSectors()[i];
				sector.setFixedFareCheck( fcomp.getSectors()[0].getFixedFareCheck() );
				sector.setFixedFareDiscount( fcomp.getSectors()[0].getFixedFareDiscount() );

				sector.setProrationType( sector.getProrationType() & ~0x100 );

				if ( ( sector.getProrationType() & 0x1000000 ) != 0 )
				{
					if ( ( sector.getProrationType() & 0x40000 ) != 0 || ( sector.getProrationType() & 0x80000 ) != 0 )
					{
						sector.setSpaNuc( sector.getSpaDiscountRate() * sector.getSrpNuc() + sector.getProratedClassDiff() );
						sector.setProratedClassDiff( 0.0 );
					}
				}
				else
				{
					// 0xfdffffff clears only bit 0x2000000; likewise 0xfeffffff clears 0x1000000,
					// 0xefffffff clears 0x10000000 and 0xdfffffff clears 0x20000000.
					sector.setProrationType( sector.getProrationType() & 0xfdffffff );
					sector.setProrationType( sector.getProrationType() | 1 );
				}
				sector.setNpPvalues( sector.getSrpNuc() );
			}
		}


		// Settles each sector's final bits and amount; prorateValue is written only when bit
		// 0x1000000, 0x2000000 or 1 is set.
		for( int i = 0; i < fcomp.getSectors().length; i++ )
		{
			ProrateSector sector = fcomp.getSectors()[i];

			// With 0x1000000 the SPA amount is kept when SpaNuc is at least NpPvalues +
			// NpClassDiff; otherwise the sector switches to 0x2000000 if 0x100 is set, else to bit
			// 1, and gets NpClassDiff back. Example: SpaNuc 120 against 100 + 10 keeps SPA.
			// Without 0x1000000 only the comparison bit is cleared.
			if ( ( sector.getProrationType() & 0x10000000 ) != 0 )
			{
				if ( ( sector.getProrationType() & 0x1000000 ) != 0 )
				{
					sector.setSpaNuc( sector.getSpaNuc() + sector.getProratedClassDiff() );
					if ( ( sector.getProrationType() & 0x100 ) != 0 )
					{
						if ( sector.getSpaNuc() >= sector.getNpPvalues() + sector.getNpClassDiff() )
						{
							sector.setProrationType( sector.getProrationType() & 0xfdffffff );
							sector.setProrationType( sector.getProrationType() & ~1 );
							sector.setProrationType( sector.getProrationType() | 0x1000000 );
							sector.setProratedClassDiff( 0.0 );
						}
						else
						{
							sector.setProrationType( sector.getProrationType() & 0xfeffffff );
							sector.setProrationType( sector.getProrationType() | 0x2000000 );
							sector.setProratedClassDiff( sector.getNpClassDiff() );
						}
					}
					else
					{
						if ( sector.getSpaNuc() >= sector.getNpPvalues() + sector.getNpClassDiff() )
						{
							sector.setProrationType( sector.getProrationType() & 0xfdffffff );
							sector.setProrationType( sector.getProrationType() & ~1 );
							sector.setProrationType( sector.getProrationType() | 0x1000000 );
							sector.setProratedClassDiff( 0.0 );
						}
						else
						{
							sector.setProrationType( sector.getProrationType() & 0xfeffffff );
							sector.setProrationType( sector.getProrationType() | 1 );
							sector.setProratedClassDiff( sector.getNpClassDiff() );
						}
					}
				}
				else
				{
					sector.setProrationType( sector.getProrationType() & 0xefffffff );
				}
			}
			else if ( ( sector.getProrationType() & 0x20000000 ) != 0 )
			{
				// Mirror of the case above: here the SPA amount is kept only when SpaNuc is at
				// most NpPvalues + NpClassDiff.
				if ( ( sector.getProrationType() & 0x1000000 ) != 0 )
				{
					sector.setSpaNuc( sector.getSpaNuc() + sector.getProratedClassDiff() );
					if ( ( sector.getProrationType() & 0x100 ) != 0 )
					{
						if ( sector.getSpaNuc() <= sector.getNpPvalues() + sector.getNpClassDiff() )
						{
							sector.setProrationType( sector.getProrationType() & 0xfdffffff );
							sector.setProrationType( sector.getProrationType() & ~1 );
							sector.setProrationType( sector.getProrationType() | 0x1000000 );
							sector.setProratedClassDiff( 0.0 );
						}
						else
						{
							sector.setProrationType( sector.getProrationType() & 0xfeffffff );
							sector.setProrationType( sector.getProrationType() | 0x2000000 );
							sector.setProratedClassDiff( sector.getNpClassDiff() );
						}
					}
					else
					{
						if ( sector.getSpaNuc() <= sector.getNpPvalues() + sector.getNpClassDiff() )
						{
							sector.setProrationType( sector.getProrationType() & 0xfdffffff );
							sector.setProrationType( sector.getProrationType() & ~1 );
							sector.setProrationType( sector.getProrationType() | 0x1000000 );
							sector.setProratedClassDiff( 0.0 );
						}
						else
						{
							sector.setProrationType( sector.getProrationType() & 0xfeffffff );
							sector.setProrationType( sector.getProrationType() | 1 );
							sector.setProratedClassDiff( sector.getNpClassDiff() );
						}
					}
				}
				else
				{
					sector.setProrationType( sector.getProrationType() & 0xdfffffff );
				}
			}
			else if ( ( sector.getProrationType() & 0x40000000 ) != 0 )
			{
				// SpaNuc is raised to at least FixValue; e.g. SpaNuc 40 with FixValue 50 becomes
				// 50.
				sector.setSpaNuc( sector.getSpaNuc() + sector.getProratedClassDiff() );
				sector.setProratedClassDiff( 0.0 );
				if ( sector.getSpaNuc() < sector.getFixValue() )
				{
					sector.setSpaNuc( sector.getFixValue() );
				}
			}
			else if ( ( sector.getProrationType() & 0x80000000 ) != 0 )
			{
				// SpaNuc is capped at FixValue.
				sector.setSpaNuc( sector.getSpaNuc() + sector.getProratedClassDiff() );
				sector.setProratedClassDiff( 0.0 );
				if ( sector.getSpaNuc() > sector.getFixValue() )
				{
					sector.setSpaNuc( sector.getFixValue() );
				}
			}

			// The three tests run in this order, so when several bits are set, bit 1 overrides
			// 0x2000000, which overrides 0x1000000. The class difference is zeroed first here, so
			// this value is SpaNuc plus the secure charge.
			if ( ( sector.getProrationType() & 0x1000000 ) != 0 )
			{
				sector.setSpaNuc( sector.getSpaNuc() + sector.getProratedClassDiff() );
				sector.setProratedClassDiff( 0.0 );
				sector.setProrateValue( sector.getSpaNuc() + sector.getProratedClassDiff() + sector.getProratedSecureCharge() );
			}

			if ( ( sector.getProrationType() & 0x2000000 ) != 0 )
			{
				sector.setProrateValue( sector.getApdpNuc() + sector.getProratedClassDiff() + sector.getProratedSecureCharge() );
			}

			if ( ( sector.getProrationType() & 1 ) != 0 )
			{
				sector.setProrateValue( sector.getSrpNuc() + sector.getProratedClassDiff() + sector.getProratedSecureCharge() );
			}

			getAuditImpl().trace.traceValue(fcomp, i);
		}
		return true;

	}

	
	// -------------------------------------
	//　固定運賃チェック
	//
	boolean checkFixedFare( ProrateFareComponent fcomp, double valueRest, double remainProrateFactor )
	{
		// Stores FixedFareCheck on sector 0 only. With no remaining factor it passes iff the
		// remaining value is not negative, storing 0 or -1.
		ProrateSector sector = fcomp.getSectors()[0];

		if ( remainProrateFactor == 0.0 )
		{
			if ( valueRest >= 0.0 )
			{
				sector.setFixedFareCheck( 0.0 );
				getAuditImpl().trace.traceFixedFareCheck( true, fcomp );
				return true;
			}
			else
			{
				sector.setFixedFareCheck( -1.0 );
				getAuditImpl().trace.traceFixedFareCheck( false, fcomp );
				return false;
			}
		}
		else
		{
			// Example: remaining value 800 over factor 1000 gives 80; with fixed fare 70 and
			// discount 1.0, 80 ≥ 70 passes.
			sector.setFixedFareCheck( valueRest / remainProrateFactor * 100.0 );
			sector.setFixedFareDiscount( fcomp.getFixedFareDiscount() );
			if ( sector.getFixedFareCheck() >= fcomp.getAudit().getFixedFare() * fcomp.getFixedFareDiscount() )
			{
				getAuditImpl().trace.traceFixedFareCheck( true, fcomp );
				return true;
			}	
			getAuditImpl().trace.traceFixedFareCheck( false, fcomp );
			return false;
		}
	}
	

	// -------------------------------------
	//  クラス差額アベレージ
	//
	boolean prorateClassDiff( ProrateFareComponent fcomp )
	{
		// Groups sectors by class-difference index from 1 upward while any sector still has an
		// index at or above the current one, so gaps are skipped and indexes below 1 are never
		// pooled.
		for ( int diffIdx = 1; ; diffIdx++ )
		{
			double totalProrateFactor = 0.0;
			double classDiff = 0.0;
			boolean remain = false;

			for ( int i = 0; i < fcomp.getSectors().length; i++ )
			{
				ProrateSector sector = fcomp.getSectors()[i];

				if ( sector.getClassDiffIndex() == diffIdx )
				{
					remain = true;
					totalProrateFactor += sector.getProrateFactor();
					classDiff += sector.getClassDiffPlus();
				}
				else if ( sector.getClassDiffIndex() > diffIdx )
				{
					remain = true;
				}
			}
			if ( !remain )
			{
				break;
			}

			// A group with zero factor or zero difference is skipped, leaving its sectors' values
			// as they were.
			if ( totalProrateFactor == 0.0 || classDiff == 0.0 )
			{
				continue;
			}

			// The group total is converted by amount ratio × ROE rate ÷ day-5 rate, then split by
			// factor; e.g. 100 over factors 300 and 700 gives 30 and 70.
			classDiff = classDiff * fcomp.getAudit().getAmountRatio() * fcomp.getAudit().getRoeRate() / fcomp.getAudit().getDay5Rate();

			for ( int i = 0; i < fcomp.getSectors().length; i++ )
			{
				ProrateSector sector = fcomp.getSectors()[i];

				if ( sector.getClassDiffIndex() == diffIdx )
				{
					sector.setProratedClassDiff( classDiff * sector.getProrateFactor() / totalProrateFactor );
					sector.setNpClassDiff( sector.getProratedClassDiff() );			
				}
			}
		}

		double totalProrateFactor = 0.0;
		double classDiff = 0.0;

		// Sectors with 0x1000000 give up their class difference: all of it without 0x40000 or
		// 0x80000, otherwise all but SpaDiscountRate × diff (diff 50 at rate 0.8 keeps 40 and
		// pools 10).
		for ( int i = 0; i < fcomp.getSectors().length; i++ )
		{
			ProrateSector sector = fcomp.getSectors()[i];
			if ( ( sector.getProrationType() & 0x1000000 ) != 0 )
			{
				if ( ( sector.getProrationType() & 0x80000 ) == 0 && ( sector.getProrationType() & 0x40000 ) == 0 )
				{
					classDiff += sector.getProratedClassDiff();
					sector.setProratedClassDiff( 0.0 );
				}
				else
				{
					classDiff += sector.getProratedClassDiff();
					sector.setProratedClassDiff( sector.getProratedClassDiff() * sector.getSpaDiscountRate() );
					classDiff -= sector.getProratedClassDiff();
				}
			}
			else
			{
				// Counts only the audit airline's sectors without 0x1000000: the carrier matches
				// and the operating carrier is empty, or the operating carrier matches.
				if ( ( sector.getCarrier().equals( fcomp.getAudit().getAirwayId() ) && sector.getOpCarrier().equals("") ) ||
								sector.getOpCarrier().equals( fcomp.getAudit().getAirwayId() ) )
				{
					totalProrateFactor += sector.getProrateFactor();
				}
			}		
		}

 		// The pooled difference is added, by factor, to the same sectors counted above, and
 		// NpClassDiff follows it.
 		for ( int i = 0; i < fcomp.getSectors().length; i++ )
		{
			ProrateSector sector = fcomp.getSectors()[i];
			if ( ( sector.getProrationType() & 0x1000000 ) == 0 )
			{
				if ( ( sector.getCarrier().equals( fcomp.getAudit().getAirwayId() ) && sector.getOpCarrier().equals("") ) ||
								sector.getOpCarrier().equals( fcomp.getAudit().getAirwayId() ) )
				{
					double prorateDiff = classDiff * sector.getProrateFactor() / totalProrateFactor;
					sector.setProratedClassDiff( sector.getProratedClassDiff() + prorateDiff );
					sector.setNpClassDiff( sector.getProratedClassDiff() );
				}
			}
		}

		return true;
	}

	
	// -------------------------------------
	//  セキュアチャージアベレージ
	//
	boolean prorateSecureCharge( ProrateFareComponent fcomp )
	{
		// Same index grouping and conversion as the class difference, applied to secure charges;
		// there is no second stage, and it always returns true.
		for ( int secIdx = 1; ; secIdx++ )
		{
			double totalProrateFactor = 0.0;
			double secureCharge = 0.0;
			boolean remain = false;

			for ( int i = 0; i < fcomp.getSectors().length; i++ )
			{
				ProrateSector sector = fcomp.getSectors()[i];

				if ( sector.getSecureIndex() == secIdx )
				{
					remain = true;
					totalProrateFactor += sector.getProrateFactor();
					secureCharge += sector.getSecureCharge();
				}
				else if ( sector.getSecureIndex() > secIdx )
				{
					remain = true;
				}
			}
			if ( !remain )
			{
				break;
			}

			if ( totalProrateFactor == 0.0 || secureCharge == 0.0 )
			{
				continue;
			}

			secureCharge = secureCharge * fcomp.getAudit().getAmountRatio() * fcomp.getAudit().getRoeRate() / fcomp.getAudit().getDay5Rate();

			for ( int i = 0; i < fcomp.getSectors().length; i++ )
			{
				ProrateSector sector = fcomp.getSectors()[i];

				if ( sector.getSecureIndex() == secIdx )
				{
					sector.setProratedSecureCharge( secureCharge * sector.getProrateFactor() / totalProrateFactor );
				}
			}
		}
		return true;
	}


	// -------------------------------------
	//  その他アベレージ
	//
	boolean prorateRest( ProrateFareComponent fcomp )
	{
		double totalProrateValue = 0.0;
		double totalSecurityCharge = 0.0;
		double totalClassDiff = 0.0;

		for ( int i = 0; i < fcomp.getSectors().length; i++ )
		{
			ProrateSector sector = fcomp.getSectors()[i];
			// Any sector of the audit airline, matched as in prorateClassDiff, ends the step with
			// no change.
			if ( ( sector.getCarrier().equals( fcomp.getAudit().getAirwayId() ) && sector.getOpCarrier().equals("") ) ||
						sector.getOpCarrier().equals( fcomp.getAudit().getAirwayId() ) )
			{
				return true;	// 自社セクターを含む場合には、不足額はパス
			}

			totalProrateValue += sector.getProrateValue();
			totalSecurityCharge += sector.getSecureCharge();
			totalClassDiff += sector.getClassDiffPlus();
		}

		totalSecurityCharge = totalSecurityCharge * fcomp.getAudit().getAmountRatio() * fcomp.getAudit().getRoeRate() / fcomp.getAudit().getDay5Rate();
		totalClassDiff = totalClassDiff * fcomp.getAudit().getAmountRatio() * fcomp.getAudit().getRoeRate() / fcomp.getAudit().getDay5Rate();

		// Leftover is the value plus converted secure charges and class differences minus the
		// prorate values; e.g. 1000 + 0 + 0 − 950 = 50.
		double valueRest = fcomp.getValue() + totalSecurityCharge + totalClassDiff - totalProrateValue;
		if ( valueRest != 0.0 )
		{
			boolean flag = false;
			double totalProrateFactor = 0.0;

			for ( int i = 0; i < fcomp.getSectors().length; i++ )
			{
				ProrateSector sector = fcomp.getSectors()[i];
				// An empty code-share result with a database result above 1 is a system error; a
				// nonempty one counts the sector's factor.
				String sspa = getAuditImpl().database.codeShareSpa( sector.getCarrier(), sector.getFlightNo(), sector.getFlightDate() );
				if ( sspa.equals("") && getAuditImpl().database.getResult() > 1 )
				{
					getAuditImpl().DBError( sector, "codeShareSpa", sector.getCarrier(), sector.getFlightNo() );
					return false; // system error!!!
				}
				else if ( !sspa.equals("") )
				{
					totalProrateFactor += sector.getProrateFactor();
					flag = true;
				}
			}

			if ( !flag )
			{
				return true;	// コードシェアはない:不足額をばらさない
			}

			// The lookup is repeated per sector, so both passes must get the same answers; e.g.
			// leftover 50 over factors 200 and 300 adds 20 and 30.
			for ( int i = 0; i < fcomp.getSectors().length; i++ )
			{
				ProrateSector sector = fcomp.getSectors()[i];
				String sspa = getAuditImpl().database.codeShareSpa( sector.getCarrier(), sector.getFlightNo(), sector.getFlightDate() );
				if ( sspa.equals("") && getAuditImpl().database.getResult() > 1 )
				{
					getAuditImpl().DBError( sector, "codeShareSpa", sector.getCarrier(), sector.getFlightNo() );				
					return false; // system error!!!
				}
				else if ( !sspa.equals("") )
				{
					sector.setProrateValue( sector.getProrateValue() + valueRest * sector.getProrateFactor() / totalProrateFactor );
					getAuditImpl().trace.traceRest( fcomp, valueRest, totalProrateFactor, i );
				}
			}
		}
		return true;
	}

	public ProrateAuditImpl getAuditImpl() {
		return auditImpl;
	}

	public void setAuditImpl(ProrateAuditImpl auditImpl) {
		this.auditImpl = auditImpl;
	}

}
