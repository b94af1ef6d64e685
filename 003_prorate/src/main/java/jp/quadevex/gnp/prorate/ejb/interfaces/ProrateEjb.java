/*
 * Remote business interface of the prorate service: a caller sends a ProrateAudit and gets one
 * back, and ProrateEjbClient looks it up by JNDI_NAME.
 */
package jp.quadevex.gnp.prorate.ejb.interfaces;

import javax.ejb.Remote;

import jp.quadevex.gnp.prorate.export.ProrateAudit;
import jp.quadevex.gnp.prorate.export.ProrateException;

/**
 * Prorateへのリモートクライアントからのインターフェース定義
 */
@Remote
public interface ProrateEjb {
	static final String JNDI_NAME = "ejb/ProrateEjb";

	/**
	 * Prorate
	 *
	 * @param _audit ProrateAudit
	 * @return ProrateAudit
	 * @throws ProrateException
	 */
	public ProrateAudit prorate(ProrateAudit _audit) throws ProrateException;

}
