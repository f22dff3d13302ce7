/*
 * Stores a label with display options, sizes and places a box for it, and paints it. DimEtiqueta
 * with layout arguments sets x, y, w and h, which start at zero. PintaEtiqueta draws at whatever
 * values they last held.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;

class OPM
{
private String Etiqueta;
private int Tipo;
private int Marcador;
private int TipDesp;
private int ColQui;
private int ColARem;
private int ColQRem;
private int x;
private int y;
private int w;
private int h;


/**
 * Reads two bytes as an unsigned big-endian value; bytes 1 and -1 give 1*256+255=511.
 */
private int Aint(byte c1,byte c2)
 {
 int a1,a2;
 if(c1<0)a1=c1+256;
 else a1=c1;
 if(c2<0)a2=c2+256;
 else a2=c2;
 return a1*256+a2;
 }

private int Aint(byte c)
 {
 if(c<0)return c+256;
 else return c;
 }

//Constructores
public OPM(int ln,byte[] inf)
 {
 // inf must hold ln label bytes followed by five 2-byte values.
 Etiqueta=new String(inf,0,ln);
 Marcador=Aint(inf[ln++],inf[ln++]);
 TipDesp=Aint(inf[ln++],inf[ln++]);
 ColQui=Aint(inf[ln++],inf[ln++]);
 ColARem=Aint(inf[ln++],inf[ln++]);
 ColQRem=Aint(inf[ln++],inf[ln++]);
 h=w=y=x=0;
 }

public OPM(String et,int mar,int tpd,int cq,int cla,int clq)
 {
 Etiqueta=et;
 Marcador=mar;
 TipDesp=tpd;
 ColQui=cq;
 ColARem=cla;
 ColQRem=clq;
 h=w=y=x=0;
 }

public Rectangle DimEtiqueta(int xd,int yd,int wd,int hd,Font fnt,FontRenderContext frc,int mx,int my)
 {
 TextLayout tl=new TextLayout(Etiqueta,fnt,frc);
 w=8+(int)tl.getAdvance();
 h=8+(int)tl.getAscent()+(int)tl.getDescent();
 tl=null;
 x=mx-w/2;
 if(x<xd)x=xd;
 // The right clamp runs after the left one, so a label wider than the area is aligned to the right
 // edge.
 if(x+w>xd+wd)x=xd+wd-w; 
 y=my-h;
 if(y<yd)y=yd;
 if(y+h>yd+hd)y=yd+hd-h; 
 return new Rectangle(x,y,w,h);
 }

public Rectangle DimEtiqueta()
 {
 return new Rectangle(x,y,w,h);
 }

public void PintaEtiqueta(Graphics g)
 {
 g.setColor(Color.yellow);
 g.fillRect(x,y,w,h);
 g.setColor(Color.black);
 g.drawRect(x,y,w-1,h-1);
 g.drawString(Etiqueta,x+3,y+h-4);
 }

}
