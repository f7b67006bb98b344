/*
 * Empty package-private class with no fields or methods.
 */
package com.bravitor.c01.ui.activity.voice;

class VoicePlaceholder {
}
