/**
 * Base for scrollable panels: subclasses report their size through measure, draw through render
 * and update through step. Layout runs in moveAndPaint, which insets rect by margins into
 * drawRect, lets drawScrollBar take room for a bar, and copies the result into size; the camera
 * eases a step at a time towards targetPos. paint runs that layout and then paintScreen, which
 * draws the content shifted by the camera and clipped to size. While the highlighted menu entry is
 * the start entry and an unlock is pending but not yet saved, both methods instead show an unlock
 * prompt and handle its request.
 */
abstract class SpriteBase extends Screen {
	byte placement = 4;

	SpriteBase nextSibling;

	/**
	 * Insets in the order left, top, right, bottom, applied to rect to get drawRect.
	 */
	byte[] margins = new byte[4];

	/**
	 * Outer bounds as x0, y0, x1, y1.
	 */
	short[] rect = new short[4];

	/**
	 * Visible content width and height, taken from drawSize after each layout pass.
	 */
	short[] size = new short[2];

	short[] extent = new short[2];

	short[] cameraPos = new short[2];

	short[] drawRect = new short[4];

	short[] drawSize = new short[2];

	boolean scrollBarLeft;
	boolean active = false;

	short[] targetPos = new short[2];

	static boolean sending = false;

	/**
	 * Moves the camera to the target at once, with no easing.
	 */
	final void setTarget(int x, int y) {
		this.targetPos[0] = ((short) x);
		this.targetPos[1] = ((short) y);
		this.cameraPos[0] = this.targetPos[0];
		this.cameraPos[1] = this.targetPos[1];
	}

	/**
	 * Sizes rect from its origin to the measured content, then lays out again. With fit, any width
	 * or height lost to margins or the bar is added back; for example measured width 100 and a
	 * final size of 88 widen rect by 12.
	 */
	final void adjustBounds(boolean fit) {
		short[] sz = this.size;
		measure(sz);
		short w = sz[0];
		short h = sz[1];
		this.rect[2] = ((short) (this.rect[0] + w));
		this.rect[3] = ((short) (this.rect[1] + h));
		refresh();
		if (fit) {
			boolean grown = false;
			if (this.size[0] < w) {
				this.rect[2] = ((short) (this.rect[2] + (w - this.size[0])));
				grown = true;
			}
			if (this.size[1] < h) {
				this.rect[3] = ((short) (this.rect[3] + (h - this.size[1])));
				grown = true;
			}
			if (grown) {
				refresh();
			}
		}
	}

	abstract void render(GameGraphics graphics);

	abstract void measure(short[] dims);

	abstract void step();

