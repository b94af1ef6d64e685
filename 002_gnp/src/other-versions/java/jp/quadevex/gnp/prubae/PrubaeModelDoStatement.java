/*
 * Models a function call whose code (regist) is looked up in the editor's do list, together with a
 * list of arguments and an optional percentage. updateStatement rebuilds the display text from the
 * looked-up name and each argument's own statement. check validates the argument count and the
 * arguments against the same list entry, and writeModel and getSize pass the model to the rulebase
 * writer. The constructor creates its own view and controller and links them to each other and to
 * this model.
 */
package jp.quadevex.gnp.prubae;

import gnu.lists.LList;
import gnu.math.IntNum;

import java.util.List;
import java.util.Vector;

import jp.quadevex.glj.lisp.Lisp;
import jp.quadevex.gnp.rulebase.ProrateRulebaseWriter;

/**
 * This class is an internal model class of rule editor. The rulebase is written
 * with this instances.
 */
public class PrubaeModelDoStatement extends PrubaeModelDo implements PrubaeModelStatement {

	public PrubaeModelDoStatement()
    {
		setView(new PrubaeViewDoStatement());
		getView().setModel(this);
		setController(new PrubaeControllerDoStatement());
		getController().setModel(this);
		getView().setController(getController());
		getController().setView(getView());
		setPercent(0.0);
		setName("");
    }
	
	/**
	 * Passes closeUI on only to arguments that are models; plain constants in the list are
	 * skipped.
	 */
	public void closeUI()
	{
		if (getValues() != null) {
			for (int i=0; i<getValues().size(); i++) {
				if (getValues().get(i) instanceof PrubaeModel)
					((PrubaeModel)getValues().get(i)).closeUI();
			}
		}
	}
	
	public String toString()
	{
		if (getComment() != null && getComment().equals("") == false) return getComment();
		else if (getStatement() != null && getStatement().equals("") == false) return getStatement();
		else return "DoStatement";
	}
	
	/**
	 * The second element of the entry keyed by regist is the function name. A found entry with a
	 * nil name, or codes 2559 and 313, gives an empty name, and an empty name falls back to the
	 * name stored by an earlier call. Example: name f, arguments with statements 1 and 2, and
	 * percent 50.0 give "50.0% of f(1 2)".
	 */
	public void updateStatement()
	{
		String funcName = null;
		LList list = getEditor().getDoList();
		LList item = Lisp.assoc(new IntNum(getRegist()), list);
		if (item != null) {
			if (Lisp.car(Lisp.cdr(item)) != null && Lisp.isNil(Lisp.car(Lisp.cdr(item))) == false) {
				if (getRegist() == 2559 || getRegist() == 313) funcName = "";
				else funcName = Lisp.car(Lisp.cdr(item)).toString();
			} else {
				funcName = "";
			}
		}
		if (funcName == null) funcName = "";
		if (funcName != null && funcName.length() > 0) setName(funcName);
		else if (getName() != null && getName().length() > 0) funcName = getName();
		if (getValues() != null && getValues().size() > 0) {
			setStatement(funcName + "(");
			for (int i=0; i<getValues().size(); i++) {
				if (i > 0) setStatement(getStatement() + " ");
				if (getValues().get(i) instanceof PrubaeModelValue) {
					// Statement-valued arguments are first refreshed through their controller, so
					// their own text is current before it is appended.
					if (getValues().get(i) instanceof PrubaeModelValueStatement) {
						PrubaeController cntl = ((PrubaeModel)getValues().get(i)).getController();
						if (cntl != null) cntl.update();
					}
					((PrubaeModelValue)getValues().get(i)).updateStatement();
					setStatement(getStatement() + ((PrubaeModelValue)getValues().get(i)).getStatement());
				} else {
					setStatement(getStatement() + getValues().get(i).toString());
				}
			}
			setStatement(getStatement() + ")");
			if (getPercent() != 0.0) {
				setStatement("" + getPercent() + "% of " + getStatement());
			}
		} else {
			// With no arguments, parentheses are added only when bit 0x0800 of regist is set, so
			// the text is f() in that case and f otherwise.
			if ((getRegist() & 0x0800) != 0) setStatement(funcName + "()");
			else setStatement(funcName);
			if (getPercent() != 0.0) {
				setStatement("" + getPercent() + "% of " + getStatement());
			}
		}
	}

