/*
 * Base trace writer for the proration engine: most methods build message text and pass it through
 * trace(String, int), which stores the sequence number and calls the abstract trace(String) that a
 * subclass implements to record the line. setData takes the audit and copies its trace level into
 * maxLevel, the ceiling for the level checks made here. level and sequenceNo are shared state set
 * just before each write, so a subclass can tag the line with them. Fare, sector and amount
 * messages set level 0 and are skipped when maxLevel is below 0; rule and rule-object traces are
 * skipped when their level exceeds maxLevel. Fare-component and fixed-fare messages pass sequence
 * number -1.
 */
package jp.quadevex.gnp.prorate;

import java.io.Serializable;

import jp.quadevex.gnp.prorate.export.ProrateAudit;
import jp.quadevex.gnp.prorate.export.ProrateFareComponent;
import jp.quadevex.gnp.prorate.export.ProrateSector;

public abstract class ProrateTraceImpl implements ProrateTrace, Serializable {

    /**
      ***********************************************************************************************
      * maximum trace level.
      ***********************************************************************************************
     */
    int maxLevel = -1;
    
    /**
      ***********************************************************************************************
      * trace level.
      ***********************************************************************************************
     */
    int level = -1;

    /**
      ***********************************************************************************************
      * the object of audit to be traced.
      ***********************************************************************************************
     */
    ProrateAudit audit = null;

    /**
      ***********************************************************************************************
      * sequence no of current sector.
      ***********************************************************************************************
     */
    int sequenceNo = -1;
    
    
    /**
      ***********************************************************************************************
      * set the object which to be traced.
      ***********************************************************************************************
     */
    public boolean setData(Object data) {
      
        // Throws ClassCastException unless data is a ProrateAudit; a null data passes the cast but
        // getTraceLevel on it then throws NullPointerException.
        setAudit((ProrateAudit)data);
        // The audit's trace level becomes the ceiling for the level checks in this class, so an
        // audit level of -1 suppresses every level-0 message.
        setMaxLevel(getAudit().getTraceLevel());
        return true;
    }

    /**
      ***********************************************************************************************
      * output message header and fare component to which is set by audit.issueFareComponent().
      ***********************************************************************************************
     */
    public boolean trace(ProrateFareComponent fcomp, int index, double localValue, double roeRate, double day5Rate) {

        // Setting the level first also makes 0 the level a subclass sees when it tags this line.
        setLevel(0);
     
        // Returning true skips the message without signalling failure; with the default maxLevel
        // of -1 nothing is written.
        if (getMaxLevel() < getLevel())
            return true;

        String traceStr = "Fare Component(";
        traceStr += index;
        traceStr += ") {";
        
        // One "dep-dest " pair per sector, so a component over AAA-BBB and BBB-CCC reads "Fare
        // Component(1) {AAA-BBB BBB-CCC } " with a trailing space before the brace.
        for (int i = 0; i < fcomp.getSectors().length; i++) {
            traceStr += fcomp.getSectors()[i].getDepCode();
            traceStr += "-";
            traceStr += fcomp.getSectors()[i].getDestCode();
            traceStr += " ";
        }
        
        traceStr += "} ";
        // Operands are only printed, never recomputed: e.g. "250.0 <- 25000.0 * 0.01(roe) /
        // 1.0(5dy)" shows the component value against localValue times roeRate divided by
        // day5Rate.
        traceStr += fcomp.getValue();
        traceStr += " <- ";

        traceStr += localValue;
        traceStr += " * ";
        traceStr += roeRate;
        traceStr += "(roe) / ";
        traceStr += day5Rate;
        traceStr += "(5dy)";

        // No single sector applies, so -1 is passed as the sequence number.
        return trace(traceStr, -1);
    }

