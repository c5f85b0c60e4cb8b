/*
 * Wraps a platform touch event and reaches the multi-pointer methods through reflection, looked up
 * once in a static block. If any lookup fails, sMultitouch is false and the pointer queries fall
 * back to single-touch answers: one pointer, id 0, and the primary coordinates for any index. The
 * action constants copy the platform's values, so callers can decode getAction() without the
 * platform class.
 */
package com.obveren.iecxmiks.hd;

import java.lang.reflect.Method;

public class MotionEvent {
	
	/**
	 * Low byte of the action code; the higher bits carry the pointer index, so 0x105 masked gives
	 * 5, ACTION_POINTER_DOWN.
	 */
	public static final int ACTION_MASK = 255; 
	public static final int ACTION_DOWN = 0; 
	public static final int ACTION_UP = 1; 
	public static final int ACTION_POINTER_DOWN = 5; 
	public static final int ACTION_POINTER_UP = 6; 
	public static final int ACTION_MOVE = 2; 

	/**
	 * Empty argument array for reflective calls to methods with no parameters.
	 */
	private static final Object[] OBJECT_ARRAY = new Object[0];

	private android.view.MotionEvent mEvent = null;

	/* multi-touch emulation */
	private static Method sGetPointerCount = null;
	private static Method sGetX = null;
	private static Method sGetY = null;
	private static Method sGetPointerId = null;
	/**
	 * True only if all four methods were found.
	 */
	private static boolean sMultitouch;

	static {
		try {
			sGetPointerCount = android.view.MotionEvent.class.getMethod("getPointerCount");
			sGetX = android.view.MotionEvent.class.getMethod("getX", int.class);
			sGetY = android.view.MotionEvent.class.getMethod("getY", int.class);
			sGetPointerId = android.view.MotionEvent.class.getMethod("getPointerId", int.class);
			sMultitouch = true;
		} catch (Exception e) {
			sMultitouch = false;
		}
	}

	public MotionEvent(android.view.MotionEvent event) {
		this.mEvent = event;
	}

	public int getAction() {
		return mEvent.getAction();
	}

	public float getX() {
		return mEvent.getX();
	}

	public float getY() {
		return mEvent.getY();
	}

	/**
	 * Returns 1 without multitouch; with it, a failed reflective call is rethrown as an unchecked
	 * error.
	 */
	public int getPointerCount() {
		if (!sMultitouch) {
			return 1;
		} else {
			try {
				return (Integer)sGetPointerCount.invoke(mEvent, OBJECT_ARRAY);
			} catch (Exception probablyNotMultitouch) {
				throw new RuntimeException("This device doesn't appear to support the multitouch API.  Please call 'getMultitouch()' to decide whether to call this method.", probablyNotMultitouch);
			}
		}
	}

	/**
	 * Without multitouch the index is ignored and the primary pointer's X is returned; getY does
	 * the same for Y.
	 */
	public float getX(int pointerIndex) {
		if (!sMultitouch) {
			return mEvent.getX();
		} else {
			try {
				return (Float)sGetX.invoke(mEvent, pointerIndex);
			} catch (Exception probablyNotMultitouch) {
				throw new RuntimeException("This device doesn't appear to support the multitouch API.  Please call 'getMultitouch()' to decide whether to call this method.", probablyNotMultitouch);
			}
		}
	}

	public float getY(int pointerIndex) {
		if (!sMultitouch) {
			return mEvent.getY();
		} else {
			try {
				return (Float)sGetY.invoke(mEvent, pointerIndex);
			} catch (Exception probablyNotMultitouch) {
				throw new RuntimeException("This device doesn't appear to support the multitouch API.  Please call 'getMultitouch()' to decide whether to call this method.", probablyNotMultitouch);
			}
		}
	}

	public int getPointerId(int pointerIndex) {
		if (sMultitouch) {
			try {
				return (Integer)sGetPointerId.invoke(mEvent, pointerIndex);
			} catch (Exception probablyNotMultitouch) {
				throw new RuntimeException("This device doesn't appear to support the multitouch API.  Please call 'getMultitouch()' to decide whether to call this method.", probablyNotMultitouch);
			}
		} else return 0;
	}

	/**
	 * Unlike the other methods, looks the method up on every call and returns 0 when it is missing
	 * or the call fails.
	 */
	public int getActionIndex() {
		try {
			Method getActionIndex = android.view.MotionEvent.class.getMethod("getActionIndex");
			return (Integer)getActionIndex.invoke(mEvent, OBJECT_ARRAY);
		} catch (Exception e) {
			/* not available */
			return 0;
		}
	}
}
