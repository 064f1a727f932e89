/**
 * Holds per-sprite integer data, indexed by sprite id, parsed from chunks that PakLoader reads out
 * of pak archives. loadSprites reads seven chunks per id into pixels, the two frame tables,
 * hitBoxes, offsets and lengths. loadSpriteAi reads between zero and six chunks per id, depending
 * on the id, into frameSets and animA through animE. Both methods keep the loaded chunks in
 * rawChunks and parse a chunk only when that id's slot is still null. They clear each chunk once
 * it is consumed and drop rawChunks at the end. The slot arrays are sized by the first call's
 * capacity, and releaseUnused nulls slots so that a later load parses those ids again.
 */
public final class SpriteCache implements Releasable
{
	/**
	 * Per-id matrix parsed from a sprite's chunk 0 (suffix _0) by loadSprites.
	 */
	int[][][] pixels;

    /**
     * Parsed from chunk 2 (suffix _2), while secondaryFrames comes from chunk 1, so the names do
     * not follow file order.
     */
    int[][][][] primaryFrames;
    /**
     * Parsed from chunk 1 (suffix _1) of each sprite.
     */
    int[][][][] secondaryFrames;
    
    /**
     * Parsed from chunk 5 (suffix _5) of each sprite.
     */
    int[][] offsets;
    /**
     * Parsed from chunk 6 (suffix _6) of each sprite.
     */
    int[][] lengths;
    /**
     * Per id, an array of boxes shaped [box][2][4], built by loadBoxes from chunks 3 and 4.
     */
    int[][][][] hitBoxes;

	/**
	 * The AI tables below are filled by loadSpriteAi from files by suffix: _2 goes to frameSets,
	 * _1 to animA, _4 to animB, _5 to animC, _3 to animD and _6 to animE.
	 */
	int[][][][] frameSets;
    int[][][] animA;
    int[][][] animB;
    int[][][] animC;
	int[][][] animD;
	int[][][] animE;
    
    // Drops every cached sprite except the first two and ids 25 and 26.
    public final void releaseUnused()
    {
        // The loop length comes from pixels, so nothing is released until loadSprites has
        // allocated the arrays.
        if(pixels != null)
        {
            for(int i = 2; i < pixels.length; i++)
            {
            	if((i == 25) || (i == 26))
            		continue;

                // Nulling a slot matters because every loader skips non-null slots, so a released
                // id is parsed again on its next load.
                pixels[i] = null;
                primaryFrames[i] = null;
                secondaryFrames[i] = null;
                offsets[i] = null;
                lengths[i] = null;
                hitBoxes[i] = null;
                frameSets[i] = null;
                animA[i] = null;
                animB[i] = null;
                animC[i] = null;
                animD[i] = null;
                animE[i] = null;
            }

        }
    }
    
	public SpriteCache(Settings settings)
    {
        this.settings = settings;
    }
    
