/**
 * Loads sprite images, per-sprite frame data and enemy AI data from pak archives into arrays
 * indexed by sprite id. An entry that is already filled is never parsed again.
 */
public final class SpriteLoader {

	public ArrayParser parser;
	public ResourceLoader pakLoader;
	public byte[][] spriteImages = new byte[15][];
	public int[][][] frameTableRC;
	public int[][][][] area;
	public int[][][][] points;
	public int[][] anim_speeds;
	public int[][] anim_pos;
	public int[][][][] clip;
	public int[][][][] main_frames;
	public int[][][] anim_sequences;
	public int[][][] sequences;
	public byte[][] spriteData;

	
	/**
	 * Clears cached data for every id from 2 up, so the next load parses those ids again. Ids 0
	 * and 1 stay loaded.
	 */
	public final void release(){
		if (this.frameTableRC != null) {
		    for (int i = 2; i < frameTableRC.length; i++) {
		        frameTableRC[i] = (int[][]) null;
		        area[i] = (int[][][]) null;
		        points[i] = (int[][][]) null;
		        anim_speeds[i] = null;
		        anim_pos[i] = null;
		        clip[i] = (int[][][]) null;
		        main_frames[i] = (int[][][]) null;
		        anim_sequences[i] = (int[][]) null;
		        sequences[i] = (int[][]) null;
		    }
		}
	}
	
	public SpriteLoader(ArrayParser parser){
		this.parser = parser;
    	this.pakLoader = new ResourceLoader();		
	}
	
	 /**
	  * ques holds sprite ids, which index spriteImages and so must be below 15. The i-th archive
	  * entry is stored under ques[i], and the local reference is dropped once it has been moved.
	  */
	 public final void loadSpriteImages(int[] ques, int num_sprite) {
	        String[] counts = new String[num_sprite];
	        for (int j5 = 0; j5 < counts.length; j5++) {
	            counts[j5] = new StringBuffer().append("/SpriteImage/")
	                    .append(ques[j5]).append(".png").toString();
	        }
	        byte[][] spriteI = ResourceLoader.readNamedResources(
	                "/SpriteImage/spriteimag.pak", counts);
	        for (int j5 = 0; j5 < spriteI.length; j5++) {
	            this.spriteImages[ques[j5]] = spriteI[j5];
	            spriteI[j5] = null;
	        }
	    }
	    
	    /**
	     * Reads seven text files per sprite, "/Sprite<set>/Sprite<id>_<k>.txt" with k from 0 to 6,
	     * into spriteData[i * 7 + k], where i is the position in ques. Slot 0 is the frame table,
	     * 1 rects, 2 shapes, 3 and 4 hit boxes, 5 durations and 6 offsets. Example: if ques[2] =
	     * 5, that sprite uses slots 14 to 20.
	     */
	    public final void loadSprites(int[] ques, int num_sprite,
	            int no_sprite, int sprite_set) {
	        String[] s = new String[num_sprite * 7];
	        for (int i = 0; i < num_sprite * 7; i++) {
	            s[i] = new StringBuffer().append("/Sprite").append(sprite_set)
	                    .append("/Sprite").append(ques[i / 7]).append("_")
	                    .append(i % 7).append(".txt").toString();
	        }
	        if (this.spriteData == null) {
	            this.spriteData = ResourceLoader
	                    .readNamedResources(new StringBuffer().append("/Sprite/sprit")
	                            .append(sprite_set).append(".pak").toString(), s);
	        }
	        // These arrays are sized by no_sprite only on the first call. Every id passed in ques
	        // on later calls must still be below that first no_sprite.
	        if (this.frameTableRC == null) {
	            this.frameTableRC = new int[no_sprite][][];
	            this.area = new int[no_sprite][][][];
	            this.points = new int[no_sprite][][][];
	            this.anim_speeds = new int[no_sprite][];
	            this.anim_pos = new int[no_sprite][];
	            this.clip = new int[no_sprite][][][];
	        }
	        for (int i = 0; i < num_sprite; i++) {
	            // A sprite whose frame table already exists is skipped entirely. Each raw file is
	            // dropped right after parsing, so its bytes can be collected before the next file
	            // is read.
	            if (this.frameTableRC[ques[i]] == null) {
	                loadFrameTables(ques[i], i);
	                this.spriteData[i * 7] = null;
	                loadFrameRects(ques[i], i);
	                this.spriteData[i * 7 + 1] = null;
	                loadFrameShapes(ques[i], i);
	                this.spriteData[i * 7 + 2] = null;
	                loadDurations(ques[i], i);
	                this.spriteData[i * 7 + 5] = null;
	                loadHitBoxes(ques[i], i);
	                // loadHitBoxes reads both hit box files, so both are released together.
	                this.spriteData[i * 7 + 3] = null;
	                this.spriteData[i * 7 + 4] = null;
	                loadOffsets(ques[i], i);
	                this.spriteData[i * 7 + 6] = null;
	            }
	        }
	        // Cleared so the next load call reads its own archive instead of reusing this one.
	        this.spriteData = (byte[][]) null;
	    }
	    
