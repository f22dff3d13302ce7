/*
 * Shows an image scaled to fit an area and lets the user edit over it in one of three modes chosen
 * at construction: mode 1 drags and resizes a rectangle, mode 2 adds, picks, moves and deletes
 * numbered marks kept in the LMI list, and mode 3 adds special marks by click. The listeners store
 * the pointer in msx/msy, then moves go to MouseEnImagen, which sets the hit zone pms and the
 * cursor, drags go to Arrastre, and press and release start or finish mark work. Marks are stored
 * in image pixels, msx/msy divided by f. PonControl must be called before dragging in mode 1 or
 * any mouse use in mode 2, since CT is dereferenced there.
 */
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.AffineTransform;

import javax.swing.JComponent;

class ModIma extends JComponent
{
private static final long serialVersionUID = 1L;
private Image ima;
private int w,h;
private int wd,hd;
private int wa,ha;
public int xr,yr;
public int wr,hr;
public double f;
private int TPD;
private GrColor color;
private GrLinea linea;
private boolean dlgact;
public AffineTransform aft;
private boolean prop;
private boolean pneg;
private Cursor[]cur;
private int pms;
private int mcx,mcy;
private Control CT;
private LMI SUP;
private int msx,msy;
private MAR Mac;
private int mx,my;
private boolean Ms;
private boolean Mp;
private boolean Ma;
private int max,may;
private boolean miz;
//TPD=1 escalar arrastre
//TPD=2 marcas arrastre
//TPD=3 marca estatica
ModIma(LMI pred,int tp,Image im,int ww,int wh,int wpa,int hpa,GrColor pcol)
{
  SUP=pred;
  color=pcol;
  TPD=tp;
  wa=wpa;
  ha=hpa;
  ima=im;
  w=ww;
  h=wh;
  prop=true;
  linea=new GrLinea();
  dlgact=false;
  int wi=ima.getWidth(this);
  int hi=ima.getHeight(this);
  pneg=false;
//Dimensiones Panel
  int vw=wa-wi;
  int vh=ha-hi;
  f=1;
  hd=0;
  wd=0;
  if(vw>=0&&vh>=0)
  {
    f=1;
    wd=wi;
    hd=hi;
  }
  else if((double)wa/wi<(double)ha/hi)
  {
    f=(double)wa/wi;
    wd=wa;
    hd=(int)(hi*f);
  }
  else
  {
    f=(double)ha/hi;
    hd=ha;
    wd=(int)(wi*f);
  }
  // A zero size means the rectangle covers the whole displayed image. Otherwise the size, given in
  // image pixels, is scaled by f and shrunk keeping aspect; e.g. f=0.5, 900x300 becomes 450x150,
  // then with wd=400, 0.889 < 2 gives 400x133.
  if(w==0||h==0)
  {
    w=wd-1;
    h=hd-1;
  }
  else
  {
    w=(int)(w*f);
    h=(int)(h*f);
    if(w>wd||h>hd)
    {
      if((double)wd/w<(double)hd/h)
      {
        double ff=(double)wd/w;
        w=wd;
        h=(int)(h*ff);
      }
      else
      {
        double ff=(double)hd/h;
        h=hd;
        w=(int)(w*ff);
      }
    }
  }
  yr=0;
  xr=0;
  wr=w;
  hr=h;
  // aft stays null when unscaled, and that null is what reaches MAR.Pinta.
  if(f!=1)
  { 
    aft=new AffineTransform();
    aft.setToScale(f,f);
  }
  addMouseListener(new MouseOpe());
  addMouseMotionListener(new MouseMov());
  // Indices 1 to 8 are resize directions, 9 the hand over a mark and 10 move; MouseEnImagen and
  // Arrastre select by these numbers.
  cur=new Cursor[12];
  cur[0]=new Cursor(Cursor.DEFAULT_CURSOR);
  cur[1]=new Cursor(Cursor.NW_RESIZE_CURSOR);//1
  cur[2]=new Cursor(Cursor.N_RESIZE_CURSOR);//2
  cur[3]=new Cursor(Cursor.NE_RESIZE_CURSOR);//3
  cur[4]=new Cursor(Cursor.E_RESIZE_CURSOR);//4
  cur[5]=new Cursor(Cursor.SE_RESIZE_CURSOR);//5
  cur[6]=new Cursor(Cursor.S_RESIZE_CURSOR);//6
  cur[7]=new Cursor(Cursor.SW_RESIZE_CURSOR);//7
  cur[8]=new Cursor(Cursor.W_RESIZE_CURSOR);//8
  cur[9]=new Cursor(Cursor.HAND_CURSOR);//9
  cur[10]=new Cursor(Cursor.MOVE_CURSOR);
  cur[11]=new Cursor(Cursor.WAIT_CURSOR);
  if(TPD==2)
  {
    Mac=null;
    Ma=false;
    Mp=false;
    Ms=false;
  }
}
public void Congela(boolean Pol)
{
  dlgact=Pol;
}
public void PonControl(Control pC)
{
  CT=pC;
  CT.DimRec(wr,hr,f);
}
public int WRec()
{ return wr;
}
public int HRec()
{ return hr;
}
/**
 * Operation 1 toggles proportional resizing for edge drags, 2 swaps the outline between white and
 * black and repaints it with a one-pixel margin.
 */
public void Operacion(int pOp)
{
  switch(pOp)
  {
    case 1: {prop=!prop;
    } break;
    case 2: {pneg=!pneg;
      repaint(xr-1,yr-1,wr+2,hr+2);
    } break;    
  }  
}
public void paintComponent(Graphics pG)
{
  Graphics2D g=(Graphics2D)pG;
  g.drawImage(ima,0,0,wd,hd,this);
  if(TPD==1)
  {
    g.setStroke(linea.BS[2]);
    g.setColor(pneg?Color.black:Color.white);
    g.drawRect(xr,yr,wr,hr);
    g.setStroke(linea.BS[0]);
  } 
  if(TPD==2||TPD==3)
  { 
    for(int i=0;i<SUP.TotM;i++)
    {
      MAR m=(MAR)SUP.Marca.get(i);
      m.Pinta(g,aft,color);
    }
  }
}
/**
 * Adds only on left button, when the mark's half size scaled by f fits inside the image; e.g.
 * tmm=20, f=0.5 gives 5, so x=3 is refused. Number 0 opens dialog 3, a number already used opens
 * dialog 4. Position mx,my comes from the last MouseEnImagen.
 */
private void AgregaMarca()
{
  if(!miz) return;
  if(msx<0||msx>wd||msy<0||msy>=hd) return;
  int w=(int)(CT.tmm*f/2.0);
  if((msx-w)<0||(msx+w)>wd||(msy-w)<0||(msy+w)>hd) return;
  int nm=CT.NumMar();
  if(nm==0)
  {
    SUP.Dialogo(3,false);
  }
  else
  {
    for(int i=0;i<SUP.TotM;i++)
    {
      MAR m=(MAR)SUP.Marca.get(i);
      if(m.num==nm)
      {
        SUP.Dialogo(4,false);
        return;
      }
    }
    SUP.Marca.add(new MAR(nm,CT.tpm,CT.clm,CT.cfm,mx,my,CT.tmm));
    SUP.TotM++;
    repaint(msx-CT.tmm,msy-CT.tmm,CT.tmm*2,CT.tmm*2);
    CT.IncNumMar(nm);
  }
}
/**
 * Same bounds check as AgregaMarca but with SUP.m_tm; the list update is left to SUP.
 */
private void AgregaMarcaEspecial()
{
  if(!miz) return;
  if(msx<0||msx>wd||msy<0||msy>=hd) return;
  int w=(int)(SUP.m_tm*f/2.0);
  if((msx-w)<0||(msx+w)>wd||(msy-w)<0||(msy+w)>hd) return;
  SUP.AgregaMarcaEspecial(mx,my);
  repaint(msx-SUP.m_tm,msy-SUP.m_tm,SUP.m_tm*2,SUP.m_tm*2);
  SUP.Operacion(1,null);
}
/**
 * Positions where the mark would touch the border are refused. The old area at max/may is
 * repainted before and the new one after moving Mac, and max/may then track the new spot.
 */
private void PosMarca()
{
  int w=(int)(CT.tmm*f/2.0);
  if((msx-w)<=0||(msx+w)>=wd||(msy-w)<=0||(msy+w)>=hd) return;
  mx=(int)(msx/f);
  my=(int)(msy/f);
  repaint(max-CT.tmm,may-CT.tmm,CT.tmm*2,CT.tmm*2);
  Mac.px=mx;
  Mac.py=my;
  Mac.Restablece();
  repaint(msx-CT.tmm,msy-CT.tmm,CT.tmm*2,CT.tmm*2);
  max=msx;
  may=msy;
}
/**
 * Runs on release over a pressed mark that was not dragged: another button deletes Mac from the
 * list, left button asks CT to select it.
 */
private void SelBorMarca()
{
  if(!miz)
  {
    for(int i=0;i<SUP.TotM;i++)
    {
      MAR m=(MAR)SUP.Marca.get(i);
      if(Mac==m) 
      {
        SUP.Marca.remove(i);
        SUP.TotM--;
        Mp=false;                 // la marca ya no esta bajo el raton
        CT.RestableceMarca(true);
        repaint(msx-CT.tmm,msy-CT.tmm,CT.tmm*2,CT.tmm*2);
        break;
      }
    }  
    Ms=false;
  }
  else
  {
    CT.SeleccionaMarca();
  }
}
/**
 * Fails when another mark has the number. The repaint uses the larger of old and new size so both
 * outlines are cleared.
 */
public boolean LiberaMarca(int p_num,int p_tp,int p_cl,int p_cf,int p_tm)
{
  for(int i=0;i<SUP.TotM;i++)
  {
    MAR m=(MAR)SUP.Marca.get(i);
    if(m!=Mac&&m.num==p_num) return false;
  }
  int mw=Mac.ww;
  if(mw<p_tm) mw=p_tm;
  Mac.num=p_num;
  Mac.tipo=p_tp;
  Mac.cl=p_cl;
  Mac.cf=p_cf;
  Mac.ww=p_tm;
  Mac.hh=p_tm;
  Mac.Restablece();
  repaint(max-mw,may-mw,mw*2,mw*2);
  Ms=false;
  return true;
}
/**
 * Ms records a press on the hovered mark; max/may anchor later repaints.
 */
private void SetPosMarca()
{
  Ms=true;
  max=msx;
  may=msy;
}
private void MouseEnImagen()
{
  if(TPD==1)
  {
    int x=msx;
    int y=msy;
    // Bands of plus or minus 2 pixels: pms 1 W, 2 N, 3 E, 4 S, 5 NW, 6 NE, 7 SE, 8 SW, 9 inside, 0
    // outside. E.g. rect at 10,10 sized 100x50, pointer 11,40 gives pms=1.
    if(x>=xr-2&&x<=xr+2&&y>=yr+2&&y<=yr+hr-2)
    {pms=1;setCursor(cur[8]);}
    else if(x>=xr-2&&x<=xr+2&&y>=yr-2&&y<=yr+2)
    {pms=5;setCursor(cur[1]);}
    else if(x>=xr-2&&x<=xr+2&&y>=yr+hr-2&&y<=yr+hr+2)
    {pms=8;setCursor(cur[7]);}
    else if(x>=xr+wr-2&&x<=xr+wr+2&&y>=yr-2&&y<=yr+2)
    {pms=6;setCursor(cur[3]);}
    else if(x>=xr+wr-2&&x<=xr+wr+2&&y>=yr+2&&y<=yr+hr-2)
    {pms=3;setCursor(cur[4]);}
    else if(x>=xr+wr-2&&x<=xr+wr+2&&y>=yr+hr-2&&y<=yr+hr+2)
    {pms=7;setCursor(cur[5]);}
    else if(x>=xr+2&&x<=xr+wr-2&&y>=yr-2&&y<=yr+2)
    {pms=2;setCursor(cur[2]);}
    else if(x>=xr+2&&x<=xr+wr-2&&y>=yr+hr-2&&y<=yr+hr+2)
    {pms=4;setCursor(cur[6]);}
    else if(x>=xr&&x<=xr+wr&&y>=yr&&y<=yr+hr)
    {pms=9;setCursor(cur[10]);} 
    else 
    {pms=0;
      setCursor(cur[0]);
    }
  }
  else if(TPD==2)
  {
    mx=(int)(msx/f);
    my=(int)(msy/f);
    // Mp means Mac is under the pointer; leaving it clears the hover and resets CT.
    if(Mp&&!Ms) 
    {
      if(!Mac.MouseEnMarca(mx,my))
      {
        pms=0;
        setCursor(cur[0]);
        Mp=false;
        CT.RestableceMarca(true);
      }
    }
    // The search runs only with no hover, drag or pending press; the first matching mark wins and
    // its attributes are shown in CT.
    if(!Mp&&!Ma&&!Ms)
    {
      for(int i=0;i<SUP.TotM;i++)
      {
        MAR m=(MAR)SUP.Marca.get(i); 
        if(m.MouseEnMarca(mx,my)) 
        {
          pms=10;
          Mac=m;
          Mp=true;
          setCursor(cur[9]);
          CT.DesplegarMarca(Mac.num,Mac.tipo,Mac.cl,Mac.cf,Mac.ww);
          return;
        }
      }
    }
  }
  else
  {
    mx=(int)(msx/f);
    my=(int)(msy/f);
  }
}
private void Arrastre()
{ 
  if(!miz) return;
  int op;
  // With prop on, edges map to corners (W to NW, N to NE, E to SE, S to SW) so width and height
  // change by the same amount.
  switch(pms)
  {
    case 1: if(prop) op=5; else op=1; break;
    case 2: if(prop) op=6; else op=2; break;
    case 3: if(prop) op=7; else op=3; break;
    case 4: if(prop) op=8; else op=4; break;
    default: op=pms; break;
  } 
  if(op==0) return;
  switch(TPD)
  {
    case 1: 
    {
      int x=msx;
      int y=msy;
      int xn=xr;
      int yn=yr;
      int wn=wr;
      int hn=hr;
      int d;
      switch(op)
      {
        case 1: {xn=x;wn=xr+wr-xn;break;}//W_RESIZE
        case 2: {yn=y;hn=yr+hr-yn;break;}//N_RESIZE
        case 3: {wn=x-xn;break;}//E_RESIZE
        case 4: {hn=y-yn;break;}//S_RESIZE
        // The left edge follows the pointer and the top moves by the same d; e.g. xr=10, x=4 gives
        // d=6, so y drops 6 and both sizes grow 6.
        case 5: 
        {
          xn=x;
          d=xr-xn;
          yn-=d;
          wn+=d;
          hn+=d;
          break;
        }//NW_RESIZE
        case 6: 
        {
          yn=y;
          d=yr-yn;
          wn+=d;
          hn+=d;
          break;
        }//NE_RESIZE
        case 7: 
        {
          wn=x-xn;
          d=wn-wr;
          hn+=d;
          break;
        }//SE_RESIZE
        case 8: 
        {
          hn=y-yn;
          d=hn-hr;
          xn-=d;
          wn+=d;
          break;
        }//SW_RESIZE
        case 9: 
        {
          // Moving uses the step since the last point, then updates mcx/mcy even if the move below
          // is refused, so that step is lost.
          d=x-mcx;
          xn+=d;
          d=y-mcy;
          yn+=d;
          mcx=x;
          mcy=y;
          break;
        }//MOVE
      }
      // A change is applied only if the rectangle keeps positive size inside the displayed image;
      // CT then gets the new size.
      if(xn>=0&&yn>=0&&wn>0&&hn>0&&xn+wn<=wd&&yn+hn<=hd)
      {
        repaint(xr-1,yr-1,wr+2,hr+2);
        xr=xn;
        yr=yn;
        wr=wn;
        hr=hn;
        repaint(xr-1,yr-1,wr+2,hr+2);
        CT.DimRec(wr,hr,f);
      }
    } break;
    case 2: 
    {
      switch(op)
      {
        // No break: the first drag step over a mark switches to moving and positions it at once.
        // Ma stays true until release.
        case 10: 
        {
          pms=11;
          Mp=false;
          Ms=false;
          Ma=true;
          setCursor(cur[10]);
        }
        case 11: 
        {
          PosMarca();
        } break;
      }
    } break;
  }
}

class MouseMov extends MouseMotionAdapter
{
public void mouseMoved(MouseEvent evt)
{
  // While Congela holds true, all mouse events are ignored.
  if(dlgact) return;
  msx=evt.getX();msy=evt.getY();
  MouseEnImagen();
}
public void mouseDragged(MouseEvent evt)
{
  if(dlgact) return;
  msx=evt.getX();msy=evt.getY();
  Arrastre();
}
}

class MouseOpe extends MouseAdapter
{
public void mousePressed(MouseEvent evt)
{
  if(dlgact) return;
  // miz gates adding, dragging and the delete or select choice.
  miz=evt.getButton()==MouseEvent.BUTTON1;
  if(TPD==1)
  {
    mcx=evt.getX();
    mcy=evt.getY();
  }
  if(TPD==2)
  {
    msx=evt.getX();
    msy=evt.getY();
    if(Mp) SetPosMarca();
  }
}
public void mouseReleased(MouseEvent evt)
{
  if(dlgact) return;
  // A press on a mark without a drag selects or deletes it, a finished drag just clears Ma, any
  // other release adds a new mark.
  if(TPD==2)
  {
    setCursor(cur[0]);
    if(Ms)
      SelBorMarca();
    else if(Ma)
      Ma=false;
    else
      AgregaMarca();
  }
  if(TPD==3)
  {
    AgregaMarcaEspecial();
  }
}
public void mouseClicked(MouseEvent evt){}
}
}
