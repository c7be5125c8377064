/*
 * Binds the list under the "masking" configuration prefix. Once binding is done, it turns each
 * "keyword|start|end" entry into a compiled MaskingKeywordsRule and stores it in the ruleMappings
 * of five MaskingHttpDataLocation constants. The loaded rules therefore live in state held by
 * those enum constants, not in this bean. setFields must run before setup, which Spring binding
 * and @PostConstruct ordering provide. An entry that cannot be parsed or compiled is logged and
 * skipped, and the other entries still load.
 */
package com.bradavio.commonlib.logging.helper.masking;

import jakarta.annotation.PostConstruct;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@Component
@ConfigurationProperties(
        prefix = "masking"
)
public class MaskingProperties {
    private static final Logger log = LoggerFactory.getLogger(MaskingProperties.class);

    /**
     * Raw entries such as "mobile | 3 | 2". When the property is not set this is null, and no
     * rules are built.
     */
    private ArrayList<String> fields;

    @PostConstruct
    private void setup() {
        if (fields != null) {
            for (String rule : fields) {
                // The pipe is escaped because split takes a regex. An entry with fewer than three
                // parts fails on the array access below and ends up in the catch.
                String[] ruleArray = rule.split("\\|");
                if (ruleArray != null) {   // keyword|start letter count|end letter count
                    try {
                        String keyword = ruleArray[0].trim();
                        // Trimming allows spaces around the numbers, and a non-numeric value
                        // throws NumberFormatException, which is caught below. A negative count is
                        // clamped to 0, so "-2" keeps no characters visible on that side.
                        int startOffset = Integer.valueOf(ruleArray[1].trim());
                        if (startOffset < 0)
                            startOffset = 0;
                        int endOffset = Integer.valueOf(ruleArray[2].trim());
                        if (endOffset < 0)
                            endOffset = 0;
                        // If compiling fails for one location, the locations registered before it
                        // keep the rule and the later ones do not get it.
                        buildRuleMap(keyword, MaskingHttpDataLocation.REGULAR, startOffset, endOffset);
                        buildRuleMap(keyword, MaskingHttpDataLocation.HEADER, startOffset, endOffset);
                        buildRuleMap(keyword, MaskingHttpDataLocation.QUERY_PARAM, startOffset, endOffset);
                        buildRuleMap(keyword, MaskingHttpDataLocation.LIST, startOffset, endOffset);
                        buildRuleMap(keyword, MaskingHttpDataLocation.URL_PATH, startOffset, endOffset);
                    } catch (Exception exception) {
                        log.warn("Masking rules loading failed for  keyword : {}. reason message :  {}", ruleArray[0], exception.getMessage());
                    }
                }
            }
        }

        log.debug("Loaded masking rules >> \nbody {}, \nheader {}, \nquery param {}, \nurl path {},\nlist{}",
                MaskingHttpDataLocation.REGULAR.ruleMappings, MaskingHttpDataLocation.HEADER.ruleMappings, MaskingHttpDataLocation.QUERY_PARAM.ruleMappings, MaskingHttpDataLocation.URL_PATH.ruleMappings,MaskingHttpDataLocation.LIST.ruleMappings);
    }

    private void buildRuleMap(String keyword, MaskingHttpDataLocation location, int startOffset, int endOffset) {
        // The keyword replaces "@keyword" verbatim, so regex metacharacters in it act as regex
        // syntax. A "$" or "\" in it is read by replaceAll as replacement syntax.
        String regexPattern = location.regexPattern.replaceAll("@keyword", keyword);
        location.ruleMappings.put(keyword, MaskingKeywordsRule.builder()
                .startOffset(startOffset).endOffset(endOffset)
                .regexPattern(regexPattern).pattern(Pattern.compile(regexPattern))
                .startWith(location.startWith).endsWith(location.endWith).maskChar("*").build());
    }


    public ArrayList<String> getFields() {
        return this.fields;
    }

    public void setFields(final ArrayList<String> fields) {
        this.fields = fields;
    }

    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof MaskingProperties)) return false;
        final MaskingProperties other = (MaskingProperties) o;
        if (!other.canEqual(this)) return false;
        final Object thisFields = this.getFields();
        final Object otherFields = other.getFields();
        if (thisFields == null ? otherFields != null : !thisFields.equals(otherFields)) return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof MaskingProperties;
    }

    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object fields = this.getFields();
        result = result * PRIME + (fields == null ? 43 : fields.hashCode());
        return result;
    }

    public String toString() {
        return "MaskingProperties(fields=" + this.getFields() + ")";
    }
}