	    /**
	     * Each enemy id maps to a fixed set of files. Ids 0 to 3, 6, 7 and 11 to 13 read _2 (main
	     * frames) and _3 (sequences). Ids 4 and 10 read _2 only. Id 5 reads _1 (anim sequences),
	     * _2 and _3. Any other id reads nothing.
	     */
	    public final void loadSpriteAI(int[] ques, int num_sprite,
	            int no_sprite) {
	        int i1 = 0;
	        int[] in = new int[num_sprite];
	        for (int i = 0; i < num_sprite; i++) {
	            switch (ques[i]) {
	                case 7:
	                case 6:
	                case 3:
	                case 13:
	                case 12:
	                case 11:
	                case 2:
	                case 1:
	                case 0:
	                    i1 += 2;
	                    break;
	                case 4:
	                case 10:
	                    i1++;
	                    break;
	                case 5:
	                    i1 += 3;
	                    break;
	            }
	        }
	        // The fill pass below must list the same ids with the same file counts as the counting
	        // pass above, or s gets holes or overflows. Example: ques {0, 4, 5} gives 6 names and
	        // in = {0, 2, 3}.
	        String[] s = new String[i1];
	        i1 = 0;
	        for (int i = 0; i < num_sprite; i++) {
	            switch (ques[i]) {
	                case 1:
	                case 3:
	                case 12:
	                case 6:
	                case 2:
	                case 0:
	                case 7:
	                case 13:
	                case 11:
	                    // in[i] is the index of this sprite's first file in both s and spriteData.
	                    in[i] = i1;
	                    s[i1] = new StringBuffer().append("/SpriteAI/Enemy")
	                            .append(ques[i]).append("_2.txt").toString();
	                    i1++;
	                    s[i1] = new StringBuffer().append("/SpriteAI/Enemy")
	                            .append(ques[i]).append("_3.txt").toString();
	                    i1++;
	                    break;
	                case 4:
	                case 10:
	                    in[i] = i1;
	                    s[i1] = new StringBuffer().append("/SpriteAI/Enemy")
	                            .append(ques[i]).append("_2.txt").toString();
	                    i1++;
	                    break;
	                case 5:
	                    in[i] = i1;
	                    s[i1] = new StringBuffer().append("/SpriteAI/Enemy")
	                            .append(ques[i]).append("_1.txt").toString();
	                    i1++;
	                    s[i1] = new StringBuffer().append("/SpriteAI/Enemy")
	                            .append(ques[i]).append("_2.txt").toString();
	                    i1++;
	                    s[i1] = new StringBuffer().append("/SpriteAI/Enemy")
	                            .append(ques[i]).append("_3.txt").toString();
	                    i1++;
	                    break;
	                default:
	                	break;
	            }
	        }
	        if (this.spriteData == null) {
	            this.spriteData = ResourceLoader.readNamedResources(
	                    "/Sprite/spritai.pak", s);
	        }
	        if (this.main_frames == null) {
	            this.main_frames = new int[no_sprite][][][];
	            this.anim_sequences = new int[no_sprite][][];
	            this.sequences = new int[no_sprite][][];
	        }
	        for (int i = 0; i < num_sprite; i++) {
	            switch (ques[i]) {
	                case 7:
	                case 6:
	                case 3:
	                case 13:
	                case 12:
	                case 11:
	                case 2:
	                case 1:
	                case 0:
	                    loadMainFrames(ques[i], in[i]);
	                    loadSequences(ques[i], in[i] + 1);
	                    break;
	                case 4:
	                case 10:
	                    loadMainFrames(ques[i], in[i]);
	                    break;
	                case 5:
	                    loadAnimSequences(ques[i], in[i]);
	                    loadMainFrames(ques[i], in[i] + 1);
	                    loadSequences(ques[i], in[i] + 2);
	                    break;
	            }
	        }
	        this.spriteData = (byte[][]) null;
	    }
	    
