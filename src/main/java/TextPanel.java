/**
 * Shows text wrapped into lines by ZooMIDlet.wrapTextLines, with contentSize serving as the
 * measured size and the scroll limits. render draws only the lines visible from the camera offset;
 * the low two alignment bits choose horizontal placement and bits 2–3 choose the vertical order.
 * keyPressed pages the camera by whole view widths, or by the view height rounded down to whole
 * lines. setText must run before render, because render reads lines.length.
 */
final class TextPanel extends SpriteBase
{

    int alignment;
    int textColor;
    String lines[];
    int fontToUse;
    short contentSize[];

    TextPanel()
    {
        alignment = 0;
        textColor = 16774329;
        contentSize = new short[2];
        fontToUse = 4;
    }

    final void setText(String s, int maxWidth)
    {
        // contentSize is passed along with the text and is what measure and the scroll limits read
        // afterwards.
        lines = ZooMIDlet.wrapTextLines(s, fontToUse, contentSize, maxWidth);
    }

    final void setText(String s)
    {
        // The largest int is passed as the width limit.
        setText(s, 0x7fffffff);
    }

    final void measure(short out[])
    {
        out[0] = contentSize[0];
        out[1] = contentSize[1];
    }

    final void render(GameGraphics g)
    {
        int lineHeight = GameGraphics.fontHeight(fontToUse);
        int line = cameraPos[1] / lineHeight;
        // One extra line covers lines that are only partly visible.
        int count = 1 + (size[1] + lineHeight - 1) / lineHeight;
        // Uses the larger of the scroll extent and the view width, so centred text is centred
        // across the whole scrollable width.
        short width = extent[0] >= size[0] ? extent[0] : size[0];
        short height = size[1];
        int totalHeight = count * lineHeight;
        int anchor;
        int textX;
        // Alignment bits 0 draw left-aligned at x 0; any other value centres the text at half the
        // width.
        switch(alignment & 3)
        {
        case 0:
            anchor = 4;
            textX = 0;
            break;

        default:
            anchor = 1;
            textX = width >> 1;
            break;
        }
        int drawAnchor;
        int textY;
        int stepY;
        int lineStep;
        // Mode 0 draws top-down from the first visible line; mode 4 draws bottom-up from
        // totalHeight, starting at the last counted line; any other mode draws every pass at one
        // vertically centred y with lineStep 0.
        if((alignment & 0xc) == 0)
        {
            drawAnchor = anchor | 0x10;
            textY = line * lineHeight;
            stepY = lineHeight;
            lineStep = 1;
        }
        else
        if((alignment & 0xc) == 4)
        {
            drawAnchor = anchor | 0x20;
            textY = totalHeight;
            stepY = -lineHeight;
            line += count - 1;
            lineStep = -1;
        } else
        {
            drawAnchor = anchor | 0x10;
            textY = (height - lineHeight) >> 1;
            lineStep = 0;
            stepY = 0;
        }
        g.setColor(textColor);
        g.setFont(fontToUse);
        int lineCount = lines.length;
        while(--count >= 0) 
        {
            // Indices outside the line array are skipped, as is all text under the menu and flag
            // conditions that block LevelState's keys.
            if(line >= 0 && line < lineCount
                    && !(GameMenu.lastSelectedLabel=="开始" && LevelState.cellWidth == 192 && (GameMenu.selectedItem == 2 || GameMenu.selectedItem == 3 || GameMenu.selectedItem == 0) && SaveData.firstUnlocked == 0 && LevelState.selected == 1)
                    && !(GameMenu.lastSelectedLabel=="开始" && LevelState.cellWidth == 192 && (GameMenu.selectedItem == 2 || GameMenu.selectedItem == 3 || GameMenu.selectedItem == 0) && SaveData.secondUnlocked == 0 && LevelState.selected == 2))
            {
                ZooMIDlet.drawText(g, lines[line], textX, textY + 2, drawAnchor);
            }
            textY += stepY;
            line += lineStep;
        }
    }

    final void step()
    {
        // Extent is non-zero only when the content is larger than the view, and an active panel
        // always forces it back to zero.
        if(size[0] < contentSize[0])
            extent[0] = contentSize[0];
        else
            extent[0] = 0;
        if(size[1] < contentSize[1])
            extent[1] = contentSize[1];
        else
            extent[1] = 0;
        if(active) {
            extent[0] = 0;
            extent[1] = 0;
        }
    }

    final void keyPressed(int key)
    {
        int scrollX = cameraPos[0];
        int scrollY = cameraPos[1];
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
        int lineHeight = GameGraphics.fontHeight(fontToUse);
        short pageWidth = size[0];
        // A vertical page is the view height rounded down to whole lines: a height of 100 with
        // 16-pixel lines pages by 96.
        int pageHeight = lineHeight * (size[1] / lineHeight);
        switch(key)
        {
        case 50: // '2'
            scrollY -= pageHeight;
            break;

        case 52: // '4'
            scrollX -= pageWidth;
            break;

        case 54: // '6'
            scrollX += pageWidth;
            break;

        case 56: // '8'
            scrollY += pageHeight;
            break;

        default:
            break;
        }
        if(scrollX > contentSize[0] - size[0])
            scrollX = contentSize[0] - size[0];
        if(scrollX < 0)
            scrollX = 0;
        if(scrollY > contentSize[1] - size[1])
            scrollY = contentSize[1] - size[1];
        // The lower bound is applied last, so content smaller than the view pins the scroll to 0.
        if(scrollY < 0)
            scrollY = 0;
        if(scrollX != cameraPos[0] || scrollY != cameraPos[1])
            scrollTo(scrollX, scrollY);
    }
}
