/*
 * Shows one line of text through an inner TextLabel and, in style 1, a blinking vertical cursor
 * just past the end of the text. drawFrame advances the blink counter once per call and paints the
 * background, then the cursor, then the label, then the overlay. setListener shows the menu
 * screen, and selectItem sends command 2 before dismissing.
 */
import javax.microedition.lcdui.Graphics;

public final class BlinkingTextItem extends BaseItem {
	private TextLabel label;
	private int blinkTick = 0;
	private int textWidth;
	DialogScreen menu;

	public BlinkingTextItem(String name, String text, int x, int y, int width, int height) {
		this.name = name;
		this.text = text;
		// The text's pixel width is cached here and decides where the cursor goes. setText
		// recomputes it, so the cursor follows the new text.
		this.textWidth = font.stringWidth(text);
		this.label = new TextLabel(text, x, y, width, height);
		this.label.setVisible(true);
		this.posX = x;
		this.posY = y;
		this.width = width;
		this.height = height;
		setSelectable(true);
	}

	public final void setOpacityLevel(int opacity) {
		this.opacity = (byte) opacity;
		this.label.setOpacityLevel(opacity);
	}

	protected final void setListener(Listener parent) {
		this.listener = parent;
		setMode(2);
		Screens.showScreen(this.menu);
	}

	public final void setText(String text) {
		super.setText(text);
		this.text = text;
		this.textWidth = this.font.stringWidth(this.text);
		this.label.setText(text);
	}

	/**
	 * The listener is notified before `dismiss`.
	 */
	protected final void selectItem() {
		this.listener.onCommand(2);
		dismiss();
	}

	public final void drawFrame(Graphics g, int offsetX, int offsetY) {
		this.blinkTick += 1;
		super.paintBackground(g, offsetX, offsetY);
		switch (this.style) {
			case 1: {
				g.setColor(this.color);
				// Cursor line after the text, visible half of every 24 ticks
				if (this.blinkTick % 24 > 12) {
					// The line starts (height - lineHeight) / 2 below the top, which centres it
					// vertically. With height 20 and lineHeight 12 it runs from 4 to 16 below posY
					// + offsetY. At tick 13 the line is drawn; at ticks 12 and 24 it is not.
					g.drawLine(this.posX + offsetX + this.textWidth + this.gap, this.posY + offsetY + (this.height - this.lineHeight) / 2, this.posX + offsetX + this.textWidth + this.gap, this.posY + offsetY + (this.height - this.lineHeight) / 2 + this.lineHeight);
				}
				break;
			}
		}
		this.label.setAnchor(this.anchor);
		this.label.paint(g, offsetX, offsetY);
		super.paintOverlay(g, offsetX, offsetY);
	}
}
