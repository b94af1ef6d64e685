/*
 * Spreads a ticket's fare over its flight sectors and works out each sector's prorate value,
 * commission and invoice value. prorate() stores the audit in a shared field and then runs the
 * stages in order. preProcess fills in missing ids, dates, rates and per-sector data from the
 * database. divideFareComponent builds fare components when the caller gave none, and
 * ProrateFareComponentImpl prorates each component. prorateRest and postProcess then settle
 * remainders, discount, tax and commission. A failing stage records an error flag on the audit or
 * a sector and returns false, which stops the run; database, fcalc, trace and tax must be set
 * before prorate is called.
 */
package jp.quadevex.gnp.prorate;

import java.util.List;
import java.util.Vector;

import jp.quadevex.gnp.prorate.export.ProrateAskTable;
import jp.quadevex.gnp.prorate.export.ProrateAudit;
import jp.quadevex.gnp.prorate.export.ProrateFareComponent;
import jp.quadevex.gnp.prorate.export.ProrateSector;
import jp.quadevex.gnp.rulebase.ProrateRulebase;

public class ProrateAuditImpl {
	/**
	 * Set by prorate() or setAudit() and read by every helper below, so no helper may run before
	 * one of these has set it.
	 */
	ProrateAudit audit;
	public ProrateRulebase rulebase;
	public ProrateDatabase database;
	/**
	 * Used only by divideFareComponent, to analyze the fare calculation string when no sector
	 * carries a component amount.
	 */
	public ProrateFcalc fcalc;
	/**
	 * Receives the intermediate values of component building, rest proration, discount and
	 * commission.
	 */
	public ProrateTrace trace;
	public ProrateTax tax;
	
	public ProrateAuditImpl() {
	}

	public ProrateAuditImpl(ProrateRulebase rulebase_in) {
		rulebase = rulebase_in;
	}

	/**
	 * Returns false as soon as any stage fails, with the error left on the audit or on a sector.
	 * Returns true once every stage has passed.
	 */
	public boolean prorate(ProrateAudit audit) throws Exception {
		this.audit = audit;

		if ( !preProcess() )
			return false;

		// An own audit with a zero ticket fare skips component building entirely, and every sector
		// is zeroed.
		if ( audit.isOwnAudit() && audit.getTicketFare() == 0.0 ) {
			return prorateZero();
		}

		// Components supplied by the caller are used as they are. Otherwise they are derived from
		// the sector amounts.
		if ( (audit.getComponents() == null ||
			  audit.getComponents().length == 0) ) {

			if ( !divideFareComponent() ) {
				return false;
			}

		}

		// This check runs after divideFareComponent, which may have rewritten TotalNuc and
		// TicketFare.
		if ( audit.getTotalNuc() == 0.0 &&
			 audit.getTicketFare() == 0.0 ) {
			return prorateZero();
		}

		// A fresh component prorator is made for each component, and this object is passed to it
		// together with the audit and the rulebase.
		for (int i = 0 ; i < audit.getComponents().length ; i++) {
			ProrateFareComponentImpl fcompImpl = new ProrateFareComponentImpl();
			ProrateFareComponent fcomp = audit.getComponents()[i];
			if ( !fcompImpl.prorate(
					this, audit, fcomp, rulebase) ) { 
				fcompImpl = null;
				return false;
			}

			fcompImpl = null;
		}

		// Must follow the component loop, because the rest is measured against the sector prorate
		// values that the loop has just set.
		if ( !prorateRest() ) {
			return false;
		}

		if ( !postProcess() ) {
			return false;
		}
		return true;
	}
	
