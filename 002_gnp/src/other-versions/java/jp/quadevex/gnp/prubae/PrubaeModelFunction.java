/*
 * Models a top-level rule of one of four kinds (SPA, APDP, EXTF, PART) that holds two ordered
 * lists of child models, common and actions. The kind decides the regist code, which fields check
 * requires, the label from describe and the file name from toFilename. close reports the rule's
 * identifying fields to the editor, then closes every child before deleting itself. clone copies
 * both lists with cloned children re-parented to the copy, and check validates the rule's own
 * fields before recursing into the common children and then the action children.
 */
package jp.quadevex.gnp.prubae;

import java.util.List;
import java.util.Vector;

import jp.quadevex.gnp.rulebase.ProrateRulebaseWriter;

/**
 * This class is an internal model class of rule editor. The rulebase is written
 * with this instances.
 */
public class PrubaeModelFunction extends PrubaeModel {

	public PrubaeModelFunction()
	{
		setView(new PrubaeViewFunction());
		getView().setModel(this);
		setController(new PrubaeControllerFunction());
		getController().setModel(this);
		getView().setController(getController());
		getController().setView(getView());
		setCommon(new Vector());
		setActions(new Vector());
	}
	
	/**
	 * The editor receives the rule's identifying fields while they are still set, before any child
	 * is closed.
	 */
	public void close()
	{
		getEditor().updateUrlname(getRegist(),
									   getCarrier(), getTkCarrier(), getName(),
									   getFromDate(), getToDate());
		// Each child's close ends in delete, which removes the child from its parent list, so
		// closing element 0 over and over drains the list; a child that stayed in the list would
		// keep these loops running.
		while (getCommon() != null && getCommon().size() > 0)
			((PrubaeModel)getCommon().get(0)).close();
		while (getActions() != null && getActions().size() > 0)
			((PrubaeModel)getActions().get(0)).close();
		super.close();
	}

	/**
	 * SPA and APDP file names carry both dates. For example, SPA with carrier A, tkCarrier B and
	 * dates 20000101 and 20001231 gives SPA(A,B)2000010120001231.xml; an unknown type gives an
	 * empty string.
	 */
	public String toFilename()
	{
		if (getFunctionType() == SPA) return (describe() + getFromDate() + getToDate() + ".xml");
		else if (getFunctionType() == APDP) return (describe() + getFromDate() + getToDate() + ".xml");
		else if (getFunctionType() == EXTF) return (describe() + ".xml");
		else if (getFunctionType() == PART) return (describe() + ".xml");
		return "";
	}

	/**
	 * Unknown types fall back to the label Function, which toString also shows when no comment is
	 * set.
	 */
	public String describe()
	{
		if (getFunctionType() == SPA) return ("SPA(" + getCarrier() + "," + getTkCarrier() + ")");
		else if (getFunctionType() == APDP) return ("APDP(" + getCarrier() + ")");
		else if (getFunctionType() == EXTF) return ("EXTF(" + getName() + ")");
		else if (getFunctionType() == PART) return ("PART(" + getName() + ")");
		return "Function";
	}

	public void writeModel(ProrateRulebaseWriter aRulebase)
	{
		aRulebase.writeFunction(this);
	}
	
	public int getSize(ProrateRulebaseWriter aRulebase)
	{
		return aRulebase.getFunctionSize(this);
	}
	
	/**
	 * Each list is copied as a new Vector, and every entry is replaced by its clone and
	 * initialized with this rule's editor and the copy as parent. Both lists must therefore be
	 * Vectors holding models only.
	 */
	public Object clone()
	{
		PrubaeModelFunction clone = null;
		clone = (PrubaeModelFunction)super.clone();
		if (getCommon() != null)
			clone.setCommon((List)((Vector)getCommon()).clone());
		if (getCommon() != null)
			for (int i=0; i<getCommon().size(); i++) {
				clone.getCommon().set(i, ((PrubaeModel)getCommon().get(i)).clone());
				((PrubaeModel)clone.getCommon().get(i)).initialize(getEditor(), clone, clone.getCommon());
			}
		if (getActions() != null)
			clone.setActions((List)((Vector)getActions()).clone());
		if (getActions() != null)
			for (int i=0; i<getActions().size(); i++) {
				clone.getActions().set(i, ((PrubaeModel)getActions().get(i)).clone());
				((PrubaeModel)clone.getActions().get(i)).initialize(getEditor(), clone, clone.getActions());
			}
		return clone;
	}

