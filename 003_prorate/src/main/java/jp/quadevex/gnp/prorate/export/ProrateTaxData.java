package jp.quadevex.gnp.prorate.export;

import java.io.Serializable;

/**
 * One tax of a ticket: its code (only the first two characters select the tax table) and its
 * amount in the currency of the fare.
 */
public class ProrateTaxData implements Serializable {
    private static final long serialVersionUID = 1L;

    String type = "";
    double amount;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }
}
