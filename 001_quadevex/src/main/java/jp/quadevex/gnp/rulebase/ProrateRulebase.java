package jp.quadevex.gnp.rulebase;

import java.util.List;

/**
 * The rule files: selects a SPA, APDP, EXTF or PART rule and reads it into elements made by the
 * element factory.
 */
public interface ProrateRulebase {
    public void setElementFactory(ProrateRulebaseElementFactory factory);
    public boolean selectEXTF(String name) throws ProrateRulebaseException;
    public boolean selectPART(String name) throws ProrateRulebaseException;
    public List read() throws ProrateRulebaseException;
    public List read(boolean isSPA, String carrier, String tkCarrier, String issueDate, boolean skipToActions) throws ProrateRulebaseException;
    public void close();
}
