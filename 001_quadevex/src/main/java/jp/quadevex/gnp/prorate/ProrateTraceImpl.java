/*
 * Turns proration steps (fare component values, rule application, prorate values, rest and
 * discount shares, taxes, commissions) into readable text lines and hands each one to the subclass
 * through trace(String). setData must come first: it stores the audit and takes maxLevel from the
 * audit's trace level. Until then maxLevel is -1, so every formatter that sets level 0 returns at
 * once. Most formatters go through trace(String, int), which stores the sector's sequence number
 * before the abstract trace(String) is called, so a subclass can read the sequence number and the
 * level while it records. Rule and rule-object traces call back into the rule or object with this
 * trace and a level.
 */
package jp.quadevex.gnp.prorate;

import java.io.Serializable;

import jp.quadevex.gnp.prorate.export.ProrateAudit;
import jp.quadevex.gnp.prorate.export.ProrateFareComponent;
import jp.quadevex.gnp.prorate.export.ProrateSector;

/**
 * Base trace implementation; builds the trace messages and hands them to trace(String).
 * 
 */
public abstract class ProrateTraceImpl implements ProrateTrace, Serializable {

    /**
     * Highest level that gets recorded. A value below 0 stops every formatter that checks level 0.
     */
    int maxLevel = -1;
    /**
     * Level of the message being built, read by subclasses through getLevel when they record it.
     */
    int level = -1;

    /**
     * Audit stored by setData; the formatters below read the audit they are given, not this field.
     */
    ProrateAudit audit = null;

    /**
     * Sequence number of the sector the current message belongs to; -1 marks a message for a whole
     * fare component.
     */
    int sequenceNo = -1;

    /**
     * Initializes the trace with the given ProrateAudit.
     * 
     * @param data
     *            audit
     * @return true
     */
    @Override
    public boolean setData(Object data) {
        // Data that is not a ProrateAudit throws ClassCastException here. Null passes the cast and
        // then fails on getTraceLevel in the next line.
        setAudit((ProrateAudit) data);
        setMaxLevel(getAudit().getTraceLevel());
        return true;
    }

    @Override
    public boolean trace(ProrateFareComponent fcomp, int index, double localValue, 
    		                          double roeRate, double day5Rate) {
        setLevel(0);
        if (getMaxLevel() < getLevel()) {
            return true;
        }

        String traceStr = "Fare Component(";
        traceStr += index;
        traceStr += ") {";
        // Each sector adds "dep-dest ". For index 2, sectors AAA-BBB and BBB-CCC, value 50.0,
        // local 6000.0, roe 0.5 and 5-day rate 60.0, the line is "Fare Component(2) {AAA-BBB
        // BBB-CCC } 50.0 <- 6000.0 * 0.5(roe) / 60.0(5dy)".
        for(int i = 0; i < fcomp.getSectors().length; i++) {
            traceStr += fcomp.getSectors()[i].getDepCode();
            traceStr += "-";
            traceStr += fcomp.getSectors()[i].getDestCode();
            traceStr += " ";
        }
        traceStr += "} ";
        traceStr += fcomp.getValue();
        traceStr += " <- ";
        traceStr += localValue;
        traceStr += " * ";
        traceStr += roeRate;
        traceStr += "(roe) / ";
        traceStr += day5Rate;
        traceStr += "(5dy)";
        return trace(traceStr, -1);
    }
    
