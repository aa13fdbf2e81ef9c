/**
 * Stores one level's integer data with no logic beyond indexing: a width-by-height grid addressed
 * as [x][y], four parallel slot arrays, a six-column entry table, a records table, a six-column
 * link table and a three-value offset. Each table is sized by its own alloc method, which must run
 * before that table's setters or getters. Rows are written together and read back one column at a
 * time. Slots and links start at -1 and entries start at zero. records is never allocated by this
 * class, so it must be assigned directly before the record accessors run, or they throw
 * NullPointerException.
 */
public class LevelData {
    public int[][] grid;
    public int[] primary, secondary, tertiary, quaternary;
    public int[][] entries;
    public int[][] records;
    public int[][] links;
    public int width = 0;
    public int height = 0;
    public int[] offset;

    public LevelData(int width, int height) {
        this.width = width;
        this.height = height;
        // Indexed x first, so valid cells run from [0][0] to [width-1][height-1]; other
        // coordinates throw ArrayIndexOutOfBoundsException.
        this.grid = new int[this.width][this.height];
        this.offset = new int[3];
    }

    public void setCell(int x, int y, int value) {
        this.grid[x][y] = value;
    }

    public int getCell(int x, int y) {
        return grid[x][y];
    }

    /**
     * Each call replaces all four arrays and discards earlier slots; -1 marks a slot that has not
     * been set.
     */
    public void allocSlots(int n) {
        primary = new int[n];
        secondary = new int[n];
        tertiary = new int[n];
        quaternary = new int[n];
        for (int i = 0; i < n; i++) {
            this.primary[i] = -1;
            this.secondary[i] = -1;
            this.tertiary[i] = -1;
            this.quaternary[i] = -1;
        }
    }

    /**
     * Leaves quaternary untouched, so it stays -1 until setQuaternary writes it.
     */
    public void setSlot(int index, int p, int s, int t) {
        this.primary[index] = p;
        this.secondary[index] = s;
        this.tertiary[index] = t;
    }

    public void setOffset(int x, int y, int z) {
        this.offset[0] = x;
        this.offset[1] = y;
        this.offset[2] = z;
    }

    public int getOffsetX() {
        return offset[0];
    }

    public int getOffsetY() {
        return offset[1];
    }

    public int getOffsetZ() {
        return offset[2];
    }

    public int getPrimary(int index) {
        return primary[index];
    }

    public int getSecondary(int index) {
        return secondary[index];
    }

    public int getTertiary(int index) {
        return tertiary[index];
    }

    public void setQuaternary(int index, int value) {
        this.quaternary[index] = value;
    }

    public int getQuaternary(int index) {
        return quaternary[index];
    }

    public void allocEntries(int n) {
        entries = new int[n][6];
    }

    public void setEntry(int index, int a, int b, int c, int d, int e, int f) {
        entries[index][0] = a;
        entries[index][1] = b;
        entries[index][2] = c;
        entries[index][3] = d;
        entries[index][4] = e;
        entries[index][5] = f;
    }

    /**
     * Returns the live array, so changes made by the caller alter this level's entries.
     */
    public int[][] getEntries() {
        return entries;
    }

    public int getRecordA(int index) {
        return records[index][0];
    }

    public int getRecordB(int index) {
        return records[index][1];
    }

    public int getRecordC(int index) {
        return records[index][2];
    }

    public void setRecordD(int index, int value) {
        records[index][3] = value;
    }

    public int getRecordD(int index) {
        return records[index][3];
    }

    /**
     * All six columns start at -1. setLink writes only the first five, so getLinkF returns -1
     * unless column 5 is written through the array itself.
     */
    public void allocLinks(int size) {
        links = new int[size][6];
        for (int i = 0; i < size; i++) {
            for (int j = 0; j < 6; j++) {
                links[i][j] = -1;
            }
        }
    }

    public void setLink(int index, int a, int b, int c, int d, int e) {
        links[index][0] = a;
        links[index][1] = b;
        links[index][2] = c;
        links[index][3] = d;
        links[index][4] = e;
    }

    public int getLinkA(int index) {
        return links[index][0];
    }

    public int getLinkB(int index) {
        return links[index][1];
    }

    public int getLinkC(int index) {
        return links[index][2];
    }

    public void setLinkD(int index, int value) {
        links[index][3] = value;
    }

    public int getLinkD(int index) {
        return links[index][3];
    }

    public int getLinkE(int index) {
        return links[index][4];
    }

    public int getLinkF(int index) {
        return links[index][5];
    }
}
