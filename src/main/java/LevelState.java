/**
 * Lays out a list of items as a grid of fixed-size cells, with as many cells per row as fit the
 * width, and draws each item's image centred in its cell. measure and step work out the
 * row count from the item count, and render walks only the rows visible from the camera offset.
 * Once scrolling has reached its target, render passes the selected item's text to tipPanel or to a
 * floating tip. keyPressed moves the shared static selection, clamps it, and scrolls so the
 * selected row stays in view.
 */
final class LevelState extends SpriteBase
{

    /**
     * Each entry is a pair: index 0 is the image drawn in the cell, and index 1 is an optional
     * String shown as the tip while that entry is selected (null means no tip).
     */
    Object items[][];
    TextPanel tipPanel;
    static int cellWidth = 32;
    int cellHeight = 32;
    /**
     * Static, so it is shared by every instance and also read by TextPanel's paint.
     */
    static int selected;
    /**
     * Index whose tip was last shown; -1 makes paint show the tip again on the next settled frame.
     */
    int lastTipIndex = -1;
    int tipDuration = 2000;
    /**
     * When true, the last item can never be selected.
     */
    boolean excludeLast = false;

    final void measure(short out[])
    {
        int columns = UiHelper.width / cellWidth;
        if(columns < 1)
            columns = 1;
        // Ceiling division: 10 items in 3 columns gives (10 + 2) / 3 = 4 rows.
        int rows = (items.length + columns - 1) / columns;
        out[0] = (short)(columns * cellWidth);
        out[1] = (short)(rows * cellHeight);
    }

    final void step()
    {
        // A zero size means no layout yet, so the extents are left unchanged.
        if(size[0] == 0 || size[1] == 0) {
            return;
        }
        int columns;
        // At least one column, so the row division below never divides by zero when the view is
        // narrower than a cell.
        if((columns = size[0] / cellWidth) < 1)
            columns = 1;
        int rows = (items.length + columns - 1) / columns;
        int contentWidth = columns * cellWidth;
        int contentHeight = rows * cellHeight;
        if(size[0] < contentWidth)
            extent[0] = (short)contentWidth;
        else
            extent[0] = 0;
        if(size[1] < contentHeight)
            extent[1] = (short)contentHeight;
        else
            extent[1] = 0;
        if(active) {
            extent[0] = 0;
            extent[1] = 0;
        }
    }

    final void render(GameGraphics g)
    {
        if(size[0] <= 0) {
            return;
        }
        int columns;
        if((columns = size[0] / cellWidth) < 1)
            columns = 1;
        // First visible item is the first item of the row at the camera top: cameraPos[1] 70 with
        // 32-pixel cells gives row 2, so with 5 columns index starts at 10.
        int index = columns * (cameraPos[1] / cellHeight);
        // One extra row covers rows that are only partly visible at the top and bottom.
        int rows = 1 + (size[1] + cellHeight - 1) / cellHeight;
        int halfWidth = cellWidth >> 1;
        int halfHeight = cellHeight >> 1;
        int count = items.length;
        int gap;
        // Leftover width is shared out as a gap after each cell, with half a gap as the left
        // margin: width 200 gives 6 columns, (200 - 192) / 6 = 1, and x starts at 0.
        int x = (gap = (size[0] - columns * cellWidth) / columns) >> 1;
        int y = cellHeight * (cameraPos[1] / cellHeight);

        // Origin is read once so cell positions can be turned into screen coordinates for the
        // floating tip.
        int originX = g.getTranslateX();
        int originY = g.getTranslateY();

        while(--rows >= 0 && index < count)
        {
            g.saveState();
            for(int column = 0; column < columns && index < count; index++, column++)
            {
                g.drawImage(items[index][0], x + halfWidth, y + halfHeight, 3);

                if(index == selected)
                {
                    g.setColor(0xffd95a);
                    g.drawRect(x, y, cellWidth - 1, cellHeight - 1);
                    // show the description of the selected item once the scrolling has settled
                    if(items[index][1] != null && cameraPos[1] == targetPos[1] && lastTipIndex != selected) {
                        if(tipPanel != null)
                            tipPanel.setText((String)items[index][1], tipPanel.size[0]);
                        else
                            GameCanvas.showTip((String)items[index][1], originX + x + (cellWidth - 4), originY + y + (cellHeight - 4), false, 2, 800, tipDuration);
                        // Recording the index stops the tip being set again every frame;
                        // keyPressed resets it when the selection changes.
                        lastTipIndex = selected;
                    }
                }
                x += cellWidth + gap;
            }

            g.restoreState(true);
            y += cellHeight;
            x = gap >> 1;
        }
    }

