package jp.quadevex.gnp.rulebase;

/**
 * A rule file could not be found, read or understood.
 */
public class ProrateRulebaseException extends Exception {
    private static final long serialVersionUID = 1L;

    public ProrateRulebaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
