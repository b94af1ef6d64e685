/*
 * Turns a fixed amount in one currency into a NUC value and stores it in the SPA or APDP fields of
 * the current sector, chosen by runtime.isSPA, marking the proration type as fixed. A rate is
 * found by falling back from the sector to the database to the audit, and NUC is discount rate ×
 * value / rate. When runtime.hops exceeds 2, setMultiPath instead splits the amount over several
 * matching sectors in a row, weighted by prorate factor. Rate failures are reported through error
 * or DBError before any sector field is written.
 */
package jp.quadevex.gnp.prorate;

import jp.quadevex.gnp.prorate.export.ProrateAudit;
import jp.quadevex.gnp.prorate.export.ProrateSector;

/**
 * Class ProrateRuleAmount represents amount operand of APDP rule.
 *
 *
 */
class ProrateRuleAmount extends ProrateRuleObject {

    /**
     * Construct instance.
     *
     * @param in_currency	(String) currency
     * @param in_value		(double) value
     */
    ProrateRuleAmount(String in_currency, double in_value) {
    	super();
    	currency = in_currency;
    	value = in_value;
    }

    /** 
     * Evaluate the object. 
     * Convert amount into NUC and store base amount, its type and NUC into the sector's SPA or APDP fields. 
     * 
     * @param runtime	(ProrateRuntime) runtime.
     * @return The evaluated object.
     */
    public ProrateRuleObject eval(ProrateRuntime runtime) {
    	double day5Rate;

    	// Set before any early return, so this object is the evaluated result on error paths too.
    	evaluatedObject = this;

    	// runtime.hops - 1 sectors, starting at the current one, share the amount. For example,
    	// hops 4 spreads it over 3 sectors. A false result means the sectors are out of range or
    	// mismatched, or no rate was found.
    	if (runtime.hops > 2) {	
    		// This amount should consider the situation of multiple proration factors
    		if (!setMultiPath(runtime.hops - 1, runtime))
			    error(ProrateAudit.ERR_MULTI, "AMOUNT", runtime);
    		return this;
    	}

		// Fallback order: the sector's stored rate for the active mode, then the database mean
		// rate for the invoice month, then the database 5-day rate, then the audit's rate. Each
		// step runs only when the one before gave no usable rate.
		day5Rate = runtime.isSPA ? runtime.sector.getSpaDay5Rate() :
									runtime.sector.getApdpDay5Rate();
    	if (day5Rate <= 0) {
	    	ProrateDatabase db = runtime.getAuditImpl().database;
	
	    	day5Rate = db.getMeanRate(currency, runtime.audit.getInvoiceMonth());
	    	if (day5Rate <= 0) {
	    		day5Rate = db.get5dayRate(currency, runtime.audit.getInvoiceMonth());
	    		if (day5Rate < 0) {
	    			if (runtime.audit.getDay5Rate() <= 0) {
		    	    	// A database result above 1 is reported via DBError. Otherwise the missing
		    	    	// rate is raised as an ASK code keyed "currency:invoiceMonth".
		    	    	if (db.getResult() > 1) {
		    	    		DBError(runtime, "get5dayRate",
		    	    					currency, runtime.audit.getInvoiceMonth());
		    	    		return this;
		    	    	} else {
		    	    		error(runtime.isSPA ? ProrateAudit.ASK_5DAYSPA : ProrateAudit.ASK_5DAYAPDP,
		    	    				currency + ":" + runtime.audit.getInvoiceMonth(),
		    	    				runtime);
		    	    		return this;
		    	    	}
		    		} else
		    			day5Rate = runtime.audit.getDay5Rate();
		    	}
	    	}
    	}

		// update proration type flags
		if (runtime.isSPA) {
			runtime.sector.setSpaBaseAmtType(currency);
			runtime.sector.setSpaBaseAmt(value);
			// Example: discount 0.9, value 100 and rate 2 give a NUC of 45.
			runtime.sector.setSpaNuc(runtime.sector.getSpaDiscountRate() * value / day5Rate);
			// Only the SPASET and APDPSET bits are kept from the old type, then SPA and FIX are
			// added.
			runtime.sector.setProrationType
						(runtime.sector.getProrationType() & (ProrateAudit.PRT_SPASET | ProrateAudit.PRT_APDPSET) | ProrateAudit.PRT_SPA | ProrateAudit.PRT_FIX);
		} else {
			runtime.sector.setApdpBaseAmtType(currency);
			runtime.sector.setApdpBaseAmt(value);
			runtime.sector.setApdpNuc(runtime.sector.getApdpDiscountRate() * value / day5Rate);
			// If SPA is already set, PRVS is added. Otherwise the type is replaced by APDP, FIX
			// and PRVS.
			if ((runtime.sector.getProrationType() & ProrateAudit.PRT_SPA) != 0)
				runtime.sector.setProrationType(runtime.sector.getProrationType() | ProrateAudit.PRT_PRVS);
			else
				runtime.sector.setProrationType(ProrateAudit.PRT_APDP | ProrateAudit.PRT_FIX | ProrateAudit.PRT_PRVS);
		}

    	return this;
    }

    /**
     * Override ProrateRuleObject.copy().
     */
    public ProrateRuleObject copy(ProrateRuntime runtime) {
    	// An object that is already a copy is returned as is rather than copied again.
    	if (isCopied)
    		return this;
    	
    	ProrateRuleObject pobj = new ProrateRuleAmount(currency, value);
    	pobj.isCopied = true;
    	
    	return pobj;
    }