    /**
      ***********************************************************************************************
      * output rule string and applied message
      ***********************************************************************************************
     */
    public boolean trace(ProrateRuntime runtime, String rule, String carrier, String tkCarrier) {

        setLevel(0);
     
        if (getMaxLevel() < getLevel())
            return true;
        
        // Both come from the runtime, so the message always describes runtime.sector; carrier and
        // tkCarrier are printed as passed.
        ProrateAudit  audit  = runtime.audit;
        ProrateSector sector = runtime.sector;
        String traceStr = rule;

        // The applied flag depends on the rule name: for "SPA" it is bit 0x1000000 of the sector's
        // proration type, for any other rule bit 0x100; a null rule throws NullPointerException
        // here.
        boolean apply = (rule.equals("SPA") == true ?
		    (runtime.sector.getProrationType() & 0x1000000) != 0 :
		    (runtime.sector.getProrationType() & 0x100) != 0);

        if (apply) {
            traceStr += " applied on [";
        }
        else {
            traceStr += " not applied on [";
        }
        
        // sector info
        traceStr += sector.getDepCode();
        traceStr += " - ";
        traceStr += sector.getDestCode();
        
        traceStr += " ";
        traceStr += carrier;
        
        // Only the "SPA" form adds the tkCarrier value, giving "[dep - dest carrier/tkCarrier
        // (issueDate)]".
        if (rule.equals("SPA")) {
            traceStr += "/";
            traceStr += tkCarrier;
        }
        
        traceStr += " (";
        traceStr += audit.getIssueDate();
        traceStr += ")]";

        // Rate and base details follow only when applied; the rate is multiplied by 100 for
        // display, so 0.25 prints "25.0%of ", and the SPA getters serve "SPA" while the APDP
        // getters serve every other rule.
        if (apply) {
            traceStr += " ";
            traceStr += (rule.equals("SPA") == true ? sector.getSpaDiscountRate() : sector.getApdpDiscountRate()) * 100;
            traceStr += "%of ";
            traceStr += (rule.equals("SPA") == true ? sector.getSpaBaseAmtType() : sector.getApdpBaseAmtType());
            traceStr += (rule.equals("SPA") == true ? sector.getSpaBaseAmt() : sector.getApdpBaseAmt());
            traceStr += "(NUC)";
            traceStr += (rule.equals("SPA") == true ? sector.getSpaNuc() : sector.getApdpNuc());
        }
        
        // Unlike the fare-level messages, this line carries the sector's own sequence number.
        return trace(traceStr, sector.getSequenceNo());
        
    }
    
    /**
      ***********************************************************************************************
      * trace rule.
      ***********************************************************************************************
     */
    public boolean trace(ProrateRule rule, ProrateSector sector, int level) {
        
		// Rules deeper than maxLevel are not traced; otherwise the rule traces itself through this
		// object and its result is returned. Unlike the rule-object overload, the level is not
		// stored here.
		if (getMaxLevel() < level) {
            return true;
        }
        
        return rule.trace(sector, this, level);
    }
    
    /**
      ***********************************************************************************************
      * trace rule part.
      ***********************************************************************************************
     */
    public boolean trace(ProrateRuleObject pobj, ProrateSector sector, int level) {

		if (getMaxLevel() < level) {
            return true;
        }
        
        // The level is stored before delegating so it is current while the object writes its
        // lines.
        setLevel(level);
        return pobj.trace(sector, this, level);
    }

    /**
      ***********************************************************************************************
      * output msg with level.<br>
      ***********************************************************************************************
     */
    public boolean trace(String traceMessage, int sequenceNo, int level) {
        // This overload compares nothing with maxLevel and writes at whatever level it is given.
        setLevel(level);
        trace(traceMessage, sequenceNo);
        return true;
    }

    /**
      ***********************************************************************************************
      * output msg with seqno.<br>
      ***********************************************************************************************
     */
    public boolean trace(String traceMessage, int sequenceNo) {
    
        // The sequence number stays stored until the next message replaces it, so the subclass can
        // read it with getSequenceNo while writing.
        setSequenceNo(sequenceNo);
        trace(traceMessage);
        return true;
    }
    
    /**
      ***********************************************************************************************
      * ouput one message.
      ***********************************************************************************************
     */
    public abstract boolean trace(String traceMessage);
    
    /**
      ***********************************************************************************************
      * ouput closing message.
      ***********************************************************************************************
     */
    public boolean close() {
        // Default close does nothing and reports true.
        return true;
    }
    