	/**
	 * Only the unlock-prompt branch handles keys: the key at -7 cancels the pending unlock, and
	 * the key at -6 starts the request. On success the matching unlock flag is set and saved; on
	 * failure the pending unlock is cleared.
	 */
	final void paintScreen(GameGraphics graphics) {
		GameVars.hudVisible = false;
		GameVars.tooltipVisible = false;
		GameVars.menuActive = true;
		// Locked start entries show the unlock prompt instead of the content.
		if (((GameMenu.lastSelectedLabel == "开始") && (LevelState.cellWidth == 192)
				&& ((GameMenu.selectedItem == 2)
						|| (GameMenu.selectedItem == 3) || (GameMenu.selectedItem == 0))
				&& (SaveData.firstUnlocked == 0) && (GameEngine.pendingUnlock == 1))
				|| ((GameMenu.lastSelectedLabel == "开始")
						&& (LevelState.cellWidth == 192)
						&& ((GameMenu.selectedItem == 2)
								|| (GameMenu.selectedItem == 3) || (GameMenu.selectedItem == 0))
						&& (SaveData.secondUnlocked == 0) && (GameEngine.pendingUnlock == 2))) {
			graphics.setColor(0);
			graphics.setClip(0, 0,
					208, 208);
			graphics.fillRect(0, 0,
					208, 208);
			graphics.setColor(255);
			GameGraphics.canvasGraphics.setColor(2224896);
			ShootPanel.messageType = 8;
			ShootPanel.drawPrompt(GameGraphics.canvasGraphics);
			if (KeyState.lastKey == -7) {
				ShootPanel.timer = 0;
				GameEngine.pendingUnlock = 0;
				KeyState.lastKey = 0;
			}
			if (KeyState.lastKey == -6) {
				ShootPanel.timer = 0;
				ShootPanel.start();
				sending = true;
				KeyState.lastKey = 0;
			}
			if ((sending) && (!ShootPanel.succeeded)) {
				ShootPanel.drawProgress(GameGraphics.canvasGraphics);
			}
			if (ShootPanel.succeeded) {
				if (GameEngine.pendingUnlock == 1)
					SaveData.firstUnlocked = 1;
				if (GameEngine.pendingUnlock == 2)
					SaveData.secondUnlocked = 1;
				SaveData.save();
				sending = false;
				ShootPanel.succeeded = false;
			}
			if (ShootPanel.failed) {
				GameEngine.pendingUnlock = 0;
				sending = false;
				ShootPanel.failed = false;
				return;
			}
		} else {
			graphics.saveState();
			// Translating by the target minus the current translation sets the origin to
			// drawRect's corner, whatever it was before.
			graphics.translate(this.drawRect[0]
					- graphics.getTranslateX(), this.drawRect[1]
							- graphics.getTranslateY());

			// The clip allows 20 px beyond the content height.
			graphics.setClip(0, 0,
					this.size[0],

					this.size[1] + 20);
			// Shifting by the negated camera position scrolls the content under the fixed clip.
			graphics.translate(-this.cameraPos[0],
					-this.cameraPos[1]);
			render(graphics);

			graphics.restoreState(true);
		}
	}

	final void paint(GameGraphics graphics) {
		moveAndPaint(graphics);
		paintScreen(graphics);
	}

	/**
	 * Sets only the target; moveAndPaint eases the camera towards it.
	 */
	final void scrollTo(int x, int y) {
		this.targetPos[0] = ((short) x);
		this.targetPos[1] = ((short) y);
	}

	final void moveAndPaint(GameGraphics graphics) {
		GameVars.hudVisible = false;
		GameVars.tooltipVisible = false;
		GameVars.menuActive = true;
		// The two nested tests negate the same unlock condition that paintScreen checks, so no
		// layout or camera movement happens while the prompt is shown.
		if (!((GameMenu.lastSelectedLabel == "开始") && (LevelState.cellWidth == 192)
				&& ((GameMenu.selectedItem == 2)
						|| (GameMenu.selectedItem == 3) || (GameMenu.selectedItem == 0))
				&& (SaveData.firstUnlocked == 0) && (GameEngine.pendingUnlock == 1))) {
			if (((GameMenu.lastSelectedLabel != "开始") || (LevelState.cellWidth != 192)
					|| ((GameMenu.selectedItem != 2)
							&& (GameMenu.selectedItem != 3) && (GameMenu.selectedItem != 0)) || (SaveData.secondUnlocked != 0))
					|| (GameEngine.pendingUnlock != 2)) {
				graphics.saveState();
				// The camera moves halfway towards its target each frame.
				int dx;
				// A gap of one is stepped in full because 1 >> 1 is 0 and would stall; a camera at
				// 0 with target 10 moves 5, 7, 8, 9, 10.
				if (((dx = this.targetPos[0] - this.cameraPos[0]) == 1)
						|| (dx == -1))
					this.cameraPos[0] = ((short) (this.cameraPos[0] + dx));
				else {
					this.cameraPos[0] = ((short) (this.cameraPos[0] + (dx >> 1)));
				}
				int dy;
				if (((dy = this.targetPos[1] - this.cameraPos[1]) == 1)
						|| (dy == -1))
					this.cameraPos[1] = ((short) (this.cameraPos[1] + dy));
				else {
					this.cameraPos[1] = ((short) (this.cameraPos[1] + (dy >> 1)));
				}
				this.drawRect[0] = ((short) (this.rect[0] + this.margins[0]));
				this.drawRect[1] = ((short) (this.rect[1] + this.margins[1]));
				this.drawRect[2] = ((short) (this.rect[2] - this.margins[2]));
				this.drawRect[3] = ((short) (this.rect[3] - this.margins[3]));
				this.drawSize[0] = ((short) (this.drawRect[2] - this.drawRect[0]));
				this.drawSize[1] = ((short) (this.drawRect[3] - this.drawRect[1]));
				graphics.translate(this.drawRect[0]
						- graphics.getTranslateX(), this.drawRect[1]
								- graphics.getTranslateY());

				graphics.setClip(0, 0,
						this.drawSize[0],

						this.drawSize[1] + 20);
				// drawScrollBar may narrow drawRect, so size is copied only after it runs and
				// render's clip excludes the bar.
				drawScrollBar(graphics);
				this.size[0] = this.drawSize[0];
				this.size[1] = this.drawSize[1];

				graphics.restoreState(true);
			}
		}
	}

