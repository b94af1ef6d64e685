package jp.quadevex.gnp.prorate;

import java.util.List;
import java.util.Vector;

/**
 * Trace that collects its messages in a list of strings.
 * 
 */
public class ProrateTraceString extends ProrateTraceImpl {

    private static final long serialVersionUID = 1L;

    List strings = new Vector();

    /**
     * Initializes the trace with the given ProrateAudit and an empty list.
     * 
     * @param data
     *            audit
     * @return true
     */
    @Override
    public boolean setData(Object data) {
        // Each call replaces the list, so messages from an earlier audit are dropped.
        super.setData(data);
        setStrings(new Vector());
        return true;
    }

    /**
     * Adds a "level:sequenceNo:message" entry to the list.<br>
     * 
     * @param str
     *            message
     * @return true
     */
    @Override
    public boolean trace(String str) {
        // Needed because trace(String, int, int) reaches here without a level check. If
        // setMaxLevel sets 0 or more without setData, the entry goes to the initial list.
        if (getMaxLevel() < 0) {
            return true;
        }
        // Entries read "level:sequenceNo:message", for example "0:-1:Fare Component(0) {...".
        getStrings().add(getLevel() + ":" + getSequenceNo() + ":" + str);
        return true;
    }

    /**
     * getStrings
     * 
     * @return Strings
     */
    public List getStrings() {
        return strings;
    }
    /**
     * setStrings
     * 
     * @param strings
     */
    public void setStrings(List strings) {
        this.strings = strings;
    }
}
