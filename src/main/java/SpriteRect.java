/*
 * Holds a rectangle or circle used as layout data, hit box and simple drawable. Circles (type 4)
 * use width as the diameter and x,y as the top-left of their bounding square, so intersects turns
 * them into a centre and radius before calling circleOverlap or circleHitsRect. findCollision
 * scans two arrays and reports the first overlapping pair through the static hitA and hitB fields,
 * which each later call overwrites.
 */
import javax.microedition.lcdui.Graphics;

public class SpriteRect extends Widget 
{
	public int x,y,width,height;
	public int type=3; // 3: dreptunghi, 4: cerc
	public int frame;
	public boolean filled;
	public boolean tinted;
	public int     tintColor;
	
	public static final SpriteRect EMPTY = new SpriteRect();

	//rezultate ciocniri intre 2 elemente
	public	 static   SpriteRect hitA;
	public	 static   SpriteRect hitB;
	
	/**
	 * Copies geometry, frame and type only; the fill and tint settings of out are left as they
	 * were.
	 */
	public void copyTo(SpriteRect out) {
	    out.x = this.x;
	    out.y = this.y;
	    out.width = this.width;
	    out.height = this.height;
	    out.frame = this.frame;
	    out.type = this.type;
	}	
	
	/**
	 * Rectangles must overlap by at least one pixel, so edges that only touch do not count: A at x
	 * 0 with width 10 and B at x 10 give 0 + 10 > 10, false. In the rectangle case any empty size
	 * never hits; circles take width >> 1 as radius and ignore height.
	 */
	public boolean intersects( SpriteRect other )
	{
		if( type== 3 )
		{
			if( other.type==3 )
				return	other.x + other.width > x && 
						other.y + other.height > y && 
						x + width > other.x && 
						y + height > other.y &&
						other.width>0 && other.height>0 && width>0 && height>0;			
			else 
			{
				int raza=other.width>>1;
				return circleHitsRect(other.x+raza, other.y+raza,raza,this);
			}				
		}
		else if( other.type== 3 )
		{
			int raza=width>>1;
			return circleHitsRect(x+raza,y+raza,raza,other);
		}
		else	
		{
			int raza1=width>>1;
			int cx1=x+ raza1;
			int cy1=y+ raza1;
			
			int raza2=other.width>>1;
			int cx2=other.x+ raza2;
			int cy2=other.y+ raza2;
			return circleOverlap(cx1,cy1,raza1,cx2,cy2,raza2);
		}
		
	}

	public String toString()
	{
		return new StringBuffer("x,y:").append(x).append(",").append(y).
		append(", WxH:").append(width).append(",").append(height).
		toString();
	}
	
	
	/**
	 * Shifts the rectangle by the offset only for the paint call and then shifts it back, so the
	 * stored position is the same afterwards.
	 */
	public void renderAt(Graphics g,int x0Modif,int y0Modif,int align)
	{
		this.x+= x0Modif;
		this.y+= y0Modif;
		
		paint(g);
		this.x-= x0Modif;
		this.y-= y0Modif;
	}	
	
	 @Override
    public void paint(Graphics g)
    {
    	// Zero or negative sizes draw nothing.
    	if( width<=0 || height<=0 )
    		return;
    	int oldCol=0;
      if (tinted)
      {
        oldCol = g.getColor();
        g.setColor(tintColor);
      }
    	if(type!=4)
    	{
	        // Outlines pass width - 1 and height - 1 because MIDP draws an outline one pixel wider
	        // and taller than the size given, so the border covers exactly width by height pixels.
	        if (filled)
	        	g.fillRect(x, y, width, height);
	        else
	          g.drawRect(x, y, width - 1, height - 1);
    	}
    	else
    	{
          if (filled)
            g.fillArc(x, y, width - 1, height - 1, 0, 360);
          else
            g.drawArc(x, y, width - 1, height - 1, 0, 360);
    	}
    if (tinted)
          g.setColor(oldCol);
    }
    
