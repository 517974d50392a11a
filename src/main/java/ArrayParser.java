/**
 * Parses text bytes made of braces and commas into int arrays of one, two or three dimensions.
 * Each method scans the bytes several times. The first passes use the positions of '{', ',' and
 * '}' to count values, rows and planes, and so size the arrays. A final pass collects runs of
 * digit and '-' bytes and stores each run when a ',' or a closing '}' ends it. A ',' or '}' right
 * after a '}' separates or closes an outer group rather than ending a value.
 */
public final class ArrayParser {

	public static int[] parseIntArray(byte[] file) {
		int[] result = null;
		// Counts start at 1 because n commas separate n+1 values. Each '}' sizes a fresh array
		// from the commas since the previous '}', so with several groups only the last group's
		// size is kept.
		int valueCount = 1;
		StringBuffer digits = new StringBuffer();
		for (int i = 0; i < file.length; i++) {
			if (',' == (char) file[i])
				valueCount++;
			if ('}' == (char) file[i]) {
				result = new int[valueCount];
				valueCount = 1;
			}
		}
		// Without any '}' nothing was allocated, so null is returned.
		if (result == null)
			return result;
		int i = 0;
		for (int j = 0; j < file.length; j++) {
			// Bytes 48 to 57 are '0' to '9' and 45 is '-'. Any other byte, including spaces and
			// '{', is skipped without ending the current number.
			if (57 >= file[j] && file[j] >= 48 || file[j] == 45) {
				digits.append((char) file[j]);
			} else if (',' == file[j]) {
				// An empty run, as in "1,,2", stores nothing but still advances i, so that slot
				// stays 0.
				if (digits.length() > 0) {
					// The sign is removed before parsing and applied again by negation. Example:
					// "{3,-4}" stores result[0] = 3 at the ',' and result[1] = -4 at the '}'.
					if (digits.charAt(0) == '-') {
						digits.deleteCharAt(0);
						result[i] = -Integer.parseInt(digits.toString());
					} else {
						result[i] = Integer.parseInt(digits.toString());
					}
					digits = new StringBuffer();
				}
				i++;
			} else if ('}' == (char) file[j]) {
				if (digits.length() > 0) {
					if (digits.charAt(0) == '-') {
						digits.deleteCharAt(0);
						result[i] = -Integer.parseInt(digits.toString());
					} else {
						result[i] = Integer.parseInt(digits.toString());
					}
					digits = new StringBuffer();
				}
				// Resetting i makes each later group write the same array again from index 0.
				i = 0;
			}
		}
		return result;
	}
	
    public static int[][] parseIntMatrix(byte[] file) {
        int[][] result = null;
        int i = 1,  j = 0,  rowCount = 0,  pos = 0;
        StringBuffer digits = new StringBuffer();

        for (pos = 1; pos < file.length; pos++) {
            // A '{' not followed by another '{' opens a row. The loop starts at 1, so the
            // outermost '{' at index 0 is never counted.
            if ('{' == (char) file[pos] && '{' != (char) file[pos + 1]) {
                rowCount++;
            }
        }
        result = new int[rowCount][];
        for (pos = 0; pos < file.length; pos++) {
            // A ',' right after '}' separates rows, and a '}' right after '}' closes the outer
            // list, so neither changes the counts. Example: "{{1,2},{3}}" gives rows of length 2
            // and 1.
            if (',' == (char) file[pos] && '}' != (char) file[pos - 1]) {
                i++;
            }
            if ('}' == (char) file[pos] && '}' != (char) file[pos - 1]) {
                result[j] = new int[i];
                i = 1;
                j++;
            }
        }

        i = 0;
        j = 0;
        for (pos = 0; pos < file.length; pos++) {
            if (57 >= file[pos] && file[pos] >= 48 || file[pos] == 45) {
                digits.append((char) file[pos]);
            } else if (',' == file[pos] && '}' != (char) file[pos - 1]) {
                if (digits.length() > 0) {
                    if (digits.charAt(0) == '-') {
                        digits.deleteCharAt(0);
                        result[j][i] = Integer.parseInt(digits.toString());
                        result[j][i] = -result[j][i];
                    } else {
                        result[j][i] = Integer.parseInt(digits.toString());
                    }
                    digits = new StringBuffer();
                }
                i++;
            } else if ('}' == (char) file[pos] && '}' != (char) file[pos - 1]) {
                if (digits.length() > 0) {
                    if (digits.charAt(0) == '-') {
                        digits.deleteCharAt(0);
                        result[j][i] = Integer.parseInt(digits.toString());
                        result[j][i] = -result[j][i];
                    } else {
                        result[j][i] = Integer.parseInt(digits.toString());
                    }
                    digits = new StringBuffer();
                }
                i = 0;
                j++;
            }
        }
        return result;
    }
    
