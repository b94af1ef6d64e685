/*
 * Builds a JDOM tree from the editor's model and writes it pretty-printed to a file in the rule
 * grammar. write makes a root "rule" element the current one and asks the top model to write
 * itself. Each model calls back the method of its kind, which adds its element under current.
 * Nested lists and conditions are written by pointing current at a new element and restoring it
 * afterwards. The size methods write a model into a detached scratch element and measure its text,
 * leaving the tree being built untouched.
 */
package jp.quadevex.gnp.rulebase.xml;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import jp.quadevex.gnp.prubae.Prubae;
import jp.quadevex.gnp.prubae.PrubaeModel;
import jp.quadevex.gnp.prubae.PrubaeModelDoStatement;
import jp.quadevex.gnp.prubae.PrubaeModelFunction;
import jp.quadevex.gnp.prubae.PrubaeModelIf;
import jp.quadevex.gnp.prubae.PrubaeModelJudge;
import jp.quadevex.gnp.prubae.PrubaeModelJudgeStatement;
import jp.quadevex.gnp.prubae.PrubaeModelValue;
import jp.quadevex.gnp.prubae.PrubaeModelValueStatement;
import jp.quadevex.gnp.prubae.PrubaeWriter;
import jp.quadevex.gnp.rulebase.ProrateRulebaseException;
import jp.quadevex.gnp.rulebase.ProrateRulebaseWriter;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Writes the editor's model as a rule file in the grammar XmlRulebase reads. Each model writes
 * itself by calling back the method of its kind, which adds its element to the current one.
 */
public class PrubaeWriterXml implements PrubaeWriter, ProrateRulebaseWriter {

    /*
     * Regist codes of the editor's own statements and constants; the built-in functions and
     * variables keep the codes XmlRulebase gives them.
     */
    static final short END        = 0x0121;
    static final short RETURN     = 0x0122;
    static final short AND        = 0x0124;
    static final short OR         = 0x0125;
    static final short TRUE       = 0x0126;
    static final short FALSE      = 0x0127;
    static final short APPLY_SPA  = 0x0134;
    static final short APPLY_APDP = 0x0135;
    static final short PARTCALL   = 0x0139;
    static final short MULTIVAL   = 0x0141;
    static final short INTERVAL   = 0x0142;
    /**
     * NUMBER through PATH are the single low bits 0x01 to 0x10 on 0x0200, but makeElement matches
     * every code here as an exact value, never as a mask.
     */
    static final short NUMBER     = 0x0201;
    static final short DATE       = 0x0202;
    static final short STRING     = 0x0204;
    static final short AMOUNT     = 0x0208;
    static final short PATH       = 0x0210;

    /**
     * Must be set before write: with it null, getEditor().getModel() throws NullPointerException.
     */
    private Prubae editor = null;
    /* The element the model being written adds its element to. */
    private Element current = null;

    public void setEditor(Prubae theEditor) {
        editor = theEditor;
    }

    public Prubae getEditor() {
        return editor;
    }

    public void write(String filename) throws ProrateRulebaseException {
        // current starts at the root, so the top model's element becomes the root's only child.
        current = new Element("rule");
        Document doc = new Document(current);
        // The whole tree is built in memory before the file is opened, so a model that throws
        // during writing leaves no file created.
        getEditor().getModel().writeModel(this);
        try {
            OutputStream stream = new FileOutputStream(filename);
            new XMLOutputter(Format.getPrettyFormat()).output(doc, stream);
            stream.close();
        } catch (IOException e) {
            // The IOException is kept as the cause, and its message is prefixed with the file
            // name.
            throw new ProrateRulebaseException("IOException in write(" + filename + ") :" + e.getMessage(), e);
        }
    }

    /**
     * Writes each model of the list into a new element of this name.
     */
    private Element writeList(String name, List models) {
        Element element = new Element(name);
        // Saves the caller's element so nested writes go into the new one. Without the restore
        // below, the caller's later siblings would land inside this list.
        Element parent = current;
        current = element;
        // A null list gives an empty element, and entries that are not a PrubaeModel are passed
        // over.
        for (int i = 0; models != null && i < models.size(); i++) {
            if (models.get(i) instanceof PrubaeModel) {
                ((PrubaeModel)models.get(i)).writeModel(this);
            }
        }
        current = parent;
        // The element is returned detached; callers either add it as a child or unwrap its
        // content.
        return element;
    }

