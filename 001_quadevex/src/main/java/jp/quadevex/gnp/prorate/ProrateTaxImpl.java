/*
 * Splits an audit's miscellaneous taxes across its flight sectors in two passes. divide first
 * decides which sectors carry each tax: it loads a tax table by the first two letters of the tax
 * type and the issue date, then for each of up to three table ids scans the sectors through
 * checkDivide, whose id-specific checks set bit n of a sector's tax index for tax position n. A
 * looked-up tax that no rule hits falls to checkNotApplicable, which marks one fallback sector.
 * doDivide then shares each nonzero tax evenly over the sectors whose bit is set. Every method
 * reads the audit stored by divide and the engine set by setEngine, so setEngine must be called
 * before divide reaches a table or country lookup.
 */
package jp.quadevex.gnp.prorate;

import java.io.Serializable;

import jp.quadevex.gnp.prorate.database.ProrateTaxTable;
import jp.quadevex.gnp.prorate.export.ProrateAudit;
import jp.quadevex.gnp.prorate.export.ProrateSector;
import jp.quadevex.gnp.prorate.export.ProrateTaxData;

public class ProrateTaxImpl implements ProrateTax, Serializable{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Result codes of the checks: ABORT makes divide return false, NO_HITS lets the scan go on,
	 * FIRST_HIT stops the sector scan after one marked sector, ALL_HITS keeps scanning so every
	 * matching sector is marked; OK is returned only by checkNotApplicable.
	 */
	final static int ABORT  = -1;
	final static int NO_HITS = 1;
	final static int ALL_HITS = 2;
	final static int FIRST_HIT = 4;
	final static int OK     =  0;
	
	/**
	 * Audit being divided; set at the start of divide and read by every check method and by
	 * doDivide.
	 */
	ProrateAudit audit;
	/**
	 * Supplies the database, country lookups, error reporting and tracing; null until setEngine is
	 * called.
	 */
	ProrateAuditImpl engine;
	
	/**
	 * Decides whether DBError and error are called; the abort or skip that follows a failed lookup
	 * happens whether or not it is set.
	 */
	boolean informError;
	
