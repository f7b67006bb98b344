/*
 * Empty class with no fields or methods beyond those inherited from Object.
 */
package com.drarolin.view.library.keyboard;

public class SaveKeyEvent {
}