	/**
	 * Normalizes the audit and its sectors in place. In each lookup below, database.getResult() >
	 * 1 is reported through DBError, and any other miss is reported as an ASK_* code. Most misses
	 * return false at once. Prorate-factor misses are the exception: they are gathered over all
	 * sectors, so each failing sector gets its own flag before the method returns false.
	 */
	boolean preProcess() {
		// Airway
		if ( audit.getAirwayId() == null ||
			 audit.getAirwayId().equals("") ) { 
			audit.setAirwayId(database.getAirwayId(
				audit.getAirwayNumber(), audit.getIssueDate()));

			if ( audit.getAirwayId().equals("") ) {
				if ( database.getResult() > 1 ) 
					DBError(null, "getAirwayId", 
						audit.getAirwayNumber(), audit.getIssueDate());
				else {
					error(ProrateAudit.ASK_AIRWAYID,
						  "Airway No [" + audit.getAirwayNumber() + "]");
				}
				return false;
			}
		}


		// Inward
		if ( audit.isInward() ) {
			if ( audit.getInwardId() == null ||
				 audit.getInwardId().equals("") ) { 
				// The inward id is looked up by invoice month as the caller supplied it, because
				// the invoice month is only defaulted further down.
				audit.setInwardId(database.getAirwayId(
					audit.getInwardNumber(), audit.getInvoiceMonth()));

				if ( audit.getInwardId().equals("") ) {
					if ( database.getResult() > 1 ) 
						DBError(null, "getAirwayId", 
							audit.getInwardNumber(), audit.getInvoiceMonth());
					else {
						error(ProrateAudit.ASK_AIRWAYID,
							  "Inward Airway No [" + 
							  audit.getInwardNumber() + "]");
					}
					return false;
				}
			}
		}

		// Issue Date
		if ( audit.getIssueDate().length() == 6 ) {
			audit.setIssueDate(audit.getIssueDate() + "01");
		}

		// Invoice Month
		if ( audit.getInvoiceMonth().equals("") ) {
			// The invoice month defaults to the issue date for own audits that are not inward, or
			// when the first sector has no flight date. Otherwise it takes the first sector's
			// flight date.
			if ( (audit.isOwnAudit() && !audit.isInward()) ||
				 audit.getSectors().length <= 0 ||
				 audit.getSectors()[0].getFlightDate().length() <= 0 ) {

				audit.setInvoiceMonth(audit.getIssueDate());

			} else {				
				audit.setInvoiceMonth(audit.getSectors()[0].getFlightDate());

				if ( audit.getInvoiceMonth().length() == 6 ) {
					audit.setInvoiceMonth(audit.getInvoiceMonth() + "01");
				}
			}
		}


		// FixedFareRate
		if ( !setFixedFare() ) {
			return false;
		}

		// Roe Rate
		if ( audit.getRoeRate() <= 0.0 ) {
			audit.setRoeRate(
				database.getRoeRate(audit.getCurrency(), 
									audit.getIssueDate()));

			if ( audit.getRoeRate() < 0.0 ) {
				if ( database.getResult() > 1 )
					DBError(null, "getRoeRate", 
							audit.getCurrency(), audit.getIssueDate());
				else {
					error(ProrateAudit.ASK_ROERATE,
						  audit.getCurrency() + ":" + 
						  audit.getIssueDate());
				}
				return false;
			}
		}


		// Mean Rate
		if ( audit.getDay5Rate() <= 0.0 ) {
			audit.setDay5Rate(
				database.getMeanRate(audit.getCurrency(),
									 audit.getInvoiceMonth()));

			if ( audit.getDay5Rate() <= 0.0 ) {
				audit.setDay5Rate(
					database.get5dayRate(audit.getCurrency(),
										 audit.getInvoiceMonth()));

				if ( audit.getDay5Rate() < 0.0 ) {
					if ( database.getResult() > 1 )
						DBError(null, "get5dayRate", 
								audit.getCurrency(), audit.getInvoiceMonth());
					else {
						error(ProrateAudit.ASK_5DAYRATE,
							  audit.getCurrency() + ":" + 
							  audit.getInvoiceMonth());
					}
					return false;
				}
			}
		}

		// Origin and Destination
		if ( audit.getOrigin() == null ||
			 (audit.getOrigin().equals("") && audit.getSectors().length > 0) ) {
			audit.setOrigin(audit.getSectors()[0].getDepCode());
		}

		if ( audit.getDestination() == null ||
			 (audit.getDestination().equals("") && 
			 audit.getSectors().length > 0) ) {

			audit.setDestination(audit.getSectors()[audit.getSectors().length - 1].getDestCode());
		}


	
		// Sectors
		boolean isError = false;
		for (int i = 0 ; i < audit.getSectors().length ; i++) {
			ProrateSector sector = audit.getSectors()[i];

			// Date
			if ( sector.getFlightDate().length() == 6 ) {
				sector.setFlightDate(sector.getFlightDate() + "01");
			} else if ( sector.getFlightDate().length() == 0 ) {
				sector.setFlightDate(audit.getIssueDate());
			}

			// Dep and Dest City name
			sector.setDepAirport( sector.getDepCode() );
			sector.setDepCode( database.getCityName(sector.getDepCode()) );
			if ( sector.getDepCode().equals("") ) {
				if ( database.getResult() > 1 ) {
					DBError(sector, "getCityName", sector.getDepCode());
					return false;
				}
			}

			sector.setDestAirport( sector.getDestCode() );
			sector.setDestCode( database.getCityName(sector.getDestCode()) );
			if ( sector.getDestCode().equals("") ) {
				if ( database.getResult() > 1 ) {
					DBError(sector, "getCityName", sector.getDestCode());
					return false;
				}
			}

			// Carrier
			if ( sector.getCarrier().equals("") ||
				 sector.getCarrier().equals("  ") ) {
				sector.setCarrier("YY");
			}

			// Sectors with carrier "XX" skip all remaining normalization. divideFareComponent
			// later gives them component index -1.
			if ( !sector.getCarrier().equals("XX") ) {
				// Full Original Fare Basis Set
				sector.setFareBasisFullStr(sector.getFareBasis());

				// Fare Basis 
				String f_basis = sector.getFareBasis();
				// "INTL" at offset 1, 2 or 3 is removed while the characters before it are kept,
				// and the first match wins. For example, "YINTLOW" becomes "Y" + "OW" = "YOW".
				if (f_basis.length() > 4 && 
					f_basis.substring(1,5).equals("INTL")) {
					// 先頭一文字を残して INTL を取り除く
					String f_basis_tmp = f_basis;
					f_basis = f_basis.substring(0,1);
					f_basis += f_basis_tmp.substring(5);
				} else if (f_basis.length() > 5 && 
					f_basis.substring(2,6).equals("INTL")) {
					// 先頭二文字を残して INTL を取り除く
					String f_basis_tmp = f_basis;
					f_basis = f_basis.substring(0,2);
					f_basis += f_basis_tmp.substring(6);
				} else if (f_basis.length() > 6 && 
					f_basis.substring(3,7).equals("INTL")) {
					// 先頭三文字を残して INTL を取り除く
					String f_basis_tmp = f_basis;
					f_basis = f_basis.substring(0,3);
					f_basis += f_basis_tmp.substring(7);

				} else if (f_basis.length() > 1 && 
					f_basis.charAt(0) == ' ') {
					// 先頭が ' ' = 0x20 の場合取り除く
					f_basis = f_basis.substring(1);
				}
				 

				// Eチケット「料金基準」のジェット割増を下記に対応
				//  ⇒　J.2P/Y1-Y1/Y1-Y1/HKGHNL
				int j = f_basis.lastIndexOf("/");
				if ( j > 0 ) {
					f_basis = f_basis.substring(0,j);
				}

				j = f_basis.indexOf("//");
				if ( j > 0 ) {
					f_basis = f_basis.substring(0,j);
				}

				sector.setFareBasis(f_basis);
				f_basis = null;


				// Proration Type
				if ( (sector.getProrationType() & 
						  ProrateAudit.PRT_USETS) > 0 ) {
					sector.setProrationType(sector.getProrationType() & 
											ProrateAudit.PRT_USETS);
				} else {
					sector.setProrationType(0);
				}

				// Operating Carrier
				sector.setOpCarrier("");
				if ( sector.getFlightNo() == null ||
					 sector.getFlightNo().equals("") ) {
					sector.setFlightNo("-1");
				}

				String op = database.getOpCarrier(
					sector.getCarrier(), 
					sector.getFlightNo(), 
					sector.getFlightDate());

				if ( op.equals("") ) {
					if ( database.getResult() > 1 ) {
						DBError( sector, "getOpCarrier",
								sector.getCarrier(), sector.getFlightNo() );
						return false;
					}
				} else {
					sector.setOpCarrier(op);
				}


				// Prorate Factor 
				if ( sector.getProrateFactor() <= 0.0 ) {
					sector.setProrateFactor( 
						database.getProrateFactor(
							sector.getDepCode(), 
							sector.getDestCode(), 
							audit.getIssueDate()) );

					// A miss without a database error flags this sector and lets the loop
					// continue.
					if ( sector.getProrateFactor() < 0.0 ) {
						if ( database.getResult() > 1 ) {
							DBError(sector, "getProrateFactor",
									sector.getDepCode(), sector.getDestCode());
							return false;
						} else {
							isError = true;
							error(sector, ProrateAudit.ASK_FACTOR);
						}
					}
				}
			}
		} // Sector loop

		if ( isError ) 
			return false;


		// The rule-object statics are initialized only after normalization succeeds, and again on
		// every prorate call.
		ProrateRuleObject.classInitialize(database);
		ProrateRuleObject.codeConversionInitialize();
		return true; 
	} 