	// [Tax Process]
	@Override
	public boolean divide(ProrateAudit audit){
		
		// Returns true when there is nothing to do or the divide finished, and false when the
		// audit is neither own nor inward, has no sectors, or a lookup aborted.
		this.audit = audit;
		
		// An audit with no tax array counts as success, with nothing marked or shared.
		if(audit.getTax() == null) return true;
		
		// flag error
		informError = true;
		// Reports are on only when the audit and every sector have a zero error flag; the sector
		// scan is skipped once the audit flag has already turned them off.
		if(audit.getErrorFlag() != 0) informError = false;
		
		if(informError){
			for(int i = 0;i < audit.getSectors().length; i++){
				ProrateSector sector = audit.getSectors()[i];
				if(sector.getErrorFlag() != 0) informError = false;
			}
		}
		
		// only own or inward audits are divided
		if(audit.isOwnAudit() || audit.isInward());
		else return false;
		
		// An empty sector list returns false before any scan; checkNotApplicable relies on this
		// when it falls back to sector 0.
		if(audit.getSectors().length == 0) return false;
		
		{
			int    secCnt;
			int    ret;
			int    miscIdx;
			String type;
			boolean taxDivided = false;
			
			ProrateTaxTable taxTable;
			ProrateTaxData tax;
			ProrateSector  sector;

			// sumup taxes
			{
				// -- taxes in coupons
				{
					// A sector with a positive tax returns true before anything is marked; since
					// doDivide adds to taxInLocal rather than replacing it, this keeps shares from
					// being added a second time. A nonzero tax index on any sector means marks
					// already exist: the marking below is skipped and doDivide reuses those bits.
					for(secCnt = 0;secCnt < audit.getSectors().length; secCnt++){
						sector = audit.getSectors()[secCnt];
						if(sector.getTax() > 0)
							return true;
						
						if(sector.getTaxIndex() != 0)
							taxDivided = true; // TAX DIVIDED
					}
				}
				
				if(!taxDivided){
					double taxSum = 0d;
					
					for(int idx = 0;idx < audit.getTax().length; idx++){
						tax = audit.getTax()[idx];
						taxSum += tax.getAmount();
					}
					
					double taxMiscSum = 0d;
					for(int idx = 0;idx < audit.getTaxMisc().length; idx++){
						tax = audit.getTaxMisc()[idx];
						taxMiscSum += tax.getAmount();
					}
					
					// Each miscellaneous tax is handled by its position miscIdx, which is also the
					// bit it sets in a sector's tax index.
					for(miscIdx = 0;miscIdx<audit.getTaxMisc().length; miscIdx++){
						tax = audit.getTaxMisc()[miscIdx];
						if(tax.getAmount() == 0) continue;
						type = tax.getType();
						// Types longer than two letters that start with XF are skipped, as are
						// types under two letters; a type of exactly XF goes on and is routed to
						// checkDivideXYXF. Only the first two letters pick the table, so a type
						// XY1 reads the XY table but, failing the exact match in checkDivide, goes
						// through the ordinary id checks.
						if(type.length() > 2 && type.substring(0, 2).equals("XF")) continue;
						if(type.length() < 2) continue;
						// ret starts at NO_HITS for each tax and changes only when a check returns
						// something else, so a later NO_HITS sector cannot undo an earlier hit.
						ret = NO_HITS;
						taxTable = getEngine().database.getTaxTable(type.substring(0, 2), audit.getIssueDate());
						// A missing table aborts the divide only when the database result is above
						// 1; otherwise the tax is reported as not found and left unmarked, without
						// the checkNotApplicable fallback.
						if(taxTable == null){
							if(getEngine().database.getResult() > 1){
								if(informError)
									getEngine().DBError(null, "getTaxTable", type.substring(0, 2), audit.getIssueDate());
								return false; // abort
							}
							if(informError)
								getEngine().error(ProrateAudit.ERA_TAXNOTFOUND, type.substring(0, 2));
							continue; // do not abort
						}
						// At most the first three ids are tried, stopping early at the end of the
						// id array or at the first id not above zero.
						for(int idCnt = 0;idCnt < 3 && idCnt < taxTable.id.length && taxTable.id[idCnt] > 0; idCnt++){
							for(secCnt = 0;secCnt < audit.getSectors().length; secCnt++){
								int codeType;
								String from, to; 
								int retval = NO_HITS;
								
								sector = audit.getSectors()[secCnt];
								// Stop-over codes 0, 0x20 and 0x30 all count as not a stop-over.
								boolean isStpo = sector.getStopOver() != 0 && sector.getStopOver() != 0x20 && sector.getStopOver() != 0x30;
								
								codeType = 0;
								// UH and TH compare the sector's airports; every other type
								// compares its dep and dest codes.
								if(!type.equals("UH") && !type.equals("TH")) codeType = 1;
								
								from = codeType == 0 ? sector.getDepAirport() : sector.getDepCode();
								to   = codeType == 0 ? sector.getDestAirport() : sector.getDestCode();
							
								retval=checkDivide(taxTable, miscIdx, idCnt, from, to, isStpo, secCnt);
								if(retval != NO_HITS) ret = retval;
								if(ret == ABORT) return false;
								if(ret == FIRST_HIT) break;
							} // for
							// A hit of either kind on this id leaves the remaining ids untried.
							if(ret != NO_HITS) break;
						} // for
						// When no id hit any sector, checkNotApplicable still marks one sector, so
						// every tax whose table was found ends up on some sector unless a lookup
						// aborts.
						if(ret == NO_HITS) ret = checkNotApplicable(miscIdx);
						if(ret == ABORT) return false;
					} // for
				}	
			} // scope


			// Marking happens even when isNotDivideTax is set; only the sharing is skipped, and
			// the result is still true.
			if(!audit.isNotDivideTax())
				doDivide();
			return true;
		}
	}
	