	/**
	 * Stops at the first problem and returns false. An inner failure adds its own messages first
	 * and this method then adds the statement position, so a failing second action yields its
	 * messages followed by "in action statement #2".
	 */
	public boolean check(List anErrors)
	{
		switch (getFunctionType()) {
		case SPA:
            {
                if (getCarrier() == null || getCarrier().equals("")) {
					anErrors.add("carrier not defined");
                    return false;
				}
                if (getTkCarrier() == null || getTkCarrier().equals("")) {
					anErrors.add("tkCarrier not defined");
                    return false;
				}
                // Dates are plain integers checked against the inclusive bounds 19800101 to
                // 99991231.
                if (getFromDate() < MINFROMDATE || getFromDate() > MAXFROMDATE) {
					anErrors.add("validStart is out of range");
                    return false;
				}
                if (getToDate() < MINTODATE || getToDate() > MAXTODATE) {
					anErrors.add("validEnd is out of range");
                    return false;
				}
                break;
            }
		case APDP:
            {
                if ( getCarrier() == null || getCarrier().equals("")) {
					anErrors.add("carrier not defined");
                    return false;
				}
                if ( getFromDate() < MINFROMDATE || getFromDate() > MAXFROMDATE) {
					anErrors.add("validStart is out of range");
                    return false;
				}
                if ( getToDate() < MINTODATE || getToDate() > MAXTODATE) {
					anErrors.add("validEnd is out of range");
                    return false;
				}
                break;
            }
		case EXTF:
		case PART:
            {
                if ( getName() == null || getName().equals("")) {
					anErrors.add("name not defined");
                    return false;
				}
                break;
            }
		default:
			anErrors.add("illegal rule");
			return false;
		}
		// At least one action is required; the common list may be empty.
		if (getActions() == null || getActions().size() <= 0) {
			anErrors.add("no actions are defined in this rule");
			return false;
		}
		for (int i=0; i<getCommon().size(); i++) {
			if (((PrubaeModel)getCommon().get(i)).check(anErrors) == false) {
				anErrors.add("in common statement #"+(i+1));
				return false;
			}
		}
		for (int i=0; i<getActions().size(); i++) {
			if (((PrubaeModel)getActions().get(i)).check(anErrors) == false) {
				anErrors.add("in action statement #"+(i+1));
				return false;
			}
		}
		return true;
	}


	/**
	 * Two rules match when type, carrier, tkCarrier, name and both dates are equal, with two nulls
	 * counting as equal; the child lists, comment and regist are not compared.
	 */
	public boolean equals(PrubaeModel otherment)
	{
		if (super.equals(otherment) == true) return true;
		if (otherment instanceof PrubaeModelFunction == false) return false;
		PrubaeModelFunction otherFunc = (PrubaeModelFunction) otherment;
		return ((getFunctionType() == otherFunc.getFunctionType())
				&& ((getCarrier() == null && otherFunc.getCarrier() == null)
					|| (getCarrier() != null && otherFunc.getCarrier() != null && getCarrier().equals(otherFunc.getCarrier())))
				&& ((getTkCarrier() == null && otherFunc.getTkCarrier() == null)
					|| (getTkCarrier() != null && otherFunc.getTkCarrier() != null && getTkCarrier().equals(otherFunc.getTkCarrier())))
				&& ((getName() == null && otherFunc.getName() == null)
					|| (getName() != null && otherFunc.getName() != null && getName().equals(otherFunc.getName())))
				&& (getFromDate() == otherFunc.getFromDate())
				&& (getToDate() == otherFunc.getToDate()));
	}

	/**
	 * Also sets regist to the code for the kind; a type outside the four constants leaves regist
	 * unchanged.
	 */
	public void setFunctionType(int theFunctionType)
	{
		functionType = theFunctionType;
		switch (functionType) {
		case SPA:
			setRegist((short)0x0101);
			break;
		case APDP:
			setRegist((short)0x0102);
			break;
		case EXTF:
			setRegist((short)0x0107);
			break;
		case PART:
			setRegist((short)0x0108);
			break;
		}			
	}
	public int getFunctionType()
	{
		return functionType;
	}

	public void setCarrier(String theCarrier)
	{
		carrier = theCarrier;
	}
	public String getCarrier()
	{
		return carrier;
	}
	
	public void setTkCarrier(String theTkCarrier)
	{
		tkCarrier = theTkCarrier;
	}
	public String getTkCarrier()
	{
		return tkCarrier;
	}
	
	public void setName(String theName)
	{
		name = theName;
	}
	public String getName()
	{
		return name;
	}

	public void setFromDate(int theFromDate)
	{
		fromDate = theFromDate;
	}
	public int getFromDate()
	{
		return fromDate;
	}
	
	public void setToDate(int theToDate)
	{
		toDate = theToDate;
	}
	public int getToDate()
	{
		return toDate;
	}
	
	public void setCommon(List theCommon)
	{
		common = theCommon;
	}
	public List getCommon()
	{
		return common;
	}
	
	public void setActions(List theActions)
	{
		actions = theActions;
	}
	public List getActions()
	{
		return actions;
	}
	
	private int functionType = 0;
	
	private String carrier = null;
	private String tkCarrier = null;
	private String name = null;
	private int fromDate = 0;
	private int toDate = 0;
	private List common = null;
	private List actions = null;
	
	public static final int SPA = 1;
	public static final int APDP = 2;
	public static final int EXTF = 3;
	public static final int PART = 4;
	/**
	 * Inclusive date bounds that check applies to SPA and APDP rules.
	 */
	public static final int MINFROMDATE = 19800101;
	public static final int MAXFROMDATE = 99991231;
	public static final int MINTODATE= 19800101;
	public static final int MAXTODATE = 99991231;

}