	/**
	 * Groups the sectors into fare components. A sector whose fareComponent is >= 0 closes the
	 * open component with that NUC amount; a negative value means it carries no amount. Side trips
	 * take their own slots, and stopover, security and class-difference amounts are folded in. The
	 * result is stored on the audit as components valued in day5-rate units.
	 */
	boolean divideFareComponent() {

		if ( audit.getFareCalculation().length() > 0 ) {
			boolean isFareComponent = false;
			for (int i = 0 ; i < audit.getSectors().length ; i++) {
				if ( audit.getSectors()[i].getFareComponent() >= 0.0 ) {
					isFareComponent = true;
					break;
				}
			}

			if ( !isFareComponent ) {

				// When analysis fails, a single sector, or the last sector of a one-component
				// audit, is given the amount 1.0 and error code 0. Otherwise the method continues
				// only if the audit is the own airway and every sector is own-airway flown. Those
				// sectors then fall into the trailing component built from TotalNuc.
				if ( !audit.isIgnoreFareCalc() )  {
					if ( !fcalc.analyze(this, audit) ) {
						if ( audit.getSectors().length == 1 ) { 
							audit.getSectors()[0].setFareComponent(1.0);
							error(0);
						} else if ( audit.isOneComponent() ) {
							audit.getSectors()[
								audit.getSectors().length-1].setFareComponent(1.0);
							error(0);
						} else {
							// OWN_AIR の全セクター OK ならば 、
							// 1 COMPONENT とみなす
							for (int i = 0 ; i < audit.getSectors().length ; i++) {
								ProrateSector sector = audit.getSectors()[i];
								if ( audit.getOwnAirwayId().equals(audit.getAirwayId()) &&
									 ((sector.getCarrier().equals(audit.getAirwayId()) &&
									 sector.getOpCarrier().equals("")) ||
									 sector.getOpCarrier().equals(audit.getAirwayId())) ) {
									;
								} else {
									return false; 
								}
							}
							error(0);
						}
					}
				}
			}
		}


		if( audit.getSectors().length == 0 ){
			return false;
		}



		// The per-component arrays are indexed by component number, with FC_MAX + 1 = 21 slots.
		int FC_MAX = 20;
		double[] componentValue = new double[FC_MAX + 1];
		for (int i = 0 ; i < FC_MAX + 1 ; i++)
			componentValue[i] = 0.0;

		int componentIndex = 0;

		int[]sectorsInComponent = new int[FC_MAX + 1];
		for (int i = 0 ; i < FC_MAX + 1 ; i++)
			sectorsInComponent[i] = 0;
		// fetched means some component has been closed. emptyfc means regular sectors are waiting
		// for a closing amount. sideIn and emptyst track an open side trip and whether it still
		// lacks an amount.
		boolean fetched = false;
		boolean emptyfc = false;

		double totalNucValue = 0.0; 
		double totalSideTripValue = 0.0; 
		int sideIndex = 0; 
		boolean sideIn = false;
		boolean emptyst = false;

		double totalClassDiffPlus = 0.0;
		// The counter advances only after a sector with a non-zero amount. For example, 'D'
		// sectors with amounts 0 then 8 both get index 1, and the total becomes 8.
		int diffIndex = 1;     
		// diffIndex: 1から始まるindexとする


		double[] componentStopOverCharge = new double[FC_MAX + 1];
		int stopOverCnt = 0;

		double totalSecureCharge = 0.0;
		int secIndex = 1;    
		// secIndex: 1から始まるindexとする


		for (int i=0; i < audit.getSectors().length; i++) {

			ProrateSector sector = audit.getSectors()[i];
			// These sectors belong to no component and add nothing to any total.
			if ( sector.getCarrier().equals("XX") ) {
				sector.setComponentIndex(-1);
				sector.setProrationType(ProrateAudit.PRT_SRP);
				sector.setProrateValue(0.0);

			} else {

				if ( sector.getSecureIndex() == 0x51 ) { // case 'Q'
					sector.setSecureIndex(secIndex); 
					// 1から始まるindexとする

					if ( sector.getSecureCharge() > 0.0 ) {
						totalSecureCharge += sector.getSecureCharge();
						secIndex++;
					}

				} else {
					sector.setSecureIndex(0);
				}

				if ( sector.getClassDiffIndex() == 0x44 ) { // case 'D'
					sector.setClassDiffIndex(diffIndex); 
					// diffIndex: 1から始まるindexとする

					if ( sector.getClassDiffPlus() != 0.0 ) {
						totalClassDiffPlus += sector.getClassDiffPlus();
						diffIndex++;
					}

				} else {
					sector.setClassDiffIndex(0);
				}

				if ( sector.getSideTripIndex() == 0x53 ) {   // case 'S'
					// The side trip takes the slot after the current component plus the side trips
					// already priced. With componentIndex 0 and none priced yet, idx = 1. A
					// side-trip sector without an amount leaves sideIndex unchanged, so the next
					// side-trip sector shares its slot.
					int idx = componentIndex+sideIndex+1;

					emptyst = true;
					sideIn = true;

					sector.setComponentIndex(idx);
					sectorsInComponent[idx]++;

					if( sector.getSideTripPlus() >= 0.0 ) {
						emptyst = false;
						componentValue[idx] = sector.getSideTripPlus();
						totalNucValue += componentValue[idx];
						componentStopOverCharge[idx] = 0.0; 

						totalSideTripValue += sector.getSideTripPlus();
						sideIndex++;
					}

				} else {
					// A regular sector closes any open side trip and fails if that side trip never
					// got an amount.
					emptyfc = true;
					if ( sideIn ){
						sideIn = false;
						if ( emptyst ) {
							error(ProrateAudit.ERA_SIDETRIP);
							return false;
						}
					}
					sector.setComponentIndex(componentIndex);  
					sectorsInComponent[componentIndex]++;

				}

				if( sector.getFareComponent() >= 0) {

					fetched = true;
					emptyfc = false;

					if( sideIn) {
							sideIn = false;
							if( emptyst ) {
								error(ProrateAudit.ERA_SIDETRIP);
								return false;
							}
					}
					// Zero here means the closing sector was itself a side trip, counted in its
					// own slot, so the regular component it should close is empty.
					if( sectorsInComponent[componentIndex] == 0) {
						error(ProrateAudit.ERA_FCOMPEMPTY);
						return false;
					}

					if(sector.getComponentKind()==0) {
						sector.setComponentKind(ProrateAudit.FCT_MILEAGE);
					}

					componentValue[componentIndex] = sector.getFareComponent();
					totalNucValue += componentValue[componentIndex];
					componentStopOverCharge[componentIndex] = 0.0;

					// A component with more than one sector is assumed to carry part of the
					// stopover charge, and is flagged with 1.0 until the charge is split below.
					if ( audit.getStopOverCharge() > 0.0 && 
						 sectorsInComponent[componentIndex] > 1 ) {
						stopOverCnt++;
						componentStopOverCharge[componentIndex] = 1.0;
					}
					// The next component skips past the side-trip slots just used. Component 0
					// followed by one priced side trip at slot 1 gives 0 + 1 + 1 = 2.
					componentIndex = componentIndex + sideIndex;

					sideIndex = 0;
					componentIndex++;
					sectorsInComponent[componentIndex] = 0;
				}
			}
		}

		// Trailing sectors without an amount after some components have closed, or no amounts with
		// zero total and zero fare, are both rejected.
		if ( fetched && emptyfc ) {  // error if sector contains ASE
			error(ProrateAudit.ERA_FCOMP);
			return false;

		} else if ( emptyfc && audit.getTotalNuc()==0.0 && 
									audit.getTicketFare()==0.0 ) {
			error(ProrateAudit.ERA_FCOMP);
			return false;
		}

		if ( sideIn ) {
			if ( emptyst ) { 
				error(ProrateAudit.ERA_LASTSIDE);
				return false;
			}

			// 運送区間の最後が SideTrip の場合、
			// SideTripの前のセクターに対するＦＣが
			// 存在しない場合は、SideTrip部分を含めての 
			// ＦＣに割り振る。
			int idx = audit.getSectors().length - 1;
			
			// When the trip ends in priced side trips and the component before them was closed,
			// each side-trip slot shifts down by one into the unfilled current slot. For example,
			// slot 3 moves to 2 and componentIndex becomes 3.
			if ( !emptyfc && audit.getSectors()[idx].getFareComponent() < 0.0 ) {
				for (int i = 0 ; i < sideIndex ; i++) {
					int j = componentIndex + i + 1;
					for (int k = 0 ; k < audit.getSectors().length ; k++) {
						if ( audit.getSectors()[k].getComponentIndex() == j ) {
							audit.getSectors()[k].setComponentIndex(j-1);
						}
					}

					componentValue[j-1] = componentValue[j]; 
					componentValue[j] = 0.0; 
					sectorsInComponent[j-1] = sectorsInComponent[j];
					sectorsInComponent[j] = 0; 
					componentStopOverCharge[j-1] = componentStopOverCharge[j];
					componentStopOverCharge[j] = 0.0; 
				}

				componentIndex = componentIndex + sideIndex;
			}
		}

		// The trailing open component takes what is left. For example, total 500 − closed 200 −
		// stopover 50 − (security 10 + diff 0 − less 0) = 240. A zero total is first rebuilt from
		// the ticket fare divided by the ROE rate.
		if ( emptyfc ) { 
			// ASE が存在しない場合は、TotalNuc -Stopover を
			// 一つの FC とみなす。
			if ( audit.getTotalNuc() > 0.0 ) {  
				componentValue[componentIndex] = 
					audit.getTotalNuc() - totalNucValue - 
					audit.getStopOverCharge() - 
					(totalSecureCharge + totalClassDiffPlus - audit.getLessAmt());

			} else {
				// totalnuc = 0 の場合に fareamt から nuc を計算し直して
				// FC を計算する
				audit.setTotalNuc(audit.getTicketFare() / audit.getRoeRate());

				componentValue[componentIndex] = 
					audit.getTotalNuc() - totalNucValue - 
					audit.getStopOverCharge() - 
					(totalSecureCharge + totalClassDiffPlus - audit.getLessAmt());
			}

			totalNucValue = totalNucValue + componentValue[componentIndex];
			componentStopOverCharge[componentIndex] = 0.0;

			if ( audit.getStopOverCharge() > 0.0 && 
				 sectorsInComponent[componentIndex] > 1 ) {
				stopOverCnt++;
				componentStopOverCharge[componentIndex] = 1.0;
			}

			componentIndex = componentIndex + sideIndex;
			componentIndex++;
		}

		// Adds the net extras back, so totalNucValue is measured on the same basis as TotalNuc.
		totalNucValue = totalNucValue 
						+ (totalSecureCharge + totalClassDiffPlus -
						audit.getLessAmt());
					

		// Less Fare 
		if ( audit.getLessAmt() > 0.0 ) {
			componentValue[0] = totalNucValue-totalSecureCharge-totalClassDiffPlus;
			for (int i = 0 ; i < audit.getSectors().length ; i++) {
				audit.getSectors()[i].setComponentIndex(0); 
			}

			componentIndex = 1;
			// Stopover Component は maximum 1 component とする
			if ( stopOverCnt > 1 ) {
				stopOverCnt = 1; 
				componentStopOverCharge[0] = 1.0; 
			}
		}


		// Stopover Charge 
		// StopOverCnt は StopOverCharge を判断するための 目安項目。
		// １ＦＣに２以上のセクターを含む場合、その ＦＣ に金額が含まっている
		// は FC の上に金額が乗っかっていると判断する。
		if ( audit.getStopOverCharge() > 0.0 && stopOverCnt > 0 ) {
			for (int i = 0 ; i < componentIndex ; i++) {
				if ( componentStopOverCharge[i] == 1.0 ) {
					componentStopOverCharge[i] = audit.getStopOverCharge() / stopOverCnt;
					componentValue[i] = componentValue[i] +
										componentStopOverCharge[i];
					totalNucValue = totalNucValue + componentStopOverCharge[i];
				}
			}
		}


		if ( totalNucValue == 0.0 && audit.getTicketFare() != 0.0 ) {
			error(ProrateAudit.ERA_TOTALNUC);
			return false;
		}

		// For own audits, every component is scaled to the ticket total. For example, fare 1000 /
		// ROE 2 = 500 NUC, and with totalNucValue 400 the ratio is 1.25. Other audits instead
		// derive the fare from the computed total.
		if ( audit.isOwnAudit() ) {

			// FareAmt プレゼント
			if ( audit.getTicketFare() > 0.0 ) {
				audit.setTotalNuc(audit.getTicketFare() / audit.getRoeRate());
			}
			audit.setAmountRatio(audit.getTotalNuc() / totalNucValue);

			for ( int i = 0 ; i < componentIndex ; i++ ) {
				componentValue[i] = componentValue[i] * audit.getAmountRatio(); 
			}

		} else {
			audit.setTicketFare(totalNucValue * audit.getRoeRate());
			audit.setTotalNuc(totalNucValue);
			audit.setAmountRatio(1.0);
		}

		List<ProrateFareComponent> components = 
					new Vector<ProrateFareComponent>(); 

		// Sectors join a component in array order, and the component's kind comes from the last
		// matching sector.
		for (int i = 0 ; i < componentIndex ; i++) {

			List<ProrateSector> fSectors = new Vector<ProrateSector>();
			int componentKind = 0;

			for (int j = 0 ; j < audit.getSectors().length ; j++) {
				ProrateSector sector = audit.getSectors()[j];
				if ( sector.getComponentIndex() == i ) {
					fSectors.add(sector);
					componentKind = sector.getComponentKind();
				}
			}

			ProrateSector[] sectorsArray = new ProrateSector[fSectors.size()];
			for ( int j = 0 ; j < fSectors.size() ; j++ ) {
				sectorsArray[j] = fSectors.get(j); 
			}

			// FareComponent の作成
			ProrateFareComponent component = 
				new ProrateFareComponent(audit, sectorsArray);
			// Converts NUC to the ticket currency through ROE, then into day5-rate units. For
			// example, 100 × 2 / 4 = 50.
			component.setValue(componentValue[i] * audit.getRoeRate() / 
										audit.getDay5Rate());
			component.setKind(componentKind);
			components.add(component);

			// 最後のセクターに FareComponent の値をセット
			fSectors.get(fSectors.size()-1).setFareComponent(component.getValue());

			// ProrateValue Trace 
			trace.trace(component, i, componentValue[i],
							audit.getRoeRate(), audit.getDay5Rate());
		}

		ProrateFareComponent[] componentArray = 
			new ProrateFareComponent[components.size()];

		for ( int i = 0 ; i < components.size() ; i++ ) {
			componentArray[i] = components.get(i);
		} 

		audit.setComponents(componentArray);
		return true;
	}

