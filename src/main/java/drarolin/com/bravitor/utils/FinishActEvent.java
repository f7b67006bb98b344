/*
 * Empty type with only a no-argument constructor and no fields, so its class alone is its content.
 */
package drarolin.com.bravitor.utils;

public class FinishActEvent {
    public FinishActEvent(){};
}
