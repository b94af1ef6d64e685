/*
 * Tests reading rules through XmlRulebaseLru with a ProrateRuleObjectFactory, either from the
 * shipped folder or from a folder built under a JUnit temporary directory. The rule list held by
 * XmlRulebase is static and shared by every test. So the class-level initialize keeps the shipped
 * list once, initialize(File) installs a temporary folder through the GNP_RULE_DIR system
 * property, and restoreRulebaseList puts the shipped list and an empty skip list back after each
 * test. Results are checked by the simple class names of the objects that read returns, joined by
 * names.
 */
package jp.quadevex.gnp.rulebase.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import jp.quadevex.gnp.prorate.ProrateRuleObjectFactory;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The shipped rule folder read through XmlRulebaseLru and the engine's rule object factory.
 */
public class XmlRulebaseLruTest {

    /**
     * The list installed by the plain start, kept so that each test can be followed by the shipped
     * rules again.
     */
    static List shipped;

    /**
     * A fresh directory for each test, which JUnit deletes afterwards.
     */
    @TempDir
    File dir;

    @BeforeAll
    static void initialize() throws Exception {
        // a plain start: no skip list, no GNP_RULE_DIR; prorate.properties names the folder
        XmlRulebaseLru.initialize();
        shipped = XmlRulebase.getRulebaseList();
    }

    // the rule list is static: the other tests read the shipped folder
    @AfterEach
    void restoreRulebaseList() {
        XmlRulebase.setRulebaseList(shipped);
        // Clears the skip list that skippedExtfsListEmpty sets, so it does not carry into later
        // starts.
        XmlRulebase.setSkipInitializeList(new Vector());
    }

    static void initialize(File ruleDir) throws Exception {
        // Clears the static list before the start, so the list held afterwards is the one read
        // from ruleDir.
        XmlRulebase.setRulebaseList(null);
        System.setProperty("GNP_RULE_DIR", ruleDir.getPath());
        try {
            XmlRulebaseLru.initialize();
        }
        finally {
            // Cleared in finally, even when initialize throws, so a later plain start does not
            // read this test's folder.
            System.clearProperty("GNP_RULE_DIR");
        }
    }

    static void write(File ruleDir, String name, String rule) throws Exception {
        ruleDir.mkdirs();
        // Each file holds one element wrapped in a rule root element, written as UTF-8; an
        // existing file of the same name is replaced.
        Files.write(new File(ruleDir, name).toPath(), ("<rule>" + rule + "</rule>").getBytes("UTF-8"));
    }

    /** Three SPA(NH,JL) and three APDP(UA) files, one a year from 2006; EXTF A with an argument, B without. */
    public static File ruleFolder(File root) throws Exception {
        // Each year from 2006 to 2008 gets its own pair of files, valid from 0101 to 1231 of that
        // year; for example, SPA(NH,JL)2007.xml is valid from 20070101 to 20071231.
        for (int year = 2006; year <= 2008; year++) {
            String valid = " validStart=\"" + year + "0101\" validEnd=\"" + year + "1231\"/>";
            write(new File(root, "spa"), "SPA(NH,JL)" + year + ".xml", "<spa carrier=\"NH\" tkCarrier=\"JL\"" + valid);
            write(new File(root, "apdp"), "APDP(UA)" + year + ".xml", "<apdp carrier=\"UA\"" + valid);
        }
        write(new File(root, "extf"), "EXTF(A).xml", "<extf name=\"A\" type=\"action\"><extf-args><extf-arg name=\"$$X\"/></extf-args></extf>");
        write(new File(root, "extf"), "EXTF(B).xml", "<extf name=\"B\" type=\"action\"/>");
        // The part folder is created empty; failedInstallIsTriedAgain deletes it to make the
        // install fail.
        new File(root, "part").mkdirs();
        return root;
    }

    static XmlRulebaseLru rulebase() {
        XmlRulebaseLru rulebase = new XmlRulebaseLru();
        rulebase.setElementFactory(new ProrateRuleObjectFactory());
        return rulebase;
    }

    /**
     * Joins the simple class names with single spaces, for example "ProrateFuncDiscount
     * ProrateFuncSrp"; an empty list gives "".
     */
    static String names(List rules) {
        String ret = "";
        for (int i = 0; i < rules.size(); i++) {
            ret += rules.get(i).getClass().getSimpleName() + " ";
        }
        return ret.trim();
    }

