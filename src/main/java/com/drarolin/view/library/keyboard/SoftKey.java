package com.drarolin.view.library.keyboard;

/**
 * One key of a soft keyboard: the key code it sends and the label it shows.
 */
public class SoftKey {

    int code;
    String label;
}