	/**
	 * Loads pixel, frame, box, offset and length data for the first count ids from pak number pak.
	 * capacity sizes the arrays on the first call only.
	 */
	public final void loadSprites(int[] spriteIds, int count, int capacity, int pak)
    {
        String fileNames[] = new String[count*7];
        // There are seven files per sprite. Entry l belongs to spriteIds[l / 7] with suffix l % 7,
        // so l = 9 is the second id's "_2" file. spriteIds must hold at least count entries.
        for(int l = 0; l < count*7; l++)
            fileNames[l] = new StringBuffer().append("/Sprite").append(pak).append("/Sprite").append(spriteIds[l/7]).append("_").append(l % 7).append(".txt").toString();

        // The chunks are read as rawChunks[index * 7 + k], which relies on the returned chunks
        // lining up one-to-one with fileNames.
        if(rawChunks == null)
            rawChunks = PakLoader.load(new StringBuffer().append("/Sprite/sprit").append(pak).append(".pak").toString(), fileNames, this);
        
        // Capacity is fixed on the first call only. Later calls ignore capacity, so every id must be
        // below the first call's capacity.
        if(pixels == null)
        {
        	pixels = new int[capacity][][];
            primaryFrames = new int[capacity][][][];
            secondaryFrames = new int[capacity][][][];
            offsets = new int[capacity][];
            lengths = new int[capacity][];
            hitBoxes = new int[capacity][][][];
        }
        
        // Chunk positions come from the position in spriteIds, not from the id itself. For index 2
        // the chunks are 14 to 20, whatever id sits there.
        for(int index = 0; index < count; index++)
        {
        	// An id that is already loaded is skipped whole. Its chunks stay in rawChunks until
        	// the whole array is dropped after the loop.
        	if(pixels[spriteIds[index]] != null)
        		continue;
        	
            if(pixels[spriteIds[index]] == null)
                pixels[spriteIds[index]] = Settings.readIntMatrix(rawChunks[index * 7  + 0]);
            rawChunks[index * 7 + 0] = null;

            // Chunk 1 fills secondaryFrames and chunk 2 fills primaryFrames.
            if(secondaryFrames[spriteIds[index]] == null)
                secondaryFrames[spriteIds[index]] = Settings.readIntCube(rawChunks[index * 7 + 1]);
            rawChunks[index * 7 + 1] = null;

            if(primaryFrames[spriteIds[index]] == null)
                primaryFrames[spriteIds[index]] = Settings.readIntCube(rawChunks[index * 7 + 2]);
            rawChunks[index * 7 + 2] = null;

            if(offsets[spriteIds[index]] == null)
                offsets[spriteIds[index]] = Settings.readIntArray(rawChunks[index * 7 + 5]);
            rawChunks[index * 7 + 5] = null;

            // loadBoxes reads chunks 3 and 4 itself and does not clear them, so they are cleared
            // here after it returns.
            loadBoxes(spriteIds[index], index);
            rawChunks[index * 7 + 3] = null;
            rawChunks[index * 7 + 4] = null;

            if(lengths[spriteIds[index]] == null)
                lengths[spriteIds[index]] = Settings.readIntArray(rawChunks[index * 7 + 6]);
            rawChunks[index * 7 + 6] = null;
        }

        // Dropping the array frees the chunks of skipped ids and makes the next load call fetch
        // fresh chunks.
        rawChunks = null;
    }

