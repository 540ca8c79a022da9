/*
 * Callback contract that receives a view's new width and height.
 */
package jp.co.norrevia.jibunmain;

public interface SizeListener {
	void onSizeChanged(int w, int h);
}
