package jp.quadevex.gnp.prorate.database;

import java.util.List;
import java.util.Vector;

/**
 * How a tax code is identified: the country that levies it, up to three identification kinds
 * (TAX_IDENTB_DEP_FIRST_INTL etc. in ProrateTaxImpl.checkDivide) and the cities it is limited
 * to (empty for all).
 */
public class ProrateTaxTable {
    public String country = "";
    public int[] id = new int[0];
    public List city = new Vector();
}
