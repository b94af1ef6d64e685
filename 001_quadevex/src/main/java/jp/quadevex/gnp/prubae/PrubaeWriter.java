package jp.quadevex.gnp.prubae;

import jp.quadevex.gnp.rulebase.ProrateRulebaseException;

/**
 * Writes the editor's model out as a rule.
 */
public interface PrubaeWriter {
    public void setEditor(Prubae editor);
    public void write(String filename) throws ProrateRulebaseException;
}
