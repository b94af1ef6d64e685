package jp.quadevex.gnp.rulebase.xml;

import java.util.List;

import org.xml.sax.SAXException;

/**
 * Thrown by the scanning handler of ruleInstall when the root element of a rule file is found;
 * it carries that element's attributes (and an EXTF's argument names) out of the parse.
 */
class RuleFoundException extends SAXException {
    private static final long serialVersionUID = 1L;

    String name;
    String type;
    String carrier;
    String tkCarrier;
    String validStart;
    String validEnd;
    List extfArgs;

    RuleFoundException() {
        super("rule found");
    }
}