	/**
	 * After the component proration, the gap between the audit total in day5-rate units and the
	 * sum of the sector values is spread over the own-airway sectors in proportion to their
	 * prorate factor. A sector is own-airway when its carrier is the airway with no operating
	 * carrier, or its operating carrier is the airway. For example, a rest of 30 over factors 1
	 * and 2 adds 10 and 20.
	 */
	boolean prorateRest() {
		double totalProrateValue = 0.0;

		if ( audit.isNonProrateRest() ) {
			return true;
		}

		for (int i = 0 ; i < audit.getSectors().length ; i++) {
			totalProrateValue += audit.getSectors()[i].getProrateValue();
		}
		double valueRest = audit.getTotalNuc() * audit.getRoeRate() / 
														audit.getDay5Rate() - 
														totalProrateValue;


		if ( valueRest != 0.0 ) {

			// OWN_AIR で Prorate されてないものを見つける
			boolean found = false;
			double totalProrateFactor = 0.0;

			for (int i = 0 ; i < audit.getSectors().length ; i++) {
				ProrateSector sector = audit.getSectors()[i];

				if ( (sector.getCarrier().equals(audit.getAirwayId()) &&
					 sector.getOpCarrier().equals("")) ||
					 sector.getOpCarrier().equals(audit.getAirwayId()) ) {

					totalProrateFactor += sector.getProrateFactor();
					found = true;
				}
			}

			if ( !found )    // OWN_AIR のセクタがない場合
				return true; // ERROR ではない

			for (int i = 0 ; i < audit.getSectors().length ; i++) {
				ProrateSector sector = audit.getSectors()[i];

				if ( (sector.getCarrier().equals(audit.getAirwayId()) &&
					 sector.getOpCarrier().equals("")) ||
					 sector.getOpCarrier().equals(audit.getAirwayId()) ) {


					sector.setProrateValue(
						sector.getProrateValue() + 
							valueRest * sector.getProrateFactor() / totalProrateFactor);
						// Trace ...
						trace.traceRest(audit, valueRest, totalProrateFactor, i);
				}
			}
		}

		return true;
	}



