package oul.entity;

/**
 * A class to hold a namespace prefix. A prefix consists of a label and a namespace, and is put in
 * front of every query of its change handler as a SPARQL prefix declaration.
 * 
 */
public class Prefix {
  private String label;
  private String namespace;

  public Prefix(String label, String namespace) {
    this.label = label;
    this.namespace = namespace;
  }

  public String getLabel() {
    return this.label;
  }

  public String getNamespace() {
    return this.namespace;
  }

  /**
   * The label "ex" with namespace "http://example.org/" gives "PREFIX ex: <http://example.org/>".
   */
  public String getPrefixString() {
    return "PREFIX " + this.label + ": <" + this.namespace + ">";
  }
}
