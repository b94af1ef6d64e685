/*
 * Writes rule editor models to a rulebase by double dispatch: each model's writeModel or getSize
 * calls the method named for its own kind. There is one write method and one size method for each
 * of seven model kinds.
 */
package jp.quadevex.gnp.rulebase;

import jp.quadevex.gnp.prubae.PrubaeModelDoStatement;
import jp.quadevex.gnp.prubae.PrubaeModelFunction;
import jp.quadevex.gnp.prubae.PrubaeModelIf;
import jp.quadevex.gnp.prubae.PrubaeModelJudge;
import jp.quadevex.gnp.prubae.PrubaeModelJudgeStatement;
import jp.quadevex.gnp.prubae.PrubaeModelValue;
import jp.quadevex.gnp.prubae.PrubaeModelValueStatement;

/**
 * Writes the rule editor's models to a rulebase: each model calls back the method of its own
 * kind from writeModel and getSize.
 */
public interface ProrateRulebaseWriter {
    public void writeFunction(PrubaeModelFunction model);
    public int getFunctionSize(PrubaeModelFunction model);
    public void writeIf(PrubaeModelIf model);
    public int getIfSize(PrubaeModelIf model);
    public void writeDoStatement(PrubaeModelDoStatement model);
    public int getDoStatementSize(PrubaeModelDoStatement model);
    /**
     * PrubaeModelJudge calls this for a condition whose judge statement has not been chosen yet.
     */
    public void writeJudge(PrubaeModelJudge model);
    public int getJudgeSize(PrubaeModelJudge model);
    public void writeJudgeStatement(PrubaeModelJudgeStatement model);
    public int getJudgeStatementSize(PrubaeModelJudgeStatement model);
    public void writeValue(PrubaeModelValue model);
    public int getValueSize(PrubaeModelValue model);
    public void writeValueStatement(PrubaeModelValueStatement model);
    public int getValueStatementSize(PrubaeModelValueStatement model);
}
