package jp.quadevex.gnp.prubae;

/**
 * View of an if statement: its comment and its label in the tree.
 */
public class PrubaeViewIf extends PrubaeView {
}
