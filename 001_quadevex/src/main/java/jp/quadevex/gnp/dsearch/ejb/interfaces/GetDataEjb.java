package jp.quadevex.gnp.dsearch.ejb.interfaces;

import javax.ejb.Remote;

/**
 * データ検索へのリモートクライアントからのインターフェース定義
 */
@Remote
public interface GetDataEjb {

	public double getProrateFactor(String from, String to, String date);

	public String getCityName(String code);

	public String getAirwayId(String number, String date);

	/**
	 * The booking classes of a main class (F, C or Y).
	 */
	public String getClassesForMainClass(String mainClass);

}
