/*
 * Holds a regular expression and a flag saying whether it has a wildcard; both are set in the
 * constructor and have no setters.
 */
package com.tornetor.android.model;

public class QueryRegexp {

  // simple immutable pojo here...
  private String regexp;
  private boolean wildcard;

  public QueryRegexp(String regexp, boolean wildcard) {
    this.regexp = regexp;
    this.wildcard = wildcard;
  }

  public String getRegexp() {
    return regexp;
  }

  public boolean hasWildcard() {
    return wildcard;
  }

}
