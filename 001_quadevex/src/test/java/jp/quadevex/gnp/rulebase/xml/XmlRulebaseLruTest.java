package jp.quadevex.gnp.rulebase.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import jp.quadevex.gnp.prorate.ProrateRuleObjectFactory;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The shipped rule folder read through XmlRulebaseLru and the engine's rule object factory.
 */
class XmlRulebaseLruTest {

    @BeforeAll
    static void initialize() throws Exception {
        // a plain start: no skip list, no GNP_RULE_DIR; prorate.properties names the folder
        XmlRulebaseLru.initialize();
    }

    static XmlRulebaseLru rulebase() {
        XmlRulebaseLru rulebase = new XmlRulebaseLru();
        rulebase.setElementFactory(new ProrateRuleObjectFactory());
        return rulebase;
    }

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
        assertEquals("ProrateRuleTest", names(rulebase.read(true, "NH", "JL", "20060401", true)));
        assertEquals("ProrateRulePartcall", names(rulebase.read(true, "UA", "JL", "20060401", true)));
        assertEquals("ProrateFuncDiscount ProrateFuncSrp", names(rulebase.read(false, "UA", null, "20060401", true)));
        assertTrue(rulebase.selectEXTF("DISCSRP"));
        assertEquals("ProrateFuncSet ProrateFuncDiscount ProrateFuncSrp", names(rulebase.read()));
        assertTrue(rulebase.selectPART("USDOM"));
        assertEquals("ProrateRuleTest", names(rulebase.read()));
        assertEquals("[[DISCSRP, $$RATE]]", XmlRulebase.getAllActionExtfs().toString());
    }

    @Test
    void selectsByCarrierPairAndValidity() throws Exception {
        XmlRulebaseLru rulebase = rulebase();
        // first valid day included; before it, and a pair without a file, give the undefined-rule error
        assertEquals("ProrateRuleTest", names(rulebase.read(true, "NH", "JL", "20060101", true)));
        assertEquals("ProrateRuleError", names(rulebase.read(true, "NH", "JL", "20051231", true)));
        assertEquals("ProrateRuleError", names(rulebase.read(true, "JL", "JL", "20060401", true)));
        assertEquals("ProrateRuleError", names(rulebase.read(false, "NH", null, "20060401", true)));
        assertFalse(rulebase.selectPART("NONE"));
    }

    @Test
    void keyOrderFollowsFileNameOrder() {
        String files[] = {"EXTF(B).xml", "EXTF(AB1).xml", "EXTF(A).xml", "EXTF(AB).xml", "EXTF(ABC).xml"};
        Arrays.sort(files);
        List rules = new Vector();
        for (int i = 0; i < files.length; i++) {
            String name = files[i].substring(5, files[i].indexOf(')'));
            rules.add(new RuleElement("extf", name, "action", null, null, null, null, files[i], null));
        }
        for (int i = 0; i + 1 < rules.size(); i++) {
            assertTrue(((RuleElement)rules.get(i)).compareTo((RuleElement)rules.get(i + 1)) < 0, files[i]);
        }
    }

    @Test
    void secondReadComesFromTheCache() throws Exception {
        XmlRulebaseLru rulebase = rulebase();
        List first = rulebase.read(true, "UA", "JL", "20060401", true);
        assertSame(first, rulebase.read(true, "UA", "JL", "20060401", true));
        // the whole file (common included) is another entry
        assertNotSame(first, rulebase.read(true, "UA", "JL", "20060401", false));
    }
}