    /**
      ***********************************************************************************************
      * generate message for fixed fare, which is a child method.
      ***********************************************************************************************
     */
    public boolean traceFixedFareCheck(boolean pass, ProrateFareComponent fcomp) {

        setLevel(0);
        
	    if (getMaxLevel() < getLevel()) {
            return true;
        }
        
        String traceStr = "checkFixedFare";
        // The pass or fail word comes from the caller; the comparison below is only displayed, not
        // evaluated.
        traceStr += (pass == true ? " pass: " : " fail: ");
        // Reads the fixed-fare check of sector 0 only, so the component needs at least one sector;
        // e.g. "checkFixedFare pass: 900.0 >= 1000.0 * 0.9".
        traceStr += fcomp.getSectors()[0].getFixedFareCheck();
        traceStr += " >= ";
        traceStr += fcomp.getAudit().getFixedFare();
        traceStr += " * ";
        traceStr += fcomp.getFixedFareDiscount();
        
        trace(traceStr, -1);
        return true;
    }
    
    /**
      ***********************************************************************************************
      * generate message for proratevalue, which is a child method.
      ***********************************************************************************************
     */
    public boolean traceValue(ProrateFareComponent fcomp, int i) {

        setLevel(0);
        
        if (getMaxLevel() < getLevel()) {
            return true;
        }
        
        String traceStr = "prorateValue set by ";

        // Both start at 0, but each branch below assigns them.
        double nuc = 0, rest = 0;
        
        // Bits are tested in order, so a sector with both 0x1000000 and 0x2000000 set is labelled
        // SPA; with neither set the SRP nuc is used.
        if ((fcomp.getSectors()[i].getProrationType() & 0x1000000) != 0) {
            traceStr += "SPA: ";
            nuc = fcomp.getSectors()[i].getSpaNuc();
            // rest is prorated class diff plus prorated secure charge in all three branches; only
            // the nuc getter differs.
            rest = fcomp.getSectors()[i].getProratedClassDiff() + fcomp.getSectors()[i].getProratedSecureCharge();
        }
        else if ((fcomp.getSectors()[i].getProrationType() & 0x2000000) != 0) {
            traceStr += "APDP: ";
            nuc = fcomp.getSectors()[i].getApdpNuc();
            rest = fcomp.getSectors()[i].getProratedClassDiff() + fcomp.getSectors()[i].getProratedSecureCharge();
        }
        else {
            traceStr += "SRP: ";
            nuc = fcomp.getSectors()[i].getSrpNuc();
            rest = fcomp.getSectors()[i].getProratedClassDiff() + fcomp.getSectors()[i].getProratedSecureCharge();
        }
        
        // i must be a valid sector index; e.g. "prorateValue set by SRP: 120.0 = 100.0(NUC) +
        // 20.0".
        traceStr += fcomp.getSectors()[i].getProrateValue();
        traceStr += " = ";
        traceStr += nuc;
        traceStr += "(NUC) + ";
        traceStr += rest;
        
        trace(traceStr, fcomp.getSectors()[i].getSequenceNo());
        return true;
    }

    /**
      ***********************************************************************************************
      * generate message for proratevalue, which is a child method.
      ***********************************************************************************************
     */
    public boolean traceRest(ProrateAudit audit, double rest, double totalProrateFactor, int i) {
     
        setLevel(0);
        
        if (getMaxLevel() < getLevel())
            return true;

        String traceStr = "set rest to proratevalue ";
        // Prints the sector's prorate value as it stands when called, then the operands; nothing
        // is added here.
        traceStr += audit.getSectors()[i].getProrateValue();
        traceStr += " <-(+=) ";

        // With a zero total factor only rest is shown; otherwise rest * factor / total is printed,
        // e.g. rest 10.0, factor 3.0, total 6.0 gives "<-(+=) 10.0 * 3.0 / 6.0", a share of 5.0
        // not computed here.
        if (totalProrateFactor == 0.0) {
            traceStr += rest;
        }
        else {
            traceStr += rest;
            traceStr += " * ";
            traceStr += audit.getSectors()[i].getProrateFactor();
            traceStr += " / ";
            traceStr += totalProrateFactor;
        }
        
        trace(traceStr, audit.getSectors()[i].getSequenceNo());
        return true;
    }
    