	//Widget
	@Override
	 public int getLeft( int forWidth )
	{
		return x;
	}
	@Override
	 public int getTop( int forHeight )
	{
		return y;
	}
	@Override
	 public int getPrefWidth( int forHeight )
	{
		return width;
	}
	@Override
	 public int getPrefHeight( int forWidth )
	{
		return height;
	}
    
    public static boolean circleOverlap(int cX1,int cY1,int raza1,int cX2,int cY2,int raza2)
    {
        int interDistanceX = cX1 - cX2;
        int interDistanceY = cY1 - cY2;
        int square_dist = interDistanceX * interDistanceX + interDistanceY * interDistanceY;
        // Comparing squared distances avoids a square root; circles that just touch count as
        // overlapping.
        if (square_dist <= ((raza1 + raza2) * (raza1 + raza2)))
            return true;
        else
            return false;
    }
    
    public static boolean circleHitsRect(int circleCenterX,int circleCenterY, int circleRadius,SpriteRect s)
    {
        int w = s.width;
        int h = s.height;

        // distanta de la centrul cercului la centrul dreptunghiului
        int dx= Math.abs(circleCenterX -s.x-(w>>1));
        int dy= Math.abs(circleCenterY -s.y-(h>>1));

        // With the distances folded into one quadrant: too far on either axis means no hit, within
        // half the rectangle's size on either axis means the circle crosses an edge, and otherwise
        // only the corner distance decides. Example: rect 0,0,10,10 and a circle at 12,12 with
        // radius 4 give dx = dy = 7, corner offsets 2 and 2, and 4 + 4 <= 16, a hit.
        if (dx>(circleRadius+(w>>1)))
            return false;
        if (dy>(circleRadius+(h>>1)))
            return false;

        if (dx<= (w>>1) )
            return true;
        if (dy<= (h>>1) )
            return true;

        // coltul dreptunghiului
        int rezx= (dx - (w>>1) );
        int rezy= (dy - (h>>1) );

        rezx=rezx*rezx;
        rezy=rezy*rezy;
        int quadRad = (circleRadius*circleRadius);
        if ((rezx+ rezy) <= (quadRad))
            return true;
        return false;
    }    
    
	public static boolean findCollision(int countA,SpriteRect[] arrayA,
			 int countB,SpriteRect[] arrayB
			)
		{
			boolean oneFound=false;
			// Counts must not exceed the array lengths. After a hit both counters are set to zero,
			// which ends both loops, so only the first pair in A-then-B order is kept.
			for( int i=0; countA>0; i++,countA-- )
			{
				for( int j=0,jMax=countB; jMax>0; j++,jMax-- )
				{
					final SpriteRect s =arrayA[ i];
					final SpriteRect  other = arrayB[j];
					if( s.intersects( other ) )
					{
						hitA=s;
						hitB=other;
						oneFound=true;
						i=countA=0;
						j=jMax=0;
						break;
					}
				}

			}			
			// When nothing hits, both static results are cleared so a pair from an earlier call is
			// not reported.
			if(!oneFound)
			{
				hitA=null;
				hitB=null;
			}
			
			return oneFound;
		}
	
	public static SpriteRect[] ensureArray( SpriteRect[] array, int size )
	 {
	  if( array == null || array.length < size )
	  {
	   // Old contents are not copied into a new array, and the minimum length is 4: size 2 on a
	   // null array gives 4 fresh rects.
	   array = new SpriteRect[ Math.max( 4, size ) ];
	   for( int i = 0; i < array.length; i++ )
	    array[ i ] = new SpriteRect();
	  }
	
	  return array;
	 }
	
	public int getSpan()
	{
		return width>0 && height>0 ? 1 : 0;
	}

	public int collectInto( int transform, SpriteRect[] out,int frame )
	{
		// A negative frame matches any frame; a match is counted as 1 even when out is empty and
		// nothing was copied.
		final boolean matches = width>0 && height>0 &&(frame<0 ||  frame == this.frame );
	
		if( matches && out.length >=1 )
		{
			SpriteRect o = out[0];
			copyTo( o );
		}
	
		return matches ? 1 : 0;
	}

}
