/**
 * Parses integer lists written with braces and commas. Only digits, '-', ',' and '}' matter;
 * anything else, including spaces and '{', is skipped. An empty value between commas stays 0.
 */
public final class ArrayParser {

	/**
	 * Reads one "{a,b,c}" list, so "{3,-1,7}" gives [3, -1, 7]. The array is sized from the last
	 * '}' block, and each '}' restarts writing at index 0, so later blocks overwrite earlier ones.
	 * With no '}' the result is null.
	 */
	public static int[] parseIntArray(byte[] file) {
		int[] temp = null;
		int num_b = 1;
		StringBuffer temp_int = new StringBuffer();
		for (int i = 0; i < file.length; i++) {
			if (',' == (char) file[i])
				num_b++;
			if ('}' == (char) file[i]) {
				temp = new int[num_b];
				num_b = 1;
			}
		}
		if (temp == null)
			return temp;
		int i = 0;
		for (int j = 0; j < file.length; j++) {
			// Bytes 48 to 57 are '0' to '9', and 45 is '-'.
			if (57 >= file[j] && file[j] >= 48 || file[j] == 45) {
				temp_int.append((char) file[j]);
			} else if (',' == file[j]) {
				if (temp_int.length() > 0) {
					if (temp_int.charAt(0) == '-') {
						temp_int.deleteCharAt(0);
						int num = Integer.parseInt(temp_int.toString());
						temp[i] = -num;
					} else {
						temp[i] = Integer.parseInt(temp_int.toString());
					}
					temp_int = new StringBuffer();
				}
				i++;
			} else if ('}' == (char) file[j]) {
				if (temp_int.length() > 0) {
					if (temp_int.charAt(0) == '-') {
						temp_int.deleteCharAt(0);
						int num = Integer.parseInt(temp_int.toString());
						temp[i] = -num;
					} else {
						temp[i] = Integer.parseInt(temp_int.toString());
					}
					temp_int = new StringBuffer();
				}
				i = 0;
			}
		}
		return temp;
	}
	
    /**
     * Reads "{{1,2},{3,4,5}}" as two rows of lengths 2 and 3. A ',' or '}' directly after '}'
     * separates or closes rows and is not counted, so no space may sit between them. An empty "{}"
     * row becomes a single 0.
     */
    public static int[][] parseIntMatrix(byte[] file) {
        int[][] temp = null;
        int i = 1,  j = 0,  ko = 0,  hehe = 0;
        StringBuffer temp_int = new StringBuffer();

        // A row starts at each '{' not followed by another '{'.
        for (hehe = 1; hehe < file.length; hehe++) {
            if ('{' == (char) file[hehe] && '{' != (char) file[hehe + 1]) {
                ko++;
            }
        }
        temp = new int[ko][];
        for (hehe = 0; hehe < file.length; hehe++) {
            if (',' == (char) file[hehe] && '}' != (char) file[hehe - 1]) {
                i++;
            }
            if ('}' == (char) file[hehe] && '}' != (char) file[hehe - 1]) {
                temp[j] = new int[i];
                i = 1;
                j++;
            }
        }

        i = 0;
        j = 0;
        for (hehe = 0; hehe < file.length; hehe++) {
            if (57 >= file[hehe] && file[hehe] >= 48 || file[hehe] == 45) {
                temp_int.append((char) file[hehe]);
            } else if (',' == file[hehe] && '}' != (char) file[hehe - 1]) {
                if (temp_int.length() > 0) {
                    if (temp_int.charAt(0) == '-') {
                        temp_int.deleteCharAt(0);
                        temp[j][i] = Integer.parseInt(temp_int.toString());
                        temp[j][i] = -temp[j][i];
                    } else {
                        temp[j][i] = Integer.parseInt(temp_int.toString());
                    }
                    temp_int = new StringBuffer();
                }
                i++;
            } else if ('}' == (char) file[hehe] && '}' != (char) file[hehe - 1]) {
                if (temp_int.length() > 0) {
                    if (temp_int.charAt(0) == '-') {
                        temp_int.deleteCharAt(0);
                        temp[j][i] = Integer.parseInt(temp_int.toString());
                        temp[j][i] = -temp[j][i];
                    } else {
                        temp[j][i] = Integer.parseInt(temp_int.toString());
                    }
                    temp_int = new StringBuffer();
                }
                i = 0;
                j++;
            }
        }
        return temp;
    }
    
