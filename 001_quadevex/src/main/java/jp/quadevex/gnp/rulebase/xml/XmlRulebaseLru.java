package jp.quadevex.gnp.rulebase.xml;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import jp.quadevex.gnp.rulebase.ProrateRulebaseException;

/**
 * XmlRulebase with a least-recently-used cache of the rule lists it has read, keyed by rule
 * file name and skipToActions. A rule called again (the same SPA for every sector of a carrier,
 * a PART or EXTF called from several rules) is then parsed once per instance. The cached lists
 * are shared, so their users copy before they evaluate and leave the lists as they are.
 */
public class XmlRulebaseLru extends XmlRulebase {
    private static final long serialVersionUID = 1L;

    // number of rule lists kept
    static final int CACHE_SIZE = 64;

    // rule lists read, least recently used first
    private transient Map cache = null;

    /** 
     * XmlRulebaseLru constructor
     */
    public XmlRulebaseLru() {
    }

    /** 
     * Initialize with every rule kind installed unless a skip list was set before.
     */
    public static synchronized void initialize() throws Exception {
        if (getSkipInitializeList() == null) {
            setSkipInitializeList(new Vector());
        }
        XmlRulebase.initialize();
    }

    /** 
     * read the selected rulebase file, from the cache when it was read before.
     * @param skipToActions If this is <code>true</code>, elements before the &lt;actions&gt; element is skiped at the root level.
     * @return object [null](List of ProrateRulebaseElements)
     * @exception ProrateRulebaseException
     */
    List read(boolean skipToActions) throws ProrateRulebaseException {
        if (cache == null) {
            cache = new LinkedHashMap(16, 0.75f, true) {
                    protected boolean removeEldestEntry(Map.Entry eldest) {
                        return size() > CACHE_SIZE;
                    }
                };
        }
        String key = getFilename() + (skipToActions ? ",actions" : ",all");
        List rules = (List)cache.get(key);
        if (rules == null) {
            rules = super.read(skipToActions);
            cache.put(key, rules);
        }
        return rules;
    }
}