    /**
     * Loads AI data for the first count ids from spritai.pak. Each id needs between zero and six
     * files, depending on its group.
     */
    public final void loadSpriteAi(int[] spriteIds, int count, int capacity)
    {
        // numFiles is the total number of chunk files for all ids. index is the running position
        // in fileNames, and aAnimStartOffset[n] records where spriteIds[n]'s files begin.
        int numFiles = 0;
        int index = 0;
        int[] aAnimStartOffset = new int[count];

        // First pass: counts files per id. Each group's count must match the number of names the
        // second pass writes for the same ids, or fileNames would overflow or keep null entries.
        // Ids not listed, such as 27 or 73, add nothing.
        for(int n = 0; n < count; n++)
        {
        	switch(spriteIds[n])
        	{
        		case 0:
        		case 2:
        		case 3:
        		case 5:
        		case 20:
        		case 37:
        			numFiles += 5; break;
        		case 57:
        		case 58:
        		case 36:
        		case 1:
        		case 9:
        		case 7:
        		case 40:
        		case 33:
        		case 34:
        		case 38:
        		case 28:
        			numFiles += 4; break;
        			
        		case 21:
        		case 8:
        		case 14:
        		case 19:
        		case 6:
        		case 4:
        			numFiles += 6; break;
        			
        		case 15:
        		case 16:
        		case 23:
        		case 24:
        		case 18:
        		case 22:
        		case 17:
        		case 13:
        		case 10:
        			numFiles += 3; break;
        			
        		case 12:
        		case 75:
        		case 76:
        		case 77:
        		case 78:
        		case 79:
        		case 80:
        		case 81:
        		case 71:
        		case 72:
        		case 69:
        		case 67:
        		case 66:
        		case 59:
        		case 51:
        		case 49:
        		case 48:
        		case 43:
        		case 42:
        		case 35:
        		case 31:
        		case 30:
        		case 26:
        		case 25:
        			numFiles += 2; break;
        			
        		case 11:
        		case 29:
        		case 68:
        		case 65:
        		case 64:
        		case 63:
        		case 62:
        		case 61:
        		case 60:
        		case 74:
        		case 70:
        		case 56:
        		case 55:
        		case 54:
        		case 53:
        		case 52:
        		case 50:
        		case 47:
        		case 46:
        		case 45:
        		case 44:
        		case 39:
        		case 32:
        			numFiles++; break;
        	}
        }

        // Sized exactly to the count, so the second pass fills every slot.
        String fileNames[] = new String[numFiles];

        // Second pass: writes the names in id order and records each id's start. For spriteIds {3,
        // 11}, id 3 gets _1 to _5 at positions 0 to 4 and offset 0, and id 11 gets _2 at position
        // 5 and offset 5.
        for(int n = 0; n < count; n++)
        {
        	switch(spriteIds[n])
        	{
        		default:
        			break;

        		case 0:
        		case 2:
        		case 5:
        		case 37:
        			aAnimStartOffset[n] = index;
        			fileNames[index] = new StringBuffer().append("/SpriteAI/Enemy").append(spriteIds[n]).append("_2.txt").toString(); index++;
        			fileNames[index] = new StringBuffer().append("/SpriteAI/Enemy").append(spriteIds[n]).append("_3.txt").toString(); index++;
        			fileNames[index] = new StringBuffer().append("/SpriteAI/Enemy").append(spriteIds[n]).append("_4.txt").toString(); index++;
        			fileNames[index] = new StringBuffer().append("/SpriteAI/Enemy").append(spriteIds[n]).append("_5.txt").toString(); index++;
        			fileNames[index] = new StringBuffer().append("/SpriteAI/Enemy").append(spriteIds[n]).append("_6.txt").toString(); index++;
        			break;

        		case 1:
        		case 7:
        		case 9:
        		case 28:
        		case 33:
        		case 34:
        		case 36:
        		case 38:
        		case 40:
        		case 57:
        		case 58:
        			aAnimStartOffset[n] = index;
        			fileNames[index] = new StringBuffer().append("/SpriteAI/Enemy").append(spriteIds[n]).append("_2.txt").toString(); index++;
        			fileNames[index] = new StringBuffer().append("/SpriteAI/Enemy").append(spriteIds[n]).append("_3.txt").toString(); index++;
        			fileNames[index] = new StringBuffer().append("/SpriteAI/Enemy").append(spriteIds[n]).append("_4.txt").toString(); index++;
        			fileNames[index] = new StringBuffer().append("/SpriteAI/Enemy").append(spriteIds[n]).append("_5.txt").toString(); index++;
        			break;

        		case 3:
        		case 20:
        			aAnimStartOffset[n] = index;
        			fileNames[index] = new StringBuffer().append("/SpriteAI/Enemy").append(spriteIds[n]).append("_1.txt").toString(); index++;
        			fileNames[index] = new StringBuffer().append("/SpriteAI/Enemy").append(spriteIds[n]).append("_2.txt").toString(); index++;
        			fileNames[index] = new StringBuffer().append("/SpriteAI/Enemy").append(spriteIds[n]).append("_3.txt").toString(); index++;
        			fileNames[index] = new StringBuffer().append("/SpriteAI/Enemy").append(spriteIds[n]).append("_4.txt").toString(); index++;
        			fileNames[index] = new StringBuffer().append("/SpriteAI/Enemy").append(spriteIds[n]).append("_5.txt").toString(); index++;
        			break;

        		case 4:
        		case 6:
        		case 8:
        		case 14:
        		case 19:
        		case 21:
        			aAnimStartOffset[n] = index;
        			fileNames[index] = new StringBuffer().append("/SpriteAI/Enemy").append(spriteIds[n]).append("_1.txt").toString(); index++;
        			fileNames[index] = new StringBuffer().append("/SpriteAI/Enemy").append(spriteIds[n]).append("_2.txt").toString(); index++;
        			fileNames[index] = new StringBuffer().append("/SpriteAI/Enemy").append(spriteIds[n]).append("_3.txt").toString(); index++;
        			fileNames[index] = new StringBuffer().append("/SpriteAI/Enemy").append(spriteIds[n]).append("_4.txt").toString(); index++;
        			fileNames[index] = new StringBuffer().append("/SpriteAI/Enemy").append(spriteIds[n]).append("_5.txt").toString(); index++;
        			fileNames[index] = new StringBuffer().append("/SpriteAI/Enemy").append(spriteIds[n]).append("_6.txt").toString(); index++;
        			break;

        		case 10:
        			aAnimStartOffset[n] = index;
        			fileNames[index] = new StringBuffer().append("/SpriteAI/Enemy").append(spriteIds[n]).append("_1.txt").toString(); index++;
        			fileNames[index] = new StringBuffer().append("/SpriteAI/Enemy").append(spriteIds[n]).append("_2.txt").toString(); index++;
        			fileNames[index] = new StringBuffer().append("/SpriteAI/Enemy").append(spriteIds[n]).append("_6.txt").toString(); index++;
        			break;

        		case 23:
        		case 24:
        			aAnimStartOffset[n] = index;
        			fileNames[index] = new StringBuffer().append("/SpriteAI/Enemy").append(spriteIds[n]).append("_2.txt").toString(); index++;
        			fileNames[index] = new StringBuffer().append("/SpriteAI/Enemy").append(spriteIds[n]).append("_3.txt").toString(); index++;
        			fileNames[index] = new StringBuffer().append("/SpriteAI/Enemy").append(spriteIds[n]).append("_6.txt").toString(); index++;
        			break;

        		case 13:
        		case 15:
        		case 16:
        		case 17:
        		case 18:
        		case 22:
        			aAnimStartOffset[n] = index;
        			fileNames[index] = new StringBuffer().append("/SpriteAI/Enemy").append(spriteIds[n]).append("_1.txt").toString(); index++;
        			fileNames[index] = new StringBuffer().append("/SpriteAI/Enemy").append(spriteIds[n]).append("_2.txt").toString(); index++;
        			fileNames[index] = new StringBuffer().append("/SpriteAI/Enemy").append(spriteIds[n]).append("_3.txt").toString(); index++;
        			break;

        		case 12:
        		case 31:
        		case 35:
        		case 42:
        		case 43:
        		case 48:
        		case 49:
        		case 59:
        		case 66:
        		case 67:
        		case 69:
        			aAnimStartOffset[n] = index;
        			fileNames[index] = new StringBuffer().append("/SpriteAI/Enemy").append(spriteIds[n]).append("_2.txt").toString(); index++;
        			fileNames[index] = new StringBuffer().append("/SpriteAI/Enemy").append(spriteIds[n]).append("_3.txt").toString(); index++;
        			break;

        		case 11:
        		case 29:
        		case 32:
        		case 39:
        		case 44:
        		case 45:
        		case 46:
        		case 47:
        		case 50:
        		case 52:
        		case 53:
        		case 54:
        		case 55:
        		case 56:
        		case 60:
        		case 61:
        		case 62:
        		case 63:
        		case 64:
        		case 65:
        		case 68:
        		case 70:
        		case 74:
        			aAnimStartOffset[n] = index;
        			fileNames[index] = new StringBuffer().append("/SpriteAI/Enemy").append(spriteIds[n]).append("_2.txt").toString(); index++;
        			break;

        		case 25:
        		case 26:
        		case 71:
        		case 72:
        		case 75:
        		case 76:
        		case 77:
        		case 78:
        		case 79:
        		case 80:
        		case 81:
        			aAnimStartOffset[n] = index;
        			fileNames[index] = new StringBuffer().append("/SpriteAI/Enemy").append(spriteIds[n]).append("_1.txt").toString(); index++;
        			fileNames[index] = new StringBuffer().append("/SpriteAI/Enemy").append(spriteIds[n]).append("_2.txt").toString(); index++;
        			break;

        		case 30:
        		case 51:
        			aAnimStartOffset[n] = index;
        			fileNames[index] = new StringBuffer().append("/SpriteAI/Enemy").append(spriteIds[n]).append("_2.txt").toString(); index++;
        			fileNames[index] = new StringBuffer().append("/SpriteAI/Enemy").append(spriteIds[n]).append("_6.txt").toString(); index++;
        			break;
        	}
        }

        // The chunks are used by position, so chunk i must correspond to fileNames[i].
        if(rawChunks == null)
            rawChunks = PakLoader.load("/Sprite/spritai.pak", fileNames, this);

        // These arrays are allocated once, with the capacity from the first call, so every id must
        // be below that capacity.
        if(frameSets == null)
        {
            frameSets = new int[capacity][][][];
            animA = new int[capacity][][];
            animB = new int[capacity][][];
            animC = new int[capacity][][];
            animD = new int[capacity][][];
            animE = new int[capacity][][];
        }

        // Third pass: hands each id's chunks to the loaders in the same order the second pass
        // wrote its names.
        for(int n = 0; n < count; n++)
        {
        	// Ids with no files keep offset 0, but they hit the default case and read nothing.
        	int offset = aAnimStartOffset[n];
        	
        	switch(spriteIds[n])
        	{
        		default:
        			break;

        		case 0:
        		case 2:
        		case 5:
        		case 37:
        			// Files _2 to _6 map to frameSets, animD, animB, animC and animE. For an id
        			// starting at offset 7, animE reads chunk 11.
        			loadFrameSets(spriteIds[n], offset + 0);
        			loadAnimD(spriteIds[n], offset + 1);
        			loadAnimBC(spriteIds[n], offset + 2, offset + 3);
        			loadAnimE(spriteIds[n], offset + 4);
        			break;

        		case 57:
        		case 58:
        		case 36:
        		case 1:
        		case 9:
        		case 7:
        		case 40:
        		case 33:
        		case 34:
        		case 38:
        		case 28:
        			loadFrameSets(spriteIds[n], offset + 0);
        			loadAnimD(spriteIds[n], offset + 1);
        			loadAnimBC(spriteIds[n], offset + 2, offset + 3);
        			break;

        		case 3:
        		case 20:
        			// These ids start with _1, so animA takes the first chunk and every later
        			// table shifts by one. With spriteIds {3, 11}, id 3's frameSets reads chunk 1
        			// and its animC reads chunk 4.
        			loadAnimA(spriteIds[n], offset + 0);
        			loadFrameSets(spriteIds[n], offset + 1);
        			loadAnimD(spriteIds[n], offset + 2);
        			loadAnimBC(spriteIds[n], offset + 3, offset + 4);
        			break;

        		case 4:
        		case 6:
        		case 8:
        		case 14:
        		case 19:
        		case 21:
        			loadAnimA(spriteIds[n], offset + 0);
        			loadFrameSets(spriteIds[n], offset + 1);
        			loadAnimD(spriteIds[n], offset + 2);
        			loadAnimBC(spriteIds[n], offset + 3, offset + 4);
        			loadAnimE(spriteIds[n], offset + 5);
        			break;

        		// Files _1, _2 and _6 go to animA, frameSets and animE at offsets 0 to 2.
        		case 10:
        			loadAnimA(spriteIds[n], offset + 0);
        			loadFrameSets(spriteIds[n], offset + 1);
        			loadAnimE(spriteIds[n], offset + 2);
        			break;

        		// Files _2, _3 and _6 go to frameSets, animD and animE, so animE sits at offset 2
        		// here.
        		case 23:
        		case 24:
        			loadFrameSets(spriteIds[n], offset + 0);
        			loadAnimD(spriteIds[n], offset + 1);
        			loadAnimE(spriteIds[n], offset + 2);
        			break;

        		case 13:
        		case 15:
        		case 16:
        		case 17:
        		case 18:
        		case 22:
        			loadAnimA(spriteIds[n], offset + 0);
        			loadFrameSets(spriteIds[n], offset + 1);
        			loadAnimD(spriteIds[n], offset + 2);
        			break;

        		case 12:
        		case 31:
        		case 35:
        		case 42:
        		case 43:
        		case 48:
        		case 49:
        		case 59:
        		case 66:
        		case 67:
        		case 69:
        			loadFrameSets(spriteIds[n], offset + 0);
        			loadAnimD(spriteIds[n], offset + 1);
        			break;

        		case 11:
        		case 29:
        		case 32:
        		case 39:
        		case 44:
        		case 45:
        		case 46:
        		case 47:
        		case 50:
        		case 52:
        		case 53:
        		case 54:
        		case 55:
        		case 56:
        		case 60:
        		case 61:
        		case 62:
        		case 63:
        		case 64:
        		case 65:
        		case 68:
        		case 70:
        		case 74:
        			loadFrameSets(spriteIds[n], offset + 0);
        			break;

        		case 25:
        		case 26:
        		case 71:
        		case 72:
        		case 75:
        		case 76:
        		case 77:
        		case 78:
        		case 79:
        		case 80:
        		case 81:
        			loadAnimA(spriteIds[n], offset + 0);
        			loadFrameSets(spriteIds[n], offset + 1);
        			break;

        		// Files _2 and _6 go to frameSets and animE.
        		case 30:
        		case 51:
        			loadFrameSets(spriteIds[n], offset + 0);
        			loadAnimE(spriteIds[n], offset + 1);
        			break;
        	}
        }

        // Clears the chunks of ids that were already loaded, because those loaders skip parsing
        // but the array is dropped here.
        rawChunks = null;
    }
    
