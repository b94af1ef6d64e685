/*
 * Obtains the remote ProrateEjb by building a new InitialContext and looking up
 * ProrateEjb.JNDI_NAME; a NamingException from either step is printed, then rethrown to the
 * caller.
 */
package jp.quadevex.gnp.prorate.ejb.client;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import jp.quadevex.gnp.prorate.ejb.interfaces.ProrateEjb;

/**
 * ProrateEjbのインターフェースクラス
 */
public class ProrateEjbClient {

	public static ProrateEjb makeInstance() throws NamingException {
		Context context = null;
		Object ref = null;

		try {
			context = new InitialContext();
		} catch (final NamingException e1) {
			e1.printStackTrace();
			throw e1;
		}

		try {
			ref = context.lookup(ProrateEjb.JNDI_NAME);
		} catch (final NamingException e1) {
			e1.printStackTrace();
			throw e1;
		}

		return (ProrateEjb)ref;
	}
}
