/*
 * Declares an empty holder type with no fields or methods.
 */
package com.bravitor.ui.activity.wrist;

class WristEmptyHolder {
}