    private Element setComment(Element element, PrubaeModel model) {
        // Both null and "" leave the attribute out. The same element is returned so calls can be
        // chained.
        if (model.getComment() != null && !model.getComment().equals("")) {
            element.setAttribute("comment", model.getComment());
        }
        return element;
    }

    /**
     * The size of a model is the length of its XML text.
     */
    private int getModelSize(PrubaeModel model) {
        // writeList swaps current and restores it, so measuring never touches the tree being
        // written. Only the model's own element is rendered, without the "size" wrapper, using
        // XMLOutputter's default format rather than the pretty one, and the length is counted in
        // characters.
        List elements = writeList("size", java.util.Collections.singletonList(model)).getChildren();
        return new XMLOutputter().outputString(elements).length();
    }

    /**
     * The rule's element with its keys, an EXTF's arguments, then its common and action
     * statements. A date of 0 (none) is left out.
     */
    public void writeFunction(PrubaeModelFunction model) {
        Element element = null;
        // SPA keys on carrier and tkCarrier, APDP on carrier alone, and EXTF on its name. Any
        // other function type is written as a "part" with its name.
        switch (model.getFunctionType()) {
            case PrubaeModelFunction.SPA:
                element = new Element("spa");
                element.setAttribute("carrier", model.getCarrier());
                element.setAttribute("tkCarrier", model.getTkCarrier());
                break;
            case PrubaeModelFunction.APDP:
                element = new Element("apdp");
                element.setAttribute("carrier", model.getCarrier());
                break;
            case PrubaeModelFunction.EXTF:
                element = new Element("extf");
                element.setAttribute("name", model.getName());
                // Any return type other than judgement or action is written as "value".
                String type = "value";
                if (model.getExtfReturnType() == PrubaeModelFunction.ExtfReturnJudgement)
                    type = "judge";
                else if (model.getExtfReturnType() == PrubaeModelFunction.ExtfReturnAction)
                    type = "action";
                element.setAttribute("type", type);
                break;
            default:
                element = new Element("part");
                element.setAttribute("name", model.getName());
                break;
        }
        // 0 stands for no date and leaves the attribute out; any other value is written as the
        // decimal text of the number.
        if (model.getFromDate() != 0)
            element.setAttribute("validStart", "" + model.getFromDate());
        if (model.getToDate() != 0)
            element.setAttribute("validEnd", "" + model.getToDate());
        setComment(element, model);
        // Added before its children are built; the argument, common and action lists are built
        // detached and appended in that order.
        current.addContent(element);
        if (model.getFunctionType() == PrubaeModelFunction.EXTF) {
            Element args = new Element("extf-args");
            for (int i = 0; model.getArgs() != null && i < model.getArgs().size(); i++) {
                // Names keep their list order. Each entry is cast to String, so an entry of
                // another type throws ClassCastException.
                args.addContent(new Element("extf-arg").setAttribute("name", (String)model.getArgs().get(i)));
            }
            element.addContent(args);
        }
        // Both lists are always written, as empty elements when the model's list is null or empty.
        element.addContent(writeList("common", model.getCommon()));
        element.addContent(writeList("actions", model.getActions()));
    }

    public int getFunctionSize(PrubaeModelFunction model) {
        return getModelSize(model);
    }

    /**
     * The condition, then the then and else statements.
     */
    public void writeIf(PrubaeModelIf model) {
        // The comment goes on the "if" element, which is added first so that the condition can be
        // written straight into it.
        Element element = setComment(new Element("if"), model);
        current.addContent(element);
        Element parent = current;
        current = element;
        // The condition must not be null. It becomes the first child, ahead of the then and else
        // lists.
        model.getCondition().writeModel(this);
        // Restored before the lists are built, because writeList saves and restores whatever
        // current holds at the time.
        current = parent;
        element.addContent(writeList("then", model.getThens()));
        element.addContent(writeList("else", model.getElses()));
    }

    public int getIfSize(PrubaeModelIf model) {
        return getModelSize(model);
    }

