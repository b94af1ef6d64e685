package jp.quadevex.gnp.rulebase.xml;

import gnu.lists.LList;
import gnu.math.IntNum;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Vector;

import jp.quadevex.glj.lisp.Lisp;
import jp.quadevex.gnp.prubae.Prubae;
import jp.quadevex.gnp.prubae.PrubaeModel;
import jp.quadevex.gnp.prubae.PrubaeModelDoStatement;
import jp.quadevex.gnp.prubae.PrubaeModelFunction;
import jp.quadevex.gnp.prubae.PrubaeModelIf;
import jp.quadevex.gnp.prubae.PrubaeModelJudge;
import jp.quadevex.gnp.prubae.PrubaeModelJudgeStatement;
import jp.quadevex.gnp.prubae.PrubaeModelValueStatement;
import jp.quadevex.gnp.prubae.PrubaeReader;
import jp.quadevex.gnp.rulebase.ProrateRulebaseElement;
import jp.quadevex.gnp.rulebase.ProrateRulebaseElementFactory;
import jp.quadevex.gnp.rulebase.ProrateRulebaseException;

/**
 * Reads a rule file into the editor's models. XmlRulebase parses the file and calls this
 * factory for each element, innermost first, as it calls ProrateRuleObjectFactory for the
 * engine. A call does not know whether its element stands as a statement or as a value, so
 * every element is first made a value statement; the rule, an if, a test and a percent turn
 * their parts into do or judge statements.
 */
public class PrubaeReaderXml implements PrubaeReader, ProrateRulebaseElementFactory {

    private Prubae editor = null;

    public void setEditor(Prubae theEditor) {
        editor = theEditor;
    }

    public Prubae getEditor() {
        return editor;
    }

    /**
     * A file that is not a rule stops the read with XmlRulebase's error.
     */
    public void read(String filename) {
        List elements = null;
        try {
            XmlRulebase rulebase = new XmlRulebase();
            rulebase.setElementFactory(this);
            elements = rulebase.read(new InputStreamReader(new FileInputStream(filename)));
            // A well-formed file whose root is not a rule gives no elements.
            if (elements == null || elements.size() == 0) {
                throw new ProrateRulebaseException(filename + " : no rule in file", null);
            }
        } catch (ProrateRulebaseException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        } catch (IOException e) {
            throw new IllegalArgumentException("IOException in read(" + filename + ") :" + e.getMessage(), e);
        }
        getEditor().setModel(makeRule(elements));
    }

    /**
     * XmlRulebase gives the rule as one list: the rule's Nop, for an EXTF a Set of one variable
     * for each argument, then the common Nop and its statements, the actions Nop and its
     * statements. Statements with no Nop before them are action statements.
     */
    PrubaeModelFunction makeRule(List elements) {
        PrubaeModelFunction function = (PrubaeModelFunction)elements.get(0);
        List statements = null;
        for (int i = 1; i < elements.size(); i++) {
            PrubaeModel element = (PrubaeModel)elements.get(i);
            if (element.getRegist() == 260) {
                statements = function.getCommon();
            } else if (element.getRegist() == 261) {
                statements = function.getActions();
            } else if (statements == null && function.getFunctionType() == PrubaeModelFunction.EXTF
                       && element.getRegist() == 291 && ((PrubaeModelValueStatement)element).getValues().size() == 1) {
                PrubaeModel var = (PrubaeModel)((PrubaeModelValueStatement)element).getValues().get(0);
                function.getArgs().add(((PrubaeModelValueStatement)var).getName());
            } else {
                if (statements == null) {
                    statements = function.getActions();
                }
                statements.add(toDo(element));
            }
        }
        return function;
    }

    /** The element as an action statement. */
    PrubaeModel toDo(Object element) {
        if (!(element instanceof PrubaeModelValueStatement)) {
            return (PrubaeModel)element;
        }
        PrubaeModelValueStatement value = (PrubaeModelValueStatement)element;
        PrubaeModelDoStatement statement = new PrubaeModelDoStatement();
        statement.setRegist(value.getRegist());
        statement.setName(value.getName());
        statement.setValues(value.getValues());
        statement.setComment(value.getComment());
        return statement;
    }

    /** The element as a judgement. */
    PrubaeModel toJudge(Object element) {
        if (!(element instanceof PrubaeModelValueStatement)) {
            return (PrubaeModel)element;
        }
        PrubaeModelValueStatement value = (PrubaeModelValueStatement)element;
        PrubaeModelJudgeStatement statement = new PrubaeModelJudgeStatement();
        statement.setRegist(value.getRegist());
        statement.setName(value.getName());
        statement.setValues(value.getValues());
        statement.setComment(value.getComment());
        return statement;
    }

    private List toJudges(List elements) {
        List judges = new Vector();
        for (int i = 0; i < elements.size(); i++) {
            judges.add(toJudge(elements.get(i)));
        }
        return judges;
    }

