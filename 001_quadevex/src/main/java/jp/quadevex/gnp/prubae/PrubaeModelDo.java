package jp.quadevex.gnp.prubae;

/**
 * Base of the models that stand as action statements: do statements and if statements.
 */
public abstract class PrubaeModelDo extends PrubaeModel {
}
