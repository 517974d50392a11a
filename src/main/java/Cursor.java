/**
 * Holds public int fields and a two-element tiles array, with no methods.
 */
public final class Cursor {

    public int col;
    public int count;
    public int delay;
    public int frame;
    public int row;
    public int[] tiles = new int[2];

}
