/**
 * Loads sprite images, per-sprite frame data and enemy AI data from pak archives into arrays
 * indexed by sprite id. An entry that is already filled is never parsed again.
 */
public final class SpriteLoader {

	public ArrayParser parser;
	public ResourceLoader pakLoader;
	public byte[][] spriteImages = new byte[15][];
	public int[][][] frameTables;
	public int[][][][] area;
	public int[][][][] points;
	public int[][] anim_speeds;
	public int[][] anim_pos;
	public int[][][][] hitBoxes;
	public int[][][][] main_frames;
	public int[][][] anim_sequences;
	public int[][][] sequences;
	public byte[][] spriteData;

	
	/**
	 * Clears cached data for every id from 2 up, so the next load parses those ids again. Ids 0
	 * and 1 stay loaded.
	 */
	public final void release(){
		if (this.frameTables != null) {
		    for (int i = 2; i < frameTables.length; i++) {
		        frameTables[i] = null;
		        area[i] = null;
		        points[i] = null;
		        anim_speeds[i] = null;
		        anim_pos[i] = null;
		        hitBoxes[i] = null;
		        main_frames[i] = null;
		        anim_sequences[i] = null;
		        sequences[i] = null;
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
	        if (this.frameTables == null) {
	            this.frameTables = new int[tableSize][][];
	            this.area = new int[tableSize][][][];
	            this.points = new int[tableSize][][][];
	            this.anim_speeds = new int[tableSize][];
	            this.anim_pos = new int[tableSize][];
	            this.hitBoxes = new int[tableSize][][][];
	        }
	        for (int i = 0; i < spriteCount; i++) {
	            // A sprite whose frame table already exists is skipped entirely. Each raw file is
	            // dropped right after parsing, so its bytes can be collected before the next file
	            // is read.
	            if (this.frameTables[spriteIds[i]] == null) {
	                loadFrameTables(spriteIds[i], i);
	                this.spriteData[i * 7] = null;
	                loadFrameRects(spriteIds[i], i);
	                this.spriteData[i * 7 + 1] = null;
	                loadFrameShapes(spriteIds[i], i);
	                this.spriteData[i * 7 + 2] = null;
	                loadDurations(spriteIds[i], i);
	                this.spriteData[i * 7 + 5] = null;
	                loadHitBoxes(spriteIds[i], i);
	                // loadHitBoxes reads both hit box files, so both are released together.
	                this.spriteData[i * 7 + 3] = null;
	                this.spriteData[i * 7 + 4] = null;
	                loadOffsets(spriteIds[i], i);
	                this.spriteData[i * 7 + 6] = null;
	            }
	        }
	        // Cleared so the next load call reads its own archive instead of reusing this one.
	        this.spriteData = null;
	    }
	    
	    /**
	     * Each enemy id maps to a fixed set of files. Ids 0 to 3, 6, 7 and 11 to 13 read _2 (main
	     * frames) and _3 (sequences). Ids 4 and 10 read _2 only. Id 5 reads _1 (anim sequences),
	     * _2 and _3. Any other id reads nothing.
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
	        if (this.main_frames == null) {
	            this.main_frames = new int[tableSize][][][];
	            this.anim_sequences = new int[tableSize][][];
	            this.sequences = new int[tableSize][][];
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
	                    loadMainFrames(spriteIds[i], firstFile[i]);
	                    loadSequences(spriteIds[i], firstFile[i] + 1);
	                    break;
	                case 4:
	                case 10:
	                    loadMainFrames(spriteIds[i], firstFile[i]);
	                    break;
	                case 5:
	                    loadAnimSequences(spriteIds[i], firstFile[i]);
	                    loadMainFrames(spriteIds[i], firstFile[i] + 1);
	                    loadSequences(spriteIds[i], firstFile[i] + 2);
	                    break;
	            }
	        }
	        this.spriteData = null;
	    }
	    
	    private void loadOffsets(int spriteId, int position) {
	        if (this.anim_pos[spriteId] == null) {
	            this.anim_pos[spriteId] = (ArrayParser.parseIntArray(this.spriteData[position * 7 + 6]));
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
	    
	    private void loadDurations(int spriteId, int position) {
	        if (this.anim_speeds[spriteId] == null) {
	            this.anim_speeds[spriteId] = ArrayParser
	                    .parseIntArray(this.spriteData[position * 7 + 5]);
	        }
	    }
	    
	    private void loadFrameShapes(int spriteId, int position) {
	        if (this.points[spriteId] == null) {
	            this.points[spriteId] = ArrayParser.parseIntCube(this.spriteData[position * 7 + 2]);
	        }
	    }
	    
	    private void loadFrameRects(int spriteId, int position) {
	        if (this.area[spriteId] == null) {
	            this.area[spriteId] = ArrayParser.parseIntCube(this.spriteData[position * 7 + 1]);
	        }
	    }
	    
	    private void loadFrameTables(int spriteId, int position) {
	        if (this.frameTables[spriteId] == null) {
	            this.frameTables[spriteId] = ArrayParser.parseIntMatrix(this.spriteData[position * 7]);
	        }
	    }
	    
	    /**
	     * Unlike the frame loaders, the AI loaders release their own spriteData slot, and they do
	     * so even when the id was already loaded.
	     */
	    private void loadSequences(int spriteId, int index) {
	        if (this.sequences[spriteId] == null) {
	            this.sequences[spriteId] = ArrayParser.parseIntMatrix(this.spriteData[index]);
	        }
	        this.spriteData[index] = null;
	    }
	    
	    private void loadAnimSequences(int spriteId, int index) {
	        if (this.anim_sequences[spriteId] == null) {
	            this.anim_sequences[spriteId] = ArrayParser.parseIntMatrix(this.spriteData[index]);
	        }
	        this.spriteData[index] = null;
	    }
	    
	    private void loadMainFrames(int spriteId, int index) {
	        if (this.main_frames[spriteId] == null) {
	            this.main_frames[spriteId] = ArrayParser.parseIntCube(this.spriteData[index]);
	        }
	        this.spriteData[index] = null;
	    }
}