    final void keyPressed(int key)
    {
        // Keys are ignored while the menu label matches that literal, cellWidth is 192, the menu
        // item is 0, 2 or 3, and item 1 is selected with flagOne zero (or item 2 with flagTwo
        // zero); TextPanel hides its text under the same conditions.
        if((GameMenu.lastSelectedLabel=="开始" && cellWidth == 192)&&( GameMenu.selectedItem == 2 || GameMenu.selectedItem == 3 ||GameMenu.selectedItem == 0)&&(SaveData.firstUnlocked==0)&&(selected==1))
            return;
        if((GameMenu.lastSelectedLabel=="开始" && cellWidth == 192)&&( GameMenu.selectedItem == 2 || GameMenu.selectedItem == 3 ||GameMenu.selectedItem == 0)&&(SaveData.secondUnlocked==0)&&(selected==2))
            return;
        int scrollY = cameraPos[1];
        // Action codes 1, 2, 5 and 6 are rewritten to the digit key codes, so the next switch
        // handles both kinds of input.
        switch(UiHelper.gameAction(key))
        {
        case 1:
            key = 50;
            break;

        case 2:
            key = 52;
            break;

        case 5:
            key = 54;
            break;

        case 6:
            key = 56;
            break;

        default:
            break;
        }
        int columns = size[0] / cellWidth;
        if(columns < 1)
            columns = 1;
        int rows = (items.length + columns - 1) / columns;
        int contentHeight = rows * cellHeight;
        switch(key)
        {
        case 50: // '2'
            if(selected >= columns)
                selected = selected - columns;
            break;

        case 52: // '4'
            selected--;
            break;

        case 54: // '6'
            selected++;
            break;

        case 56: // '8'
            // Down moves only when an item lies a full row below: with 10 items and 3 columns, 6
            // moves to 9, but 7 stays because 7 < 7 fails.
            if(selected < items.length - columns)
                selected = selected + columns;
            break;

        default:
            break;
        }
        int count = items.length;
        if(excludeLast)
            count--;
        // Left and right may wrap across rows, so the result is clamped to 0..count-1; with
        // excludeLast and a single item, count is 0 and selected ends at -1.
        if(selected < 0)
            selected = 0;
        else
        if(selected >= count)
            selected = count - 1;
        if(lastTipIndex != selected)
        {
            // Clearing the tip lets paint show the new item's text once scrolling settles.
            GameCanvas.resetTip();
            lastTipIndex = -1;
        }
        // Scroll as little as possible: a row above the view is aligned to the top, and a row
        // below it is aligned to the bottom.
        int rowTop = selected / columns * cellHeight;
        int rowBottom = rowTop + cellHeight;
        if(rowTop < scrollY)
            scrollY = rowTop;
        else
        if(rowBottom > scrollY + size[1])
            scrollY = rowBottom - size[1];
        if(scrollY > contentHeight - size[1])
            scrollY = contentHeight - size[1];
        // The lower bound is applied last, so content shorter than the view scrolls to 0.
        if(scrollY < 0)
            scrollY = 0;
        if(scrollY != cameraPos[1])
            scrollTo(cameraPos[0], scrollY);
    }

}
