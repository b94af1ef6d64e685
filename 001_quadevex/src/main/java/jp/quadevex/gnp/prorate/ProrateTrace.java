/*
 * Declares the sink that a proration reports its progress to: the fare component values with their
 * rates, each sector's rule calls, rule objects, residues, discounts, tax division and commission,
 * each through its own method. Every method returns a boolean, and close ends the trace. An
 * implementation is handed its output target through setData and the audit being traced through
 * setAudit, and the rule and plain-text calls carry a level that can be set against setMaxLevel.
 */
package jp.quadevex.gnp.prorate;

import jp.quadevex.gnp.prorate.export.ProrateAudit;
import jp.quadevex.gnp.prorate.export.ProrateFareComponent;
import jp.quadevex.gnp.prorate.export.ProrateSector;

/**
 * Trace of a proration: the steps of the engine and of the rules, each with a level.
 */
public interface ProrateTrace {
    public boolean setData(Object data);
    public void setAudit(ProrateAudit audit);
    /**
     * The level passed with the rule, rule-object and text traces can be compared against this
     * bound.
     */
    public void setMaxLevel(int maxLevel);
    public boolean trace(ProrateFareComponent fcomp, int index, double localValue, double roeRate, double day5Rate);
    public boolean trace(ProrateRuntime runtime, String rule, String carrier, String tkCarrier);
    public boolean trace(ProrateRule rule, ProrateSector sector, int level);
    public boolean trace(ProrateRuleObject pobj, ProrateSector sector, int level);
    /**
     * The text overloads without a level or sequence number leave those choices to the
     * implementation.
     */
    public boolean trace(String str, int sequenceNo, int level);
    public boolean trace(String str, int sequenceNo);
    public boolean trace(String str);
    public boolean close();
    public boolean traceFixedFareCheck(boolean pass, ProrateFareComponent fcomp);
    public boolean traceValue(ProrateFareComponent fcomp, int i);
    public boolean traceRest(ProrateAudit audit, double rest, double totalProrateFactor, int i);
    public boolean traceRest(ProrateFareComponent fcomp, double rest, double totalProrateFactor, int i);
    public boolean traceDiscount(ProrateAudit audit, double rest, boolean add_p, double totalProrateFactor, int i);
    public boolean traceTax(ProrateAudit audit, double taxValue, String type, double amount, int sectors, double error, int i);
    public boolean traceCommission(ProrateAudit audit, boolean noAmt, double discountedValue, int restIndex, double rest);
}
