/**
 * Loads sprite images, per-sprite frame data and enemy AI data from pak archives into arrays
 * indexed by sprite id. An entry that is already filled is never parsed again.
 */
public final class SpriteLoader {

	public ArrayParser parser;
	public ResourceLoader pakLoader;
	public byte[][] spriteImages = new byte[15][];
	public int[][][] clipRects;
	public int[][][][] frameParts;
	public int[][][][] animFrames;
	public int[][] stateAnims;
	public int[][] stateLengths;
	public int[][][][] hitBoxes;
	public int[][][][] events;
	public int[][][] triggers;
	public int[][][] transitions;
	public byte[][] spriteData;

	
	/**
	 * Clears cached data for every id from 2 up, so the next load parses those ids again. Ids 0
	 * and 1 stay loaded.
	 */
	public final void release(){
		if (this.clipRects != null) {
		    for (int i = 2; i < clipRects.length; i++) {
		        clipRects[i] = null;
		        frameParts[i] = null;
		        animFrames[i] = null;
		        stateAnims[i] = null;
		        stateLengths[i] = null;
		        hitBoxes[i] = null;
		        events[i] = null;
		        triggers[i] = null;
		        transitions[i] = null;
		    }
		}
	}
	
	public SpriteLoader(ArrayParser parser){
		this.parser = parser;
    	this.pakLoader = new ResourceLoader();		
	}
	
	 /**
	  * spriteIds holds sprite ids, which index spriteImages and so must be below 15. The i-th
	  * archive entry is stored under spriteIds[i], and the local reference is dropped once it has
	  * been moved.
	  */
	 public final void loadSpriteImages(int[] spriteIds, int spriteCount) {
	        String[] names = new String[spriteCount];
	        for (int i = 0; i < names.length; i++) {
	            names[i] = new StringBuffer().append("/SpriteImage/")
	                    .append(spriteIds[i]).append(".png").toString();
	        }
	        byte[][] images = ResourceLoader.readNamedResources(
	                "/SpriteImage/spriteimag.pak", names);
	        for (int i = 0; i < images.length; i++) {
	            this.spriteImages[spriteIds[i]] = images[i];
	            images[i] = null;
	        }
	    }
	    
	    /**
	     * Reads seven text files per sprite, "/Sprite<set>/Sprite<id>_<k>.txt" with k from 0 to 6,
	     * into spriteData[i * 7 + k], where i is the position in spriteIds. Slot 0 is the frame
	     * table, 1 rects, 2 shapes, 3 and 4 hit boxes, 5 durations and 6 offsets. Example: if
	     * spriteIds[2] = 5, that sprite uses slots 14 to 20.
	     */
	    public final void loadSprites(int[] spriteIds, int spriteCount,
	            int tableSize, int spriteSet) {
	        String[] names = new String[spriteCount * 7];
	        for (int i = 0; i < spriteCount * 7; i++) {
	            names[i] = new StringBuffer().append("/Sprite").append(spriteSet)
	                    .append("/Sprite").append(spriteIds[i / 7]).append("_")
	                    .append(i % 7).append(".txt").toString();
	        }
	        if (this.spriteData == null) {
	            this.spriteData = ResourceLoader
	                    .readNamedResources(new StringBuffer().append("/Sprite/sprit")
	                            .append(spriteSet).append(".pak").toString(), names);
	        }
	        // These arrays are sized by tableSize only on the first call. Every id passed in
	        // spriteIds on later calls must still be below that first tableSize.
	        if (this.clipRects == null) {
	            this.clipRects = new int[tableSize][][];
	            this.frameParts = new int[tableSize][][][];
	            this.animFrames = new int[tableSize][][][];
	            this.stateAnims = new int[tableSize][];
	            this.stateLengths = new int[tableSize][];
	            this.hitBoxes = new int[tableSize][][][];
	        }
	        for (int i = 0; i < spriteCount; i++) {
	            // A sprite whose clip rects already exist is skipped entirely. Each raw file is
	            // dropped right after parsing, so its bytes can be collected before the next file
	            // is read.
	            if (this.clipRects[spriteIds[i]] == null) {
	                loadClipRects(spriteIds[i], i);
	                this.spriteData[i * 7] = null;
	                loadFrameParts(spriteIds[i], i);
	                this.spriteData[i * 7 + 1] = null;
	                loadAnimFrames(spriteIds[i], i);
	                this.spriteData[i * 7 + 2] = null;
	                loadStateAnims(spriteIds[i], i);
	                this.spriteData[i * 7 + 5] = null;
	                loadHitBoxes(spriteIds[i], i);
	                // loadHitBoxes reads both hit box files, so both are released together.
	                this.spriteData[i * 7 + 3] = null;
	                this.spriteData[i * 7 + 4] = null;
	                loadStateLengths(spriteIds[i], i);
	                this.spriteData[i * 7 + 6] = null;
	            }
	        }
	        // Cleared so the next load call reads its own archive instead of reusing this one.
	        this.spriteData = null;
	    }
	    
