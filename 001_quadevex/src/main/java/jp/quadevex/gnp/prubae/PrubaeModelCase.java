package jp.quadevex.gnp.prubae;

/**
 * Base of the models of a switch's cases.
 */
public abstract class PrubaeModelCase extends PrubaeModel {
}