	/**
	 * setDiscountedValue must run first, because prorateDiscount and prorateCommission both read
	 * the discountedValue field it sets.
	 */
	boolean postProcess() {

		// Discount


		if ( !setDiscountedValue() ) {
			return false;
		}
		if ( audit.isOwnAudit() && audit.isTicketing() && !audit.isInward() ) {
			if ( !prorateDiscount() ) {    
				return false;
			}
		}


		// Non Prorate Tax Divide
		if ( audit.isOwnAudit() && audit.isTicketing() ) {
			tax.divide(audit);
		}


		// Commission
		if ( !prorateCommission() ) {    
			return false;
		}

		return true;
	}


	/**
	 * The sales fare in day5-rate units. It is reassigned on every postProcess and shared by the
	 * discount and commission steps.
	 */
	double discountedValue = 0.0;

	/**
	 * A sales currency different from the ticket currency gets its own rate lookup, mean rate
	 * first and then the 5-day rate. Otherwise the audit's day5 rate is used.
	 */
	boolean setDiscountedValue() {
		// Sales Fare のセット
		if ( !audit.getSalesCurrency().equals("") &&
			 !audit.getSalesCurrency().equals(audit.getCurrency()) ) {
			double day5Rate;
			if ( (day5Rate = database.getMeanRate(
				 audit.getSalesCurrency(), audit.getInvoiceMonth())) <= 0.0 ) {
				if ( (day5Rate = database.get5dayRate(
					 audit.getSalesCurrency(), audit.getInvoiceMonth())) < 0.0 ) {
					if (database.getResult() > 1) {
						DBError(null, "get5dayRate", 
								audit.getSalesCurrency(), audit.getInvoiceMonth());
					} else {
						error(ProrateAudit.ASK_5DAYRATE,
							  audit.getSalesCurrency() + ":" + 
							  audit.getInvoiceMonth());
					}
					return false;
				}
			}
			discountedValue = audit.getSalesFare() / day5Rate;

		} else {
			discountedValue = audit.getSalesFare() / 
								audit.getDay5Rate();
		}
		return true;
	}