    // Chunk 4 fills slot 0 and chunk 3 fills slot 1 of every box.
    private void loadBoxes(int spriteId, int index)
    {
        // Boxes are rebuilt only for an id with no boxes yet. The chunk positions come from the
        // id's position in spriteIds, with chunk 3 at index * 7 + 3.
        if(hitBoxes[spriteId] == null)
        {
            int secondRows[][] = null;
            int firstRows[][] = null;
            secondRows = Settings.readIntMatrix(rawChunks[index * 7 + 3]);
            firstRows = Settings.readIntMatrix(rawChunks[index * 7 + 4]);

            // The box count comes from chunk 3's row count, so chunk 4 needs at least as many
            // rows. Each row needs at least four values, because every box copies exactly four
            // from each side.
            hitBoxes[spriteId] = new int[secondRows.length][2][4];

            for(int k = 0; k < hitBoxes[spriteId].length; k++)
            {
                // The bound is the fixed inner length of 4, so any values past the fourth in a row
                // are ignored.
                for(int x = 0; x < hitBoxes[spriteId][k][0].length; x++)
                {
                	hitBoxes[spriteId][k][0][x] = firstRows[k][x];
                	hitBoxes[spriteId][k][1][x] = secondRows[k][x];
                }

            }

        }
    }

    /**
     * Parses the given chunk into animD for the id unless the slot is already set.
     */
    private void loadAnimD(int spriteId, int chunk)
    {
        if(animD[spriteId] == null)
            animD[spriteId] = Settings.readIntMatrix(rawChunks[chunk]);
        	// This clear runs whether or not the slot was loaded, because only the line before it
        	// belongs to the if.
        	rawChunks[chunk] = null;
    }