    @Override
    public boolean trace(ProrateRuntime runtime, 
                         String rule, String carrier, String tkCarrier) {
        setLevel(0);
        if (getMaxLevel() < getLevel()) {
            return true;
        }
        // This local hides the audit field; the issue date comes from the runtime's audit.
        ProrateAudit audit = runtime.audit;
        ProrateSector sector = runtime.sector;
        boolean apply = false;
        String traceStr = rule;
        // whether the rule's flag is set in the sector's proration type
        if (rule.equals("SPA")) {
            apply = (runtime.sector.getProrationType() & ProrateAudit.PRT_SPA) != 0;
        } else {
            apply = (runtime.sector.getProrationType() & ProrateAudit.PRT_PRVS) != 0;
        }
        if (apply) {
            traceStr +=" applied on [";
        } else {
            traceStr +=" not applied on [";
        }
        traceStr += sector.getDepCode();
        traceStr += " - ";
        traceStr += sector.getDestCode();
        traceStr += " ";
        traceStr += carrier;
        // Only SPA lines show the ticketing carrier after the carrier.
        if (rule.equals("SPA")) {
            traceStr += "/";
            traceStr += tkCarrier;
        }
        traceStr += " (";
        traceStr += audit.getIssueDate();
        traceStr += ")]";
        if (apply) {
            traceStr += " ";
            // The rate is printed as a percentage: 0.25 gives "25.0%of " followed by the base
            // amount type, the base amount, "(NUC)" and the NUC value, all taken from the SPA or
            // the APDP fields.
            traceStr += (rule.equals("SPA") ? sector.getSpaDiscountRate() :
                                                           sector.getApdpDiscountRate()) * 100.0;
            traceStr += "%of ";
            traceStr += (rule.equals("SPA") ? sector.getSpaBaseAmtType() :
                                                           sector.getApdpBaseAmtType());
            traceStr += (rule.equals("SPA") ? sector.getSpaBaseAmt() :
                                                           sector.getApdpBaseAmt());
            traceStr += "(NUC)";
            traceStr += (rule.equals("SPA") ? sector.getSpaNuc() :
                                              sector.getApdpNuc());
        }
        return trace(traceStr, sector.getSequenceNo());
    }

    @Override
    public boolean trace(ProrateRule rule, ProrateSector sector, int level) {
        // The level is checked but not stored here; the rule receives this trace and the level and
        // emits its own lines.
        if (getMaxLevel() < level) {
            return true;
        }
        return rule.trace(sector, this, level);
    }

    @Override
    public boolean trace(ProrateRuleObject pobj, ProrateSector sector, int level) {
        if (getMaxLevel() < level) {
            return true;
        }
        // Stored before delegating so that the object's lines carry this level. ProrateVar.trace
        // then calls trace(String, int, int), which sets the level again for each line.
        setLevel(level);
        return pobj.trace(sector, this, level);
    }
    
    @Override
    public boolean trace(String str, int sequenceNo, int level) {
        // No maxLevel check is made at this point; filtering is left to the caller or the
        // subclass.
        setLevel(level);
        trace(str, sequenceNo);
        return true;
    }

    /**
     * Writes a trace message for the given sequence number.<br>
     *
     * @param str            message
     * @param sequenceNo     sequenceNo
     * @return true
     */
    @Override
    public boolean trace(String str, int sequenceNo) {
        // Must be set before trace(str), because the subclass reads it through getSequenceNo when
        // it records the line.
        setSequenceNo(sequenceNo);
        trace(str);
        return true;
    }

    @Override
    public abstract boolean trace(String str);

    @Override
    public boolean close() {
        // There is nothing to release, so closing always reports success.
        return true;
    }

    @Override
    public boolean traceFixedFareCheck(boolean pass, ProrateFareComponent fcomp) {
        setLevel(0);
        if (getMaxLevel() < getLevel()) {
            return true;
        }
        String traceStr = "checkFixedFare";
        traceStr += pass ? " pass: " : " fail: " ;
        // Only the first sector's fixed-fare check value is compared against fixed fare times
        // discount.
        traceStr += fcomp.getSectors()[0].getFixedFareCheck();
        traceStr += " >= ";
        traceStr += fcomp.getAudit().getFixedFare();
        traceStr += " * ";
        traceStr += fcomp.getFixedFareDiscount();
        trace(traceStr, -1);
        return true;
    }
    
