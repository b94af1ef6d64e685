package jp.quadevex.gnp.rulebase;

/**
 * An element read from a rule file: a rule object of the engine or a model of the editor.
 */
public interface ProrateRulebaseElement {
    public void setComment(String comment);
}