	/**
	 * Resolves both endpoints to countries, then dispatches on the table id at idCnt. An
	 * empty country name aborts the whole divide: a database result above 1 is reported by
	 * DBError, anything else by error 71. Unknown ids give NO_HITS.
	 */
	int checkDivide(ProrateTaxTable taxTable, int index, int idCnt, String from, String to, boolean isStpo, int secCnt){
		ProrateTaxData tax;
		String fromCountry, toCountry;
		int retval = NO_HITS;
		
		tax = audit.getTaxMisc()[index];
		
		// XY and XF, matched on the full type, take their own path that resolves the countries
		// again and checks ids 98 and 99; every other type goes through the id switch below.
		if(tax.getType().equals("XY") || tax.getType().equals("XF")) return checkDivideXYXF(taxTable, index, idCnt, from, to, isStpo, secCnt);
		
		fromCountry = getEngine().getCountryName(from);
		if(fromCountry.equals("")){
			if(getEngine().database.getResult() > 1){
				if(informError) getEngine().DBError(null, "getCountryName", from);
				return ABORT;
			}
			if(informError) getEngine().error(ProrateAudit.ASK_COUNTRY, from);
			return ABORT;
		}
		
		toCountry = getEngine().getCountryName(to);
		if(toCountry.equals("")){
			if(getEngine().database.getResult() > 1){
				if(informError) getEngine().DBError(null, "getCountryName", to);
				return ABORT;
			}
			if(informError) getEngine().error(ProrateAudit.ASK_COUNTRY, to);
			return ABORT;
		}
		
		// Ids 1 to 8 require an international sector (countries differ) and ids 9 to 16 a domestic
		// one; the called check decides whether a hit stops the scan or lets it continue.
		switch(taxTable.id[idCnt]){
		case 1: //TAX_IDENTB_DEP_FIRST_INTL: 
			retval = checkDepFirstIntl(taxTable, index, fromCountry, toCountry, from, to, isStpo, secCnt);
			break;
		case 2: //TAX_IDENTB_DEST_FIRST_INTL: 
			retval = checkDestFirstIntl(taxTable, index, fromCountry, toCountry, from, to, isStpo, secCnt);
			break;
		case 3://TAX_IDENTB_DEP_ALL_INTL: 
			retval = checkDepAllIntl(taxTable, index, fromCountry, toCountry, from, to, isStpo, secCnt);
			break;
		case 4: //TAX_IDENTB_DEST_ALL_INTL: 
			retval = checkDestAllIntl(taxTable,index, fromCountry, toCountry, from, to, isStpo, secCnt);
			break;

		case 5://TAX_IDENTB_DEP_FIRST_INTL_NO_PORT: 
			retval = checkDepFirstIntlNoPort(taxTable, index, fromCountry, toCountry, from, to, isStpo, secCnt);
			break;
		case 6: //TAX_IDENTB_DEST_FIRST_INTL_NO_PORT: 
			retval = checkDestFirstIntlNoPort(taxTable, index, fromCountry, toCountry, from, to, isStpo, secCnt);
			break;
		case 7: //TAX_IDENTB_DEP_ALL_INTL_NO_PORT: 
			retval = checkDepAllIntlNoPort(taxTable, index, fromCountry, toCountry, from, to, isStpo, secCnt);
			break;
		case 8: //TAX_IDENTB_DEST_ALL_INTL_NO_PORT: 
			retval = checkDestAllIntlNoPort(taxTable, index, fromCountry, toCountry, from, to, isStpo, secCnt);
			break;

		case 9: //TAX_IDENTB_DEPDEST_FIRST_DOMESTIC: 
			retval = checkDepDestFirstDomestic(taxTable, index, fromCountry, toCountry, from, to, isStpo, secCnt);
			break;
		case 10: //TAX_IDENTB_DEPDEST_ALL_DOMESTIC: 
			retval = checkDepDestAllDomestic(taxTable, index, fromCountry, toCountry, from, to, isStpo, secCnt);
			break;
		case 11: //TAX_IDENTB_DEP_FIRST_DOMESTIC: 
			retval = checkDepFirstDomestic(taxTable, index, fromCountry, toCountry, from, to, isStpo, secCnt);
			break;
		case 12: //TAX_IDENTB_DEP_ALL_DOMESTIC: 
			retval = checkDepAllDomestic(taxTable, index, fromCountry, toCountry, from, to, isStpo, secCnt);
			break;
		case 13: //TAX_IDENTB_DEST_FIRST_DOMESTIC: 
			retval = checkDestFirstDomestic(taxTable, index, fromCountry, toCountry, from, to, isStpo, secCnt);
			break;
		case 14: //TAX_IDENTB_DEST_ALL_DOMESTIC: 
			retval = checkDestAllDomestic(taxTable, index, fromCountry, toCountry, from, to, isStpo, secCnt);
			break;


		case 15: //TAX_IDENTB_DEPDEST_FIRST_DOMESTIC_NO_PORT: 
			retval = checkDepDestFirstDomesticNoPort(taxTable, index, fromCountry, toCountry, from, to, isStpo, secCnt);
			break;
		case 16://TAX_IDENTB_DEPDEST_ALL_DOMESTIC_NO_PORT:
			retval = checkDepDestAllDomesticNoPort(taxTable, index, fromCountry, toCountry, from, to, isStpo, secCnt);
			break;

		default: retval = NO_HITS; break;		
		}
		
		return retval;
		
	}

