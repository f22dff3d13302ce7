/*
 * Keeps an ARGB BufferedImage canvas and draws polygons, arcs, text, lines and images on it
 * through one Graphics2D, with colours taken from a GrColor and strokes from a GrLinea. Every
 * drawing call shares the current stroke, the outline switch alf and the y-axis flag inv, which
 * OpcionFiguras and InvEje change. A constructor or SetGrFormar must run first, since General
 * builds the canvas and its Graphics2D. Cropping and rotation replace the canvas and its
 * Graphics2D, so later calls draw on the new image; Construye hands the canvas out and
 * GuardarImagen writes it to disk.
 */
import java.awt.BasicStroke;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

class GrFormar{
	private int			width;			
	private int			height;			
	private int			baseColor;
	private GrColor		color;
	private GrLinea		linea;
	private GrEfectos	effects;	
	private Graphics2D	graphics;
	private BufferedImage image;	
	/**
	 * Paint of a fresh Graphics2D, handed to Ori after each effect fill; it is taken again
	 * whenever the Graphics2D is rebuilt.
	 */
	private Paint		origPaint;
	/**
	 * When true, Iy, Ih and the image methods treat y as measured upward from the bottom edge;
	 * General turns it on.
	 */
	private boolean		inv;
	private boolean		redr;
	private boolean		usam;
	/**
	 * Width given to the last option 2 call, in tenths of a pixel; outlines are drawn only while
	 * it is above 1, so s1 of 0 or 1 gives fill-only figures.
	 */
	private int			alf;
	private BasicStroke bsl;

	/**
	 * Width and height must already be set, because the canvas is allocated from them; every
	 * drawing option goes back to its default, and a 1-pixel solid stroke is stored as the one
	 * Linea restores.
	 */
	private void General(GrColor col, GrLinea lin) {
		color = col;
		linea = lin;
		usam = true;
		alf	= 10;
		inv	= true;
		redr = false;
		bsl = linea.lin(1,0);
		image = new BufferedImage(width,height, BufferedImage.TYPE_INT_ARGB);
		graphics = image.createGraphics();
		origPaint = graphics.getPaint();
	}

	public GrFormar(int w, int h, int clf, GrColor col, GrLinea lin) {
		width = w;
		height = h;
		baseColor = clf;
		General(col, lin);
		graphics.setColor(color.color(baseColor,1));
		graphics.fillRect(0, 0, width, height);
	}	

	/**
	 * getWidth(null) and getHeight(null) return -1 while the image size is not yet known, so the
	 * loops repeat until it is.
	 */
	public GrFormar(Image ima, GrColor col, GrLinea lin) {
		baseColor = 15;
		width = 0;
		while (width <= 0) { width = ima.getWidth(null); }
		height = 0;
		while (height <= 0) { height = ima.getHeight(null); }
		General(col, lin);
		Imagen(ima, 0, 0 );
	}	

	/**
	 * Leaves every field unset; SetGrFormar must be called before any drawing.
	 */
	public GrFormar(){ }

	public void SetGrFormar(Image ima, GrColor col, GrLinea lin) {
		baseColor = 15;
		width = 0;
		while (width <= 0) { width = ima.getWidth(null); }
		height = 0;
		while (height <= 0) { height = ima.getHeight(null); }
		General(col, lin);
		Imagen(ima, 0, 0 );
	}	

	/**
	 * With height 200, Iy(50) gives 150; Ih flips a height's sign under the same flag.
	 */
	public int Iy(int y) { return(inv ? height-y : y); }

	public int Ih(int h) { return(inv ? -h : h); }

	public void InvEje(int v) { inv = (v==1); }

	/**
	 * Option 1 restores the defaults, 2 sets the stroke to s1 tenths of a pixel in style s2 (s1 25
	 * gives 2.5) and keeps s1 in alf, 3 turns on bounding-rectangle drawing, 4 clears usam for
	 * later GrEfectos objects; other values do nothing.
	 */
	public void OpcionFiguras(int op,int s1, int s2) {
		switch(op) {
			case 1:
				redr = false;
				bsl = new BasicStroke();
				graphics.setStroke(bsl);
				usam = true;
				alf	= 10;
				break;
			case 2:
				bsl = linea.lin((float)(s1/10.0), s2);
				graphics.setStroke(bsl);
				alf = s1;
				break;
			case 3:
				redr = true;
				break;
			case 4:
				usam = false;
				break;
		}
	}

