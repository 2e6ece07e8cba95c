/*
 * Drives a multi-level text menu and two sub-screens reached from it: an exit confirmation that
 * opens a web page, and a page for typing a phone number and sending requests through ShootPanel.
 * Each level's visibleMask bits pick which item indexes show; paint lays those rows out around the
 * cursor, and keyPressed and handleKey move the cursor or act on the highlighted item. Entering a
 * submenu pushes the level onto history and going back pops it. showMain, subScreen, selectedItem
 * and lastSelectedLabel are shared state that paint and SpriteBase read to pick what is drawn.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

final class GameMenu extends Screen {
	/**
	 * Per item index: the TextTable id of its label.
	 */
	int[] itemIds;
	/**
	 * Per item index: the action code that handleKey switches on; 19 also gets a sound on/off
	 * suffix when painted.
	 */
	byte[] itemTypes;
	/**
	 * Cursor row per level, counted among visible rows only, so each level keeps its own position.
	 */
	byte[] cursorPos;
	/**
	 * Per level: bit n set means item index n is shown; a nonzero entry at an item's own index
	 * also marks that item as a submenu.
	 */
	int[] visibleMask;
	byte currentLevel;
	byte kind;
	/**
	 * Stack of parent levels; the array holds four entries, so menus nest at most four deep.
	 */
	byte[] history = new byte[4];
	int historyDepth;
	static Image bgImageTop;
	static Image bgImageBottom;
	static boolean showMain = true;
	static String lastSelectedLabel;
	static boolean linkRequested = false;
	int subScreen = 0;
	int textY = 100;
	int scrollOffset = -70;
	int linkDelay = 0;
	static int selectedItem = 0;
	static String confirmText = "选择‘确认’，将退出本游戏。更多精彩内容，请点击稍候弹出的浏览页访问下载。";

	/**
	 * Counts the set bits of the current level's mask; for example 0b1011 gives 3.
	 */
	final int countVisibleItems() {
		int count = 0;
		for (int bits = this.visibleMask[this.currentLevel]; bits != 0; bits >>= 1) {
			count += (bits & 0x1);
		}
		return count;
	}

	private GameMenu(int menuKind) {
		try {
			bgImageTop = Image.createImage("/wg_1.png");
			bgImageBottom = Image.createImage("/wg_2.png");
		} catch (Exception e) {
		}
		try {
			SaveData.store = RecordStore.openRecordStore("roboshootsave", true);
		} catch (RecordStoreException e) {
		}
		SaveData.load();
		// kind must be set before resetMenu and showGameScreen, since both branch on it.
		this.kind = ((byte) menuKind);
		this.screenType = 7;
		resetMenu();
		showGameScreen();
		this.updateInterval = 10;
		ZooMIDlet.canvas.nextScreen = null;
	}

	final void resetMenu() {
		// Clears any pending unlock so SpriteBase's unlock prompt does not carry over into the new
		// menu state.
		GameEngine.pendingUnlock = 0;
		// Only the root level of a kind 0 menu uses mode 8; submenus and other kinds use mode 4.
		setMode((this.kind == 0) && (this.historyDepth == 0) ? 8
				: 4);
	}

	final void showGameScreen() {
		if (this.kind == 0) {
			try {
				// Any failure while activating the game canvas is ignored and the menu stays up.
				ZooMIDlet.activate(GameCanvas.instance);
				return;
			} catch (Exception e) {
				return;
			}
		}
	}

	final void refreshGame() {
		if (this.kind == 0) {
			GameCanvas.instance.refresh();
		}
	}

	final void paint(GameGraphics graphics) {
		if (showMain) {
			graphics.saveState();
			int yBase = UiHelper.height - 1;
			yBase -= 20;
			// The title sprite's height plus one pixel marks where the list area starts; the
			// bottom 21 px are kept free.
			int titleH = GameGraphics.spriteHeight(12) + 1;
			int listH = yBase - titleH;
			int centerX = UiHelper.width >> 1;
			int totalH = countVisibleItems() * 23;
			graphics.draw(KeyState.title, centerX, 2, 17);
			// When every row fits, the list is centred vertically in the area below the title.
			int listY = titleH + (listH - totalH >> 1);
			if (listH < totalH) {
				// When the rows do not fit, the cursor row is centred and then clamped; for
				// example titleH 20, yBase 187 and 10 rows (230 px) give 92 at cursor 0, clamped
				// to 20, and -115 at cursor 9, raised to 187-230 = -43.
				if ((listY = titleH + (listH - 23) / 2 - this.cursorPos[this.currentLevel] * 23) > titleH) {
					listY = titleH;
				}
				if (listY + totalH < yBase) {
					listY = yBase - totalH;
				}
				graphics.setClip(0, titleH,
						UiHelper.width, listH);
			}
			graphics.setFont(1);
			int selY = listY;
			int selX = centerX;
			String selected = null;
			int index = 0;
			int row = 0;
			for (int mask = this.visibleMask[this.currentLevel]; mask != 0; mask >>= 1) {
				if ((mask & 0x1) != 0) {
					String label = TextTable.get(this.itemIds[index]);
					// The sound toggle's label gets text 39 or 40 appended depending on
					// ZooMIDlet.soundEnabled.
					if (this.itemTypes[index] == 19) {
						label = label
								+ TextTable
										.get((ZooMIDlet.soundEnabled != 0 ? 39
												: 40));
					}
					// The cursor row is skipped here and drawn afterwards by drawSelected, so it
					// lies on top of its neighbours.
					if (row++ != this.cursorPos[this.currentLevel])
						graphics.drawText(1, 14479054, label, centerX,
								listY, 17);
					else {
						selX = centerX;
						selY = listY;
						selected = label;
					}
					listY += 23;
				}
				index++;
			}
			graphics.drawSelected(selected, selX, selY, 17);
			if (listH < totalH) {
				graphics.resetClip();
				int clampY;
				// The up arrow shows only when the centred position is at or above the title edge;
				// the down arrow shows while the list still reaches the bottom edge.
				if ((clampY = titleH + (listH - 23) / 2 - this.cursorPos[this.currentLevel] * 23) > titleH)
					clampY = titleH;
				else
					GameVars.drawArrow(graphics,
							UiHelper.width - 10, titleH + 1, 1);
				if (clampY + totalH >= yBase)
					GameVars.drawArrow(graphics,
							UiHelper.width - 10, yBase - 1, 3);
			}
			// Published so SpriteBase can tell which entry is highlighted.
			lastSelectedLabel = selected;
			graphics.restoreState(true);
			if (selectedItem == 4) {
				// Confirm on the entry whose label is this literal opens the exit confirmation
				// sub-screen; the key is consumed so it does not act twice.
				if ((lastSelectedLabel == "更多精彩") && ((KeyState.lastKey == -6) || (KeyState.lastKey == -5))) {
					showMain = false;
					this.subScreen = 1;
					KeyState.lastKey = 0;
				}
			}
			if (selectedItem == 5) {
				if (lastSelectedLabel == "推荐好友") {
					if ((KeyState.lastKey == -6) || (KeyState.lastKey == -5)) {
						showMain = false;
						// Entering the number page clears the typed number and starts the text
						// scrolled to its top limit.
						ZooMIDlet.phoneNumber = "";
						this.subScreen = 2;
						this.scrollOffset = 20;
						KeyState.lastKey = 0;
						return;
					}
				}
			}
		} else {
			graphics.setClip(0, 0,
					208, 208);
			switch (this.subScreen) {
			case 1:
				if (KeyState.lastKey == -7) {
					showMain = true;
					KeyState.lastKey = 0;
				}
				if ((KeyState.lastKey == -6) || (KeyState.lastKey == -5)) {
					// Confirm opens the web page and then ends the MIDlet; a failed request is
					// ignored and the app still exits.
					try {
						ZooMIDlet.instance.platformRequest("http://wap.publisher.example");
					} catch (Exception e) {
					}
					KeyState.lastKey = 0;
					ZooMIDlet.instance.notifyDestroyed();
				}
				GameGraphics.canvasGraphics.setColor(255, 255, 255);

				// The confirmation text is wrapped to 168 px and each line is drawn 20 px below
				// the previous one, starting at y = textY - 50.
				String[] lines = wrapText(confirmText, Font.getFont(0, 1, 0), 168);

				for (int line = 0; line < lines.length; line++)
					graphics.draw(lines[line], 30, -50 + this.textY + line * 20, 0);

				GameGraphics.canvasGraphics.setColor(255, 255, 255);
				graphics.draw("确定", 5, 183, 0);

				graphics.draw("返回", 163, 183, 0);

				break;
			case 2:
				if (KeyState.lastKey == -7) {
					ZooMIDlet.phoneNumber = "";
					showMain = true;
					KeyState.lastKey = 0;
				}
				if (KeyState.lastKey == -1) {
					// Up and down scroll the text 10 px at a time, kept within -120 to 20.
					this.scrollOffset += 10;
					if (this.scrollOffset >= 20)
						this.scrollOffset = 20;
					KeyState.lastKey = 0;
				}
				if (KeyState.lastKey == -2) {
					this.scrollOffset -= 10;
					if (this.scrollOffset <= -120)
						this.scrollOffset = -120;
					KeyState.lastKey = 0;
				}
				GameGraphics.canvasGraphics.setColor(255, 255, 255);

				graphics.draw("推荐朋友一起来<<动物", 8, this.scrollOffset + 90, 0);

				graphics.draw("园大亨(微软正版)>>", 8, this.scrollOffset + 110, 0);

				graphics.draw("吧，*号键删除(会有", 8, this.scrollOffset + 130, 0);

				graphics.draw("两条信息发送，一条直", 8, this.scrollOffset + 150, 0);

				graphics.draw("接发送给你的朋友，另", 8, this.scrollOffset + 170, 0);

				graphics.draw("一条由服务器生成链接", 8, this.scrollOffset + 190, 0);

				graphics.draw("后发送给你的朋友以方", 8, this.scrollOffset + 210, 0);

				graphics.draw("便下载，不收取信息费", 8, this.scrollOffset + 230, 0);

				graphics.draw(")。", 8, this.scrollOffset + 250, 0);
				// The two decoration images appear only in parts of the scroll range: the top one
				// below -40, the bottom one above -80.
				if (this.scrollOffset < -40) {
					graphics.draw(bgImageTop, 0, 50, 0);
				}

				if (this.scrollOffset > -80) {
					graphics.draw(bgImageBottom, 0, 173, 0);
				}
				GameGraphics.canvasGraphics.setColor(0);
				// The black bars at the bottom and top are painted after the text, so scrolled
				// lines outside the 50 to 183 band are hidden, and the key labels and number field
				// are drawn on top.
				graphics.fillRect(0, 183, 208, 25);
				GameGraphics.canvasGraphics.setColor(255, 255, 255);

				graphics.draw("确定", 5, 183, 0);

				graphics.draw("返回", 163, 183, 0);
				GameGraphics.canvasGraphics.setColor(0);
				graphics.fillRect(0, 0, 208, 50);

				GameGraphics.canvasGraphics.setColor(255, 255, 255);

				graphics.draw("NO.", 20, 10, 0);

				graphics.fillRect(50, 10, 120, 30);
				if ((ZooMIDlet.phoneNumber != null) && (ZooMIDlet.phoneNumber != "")) {
					graphics.setColor(255);
					graphics.draw(ZooMIDlet.phoneNumber, 55, 10, 0);
				}
				// Sending is only offered once the full number has been typed.
				if (ZooMIDlet.phoneNumberLength == ZooMIDlet.phoneNumber.length()) {
					// After the first request, linkDelay counts paints; on the tenth a second
					// request with messageType 4 starts.
					if (linkRequested) {
						this.linkDelay += 1;
					}
					if (KeyState.lastKey == -6) {
						ShootPanel.messageType = 3;
						SpriteBase.sending = true;
						ShootPanel.start();
						KeyState.lastKey = 0;
						linkRequested = true;
					}
					if (this.linkDelay >= 10) {
						linkRequested = false;
						this.linkDelay = 0;
						ShootPanel.messageType = 4;
						ShootPanel.start();
						KeyState.lastKey = 0;
					}
					// Progress is drawn while a request runs; the success and failure flags are
					// cleared here, which ends the sending state.
					if ((SpriteBase.sending) && (!ShootPanel.succeeded)) {
						ShootPanel.drawProgress(GameGraphics.canvasGraphics);
					}
					if (ShootPanel.succeeded) {
						SpriteBase.sending = false;
						ShootPanel.succeeded = false;
					}
					if (ShootPanel.failed) {
						SpriteBase.sending = false;
						ShootPanel.failed = false;
					}
				}
			}
		}
	}

	/**
	 * Greedy word wrap: it measures characters with font.charWidth and breaks at the last space
	 * run, or mid-word if none fits. Text in which no character is a space, each 12 px wide, gives
	 * 14 characters per 168 px line, and the 15th starts the next line. A newline always ends a
	 * line, and text past the last break becomes the final line. Null text returns null; empty
	 * text returns an empty array.
	 */
	static final String[] wrapText(String text, Font font, int maxWidth) {
		String[] lines = null;
		if (text != null) {
			Vector vector = new Vector();

			for (int start = 0; start < text.length();) {
				boolean sawSpace = false;
				int width = 0;
				int breakAt = 0;
				int next = 0;
				int pos = start;
				while (pos < text.length()) {
					char ch;
					if ((ch = text.charAt(pos)) == '\n') {
						if (!sawSpace)
							breakAt = pos;
						next = pos + 1;
						break;
					}
					if (ch == ' ') {
						// A space is a candidate break with the line ending before it; the first
						// non-space after spaces moves the break there so the spaces stay on the
						// current line.
						breakAt = pos;
						next = pos;
						sawSpace = true;
					} else {
						if (sawSpace) {
							breakAt = pos;
							next = pos;
						}
						sawSpace = false;
					}
					// Spaces never cause an overflow, so trailing spaces can extend past maxWidth.
					if ((width += font.charWidth(ch)) <= maxWidth || ch == ' ') {
						pos++;
						continue;
					}
					// With no earlier break, the line is cut at the character that overflowed.
					if (breakAt == 0)
						breakAt = pos;
					if (next == 0) {
						next = pos;
					}
					break;
				}

				if (pos == text.length()) {
					breakAt = pos;
					next = pos;
				}

				vector.addElement(text.substring(start, breakAt));

				start = next;
			}
			lines = new String[vector.size()];
			for (int idx = 0; idx < lines.length; idx++) {
				lines[idx] = ((String) vector.elementAt(idx));
			}
		}

		return lines;
	}

	/**
	 * Character codes 48 to 57 are the digits '0' to '9', added only while the number is shorter
	 * than phoneNumberLength; the digit appended comes from KeyState.lastKey, not key. Code 42
	 * ('*') deletes the last digit.
	 */
	static final void handleDigitKey(int key) {
		if ((key >= 48) && (key <= 57)) {
			if (ZooMIDlet.phoneNumber.length() < ZooMIDlet.phoneNumberLength) {
				ZooMIDlet.phoneNumber = ZooMIDlet.phoneNumber
						+ String.valueOf(KeyState.lastKey - 48);
			}
		} else if ((key == 42) && (ZooMIDlet.phoneNumber.length() > 0)) {
			ZooMIDlet.phoneNumber = ZooMIDlet.phoneNumber.substring(0,
					ZooMIDlet.phoneNumber.length() - 1);
		}
	}

	final void keyPressed(int key) {
		// The sub-screens read KeyState.lastKey; digits and '*' go to the number field.
		if (!showMain) {
			if (this.subScreen == 2)
				handleDigitKey(key);
			return;
		}
		int cursor = this.cursorPos[this.currentLevel];
		// Game actions 6, 1 and 8 are rewritten as the key codes for '8', '2' and '5', so the
		// keypad and the action keys share one switch.
		switch (UiHelper.gameAction(key)) {
		case 6:
			key = 56;
			break;
		case 1:
			key = 50;
			break;
		case 8:
			key = 53;
		}
		switch (key) {
		case 56:
			cursor++;
			break;
		case 50:
			cursor--;
			break;
		case 53:
			// '5' or the mapped action activates the highlighted entry, and '*' opens help; both
			// return before the cursor is moved.
			handleKey(7);
			return;
		case 42:
			showHelp();
			return;
		}
		int count = countVisibleItems();

		// The cursor is clamped to the visible rows, and selectedItem mirrors it for paint and
		// SpriteBase.
		if (cursor < 0)
			cursor = 0;
		else if (cursor >= count) {
			cursor = count - 1;
		}
		selectedItem = cursor;
		this.cursorPos[this.currentLevel] = ((byte) cursor);
	}

	/**
	 * Runs the back or close action for the menu's kind: kind 0 asks and quits on answer 5, kind 1
	 * returns to the map, and kinds 2 and 3 resume play from GameVars.savedLevel.
	 */
	final void onCommand() {
		KeyState.inputLocked = false;
		switch (this.kind) {
		case 0:
			if (UiHelper.ask(TextTable.get(161),
					TextTable.get(185), 6, 5, 34) == 5) {
				try {
					ZooMIDlet.saveSettings();
				} catch (Throwable e) {
				}
				ZooMIDlet.instance.notifyDestroyed();
			} else {
				resetMenu();
			}
			break;
		case 1:
			returnToMap();
			resetMenu();
			break;
		case 2:
		case 3:
			GameCanvas.instance.setState(GameCanvas.PLAYING);
			GameCanvas.instance.restore(GameVars.savedLevel);
			GameVars.idleTicks = 0;
			resetMenu();
		}
	}

	final void quitGame() {
		ZooMIDlet.exitGame();
	}

	final void returnToMainMenu() {
		if (UiHelper.ask(TextTable.get(161),
				TextTable.get(184), 6, 5, 34) == 5) {
			// The loading flag is raised and painted before the new menu is built, so a loading
			// view shows during construction.
			UiHelper.loading = true;
			UiHelper.repaintNow();
			GameMenu menu = createMenu(0);
			UiHelper.removeScreen(this);
			UiHelper.pushScreen(menu);
			UiHelper.loading = false;
			UiHelper.repaintNow();
		}
	}

	final void showLevelInfo() {
		int target = GameVars.targetScores[ZooMIDlet.currentWorld][ZooMIDlet.currentStage];
		int score = GameVars.currentScore;

		// The target is shown in #C0C0C0, and the score in #FF0000 while below the target or in
		// #0000ff once it is reached.
		UiHelper.ask(TextTable
				.get(227), TextTable.get(118) + ":\n#C0C0C0$" + target + "\n"
				+ "#FFFFFF" + TextTable.get(125) + ":\n"
				+ (target > score ? "#FF0000$" : "#0000ff$") + score, -1, 23, 34);
	}

	final void returnToMap() {
		UiHelper.removeScreen(this);
		UiHelper.overlayActive = false;
		UiHelper.pushScreen(GameCanvas.instance);
		GameCanvas.instance.resume();
		KeyState.inputLocked = false;
	}

	final void showHelp() {
		UiHelper.ask(TextTable.get(62),
				TextTable.get(234), 4, -1, -1);
	}

	/**
	 * Item 7 activates the highlighted entry, item 25 is ignored, and any other value goes back
	 * one level, or closes the menu via onCommand when at the root.
	 */
	final void handleKey(int item) {
		if (item == 25 || !showMain)
			return;
		int index = 0;
		int row = 0;
		for (int mask = this.visibleMask[this.currentLevel]; mask != 0; mask >>= 1) {
			// Maps the visible cursor row to its item index by walking the mask bits, counting set
			// bits as rows.
			if (((mask & 0x1) != 0) && (row++ == this.cursorPos[this.currentLevel])) {
				if (item == 7) {
					if (this.visibleMask[index] != 0) {
						// A submenu pushes the current level; history has four slots, which limits
						// nesting.
						this.history[(this.historyDepth++)] = this.currentLevel;
						this.currentLevel = ((byte) index);
						resetMenu();
					} else {
						switch (this.itemTypes[index]) {
						case 17:
							UiHelper.ask(
									TextTable.get(61),
									TextTable.get(233), 4, -1, -1);
							break;
						case 21:
							UiHelper.ask(
									TextTable.get(7),
									TextTable.get(235), 4, -1, -1);
							break;
						case 18:
							ZooMIDlet.showMore();
							break;
						case 10:
							returnToMainMenu();
							break;
						case 0:
							quitGame();
							break;
						case 5:
							ZooMIDlet.showInfo();
							break;
						case 14:
							ZooMIDlet.showCredits();
							break;
						case 11:
							ZooMIDlet.selectMode(0);
							break;
						case 12:
							ZooMIDlet.selectMode(1);
							break;
						case 13:
							ZooMIDlet.selectMode(2);
							break;
						case 7:
							returnToMap();
							break;
						case 4:
							onCommand();
							break;
						case 22:
							showHelp();
							break;
						case 19:
							ZooMIDlet.soundEnabled ^= 1;
							break;
						case 20:
							ZooMIDlet.vibrationEnabled ^= 1;
							break;
						case 8:
							showLevelInfo();
							break;
						case 23:
							if (ZooMIDlet.isUnlocked(0, 1)) {
								ZooMIDlet.currentWorld = 0;
								ZooMIDlet.currentStage = 1;
								UiHelper.overlayActive = false;
								GameCanvas.instance.reset();
								GameVars vars = new GameVars();
								try {
									ZooMIDlet.prepare(vars);
								} catch (Exception ex) {
									// A failure while preparing the new level is rethrown
									// unchecked before any screen is swapped.
									throw new IllegalStateException();
								}
								UiHelper.removeScreen(this);
								UiHelper.pushScreen(vars);
							}
							break;
						case 24:
						case 25:
						case 26:
						case 27:
						case 28:
						case 29:
						case 30:
						case 31:
						case 32:
						case 33:
						case 34:
						case 35:
						case 36:
						case 37:
						case 38:
							// Entries of types 24 to 38 pass the cursor row as the slot number to
							// the game canvas.
							GameCanvas.instance.selectedSlot = this.cursorPos[this.currentLevel];
							GameCanvas.instance.applySelection();
							break;
						case 6:
						case 15:
						default:
							break;
						}
					}
				} else if (this.historyDepth > 0) {
					this.currentLevel = this.history[(--this.historyDepth)];
					resetMenu();
				} else {
					onCommand();
				}
				return;
			}
			index++;
		}
	}

	static final GameMenu createMenu(int menuKind) {
		GameMenu menu;
		// The constructor runs first; if TextTable cannot fill the menu for this kind, null is
		// returned.
		if (!TextTable.loadMenu(menu = new GameMenu(menuKind),
				menuKind)) {
			return null;
		}
		return menu;
	}

	static {
		int[][][] tables = {
				{ { 9, 12560009 }, { 8, 10059874 }, { 6, 14339001 }, { 3, 16777215 }, { 1, 15457482 } },
				{ { 3, 12560009 }, { 2, 5325617 }, { 1, 12560009 }, { 0, 16777215 } } };
	}
}