	/**
	 * The bar is drawn only when extent[1] is nonzero. It sits on the left when scrollBarLeft and
	 * otherwise on the right, taking barW + 3 px from that side. The thumb is at cameraPos[1] *
	 * trackH / (extent[1] - size[1]); for example, track 100, extent 300, size 100 and camera 100
	 * put it 50 px down the track.
	 */
	void drawScrollBar(GameGraphics graphics) {
		int barW = GameGraphics.spriteWidth(15);
		int barH = GameGraphics.spriteHeight(15);
		if (this.extent[1] != 0) {
			int barX;
			if (this.scrollBarLeft) {
				barX = barW >> 1;
				this.drawRect[0] = ((short) (this.drawRect[0] + (barW + 3)));
			} else {
				barX = this.drawSize[0] - (barW >> 1);
				this.drawRect[2] = ((short) (this.drawRect[2] - (barW + 3)));
			}
			int trackH = this.drawSize[1] - 1 - barH;
			graphics.setColor(2105376);
			graphics.fillRect(barX
					- 1, barH >> 1, 1, trackH);
			graphics.setColor(12632256);
			graphics.fillRect(barX, barH >> 1,
					1, trackH);
			graphics.drawImage(15, barX,
					(barH >> 1) + this.cameraPos[1] * trackH
							/ (this.extent[1] - this.size[1]), 3);
		}

		// Recomputed even when no bar is drawn, so the caller always copies the current inner
		// size.
		this.drawSize[0] = ((short) (this.drawRect[2] - this.drawRect[0]));
		this.drawSize[1] = ((short) (this.drawRect[3] - this.drawRect[1]));
	}

	/**
	 * Without fit, the margins shrink the content area inside bounds rebuilt by adjustBounds; with
	 * fit, rect grows outward by the margins so the inner area keeps its size, and no layout runs.
	 */
	final void setPadding(int left, int top, int right, int bottom,
			boolean fit) {
		this.margins[0] = ((byte) left);
		this.margins[1] = ((byte) top);
		this.margins[2] = ((byte) right);
		this.margins[3] = ((byte) bottom);
		if (!fit) {
			adjustBounds(false);
			return;
		}
		this.rect[0] = ((short) (this.rect[0] - left));
		this.rect[1] = ((short) (this.rect[1] - top));
		this.rect[2] = ((short) (this.rect[2] + right));
		this.rect[3] = ((short) (this.rect[3] + bottom));
	}

	final void refresh() {
		GameGraphics graphics = GameGraphics.getInstance();
		// extent is zeroed before each pass; if it is nonzero after step, a second pass runs so
		// the layout can account for the bar.
		this.extent[0] = 0;
		this.extent[1] = 0;
		moveAndPaint(graphics);
		
		step();
		if ((this.extent[0] != 0) || (this.extent[1] != 0)) {
			moveAndPaint(graphics);
			
			step();
		}
	}
}