	/**
	 * Colour 16 in cf means no fill; the fill's paint comes from a GrEfectos built for ef, cf and
	 * c.
	 */
	public void Polygono(int []xp, int []yp, int pt, int c, int ef, int cf, boolean rec) {
		// True only when rec and redr are both set; the polygon is then replaced by the rounded
		// rectangle around its first pt points, e.g. (10,5), (40,30), (20,50) give x 10 to 40 and
		// y 5 to 50.
		if (rec && (!rec || redr)) {
			int x1 = xp[0];
			int x2 = x1;
			int y1 = yp[0];
			int y2 =y1;
			for (int i=1; i<pt; i++) {
				if (xp[i]<x1) x1 = xp[i];
				if (xp[i]>x2) x2 = xp[i];
				if (yp[i]<y1) y1 = yp[i];
				if (yp[i]>y2) y2 =yp[i];
			}
			if (cf!= 16) {
				effects = new GrEfectos(graphics, color, ef, cf, c, usam);
				graphics.fillRoundRect(x1,y1,x2-x1,y2-y1, 10, 10);
				effects.Ori(graphics, origPaint);
				effects = null;
			}
			if (alf>1) {
				graphics.setColor(color.color(c,0));				
				graphics.drawRoundRect(x1,y1,x2-x1,y2-y1, 6, 6);
			}
		} else {
			if (cf!= 16) {
				effects = new GrEfectos(graphics, color, ef, cf, c, usam);
				graphics.fillPolygon(xp,yp,pt);
				effects.Ori(graphics, origPaint);
				effects = null;
			}
			if (alf>1) {
				graphics.setColor(color.color(c,0));
				graphics.drawPolygon(xp, yp, pt);
			}
		}
	} 

	public void Arco(int x, int y, int w, int h, int ai, int af, int c, int ef, int cf) {
		if (cf!= 16) {
			effects = new GrEfectos(graphics, color, ef, cf, c, usam);
			graphics.fillArc(x, y, w, h, ai, af);
			effects.Ori(graphics, origPaint);
			effects = null;
		}
		if (alf>1) {
			graphics.setColor(color.color(c,0));
			graphics.drawArc(x, y, w, h, ai, af);
		}
	} 

	/**
	 * Bits of nf: 32 selects outlined glyphs, 16 bold, 8 italic, the low three pick the font. js 0
	 * aligns left, 1 centres, 2 aligns right, 3 and 4 rotate by -90 and +90 degrees about x,y;
	 * adding 10 also centres the box vertically on y.
	 */
	public void Texto(int x, int y, int js, String tx, int nf, int h, int w, int cf, int cl, int ef, int cs){

		AffineTransform aor=null;
		boolean rl = ((nf&32)>0);
		int opf;
		if (((nf&16)>0) && ((nf&8)>0)) opf = Font.BOLD + Font.ITALIC;
		else {
			if ((nf&16)>0) opf = Font.BOLD;
			else {
				if ((nf&8)>0) opf = Font.ITALIC;
				else opf = Font.PLAIN;
			}
		}
		nf &= 7;

		int hf = h;
		Font f;
		TextLayout tl;
		int hr;
		// Shrinks the point size one step at a time from h until ascent plus descent fits h, e.g.
		// h 20 with size 20 measuring 23 tries 19, then 18.
		do {
		 	f = new Font(ParmSis.SacarFontImp(nf), opf, hf);
			tl = new TextLayout(tx, f, graphics.getFontRenderContext());                                   
			hr = (int)(tl.getAscent()+tl.getDescent());
			hf--;
		} while(hr>h);
		if (w>0) {
			// Keeps at least one character, since TextLayout rejects an empty string.
			while(tx.length()>1 && w<(int)tl.getAdvance()) {
				tx = tx.substring(0,tx.length()-1);
				tl = new TextLayout(tx, f, graphics.getFontRenderContext());
			}
		}                                   
		w = (int)tl.getAdvance()+1;
		boolean cv;
		if (js>=10) { js -= 10; cv = true; }
		else { cv = false; }
		switch(js) {
			case 1:
				x -= w/2;
				break;
			case 2:
				x -= w;
				break;
			case 3:
				// Saved so the rotation about x,y can be undone at the end.
				aor = graphics.getTransform();			
				AffineTransform ar = new AffineTransform();
				ar.setToRotation(-Math.PI/2, x, y);
				graphics.transform(ar);
				break;
			case 4:
				aor = graphics.getTransform();			
				ar = new AffineTransform();
				ar.setToRotation(Math.PI/2, x, y);
				graphics.transform(ar);
				break;
		}
		if (cv) y -= Ih(h/2);
		// Colour 16 means no background; on the flipped axis y is the box's bottom, so the box
		// extends upward from it.
		if (cf!= 16) {
			graphics.setColor(color.color(cf,1));
			if (!inv) graphics.fillRect(x,y,w,h);
			else graphics.fillRect(x,y-h,w,h);
		}
		// On the flipped axis the baseline sits the descent above the box bottom; otherwise y is
		// the box top and the text moves down by h and is centred in the leftover h-hr.
		y -= (int)tl.getDescent();
		if (!inv) {
			y += h;
			y -= (h-hr)/2;
		}
		if (!rl) {
			graphics.setColor(color.color(cl,0));
			tl.draw(graphics, x, y);
		} else {
            AffineTransform af = new AffineTransform();
            af.setToTranslation(x,y);
            Shape sh = tl.getOutline(af);
			// The glyph outline is filled only if cs or an effect is given, in cs, else cf, else
			// cl; its edge is always stroked in cl.
			if (cs!=16 || ef!=0) {
				int c = (cs!=16 ? cs : (cf!=16 ? cf : cl));				
				effects = new GrEfectos(graphics, color, ef, c, cl, true);
				graphics.fill(sh);
				effects.Ori(graphics, origPaint);
				effects = null;
			}
			graphics.setColor(color.color(cl,0));
            graphics.draw(sh);
		}
		if (aor!=null) graphics.setTransform(aor);
		tl = null;
		f = null;
	} 

