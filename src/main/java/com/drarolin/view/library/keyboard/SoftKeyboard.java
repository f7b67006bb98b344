package com.drarolin.view.library.keyboard;

import java.util.ArrayList;
import java.util.List;

/**
 * A soft keyboard: its rows of keys, as XmlKeyboardLoader read them.
 */
public class SoftKeyboard {

    final List<List<SoftKey>> rows = new ArrayList<>();
}
