/**
 * Children form a singly linked list through their nextSibling field, with firstChild at its head.
 */
final class Panel extends SpriteBase {
    /**
     * Bit n is tested against LevelState.selected in handleKey; a set bit blocks key 7 for that
     * selection while menu is non-null.
     */
    long lockedMask;
    /**
     * Reset by the constructor and by checkTimeout; checkTimeout measures elapsed time from it.
     */
    long lastTick;

    LevelState menu;

    /** text caption */
    String caption;
    /** text alignment */
    int alignment;
    /** background color; only drawn when the alpha byte is zero */
    int color = 0xff000000;

    /**
     * Head and tail of the child list; keyPressed and keyReleased forward to lastChild and
     * dereference it without a null check, so a child must be added before keys arrive.
     */
    SpriteBase firstChild, lastChild;
    /**
     * Cleared by addChild and step and set by layout, so render recomputes child rectangles only
     * when stale.
     */
    boolean laidOut;
    
    /** when false, digit keys are passed on to the last child */
    boolean allowDigits = true;
        
    static final void pauseForGc() {
        System.gc();
        try { Thread.sleep(300); } catch (InterruptedException e) {}
    }

    Panel(String caption, int align) {
        // Runs before the timer reset so the 300 ms pause is not counted against
        // GameGraphics.startTime or lastTick.
        pauseForGc();
        
        // reset timer
        GameGraphics.startTime =
        this.lastTick = System.currentTimeMillis();
        
        // initialize caption and rect
        this.caption = caption;
        this.alignment = align;
        
        rect[2] = UiHelper.width;
        rect[3] = (short) (UiHelper.height - 20);
        refresh();
    }

    /**
     * Acts only once more than 1000 ms have passed: with lastTick 5000 and now 6200, dt is 1200,
     * waiting is cleared and the clock restarts; otherwise nothing changes.
     */
    final void checkTimeout() {
        long now = System.currentTimeMillis();
        long dt = now - lastTick;
        
        if (dt > 1000) {
            waiting = false;
            lastTick = System.currentTimeMillis();
            return;
        }
    }
    
    final void addChild(SpriteBase child) {
        if (active)
            child.active = active;

        // Walks the whole list to find the tail instead of reading lastChild.
        SpriteBase p = firstChild;
        while (p != null && p.nextSibling != null)
            p = p.nextSibling;

        // Cleared so a child carries no old chain into this list.
        child.nextSibling = null;
        
        if (p != null)
            p.nextSibling = lastChild = child;
        else
            firstChild = lastChild = child;

        // Forces the next render to lay out again, including the new child.
        laidOut = false;
        child.adjustBounds(true);
    }
    
    final void measure(short[] s) {
        s[0] = UiHelper.width;
        s[1] = (short) (UiHelper.height - 20);
    }
    
    final void layout() {
        // Each stacked child narrows this rectangle, so list order decides placement: with top 0,
        // bottom 100, a top child of height 20, a bottom child of 30 and then a fill child, they
        // get 0..20, 70..100 and 20..70.
        int left = drawRect[0];
        int top = drawRect[1];
        int right = drawRect[2];
        int bottom = drawRect[3];
        
        SpriteBase child = firstChild;
        while (child != null) {
            // Taken from the child's current rect before it is overwritten.
            int height = child.rect[3] - child.rect[1];
            
            switch (child.placement) {
                case 1: // stack from the top
                    child.rect[0] = (short) left;
                    child.rect[1] = (short) top;
                    child.rect[2] = (short) right;
                    child.rect[3] = (short) (top += height);
                    break;
                case 3: // stack from the bottom
                    child.rect[0] = (short) left;
                    child.rect[2] = (short) right;
                    child.rect[3] = (short) bottom;
                    child.rect[1] = (short) (bottom -= height);
                    break;
                case 4: // fill the remaining area
                    child.rect[0] = (short) left;
                    child.rect[1] = (short) top;
                    child.rect[2] = (short) right;
                    child.rect[3] = (short) bottom;
                    break;
                // Other placements keep whatever rect the child already has.
                default:
                    break;
            }
            child.refresh();
            child = child.nextSibling;
        }
        laidOut = true;
    }