	/**
	 * Hits an international sector leaving the table country; a non-empty city list also requires
	 * the departure point to be listed. Marks bit index on the sector and returns FIRST_HIT.
	 */
	int checkDepFirstIntl(ProrateTaxTable taxTable, int index, String fromCountry, String toCountry, String from, String to, boolean isStpo, int secCnt){
		ProrateSector sector;
		
		if(!fromCountry.equals(taxTable.country)) return NO_HITS;
		if(fromCountry.equals(toCountry)) return NO_HITS;

		if(taxTable.city.size() > 0){
			int j;
			boolean cityOk = false;
			for(j = 0;j < taxTable.city.size(); j++)
				if(from.equals(taxTable.city.get(j))){
					cityOk = true; 
					break;
				}
			if(!cityOk) return NO_HITS;
		}

		sector = audit.getSectors()[secCnt];
		sector.setTaxIndex(sector.getTaxIndex() | (1 << index));
		return FIRST_HIT;
	}

	/**
	 * Arrival-side mirror of checkDepFirstIntl: the destination country must be the table country
	 * and the arrival point must be in any non-empty city list.
	 */
	int checkDestFirstIntl(ProrateTaxTable taxTable,int index, String fromCountry, String toCountry, String from, String to, boolean isStpo, int secCnt){
		ProrateSector sector;
		if(!toCountry.equals(taxTable.country)) return NO_HITS;
		if(fromCountry.equals(toCountry)) return NO_HITS;

		if(taxTable.city.size() > 0){
			int j;
			boolean cityOk = false;
			for(j = 0;j < taxTable.city.size(); j++)
				if(to.equals(taxTable.city.get(j))){
					cityOk = true; 
					break;
				}
			if(!cityOk) return NO_HITS;
		}
		
		sector = audit.getSectors()[secCnt];
		sector.setTaxIndex(sector.getTaxIndex() | (1 << index));
		return FIRST_HIT;
	}
	
	/**
	 * Same tests as checkDepFirstIntl, but ALL_HITS keeps divide scanning; e.g. with sectors X to
	 * Y, Y to X, X to Z, where X is the table country, sectors 0 and 2 are both marked.
	 */
	int checkDepAllIntl(ProrateTaxTable taxTable, int index, String fromCountry, String toCountry, String from, String to, boolean isStpo, int secCnt){
		ProrateSector sector;
		if(!fromCountry.equals(taxTable.country)) return NO_HITS;
		if(fromCountry.equals(toCountry)) return NO_HITS;
		
		if(taxTable.city.size() > 0){
			int j;
			boolean cityOk = false;
			for(j = 0;j < taxTable.city.size(); j++)
				if(from.equals(taxTable.city.get(j))){
					cityOk = true; 
					break;
				}
			if(!cityOk) return NO_HITS;
		}

		sector = audit.getSectors()[secCnt];
		sector.setTaxIndex(sector.getTaxIndex() | (1 << index));
		return ALL_HITS;
	}

	/**
	 * Arrival-side ALL_HITS variant: every international sector arriving in the table country, at
	 * a listed point if cities are given, is marked.
	 */
	int checkDestAllIntl(ProrateTaxTable taxTable, int index, String fromCountry, String toCountry, String from, String to, boolean isStpo, int secCnt){
		ProrateSector sector;

		if(!toCountry.equals(taxTable.country)) return NO_HITS;
		if(fromCountry.equals(toCountry)) return NO_HITS;

		if(taxTable.city.size() > 0){
			int j;
			boolean cityOk = false;
			for(j = 0;j < taxTable.city.size(); j++){
				if(to.equals(taxTable.city.get(j))){
					cityOk = true; 
					break;
				}
			}
			if(!cityOk) return NO_HITS;
		}

		sector = audit.getSectors()[secCnt];
		sector.setTaxIndex(sector.getTaxIndex() | (1 << index));
		return ALL_HITS;
	}

	/**
	 * The NoPort checks ignore the city list; this one marks the first international sector
	 * leaving the table country.
	 */
	int checkDepFirstIntlNoPort(ProrateTaxTable taxTable, int index, String fromCountry, String toCountry, String from, String to, boolean isStpo, int secCnt){
		ProrateSector sector;
		if(!fromCountry.equals(taxTable.country)) return NO_HITS;
		if(fromCountry.equals(toCountry)) return NO_HITS;

		sector = audit.getSectors()[secCnt];
		sector.setTaxIndex(sector.getTaxIndex() | (1 << index));
		return FIRST_HIT;
	}
	
	/**
	 * First international sector arriving in the table country, whatever the arrival point.
	 */
	int checkDestFirstIntlNoPort(ProrateTaxTable taxTable, int index, String fromCountry, String toCountry, String from, String to, boolean isStpo, int secCnt){
		ProrateSector sector;
		if(!toCountry.equals(taxTable.country)) return NO_HITS;
		if(fromCountry.equals(toCountry)) return NO_HITS;

		sector = audit.getSectors()[secCnt];
		sector.setTaxIndex(sector.getTaxIndex() | (1 << index));
		return FIRST_HIT;
	}

