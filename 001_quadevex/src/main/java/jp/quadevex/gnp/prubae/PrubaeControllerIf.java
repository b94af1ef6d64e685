package jp.quadevex.gnp.prubae;

/**
 * Controller of an if statement: its comment. Its condition and its statements are nodes of
 * their own in the tree.
 */
public class PrubaeControllerIf extends PrubaeController {
}
