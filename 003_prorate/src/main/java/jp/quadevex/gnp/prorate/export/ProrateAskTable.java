/*
 * Serializable answer entry for the audit's ask table: a place, whether it is an area, and the
 * answer text; public fields and accessors reach the same values.
 */
package jp.quadevex.gnp.prorate.export;

import java.io.Serializable;

public class ProrateAskTable implements Serializable {

	private static final long serialVersionUID = 1L;
	public boolean isArea;
	public String place;
	public String answer;
	
	public String getAnswer() {
		return answer;
	}
	public void setAnswer(String answer) {
		this.answer = answer;
	}
	public boolean isArea() {
		return isArea;
	}
	public void setArea(boolean isArea) {
		this.isArea = isArea;
	}
	public String getPlace() {
		return place;
	}
	public void setPlace(String place) {
		this.place = place;
	}
}