	    /**
	     * Each enemy id maps to a fixed set of files. Ids 0 to 3, 6, 7 and 11 to 13 read _2 (events)
	     * and _3 (transitions). Ids 4 and 10 read _2 only. Id 5 reads _1 (triggers), _2 and _3.
	     * Any other id reads nothing.
	     */
	    public final void loadSpriteAI(int[] spriteIds, int spriteCount,
	            int tableSize) {
	        int fileCount = 0;
	        int[] firstFile = new int[spriteCount];
	        for (int i = 0; i < spriteCount; i++) {
	            switch (spriteIds[i]) {
	                case 7:
	                case 6:
	                case 3:
	                case 13:
	                case 12:
	                case 11:
	                case 2:
	                case 1:
	                case 0:
	                    fileCount += 2;
	                    break;
	                case 4:
	                case 10:
	                    fileCount++;
	                    break;
	                case 5:
	                    fileCount += 3;
	                    break;
	            }
	        }
	        // The fill pass below must list the same ids with the same file counts as the counting
	        // pass above, or names gets holes or overflows. Example: spriteIds {0, 4, 5} gives 6
	        // names and firstFile = {0, 2, 3}.
	        String[] names = new String[fileCount];
	        fileCount = 0;
	        for (int i = 0; i < spriteCount; i++) {
	            switch (spriteIds[i]) {
	                case 1:
	                case 3:
	                case 12:
	                case 6:
	                case 2:
	                case 0:
	                case 7:
	                case 13:
	                case 11:
	                    // firstFile[i] is the index of this sprite's first file in both names and
	                    // spriteData.
	                    firstFile[i] = fileCount;
	                    names[fileCount] = new StringBuffer().append("/SpriteAI/Enemy")
	                            .append(spriteIds[i]).append("_2.txt").toString();
	                    fileCount++;
	                    names[fileCount] = new StringBuffer().append("/SpriteAI/Enemy")
	                            .append(spriteIds[i]).append("_3.txt").toString();
	                    fileCount++;
	                    break;
	                case 4:
	                case 10:
	                    firstFile[i] = fileCount;
	                    names[fileCount] = new StringBuffer().append("/SpriteAI/Enemy")
	                            .append(spriteIds[i]).append("_2.txt").toString();
	                    fileCount++;
	                    break;
	                case 5:
	                    firstFile[i] = fileCount;
	                    names[fileCount] = new StringBuffer().append("/SpriteAI/Enemy")
	                            .append(spriteIds[i]).append("_1.txt").toString();
	                    fileCount++;
	                    names[fileCount] = new StringBuffer().append("/SpriteAI/Enemy")
	                            .append(spriteIds[i]).append("_2.txt").toString();
	                    fileCount++;
	                    names[fileCount] = new StringBuffer().append("/SpriteAI/Enemy")
	                            .append(spriteIds[i]).append("_3.txt").toString();
	                    fileCount++;
	                    break;
	                default:
	                	break;
	            }
	        }
	        if (this.spriteData == null) {
	            this.spriteData = ResourceLoader.readNamedResources(
	                    "/Sprite/spritai.pak", names);
	        }
	        if (this.events == null) {
	            this.events = new int[tableSize][][][];
	            this.triggers = new int[tableSize][][];
	            this.transitions = new int[tableSize][][];
	        }
	        for (int i = 0; i < spriteCount; i++) {
	            switch (spriteIds[i]) {
	                case 7:
	                case 6:
	                case 3:
	                case 13:
	                case 12:
	                case 11:
	                case 2:
	                case 1:
	                case 0:
	                    loadEvents(spriteIds[i], firstFile[i]);
	                    loadTransitions(spriteIds[i], firstFile[i] + 1);
	                    break;
	                case 4:
	                case 10:
	                    loadEvents(spriteIds[i], firstFile[i]);
	                    break;
	                case 5:
	                    loadTriggers(spriteIds[i], firstFile[i]);
	                    loadEvents(spriteIds[i], firstFile[i] + 1);
	                    loadTransitions(spriteIds[i], firstFile[i] + 2);
	                    break;
	            }
	        }
	        this.spriteData = null;
	    }
	    
