/*
 * Checked exception that carries a message and a cause; ProrateEjb.prorate declares it.
 */
package jp.quadevex.gnp.prorate.export;

public class ProrateException extends Exception {

	private static final long serialVersionUID = 1L;

	public ProrateException(String message, Throwable cause) {
		super(message, cause);
	}

}
