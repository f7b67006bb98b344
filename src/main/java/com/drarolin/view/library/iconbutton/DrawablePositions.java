package com.drarolin.view.library.iconbutton;

/**
 * Position of drawable in Button 
 */
public enum DrawablePositions {
	
	/**
	 * NONE also covers a check box whose only drawable is at the bottom.
	 */
	NONE, LEFT, TOP, RIGHT

}
