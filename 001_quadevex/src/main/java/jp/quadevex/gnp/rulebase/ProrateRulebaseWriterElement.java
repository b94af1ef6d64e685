package jp.quadevex.gnp.rulebase;

/**
 * An element that a ProrateRulebaseWriter can write: a model of the rule editor.
 */
public interface ProrateRulebaseWriterElement {
    public void writeModel(ProrateRulebaseWriter rulebase);
    public int getSize(ProrateRulebaseWriter rulebase);
}
