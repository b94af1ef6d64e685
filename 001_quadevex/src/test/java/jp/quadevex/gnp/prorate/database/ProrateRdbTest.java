/*
 * Runs ProrateRdb lookups against the database named by its properties, opened before and closed
 * after every test. getResult reports the latest lookup's outcome. The tests expect 0 when an
 * entry is found. They expect 1 when none is found, with an empty string, negative number or null
 * returned. They expect 2 on a database failure, with a message in getErrMessage. failures points
 * PRORATE_PROPERTY_FILE at a temporary file for one connection attempt. It clears the property in
 * finally, so tests that run afterwards do not read that file.
 */
package jp.quadevex.gnp.prorate.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileWriter;

import jp.quadevex.gnp.prorate.ProrateDatabase;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProrateRdbTest {
    ProrateRdb db;

    @BeforeEach
    void open() {
        db = new ProrateRdb();
        assertTrue(db.openDatabase(), db.getErrMessage());
    }

    @AfterEach
    void close() {
        db.closeDatabase();
    }

    @Test
    void places() {
        // An airport code resolves to its city code.
        assertEquals("TYO", db.getCityName("NRT"));
        assertEquals(0, db.getResult());
        assertEquals("", db.getCityName("XXX"));
        assertEquals(1, db.getResult());

        assertEquals("USA", db.getCountryName("JFK", "20060401"));
        assertEquals("", db.getCountryName("TYO", "19990101"));
        assertEquals(1, db.getResult());
        assertEquals("TC3", db.getAreaName("SEL", "20060401"));
        assertEquals("", db.getAreaName("XXX", "20060401"));
        assertEquals(1, db.getResult());

        assertEquals("JL", db.getAirwayId("131", "20060401"));
        // A date given to month precision, six digits, also finds the entry.
        assertEquals("NH", db.getAirwayId("205", "200604"));
        assertEquals("", db.getAirwayId("999", "20060401"));
        assertEquals(1, db.getResult());
    }

    @Test
    void factorsAndRates() {
        assertEquals(5451.0, db.getProrateFactor("TYO", "LAX", "20060401"));
        // The factor is the same in both directions of the city pair.
        assertEquals(5451.0, db.getProrateFactor("LAX", "TYO", "20060401"));
        // A missing factor is a negative value, not zero, and sets result 1.
        assertTrue(db.getProrateFactor("TYO", "LON", "19990101") < 0);
        assertEquals(1, db.getResult());

        assertEquals(110.0, db.getRoeRate("JPY", "20060401"));
        assertTrue(db.getRoeRate("JPY", "20050401") < 0);
        assertEquals(115.0, db.getMeanRate("JPY", "20060415"));
        // Either zero or a negative value is accepted when there is no mean rate for the month.
        assertTrue(db.getMeanRate("JPY", "200605") <= 0);
        // The five-day rate is keyed by month and differs from the mean rate (116 against 115).
        assertEquals(116.0, db.get5dayRate("JPY", "200604"));
        assertTrue(db.get5dayRate("EUR", "200604") < 0);
        assertEquals(1, db.getResult());
        // Unlike the rates, the fixed fare is expected to be 0.0 here, not a negative value.
        assertEquals(0.0, db.getFixedFare("20060401"));
    }

    @Test
    void taxesAndFares() {
        ProrateTaxTable us = db.getTaxTable("US", "20060401");
        assertEquals("USA", us.country);
        assertEquals(4, us.id[0]);
        assertTrue(us.city.contains("NYC"));
        assertEquals(0, db.getResult());
        assertNull(db.getTaxTable("ZZ", "20060401"));
        assertEquals(1, db.getResult());

        ProrateDatabase.Amount y = db.getBaseAmount("LAX", "NYC", "UA", "Y", "20060401");
        assertEquals("USD", y.currency);
        assertEquals(600.0, y.value);
        // Base amounts are directional: the reverse pair has no entry, so the lookup gives null
        // with result 1.
        assertNull(db.getBaseAmount("NYC", "LAX", "UA", "Y", "20060401"));
        assertEquals(1, db.getResult());

        // ProrateFCalcImplTest sets ProrateRuleObject.C_classes to this same letter group by hand.
        assertEquals("CJDIZ", db.getCClasses());
        assertEquals("FH", db.getNormalCodes()[0]);
    }

    @Test
    void failures(@TempDir File dir) throws Exception {
        // a lookup on a closed connection is a database failure, not "not found"
        db.closeDatabase();
        assertEquals("", db.getCityName("NRT"));
        // Result 2, with a non-empty message, separates a failed query from a plain miss, which
        // would give 1.
        assertEquals(2, db.getResult());
        assertFalse(db.getErrMessage().equals(""));

        File file = new File(dir, "prorate.properties");
        FileWriter writer = new FileWriter(file);
        // An in-memory H2 URL whose INIT script does not exist, so opening the connection itself
        // fails.
        writer.write("GNP_DB_URL=jdbc:h2:mem:;INIT=RUNSCRIPT FROM 'classpath:no-such-script.sql'\n");
        writer.close();
        // Set before bad is constructed, so its openDatabase reads the temporary file.
        System.setProperty("PRORATE_PROPERTY_FILE", file.getPath());
        try {
            ProrateRdb bad = new ProrateRdb();
            assertFalse(bad.openDatabase());
            assertEquals(2, bad.getResult());
            assertTrue(bad.getErrMessage().contains("no-such-script.sql"), bad.getErrMessage());
        } finally {
            System.clearProperty("PRORATE_PROPERTY_FILE");
        }
    }
}