    @Override
    public boolean traceValue(ProrateFareComponent fcomp, int i) {
        setLevel(0);
        if (getMaxLevel() < getLevel()) {
            return true;
        }
        String traceStr = "prorateValue set by ";
        double nuc = 0.0;
        double rest = 0.0;
        // When both flags are set, SPA is chosen over APDP; with neither flag set, the SRP value
        // is shown. In all three cases rest is the prorated class difference plus the prorated
        // secure charge.
        if ((fcomp.getSectors()[i].getProrationType() & ProrateAudit.PRT_SPA) != 0) {
            traceStr += "SPA: ";
            nuc = fcomp.getSectors()[i].getSpaNuc();
            rest = fcomp.getSectors()[i].getProratedClassDiff() +
                                               fcomp.getSectors()[i].getProratedSecureCharge();
        } else if ((fcomp.getSectors()[i].getProrationType() & ProrateAudit.PRT_APDP) != 0) {
            traceStr += "APDP: ";
            nuc = fcomp.getSectors()[i].getApdpNuc();
            rest = fcomp.getSectors()[i].getProratedClassDiff() +
                                               fcomp.getSectors()[i].getProratedSecureCharge();
        } else {
            traceStr += "SRP: ";
            nuc = fcomp.getSectors()[i].getSrpNuc();
            rest = fcomp.getSectors()[i].getProratedClassDiff() +
                                               fcomp.getSectors()[i].getProratedSecureCharge();
        }
        // The stored prorate value is printed as the sum of the chosen NUC and rest, e.g. "SPA:
        // 130.0 = 100.0(NUC) + 30.0".
        traceStr += fcomp.getSectors()[i].getProrateValue();
        traceStr += " = ";
        traceStr += nuc;
        traceStr += "(NUC) + ";
        traceStr += rest;
        trace(traceStr, fcomp.getSectors()[i].getSequenceNo());
        return true;
    }
    
    @Override
    public boolean traceRest(ProrateAudit audit,
                             double rest,
                             double totalProrateFactor,
                             int i) {
        setLevel(0);
        if (getMaxLevel() < getLevel()) {
            return true;
        }
        String traceStr = "set rest to proratevalue ";
        traceStr += audit.getSectors()[i].getProrateValue();
        traceStr += " <-(+=) ";
        // With a total factor of 0, rest is shown unsplit. Otherwise the sector's share is shown
        // as rest * factor / total, e.g. rest 30, factor 2 and total 6 print "30.0 * 2.0 / 6.0",
        // which is 10.
        if (totalProrateFactor == 0.0) {
            traceStr += rest;
        } else {
            traceStr += rest;
            traceStr += " * ";
            traceStr += audit.getSectors()[i].getProrateFactor();
            traceStr += " / ";
            traceStr += totalProrateFactor;
        }
        trace(traceStr, audit.getSectors()[i].getSequenceNo());
        return true;
    }
    
    @Override
    public boolean traceRest(ProrateFareComponent fcomp,
                             double rest,
                             double totalProrateFactor,
                             int i) {
        setLevel(0);
        if (getMaxLevel() < getLevel()) {
            return true;
        }
        String traceStr = "set rest to proratevalue in fcomp ";
        traceStr += fcomp.getSectors()[i].getProrateValue();
        traceStr += " <-(+=) ";
        // Same split display as the audit version, but over the fare component's sectors.
        if (totalProrateFactor == 0.0) {
            traceStr += rest;
        } else {
            traceStr += rest;
            traceStr += " * ";
            traceStr += fcomp.getSectors()[i].getProrateFactor();
            traceStr += " / ";
            traceStr += totalProrateFactor;
        }
        trace(traceStr, fcomp.getSectors()[i].getSequenceNo());
        return true;
    }
    
    @Override
    public boolean traceDiscount(ProrateAudit audit,
                                 double rest,
                                 boolean add_p,
                                 double totalProrateFactor,
                                 int i) {
        setLevel(0);
        if (getMaxLevel() < getLevel()) {
            return true;
        }
        String traceStr = "discount ";
        traceStr += audit.getSectors()[i].getProrateValue();
        // add_p only chooses whether the text shows an addition "+=" or a replacement "=".
        traceStr += add_p ? " <-(+=) " : " <-(=) ";
        if (totalProrateFactor == 0.0) {
            traceStr += rest;
        } else {
            traceStr += rest;
            traceStr += " * ";
            traceStr += audit.getSectors()[i].getProrateFactor();
            traceStr += " / ";
            traceStr += totalProrateFactor;
        }
        trace(traceStr, audit.getSectors()[i].getSequenceNo());
        return true;
    }
    