    private PrubaeModelValueStatement makeValue(short regist, String name, List values, String comment) {
        PrubaeModelValueStatement value = new PrubaeModelValueStatement();
        value.setRegist(regist);
        value.setName(name);
        // An auto variable is found in the lists by its statement.
        value.setStatement(name);
        value.setValues(values);
        value.setComment(comment);
        return value;
    }

    /**
     * The name of a built-in function or variable is the third element of its entry in the
     * editor's lists.
     */
    private String nameOf(short regist) {
        LList lists = Lisp.append(Lisp.append(Lisp.append(getEditor().getValueList(), getEditor().getVarList()),
                                              Lisp.append(getEditor().getConstList(), getEditor().getDoList())),
                                  getEditor().getJudgeList());
        return Lisp.car(Lisp.cdr(Lisp.cdr(Lisp.assoc(new IntNum(regist), lists)))).toString();
    }

    private List list(Object first, Object second) {
        List values = new Vector();
        if (first != null) {
            values.add(first);
        }
        if (second != null) {
            values.add(second);
        }
        return values;
    }

    private int toDate(String date) {
        if (date == null || date.equals("")) {
            return 0;
        }
        return Integer.parseInt(date);
    }

    /**
     * The rule (regist 257 spa, 258 apdp, 263 extf, 264 part) or the mark that its common (260)
     * or action (261) statements follow.
     */
    public ProrateRulebaseElement makeNopObject(short regist, String first, String second, String from, String until, String type, String comment) {
        PrubaeModelFunction function = new PrubaeModelFunction();
        function.setRegist(regist);
        function.setComment(comment);
        if (regist == 257) {
            function.setFunctionType(PrubaeModelFunction.SPA);
            function.setCarrier(first);
            function.setTkCarrier(second);
        } else if (regist == 258) {
            function.setFunctionType(PrubaeModelFunction.APDP);
            function.setCarrier(first);
        } else if (regist == 263) {
            function.setFunctionType(PrubaeModelFunction.EXTF);
            function.setName(first);
            function.setArgs(new Vector());
            if ("judge".equals(type)) {
                function.setExtfReturnType(PrubaeModelFunction.ExtfReturnJudgement);
            } else if ("action".equals(type)) {
                function.setExtfReturnType(PrubaeModelFunction.ExtfReturnAction);
            }
        } else if (regist == 264) {
            function.setFunctionType(PrubaeModelFunction.PART);
            function.setName(first);
        }
        function.setFromDate(toDate(from));
        function.setToDate(toDate(until));
        return function;
    }

    /**
     * The editor has no model for a part's body apart from its rule.
     */
    public ProrateRulebaseElement makePartObject(String name, List statements, String comment) {
        throw new IllegalArgumentException("part object: not an element of a rule file");
    }

    public ProrateRulebaseElement makeEndObject(String comment) {
        return makeValue(PrubaeWriterXml.END, nameOf(PrubaeWriterXml.END), new Vector(), comment);
    }

    public ProrateRulebaseElement makeTestObject(List test, List thenbody, List elsebody, String comment) {
        PrubaeModelIf ifModel = new PrubaeModelIf();
        ifModel.setCondition(toJudge(test.get(0)));
        for (int i = 0; i < thenbody.size(); i++) {
            ifModel.getThens().add(toDo(thenbody.get(i)));
        }
        for (int i = 0; i < elsebody.size(); i++) {
            ifModel.getElses().add(toDo(elsebody.get(i)));
        }
        ifModel.setComment(comment);
        return ifModel;
    }

    public ProrateRulebaseElement makeAndObject(List test, String comment) {
        return makeValue(PrubaeWriterXml.AND, nameOf(PrubaeWriterXml.AND), toJudges(test), comment);
    }

    public ProrateRulebaseElement makeOrObject(List clauses, String comment) {
        return makeValue(PrubaeWriterXml.OR, nameOf(PrubaeWriterXml.OR), toJudges(clauses), comment);
    }

    /**
     * A judge element stands for a condition not yet chosen, as it does for the engine.
     */
    public ProrateRulebaseElement makeJudgeObject(List clauses, String comment) {
        PrubaeModelJudge judge = new PrubaeModelJudge();
        judge.setComment(comment);
        return judge;
    }

    /**
     * The editor has no models for a switch, its branches and cases, or a table: a rule that
     * holds one cannot be read into it.
     */
    public ProrateRulebaseElement makeSwitchObject(List args, List branches, String comment) {
        throw new IllegalArgumentException("switch: not in the editor's models");
    }

    public ProrateRulebaseElement makeBranchObject(List caseobj, List actobj, String comment) {
        throw new IllegalArgumentException("branch: not in the editor's models");
    }

    public ProrateRulebaseElement makeCaseObject(List caseobj, String comment) {
        throw new IllegalArgumentException("case: not in the editor's models");
    }