	/**
	 * The temporary stroke is w tenths of a pixel in style ef; afterwards the stored figure stroke
	 * is put back.
	 */
	public void Linea(int x1, int y1, int x2, int y2, int w, int c, int ef, int cf) {
		BasicStroke s = linea.lin((float)(w/10.0), ef);
		graphics.setStroke(s);
		graphics.setColor(color.color(c,0));
		graphics.drawLine(x1, y1, x2, y2);
		graphics.setStroke(bsl);
	} 

	/**
	 * e.g. height 200, y 0 and image height 50 give row 150, so the image's bottom touches the
	 * canvas bottom.
	 */
	public void Imagen(Image ima ,int x, int y ) {
		if (inv) {
			int h = 0;
			while (h<=0) { h = ima.getHeight(null); }
			y = height-y-h;
		}
		graphics.drawImage(ima, x, y, null );
	}
	
	/**
	 * w or h of 0 means the image's own size. cq from 0 to 15 is a key colour: scaled pixels
	 * exactly equal to it are replaced by the canvas pixels beneath, so it shows through. The
	 * rectangle must lie inside the canvas, as getSubimage throws otherwise.
	 */
	public void Imagen(Image ima ,int x, int y, int w, int h, int cq) {
		if (w==0 || h==0) {
			w = ima.getWidth(null);
			h = ima.getHeight(null);
		}	
		if (inv) y = height-y-h;
		if (cq>=0 && cq<=15) {
			// Paints colour cq into one ARGB pixel to get its packed value in the form getRGB
			// returns.
			BufferedImage bi = new BufferedImage(1,1, BufferedImage.TYPE_INT_ARGB);
			Graphics2D gi = bi.createGraphics();
			gi.setColor(color.color(cq,1));
			gi.fillRect(0,0,1,1);
			int r = bi.getRGB(0,0);
		
			BufferedImage bo = image.getSubimage(x, y, w, h);	

			bi = new BufferedImage(w,h, BufferedImage.TYPE_INT_ARGB);
			gi = bi.createGraphics();
			gi.drawImage(ima, 0, 0, w, h, null );

			for(int j=0;j<h;j++) {
				for(int i=0;i<w;i++) {
					if (r==bi.getRGB(i,j)) 
						bi.setRGB(i, j, bo.getRGB(i,j));
				}
			}
			ima = bi;
		}
		graphics.drawImage(ima, x, y, w, h, null );
	}

