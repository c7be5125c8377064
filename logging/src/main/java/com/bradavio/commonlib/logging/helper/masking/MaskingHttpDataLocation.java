/*
 * Regex templates for where a masked value sits (URL path, query param, header, JSON string value
 * or JSON array), with @keyword standing for the field name and startWith/endWith delimiting the
 * value.
 */
package com.bradavio.commonlib.logging.helper.masking;

import java.util.HashMap;

public enum MaskingHttpDataLocation {
  URL_PATH("@keyword/\\d*","/",""),
  QUERY_PARAM("@keyword=[\\w,]*&?","=",""),
  HEADER("@keyword = \\d*","= ",""),
  REGULAR("(\\\\)*\"@keyword(\\\\)*\":(\\\\)*\"[^\\\"]*(\\\\)*\"","\"","\""),
  LIST("(\\\\)*\"@keyword(\\\\)*\":(\\\\)*\\[[^\\]]*\\]","\"","\""),
  ;

  String regexPattern;
  String startWith;
  String endWith;
  HashMap<String, MaskingKeywordsRule> ruleMappings = new HashMap<>();

  MaskingHttpDataLocation(String regexPattern, String startWith, String endWith) {
    this.regexPattern = regexPattern;
    this.startWith = startWith;
    this.endWith = endWith;
  }
}
