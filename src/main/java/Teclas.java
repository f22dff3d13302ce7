/*
 * Draws a bar of function-key buttons across the bottom of the screen. With Pantalla.CXC it also
 * paints a mode status box between the fourth and fifth buttons; without it, a ninth, double-width
 * button in that place shows the mode. setTeclas cleans the labels, enables the buttons that have
 * one and fits one shared font through TamFont, and MedidaTeclas redoes the layout. Estado
 * switches the mode and stops any helper thread first, while the two nested threads change Estado
 * and repaint the box on timers, so paintComponent reads fields written from other threads. Each
 * click reports 21 plus the button index to VS.PonerInf.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;

class Teclas extends JComponent implements ActionListener{

    private static final long serialVersionUID = 1L;

	//Variables
	private JButton [] Tec;
	/**
	 * Status box rectangle: X, Y, height (AEst) and width (LEst); set by MedidaTeclas only when
	 * Pantalla.CXC, otherwise left at 0.
	 */
	private int XEst,YEst,AEst,LEst;
	/**
	 * Written by Estado and the worker threads and read by paintComponent, hence volatile; when
	 * false the box is painted without text.
	 */
	private volatile boolean PonerEstado;
	private volatile String Estado;
	private Insets INS;
	/**
	 * True until TamFont first runs, so MedidaTeclas does not fit fonts before setTeclas has
	 * supplied InfT.
	 */
	private boolean pv;
	/**
	 * The caller's own label array, whose first 8 entries setTeclas rewrites in place; the full
	 * text is kept for tooltips.
	 */
	private String [] InfT;
	/**
	 * 0 means no mode, the only state in which mode 20 may start PonerEjec; 11 to 13 allow the
	 * file-name display.
	 */
	private int op;              //Modo
	private PonerEjec PE;        //Hilo del estado ejecutando
	private PonerArc PA;         //Hilo para el nombre del archivo
	private boolean Idioma;      //true: español, false: inglés
	private String EstEjec;      //Estado "Ejecutando" en idioma
	/**
	 * Empty text shown in the box during PonerEjec's 2 s pause.
	 */
	private String EstBla;
	private String EstEsp;       //Estado que hay (para no tener que buscarlo)
	private String NAE;          //Nombre del archivo que se está enviando o recibiendo

	//Constructor
	public Teclas()
	    {
	    // Null layout, because MedidaTeclas places every button with setBounds.
	    setLayout(null);
	    setOpaque(false);
	    PonerEstado=false;
	    op=0;
	    PE=null;
	    PA=null;
	    Idioma=ParmSis.SacarIdioma();
	    EstEjec=new String(Idioma?"Ejecutando":"Running");
	    EstBla=new String("");
	    EstEsp=new String("");
	    NAE=new String("");
	    INS=new Insets(0,0,0,0);
	    // With CXC the centre slot is the painted box, so there are 8 buttons; otherwise Tec[8]
	    // takes that slot.
	    if (Pantalla.CXC) Tec=new JButton[8];
	                 else Tec=new JButton[9];
	    for (int i=0;i<Tec.length;i++)
	        {
	        Tec[i]=new JButton();
	        Tec[i].setHorizontalAlignment(JButton.CENTER);
	        Tec[i].setMargin(INS);
	        Tec[i].setForeground(Color.BLACK);
	        add(Tec[i]);
	        Tec[i].addActionListener(this);
	        // Buttons stay disabled until setTeclas gives them a non-empty label; Tec[8] is
	        // enabled only by Estado.
	        Tec[i].setEnabled(false);
	        }
	    pv=true;
	    // pv is still true, so this call only lays out and skips TamFont, which needs InfT.
	    MedidaTeclas();
	    validate();
	    }

	//Método para dibujar el componente
	public void paintComponent(Graphics g)
	    {int R,G,B;
	 	Color c;
	 	final int M=72;
	 	final int T=192;
	 	// Without CXC the mode is shown on Tec[8], so nothing is painted.
	 	if (!Pantalla.CXC) return;
	 	g.setColor(Color.white);
	 	// t is the number of border rings and in the colour step per ring; for AEst=28, t=10 and
	 	// in=120/10=12, so the lit channels go from 72 up to 180.
	 	int t=(AEst-8)/2;
	 	int in=(T-M)/t;
		int x=XEst,y=YEst,h,w;
		h=AEst-1; w=LEst-1;
		// Colour by mode: green for 1, cyan for 2, yellow for 3 and 5, red for 11 to 13, grey
		// otherwise (including 4); R,G,B is the dark outer ring and c the fill.
		switch (op)
            {case 1:
                R=0; G=M; B=0;
                c=new Color(0,T,0);
                break;
            case 2:
                R=0; G=M; B=M;
                c=new Color(0,T,T);
                break;
            case 3: case 5:
                R=M; G=M; B=0;
                c=new Color(T,T,0);
                break;
            case 11: case 12: case 13:
                R=M; G=0; B=0;
                c=new Color(T,0,0);
                break;
            default:
                R=M; G=M; B=M;
                c=new Color(T,T,T);
                break;}
        g.setColor(c);
        g.fillRect(x,y,w,h);
        // Each pass draws a ring one pixel further in and brightens only the mode's channels;
        // do-while always draws at least one ring.
        do {c=new Color(R,G,B);
            g.setColor(c);
            g.drawRect(x,y,w,h);
            x++; y++; w-=2; h-=2;
        	t--;
        	switch (op)
        	    {case 1:
        	        G+=in;
        	        break;
        	    case 2:
        	        G+=in; B+=in;
        	        break;
        	    case 3: case 5:
        	        R+=in; G+=in;
        	        break;
        	    case 11: case 12: case 13:
        	        R+=in;
        	        break;
        	    default:
        	        R+=in; G+=in; B+=in;
        	        break;
        	    }
            }
        while (t>0);
        // Text must fit the box width less 10 px; the size starts at FontP8's size, never below m,
        // and drops one point at a time.
        if (PonerEstado)
            {w=LEst-10;
             int ws=0,m;
             // Minimum font size by horizontal resolution: 10 at 640, 11 at 800, 12 at 1024, 13
             // otherwise; TamFont uses the same table.
             switch(ParmSis.SacarDimX())
                {case 640: m=10; break;
                 case 800: m=11; break;
                 case 1024: m=12; break;
                 default: m=13; break;}
	         t=Pantalla.FontP8.getSize();
             if (t<m) t=m;
	         Font f=new Font("Arial",Font.BOLD,t);
	         FontMetrics fm=getFontMetrics(f);
             ws=fm.stringWidth(Estado);
	         // If t falls below m, the loop stops with the size-m font even though the text is
	         // still too wide.
	         while (ws>w)
                {t--;
	             if (t<m) break;
                 f=new Font("Arial",Font.BOLD,t);
                 fm=getFontMetrics(f);
		         ws=fm.stringWidth(Estado);
		         if (ws<=w) break;}
	         g.setFont(f);
             g.setColor(Color.white);
             // Centred, but kept at least 3 px from the left edge when the text overflows.
             int X=(LEst-ws)/2;
             if (X<3) X=3;
	         g.drawString(Estado,XEst+X,YEst+((AEst-Pantalla.AvanceY8)/2-1)+Pantalla.DesfB8);
             }
        }

    /**
     * Splits the width PBx into 9 slots with CXC or 10 without; each button gets a slot less 3 px
     * per side, and the panel sits at the bottom of PBy, 1.5 AvanceY8 tall. For PBx=900 with CXC,
     * slots are 100 px, buttons are 94 px wide at x=3, 103, 203 and 303, the box is at 403 and the
     * last four buttons run from 503 to 803.
     */
    public void MedidaTeclas()
        {int i;
        //TOTAL
        int TotX=Pantalla.PBx;
        int EspT;
        if (Pantalla.CXC) EspT=TotX/9;
                     else EspT=TotX/10;
        int SepX=3;
        int Largo=EspT-(SepX+SepX);
        int TotY=Pantalla.AvanceY8+Pantalla.AvanceY8/2;
        int SepY=2;
        int Ancho=TotY-(SepY+SepY);
        setBounds(0,Pantalla.PBy-TotY,TotX,TotY);
        int x=SepX;
        for (i=0;i<8;i++)
            {Tec[i].setBounds(x,SepY,Largo,Ancho);
             Tec[i].setFont(Pantalla.FontP8);
             x+=EspT;
             // Without CXC, two slots after the fourth button go to Tec[8]; for PBx=1000 it starts
             // at 406 and the fifth button at 603.
             if (i==3 && !Pantalla.CXC)
                 {Tec[8].setBounds(x+SepX,SepY,2*Largo,Ancho);
                  x+=2*EspT;}
             if (i==3 && Pantalla.CXC)
               {XEst=x;
                YEst=SepY;
                LEst=Largo;
                AEst=Ancho;
                x+=EspT;}
             }
        // Refits the font to the new button width once labels exist.
        if (!pv) TamFont(false);
        }

    /**
     * Returns the text before the first ':' ("F1:Help" gives "F1"), or null when there is none, in
     * which case callers use the whole label.
     */
    private String Recorta(String e)
        {String L;
        int i;
        i=e.indexOf(':');
        if (i==-1) return null;
        L=e.substring(0,i);
        return L;}

    /**
     * Picks one bold Arial size for all 8 buttons: it starts two points below FontP8 (not under
     * m), finds the widest short label, and shrinks the size until that label fits the first
     * button's inner width or m is reached. With pon it also sets the short labels as button text.
     * A button gets its full label as tooltip when the label was cut at ':' or still overflows.
     */
    private void TamFont(boolean pon)
        {int t,ws,wx,w,m;
        pv=false;
        String s;
        switch(ParmSis.SacarDimX())
            {case 640: m=10; break;
             case 800: m=11; break;
             case 1024: m=12; break;
             default: m=13; break;}
        Insets in=Tec[0].getInsets();
        Rectangle r=Tec[0].getBounds();
        w=r.width-(in.left+in.right);
	    t=Pantalla.FontP8.getSize()-2;
        if (t<m) t=m;
	    Font f=new Font("Arial",Font.BOLD,t);
	    FontMetrics fm=getFontMetrics(f);
        ws=0; int i,pi=0;
        for (i=0;i<8;i++)
            {s=Recorta(InfT[i]);
             wx=fm.stringWidth((s==null?InfT[i]:s));
             if (wx>ws)
                 {ws=wx;
                  pi=i;}
             }
        // While shrinking, only the label found widest at the starting size is measured again.
        s=Recorta(InfT[pi]);
	    for (;;)
            {if (ws<=w) break;
             t--;
             if (t<m) break;
             f=new Font("Arial",Font.BOLD,t);
             fm=getFontMetrics(f);
	         ws=fm.stringWidth((s==null?InfT[pi]:s));}
	    for (i=0;i<8;i++)
	        {Tec[i].setFont(f);
	         if (pon)
                 {s=Recorta(InfT[i]);
	              Tec[i].setText((s==null?InfT[i]:s));}
	         else s=null;
	         ws=fm.stringWidth(Tec[i].getText());
             Tec[i].setToolTipText((s==null && ws<=w?null:InfT[i]));}
        }

    /**
     * Turns LF and CR into spaces, drops leading, trailing and repeated spaces, and keeps each
     * word's first character while lowercasing the rest; "  SALIR  AHORA " gives "Salir Ahora".
     */
    private String QuitaBlancos(String Inf)
        {String InfN;
	     char [] Car=Inf.toCharArray();
	     int i,lon=Car.length;
	     if (lon==0) return Inf;
	     for (i=0;i<lon;i++) if (Car[i]==0xa || Car[i]==0xd) Car[i]=0x20;
	     char [] CarN=new char[lon];
	     InfN=new String();
         int k=0;
         for (i=0;i<lon;i++)
             {if (Car[i]!=32) CarN[k++]=Car[i];
              else
	              {if (i==lon-1) break;
	               // A space is kept only when it ends a word (k!=0) and is the last of a run; it
	               // is written out together with that word.
	               if (!(Car[i]==32 && Car[i+1]==32) && k!=0)
	                   {CarN[k++]=Car[i];
	                    InfN=InfN.concat(new String(CarN,0,1));
	                    if (k>1) InfN=InfN.concat(new String(CarN,1,k-1).toLowerCase());
	                    k=0;}
	                  }
              }
	     // Flushes the last word, which has no space after it.
	     if (k>0)
	      {InfN=InfN.concat(new String(CarN,0,1));
	       if (k>1) InfN=InfN.concat(new String(CarN,1,k-1).toLowerCase());}
	     return InfN;}

    //Método para poner las teclas de definición
    public void setTeclas(String [] InfTX)
        {int i;
	     // Needs at least 8 non-null strings; the caller's array itself is cleaned.
	     InfT=InfTX;
	     for (i=0;i<8;i++) InfT[i]=QuitaBlancos(InfT[i]);
         for (i=0;i<8;i++)
            Tec[i].setEnabled(InfT[i].length()>0);
         TamFont(true);
         }

    //En modo 20 (solo si no hay modo activo) se muestra "Ejecutando" 5 s y en blanco 2 s, hasta 20 veces
    //En modos 11,12,13 NomArcEst alterna el estado 5 s con el nombre del archivo 3 s
    public void Estado(int Op)
        {if (Op==20)                             //Modo 20
            {if (op!=0) return;
	         if (!Pantalla.CXC) return;
             if (PE==null) PE=new PonerEjec();
             // inicio resets the cycle count, so repeating mode 20 restarts 20 cycles on the same
             // thread.
             PE.inicio();
             return;}
         // Any other mode stops and joins both helper threads first, so neither can overwrite
         // Estado after the new text is set.
         if (PE!=null)
             {PE.fin();
              PE=null;}
         if (PA!=null)
             {PA.fin();
              PA=null;}
         op=Op;
         if (Pantalla.CXC)
	         {PonerEstado=true;
              switch(Op)
                 {case 1: Estado=new String(Idioma?"Lectura":"Read"); break;
                  case 2: Estado=new String(Idioma?"Modificación":"Modify"); break;
                  case 3: Estado=new String(Idioma?"Selección":"Select"); break;
                  case 4: Estado=new String(Idioma?"Confirmar":"Accept"); break;
                  case 5: Estado=new String(Idioma?"Página":"Page"); break;
                  case 11: Estado=new String(Idioma?"Espera-R":"Wait-R"); break;
                  case 12: Estado=new String(Idioma?"Espera-T":"Wait-T"); break;
                  case 13: Estado=new String(Idioma?"Espera-E":"Wait-E"); break;
                  default: Estado=new String(); PonerEstado=false; break;
                 }
              repaint(XEst,YEst,LEst,AEst);
              }
         else
            {VS.AceptarF9=true;
             switch(Op)
                {case 1: Tec[8].setEnabled(true); Tec[8].setText((Idioma?"Envio Lectura":"Send read")); break;
                 case 2: Tec[8].setEnabled(true); Tec[8].setText((Idioma?"Envio Modificación":"Send modify")); break;
                 case 3: Tec[8].setEnabled(true); Tec[8].setText((Idioma?"Envio Selección":"Send select")); break;
                 case 4: Tec[8].setEnabled(true); Tec[8].setText((Idioma?"Confirmar":"Send accept")); break;
                 case 5: Tec[8].setEnabled(true); Tec[8].setText((Idioma?"Envio Página":"Send page")); break;
                 case 11: Tec[8].setEnabled(false); Tec[8].setText((Idioma?"Espera-R":"Wait-R")); VS.AceptarF9=false; break;
                 case 12: Tec[8].setEnabled(false); Tec[8].setText((Idioma?"Espera-T":"Wait-T")); VS.AceptarF9=false; break;
                 case 13: Tec[8].setEnabled(false); Tec[8].setText((Idioma?"Espera-E":"Wait-E")); VS.AceptarF9=false; break;
                 default: Tec[8].setEnabled(false); Tec[8].setText(""); VS.AceptarF9=false; break;}
             }}

    /**
     * Only during modes 11 to 13 with the box shown: keeps the first 6 bytes of NomX (fewer throw)
     * and starts PonerArc if it is not running; later calls just replace the name.
     */
    public void NomArcEst(byte [] NomX)
        {if (op!=11 && op!=12 && op!=13) return;
         if (!Pantalla.CXC) return;
         NAE=new String(NomX,0,6);
         if (PA==null) PA=new PonerArc();}

    //Método para actuar cuando se pulsa una tecla
    public void actionPerformed(ActionEvent e)
        {for (int i=0;i<Tec.length;i++)
            {if (e.getSource()==Tec[i])
                {VS.PonerInf(21+i);
        		break;}
            }
    	}

