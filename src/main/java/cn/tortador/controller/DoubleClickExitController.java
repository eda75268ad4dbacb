/*
 * Tells whether a back press came within 2 seconds of the previous one. The first call compares
 * against 0, so it returns false.
 */
package cn.tortador.controller;

public class DoubleClickExitController {

	private static final int DOUBLE_CLICK_SPACING_INTERVAL = 2 * 1000;
	private long lastClickTime;

	/**
	 * 计算两次点击之间的间隔时间，假如在一定的时间内连续两次点击就返回true
	 *
	 * @return 在一定的时间内连续两次点击
	 */
	public boolean backPressed() {
		long newClickTime = System.currentTimeMillis();
		long spacingInterval = newClickTime - lastClickTime;
		// Every press updates the stored time, so with three quick presses both the second and the
		// third return true.
		lastClickTime = newClickTime;
		return spacingInterval <= DOUBLE_CLICK_SPACING_INTERVAL;
	}

}