    final void drawScrollBar(GameGraphics g) {
        if ((color & 0xff000000) == 0) {
            int off = 0;
            g.setColor(color);
            if (caption != null) {
                // Half the caption font height, so the background and border start at the middle
                // of the caption line.
                if (alignment == -1)
                    off = GameGraphics.fontHeight(2) >> 1;
                else
                    off = GameGraphics.fontHeight(3) >> 1;
            }
            g.fillRect(0, off, drawSize[0], drawSize[1] - off + 20);
            
            g.setColor(0x000000);
            g.drawRect(0, off, drawSize[0] - 1, drawSize[1] - off - 1 + 20);
        }
        if (caption != null) {
            g.setFont(2);
            // The value returned by drawText is added to the top edge, so the content area begins
            // below the caption.
            drawRect[1] += g.drawText(0, 0, drawSize[0], caption, alignment);
        }
        
        drawSize[0] = (short) (drawRect[2] - drawRect[0]);
        drawSize[1] = (short) (drawRect[3] - drawRect[1]);
        g.saveState();
        g.translate(drawRect[0] - g.getTranslateX(), drawRect[1] - g.getTranslateY());
        g.clipRect(0, 0, drawSize[0], drawSize[1] + 20);
        super.drawScrollBar(g);
        g.restoreState(true);
    }

    /**
     * Children are painted in list order, starting from firstChild.
     */
    final void render(GameGraphics g) { // draw
        if (!laidOut)
            layout();

        SpriteBase child = firstChild;
        while (child != null) {
            child.paint(g);
            child = child.nextSibling;
        }
    }
    
    final void step() {
        laidOut = false;
    }
    
    final void keyPressed(int key) {
        // Back action or key 53 maps to backKey, but when allowDigits is false a digit (48..57)
        // goes to lastChild; so key 53 then reaches the child, not back.
        if ((UiHelper.gameAction(key) == 8 || key == 53) &&
            (allowDigits || !(key >= 48 && key <= 57)))
            handleKey(backKey);
        else 
            lastChild.keyPressed(key);
    }

    final void keyReleased(int key) {
        lastChild.keyReleased(key);
    }
    
    final void handleKey(int key) {
        if (key == 25)
            return;
        // A locked selection shows a prompt instead of recording the key.
        if (menu != null && key == 7
                && (lockedMask & (1 << LevelState.selected)) != 0) {
            UiHelper.ask(null, TextTable.get(199),
                -1, 23, -1);
            return;
        }
        KeyState.record(4, key);
    }

    
    /**
     * Center the children in the panel.
     */
    final void centerChildren() {
        layout(); // lay out the children first
        
        short minX, maxX, minY, maxY;
        // Min bounds start at the panel's full extent and max at 0, so any child shrinks or grows
        // them.
        minX = UiHelper.width;
        minY = (short) (UiHelper.height - 20);
        maxX = maxY = 0;
        
        SpriteBase p = firstChild;
        while (p != null) {
            if (p.rect[0] < minX)
                minX = p.rect[0];
            if (p.rect[1] < minY)
                minY = p.rect[1];
            if (p.rect[2] > maxX)
                maxX = p.rect[2];
            if (p.rect[3] > maxY)
                maxY = p.rect[3];
            
            p = p.nextSibling;
        }
        
        // Half the unused width: size 240 and children spanning 40..200 give dx (240-160)>>1 = 40,
        // added to both side margins.
        final int dx = (size[0] - (maxX - minX)) >> 1;
        final int dy = (size[1] - (maxY - minY)) >> 1;
        
        setPadding(margins[0] + dx, 
                margins[1] + dy, 
                margins[2] + dx, 
                margins[3] + dy, 
                false);
    }
}
