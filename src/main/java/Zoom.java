/*
 * Picks the image to show and sets f to the scale that fits it in wd by hd. When p is 0 the whole
 * image is used. Otherwise it takes a crop of p percent per side, centered on (x, y) and kept
 * inside the image.
 */
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

class Zoom
{

public Image im;//Imagen por presentar
public double f;//Factor de proporcion para todo

public Zoom(Image ima,int x,int y,int p,int wd,int hd) 
 {
 int w,h;
 if(p==0)//Toda la imagen
	{
	im=ima;
	w=ima.getWidth(null);
	h=ima.getHeight(null);
	}
 else
	{
	int wo=ima.getWidth(null);
	int ho=ima.getHeight(null);
	BufferedImage ib=new BufferedImage(wo,ho,BufferedImage.TYPE_INT_ARGB);
	Graphics2D g=ib.createGraphics();
	g.drawImage(ima,0,0,null);
	g.dispose();
	w=wo*p/100;
	h=ho*p/100;
	x-=w/2;
	y-=h/2;
	if(x<0)x=0;
	if(y<0)y=0;
	if(x+w>wo)x=wo-w;
	if(y+h>ho)y=ho-h;
	if(w==0)w=1;
	if(h==0)h=1;
	im=ib.getSubimage(x,y,w,h);
	}
 f=1;
 // A 400 by 200 crop in a 300 by 300 area gives ratios 0.75 and 1.5, so f=0.75.
 if((double)wd/w<(double)hd/h)f=(double)wd/w;
 else  f=(double)hd/h;
 }

public void Limpia()
 {
 im=null;
 }
 
}
