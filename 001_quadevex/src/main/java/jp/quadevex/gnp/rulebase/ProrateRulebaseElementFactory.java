/*
 * Creates the objects a rulebase builds while reading a rule file, with one method for each kind
 * of element. The rulebase passes inner elements that are already made, singly or in lists, so
 * each implementation decides what the whole read turns into, such as editor models. A method may
 * also refuse a kind by throwing, as PrubaeReaderXml does for switches and tables.
 */
package jp.quadevex.gnp.rulebase;

import java.util.List;

/**
 * Makes the elements that a rulebase reads, one method for each kind of element.
 */
public interface ProrateRulebaseElementFactory {
    /**
     * The regist picks either a rule (SPA, APDP, EXTF, PART) or a mark that its common or action
     * statements follow. from and until come as strings, which PrubaeReaderXml turns into 0 when
     * they are null or empty.
     */
    public ProrateRulebaseElement makeNopObject(short regist, String first, String second, String from, String until, String type, String comment);
    public ProrateRulebaseElement makePartObject(String name, List statements, String comment);
    public ProrateRulebaseElement makeEndObject(String comment);
    /**
     * test holds the condition, and thenbody and elsebody hold the statements for each outcome.
     */
    public ProrateRulebaseElement makeTestObject(List test, List thenbody, List elsebody, String comment);
    public ProrateRulebaseElement makeAndObject(List test, String comment);
    public ProrateRulebaseElement makeOrObject(List clauses, String comment);
    public ProrateRulebaseElement makeJudgeObject(List clauses, String comment);
    public ProrateRulebaseElement makeSwitchObject(List args, List branches, String comment);
    public ProrateRulebaseElement makeBranchObject(List caseobj, List actobj, String comment);
    public ProrateRulebaseElement makeCaseObject(List caseobj, String comment);
    public ProrateRulebaseElement makeBoolObject(boolean value, String comment);
    public ProrateRulebaseElement makeReturnObject(ProrateRulebaseElement obj, String comment);
    public ProrateRulebaseElement makeMultivalObject(List values, String comment);
    /**
     * low and high are the two bounds, each already made.
     */
    public ProrateRulebaseElement makeIntervalObject(ProrateRulebaseElement low, ProrateRulebaseElement high, String comment);
    public ProrateRulebaseElement makeAmountObject(String currency, double amount, String comment);
    public ProrateRulebaseElement makePercentObject(double per, ProrateRulebaseElement elem, String comment);
    public ProrateRulebaseElement makeVarObject(short regist, String comment);
    public ProrateRulebaseElement makeExternObject(String extfName, String parentName, List args, String comment);
    public ProrateRulebaseElement makePartcallObject(String name, String comment);
    public ProrateRulebaseElement makeFuncObject(short regist, List value, String comment);
    /**
     * In this form the carriers are plain strings. PrubaeReaderXml wraps each one in a string
     * object and calls the element form.
     */
    public ProrateRulebaseElement makeApplyObject(boolean inisp, String carrier, String secCarrier, String comment);
    public ProrateRulebaseElement makeApplyObject(boolean inisp, ProrateRulebaseElement robj, ProrateRulebaseElement secCarrier, String comment);
    public ProrateRulebaseElement makeNumberObject(double value, String comment);
    public ProrateRulebaseElement makeDateObject(short month, short day, String comment);
    public ProrateRulebaseElement makeStringObject(String str, String comment);
    public ProrateRulebaseElement makePathObject(List value, String comment);
    /**
     * The variable is known by varName rather than by a built-in entry.
     */
    public ProrateRulebaseElement makeVarAutoObject(short regist, String varName, String comment);
    public ProrateRulebaseElement makeTableObject(ProrateRulebaseElement rowKey, ProrateRulebaseElement colKey, List rowName, List colName, List matrix, String comment);
    /**
     * This form has column keys only, with no row key or row names.
     */
    public ProrateRulebaseElement makeTableObject(ProrateRulebaseElement colKey, List colName, List matrix, String comment);
    /**
     * An error element, given a prorate code and an object name.
     */
    public ProrateRulebaseElement makeErrorObject(int prorateCode, String objectName, String comment);
}
