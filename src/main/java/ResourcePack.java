/*
 * Reads packed resources whose id holds a part number and an index. ensurePart loads a part file's
 * header, giving the size and type of each index and, in part mode, the whole packed data block;
 * the other accessors call ensurePart themselves and then mask the id down to its index. In part
 * mode getData hands out the shared block and offsetOf sums the sizes before an index to find
 * where it starts; otherwise offsetOf is 0 and readBytes returns a fresh array holding just that
 * resource.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

// resource ids: high bits = part number (iid >> 10), low 10 bits = index in part
public class ResourcePack {
	/**
	 * Static, so shared by every instance: clearData sets it to -1 and readHeader to 0 before
	 * ensurePart records the part it loaded.
	 */
	static protected int currentPart = -1;
    protected byte[] types;
	protected int[] sizes;
	protected byte[] packedData;
	protected boolean multiPart;
	protected boolean partMode;
    private static StringBuffer sbSwapBuffer = new StringBuffer(8);

	////////////Image
	 public Image loadImage( int iid, byte[] palette)
	{
        Image im;
		int   off;
		int   sz;

		ensurePart( iid );

		iid &= 0x3ff;
		byte[] p = this.getData( iid );
		off = offsetOf( iid );

		// applied before and after decoding the image
		Resources.swapBytes( p , off , palette );

		sz = sizes[iid];

		im = Resources.createImage( p , off , sz);

  		Resources.swapBytes( p , off , palette );

		return im;
	}


	public byte[] readBytes( int iid )
	{
		byte[] data;

		ensurePart( iid );

		iid &= 0x3ff;
		Resources.runGc();
		int len = this.sizes[iid];

		data = new byte[len];

		if( partMode )
 			System.arraycopy( this.packedData, offsetOf( iid ), data, 0, len );
		else
			readInto( iid, data );

		return data;
	}

	 protected void readInto(int iid, byte[] p)
	{
		// Outside part mode each resource is its own file, named from the current part and the
		// index, and is read completely into p; a read error is rethrown as a RuntimeException
		// carrying the message.
		DataInputStream is = openResource(partName(currentPart, iid));

		try {
			is.readFully( p, 0, p.length );
		} catch (Exception e) {
            throw new RuntimeException( e.toString() );
		} finally {
			try {
				is.close();
			} catch (Exception e) {}
		}
	}

	public DataInputStream openStream( int iid )
	{
		byte[] p;
		int    off;

		ensurePart( iid );
		iid &= 0x3ff;
		p = getData( iid );
		off = offsetOf( iid );

		return Resources.makeStream( p, off, sizes[ iid ] );
	}

	////////////getOffsetOf
	public int offsetOf( int iid )
	{
		ensurePart( iid );
		iid &= 0x3ff;
		int  ofs = 0;

		if( partMode )
		{
			// Example: sizes 10, 20, 5 and index 2 give an offset of 10 + 20 = 30.
			while(--iid >= 0)
				ofs += sizes[iid];
		}

		return ofs;
	}

    ////////////getType
	public byte getTypeAt( int iid )
	{
		ensurePart( iid );
		return types[iid & 0x3ff];
	}

	////////////getSize
	 public int getSize( int iid )
	{
		ensurePart( iid );
		return sizes[iid & 0x3ff];
	}

	////////////getData
	public byte[] getData( int iid )
	{
		ensurePart( iid );

		return partMode ? packedData : readBytes( iid );
	}

	public void ensurePart( int iid )
	{
		int part = iid >> 10;
        // Part 0 never triggers a load; any other part that differs from currentPart drops the old
        // data first.
        if (part != 0 && part != currentPart) {
			clearData();

			if (part > 0) {
				try {
					Resources.runGc();
					// acquire
					DataInputStream is = openPart(part);
					// read
					if (is != null) {
						readHeader(is);
						is.close();
					}
					is = null;
					Resources.runGc();
					Resources.runGc();
				} catch (Exception e) {
				}
				// Set even if opening or reading the header threw, so a later call for the same
				// part does not try again.
				currentPart = part;
			}
		}
	}

	void onReset()
	{
	}

	public boolean readHeader( DataInputStream is )
	{
		clearData();
		currentPart = 0;

		try {
			int d = 0;

			final int szFlags = is.read();
			// 2 or 4 bytes per size entry
			final int mul = 1 + (szFlags & 1) << 1;
			final int numHeader = is.readChar();
			final byte[] s = new byte[mul * numHeader];

			is.readFully( s );
			sizes = new int[numHeader];

			for( int j = 0,k = 0,l = numHeader; k < l; k++ )
			{
				// Sizes are big-endian: with mul 2 the bytes 0x01, 0x02 give 0x0102 = 258.
				for( int i = mul - 1; i >= 0; i-- )
					sizes[k] |= ((s[j++] & 255) << (i << 3));

				d += sizes[k];
			}

			types = new byte[numHeader];

			is.readFully( types );

            if (multiPart) {
				// In multi-part mode the block length comes from the stream and replaces the sum
				// of sizes worked out above.
				d = is.readInt();

				packedData = new byte[d];
				is.readFully( packedData );
			}

			return true;
		} catch (Exception e) {
			clearData();
		}

		return false;
	}

    public void clearData() {
        // Release all preceding data
        sizes = null;
        types = null;
        packedData = null;
        // Reset state
        currentPart = -1;

        onReset();
        Resources.runGc();
    }

	public DataInputStream openResource(String res )
	{
		DataInputStream dis;

		InputStream in = getClass().getResourceAsStream( res );

		if( in != null )
			dis = new DataInputStream( in );
		else
			dis = null;

		return dis;
	}



	public DataInputStream openPart( int id )
	{
		// Turning part mode on here is what makes readHeader read the packed block and getData
		// return it.
		partMode = multiPart = true;

		return openResource( partName( id, -1 ) );
	}

	protected String partName( int id, int extra )
	{
		return buildPath( id, extra, null );
	}

	protected String buildPath( int part, final int extra, final String suff )
	{
		// One static buffer is cleared and reused on each call, and toString returns a separate
		// String; the path is a slash, RP, the part number, optionally part and the extra number,
		// then a dot and the suffix or rp.
		StringBuffer sb = sbSwapBuffer;

		sb.setLength( 0 );
		sb.append( '/' );
		sb.append( "RP" );
		GameCanvas.appendNumber( sb, part );
		if( extra != -1 )
		{
			sb.append( "part" );
			GameCanvas.appendNumber( sb, extra );
		}
		sb.append( '.' );
		sb.append( suff != null ? suff : "rp" );

		return sb.toString();
	}	
}
