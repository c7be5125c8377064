/*
 * Lombok-generated data holder with a builder describing one keyword mask: its regex and compiled
 * pattern, start and end offsets, value delimiters and mask character.
 */
package com.bradavio.commonlib.logging.helper.masking;

import java.util.regex.Pattern;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class MaskingKeywordsRule {
  private String regexPattern;
  private Pattern pattern;
  private int startOffset;
  private int endOffset;
  private String startWith;
  private String endsWith;
  private String maskChar;
}
