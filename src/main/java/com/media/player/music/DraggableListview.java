package com.media.player.music;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A ListView that, while a drop listener is set, turns a press on one row and a release on
 * another into drop(from, to), and reports each move in between to the drag listener.
 */
public class DraggableListview extends ListView {

	public interface DragListener {
		void drag(int x, int y);
	}

	public interface DropListener {
		void drop(int from, int to);
	}

	private DragListener dragListener;
	private DropListener dropListener;
	private int dragFrom = INVALID_POSITION;

	public DraggableListview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDragListener(DragListener listener) {
		dragListener = listener;
	}

	public void setDropListener(DropListener listener) {
		dropListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While dragging is on, the list takes every touch before its rows do.
		return dropListener != null || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dropListener == null)
			return super.onTouchEvent(ev);
		int x = (int) ev.getX(), y = (int) ev.getY();
		switch (ev.getAction()) {
		// A press on a gap or below the last row gives INVALID_POSITION, so that gesture reports
		// no drag and drops nothing.
		case MotionEvent.ACTION_DOWN:
			dragFrom = pointToPosition(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			if (dragListener != null && dragFrom != INVALID_POSITION)
				dragListener.drag(x, y);
			break;
		case MotionEvent.ACTION_UP:
			int dragTo = pointToPosition(x, y);
			// A release off every row, or back on the starting row, drops nothing.
			if (dragFrom != INVALID_POSITION && dragTo != INVALID_POSITION && dragFrom != dragTo)
				dropListener.drop(dragFrom, dragTo);
			// Cleared after every release, so later moves report no drag until a new press lands
			// on a row.
			dragFrom = INVALID_POSITION;
			break;
		case MotionEvent.ACTION_CANCEL:
			dragFrom = INVALID_POSITION;
			break;
		}
		// Taking every event keeps the whole gesture here, so row taps and long presses never fire
		// while dragging is on.
		return true;
	}
}
