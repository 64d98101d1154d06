package com.synonia.workouttracker.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

// Classe qui hérite de ListView, permet de désactiver le scroll (appui long sur un exercice par exemple)
public class BlockableScrollListView extends ListView {

	private boolean isScrollEnabled = true;
	
	public BlockableScrollListView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	}

	public BlockableScrollListView(Context context) {
	    super(context);
	}
	
	/**
	 * Returning true marks every touch as consumed, so while disabled neither the list nor its
	 * rows get taps, clicks or scrolls.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
	    if (!isScrollEnabled) {
	    	// Désactiver scroll
	        return true;
	    } else {
	    	// Activer scroll
	        return super.dispatchTouchEvent(ev);
	    }
	}
	
	public void setScrollable(boolean value) {
	    isScrollEnabled = value;
	}

}