    @Override
    public boolean traceTax(ProrateAudit audit,
                            double taxValue,
                            String type,
                            double amount,
                            int sectors,
                            double error,
                            int i) {
        setLevel(0);
        if (getMaxLevel() < getLevel()) {
            return true;
        }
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
        // The rounding error is appended only when it is nonzero, e.g. amount 10 over 3 sectors
        // with error 0.01 shows "(10.0 / 3) + (0.01)".
        if(error != 0.0){
            traceStr += " + (" ;
            traceStr += error;
            traceStr += ")"   ;
        }
        
        trace(traceStr, audit.getSectors()[i].getSequenceNo());
        return true;
    }
    
    @Override
    public boolean traceCommission(ProrateAudit audit,
    		                       boolean noAmt, 
    		                       double discountedValue, 
    		                       int restIndex,
    		                       double rest) {
        setLevel(0);
        if (getMaxLevel() < getLevel()) {
            return true;
        }

        // own ticketing audit: commission is distributed from the commission amount
        if (audit.isOwnAudit() && audit.isTicketing()) {
            // Each sector gets two lines, commission first and then the invoice value, both under
            // that sector's sequence number.
            for (int i = 0; i < audit.getSectors().length; i++) {
                String traceStr = "commission set ";
                traceStr += audit.getSectors()[i].getCommission();
                traceStr += " <- ";
                traceStr += audit.getSectors()[i].getProrateValue();
                traceStr += " * ";
                traceStr += audit.getCommissionAmt();
                // When noAmt is set, the commission amount is followed by the expression it came
                // from, e.g. discounted value 1000 and rate 5 show "(1000.0*5.0/100)".
                if (noAmt) {
                    traceStr += "(";
                    traceStr += discountedValue;
                    traceStr += "*";
                    traceStr += audit.getCommissionRate();
                    traceStr += "/100)";
                }
                traceStr += " / ";
                traceStr += discountedValue;
                // The leftover rest is shown only on the sector at restIndex.
                if (i == restIndex) {
                    traceStr +=" + (" ;
                    traceStr += rest;
                    traceStr += ")";
                }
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
            return true;
        }

        // Any other audit shows each sector's commission as prorate value times the commission
        // rate over 100.
        for (int i = 0; i < audit.getSectors().length; i++) {
            String traceStr = "commission set ";
            traceStr += audit.getSectors()[i].getCommission();
            traceStr += " <- ";
            traceStr += audit.getSectors()[i].getProrateValue();
            traceStr += " * ";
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
        return true;
    }

    /**
     * getMaxLevel
     * 
     * @return maxLevel
     */
    public int getMaxLevel() {
        return maxLevel;
    }

    /**
     * setMaxLevel
     * 
     * @param maxLevel
     *            maxLevel
     */
    @Override
    public void setMaxLevel(int maxLevel) {
        // Also set by setData from the audit's trace level.
        this.maxLevel = maxLevel;
    }

    /**
     * getSequenceNo
     * 
     * @return SequenceNo
     */
    public int getSequenceNo() {
        return sequenceNo;
    }
    /**
     * setSequenceNo
     * 
     * @param sequenceNo
     */
    public void setSequenceNo(int sequenceNo) {
        this.sequenceNo = sequenceNo;
    }
    /**
     * getAudit
     * 
     * @return Audit
     */
    public ProrateAudit getAudit() {
        return audit;
    }
    /**
     * getLevel
     * 
     * @return Level
     */
    public int getLevel() {
        return level;
    }
    /**
     * setAudit
     * 
     * @param audit
     */
    @Override
    public void setAudit(ProrateAudit audit) {
        this.audit = audit;
    }
    /**
     * setLevel
     * 
     * @param level
     */
    public void setLevel(int level) {
        this.level = level;
    }
}
