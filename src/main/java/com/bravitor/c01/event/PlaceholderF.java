/*
 * Empty class with no fields or methods; only its type carries meaning.
 */
package com.bravitor.c01.event;

public class PlaceholderF {
}
