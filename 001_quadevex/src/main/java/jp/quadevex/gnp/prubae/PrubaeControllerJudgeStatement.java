package jp.quadevex.gnp.prubae;

/**
 * Controller of a judgement. A judge statement is edited as a do statement is: its comment and
 * the pickers of its argument values.
 */
public class PrubaeControllerJudgeStatement extends PrubaeControllerDoStatement {
}
