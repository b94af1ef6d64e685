package jp.quadevex.gnp.rulebase.xml;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * One rule file of the resident rulebase list: the attributes of its root element, the file
 * name and, for EXTF, the argument names. The entries of one rule kind are kept in file-name
 * order and binary-searched with compareTo, which orders by the key that the file names spell:
 * name (EXTF, PART), then carrier and tkCarrier (SPA, APDP), as in EXTF(NAME).xml or
 * SPA(NH,JL)20060101.xml. A missing attribute (null) counts as "".
 */
class RuleElement implements Serializable {
    private static final long serialVersionUID = 1L;

    String rule;
    String name;
    String type;
    String carrier;
    String tkCarrier;
    Date dateFrom;
    Date dateUntil;
    String filename;
    List args;

    RuleElement(String rule, String name, String type, String carrier, String tkCarrier, Date dateFrom, Date dateUntil, String filename, List args) {
        this.rule = rule;
        this.name = name;
        this.type = type;
        this.carrier = carrier;
        this.tkCarrier = tkCarrier;
        this.dateFrom = dateFrom;
        this.dateUntil = dateUntil;
        this.filename = filename;
        this.args = args;
    }

    /**
     * Compare the keys: rule, name, carrier, tkCarrier.
     */
    int compareTo(RuleElement other) {
        int ret = key(rule).compareTo(key(other.rule));
        if (ret == 0) {
            ret = key(name).compareTo(key(other.name));
        }
        if (ret == 0) {
            ret = key(carrier).compareTo(key(other.carrier));
        }
        if (ret == 0) {
            ret = key(tkCarrier).compareTo(key(other.tkCarrier));
        }
        return ret;
    }

    /**
     * @return <code>true</code> if the keys are equal.
     */
    boolean match(String rule, String name, String carrier, String tkCarrier) {
        return compareTo(new RuleElement(rule, name, "", carrier, tkCarrier, null, null, null, null)) == 0;
    }

    /**
     * @return <code>true</code> if the keys are equal and date lies in dateFrom..dateUntil
     * (both days included, null = open).
     */
    boolean match(String rule, String name, String carrier, String tkCarrier, Date date) {
        if (!match(rule, name, carrier, tkCarrier)) {
            return false;
        }
        if (dateFrom != null && date.before(dateFrom)) {
            return false;
        }
        if (dateUntil != null && date.after(dateUntil)) {
            return false;
        }
        return true;
    }

    static String key(String value) {
        return (value == null) ? "" : value;
    }
}
