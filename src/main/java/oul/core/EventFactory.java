/*
 * Declares an empty class with no members or behavior.
 */
package oul.core;

public class EventFactory {

}