	/**
	 * Brings the sector total to discountedValue when it differs by more than 0.01. The own-airway
	 * sectors are replaced by the discounted value minus the other carriers' values, shared by
	 * factor. For example, 900 − 300 = 600 over factors 1 and 2 gives 200 and 400. Remaining
	 * rounding goes to the first positive sector. Finally, any negative sector causes all sectors
	 * to be re-spread by factor.
	 */
	boolean prorateDiscount() {
		double totalProrateValue = 0.0;

		// レスト按分しない場合
		if ( audit.isNonProrateRest() ) {
			return true;
		}

		for (int i = 0 ; i < audit.getSectors().length ; i++) {
			totalProrateValue += audit.getSectors()[i].getProrateValue();
		}

		// Discounted Value との差が 0.01 以下の場合はそのままにする。
		if ( Math.abs(totalProrateValue - discountedValue) > 0.01 ) {

			// OWN_AIR で Prorate されてないものを見つける
			boolean found = false;
			double totalProrateFactor = 0.0;
			double valueRest = discountedValue; 

			for (int i = 0 ; i < audit.getSectors().length ; i++) {
				ProrateSector sector = audit.getSectors()[i];

				if ( (sector.getCarrier().equals(audit.getAirwayId()) &&
					 sector.getOpCarrier().equals("")) ||
					 sector.getOpCarrier().equals(audit.getAirwayId()) ) {

					// Discount  val = AirwayDiscount 
					//			   + PartnerDiscount
					//			   + NonDiscount
					//			   + NonProrateVal
					// OwnAirway のセクターの Prorate Factor が 0 の時、
					// Invoice Value が値として認識されないように、
					// ProrateValue から Discount を引く。
					totalProrateFactor += sector.getProrateFactor(); 
					found = true;

				} else {     // 他社按分した値から他社値引を引く - 自社値引です。
					valueRest -= sector.getProrateValue();
				}
			}


			// 誰も値引きの対象でなかった場合は、
			// Stopover とか charge 入っているＦＣ Minus は除く。
			if ( !found ) {  
				// 第一セクターから取る。
				audit.getSectors()[0].setProrateValue(
					audit.getSectors()[0].getProrateValue() + discountedValue -
					totalProrateValue);

				// ProrateValue Trace 
				trace.traceDiscount(audit, discountedValue -
									totalProrateValue, true, 0.0, 0);

			// 自社値引きがある場合は、自社値引きを取り除いて按分
			} else {      
				for (int i = 0 ; i < audit.getSectors().length ; i++) {
					ProrateSector sector = audit.getSectors()[i];
					if ( (sector.getCarrier().equals(audit.getAirwayId()) &&
						 sector.getOpCarrier().equals("")) ||
						 sector.getOpCarrier().equals(audit.getAirwayId()) ) {

						sector.setProrateValue(valueRest * sector.getProrateFactor() / 
											totalProrateFactor);
						// ProrateValue Trace 
						trace.traceDiscount(audit, valueRest, 
											false, totalProrateFactor, i);

					}
					// 他社値引きは按分しない
				}
			}
		
			totalProrateValue = 0.0;
			for (int i = 0 ; i < audit.getSectors().length ; i++) {
				ProrateSector sector = audit.getSectors()[i];
				totalProrateValue += sector.getProrateValue();
			}

			// Any residual from the factor division lands on the first sector whose value is
			// positive.
			if ( totalProrateValue != discountedValue ) {
				for (int i = 0 ; i < audit.getSectors().length ; i++) {
					ProrateSector sector = audit.getSectors()[i];
					if ( sector.getProrateValue() > 0.0 ) {
						sector.setProrateValue(
							sector.getProrateValue() + discountedValue - totalProrateValue);
						// ProrateValue Trace 
						trace.traceDiscount(audit, 
							discountedValue - totalProrateValue, true, 0.0, i);

						break;
					}
				}
			}
			
		}

		// 値引きセクターのチェック
		double totalProrateFactor = 0.0;
		boolean found = false;

		for (int i = 0 ; i < audit.getSectors().length ; i++) {
			ProrateSector sector = audit.getSectors()[i];

			if ( sector.getProrateValue() < 0.0 )
				found = true;

			totalProrateFactor += sector.getProrateFactor();
		}

		// マイナスの按分値があるセクターが存在する場合は、
		// Discounted Value を Prorate Factor で全セクターに按分し直す。
		if ( found ) {
			totalProrateValue = 0.0;
			for (int i = 0 ; i < audit.getSectors().length ; i++) {
				ProrateSector sector = audit.getSectors()[i];
				sector.setProrateValue(
					discountedValue * sector.getProrateFactor() / 
													totalProrateFactor);
				totalProrateValue = totalProrateValue + 
									sector.getProrateValue();
				// ProrateValue Trace 
				trace.traceDiscount(audit, discountedValue, 
									false, totalProrateFactor, i);
			}

			// After the re-spread, the residual is added to sector 0.
			if ( totalProrateValue != discountedValue ) {
				audit.getSectors()[0].setProrateValue(
					audit.getSectors()[0].getProrateValue() + 
					discountedValue - totalProrateValue);
				// ProrateValue Trace 
				trace.traceDiscount(audit, 
						discountedValue - totalProrateValue, true, 0.0, 0);

			}
		}

		return true;
	}