    /**
     * An action statement; a percent other than 0 wraps the statement's element.
     */
    public void writeDoStatement(PrubaeModelDoStatement model) {
        Element element = makeElement(model.getRegist(), model.getName(), model.getValues());
        // For example, a percent of 50.0 gives action-statement > percent number="50.0" >
        // statement element. A percent of 0.0 leaves the statement unwrapped.
        if (model.getPercent() != 0.0) {
            element = new Element("percent").setAttribute("number", "" + model.getPercent()).addContent(element);
        }
        // The comment sits on the action-statement wrapper, not on the statement element or the
        // percent element.
        current.addContent(setComment(new Element("action-statement"), model).addContent(element));
    }

    public int getDoStatementSize(PrubaeModelDoStatement model) {
        return getModelSize(model);
    }

    /**
     * A condition with no judge statement chosen.
     */
    public void writeJudge(PrubaeModelJudge model) {
        // An empty "judge" element, holding at most the comment attribute.
        current.addContent(setComment(new Element("judge"), model));
    }

    public int getJudgeSize(PrubaeModelJudge model) {
        return getModelSize(model);
    }

    public void writeJudgeStatement(PrubaeModelJudgeStatement model) {
        Element element = makeElement(model.getRegist(), model.getName(), model.getValues());
        // As with action statements, the comment goes on the wrapper and the statement element
        // sits inside it.
        current.addContent(setComment(new Element("judge-statement"), model).addContent(element));
    }

    public int getJudgeStatementSize(PrubaeModelJudgeStatement model) {
        return getModelSize(model);
    }

    /**
     * A plain value stands for the values it holds.
     */
    public void writeValue(PrubaeModelValue model) {
        // removeContent detaches the built children and returns them, so the values are added
        // straight into current with no "value" wrapper. A plain value's comment is not written.
        current.addContent(writeList("value", model.getValues()).removeContent());
    }

    public int getValueSize(PrubaeModelValue model) {
        return getModelSize(model);
    }

    public void writeValueStatement(PrubaeModelValueStatement model) {
        // Unlike action and judge statements, the comment is set on the statement's own element,
        // with no wrapper.
        current.addContent(setComment(makeElement(model.getRegist(), model.getName(), model.getValues()), model));
    }

    public int getValueStatementSize(PrubaeModelValueStatement model) {
        return getModelSize(model);
    }

    /**
     * The element of a statement or value: a constant from its values, a variable (codes 0x400
     * to 0x7ff) by name, the editor's own statements by code, any other function as a funcall
     * of its name with its values as arguments.
     */
    private Element makeElement(short regist, String name, List values) {
        Element element = null;
        switch (regist) {
            case NUMBER:
                // The first value must be a Number and is written as a double, so 5 becomes "5.0".
                return new Element("number").setAttribute("value", "" + ((Number)values.get(0)).doubleValue());
            case DATE:
                // Month comes from the first value and day from the second, each through toString.
                return new Element("date").setAttribute("month", values.get(0).toString()).setAttribute("day", values.get(1).toString());
            case STRING:
                return new Element("string").setAttribute("value", values.get(0).toString());
            case AMOUNT:
                // The currency comes from the first value and the amount from the second, written
                // as a double: "USD" and 300 give currency="USD" value="300.0".
                return new Element("amount").setAttribute("currency", values.get(0).toString())
                    .setAttribute("value", "" + ((Number)values.get(1)).doubleValue());
            // The constants, partcall, end, true and false return here, so their values are not
            // written as children.
            case PARTCALL:
                return new Element("partcall").setAttribute("name", name);
            case END:
                return new Element("end");
            case TRUE:
                return new Element("true");
            case FALSE:
                return new Element("false");
            case RETURN:
                element = new Element("return");
                break;
            case AND:
                element = new Element("and");
                break;
            case OR:
                element = new Element("or");
                break;
            case MULTIVAL:
                element = new Element("multival");
                break;
            case INTERVAL:
                element = new Element("interval");
                break;
            case PATH:
                element = new Element("path");
                break;
            default:
                // regist is a signed short: 0x0500 is a variable, while 0x0800 and any negative
                // code fall through to funcall.
                if (regist >= 0x0400 && regist < 0x0800) {
                    return new Element("variable").setAttribute("name", name);
                }
                element = new Element("funcall").setAttribute("name", name);
                break;
        }
        // setContent replaces any content with the values' elements, each written by its own model
        // through writeList, in list order.
        return element.setContent(writeList("values", values).removeContent());
    }
}