	/**
	 * Every international sector leaving the table country, city list ignored.
	 */
	int checkDepAllIntlNoPort(ProrateTaxTable taxTable, int index, String fromCountry, String toCountry, String from, String to, boolean isStpo, int secCnt){
		ProrateSector sector;
		if(!fromCountry.equals(taxTable.country)) return NO_HITS;
		if(fromCountry.equals(toCountry)) return NO_HITS;

		sector = audit.getSectors()[secCnt];
		sector.setTaxIndex(sector.getTaxIndex() | (1 << index));
		return ALL_HITS;
	}

	/**
	 * Every international sector arriving in the table country, city list ignored.
	 */
	int checkDestAllIntlNoPort(ProrateTaxTable taxTable, int index, String fromCountry, String toCountry, String from, String to, boolean isStpo, int secCnt){
		ProrateSector sector;

		if(!toCountry.equals(taxTable.country)) return NO_HITS;
		if(fromCountry.equals(toCountry)) return NO_HITS;

		sector = audit.getSectors()[secCnt];
		sector.setTaxIndex(sector.getTaxIndex() | (1 << index));
		return ALL_HITS;
	}
	
	/**
	 * Domestic checks require both endpoints in the table country; with a non-empty city list the
	 * arrival point must be listed. This one marks the first such sector.
	 */
	int checkDepDestFirstDomestic(ProrateTaxTable taxTable, int index, String fromCountry, String toCountry, String from, String to, boolean isStpo, int secCnt){
		ProrateSector sector;

		if(!fromCountry.equals(taxTable.country)) return NO_HITS;
		if(!fromCountry.equals(toCountry)) return NO_HITS;

		if(taxTable.city.size() > 0){
			int j;
			boolean cityOk = false;
			for(j = 0;j < taxTable.city.size(); j++)
				if(to.equals(taxTable.city.get(j))){
					cityOk = true; 
					break;
				}
			if(!cityOk) return NO_HITS;
		}

		sector = audit.getSectors()[secCnt];
		sector.setTaxIndex(sector.getTaxIndex() | (1 << index));
		return FIRST_HIT;
	}

	/**
	 * Like checkDepDestFirstDomestic but returns ALL_HITS, so every domestic sector in the table
	 * country whose arrival passes the city list is marked.
	 */
	int checkDepDestAllDomestic(ProrateTaxTable taxTable, int index, String fromCountry, String toCountry, String from, String to, boolean isStpo, int secCnt){
		ProrateSector sector;

		if(!fromCountry.equals(taxTable.country)) return NO_HITS;	
		if(!fromCountry.equals(toCountry)) return NO_HITS;

		if(taxTable.city.size() > 0){
			int j;
			boolean cityOk = false;
			for(j = 0;j < taxTable.city.size(); j++)
				if(to.equals(taxTable.city.get(j))){
					cityOk = true; 
					break;
				}
			if(!cityOk) return NO_HITS;
		}

		sector = audit.getSectors()[secCnt];
		sector.setTaxIndex(sector.getTaxIndex() | (1 << index));
		return ALL_HITS;
	}
	
	/**
	 * Applies the same tests as checkDepDestFirstDomestic, including matching the city list
	 * against the arrival point, so ids 9 and 11 select the same sector.
	 */
	int checkDepFirstDomestic(ProrateTaxTable taxTable, int index, String fromCountry, String toCountry, String from, String to, boolean isStpo, int secCnt){
		ProrateSector sector;

		if(!fromCountry.equals(taxTable.country)) return NO_HITS;
		if(!fromCountry.equals(toCountry)) return NO_HITS;

		if(taxTable.city.size() > 0){
			int j;
			boolean cityOk = false;
			for(j = 0;j < taxTable.city.size(); j++)
				if(to.equals(taxTable.city.get(j))){
					cityOk = true; 
					break;
				}
			if(!cityOk) return NO_HITS;
		}

		sector = audit.getSectors()[secCnt];
		sector.setTaxIndex(sector.getTaxIndex() | (1 << index));
		return FIRST_HIT;
	}
	