	public void writeModel(ProrateRulebaseWriter aRulebase)
	{
		aRulebase.writeDoStatement(this);
	}
	
	public int getSize(ProrateRulebaseWriter aRulebase)
	{
		return aRulebase.getDoStatementSize(this);
	}
	
	/**
	 * The argument list must be a Vector. Each model argument is cloned and re-parented to the
	 * clone, so the copy shares no argument models with the original; a plain constant is shared.
	 */
	public Object clone()
	{
		PrubaeModelDoStatement clone = null;
		clone = (PrubaeModelDoStatement)super.clone();
		if (getValues() != null)
			clone.setValues((List)((Vector)getValues()).clone());
		if (getValues() != null)
			for (int i=0; i<getValues().size(); i++) {
				if ((getValues().get(i) instanceof PrubaeModel) == false) continue;
				clone.getValues().set(i, ((PrubaeModel)getValues().get(i)).clone());
				((PrubaeModel)clone.getValues().get(i)).initialize(getEditor(), clone, clone.getValues());
			}
		return clone;
	}
	
	/**
	 * The entry's fourth element is the expected argument count, and the elements after it give
	 * one type per argument. A negative or non-integer count skips the count test, and a null
	 * argument list passes the test only when the count is 0.
	 */
	public boolean check(List anErrors)
	{
		LList list = getEditor().getDoList();
		LList valueList = Lisp.assoc(new IntNum(getRegist()), list);
		if (valueList == null) {
			anErrors.add("illegal function code " + getRegist());
			return false;
		}
		
		Object isArgs = Lisp.car(Lisp.cdr(Lisp.cdr(Lisp.cdr(valueList))));
		LList args = (LList)Lisp.cdr(Lisp.cdr(Lisp.cdr(Lisp.cdr(valueList))));
		if (isArgs != null && isArgs instanceof IntNum) {
			int numArgs = ((IntNum)isArgs).intValue();
			if (numArgs >= 0)  {
				System.err.println("PrubaeModelDoStatement.check() " + getRegist() + " " + getName());
				if (getValues() == null && numArgs == 0) ;
				else if (getValues() == null || getValues().size() != numArgs) {
					anErrors.add("illegal argument count in " + getName() + " function");
					return false;
				}
			}
		}
		if (getValues() != null) {
			for (int i=0; i<getValues().size(); i++) {
				Object argType = Lisp.car(args);
				args = (LList)Lisp.cdr(args);
				Object value = getValues().get(i);
				// constant arguments that are not models need no further check
				if (argType.equals("const") == false || value instanceof PrubaeModel) {
					if (value instanceof PrubaeModel) {
						if (((PrubaeModel)value).check(anErrors) == false) {
							anErrors.add("in argument #"+(i+1)+" of " + getName() + " function");
							return false;
						}
					} else {
						return false;
					}
				}
			}
		}
		return true;
	}


	public void setStatement(String theStatement)
	{
		statement = theStatement;
	}
	public String getStatement()
	{
		return statement;
	}
	public void setValues(List theValues)
	{
		values = theValues;
	}
	public List getValues()
	{
		return values;
	}
	public void setPercent(double thePercent)
	{
		percent = thePercent;
	}
	public double getPercent()
	{
		return percent;
	}

	public void setName(String theName)
	{
		name = theName;
	}
	public String getName()
	{
		return name;
	}

	/**
	 * Display text rebuilt by updateStatement and shown by toString when no comment is set.
	 */
	private String statement = null;
	private List values = null;

	/**
	 * 0.0 means the statement gets no percentage prefix.
	 */
	private double percent = 0.0;
	private String name = null;
}
