/*
 * Modal dialog for choosing a background effect (fnd true) or an area effect. The choices are
 * none, a gradient, or one of ten tiled textures, each with an intensity of 20, 40 or 60. Radio
 * buttons, two synchronized combo boxes and two buttons all feed actionPerformed, which turns the
 * source into a numeric code for Control. Control updates nefe and vefe, reloads the preview
 * texture or gradient color, and repaints the preview. Accept or Cancel reports the result through
 * menu.Regre and disposes the dialog. CalVal derives the gradient end color cf from the base color
 * cl and vefe.
 */
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JRadioButton;

class DefEfe extends JDialog{  //Definir efectos para fondo y areas
 private static final long serialVersionUID = 1L;
 private Interior in;
 private JRadioButton[] rb;
 private JRadioButton rb1;
 private JComboBox ls, ls1;
 private JButton[] bt;
 private String[] st;
 /**
  * cl is set to 10 in the constructor and never changes; it picks the Pantalla.TColorDes entry
  * used for the preview and by CalVal.
  */
 private int wa, ha, cl;  //cl=color
 /**
  * mxe counts the effect radio buttons and is also the base of Control's action codes: mxe is
  * Accept, mxe+1 Cancel, mxe+2 ls, mxe+3 ls1, mxe+4 rb1.
  */
 private final int mxe=12;
 private BufferedImage bi;
 private int nefe;  //tipo de efecto
 private int vefe;  //valor efecto
 private Color cf;
 private MenuSis menu;
 private boolean fnd;

 DefEfe(Pantalla pan, MenuSis menu, boolean fnd, int ne, int ve) {
  super(pan,true);
  super.setTitle(ParmSis.Idioma?  fnd?"Efectos de fondo":"Efectos de áreas": fnd?"Background effects":
                  "Windows effects");
  this.fnd=fnd;
  this.menu=menu;  nefe=ne; vefe=ve;
  // Any other incoming value is forced to 20 so both combos get a valid index.
  if(vefe!=20 && vefe!=40 && vefe!=60) vefe=20;
  String[] d={"20","40","60"};
  ls=new JComboBox(d);
  ls.setBackground(Color.white);
  ls.setSelectedIndex(vefe==20?0: vefe==40?1:2);
  ls.setEnabled(nefe==1);
  ls1=new JComboBox(d);
  ls1.setBackground(Color.white);
  ls1.setSelectedIndex(vefe==20?0: vefe==40?1:2);
  ls1.setEnabled(nefe!=1 && nefe!=0);

  // Indexes 0..11 label the effects, 12 and 13 the buttons, and 14 the rb1 checkbox.
  st=new String[mxe+3];
  if(ParmSis.Idioma) {
   st[0]=new String("Ninguno"); st[1]=new String("Gradiente");
   st[2]=new String("Curvas"); st[3]=new String("Difuso"); st[4]=new String("Laberinto");
   st[5]=new String("Ladrillos"); st[6]=new String("Piedras"); st[7]=new String("Puntos");
   st[8]=new String("Rayas"); st[9]=new String("Redes"); st[10]=new String("Circulos");
   st[11]=new String("Rombos"); st[12]=new String("Aceptar"); st[13]=new String("Cancelar");
   st[14]=new String("Usar gradiente cuando no aplica");
  } else {
   st[0]=new String("None"); st[1]=new String("Gradient");
   st[2]=new String("Curves"); st[3]=new String("Diffuse"); st[4]=new String("Maze");
   st[5]=new String("Bricks"); st[6]=new String("Stones"); st[7]=new String("Dots");
   st[8]=new String("Stripes"); st[9]=new String("Nets"); st[10]=new String("Circles");
   st[11]=new String("Diamonds"); st[12]=new String("Accept"); st[13]=new String("Cancel");
   st[14]=new String("Use gradient when it does not apply");
  }
   wa=400;
   // The area dialog is 15 pixels taller to fit the extra rb1/ls1 row added only when fnd is
   // false.
   ha=fnd?335:350;
   cl=10;

  rb=new JRadioButton[mxe];
  for (int i=0; i<mxe; i++){
   rb[i]=new JRadioButton(st[i]);
   rb[i].setBackground(Color.lightGray);
   rb[i].setSelected(nefe==i);
  }

  rb1=new JRadioButton(st[14]);
  rb1.setBackground(Color.lightGray);
  rb1.setSelected(nefe!=0 && nefe!=1);

  bt=new JButton[2];
  bt[0]=new JButton(st[12]);
  bt[0].setBackground(Color.gray);
  bt[1]=new JButton(st[13]);
  bt[1].setBackground(Color.gray);

  setFocusable(true);
  addWindowListener(new DlgEventos());
  setBounds(100,40,wa,ha);

  in=new Interior();
  getContentPane().add(in); in.setBounds(0,0,wa,ha);

  // Textures exist only for effects 2..11; ParmSis.SacarEfecto is indexed by nefe-1.
  if(nefe>1 && nefe<mxe) bi=ParmSis.SacarEfecto(cl,nefe-1); else bi=null;
  CalVal();
 }

