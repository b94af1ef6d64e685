/*
 * Answers remote data-search calls by passing each lookup straight to a ProrateRdb held by the
 * bean instance. The container calls openDatabase after it creates an instance and closeDatabase
 * before it discards one. A failed open throws an EJBException that carries the database's own
 * error message.
 */
package jp.quadevex.gnp.dsearch.ejb;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.ejb.EJBException;
import javax.ejb.Stateless;

import jp.quadevex.gnp.dsearch.ejb.interfaces.GetDataEjb;
import jp.quadevex.gnp.prorate.ProrateDatabase;
import jp.quadevex.gnp.prorate.database.ProrateRdb;

/**
 * GetDataEjb answered from the proration database. Each bean instance keeps the database open
 * while the container holds it.
 */
@Stateless
public class GetDataEjbImpl implements GetDataEjb {
	ProrateDatabase database = null;

	@PostConstruct
	void openDatabase() {
		database = new ProrateRdb();
		if (database.openDatabase() == false) {
			throw new EJBException("data search database initialization failed:" +
			                       database.getErrMessage());
		}
	}

	@PreDestroy
	void closeDatabase() {
		database.closeDatabase();
	}

	public double getProrateFactor(String from, String to, String date) {
		return database.getProrateFactor(from, to, date);
	}

	public String getCityName(String code) {
		return database.getCityName(code);
	}

	public String getAirwayId(String number, String date) {
		return database.getAirwayId(number, date);
	}

	/**
	 * Any other main class has no booking classes: "".
	 */
	public String getClassesForMainClass(String mainClass) {
		// Only the exact strings F, C and Y match, so "f" gives "" and a null mainClass throws.
		if (mainClass.equals("F")) return database.getFClasses();
		if (mainClass.equals("C")) return database.getCClasses();
		if (mainClass.equals("Y")) return database.getYClasses();
		return "";
	}
}