/////////////////////////////////////////////////////////////////////////////////
/////////////////////////////////////////////////////////////////////////////////
/////////////////////////////////////////////////////////////////////////////////

    /////////////Clases anidadas///////////////

    //Clase para el hilo de mostrar el estado ejecutando
    class PonerEjec extends Thread
        {volatile boolean EventoActivo;
         /**
          * Count of 7 s cycles; after 20 the box stays blank while the thread keeps looping.
          */
         int seg7;
         
	     public PonerEjec()
	         {EventoActivo=true;
	          seg7=0;
	          start();}
	     
	     public void inicio()
	         {seg7=0;}

	     /**
	      * Called from Estado before a new mode; join makes sure run has returned.
	      */
	     public void fin()
	         {EventoActivo=false;
	          this.interrupt();
	          try {this.join();}
	          catch (InterruptedException e) {}
            }
		 public void run()
            {while (EventoActivo)
                {if (seg7<20)
                     {PonerEstado=true;
                      Estado=EstEjec;
                      repaint(XEst,YEst,LEst,AEst);
                      }
                 try {sleep(5000);}
                 catch (InterruptedException e) {return;}
                 PonerEstado=true;
                 Estado=EstBla;
                 repaint(XEst,YEst,LEst,AEst);
                 try {sleep(2000);}
                 catch (InterruptedException e) {return;}
                 seg7++;}
                }
        }

    //Clase para el hilo de poner nombre del archivo en envio o recepción con pausa
    class PonerArc extends Thread
        {volatile boolean EventoActivo;

	     /**
	      * Saves the current mode text before starting, so the loop can switch back to it.
	      */
	     public PonerArc()
	         {EventoActivo=true;
	          EstEsp=Estado;
	          start();}

	     public void fin()
	         {EventoActivo=false;
	          this.interrupt();
	          try {this.join();}
	          catch (InterruptedException e) {}
            }
		 /**
		  * Shows the saved mode text for 5 s and NAE for 3 s, repeating until fin; an interrupt
		  * during either sleep ends the thread.
		  */
		 public void run()
            {while (EventoActivo)
                {Estado=EstEsp;
                 repaint(XEst,YEst,LEst,AEst);
                 try {sleep(5000);}
                 catch (InterruptedException e) {return;}
                 Estado=NAE;
                 repaint(XEst,YEst,LEst,AEst);
                 try {sleep(3000);}
                 catch (InterruptedException e) {return;}}
                }
        }

	}