    @Test
    void eachSampleRuleReadsToRuleObjects() throws Exception {
        XmlRulebaseLru rulebase = rulebase();
        // With true, the read goes by the carrier pair; with false, as below, it goes by one
        // carrier with the second carrier null.
        assertEquals("ProrateRuleTest", names(rulebase.read(true, "NH", "JL", "20060401", true)));
        assertEquals("ProrateRulePartcall", names(rulebase.read(true, "UA", "JL", "20060401", true)));
        assertEquals("ProrateFuncDiscount ProrateFuncSrp", names(rulebase.read(false, "UA", null, "20060401", true)));
        // After a select, read() with no arguments returns the selected rule's objects; for
        // DISCSRP a ProrateFuncSet comes before the discount and SRP functions.
        assertTrue(rulebase.selectEXTF("DISCSRP"));
        assertEquals("ProrateFuncSet ProrateFuncDiscount ProrateFuncSrp", names(rulebase.read()));
        assertTrue(rulebase.selectPART("USDOM"));
        assertEquals("ProrateRuleTest", names(rulebase.read()));
        // Each action EXTF is listed with its argument names; the shipped folder gives one,
        // DISCSRP with $$RATE.
        assertEquals("[[DISCSRP, $$RATE]]", XmlRulebase.getAllActionExtfs().toString());
    }

    @Test
    void selectsByCarrierPairAndValidity() throws Exception {
        XmlRulebaseLru rulebase = rulebase();
        // first valid day included; before it, and a pair without a file, give the undefined-rule error
        assertEquals("ProrateRuleTest", names(rulebase.read(true, "NH", "JL", "20060101", true)));
        // One day before the first valid date gives a single ProrateRuleError rather than an empty
        // list.
        assertEquals("ProrateRuleError", names(rulebase.read(true, "NH", "JL", "20051231", true)));
        assertEquals("ProrateRuleError", names(rulebase.read(true, "JL", "JL", "20060401", true)));
        assertEquals("ProrateRuleError", names(rulebase.read(false, "NH", null, "20060401", true)));
        assertFalse(rulebase.selectPART("NONE"));
    }

    @Test
    void firstFileOfARunIsSelected() throws Exception {
        // the search lands on the middle file of three; only the first is valid in 2006
        initialize(ruleFolder(dir));
        XmlRulebaseLru rulebase = rulebase();
        assertTrue(rulebase.selectSPA("NH", "JL", "20060401"));
        assertTrue(rulebase.selectAPDP("UA", "20060401"));
    }

    @Test
    void extfWithoutArgumentsIsListed() throws Exception {
        initialize(ruleFolder(dir));
        // A lists its one argument as [A, $$X]; B has no extf-args element and is still listed, as
        // [B].
        assertEquals("[[A, $$X], [B]]", XmlRulebase.getAllActionExtfs().toString());
    }

    @Test
    void skippedExtfsListEmpty() throws Exception {
        // With INDEX_EXTF in the skip list, the start reads no EXTF files, so no action EXTF is
        // listed.
        XmlRulebase.setSkipInitializeList(new Vector(Arrays.asList(new Integer[] {XmlRulebase.INDEX_EXTF})));
        initialize(ruleFolder(dir));
        assertEquals("[]", XmlRulebase.getAllActionExtfs().toString());
    }

    @Test
    void failedInstallIsTriedAgain() throws Exception {
        ruleFolder(dir);
        // Deleting the empty part folder makes the install throw.
        new File(dir, "part").delete();
        assertThrows(Exception.class, () -> initialize(dir));
        // the next start installs the shipped folder
        XmlRulebaseLru.initialize();
        assertTrue(rulebase().selectPART("USDOM"));
    }

    @Test
    void keyOrderFollowsFileNameOrder() {
        String files[] = {"EXTF(B).xml", "EXTF(AB1).xml", "EXTF(A).xml", "EXTF(AB).xml", "EXTF(ABC).xml"};
        // String order puts ')' (0x29) below digits and letters, so the sort gives EXTF(A).xml,
        // EXTF(AB).xml, EXTF(AB1).xml, EXTF(ABC).xml, EXTF(B).xml.
        Arrays.sort(files);
        List rules = new Vector();
        for (int i = 0; i < files.length; i++) {
            // The name is the text between the parentheses: from index 5, just after "EXTF(", up
            // to ')'.
            String name = files[i].substring(5, files[i].indexOf(')'));
            rules.add(new RuleElement("extf", name, "action", null, null, null, null, files[i], null));
        }
        for (int i = 0; i + 1 < rules.size(); i++) {
            // The compareTo of each pair of neighbours must agree with the sorted file names; the
            // message names the earlier file.
            assertTrue(((RuleElement)rules.get(i)).compareTo((RuleElement)rules.get(i + 1)) < 0, files[i]);
        }
    }

    @Test
    void secondReadComesFromTheCache() throws Exception {
        XmlRulebaseLru rulebase = rulebase();
        List first = rulebase.read(true, "UA", "JL", "20060401", true);
        // The same arguments return the very same list object, not an equal copy.
        assertSame(first, rulebase.read(true, "UA", "JL", "20060401", true));
        // the whole file (common included) is another entry
        assertNotSame(first, rulebase.read(true, "UA", "JL", "20060401", false));
    }
}