    /**
     * Return true, since this object is ProrateRuleAmount type.
     */
    boolean isAmount() {
    	return true;
    }

    /**
     * Classify the findings, revise their proration factors, and set the new amount.
     * 
     * @param hops number of sectors
     * @param runtime	current runtime
     * @return true if finding sectors properly, or false.
     */
    boolean setMultiPath(int hops, ProrateRuntime runtime) {
    	ProrateSector sector;
    	double totalProrateFactor;
    	double day5Rate;

    	// The run must fit in the sector array. For example, sectorIndex 2 with hops 3 needs at
    	// least 5 sectors.
    	if ((runtime.sectorIndex + hops) > runtime.fcomp.getSectors().length)
    		return false;

    	totalProrateFactor = runtime.sector.getProrateFactor();
    	// Each following sector must match the current one on carrier, fare basis and class of
    	// service, or nothing is written. Their prorate factors are summed into the divisor.
    	for (int i = runtime.sectorIndex + 1; i < runtime.sectorIndex + hops; i++) {
    		sector = runtime.fcomp.getSectors()[i];
    		if (!runtime.sector.getCarrier().equals(sector.getCarrier()) ||
    				!runtime.sector.getFareBasis().equals(sector.getFareBasis()) ||
    				!runtime.sector.getClassOfService().equals(sector.getClassOfService()))
    			return false;
    		totalProrateFactor += runtime.fcomp.getSectors()[i].getProrateFactor();
    	}

    	// Same rate fallback as eval, but a failure returns false after it is reported.
    	day5Rate = runtime.isSPA ? runtime.sector.getSpaDay5Rate() :
									runtime.sector.getApdpDay5Rate();
    	if (day5Rate <= 0) {
	    	ProrateDatabase db = runtime.getAuditImpl().database;
	
	    	day5Rate = db.getMeanRate(currency, runtime.audit.getInvoiceMonth());
	    	if (day5Rate <= 0) {
	    		day5Rate = db.get5dayRate(currency, runtime.audit.getInvoiceMonth());
	    		if (day5Rate < 0) {
	    			if (runtime.audit.getDay5Rate() <= 0) {
		    	    	if (db.getResult() > 1) {
		    	    		DBError(runtime, "get5dayRate",
		    	    				currency, runtime.audit.getInvoiceMonth());
		    	    		return false;
		    	    	} else {
		    	    		error(runtime.isSPA ? ProrateAudit.ASK_5DAYSPA : ProrateAudit.ASK_5DAYAPDP,
		    	    				currency + ":" + runtime.audit.getInvoiceMonth(),
		    	    				runtime);
		    	    		return false;
		    	    	}
		    		} else
		    			day5Rate = runtime.audit.getDay5Rate();
		    	}
	    	}
    	}

    	// Every sector gets the full base amount, the current sector's discount rate, and a NUC
    	// share weighted by its own factor. For example, value 300, factors 1 and 2, discount 1
    	// and rate 1.5 give 66.67 and 133.33.
    	for (int i = runtime.sectorIndex; i < runtime.sectorIndex + hops; i++) {
	    		sector = runtime.fcomp.getSectors()[i];
				if (runtime.isSPA) {
					sector.setSpaBaseAmtType(currency);
					sector.setSpaBaseAmt(value);
					sector.setSpaDiscountRate(runtime.sector.getSpaDiscountRate());
					sector.setSpaNuc(sector.getSpaDiscountRate() *
										value *
										sector.getProrateFactor() / totalProrateFactor /
										day5Rate);
					sector.setProrationType(sector.getProrationType() & (ProrateAudit.PRT_SPASET | ProrateAudit.PRT_APDPSET) |
										ProrateAudit.PRT_SPA | ProrateAudit.PRT_FIX | ProrateAudit.PRT_MULSPA);
				} else {
					sector.setApdpBaseAmtType(currency);
					sector.setApdpBaseAmt(value);
					sector.setApdpDiscountRate(runtime.sector.getApdpDiscountRate());
					sector.setApdpNuc(sector.getApdpDiscountRate() * 
										value *
										sector.getProrateFactor() / totalProrateFactor /
										day5Rate);
					// Checked per sector. SPA-marked sectors only gain PRVS, while the others
					// become APDP, FIX, MULAPDP and PRVS.
					if ((sector.getProrationType() & ProrateAudit.PRT_SPA) != 0)
						sector.setProrationType(sector.getProrationType() | ProrateAudit.PRT_PRVS);
					else
						sector.setProrationType(ProrateAudit.PRT_APDP | ProrateAudit.PRT_FIX | ProrateAudit.PRT_MULAPDP | ProrateAudit.PRT_PRVS);
				}
    	}

    	return true;
    }

    /**
     * Return currency.
     */
    String getCurrency() { return this.currency; }

    /**
     * Return value.
     */
    double getValue() { return this.value; }

    /**
     * Format and dump the object.
     */
    public void dump() {
    	System.out.print("AMOUNT(" + currency + " " + value + ")");
    }

    /**
     * Return string of this object.
     */
    public String toString() {
    	StringBuffer strbuf;

    	strbuf = new StringBuffer("AMOUNT(");
    	strbuf.append(currency);
    	strbuf.append(" ");
    	strbuf.append(value);
    	strbuf.append(")");
    	return strbuf.toString();
    }

    /**
     * Return string for trace.
     */
    String traceStr() {
    	return toString();
    }

    /** currency */
    protected String currency;
    /** value */
    protected double value;
}