	/**
	 * Clamps the rectangle to the canvas, e.g. width 100, x 80, w 50 leave w 20; the Graphics2D is
	 * rebuilt because the old one targets the full image.
	 */
	public void CortaImagen(int x, int y, int w, int h) {
		if (inv) y = height-y-h;
		if (x<0) x = 0;
		if (x>image.getWidth()) x = image.getWidth();
		if (y<0) y = 0;
		if (y>image.getHeight()) y = image.getHeight();
		if (x+w>image.getWidth()) w = image.getWidth()-x;
		if (y+h>image.getHeight()) h = image.getHeight()-y;
		BufferedImage t = image;
		image = t.getSubimage(x, y, w, h);
		width = w;
		height = h;
		t = null;
		graphics = image.createGraphics();
		origPaint = graphics.getPaint();	
	}
	
	/**
	 * Paints only the first matching entry among the first TotMar.
	 */
	public void IncluirMarca(int nm, IMA ima) {
		for(int i=0;i<ima.TotMar;i++) {
			MAR m = (MAR)ima.Marca.get(i);
			if (m.num==nm) {
            	m.Pinta(graphics, null, color);
				break;
			}
		}
	}
	
	public void IncluirMarca(IMA ima) {
		for (int i=0;i<ima.TotMar;i++) {
			MAR m = (MAR)ima.Marca.get(i);
			m.Pinta(graphics, null, color);
		}
	}

	/**
	 * tp 1 turns the canvas a quarter turn counter-clockwise, 2 clockwise (both swap width and
	 * height), 3 a half turn, 4 mirrors it left to right; other values change nothing.
	 */
	public void Rotacion(int tp) {
		BufferedImage m = image.getSubimage(0, 0, width, height); 
		switch (tp) {
			case 1: { // 90 grados
				image = new BufferedImage(height,width, BufferedImage.TYPE_INT_ARGB);
				graphics = image.createGraphics();
				origPaint = graphics.getPaint();	
				for(int j=0;j<height;j++) {
					for(int i=0;i<width;i++) {
						int r = m.getRGB(i, j);
						// e.g. width 4: pixel (3,0), the top-right corner, lands at (0,0).
						image.setRGB(j, width-i-1, r);
					}
				}
				int i = height;
				height = width;
				width = i;
				break;
			}
			case 2: { // 90 grados
				image = new BufferedImage(height,width, BufferedImage.TYPE_INT_ARGB);
				graphics = image.createGraphics();
				origPaint = graphics.getPaint();	
				for(int j=0;j<height;j++) {
					for(int i=0;i<width;i++) {
						int r = m.getRGB(i, j);
						image.setRGB(height-j-1,i, r);
					}
				}
				int i = height;
				height = width;
				width = i;
				break;
			}
			case 3:  // 180 grados
				image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
				graphics = image.createGraphics();
				origPaint = graphics.getPaint();	
				for(int j=0;j<height;j++) {
					for(int i=0;i<width;i++) {
						int r = m.getRGB(i, j);
						image.setRGB(width-i-1, height-j-1, r);
					}
				}
				break;
			case 4: // 180 sobre x
				image = new BufferedImage(width,height, BufferedImage.TYPE_INT_ARGB);
				graphics = image.createGraphics();
				origPaint = graphics.getPaint();	
				for(int j=0;j<height;j++) {
					for(int i=0;i<width;i++) {
						int r = m.getRGB(i, j);
						image.setRGB(width-i-1,j, r);
					}
				}
				break;
		}
	}
	
	/**
	 * t 1 writes PNG and 2 JPEG, adding the extension to s; on failure the stream is closed and
	 * false returned.
	 */
	public boolean GuardarImagen(String s, int t) {
		String ext, ex;
		switch(t) {
			case 1:
				ext = new String(".png");
				ex = new String("PNG");
				break;
			case 2:
				ext = new String(".jpg"); 
				ex = new String("JPG");
				break;
			default:
				ext = null;
				ex = null;
				break;
		}
		s += ext;
		File f = new File(s);
        Iterator writers = ImageIO.getImageWritersByFormatName(ex);
        ImageWriter writer = (ImageWriter)writers.next();
		BufferedImage bi = image;
		if (t==2) {		// JPEG no acepta el canal alfa
			bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
			bi.createGraphics().drawImage(image, 0, 0, null);
		}

		ImageOutputStream ios = null;
		try {
	    	ios = ImageIO.createImageOutputStream(f);
	    	writer.setOutput(ios);
	   		writer.write(bi);
			ios.close();
			return (true);
		} catch (IOException e) {
			try { if (ios!=null) ios.close(); } catch (IOException x) {}
			return(false);
		}
	}

	/**
	 * Returns the canvas itself, so later drawing changes what the caller holds.
	 */
	public Image Construye() { return (image); }

}
