import java.io.IOException;

final class Scene extends Screen {
    // [x,y] pairs * count; x,y are short, count is byte
    short[] iconOffsets;
    // rowIndex [rowCount] y offset of each row
    // tileRows [rowCount][tileCount] x offset of each tile
    // tileMasks [rowCount][tileCount] [{repeatCount<<3}|{yOff}]
    short[] rowIndex;
    short[][] tileRows;
    byte[][][] tileMasks;
    
    // [count*3, (type,x,y)*count, flags, x, y, markerX, markerY, level] per shape
    short[][] shapes;
    // [type, x, y, frame, flag, extra] per sprite
    short[] sprites;
    
    boolean photoTipShown;
    DataReader reader;
    String photoName;

    /**
     * Always returns -1, whatever reader is passed.
     */
    static final int defaultIndex(DataReader reader) {
    	return -1;
    }
    
    final void load() {
    	try {
    		reader.begin();
    		
    		// read icon positions
    		iconOffsets = new short[reader.readByte() << 1];
    		for (int x = 0; x < iconOffsets.length; x += 2) {
    			iconOffsets[x + 0] = reader.readShort(); // x
    			iconOffsets[x + 1] = reader.readShort(); // y
    		}
    		
    		// read background tiles
    		int rowCount = reader.readByte();
    		short tile;
    		// Per-row capacity for tiles and per-tile capacity for masks. Entries past it are
    		// still read, so the stream stays aligned, but they are dropped.
    		int tileCapacity = (UiHelper.height / 8) + 8; // height / 8 + 8 for margin
    		int maskCapacity = (UiHelper.width / 16) + 8; // width / 16 + 8 for margin
    		
    		// read tiles
    		rowIndex = new short[rowCount];
    		tileRows = new short[rowCount][];
    		tileMasks = new byte[rowCount][][];
    		
    		for (int j = 0; j < rowCount; j++) {
    			// read row-based y-offset
    			short rowY = reader.readShort();
    			
    			if (j < rowIndex.length)
    				rowIndex[j] = rowY;
    			
    			// Skipped rows leave tileRows[j] and tileMasks[j] null. paint checks rowIndex
    			// first, so it never touches them.
    			if (rowY == (short) 0x7fff) // draw nothing
    				continue;

    			// tile x offsets for the row
    			tileRows[j] = new short[tileCapacity];
    			tileMasks[j] = new byte[tileCapacity][];
    			for (int i = 0; ; i++) {
    				tile = reader.readShort();
                    
    				if (i < tileRows[j].length)
    					tileRows[j][i] = tile;

    				if (tile == (short) 0x7fff) // end of row
    					break;
    				
    				// read the masks of this tile
    				byte[] masks = new byte[maskCapacity];
    				if (i < tileMasks[j].length)
    					tileMasks[j][i] = masks;
    				for (int k = 0; ; k++) {
    					// read 1 or more 8-bit masks
    					byte mask = reader.readByte();
    					
    					if (k < masks.length)
    						masks[k] = mask;

    					// 0xff ends the list, so repeat 31 with offset 7 cannot be stored as a
    					// mask.
    					if (mask == (byte) 0xff) // end of tile
    						break;
    				}
    			}
    		}
    		
    		// read sprites
    		// Each sprite takes six shorts. The type byte indexes Sprite.types, and init runs once
    		// per sprite as it is read.
    		sprites = new short[reader.readShort() * 6];
    		
    		for (int i = 0; i < sprites.length; i += 6) {
    			sprites[i + 0] = reader.readByte();
    			sprites[i + 1] = reader.readShort();
    			sprites[i + 2] = reader.readShort();
    			
    			sprites[i + 3] = reader.readShort();
    			sprites[i + 4] = (short) (reader.readBoolean() ? 1 : 0);
    			sprites[i + 5] = reader.readShort();
    			
    			Sprite.types[sprites[i]].init();
    		}
    		
	        // read shapes
	        int i, j;
	        short[] shape;
	        
            // shape count
	        final int shapeCount = reader.readShort();
	        shapes = new short[shapeCount][];
	        
            // read the overlays and trailer of each shape
	        for (i = 0; i < shapeCount; i++) {
	            final int overlayCount = reader.readByte();
	            
	            // three shorts (type, x, y) per overlay
	            final int overlayLength = (overlayCount << 1) + overlayCount;

	            // Slot 0 holds overlayLength, slots 1..overlayLength hold the overlays, and six
	            // trailer fields follow. With overlayLength 6 the length is 13 and the trailer
	            // occupies 7..12.
	            shape = new short[overlayLength + 1 + 6];
	            shapes[i] = shape;
	            
	            shape[0] = (short) overlayLength;
	            
	            // read overlays
	            for (j = 1; j < shape[0]; j += 3) {
	                // [overlay type, x, y] * overlay count
	                shape[j + 0] = reader.readByte(); // overlay type
	                shape[j + 1] = reader.readShort(); // x offset
	                shape[j + 2] = reader.readShort(); // y offset
	            }
	            
	            // show flags
                // 1 marker image; 2,4,8,16,32 icon sets
	            shape[1 + shape[0] + 0] = reader.readByte();
                
	            // offset of the icons
	            shape[1 + shape[0] + 1] = reader.readShort(); // x
	            shape[1 + shape[0] + 2] = reader.readShort(); // y
	            // position of the marker image
	            shape[1 + shape[0] + 3] = reader.readShort(); // x
	            shape[1 + shape[0] + 4] = reader.readShort(); // y
	            // fill level used by flag 32
	            shape[1 + shape[0] + 5] = reader.readByte();
	        }
    	} catch (IOException e) {}
    }
    