	/**
	 * Clears only the SRP NUC, prorate value and proration type. Commission, tax and invoice
	 * values keep whatever they held.
	 */
	boolean prorateZero() {

		for (int i = 0 ; i < audit.getSectors().length ; i++) {
			ProrateSector sector = audit.getSectors()[i];
			sector.setSrpNuc(0.0);
			sector.setProrateValue(0.0);
			sector.setProrationType(0);
		}
		return true;
	}

	/**
	 * For own-audit ticketing, the commission amount is derived from the rate applied to
	 * discountedValue when it is zero, or else converted into day5-rate units. It is then shared
	 * by prorate value. For example, amount 50, discounted value 1000 and sector value 400 give a
	 * commission of 20. Other audits apply the commission rate percentage to each sector directly.
	 */
	public boolean prorateCommission() {
		// Commission

		if ( audit.isOwnAudit() && audit.isTicketing() ) {

			double commissionTotal = 0.0;
			int restIndex = -1;
			boolean noAmt = false;

			// Commission Amount or Rate
			if (audit.getCommissionAmt() == 0.0) {

				audit.setCommissionAmt(discountedValue * audit.getCommissionRate() / 100.0);
				noAmt = true;

			} else if (!audit.getCommissionCurrency().equals("") && !audit.getCommissionCurrency().equals(audit.getCurrency())) {
				double day5Rate = 0.0;

				if ( (day5Rate = database.getMeanRate(audit.getCommissionCurrency(), audit.getInvoiceMonth())) <= 0.0 ) {
					if ( (day5Rate = database.get5dayRate(audit.getCommissionCurrency(), audit.getInvoiceMonth())) < 0.0 ) {

						if ( database.getResult() > 1 ) {
							DBError(null, "get5dayRate", 
									audit.getCommissionCurrency(), audit.getInvoiceMonth());
						} else {
							error(ProrateAudit.ASK_5DAYRATE,
									audit.getCommissionCurrency() + ":" + audit.getInvoiceMonth());
						}
						return false;
					}
				}

				audit.setCommissionAmt(audit.getCommissionAmt() / day5Rate);

			} else {

				if ( audit.getDay5Rate() <= 0.0 ) {
					audit.setDay5Rate(
						database.getMeanRate(audit.getCurrency(), audit.getInvoiceMonth()));

					if ( audit.getDay5Rate() <= 0.0 ) {
						audit.setDay5Rate(
							database.get5dayRate(audit.getCurrency(), audit.getInvoiceMonth()));

						if ( audit.getDay5Rate() < 0.0 ) {

							if ( database.getResult() > 1 ) {
								DBError(null, "get5dayRate", 
										audit.getCurrency(), audit.getInvoiceMonth());
							} else {
								error(ProrateAudit.ASK_5DAYRATE,
									audit.getCurrency()+ ":" + audit.getInvoiceMonth());
							}
							return false;
						}
					}
				}
			
				audit.setCommissionAmt(audit.getCommissionAmt() / 
										audit.getDay5Rate());
			}


			// Commission Total Check
			for (int i = 0 ; i < audit.getSectors().length ; i++) {
				ProrateSector sector = audit.getSectors()[i];

				// When discountedValue is zero, every sector commission is zero rather than
				// divided.
				if (discountedValue != 0.0) {
					sector.setCommission(
						sector.getProrateValue() * 
						audit.getCommissionAmt() / discountedValue);
				} else {
						sector.setCommission(0.0);
				}

				commissionTotal += sector.getCommission();
				// Invoice value = prorate value + tax − commission. It is recomputed wherever a
				// commission changes.
				sector.setInvoiceValue(
					sector.getProrateValue()+sector.getTax()-sector.getCommission());
			}



			// The difference commissionAmt - commissionTotal is added to the first own-airway
			// sector when the total is higher, and to the first sector of another carrier
			// otherwise, and that sector's invoice value follows. restIndex stays -1 when no
			// sector matches.
			if ( commissionTotal > audit.getCommissionAmt() ) {
				for (int i = 0 ; i < audit.getSectors().length ; i++) {
					ProrateSector sector = audit.getSectors()[i];

					if ( sector.getCarrier().equals(audit.getAirwayId()) ) {
						sector.setCommission(sector.getCommission() 
									+ audit.getCommissionAmt() - commissionTotal);
						sector.setInvoiceValue(
							sector.getProrateValue()+sector.getTax()-sector.getCommission());
						restIndex = i;
						break;
					}
				}

			} else {
				for (int i = 0 ; i < audit.getSectors().length ; i++) {
					ProrateSector sector = audit.getSectors()[i];

					if ( !sector.getCarrier().equals(audit.getAirwayId()) ) {
						sector.setCommission(sector.getCommission() 
									+ audit.getCommissionAmt() - commissionTotal);
						sector.setInvoiceValue(
							sector.getProrateValue()+sector.getTax()-sector.getCommission());
						restIndex = i;
						break;
					}
				}
			}

			trace.traceCommission(audit, noAmt, discountedValue, restIndex, 
												(audit.getCommissionAmt() - commissionTotal));

		
		} else {    // Not own audit ticketing

			for (int i = 0 ; i < audit.getSectors().length ; i++) {
				ProrateSector sector = audit.getSectors()[i];

				sector.setCommission(
					sector.getProrateValue() * audit.getCommissionRate() / 100.0);

				sector.setInvoiceValue(
					sector.getProrateValue()+sector.getTax()-sector.getCommission());

			}

			trace.traceCommission(audit, false, discountedValue, -1, 0.0);
		}

		return true;
	}