	    private void loadOffsets(int nsp, int sprite_set_number) {
	        if (this.anim_pos[nsp] == null) {
	            this.anim_pos[nsp] = (ArrayParser.parseIntArray(this.spriteData[sprite_set_number * 7 + 6]));
	        }
	    }
	    
	    /**
	     * clip[nsp][frame][0] takes its row from file slot 4, and [1] takes its row from slot 3.
	     * Each of the first teamp1.length rows in both files needs at least 4 values.
	     */
	    private void loadHitBoxes(int nsp, int sprite_set_number) {
	        if (this.clip[nsp] == null) {
	            String[] s = null;
	            String[][] s2D = (String[][]) null;
	            int[][] teamp1 = ArrayParser.parseIntMatrix(this.spriteData[sprite_set_number * 7 + 3]);
	            int[][] teamp2 = ArrayParser.parseIntMatrix(this.spriteData[sprite_set_number * 7 + 4]);
	            this.clip[nsp] = new int[teamp1.length][2][4];
	            for (int i3 = 0; i3 < this.clip[nsp].length; i3++) {
	                for (int i4 = 0; i4 < this.clip[nsp][i3][0].length; i4++) {
	                    this.clip[nsp][i3][0][i4] = teamp2[i3][i4];
	                    this.clip[nsp][i3][1][i4] = teamp1[i3][i4];
	                }
	            }
	        }
	    }
	    
	    private void loadDurations(int nsp, int sprite_set_number) {
	        if (this.anim_speeds[nsp] == null) {
	            this.anim_speeds[nsp] = ArrayParser
	                    .parseIntArray(this.spriteData[sprite_set_number * 7 + 5]);
	        }
	    }
	    
	    private void loadFrameShapes(int nsp, int sprite_set_number) {
	        if (this.points[nsp] == null) {
	            this.points[nsp] = ArrayParser.parseIntCube(this.spriteData[sprite_set_number * 7 + 2]);
	        }
	    }
	    
	    private void loadFrameRects(int nsp, int sprite_set_number) {
	        if (this.area[nsp] == null) {
	            this.area[nsp] = ArrayParser.parseIntCube(this.spriteData[sprite_set_number * 7 + 1]);
	        }
	    }
	    
	    private void loadFrameTables(int nsp, int sprite_set_number) {
	        if (this.frameTableRC[nsp] == null) {
	            this.frameTableRC[nsp] = ArrayParser.parseIntMatrix(this.spriteData[sprite_set_number * 7]);
	        }
	    }
	    
	    /**
	     * Unlike the frame loaders, the AI loaders release their own spriteData slot, and they do
	     * so even when the id was already loaded.
	     */
	    private void loadSequences(int nsp, int index) {
	        if (this.sequences[nsp] == null) {
	            this.sequences[nsp] = ArrayParser.parseIntMatrix(this.spriteData[index]);
	        }
	        this.spriteData[index] = null;
	    }
	    
	    private void loadAnimSequences(int nsp, int index) {
	        if (this.anim_sequences[nsp] == null) {
	            this.anim_sequences[nsp] = ArrayParser.parseIntMatrix(this.spriteData[index]);
	        }
	        this.spriteData[index] = null;
	    }
	    
	    private void loadMainFrames(int nsp, int index) {
	        if (this.main_frames[nsp] == null) {
	            this.main_frames[nsp] = ArrayParser.parseIntCube(this.spriteData[index]);
	        }
	        this.spriteData[index] = null;
	    }
}