 class Interior extends JComponent implements ActionListener {
  private static final long serialVersionUID = 1L;
  Interior() {
   ButtonGroup gr=new ButtonGroup();
   int x=20, y=20;
   for (int i=0; i< mxe; i++) {
    add(rb[i]);
    rb[i].addActionListener(this);
    gr.add(rb[i]);
    rb[i].setBounds(x,y,90,20);
    if(i==1){
     add(ls);
     ls.addActionListener(this);
     ls.setBounds(x+90,y,50,20);
    }
    y+=22;
   }
   x+=148; y=264;
   add(bt[0]);
   bt[0].addActionListener(this);
   bt[0].setBounds(x,y+2,100,26);
   add(bt[1]);
   bt[1].addActionListener(this);
   bt[1].setBounds(x+105,y+2,100,26);
   if(!fnd){
    x=12; y+=34;
    add(rb1);
    rb1.addActionListener(this);
    rb1.setBounds(x,y,210,20);
    add(ls1);
    ls1.addActionListener(this);
    ls1.setBounds(x+211,y,50,20);
   }
  }

  public void paintComponent(Graphics g){
   Rectangle r=getBounds(); int w=r.width-1; int h=r.height-1;
   g.setColor(Color.lightGray); g.fillRect(0,0,w,h);

   // Sunken frame around the radio column; the preview box starts to its right at x=168, is 205
   // wide and 234 high.
   int x=18, y=18; w=145; h=274;
   g.setColor(Color.darkGray);
   g.drawLine(x,y,x+w,y); g.drawLine(x,y,x,y+h);
   g.setColor(Color.white);
   g.drawLine(x+w,y,x+w,y+h);
   g.drawLine(x,y+h,x+w,y+h);
   x+=w+5; h-=40; w=205;
   Graphics2D g2=(Graphics2D) g;
   Rectangle rc = new Rectangle(x,y,w,h);
   if(nefe>1 && nefe<mxe && bi!=null) {
    // The texture is tiled in 8x8 pixel cells over the preview box.
    r = new Rectangle(0,0,8,8);
    g2.setPaint(new TexturePaint(bi,r));
    g2.fill(rc);
   }
   if (nefe==1){
    // Both points share x, so the gradient runs top to bottom, from the base color to cf.
    GradientPaint GP = new GradientPaint(w/2, 0.0F, Pantalla.TColorDes[cl],w/2,h-1, cf);
    g2.setPaint(GP); g2.fill(rc);
   }
   g.setColor(Color.white);
   g.drawLine(x,y,x+w,y); g.drawLine(x,y,x,y+h);
   g.setColor(Color.black);
   g.drawLine(x+w,y,x+w,y+h); g.drawLine(x,y+h,x+w,y+h);
  }

  private void Control(int n){
   if(n<mxe){
    nefe=n;
    if(nefe<=1){rb1.setEnabled(false); ls1.setEnabled(false);}
    else {rb1.setEnabled(true); ls1.setEnabled(rb1.isSelected());}
    if(nefe==1) {ls.setEnabled(true); bi=null;}
    else {bi=ParmSis.SacarEfecto(cl,nefe-1); ls.setEnabled(false);}
    repaint();
   } else if (n==mxe) {
    // Accept sends vefe as 0 for no effect, or for a texture when rb1 is unchecked; a gradient
    // always keeps its 20/40/60 value.
    if(nefe==0) vefe=0;
    if(nefe>1 && ! rb1.isSelected()) vefe=0;
    menu.Regre(true,fnd,nefe,vefe);
    dispose();
   } else if (n==mxe+1) {
    menu.Regre(false,fnd,0,0);
    dispose();
   } else if (n==mxe+2) {
    switch (ls.getSelectedIndex()) {
    case 0: vefe=20; break;
    case 1: vefe=40; break;
    case 2: vefe=60; break;
	default: break;
    }
    // Keeps ls1 showing the same intensity as ls.
    ls1.setSelectedIndex(vefe==20?0: vefe==40?1:2);
    CalVal();
    repaint();
   }else if (n==mxe+3) {
    switch (ls1.getSelectedIndex()) {
    case 0: vefe=20; break;
    case 1: vefe=40; break;
    case 2: vefe=60; break;
	default: break;
    }
    ls.setSelectedIndex(vefe==20?0: vefe==40?1:2);
    CalVal();
   }else if (n==mxe+4){
    ls1.setEnabled(rb1.isSelected());
   }
  }

  public void actionPerformed(ActionEvent ae){
   // Maps each event source to the Control code that handles it.
   for(int i=0; i<mxe; i++) if (ae.getSource()==rb[i]) {Control(i); return;}
   for(int i=0; i<2; i++) if (ae.getSource()==bt[i]) {Control(i+mxe); return;}
   if (ae.getSource()==ls) {Control(mxe+2); return;}
   if (ae.getSource()==ls1){Control(mxe+3); return;}
   if (ae.getSource()==rb1){Control(mxe+4);return;}
  }
 }


 /**
  * Only the last branch runs while cl stays 10: every nonzero channel is raised by vefe, so a base
  * of (0,0,128) with vefe 40 gives (0,0,168). Color's constructor throws IllegalArgumentException
  * if a channel ends above 255.
  */
 private void CalVal(){
  int r=Pantalla.TColorDes[cl].getRed();
  int g=Pantalla.TColorDes[cl].getGreen();
  int b=Pantalla.TColorDes[cl].getBlue();
  if (cl==2) {r+=vefe; g+=vefe; b+=vefe;}
  else if (cl>10) {
   if (r==255)r-=vefe;
   if (g==255)g-=vefe;
   if (b==255)b-=vefe;
  }else {
   if (r!=0)r+=vefe;
   if (g!=0)g+=vefe;
   if (b!=0)b+=vefe;
  }
  cf=new Color(r,g,b);
 }

 class DlgEventos extends WindowAdapter {
  /**
   * Ignores the close request itself; the JDialog default then hides the window without calling
   * menu.Regre.
   */
  public void windowClosing(WindowEvent e){}
 }

}