	/**
	 * The database answer wins. When it is empty, the first non-area ask-table entry for the place
	 * is used, and the result stays empty when neither source has one.
	 */
	public String getCountryName( String place ) {
		String country;

		country = database.getCountryName(place, audit.getIssueDate());

		if ( country.equals("") ) {
			for (int i = 0 ; i < audit.getAskTable().length ; i++) {
				ProrateAskTable tbl = audit.getAskTable()[i];
				if ( tbl.isArea != true && tbl.place.equals(place) ) {
					country = tbl.answer; 
					break;
				}
			}
		}
		return country;
	}

	/**
	 * Same lookup as getCountryName, but it matches only area entries of the ask table.
	 */
	String getAreaName( String place ) {
		String area;

		area = database.getAreaName(place, audit.getIssueDate());

		if ( area.equals("") ) {
			for (int i = 0 ; i < audit.getAskTable().length ; i++) {
				ProrateAskTable tbl = audit.getAskTable()[i];
				if ( tbl.isArea == true && tbl.place.equals(place) ) {
					area = tbl.answer; 
					break;
				}
			}
		}
		return area;
	}

	/**
	 * Overwrites any fixed fare the caller supplied with the database value for the issue date. A
	 * negative value fails.
	 */
	boolean setFixedFare() {
		audit.setFixedFare(database.getFixedFare(audit.getIssueDate()));

		if ( audit.getFixedFare() < 0.0 ) {
			if ( database.getResult() > 1 ) {
				DBError(null, "getFixedFare", audit.getIssueDate());
				return false;
			}

			error(ProrateAudit.ASK_FIXEDFARE, audit.getIssueDate());
			return false;
		}

		return true;
	}

	/**
	 * Builds "point:errcode:errmessage" and sets ERR_DATABASE on the sector when one is given,
	 * otherwise ERA_DATABASE on the audit.
	 */
	void DBError(ProrateSector sector, String pointStr) {

		StringBuffer errorStr = new StringBuffer(pointStr);
		errorStr.append(":");
		errorStr.append(database.getErrCode());
		errorStr.append(":");
		errorStr.append(database.getErrMessage());

		if ( sector != null ) {
			error(sector, ProrateAudit.ERR_DATABASE, errorStr.toString());
		} else {
			error(ProrateAudit.ERA_DATABASE, errorStr.toString());
		}
	}
		
	void DBError(String pointStr) {
		DBError(null, pointStr);
	}
		
	public void DBError(ProrateSector sector, String pointStr, String arg) {
		StringBuffer errorStr = new StringBuffer(pointStr);
		errorStr.append("(");
		errorStr.append(arg);
		errorStr.append(")");

		DBError(sector, errorStr.toString());
	}
		
	/**
	 * Produces, for example, "getRoeRate(cur,date)" before the database code and message are
	 * appended.
	 */
	public void DBError(ProrateSector sector, String pointStr, String arg, String arg2) {
		StringBuffer errorStr = new StringBuffer(pointStr);
		errorStr.append("(");
		errorStr.append(arg);
		errorStr.append(",");
		errorStr.append(arg2);
		errorStr.append(")");

		DBError(sector, errorStr.toString());
	}
		
	public void error(int errorNo) {
		error(errorNo, "");
	}

	/**
	 * Overwrites any earlier flag and string, so the last error recorded wins.
	 */
	public void error(int errorNo, String errorStr) {
		audit.setErrorFlag(errorNo);
		audit.setErrorString(errorStr);
	}

	public void error(ProrateSector sector, int errorNo) {
		error(sector, errorNo, "");
	}

	/**
	 * Records the error on the sector only; the audit's own error flag is left untouched.
	 */
	public void error(ProrateSector sector, int errorNo, String errorStr) {
		sector.setErrorFlag(errorNo);
		sector.setErrorString(errorStr);
	}
	public ProrateAudit getAudit() {
		return audit;
	}
	public void setAudit(ProrateAudit audit) {
		this.audit = audit;
	}
	public ProrateDatabase getDatabase() {
		return database;
	}
	public void setDatabase(ProrateDatabase database) {
		this.database = database;
	}
	public ProrateFcalc getFcalc() {
		return fcalc;
	}
	public void setFcalc(ProrateFcalc fcalc) {
		this.fcalc = fcalc;
	}

	public ProrateRulebase getRulebase() {
		return rulebase;
	}
	public void setRulebase(ProrateRulebase rulebase) {
		this.rulebase = rulebase;
	}

	public ProrateTax getTax() {
		return tax;
	}
	public void setTax(ProrateTax tax) {
		this.tax = tax;
	}
	public ProrateTrace getTrace() {
		return trace;
	}
	public void setTrace(ProrateTrace trace) {
		this.trace = trace;
	}
}