    public static int[][][] parseIntCube(byte[] file) {
        int[][][] result = null;
        int i = 1,  j = 0,  rowCount = 0,  k = 0,  pos = 0;
        StringBuffer digits = new StringBuffer();
        j = 0;
        // A '{' directly after '{' and before a byte that is not '{' opens the first row of a
        // plane, so this loop counts planes. Example: "{{{1},{2}},{{3}}}" gives 2.
        for (pos = 2; pos < file.length; pos++) {
            if ('{' == (char) file[pos] && '{' == (char) file[pos - 1] && '{' != (char) file[pos + 1]) {
                j++;
            }
        }
        result = new int[j][][];
        rowCount = 0;
        // A '}' after any byte but '}' ends a row. "}}" not preceded by a third '}' ends a plane,
        // and the rows counted so far size result[k].
        for (pos = 3; pos < file.length; pos++) {
            if ('}' == (char) file[pos] && '}' != (char) file[pos - 1]) {
                rowCount++;
            } else if ('}' == (char) file[pos] && '}' == (char) file[pos - 1] && '}' != (char) file[pos - 2]) {
                result[k] = new int[rowCount][];
                k++;
                rowCount = 0;
            }
        }

        j = 0;
        k = 0;
        // Row lengths are counted as in parseIntMatrix, with k and j tracking plane and row. A
        // plane end moves to row 0 of the next plane.
        for (pos = 3; pos < file.length; pos++) {
            if (',' == (char) file[pos] && '}' != (char) file[pos - 1]) {
                i++;
            }
            if ('}' == (char) file[pos] && '}' != (char) file[pos - 1]) {
                result[k][j] = new int[i];
                j++;
                i = 1;
            }
            if ('}' == (char) file[pos] && '}' == (char) file[pos - 1] && '}' != (char) file[pos - 2]) {
                k++;
                j = 0;
            }
        }

        i = 0;
        j = 0;
        k = 0;
        for (pos = 2; pos < file.length; pos++) {
            if (57 >= file[pos] && file[pos] >= 48 || file[pos] == 45) {
                digits.append((char) file[pos]);
            } else if (',' == file[pos] && '}' != (char) file[pos - 1]) {
                if (digits.length() > 0) {
                    if (digits.charAt(0) == '-') {
                        digits.deleteCharAt(0);
                        result[k][j][i] = Integer.parseInt(digits.toString());
                        result[k][j][i] = -result[k][j][i];
                    } else {
                        result[k][j][i] = Integer.parseInt(digits.toString());
                    }
                    digits = new StringBuffer();
                }

                i++;
            } else if ('}' == (char) file[pos] && '}' != (char) file[pos - 1]) {
                if (digits.length() > 0) {
                    if (digits.charAt(0) == '-') {
                        digits.deleteCharAt(0);
                        result[k][j][i] = Integer.parseInt(digits.toString());
                        result[k][j][i] = -result[k][j][i];
                    } else {
                        result[k][j][i] = Integer.parseInt(digits.toString());
                    }
                    digits = new StringBuffer();
                }
                i = 0;
                j++;
            } else if ('}' == (char) file[pos] && '}' == (char) file[pos - 1] && '}' != (char) file[pos - 2]) {
                j = 0;
                k++;
            }
        }
        return result;
    }
}