    /**
      ***********************************************************************************************
      * generate message for proratevalue, which is a child method.
      ***********************************************************************************************
     */
    public boolean traceRest(ProrateFareComponent fcomp, double rest, double totalProrateFactor, int i) {
     
        setLevel(0);
        
        if (getMaxLevel() < getLevel())
            return true;
    
        // Same layout as the audit overload, but the sector comes from the fare component and the
        // prefix adds "in fcomp".
        String traceStr = "set rest to proratevalue in fcomp ";
        traceStr += fcomp.getSectors()[i].getProrateValue();
        traceStr += " <-(+=) ";
        
        if (totalProrateFactor == 0.0) {
            traceStr += rest;
        }
        else {
            traceStr += rest;
            traceStr += " * ";
            traceStr += fcomp.getSectors()[i].getProrateFactor();
            traceStr += " / ";
            traceStr += totalProrateFactor;
        }
        
        trace(traceStr, fcomp.getSectors()[i].getSequenceNo());
        return true;
    }

    /**
      ***********************************************************************************************
      * generate message for after-tkt proratevalue, which is a child method.
      ***********************************************************************************************
     */
    public boolean traceDiscount(ProrateAudit audit, double rest, boolean add_p, double totalProrateFactor, int i) {
     
        setLevel(0);
        
        if (getMaxLevel() < getLevel())
            return true;
    
        String traceStr = "discount ";
        traceStr += audit.getSectors()[i].getProrateValue();
        // add_p true prints "<-(+=)", false prints "<-(=)"; the amounts then follow the same
        // zero-total rule as traceRest.
        traceStr += (add_p == true ? " <-(+=) " : " <-(=) ");
        
        if (totalProrateFactor == 0.0) {
            traceStr += rest;
        }
        else {
            traceStr += rest;
            traceStr += " * ";
            traceStr += audit.getSectors()[i].getProrateFactor();
            traceStr += " / ";
            traceStr += totalProrateFactor;
        }
        
        trace(traceStr, audit.getSectors()[i].getSequenceNo());
        return true;
    }

    /**
      ***********************************************************************************************
      * generate message for tax, which is a child method.
      ***********************************************************************************************
     */
    public boolean traceTax(ProrateAudit audit, double taxValue, String type, double amount, int sectors, double error, int i) {

        setLevel(0);
        
      	if (getMaxLevel() < getLevel())
            return true;

        // e.g. type "XX", sector tax 4.0, taxValue 4.0, amount 12.0 over 3 sectors prints "tax XX
        // set 4.0 <-(+=) 4.0 (12.0 / 3)".
        String traceStr = "tax ";
        traceStr += type;
        traceStr += " set ";
        traceStr += audit.getSectors()[i].getTax();
        traceStr += " <-(+=) ";
        traceStr += taxValue;
        traceStr += " (";
        traceStr += amount;
        traceStr += " / ";
        traceStr += sectors;
        traceStr += ")";
        
        // The error term is appended only when non-zero, e.g. " + (0.01)".
        if (error != 0.0) {
            traceStr += " + (";
            traceStr += error;
            traceStr += ")";
        }
            
        trace(traceStr, audit.getSectors()[i].getSequenceNo());
        return true;
    }
    
