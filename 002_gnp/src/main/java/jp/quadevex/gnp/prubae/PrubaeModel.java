/*
 * Base class for the rule editor's model tree. Each model holds a view and a controller that point
 * back to it, plus a parent model and the parent's list that contains it. A model joins a tree
 * through addToParent, insertToParent or swap: each places it in a list and then calls initialize
 * to give the editor to the model, view and controller. delete undoes this by closing the
 * controller, leaving the parent list and clearing every cross reference. Subclasses supply
 * writeModel, getSize and check, and clone gives a detached copy with its own view and controller.
 */
package jp.quadevex.gnp.prubae;

import java.util.List;

import jp.quadevex.gnp.rulebase.ProrateRulebaseElement;
import jp.quadevex.gnp.rulebase.ProrateRulebaseWriter;
import jp.quadevex.gnp.rulebase.ProrateRulebaseWriterElement;

/**
 * This class is an internal model class of rule editor. The rulebase is written
 * with this instances.
 */
public abstract class PrubaeModel implements ProrateRulebaseElement, ProrateRulebaseWriterElement, Cloneable
{

	public PrubaeModel()
    {
    }
	
	/**
	 * The controller's initialize runs before parent and parentList are stored, so during that
	 * call they still hold their earlier values, which are null for a new model.
	 */
	public void initialize(Prubae anEditor, PrubaeModel aParent, List aParentList)
	{
		System.err.println("model initialize() " + this + ":" + getRegist());
		setEditor(anEditor);
		getView().setEditor(anEditor);
		getController().setEditor(anEditor);
		getController().initialize();
		setParent(aParent);
		setParentList(aParentList);
	}
	
	public void close()
	{
		delete();
	}
	
	/**
	 * The controller drops its tree node and closes while it still knows its model and view, and
	 * only then are the links between model, view and controller cleared; after this the model has
	 * no view or controller and cannot be reattached.
	 */
	public void delete()
	{
		if (getController() != null) {
			getController().deleteTreeNode();
			getController().close();
		}
		if (getParentList() != null) {
			getParentList().remove(this);
		}
		getController().setEditor(null);
		getController().setModel(null);
		getController().setView(null);
		getController().setTreeNode(null);
		getController().setPanel(null);
		getView().setEditor(null);
		getView().setModel(null);
		getView().setController(null);
		setEditor(null);
		setView(null);
		setController(null);
		setParent(null);
		setParentList(null);
	}

	public void openUI()
	{
	}
	
	public void closeUI()
	{
	}
		
	public void addToParent(List aList, PrubaeModel aParent)
	{
		aList.add(this);
		initialize(aParent.getEditor(), aParent, aList);
	}
		
	/**
	 * Puts this model just before anInserted; if anInserted is not in aList, indexOf gives -1 and
	 * List.add throws IndexOutOfBoundsException.
	 */
	public void insertToParent(List aList, PrubaeModel aParent, PrubaeModel anInserted)
	{
		int i = aList.indexOf(anInserted);
		aList.add(i, this);
		initialize(aParent.getEditor(), aParent, aList);
	}
		
	/**
	 * Takes over anOld's editor, parent and list slot, so with anOld at index 2 this model ends up
	 * at index 2; anOld's own fields are left unchanged.
	 */
	public void swap(PrubaeModel anOld)
	{
		initialize(anOld.getEditor(), anOld.getParent(), anOld.getParentList());
		List vec = anOld.getParentList();
		int i = vec.indexOf(anOld);
		vec.set(i, this);
	}

	/**
	 * A non-empty comment is the display label; otherwise describe() is used, which is null here
	 * unless a subclass overrides it.
	 */
	public String toString()
	{
		if (getComment() != null && getComment().equals("") == false) return getComment();
		else return describe();
	}

	public String toFilename()
	{
		return null;
	}

	public String describe()
	{
		return null;
	}

	public String getName()
	{
		return toString();
	}
		
	/**
	 * Object.clone copies fields shallowly, so the view and controller are cloned and rewired to
	 * the copy; parent and parentList are cleared, so the copy must be attached before use.
	 */
	public Object clone()
	{
		
		PrubaeModel clone = null;
		try {
			clone = (PrubaeModel)super.clone();
		}
        catch(CloneNotSupportedException e) {
			e.printStackTrace();
		}
		clone.setRegist(getRegist());
		clone.setParent(null);
		clone.setParentList(null);
		if (getView() != null)
			clone.setView((PrubaeView)getView().clone());
		if (getController() != null)
			clone.setController((PrubaeController)getController().clone());
		if (getView() != null) {
			clone.getView().setModel(clone);
			clone.getView().setController(clone.getController());
		}
		if (getController() != null) {
			clone.getController().setModel(clone);
			clone.getController().setView(clone.getView());
		}
		return clone;
	}
	
	public String getStatement()
	{
		return "";
	}	
	
	public void setStatement(String theStatement)
	{
		
	}	
	
	public abstract void writeModel(ProrateRulebaseWriter aRulebase);
	
	public abstract int getSize(ProrateRulebaseWriter aRulebase);
	
	public abstract boolean check(List anErrors);
	
	/**
	 * Compares identity; this overloads rather than overrides Object.equals, so it is chosen only
	 * when the argument's static type is PrubaeModel.
	 */
	public boolean equals(PrubaeModel otherment)
	{
		return this == otherment;
	}

	public void setRegist(short theRegist)
	{
		regist = theRegist;
	}
	public short getRegist()
	{
		return regist;
	}

	public void setParent(PrubaeModel theParent)
	{
		parent = theParent;
	}
	public PrubaeModel getParent()
	{
		return parent;
	}
	
	public void setParentList(List theParentList)
	{
		parentList = theParentList;
	}
	public List getParentList()
	{
		return parentList;
	}
	
	public void setComment(String theComment)
	{
		comment = theComment;
	}
	public String getComment()
	{
		return comment;
	}
	
	public void setEditor(Prubae theEditor)
	{
		editor = theEditor;
	}
	public Prubae getEditor()
	{
		return editor;
	}
	
	public void setController(PrubaeController theController)
	{
		controller = theController;
	}
	public PrubaeController getController()
	{
		return controller;
	}

	public void setView(PrubaeView theView)
	{
		view = theView;
	}
	public PrubaeView getView()
	{
		return view;
	}

	protected short regist = 0; /* FunctionCode */
	protected PrubaeModel parent = null; /* Model: parent model */
	protected List parentList = null; /* parent's list containing this model */
	protected String comment = null;
	protected PrubaeView view = null;
	protected PrubaeController controller = null;
	protected Prubae editor = null;

}