	    private void loadStateLengths(int spriteId, int position) {
	        if (this.stateLengths[spriteId] == null) {
	            this.stateLengths[spriteId] = (ArrayParser.parseIntArray(this.spriteData[position * 7 + 6]));
	        }
	    }
	    
	    /**
	     * hitBoxes[spriteId][frame][0] takes its row from file slot 4, and [1] takes its row from slot
	     * 3. Each of the first slot3Boxes.length rows in both files needs at least 4 values.
	     */
	    private void loadHitBoxes(int spriteId, int position) {
	        if (this.hitBoxes[spriteId] == null) {
	            String[] s = null;
	            String[][] s2D = null;
	            int[][] slot3Boxes = ArrayParser.parseIntMatrix(this.spriteData[position * 7 + 3]);
	            int[][] slot4Boxes = ArrayParser.parseIntMatrix(this.spriteData[position * 7 + 4]);
	            this.hitBoxes[spriteId] = new int[slot3Boxes.length][2][4];
	            for (int frame = 0; frame < this.hitBoxes[spriteId].length; frame++) {
	                for (int k = 0; k < this.hitBoxes[spriteId][frame][0].length; k++) {
	                    this.hitBoxes[spriteId][frame][0][k] = slot4Boxes[frame][k];
	                    this.hitBoxes[spriteId][frame][1][k] = slot3Boxes[frame][k];
	                }
	            }
	        }
	    }
	    
	    private void loadStateAnims(int spriteId, int position) {
	        if (this.stateAnims[spriteId] == null) {
	            this.stateAnims[spriteId] = ArrayParser
	                    .parseIntArray(this.spriteData[position * 7 + 5]);
	        }
	    }
	    
	    private void loadAnimFrames(int spriteId, int position) {
	        if (this.animFrames[spriteId] == null) {
	            this.animFrames[spriteId] = ArrayParser.parseIntCube(this.spriteData[position * 7 + 2]);
	        }
	    }
	    
	    private void loadFrameParts(int spriteId, int position) {
	        if (this.frameParts[spriteId] == null) {
	            this.frameParts[spriteId] = ArrayParser.parseIntCube(this.spriteData[position * 7 + 1]);
	        }
	    }
	    
	    private void loadClipRects(int spriteId, int position) {
	        if (this.clipRects[spriteId] == null) {
	            this.clipRects[spriteId] = ArrayParser.parseIntMatrix(this.spriteData[position * 7]);
	        }
	    }
	    
	    /**
	     * Unlike the frame loaders, the AI loaders release their own spriteData slot, and they do
	     * so even when the id was already loaded.
	     */
	    private void loadTransitions(int spriteId, int index) {
	        if (this.transitions[spriteId] == null) {
	            this.transitions[spriteId] = ArrayParser.parseIntMatrix(this.spriteData[index]);
	        }
	        this.spriteData[index] = null;
	    }
	    
	    private void loadTriggers(int spriteId, int index) {
	        if (this.triggers[spriteId] == null) {
	            this.triggers[spriteId] = ArrayParser.parseIntMatrix(this.spriteData[index]);
	        }
	        this.spriteData[index] = null;
	    }
	    
	    private void loadEvents(int spriteId, int index) {
	        if (this.events[spriteId] == null) {
	            this.events[spriteId] = ArrayParser.parseIntCube(this.spriteData[index]);
	        }
	        this.spriteData[index] = null;
	    }
}