    final void reset() {
		// Requires load to have run, since sprites is null before that.
		for (int i = 0, j = sprites.length; i < j; i += 6) {
			Sprite.types[sprites[i]].update();
		}
    }
    
    final void paintBackground(GameGraphics g) {}
    
    final void paint(GameGraphics g) {
        System.out.println("--paintNonClientArea photo--");
        // The photo is shown only on the first paint.
        if (!photoTipShown) {
            GameCanvas.showTip(photoName, UiHelper.width - 4, UiHelper.height - 4, true, 2, 0, -1);
            photoTipShown = true;
        }
        g.saveState();
        
        g.clipRect(0, 0, UiHelper.width, UiHelper.height);
        
        int yOff, xOff;
        int j;
        int k;
        int i;
        short[] rowTiles;
        byte[][] rowMasks;
        byte[] masks;
        byte mask;

        // draw background
        g.setColor(0x2d2d2d);
        g.fillRect(0, 0, UiHelper.width, UiHelper.height);
        
        int rowCount = rowIndex.length;
        
        for (j = 0; j < rowCount; j++) {
            if ((yOff = rowIndex[j]) != (short) 0x7fff) {
                rowTiles = tileRows[j];
                rowMasks = tileMasks[j];
                for (i = 0; i < rowTiles.length && rowTiles[i] != (short) 0x7fff; i++) {
                    masks = rowMasks[i];
                    xOff = rowTiles[i];
                    
                    for (int idx = 0; idx < masks.length && masks[idx] != (byte) 0xff; idx++) {
                        mask = masks[idx];
                        
                        // The high five bits are the repeat count and the low three bits
                        // select a 16-pixel band. Example: mask 0x1A draws three 32-wide tiles
                        // with the image shifted up by 32.
                        final int repeat = (mask & 0xff) >> 3;
                        final int band = (mask & 0xff) & 7;
                        
                        for (int l = 0; l < repeat; l++) {
                            // The clip limits image 13 to one 32x16 cell.
                            g.clipRect(xOff, yOff, 32, 16);
                            g.drawImage(13, xOff, yOff - (band * 16), 20);
                            g.resetClip();
                            
                            xOff += 32;
                        }
                    }
                    
                    // Each tile in a row sits 8 pixels below the previous one, and its x
                    // restarts from its own stored offset.
                    yOff += 8;
                }
            }
        }
        // draw sprites
        for (i = 0; i < sprites.length; i += 6) {
            Sprite.types[sprites[i]].draw(g, sprites[i + 3], 
                    sprites[i + 1], sprites[i + 2], sprites[i + 4] == 1, sprites[i + 5]);
        }
        short[] items = TextTable.entries;
        
        // draw overlays
        short[] shape;
        int m;
        int image;
        int fill;
        
        short len, flags, x, y, markerX, markerY, fillLevel;
        
        // draw each shape
        for (i = 0, j = shapes.length; i < j; i++) {
            shape = shapes[i];

            // draw overlay
            for (k = 1; k < (len = shape[0]); k += 3) {
                // tile,x,y
                g.drawTiles(26, items, shape[k + 1], shape[k + 2], shape[k + 0]);
            }
            
            // read flags for marker and icons
            flags = shape[1 + len + 0];
            // icon offset
            x = shape[1 + len + 1];
            y = shape[1 + len + 2];
            // marker position
            markerX = shape[1 + len + 3];
            markerY = shape[1 + len + 4];
            // fill level
            fillLevel = shape[1 + len + 5];
            
            int bits, bit;
                        
            // Tests the flag bits from the lowest up, and stops once no higher bit is set.
            for (bits = flags, m = 1; bits != 0; bits >>= 1, m <<= 1) {
                bit = flags & m;
                fill = 100;
                
                if (bit == 1) { // marker image
                    g.clipRect(markerX, markerY, 24, 19);
                    g.drawImage(0, markerX, markerY, 20);
                    g.resetClip();
                } else {
                    if (bit == 4) {
                        image = 28;
                    } else if (bit == 2) {
                        image = 35;
                        fill = 4;
                    } else if (bit == 8) {
                        image = 1;
                    } else if (bit == 16) {
                        image = 27;
                    } else if (bit == 32) {
                        image = 29;
                        fill = fillLevel;
                    } else { // bit is off
                        continue;
                    }
                    
                    // Example: with 10 icons (length 20), fill 100 gives goal 40, four a pair. The
                    // loop then uses k = 0,4,…,36, which are pairs 0..9. fill 4 gives goal 1, which
                    // is one icon.
                    int goal = iconOffsets.length * fill / 50;
                    
                    if (goal > iconOffsets.length << 1)
                        goal = iconOffsets.length << 1;
                    
                    // draw icons
                    for (k = 0; k < goal; k += 4) {
                        g.drawImage(image, iconOffsets[(k >> 1) + 0] + x, 
                                iconOffsets[(k >> 1) + 1] + y, 
                                3);
                    }
                }
            }
        }
        g.restoreState(true);
    }

    final void keyPressed(int key) {
        // Key 53 acts as back. Every other key is ignored here.
        if (key == 53) {
            handleKey(backKey);
            return;
        }
    }

    final void handleKey(int key) {
        if (key == 25)
            return;
        if (key != backKey) {
            KeyState.record(4, key);
            return;
        }
        // Back is recorded only when the dialog returns 5, after asking about photoName in quotes.
        if (UiHelper.ask(null, TextTable.get(186) + "\"" + photoName + "\"?",
                6,
                5, -1) == 5)
            KeyState.record(4, key);
    }
}