    /**
      ***********************************************************************************************
      * generate message for commission and invoiceValue, which is a child method.
      ***********************************************************************************************
     */
    public boolean traceCommission(ProrateAudit audit, boolean noAmt,
                                double discountedValue, int restIndex, double rest) {
                                
        setLevel(0);
        
      	if (getMaxLevel() < getLevel())
            return true;

        // Own ticketing audits show commission against the audit's commission amount over
        // discountedValue; every other audit shows it from the commission rate over 100.
        if (audit.isOwnAudit() == true && audit.isTicketing() == true) {
	        for (int i = 0; i < audit.getSectors().length; i++) {
            
                String traceStr = "commission set ";
                traceStr += audit.getSectors()[i].getCommission();
                traceStr += " <- ";
                traceStr += audit.getSectors()[i].getProrateValue();
                traceStr += " * ";
                traceStr += audit.getCommissionAmt();

                // With noAmt the rate-based figure is shown in brackets as
                // "(discountedValue*rate/100)" right after the commission amount.
                if (noAmt == true) {
                    traceStr += "(";
                    traceStr += discountedValue;
                    traceStr += "*";
                    traceStr += audit.getCommissionRate();
                    traceStr += "/100)";
                }
                
                traceStr += " / ";
                traceStr += discountedValue;
                
                // Only the sector at restIndex shows the rest term; a restIndex outside the array
                // adds it to no line.
                if (i == restIndex) {
                    traceStr += " + (";
                    traceStr += rest;
                    traceStr += ")";
                }
                
                trace(traceStr, audit.getSectors()[i].getSequenceNo());
                
                // Each sector gets two lines under its own sequence number: commission, then
                // invoice value as prorate value plus tax minus commission, e.g. "invoiceValue set
                // 105.0 <- 100.0 + 10.0 - 5.0".
                traceStr = "invoiceValue set ";
                traceStr += audit.getSectors()[i].getInvoiceValue();
                traceStr += " <- ";
                traceStr += audit.getSectors()[i].getProrateValue();
                traceStr += " + ";
                traceStr += audit.getSectors()[i].getTax();
                traceStr += " - ";
                traceStr += audit.getSectors()[i].getCommission();
                
                trace(traceStr, audit.getSectors()[i].getSequenceNo());
        	}
        }
        else {
	        // An empty sector array writes nothing here but the method still returns true.
	        for (int i = 0; i < audit.getSectors().length; i++) {
            
                String traceStr = "commission set ";
                traceStr += audit.getSectors()[i].getCommission();
                traceStr += " <- ";
                traceStr += audit.getSectors()[i].getProrateValue();
                traceStr += " * ";
                // e.g. "commission set 5.0 <- 100.0 * 5.0 / 100".
                traceStr += audit.getCommissionRate();
                traceStr += " / 100";
                
                trace(traceStr, audit.getSectors()[i].getSequenceNo());
                
                traceStr = "invoiceValue set ";
                traceStr += audit.getSectors()[i].getInvoiceValue();
                traceStr += " <- ";
                traceStr += audit.getSectors()[i].getProrateValue();
                traceStr += " + ";
                traceStr += audit.getSectors()[i].getTax();
                traceStr += " - ";
                traceStr += audit.getSectors()[i].getCommission();
                
                trace(traceStr, audit.getSectors()[i].getSequenceNo());
        	}
		}
        return true;
    }
    
    /**
      ***********************************************************************************************
      * return maximum trace level.
      ***********************************************************************************************
     */
    public int getMaxLevel() {
        return maxLevel;    
    }

    /**
      ***********************************************************************************************
      * maximum trace level.
      ***********************************************************************************************
     */
    public void setMaxLevel(int maxLevel) {
        // Setting this directly enables tracing without setData; a value of -1 suppresses every
        // level-0 message.
        this.maxLevel = maxLevel;
    }
    
    /**
      ***********************************************************************************************
      * return sequence no of current sector
      ***********************************************************************************************
     */
    public int getSequenceNo() {
        return sequenceNo;    
    }
    
    /**
      ***********************************************************************************************
      * set sequence no
      ***********************************************************************************************
     */
    public void setSequenceNo(int sequenceNo) {
        this.sequenceNo = sequenceNo;    
    }

    /**
      ***********************************************************************************************
      * return the object of audit to be traced
      ***********************************************************************************************
     */
    public ProrateAudit getAudit() {
        return audit;    
    }

    /**
      ***********************************************************************************************
      * return trace level
      ***********************************************************************************************
     */
    public int getLevel() {
        return level;    
    }
    
    /**
      ***********************************************************************************************
      * set the object of audit which to be traced.
      ***********************************************************************************************
     */
    public void setAudit(ProrateAudit audit) {
         // Replaces the audit without touching maxLevel; only setData copies the audit's trace
         // level across.
         this.audit = audit;    
    }
    
    /**
      ***********************************************************************************************
      * set trace level.
      ***********************************************************************************************
     */
    public void setLevel(int level) {
        // Each top-level trace method overwrites this, so a subclass reading getLevel inside
        // trace(String) sees the level of the message being written.
        this.level = level;    
    }
}
