package com.lanmeto.dttpzz.model;

/**
 * 文字气泡, loaded by Gson from assets/bubble.json. left/top/right/bottom are the text area in the
 * bubble picture's pixels; turn asks for vertical text.
 */
public class TextBubble {
	private String imageName;
	private int left;
	private int top;
	private int right;
	private int bottom;
	private int textSize;
	private boolean turn;

	public String getImageName() {
		return imageName;
	}

	public int getLeft() {
		return left;
	}

	public int getTop() {
		return top;
	}

	public int getRight() {
		return right;
	}

	public int getBottom() {
		return bottom;
	}

	public int getTextSize() {
		return textSize;
	}

	public boolean isTurn() {
		return turn;
	}
}
