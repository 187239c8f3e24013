package com.calvoto.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

/**
 * Turns drags and flings into scroll deltas for a ScrollListener, driving animated scrolls through
 * a handler.
 */
public final class ScrollController {
	private Context context;
	private GestureDetector.SimpleOnGestureListener gestureListener;
	private GestureDetector gestureDetector;

	final int scrollMessage;
	final int finishMessage;

	private float lastTouchX;

	public ScrollController(Context context, ScrollListener scrollListener) {
		gestureListener = new FlingListener(this);
		// Message
		scrollMessage = 0;
		finishMessage = 1;
		// Handler
		this.handler = new ScrollHandler(this);
		// Create a gesture detector
		scrollX = 0;
		gestureDetector = new GestureDetector(context, gestureListener);
		gestureDetector.setIsLongpressEnabled(false);
		// Create a scroller
		scroller = new Scroller(context, new LinearInterpolator());

		this.listener = scrollListener;
		this.context = context;
	}

	// The Handler
	Handler handler;

	// Scroller
	Scroller scroller;

	// Listener
	ScrollListener listener;

	// State
	private boolean scrolling;
	/**
	 * Horizontal distance dragged since scrolling began; reset to 0 in endScroll.
	 */
	int scrollX;
	int startX;

	// Send a message to the Handler
	final void postMessage(int message) {
		// Only one pending scroll or finish message exists at a time.
		cancelMessages();
		handler.sendEmptyMessage(message);
	}

	// Cancel the messages
	private void cancelMessages() {
		handler.removeMessages(scrollMessage);
		handler.removeMessages(finishMessage);
	}

	// Let the listener justify the position, then post the finish message
	final void finishScroll() {
		listener.onJustify();
		postMessage(finishMessage);
	}

	// Notify the listener once when scrolling starts
	private void beginScroll() {
		// Guards so onStart fires once per gesture until endScroll clears the flag.
		if (!scrolling) {
			scrolling = true;
			listener.onStart();
		}
	}

	// Stop the animated scrolling
	public final void stop() {
		scroller.forceFinished(true);
	}

	// Animate a scroll by the given pixels
	public final void scrollBy(int dx) {
		scroller.forceFinished(true);
		startX = 0;
		// Starts from 0 so each animation step reports movement relative to startX; lasts 400 ms.
		scroller.startScroll(0, 0, dx, 0, 400);
		postMessage(scrollMessage);
		beginScroll();
	}

	// Track drags and delegate touch events to the gesture detector
	public final boolean onTouchEvent(MotionEvent motionEvent) {
		switch (motionEvent.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchX = motionEvent.getX();
			// A new touch halts any running animation and drops queued steps.
			scroller.forceFinished(true);
			cancelMessages();
			break;
		case MotionEvent.ACTION_MOVE:
			// Delta since the last event, truncated to whole pixels; a 0.6 px move is skipped and
			// lastTouchX stays, so small moves add up.
			int i = (int) (motionEvent.getX() - lastTouchX);
			if (i != 0) {
				beginScroll();
				listener.onScroll(i);
				scrollX += i;
				lastTouchX = motionEvent.getX();
			}
			break;
		}
		// An ACTION_UP not consumed as a fling makes the listener settle the position.
		if (!gestureDetector.onTouchEvent(motionEvent)) {
			if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
				finishScroll();
			}
		}
		// Always consumes the event so later moves keep arriving.
		return true;
	}

	// Notify the listener that scrolling has finished and reset the state
	final void endScroll() {
		if (scrolling) {
			listener.onFinish();
			scrolling = false;
			scrollX = 0;
		}
	}
}