    /**
     * Reads blocks of rows, so "{{{1,2},{3}},{{4,5,6}}}" gives block 0 with rows [1,2] and [3],
     * and block 1 with row [4,5,6]. A lone '}' ends a row, "}}" ends a block, and a third '}' is
     * ignored.
     */
    public static int[][][] parseIntCube(byte[] file) {
        int[][][] temp = null;
        int i = 1,  j = 0,  ko = 0,  k = 0,  hehe = 0;
        StringBuffer temp_int = new StringBuffer();
        j = 0;
        // A block starts at each "{{" followed by something other than '{'.
        for (hehe = 2; hehe < file.length; hehe++) {
            if ('{' == (char) file[hehe] && '{' == (char) file[hehe - 1] && '{' != (char) file[hehe + 1]) {
                j++;
            }
        }
        temp = new int[j][][];
        ko = 0;
        for (hehe = 3; hehe < file.length; hehe++) {
            if ('}' == (char) file[hehe] && '}' != (char) file[hehe - 1]) {
                ko++;
            } else if ('}' == (char) file[hehe] && '}' == (char) file[hehe - 1] && '}' != (char) file[hehe - 2]) {
                temp[k] = new int[ko][];
                k++;
                ko = 0;
            }
        }

        j = 0;
        k = 0;
        for (hehe = 3; hehe < file.length; hehe++) {
            if (',' == (char) file[hehe] && '}' != (char) file[hehe - 1]) {
                i++;
            }
            if ('}' == (char) file[hehe] && '}' != (char) file[hehe - 1]) {
                temp[k][j] = new int[i];
                j++;
                i = 1;
            }
            if ('}' == (char) file[hehe] && '}' == (char) file[hehe - 1] && '}' != (char) file[hehe - 2]) {
                k++;
                j = 0;
            }
        }

        i = 0;
        j = 0;
        k = 0;
        for (hehe = 2; hehe < file.length; hehe++) {
            if (57 >= file[hehe] && file[hehe] >= 48 || file[hehe] == 45) {
                temp_int.append((char) file[hehe]);
            } else if (',' == file[hehe] && '}' != (char) file[hehe - 1]) {
                if (temp_int.length() > 0) {
                    if (temp_int.charAt(0) == '-') {
                        temp_int.deleteCharAt(0);
                        temp[k][j][i] = Integer.parseInt(temp_int.toString());
                        temp[k][j][i] = -temp[k][j][i];
                    } else {
                        temp[k][j][i] = Integer.parseInt(temp_int.toString());
                    }
                    temp_int = new StringBuffer();
                }

                i++;
            } else if ('}' == (char) file[hehe] && '}' != (char) file[hehe - 1]) {
                if (temp_int.length() > 0) {
                    if (temp_int.charAt(0) == '-') {
                        temp_int.deleteCharAt(0);
                        temp[k][j][i] = Integer.parseInt(temp_int.toString());
                        temp[k][j][i] = -temp[k][j][i];
                    } else {
                        temp[k][j][i] = Integer.parseInt(temp_int.toString());
                    }
                    temp_int = new StringBuffer();
                }
                i = 0;
                j++;
            } else if ('}' == (char) file[hehe] && '}' == (char) file[hehe - 1] && '}' != (char) file[hehe - 2]) {
                j = 0;
                k++;
            }
        }
        return temp;
    }
}
