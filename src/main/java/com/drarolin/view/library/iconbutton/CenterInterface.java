package com.drarolin.view.library.iconbutton;

/**
 * Interface contains params for center mode
 */
public interface CenterInterface {

	/**
	 * Will try to center icon button as content as possible
	 */
	public final static int CENTER_ALL = 0;
	
	/**
	 * Will try to center icon button without drawable
	 */
	public final static int CENTER_WITHOUT_DRAWABLE = 1;
	
	/**
	 * Will center only text.
	 */
	public final static int CENTER_TEXT_ONLY = 2;
	
}