	/**
	 * Same tests as checkDepDestAllDomestic, so ids 10 and 12 mark the same sectors.
	 */
	int checkDepAllDomestic(ProrateTaxTable taxTable, int index, String fromCountry, String toCountry, String from, String to, boolean isStpo, int secCnt){
		ProrateSector sector;

		if(!fromCountry.equals(taxTable.country)) return NO_HITS;	
		if(!fromCountry.equals(toCountry)) return NO_HITS;

		if(taxTable.city.size() > 0){
			int j;
			boolean cityOk = false;
			for(j = 0;j < taxTable.city.size(); j++)
				if(to.equals(taxTable.city.get(j))){
					cityOk = true; 
					break;
				}
			if(!cityOk) return NO_HITS;
		}

		sector = audit.getSectors()[secCnt];
		sector.setTaxIndex(sector.getTaxIndex() | (1 << index));
		return ALL_HITS;
	}
	
	/**
	 * With both countries required equal, testing the departure country here is the same as
	 * testing the destination; the arrival point is checked against the city list as in the other
	 * domestic checks.
	 */
	int checkDestFirstDomestic(ProrateTaxTable taxTable, int index, String fromCountry, String toCountry, String from, String to, boolean isStpo, int secCnt){
		ProrateSector sector;

		if(!fromCountry.equals(taxTable.country)) return NO_HITS;
		if(!fromCountry.equals(toCountry)) return NO_HITS;

		if(taxTable.city.size() > 0){
			int j;
			boolean cityOk = false;
			for(j = 0;j < taxTable.city.size(); j++)
				if(to.equals(taxTable.city.get(j))){
					cityOk = true; 
					break;
				}
			if(!cityOk) return NO_HITS;
		}
		sector = audit.getSectors()[secCnt];
		sector.setTaxIndex(sector.getTaxIndex() | (1 << index));
		return FIRST_HIT;
	}

	/**
	 * ALL_HITS form of checkDestFirstDomestic: every domestic sector in the table country whose
	 * arrival point is listed, or any arrival point if the list is empty, is marked.
	 */
	int checkDestAllDomestic(ProrateTaxTable taxTable, int index, String fromCountry, String toCountry, String from, String to, boolean isStpo, int secCnt){
		ProrateSector sector;
		if(!fromCountry.equals(taxTable.country)) return NO_HITS;	
		if(!fromCountry.equals(toCountry)) return NO_HITS;

		if(taxTable.city.size() > 0){
			int j;
			boolean cityOk = false;
			for(j = 0;j < taxTable.city.size(); j++)
				if(to.equals(taxTable.city.get(j))){
					cityOk = true; 
					break;
				}
			if(!cityOk) return NO_HITS;
		}

		sector = audit.getSectors()[secCnt];
		sector.setTaxIndex(sector.getTaxIndex() | (1 << index));
		return ALL_HITS;
	}
	
	/**
	 * First domestic sector inside the table country, city list ignored.
	 */
	int checkDepDestFirstDomesticNoPort(ProrateTaxTable taxTable, int index, String fromCountry, String toCountry, String from, String to, boolean isStpo, int secCnt){
		ProrateSector sector;

		if(!fromCountry.equals(taxTable.country)) return NO_HITS;
		if(!fromCountry.equals(toCountry)) return NO_HITS;

		sector = audit.getSectors()[secCnt];
		sector.setTaxIndex(sector.getTaxIndex() | (1 << index));
		return FIRST_HIT;
	}

	/**
	 * Every domestic sector inside the table country, city list ignored.
	 */
	int checkDepDestAllDomesticNoPort(ProrateTaxTable taxTable, int index, String fromCountry, String toCountry, String from, String to, boolean isStpo, int secCnt){
		ProrateSector sector;

		if(!fromCountry.equals(taxTable.country)) return NO_HITS;	
		if(!fromCountry.equals(toCountry)) return NO_HITS;

		sector = audit.getSectors()[secCnt];
		sector.setTaxIndex(sector.getTaxIndex() | (1 << index));
		return ALL_HITS;
	}
	
	
	/**
	 * Resolves both countries with the same abort rules as checkDivide. The choice between checkXY
	 * and checkXF follows the id value, not the tax type, and any other id returns NO_HITS.
	 */
	int checkDivideXYXF(ProrateTaxTable taxTable, int index, int idCnt, String from, String to, boolean isStpo, int secCnt){
		String fromCountry, toCountry;
		
		fromCountry = getEngine().getCountryName(from);
		if(fromCountry.equals("")){
			if(getEngine().database.getResult() > 1){
				if(informError) getEngine().DBError(null, "getCountryName", from);
				return ABORT;
			}
			if(informError) getEngine().error(ProrateAudit.ASK_COUNTRY, from);
			return ABORT;
		}
		
		toCountry = getEngine().getCountryName(to);
		if(toCountry.equals("")){
			if(getEngine().database.getResult() > 1){
				if(informError) getEngine().DBError(null, "getCountryName", to);
				return ABORT;
			}
			if(informError) getEngine().error(ProrateAudit.ASK_COUNTRY, to);
			return ABORT;
		}
		
		int retval = NO_HITS;
		
		if(taxTable.id[idCnt] == 98) // TAX_IDENTB_XY
			retval = checkXY(taxTable, index, idCnt, fromCountry, toCountry, from, to, isStpo, secCnt);
		if(taxTable.id[idCnt] == 99) // TAX_IDENTB_XF
			retval = checkXF(taxTable, index, idCnt, fromCountry, toCountry, from, to, isStpo, secCnt);

		return retval;
	}
	