    public ProrateRulebaseElement makeBoolObject(boolean value, String comment) {
        short regist = value ? PrubaeWriterXml.TRUE : PrubaeWriterXml.FALSE;
        return makeValue(regist, nameOf(regist), new Vector(), comment);
    }

    public ProrateRulebaseElement makeReturnObject(ProrateRulebaseElement obj, String comment) {
        return makeValue(PrubaeWriterXml.RETURN, nameOf(PrubaeWriterXml.RETURN), list(obj, null), comment);
    }

    public ProrateRulebaseElement makeMultivalObject(List values, String comment) {
        return makeValue(PrubaeWriterXml.MULTIVAL, nameOf(PrubaeWriterXml.MULTIVAL), new Vector(values), comment);
    }

    public ProrateRulebaseElement makeIntervalObject(ProrateRulebaseElement low, ProrateRulebaseElement high, String comment) {
        return makeValue(PrubaeWriterXml.INTERVAL, nameOf(PrubaeWriterXml.INTERVAL), list(low, high), comment);
    }

    public ProrateRulebaseElement makeAmountObject(String currency, double amount, String comment) {
        return makeValue(PrubaeWriterXml.AMOUNT, nameOf(PrubaeWriterXml.AMOUNT), list(currency, Double.valueOf(amount)), comment);
    }

    /**
     * A percent is a do statement's: the statement of its element with the percent set.
     */
    public ProrateRulebaseElement makePercentObject(double per, ProrateRulebaseElement elem, String comment) {
        PrubaeModelDoStatement statement = (PrubaeModelDoStatement)toDo(elem);
        statement.setPercent(per);
        statement.setComment(comment);
        return statement;
    }

    public ProrateRulebaseElement makeVarObject(short regist, String comment) {
        return makeValue(regist, nameOf(regist), new Vector(), comment);
    }

    public ProrateRulebaseElement makeExternObject(String extfName, String parentName, List args, String comment) {
        return makeValue((short)0x09ff, extfName, new Vector(args), comment);
    }

    public ProrateRulebaseElement makePartcallObject(String name, String comment) {
        return makeValue(PrubaeWriterXml.PARTCALL, name, new Vector(), comment);
    }

    public ProrateRulebaseElement makeFuncObject(short regist, List value, String comment) {
        return makeValue(regist, nameOf(regist), new Vector(value), comment);
    }

    public ProrateRulebaseElement makeApplyObject(boolean inisp, String carrier, String secCarrier, String comment) {
        return makeApplyObject(inisp,
                               carrier == null ? null : makeStringObject(carrier, null),
                               secCarrier == null ? null : makeStringObject(secCarrier, null),
                               comment);
    }

    public ProrateRulebaseElement makeApplyObject(boolean inisp, ProrateRulebaseElement robj, ProrateRulebaseElement secCarrier, String comment) {
        short regist = inisp ? PrubaeWriterXml.APPLY_SPA : PrubaeWriterXml.APPLY_APDP;
        return makeValue(regist, nameOf(regist), list(robj, secCarrier), comment);
    }

    public ProrateRulebaseElement makeNumberObject(double value, String comment) {
        return makeValue(PrubaeWriterXml.NUMBER, nameOf(PrubaeWriterXml.NUMBER), list(Double.valueOf(value), null), comment);
    }

    public ProrateRulebaseElement makeDateObject(short month, short day, String comment) {
        return makeValue(PrubaeWriterXml.DATE, nameOf(PrubaeWriterXml.DATE), list(Short.valueOf(month), Short.valueOf(day)), comment);
    }

    public ProrateRulebaseElement makeStringObject(String str, String comment) {
        return makeValue(PrubaeWriterXml.STRING, nameOf(PrubaeWriterXml.STRING), list(str, null), comment);
    }

    public ProrateRulebaseElement makePathObject(List value, String comment) {
        return makeValue(PrubaeWriterXml.PATH, nameOf(PrubaeWriterXml.PATH), new Vector(value), comment);
    }

    /** A user variable (regist 1536) is known by its name. */
    public ProrateRulebaseElement makeVarAutoObject(short regist, String varName, String comment) {
        return makeValue(regist, varName, new Vector(), comment);
    }

    public ProrateRulebaseElement makeTableObject(ProrateRulebaseElement rowKey, ProrateRulebaseElement colKey, List rowName, List colName, List matrix, String comment) {
        throw new IllegalArgumentException("table: not in the editor's models");
    }

    public ProrateRulebaseElement makeTableObject(ProrateRulebaseElement colKey, List colName, List matrix, String comment) {
        throw new IllegalArgumentException("table: not in the editor's models");
    }

    /**
     * Made only when a rule is selected by its keys, which the editor does not do.
     */
    public ProrateRulebaseElement makeErrorObject(int prorateCode, String objectName, String comment) {
        throw new IllegalArgumentException("error object: not an element of a rule file");
    }
}
