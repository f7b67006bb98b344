/*
 * Extends SoftKey without adding or overriding any members of its own.
 */
package com.drarolin.view.library.keyboard;

public class PopupSoftKey extends SoftKey {
}