	/**
	 * Branches on idCnt, the position in the table's id list, not on the id value. Position 0
	 * needs an international sector arriving in USA, and position 1 an arrival in the table
	 * country. Other positions never match.
	 */
	int checkXY(ProrateTaxTable taxTable, int index, int idCnt, String fromCountry, String toCountry, String from, String to, boolean isStpo, int secCnt){
		ProrateSector sector = audit.getSectors()[secCnt];
		
		// Both cases return FIRST_HIT, so at most one sector per id position is marked.
		switch(idCnt){
		case 0: // TAX_IDENTB_XY_NOT_DOMESTIC: 
			if(fromCountry.equals(toCountry)) return NO_HITS;
			if(!toCountry.equals("USA")) return NO_HITS;

			sector.setTaxIndex(sector.getTaxIndex() | (1 << index));
			return FIRST_HIT;
		case 1: //TAX_IDENTB_XY_FIRST_DOMESTIC: 
			if(!toCountry.equals(taxTable.country)) return NO_HITS;

			sector.setTaxIndex(sector.getTaxIndex() | (1 << index));
			return FIRST_HIT;
		}
		return NO_HITS;
	}
	
	/**
	 * Like checkXY, branches on the id's position: 0 needs an international sector leaving USA, 1
	 * a departure from the table country, 2 a sector with both ends in USA; each returns
	 * FIRST_HIT. Since divide tries at most three ids, position 2 is the last reachable one.
	 */
	int checkXF(ProrateTaxTable taxTable, int index, int idCnt, String fromCountry, String toCountry, String from, String to, boolean isStpo, int secCnt){
		ProrateSector sector = audit.getSectors()[secCnt];
		
		switch(idCnt){
		case 0: //TAX_IDENTB_XF_NOT_DOMESTIC:
			if(fromCountry.equals(toCountry)) return NO_HITS;
			if(!fromCountry.equals("USA")) return NO_HITS;

			sector.setTaxIndex(sector.getTaxIndex() | (1 << index));
			return FIRST_HIT;
		case 1: //TAX_IDENTB_XF_FIRST_DOMESTIC:
			if(!fromCountry.equals(taxTable.country)) return NO_HITS;
			sector.setTaxIndex(sector.getTaxIndex() | (1 << index));
			return FIRST_HIT;
		case 2: //TAX_IDENTB_XF_US_DOMESTIC:
			// The empty then-branch lets only a USA-to-USA sector fall through to the marking.
			if(fromCountry.equals("USA") && toCountry.equals("USA"));
			else return NO_HITS;
			sector.setTaxIndex(sector.getTaxIndex() | (1 << index));
			return FIRST_HIT;
		}
		return NO_HITS;
	}
	