    private void loadAnimBC(int spriteId, int chunkB, int chunkC)
    {
        // Chunk chunkB fills animB and chunkC fills animC. Both are cleared even when already loaded.
        if(animB[spriteId] == null)
            animB[spriteId] = Settings.readIntMatrix(rawChunks[chunkB]);
        if(animC[spriteId] == null)
            animC[spriteId] = Settings.readIntMatrix(rawChunks[chunkC]);

        rawChunks[chunkB] = null;
        rawChunks[chunkC] = null;
    }
    
    /**
     * Parses the given chunk into animA if the slot is empty, then always clears the chunk.
     */
    private void loadAnimA(int spriteId, int chunk)
    {
        if(animA[spriteId] == null)
            animA[spriteId] = Settings.readIntMatrix(rawChunks[chunk]);

        rawChunks[chunk] = null;
    }

    /**
     * Parses the given chunk into animE if the slot is empty, then always clears the chunk.
     */
    private void loadAnimE(int spriteId, int chunk)
    {
        if(animE[spriteId] == null)
            animE[spriteId] = Settings.readIntMatrix(rawChunks[chunk]);

        rawChunks[chunk] = null;
    }

    /**
     * Unlike the matrix loaders, this one reads a three-level array, one table per frame set, and
     * it still clears the chunk in every case.
     */
    private void loadFrameSets(int spriteId, int chunk)
    {
        if(frameSets[spriteId] == null)
            frameSets[spriteId] = Settings.readIntCube(rawChunks[chunk]);

        rawChunks[chunk] = null;
    }
    
    private Settings settings;
    private byte[][] rawChunks;
    /**
     * Sized for ids 0 to 81, the highest id named in loadSpriteAi.
     */
    byte[][] spriteBytes = new byte[82][];
}
