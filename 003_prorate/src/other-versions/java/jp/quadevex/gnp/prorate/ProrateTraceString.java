package jp.quadevex.gnp.prorate;

import java.util.List;
import java.util.Vector;

/**
 * Tracer that keeps every message in memory as "level:sequenceNo:message", e.g. "0:-1:Fare
 * Component(1) {...}".
 */
public class ProrateTraceString extends ProrateTraceImpl {
    private static final long serialVersionUID = 1L;

    /**
      ***********************************************************************************************
      * List class object which holds the trace messages.<br>
      ***********************************************************************************************
     */
    List strings = new Vector();

    /**
      ***********************************************************************************************
      * prepare trace message.<br>
      ***********************************************************************************************
     */
    public boolean setData(Object data) {
     
        // The parent call must come first so the audit and maxLevel are set. A new list then
        // replaces any earlier one, so messages from a previous audit are dropped.
        super.setData(data);
        setStrings(new Vector());

        return true;
    }

    /**
      ***********************************************************************************************
      * output msg.
      ***********************************************************************************************
     */
    public boolean trace(String traceMessage) {
    
        // With tracing off the list is never touched. With maxLevel 0 or more before setData, the
        // entry goes to the initial list.
        if (getMaxLevel() < 0)
            return true;

        getStrings().add("" + getLevel() + ":" + getSequenceNo() + ":" + traceMessage);
        return true;
    }

    /**
      ***********************************************************************************************
      * return List class object.
      ***********************************************************************************************
     */
    public List getStrings() {
        return strings;
    }

    /**
      ***********************************************************************************************
      * set List class object which holds the trace messages.
      ***********************************************************************************************
     */
    public void setStrings(List strings) {
        this.strings = strings;
    }
}