	// tax not matched by the tax table
	// marks the first international sector flown by the own carrier, else the first international sector,
	// else the first sector (domestic-only); returns OK, or ABORT on a country lookup failure
	int checkNotApplicable(int index){
		ProrateSector sector;
		int sect_cnt;
		int foreign_sector, opcarrier_sector;
		String fromCountry, toCountry;
		
		// Both stay -1 until found; -1 after the loop means no sector of that kind exists.
		foreign_sector = opcarrier_sector = -1;
		// Countries come from the dep and dest codes for every tax, unlike the UH and TH airport
		// comparison in divide; a failed lookup aborts even when an earlier sector already
		// qualified.
		for(sect_cnt = 0;sect_cnt < audit.getSectors().length; sect_cnt++){
			sector = audit.getSectors()[sect_cnt];
			
			// domestic
			fromCountry = getEngine().getCountryName(sector.getDepCode());
			if(fromCountry.equals("")){
				if(getEngine().database.getResult() > 1){
					if(informError) getEngine().DBError(null, "getCountryName", sector.getDepCode());
					return ABORT;
				}
				if(informError) getEngine().error(ProrateAudit.ASK_COUNTRY, sector.getDepCode());
				return ABORT;
			}
			
			toCountry = getEngine().getCountryName(sector.getDestCode());
			if(toCountry.equals("")){
				if(getEngine().database.getResult() > 1){
					if(informError) getEngine().DBError(null, "getCountryName", sector.getDestCode());
					return ABORT;
				}
				if(informError) getEngine().error(ProrateAudit.ASK_COUNTRY, sector.getDestCode());
				return ABORT;
			}
			
			// Domestic sectors are skipped before either index is recorded, so the own-carrier
			// sector must also be international.
			if(fromCountry.equals(toCountry)) continue;
			
			if(foreign_sector < 0){
				foreign_sector = sect_cnt;
			}
			
			if(sector.getCarrier().equals(audit.getAirwayId()) && opcarrier_sector < 0)
				opcarrier_sector = sect_cnt;
			
			// Stops once both are found; e.g. sectors domestic, international on another carrier,
			// international on the own carrier give foreign_sector 1 and opcarrier_sector 2, and
			// sector 2 is marked.
			if(foreign_sector >= 0 && opcarrier_sector >= 0) break;
		}
		
		if(opcarrier_sector >= 0){
			sector = audit.getSectors()[opcarrier_sector];
			sector.setTaxIndex(sector.getTaxIndex() | (1 << index));
		}
		else if(foreign_sector >= 0){
			sector = audit.getSectors()[foreign_sector];
			sector.setTaxIndex(sector.getTaxIndex() | (1 << index));
		}
		else{ // domestic-only sector

			// Sector 0 exists because divide returns false on an empty sector list before reaching
			// here.
			sector = audit.getSectors()[0];
			sector.setTaxIndex(sector.getTaxIndex() | (1 << index));
		}
		return OK;
	}
	
	// do proration tax
	void doDivide(){
		
		int tax_cnt;
		
		// Runs over taxMisc by position so tax_cnt lines up with the bit set during marking; zero
		// amounts are skipped even when a sector carries their bit.
		for(tax_cnt = 0;tax_cnt < audit.getTaxMisc().length; tax_cnt++){
			ProrateTaxData tax = audit.getTaxMisc()[tax_cnt];
			int i, apply_sectors, apply_cnt;
			double apply_error, tax_e_share;
			ProrateSector sector;
			
			if(tax.getAmount() == 0) continue;
			
			// count the sectors the tax applies to
			for(i = apply_sectors = 0;i < audit.getSectors().length; i++){
				sector = audit.getSectors()[i];
				
				if((sector.getTaxIndex() & (1 << tax_cnt)) != 0)
					apply_sectors++;
			}
			
			// rounding remainder, added to the last applicable sector
			apply_error = tax.getAmount() - tax.getAmount() / apply_sectors * apply_sectors;
			
			// calculate tax share
			for(i = apply_cnt = 0;i < audit.getSectors().length; i++){
				sector = audit.getSectors()[i];
				
				if((sector.getTaxIndex() & (1 << tax_cnt)) != 0){
					// Each marked sector gets amount / apply_sectors added to its local tax;
					// tax_e_share is that share divided by getDay5Rate and is only passed to the
					// trace.
					tax_e_share = tax.getAmount() / apply_sectors / audit.getDay5Rate();
					
					sector.setTaxInLocal(sector.getTaxInLocal() + tax.getAmount() / apply_sectors);
				
					// The last marked sector also takes apply_error, so the shares add back to the
					// amount; e.g. with three marked sectors the first two get amount / 3 and the
					// third amount / 3 plus apply_error. The break skips the sectors after it.
					if(++apply_cnt == apply_sectors){
						sector.setTaxInLocal(sector.getTaxInLocal() + apply_error);
						// tax is recomputed from the whole accumulated taxInLocal, so a sector
						// carrying several taxes ends with their combined total converted, not
						// just this share.
						sector.setTax(sector.getTaxInLocal() / audit.getDay5Rate());
						
						// The trace gets the sector index and the remainder; earlier sectors
						// report a remainder of 0.
						getEngine().trace.traceTax(audit, tax_e_share, tax.getType(), tax.getAmount(), apply_sectors, apply_error, i);
						break;
					}
					else{
						sector.setTax(sector.getTaxInLocal() / audit.getDay5Rate());
						getEngine().trace.traceTax(audit, tax_e_share, tax.getType(), tax.getAmount(), apply_sectors, 0, i);
					}
				}
			}
		}
	}

	public ProrateAuditImpl getEngine() {
		return engine;
	}
	
	@Override
	public void setEngine(ProrateAuditImpl engine) {
		this.engine = engine;
	}
}
